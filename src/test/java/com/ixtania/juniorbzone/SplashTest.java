/*
 * Checks which screen a launch from the splash screen opens. Without givePushSupport the main
 * screen opens, ASplashscreen.regId stays empty and the song list holds four rows. With it,
 * UserInfo opens with a non-empty regId until the default preference "UserInfo" is true, and
 * DabanggKudi opens after that.
 */
package com.ixtania.juniorbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends AppHarness {

	@Test
	public void withoutPushOpensMainScreenWithSongs() {
		DabanggKudi main = startMainScreen();
		assertEquals("", ASplashscreen.regId);
		assertEquals(4, main.lstvw_songlist.getAdapter().getCount());
	}

	@Test
	public void withPushIdOpensRegistrationUntilItIsDone() {
		givePushSupport();
		Activity first = startApp();
		assertTrue(first instanceof UserInfo);
		assertTrue(ASplashscreen.regId.length() > 0);

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("UserInfo", true).commit();
		assertTrue(startApp() instanceof DabanggKudi);
	}
}
