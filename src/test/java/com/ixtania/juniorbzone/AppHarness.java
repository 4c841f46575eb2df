package com.ixtania.juniorbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.data.Constant;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * Starts the stand-in server on this machine once, points the app's settings at it, and starts
 * each test from a fresh app: the app's static state cleared, the catalogue reloaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	static StandInServer server;
	/** The controller of the activity that next opened last. */
	static ActivityController<? extends Activity> opened;

	static {
		try {
			server = new StandInServer();
			server.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("juniorbzone.server", server.url());
		System.setProperty("juniorbzone.twitter", server.url());
	}

	@Before
	public void freshApp() throws Exception {
		server.reset();
		DabanggKudi.Songs = null;
		DabanggKudi.Videos = null;
		DabanggKudi.adapter = null;
		DabanggKudi.CompleteVideosURL = null;
		DabanggKudi.CurrentSongPosition = -1;
		DabanggKudi.All_CurrentSongPosition = -1;
		DabanggKudi.previousSongPosition = 0;
		DabanggKudi.bExpand = true;
		DabanggKudi.blistSongClicked = true;
		SongPlayerScreen.mMediapPlayer = null;
		SongPlayerScreen.AlbumArts = null;
		SongPlayerScreen.CompleteSongsURL = null;
		SongPlayerScreen.flag_shuffle = false;
		SongPlayerScreen.flag_repeat = false;
		SongPlayerScreen.issongCompleted = false;
		ASplashscreen.regId = "";
		Constant.Error_Code = 1;
	}

	/** Runs the UI thread until the condition holds, while the app's threads do their work. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	/** Waits for the message dialog that the app shows last to say message. */
	static void waitForDialog(String message) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/** Gives this device Google's services framework, so that it can register for push. */
	static void givePushSupport() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Launches the app as its user does and returns the screen that the splash opens. */
	static Activity startApp() {
		ASplashscreen splash = Robolectric.buildActivity(ASplashscreen.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash);
	}

	/** The main screen as the app opens it, with its songs and videos loaded. */
	static DabanggKudi startMainScreen() {
		DabanggKudi main = (DabanggKudi) startApp();
		waitFor(() -> main.linlayHorizontalView.getChildCount() > 0);
		return main;
	}

	/** Opens the activity that from started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			opened = Robolectric.buildActivity(type, intent).setup();
			return (T) opened.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static void click(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		assertEquals(View.VISIBLE, view.getVisibility());
		view.performClick();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return (T) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
