/*
 * Drives the song player against the harness's server, with ShadowMediaPlayer giving each stream a
 * duration and a preparation delay. The tests cover controls, song end with and without repeat, a
 * cover that arrives late, stream errors, phone calls, seek limits and refused stream requests.
 * playFirstSong registers media info for the four stream URLs and taps the first row, and most
 * tests start from it. idleFor advances the main looper's clock for timers and song ends, while
 * work on background threads needs real time, so results are polled with waitFor.
 */
package com.ixtania.juniorbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ixtania.data.Constant;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SongPlayerTest extends AppHarness {
	/**
	 * 185000 ms, which the player shows as 03:05.
	 */
	static final int DURATION = 185000;

	static SongPlayerScreen playFirstSong() {
		// ShadowMediaPlayer needs media info for each data source it prepares, so every stream URL
		// the server can give out is registered with DURATION and no preparation delay.
		for (String id : new String[] { "101", "102", "103", "104" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
					Uri.parse(server.url() + "/media/" + id + ".mp3")), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		}
		DabanggKudi main = startMainScreen();
		shadowOf(main.lstvw_songlist).performItemClick(0);
		SongPlayerScreen player = next(main);
		// Playback starts only after the stream URL comes back from another thread, so the test
		// polls.
		waitFor(() -> SongPlayerScreen.mMediapPlayer.isPlaying());
		return player;
	}

	static void waitForSong(String name) {
		waitFor(() -> SongPlayerScreen.mMediapPlayer.isPlaying()
				&& name.equals(SongPlayerScreen.txtvw_songname.getText().toString()));
	}

	/** The mark on the list's row of the current song. */
	static String playingMark() {
		// A freshly built row for the current position shows the mark the adapter gives it now.
		View row = DabanggKudi.adapter.getView(DabanggKudi.CurrentSongPosition, null, DabanggKudi.lstvw_songlist);
		return ((TextView) row.findViewById(R.id.xtxt_playing)).getText().toString();
	}

	@Test
	public void tappedSongPlaysWithItsControls() {
		SongPlayerScreen player = playFirstSong();
		waitForSong("Nach Nach Kudiye");
		assertEquals("Junior B Zone", SongPlayerScreen.txtvw_albumname.getText().toString());
		assertEquals("03:05", SongPlayerScreen.txtvw_totaltime.getText().toString());
		waitFor(() -> MainScreenTest.color(SongPlayerScreen.imgViewSongCover.getDrawable()) == 0xFFC62828);
		// Moves the looper's clock 65 s ahead to run the player's timer; the played time reads
		// 01:04 or 01:05 depending on where the timer ticked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65000));
		assertTrue(SongPlayerScreen.txtvw_songplayed.getText().toString().matches("01:0[45]"));

		// Pausing works offline too.
		ConnectivityManager connectivity = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, pausing must still work.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SongPlayerScreen.imgvwPlaypause.performClick();
		assertFalse(SongPlayerScreen.mMediapPlayer.isPlaying());
		// The list row follows playback: Paused while paused, then Now Playing once resumed.
		assertEquals("Paused...", playingMark());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		SongPlayerScreen.imgvwPlaypause.performClick();
		assertTrue(SongPlayerScreen.mMediapPlayer.isPlaying());
		assertEquals("Now Playing", playingMark());

		SongPlayerScreen.imgvwNext.performClick();
		waitForSong("Dil Di Gal");
		SongPlayerScreen.imgvwPrevious.performClick();
		waitForSong("Nach Nach Kudiye");
		// From the first song, previous and next are expected to step to Bhangra Night and back.
		SongPlayerScreen.imgvwPrevious.performClick();
		waitForSong("Bhangra Night");
		SongPlayerScreen.imgvwNext.performClick();
		waitForSong("Nach Nach Kudiye");

		SongPlayerScreen.imgvwShuffle.performClick();
		assertEquals("Shuffle ON", ShadowToast.getTextOfLatestToast());
		// With shuffle on the next song can be any one, so the test only checks that the shown
		// name matches CurrentSongPosition.
		SongPlayerScreen.imgvwNext.performClick();
		waitFor(() -> SongPlayerScreen.mMediapPlayer.isPlaying());
		assertEquals(DabanggKudi.Songs.get(DabanggKudi.CurrentSongPosition).getTrackName(),
				SongPlayerScreen.txtvw_songname.getText().toString());
	}

	@Test
	public void songEndsIntoTheNextUnlessRepeated() {
		playFirstSong();
		// Repeat is on, so once the song ends (DURATION plus a 5 s margin) the same song plays
		// again.
		SongPlayerScreen.imgvwRepeat.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 5000));
		waitForSong("Nach Nach Kudiye");

		// Repeat is off again, so the end of the song moves on to the next one.
		SongPlayerScreen.imgvwRepeat.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
		waitForSong("Dil Di Gal");

		// The next song can't be had; once its player is opened again, its row's mark is gone.
		server.catalogue.remove(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
		waitForDialog(Constant.SongDataNotAvailable);
		// After the failure the row still shows Now Playing.
		View row = DabanggKudi.adapter.getView(2, null, DabanggKudi.lstvw_songlist);
		assertEquals("Now Playing", ((TextView) row.findViewById(R.id.xtxt_playing)).getText().toString());
		shadowOf(DabanggKudi.lstvw_songlist).performItemClick(2);
		next((DabanggKudi) DabanggKudi.context);
		// Rebinding the same row view as convertView checks that the adapter hides a mark it set
		// earlier, not only on fresh rows.
		DabanggKudi.adapter.getView(2, row, DabanggKudi.lstvw_songlist);
		assertEquals(View.GONE, row.findViewById(R.id.xtxt_playing).getVisibility());
	}

	@Test
	public void coverFollowsTheSongChangedDuringItsDownload() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The first song takes 1000 ms to prepare, leaving time to press next before its cover is
		// shown; the second prepares at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(server.url() + "/media/101.mp3")),
				new ShadowMediaPlayer.MediaInfo(DURATION, 1000));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(server.url() + "/media/102.mp3")),
				new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		DabanggKudi main = startMainScreen();
		shadowOf(main.lstvw_songlist).performItemClick(0);
		next(main);
		waitFor(() -> shadowOf(SongPlayerScreen.mMediapPlayer).getState() == ShadowMediaPlayer.State.PREPARING);
		// A slow network: the server waits on a request's body, and the first song's cover waits behind it.
		try (Socket slowRequest = new Socket(InetAddress.getLoopbackAddress(), server.port())) {
			slowRequest.getOutputStream().write("POST /register.php HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 1\r\n\r\n"
					.getBytes(StandardCharsets.UTF_8));
			// Real sleeps give background threads time, while idleFor moves the looper's clock
			// past the 1000 ms preparation.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertTrue(SongPlayerScreen.mMediapPlayer.isPlaying());
			Thread.sleep(200);
			// Next is pressed while the first cover is still held up; sending the last body byte
			// then releases it, and that late cover must not replace the second song's.
			SongPlayerScreen.imgvwNext.performClick();
			slowRequest.getOutputStream().write('x');
		}
		waitForSong("Dil Di Gal");
		waitFor(() -> MainScreenTest.color(SongPlayerScreen.imgViewSongCover.getDrawable()) == 0xFFAD1457);
	}

	@Test
	public void streamErrorStopsWithItsMessage() {
		playFirstSong();
		// Reports a server-died error through the shadow player's error listener.
		shadowOf(SongPlayerScreen.mMediapPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		waitForDialog("Unable to play media file,please try later.");
		assertFalse(SongPlayerScreen.mMediapPlayer.isPlaying());
		// The position stays on the song that failed rather than moving ahead.
		assertEquals(0, DabanggKudi.CurrentSongPosition);
	}

	@Test
	public void phoneCallPausesTheSong() {
		// Leaving the player and opening its song again: one screen answers calls, with one timer.
		SongPlayerScreen left = playFirstSong();
		left.onBackPressed();
		// The old player activity is fully destroyed before the song is opened again, so anything
		// it left queued would show up in the dump below.
		opened.pause().stop().destroy();
		shadowOf(DabanggKudi.lstvw_songlist).performItemClick(0);
		next((DabanggKudi) DabanggKudi.context);
		StringBuilder queued = new StringBuilder();
		// Dumps the main looper's queue; exactly one what=0 message aimed at SongPlayerScreen may
		// be pending.
		Looper.getMainLooper().dump(line -> queued.append(line).append('\n'), "");
		assertEquals(1, queued.toString().split("what=0 target=com.ixtania.juniorbzone.SongPlayerScreen").length - 1);
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SongPlayerScreen.mMediapPlayer.isPlaying());
		// The destroyed screen must not have reacted to the call.
		assertFalse(left.isPhoneRinging);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		// When the call state returns to idle, the paused song resumes.
		assertTrue(SongPlayerScreen.mMediapPlayer.isPlaying());
	}

	@Test
	public void seekingStaysInsideTheBufferedPart() {
		playFirstSong();
		// Marks half the song, 92500 ms, as buffered.
		SongPlayerScreen.mSeekBar.setSecondaryProgress(DURATION / 2);
		android.widget.SeekBar.OnSeekBarChangeListener seek = shadowOf(SongPlayerScreen.mSeekBar).getOnSeekBarChangeListener();
		SongPlayerScreen.mSeekBar.setProgress(60000);
		// Called by hand with fromUser true, as a drag would report it, because setProgress from
		// code does not count as a user change.
		seek.onProgressChanged(SongPlayerScreen.mSeekBar, 60000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60000, SongPlayerScreen.mMediapPlayer.getCurrentPosition());
		SongPlayerScreen.mSeekBar.setProgress(150000);
		seek.onProgressChanged(SongPlayerScreen.mSeekBar, 150000, true);
		shadowOf(Looper.getMainLooper()).idle();
		// 150000 ms lies beyond the 92500 ms buffered, so the player stays at 60000 and the bar is
		// pulled back.
		assertEquals(60000, SongPlayerScreen.mMediapPlayer.getCurrentPosition());
		assertTrue(SongPlayerScreen.mSeekBar.getProgress() < 150000);
	}

	@Test
	public void unknownSongOrWrongSignatureIsNotPlayed() {
		DabanggKudi main = startMainScreen();
		// With the first song gone from the catalogue, its stream request finds nothing to play.
		server.catalogue.remove(0);
		shadowOf(main.lstvw_songlist).performItemClick(0);
		next(main);
		waitForDialog(Constant.SongDataNotAvailable);

		ShadowAlertDialog.reset();
		// A different salt makes the server's signature check disagree with the app's, so the next
		// song's request is refused as well.
		server.salt = "another salt";
		SongPlayerScreen.imgvwNext.performClick();
		waitForDialog(Constant.SongDataNotAvailable);
		assertFalse(SongPlayerScreen.mMediapPlayer.isPlaying());
	}
}
