/*
 * Exercises the UserInfo registration form, reached by launching with push support. Each test
 * fills the form through fill, whose click on save runs the form's checks. The tests then read the
 * outcome from the latest toast, the activity the form starts, the server's registration list, or
 * what a fresh launch opens. Later launches skip the form only once the "UserInfo" flag is set in
 * the default preferences, whether by a save, an offline save or Not now.
 */
package com.ixtania.juniorbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ixtania.data.Constant;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class UserInfoTest extends AppHarness {

	/**
	 * Push support comes first because only a launch with a push id opens the form, so the cast
	 * relies on that order.
	 */
	static UserInfo openRegistration() {
		givePushSupport();
		return (UserInfo) startApp();
	}

	/**
	 * Name and city are fixed and only email and checkbox vary, so each call is one save attempt
	 * that differs in those two inputs.
	 */
	static void fill(UserInfo form, String email, boolean ticked) {
		form.EdtName.setText("Harpreet");
		form.EdtEmail.setText(email);
		form.EdtCity.setText("Ludhiana");
		form.chkEmail_AppUpdates.setChecked(ticked);
		form.btnSave.performClick();
	}

	@Test
	public void savedRegistrationReachesTheServerAndIsRemembered() {
		UserInfo form = openRegistration();
		// The list may already hold entries from earlier saves, since StandInServer.reset does not
		// clear it, so the test reads the entry at this index.
		int before = server.registrations.size();
		// A wifi-only device: it has no mobile radio to report on.
		ConnectivityManager connectivity = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With no mobile entry at all, the form must judge the connection from wifi alone and
		// still send.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		fill(form, "harpreet@example.com", true);
		// The server's record is read only after waitFor sees the form start its next activity.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Map<String, String> sent = server.registrations.get(before);
		assertEquals("Harpreet", sent.get("name"));
		assertEquals("harpreet@example.com", sent.get("email"));
		assertEquals("Ludhiana", sent.get("city"));
		// The id sent must equal the one the splash screen obtained on the launch that opened this
		// form.
		assertEquals(ASplashscreen.regId, sent.get("regId"));
		assertTrue(next(form) instanceof DabanggKudi);
		assertTrue(startApp() instanceof DabanggKudi);
	}

	@Test
	public void formRefusesWhatItCannotSend() {
		UserInfo form = openRegistration();
		fill(form, "", true);
		assertEquals("Please Enter Email-id", ShadowToast.getTextOfLatestToast());
		fill(form, "harpreet@example", true);
		// An address with "@" but no dot after it is still refused.
		assertEquals("Please Enter a valid Email-id", ShadowToast.getTextOfLatestToast());
		fill(form, "harpreet@example.com", false);
		assertEquals("Please select the checkbox", ShadowToast.getTextOfLatestToast());
		// The field turns this text away as it is set, before any save.
		form.EdtCity.setText("New York");
		assertEquals("", form.EdtCity.getText().toString());
		// getNextStartedActivity also consumes the entry, so none of the three refused saves
		// started an activity.
		assertNull(shadowOf(form).getNextStartedActivity());

		server.failing = true;
		fill(form, "harpreet@example.com", true);
		waitFor(() -> Constant.ServerErrorMessage.equals(ShadowToast.getTextOfLatestToast()));
		// After a 500 answer the progress dialog must be closed and the form must stay open.
		assertFalse(UserInfo.progressDialog.isShowing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void offlineSaveAndNotNowSkipTheForm() {
		UserInfo form = openRegistration();
		ConnectivityManager connectivity = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		fill(form, "harpreet@example.com", true);
		assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
		// An offline save warns and still moves on to the main screen.
		assertTrue(next(form) instanceof DabanggKudi);

		// GCMRegistrar keeps the push id in its own preferences file, so clearing the default ones
		// drops the UserInfo flag but keeps the id, and the next launch opens the form again.
		PreferenceManager.getDefaultSharedPreferences(form).edit().clear().commit();
		UserInfo again = (UserInfo) startApp();
		again.btn_Not_now.performClick();
		assertTrue(next(again) instanceof DabanggKudi);
		// Not now sets the same flag a save does, so later launches skip the form.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(again).getBoolean("UserInfo", false));
	}

	@Test
	public void aboutDialogShowsRegisterOnlyWithPushId() {
		DabanggKudi main = startMainScreen();
		main.imgvwInfo.performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) about.findViewById(R.id.txt_info_display)).getText().toString().startsWith("Junior B Zone brings you"));
		assertTrue(((TextView) about.findViewById(R.id.txt_developer_links)).getText().toString().contains("Ixtania"));
		assertEquals(View.INVISIBLE, about.findViewById(R.id.ximgvwRegister).getVisibility());

		givePushSupport();
		// With push support and the flag set, the launch reaches the main screen, and the about
		// dialog's register button still reopens the form.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("UserInfo", true).commit();
		DabanggKudi registered = startMainScreen();
		registered.imgvwInfo.performClick();
		click(ShadowDialog.getLatestDialog(), R.id.ximgvwRegister);
		Activity form = next(registered);
		assertTrue(form instanceof UserInfo);
	}
}
