/*
 * Robolectric tests of the main screen against the harness's server. They cover song rows and
 * their thumbnails, the video strip and its fold button, the dialog for each kind of feed failure,
 * and the exit prompt on back. Every test opens the app through startMainScreen or startApp after
 * the harness has reset the server and the app's static state.
 */
package com.ixtania.juniorbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.data.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppHarness {

	/**
	 * Samples the pixel at (8, 8) so images can be told apart by color; a drawable that is not a
	 * BitmapDrawable throws ClassCastException.
	 */
	static int color(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getPixel(8, 8);
	}

	@Test
	public void songsAreListedWithThumbnailsOnAlternatingRows() {
		DabanggKudi main = startMainScreen();
		assertEquals(View.VISIBLE, main.lstvw_songlist.getVisibility());
		// A null convertView asks the adapter for new rows rather than recycled ones.
		View first = main.lstvw_songlist.getAdapter().getView(0, null, main.lstvw_songlist);
		View second = main.lstvw_songlist.getAdapter().getView(1, null, main.lstvw_songlist);
		assertEquals("Nach Nach Kudiye", ((TextView) first.findViewById(R.id.txt_song_name)).getText().toString());
		assertEquals("Junior B Zone", ((TextView) first.findViewById(R.id.txt_album_name)).getText().toString());
		assertEquals("Dil Di Gal", ((TextView) second.findViewById(R.id.txt_song_name)).getText().toString());
		// Alternating rows get different backgrounds, told apart here by the color of one pixel.
		assertEquals(0xFF2B1A3A, color(first.findViewById(R.id.custom_row_parent).getBackground()));
		assertEquals(0xFF3D2552, color(second.findViewById(R.id.custom_row_parent).getBackground()));
		assertEquals(View.GONE, first.findViewById(R.id.xtxt_playing).getVisibility());

		ImageView thumb = (ImageView) first.findViewById(R.id.song_thumb_image);
		// The thumbnail loads on a background thread, so the test waits until the row shows the
		// served image instead of the placeholder.
		waitFor(() -> color(thumb.getDrawable()) == 0xFFC62828);
	}

	@Test
	public void videoStripShowsThumbnailsAndFolds() {
		DabanggKudi main = startMainScreen();
		// One strip child per video in the server's catalogue.
		assertEquals(3, main.linlayHorizontalView.getChildCount());
		ImageView thumb = (ImageView) main.linlayHorizontalView.getChildAt(2).findViewById(R.id.video_thumb_image);
		waitFor(() -> color(thumb.getDrawable()) == 0xFFF9A825);
		assertEquals(View.VISIBLE, main.rellayVideoLayout.getVisibility());

		// The expand button toggles the video layout, so two clicks bring it back.
		main.img_expand.performClick();
		assertEquals(View.GONE, main.rellayVideoLayout.getVisibility());
		main.img_expand.performClick();
		assertEquals(View.VISIBLE, main.rellayVideoLayout.getVisibility());
	}

	@Test
	public void feedFailuresShowTheirMessages() throws Exception {
		// With the server stopped the connection fails with an IOException, which ParserHelper
		// records as Error_Code 3, the network error.
		server.stop();
		try {
			startApp();
			waitForDialog(Constant.NetworkErrorMessage);
		} finally {
			// Restarted on the same port because the app's URLs were fixed from the system
			// property when Constant loaded.
			server.start(server.port());
		}

		// A non-200 answer or an unparsable feed sets Error_Code 2, the server error.
		server.failing = true;
		startApp();
		waitForDialog(Constant.ServerErrorMessage);

		server.failing = false;
		// An empty catalogue yields a feed with no items, for which the feed methods return null.
		server.catalogue.clear();
		startApp();
		waitForDialog(Constant.SongDataNotAvailable);
	}

	@Test
	public void backAsksBeforeLeaving() {
		DabanggKudi main = startMainScreen();
		main.onBackPressed();
		// Fetched right after onBackPressed; waitForDialog then confirms that the latest dialog
		// asks the exit question.
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		waitForDialog("Exit Junior B Zone?");
		// The negative button must close the prompt and leave the activity running with its list
		// intact.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		assertTrue(main.lstvw_songlist.getAdapter().getCount() > 0);
	}
}
