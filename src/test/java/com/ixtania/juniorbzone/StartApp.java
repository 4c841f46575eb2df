package com.ixtania.juniorbzone;

import android.app.Activity;

import com.ixtania.data.Song;

import org.junit.Test;

/**
 * The README's start: launches the app from ASplashscreen under Robolectric with the stand-in
 * server up, and prints the screen that opens and the songs it lists. Run by name only; it is no
 * test.
 */
public class StartApp extends AppHarness {

	@Test
	public void start() {
		System.out.println("Stand-in server at " + server.url());
		Activity screen = startApp();
		System.out.println("ASplashscreen opened " + screen.getClass().getSimpleName());
		if (screen instanceof DabanggKudi) {
			DabanggKudi main = (DabanggKudi) screen;
			waitFor(() -> main.linlayHorizontalView.getChildCount() > 0);
			for (Song song : DabanggKudi.Songs)
				System.out.println("  song: " + song.getTrackName() + " (" + song.getAlbumName() + ", " + song.getSongYear() + ")");
			System.out.println("  videos in the strip: " + main.linlayHorizontalView.getChildCount());
		}
	}
}
