/*
 * Checks video thumbnails on the main screen. A tapped thumbnail gets its URL from the server's
 * video.php, and a second tap still works with the server down. A video missing from the catalogue
 * shows a dialog instead of opening the player.
 */
package com.ixtania.juniorbzone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import com.ixtania.data.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

public class VideoTest extends AppHarness {

	static View thumbnail(DabanggKudi main, int index) {
		return main.linlayHorizontalView.getChildAt(index).findViewById(R.id.video_thumb_image);
	}

	@Test
	public void tappedVideoPlaysAndIsThenCached() throws Exception {
		DabanggKudi main = startMainScreen();
		thumbnail(main, 1).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		VideoPlayer player = next(main);
		// The thumbnail at index 1 resolves through video.php to this /media/202.mp4 URL.
		String url = server.url() + "/media/202.mp4";
		VideoView videoView = (VideoView) player.findViewById(R.id.video_view);
		assertEquals(url, shadowOf(videoView).getVideoURIString());
		// Calling the listener by hand acts as if the video finished preparing, and the player
		// must then start it.
		shadowOf(videoView).getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

		// The same URL coming back with the server stopped shows the first answer was kept. The
		// restart reuses the port because the URLs already handed out contain it.
		server.stop();
		try {
			thumbnail(main, 1).performClick();
			assertEquals(url, shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		} finally {
			server.start(server.port());
		}
	}

	@Test
	public void unknownVideoIsNotAvailable() {
		DabanggKudi main = startMainScreen();
		// Only the catalogue changes, so the strip still shows the video while video.php now
		// answers 404 for it.
		server.catalogue.removeIf(row -> row[1].equals("201"));
		thumbnail(main, 0).performClick();
		waitForDialog(Constant.VideoDataNotAvailable);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
