/*
 * Tests each share route from the main screen and the player: SMS and email intents carrying the
 * share text, Facebook sign-in, reuse and user switch, and Twitter's OAuth sign-in driven against
 * the harness's server. share opens a screen's share dialog and presses one of its buttons, and
 * continueAs answers the dialog that offers a stored account. Outcomes are read from started
 * intents, toasts, preferences and the server's record of tweets.
 */
package com.ixtania.juniorbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppHarness {
	/**
	 * Shared texts begin with this sentence, and the tests check prefixes because more text may
	 * follow.
	 */
	static final String APP_MESSAGE = "Check out this cool app 'Junior B Zone'.";

	static void share(Activity screen, int shareIcon, int button) {
		// Cleared so that waitForToast sees only toasts from this share, not an earlier one with
		// the same text.
		ShadowToast.reset();
		screen.findViewById(shareIcon).performClick();
		click(ShadowDialog.getLatestDialog(), button);
	}

	static void waitForToast(String text) {
		// Prefix match because some toasts append text; the empty-string concatenation turns a
		// missing toast into "null" instead of a NullPointerException.
		waitFor(() -> ("" + ShadowToast.getTextOfLatestToast()).startsWith(text));
	}

	/** Clicks a button of the "continue as" dialog, after checking whose name it shows. */
	static void continueAs(String name, int button) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView_Continuse_User_Name) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reset so that the next continueAs waits for a new dialog instead of finding this one
		// again.
		ShadowAlertDialog.reset();
		assertEquals(name, ((TextView) dialog.findViewById(R.id.textView_Continuse_User_Name)).getText().toString());
		click(dialog, button);
	}

	@Test
	public void smsAndEmailCarryTheShareText() {
		DabanggKudi main = startMainScreen();
		share(main, R.id.xImgvwShare1, R.id.xbtnMsg);
		Intent sms = shadowOf(main).getNextStartedActivity();
		// The SMS route is recognised by its intent's MIME type and carries the text in sms_body.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").startsWith(APP_MESSAGE));

		share(main, R.id.xImgvwShare1, R.id.xbtnEmail);
		Intent email = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(APP_MESSAGE));

		// From the player the email text names the playing song instead of the app.
		SongPlayerTest.playFirstSong();
		Activity player = (Activity) SongPlayerScreen.context;
		share(player, R.id.xImgvwShare, R.id.xbtnEmail);
		assertTrue(shadowOf(player).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
				.startsWith("I am listening to Nach Nach Kudiye on Junior B Zone."));
	}

	@Test
	public void facebookSignsInPostsAndSwitchesUser() {
		DabanggKudi main = startMainScreen();
		share(main, R.id.xImgvwShare1, R.id.xbtnFacebook);
		waitForToast("Status updated on facebook.");
		// Sign-in is finished once the account's name is stored in this preferences file; that
		// name is then expected in the continue-as dialog.
		waitFor(() -> main.getSharedPreferences("Ghazal-Maestro-Preferences", 0).contains("Facebook_User_Name"));
		String user = main.getSharedPreferences("Ghazal-Maestro-Preferences", 0).getString("Facebook_User_Name", null);

		share(main, R.id.xImgvwShare1, R.id.xbtnFacebook);
		continueAs(user, R.id.button_continue);
		// Posting the same text again as the same account is expected to end in the already-posted
		// toast.
		waitForToast("Already posted on facebook.");

		share(main, R.id.xImgvwShare1, R.id.xbtnFacebook);
		continueAs(user, R.id.button_different_sign);
		waitForToast("Status updated on facebook.");
		// The stored name must change after signing in as someone else; the default keeps the wait
		// going while the key is missing.
		waitFor(() -> !user.equals(main.getSharedPreferences("Ghazal-Maestro-Preferences", 0).getString("Facebook_User_Name", user)));
	}

	@Test
	public void twitterSignsInThroughItsPageAndTweets() throws Exception {
		DabanggKudi main = startMainScreen();
		share(main, R.id.xImgvwShare1, R.id.xbtnTwitter);
		// The dialog opens only after the request token returns from a background thread, so the
		// test waits for a dialog that holds a WebView.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class) != null);
		Dialog signIn = ShadowDialog.getLatestDialog();
		WebView page = find(signIn.getWindow().getDecorView(), WebView.class);
		String signInPage = shadowOf(page).getLastLoadedUrl();
		String token = Uri.parse(signInPage).getQueryParameter("oauth_token");
		// The authorization URL comes from TWITTER_API, which the harness points at its own
		// server.
		assertEquals(server.url() + "/oauth/authorize?oauth_token=" + token, signInPage);
		assertEquals(200, ((HttpURLConnection) new URL(signInPage).openConnection()).getResponseCode());

		// The browser's part: the user signs in on Twitter's page, which sends it on to the callback.
		HttpURLConnection form = (HttpURLConnection) new URL(new URL(signInPage), "/oauth/authorize").openConnection();
		// Redirects are not followed, so the Location header, the callback with its verifier, can
		// be handed to the WebView client as a browser would.
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		try (OutputStream out = form.getOutputStream()) {
			out.write(("oauth_token=" + token + "&screen_name=harpreet_b").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, form.getResponseCode());
		// true means the client caught the callback instead of loading it; it then trades the
		// verifier for a token and tweets.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, form.getHeaderField("Location")));
		waitForToast("Sucessfully upload to twitter" + APP_MESSAGE);
		// The last recorded tweet must start with the screen name just signed in and the share
		// text, showing that the new token was used.
		assertTrue(server.tweets.get(server.tweets.size() - 1).startsWith("harpreet_b: " + APP_MESSAGE));

		share(main, R.id.xImgvwShare1, R.id.xbtnTwitter);
		continueAs("harpreet_b", R.id.button_continue);
		// Tweeting the same text again is expected to fail and show the Twitter error toast.
		waitForToast("twitter eroor");
	}
}
