/*
 * Plays the video at the "url" intent extra in a VideoView with standard controls. A progress
 * dialog shows until the stream is prepared, and an ad banner shows when Constant.bShowAdMob is
 * set. When the video is ready it pauses the music in SongPlayerScreen and starts; when the video
 * ends, the screen closes. Lifecycle callbacks keep Constant.isActivityisRunning in step with
 * visibility and pause or resume playback. A handler loop started by checkForDuration pauses
 * playback at 30 seconds.
 */
package com.ixtania.juniorbzone;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.ixtania.data.Constant;
import com.ixtania.data.Utility;

public class VideoPlayer extends Activity {

	private VideoView mVideoView;
	MediaController mediaController;
	String videoURL = "";
	public AdView adview;
	static Context context;
	static Utility utility;

	int counter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		setupViews();
	}

	private void setupViews() {
		context = this;
		utility = new Utility(this);
		Constant.isActivityisRunning = true;
		utility.showProgressDialog("Junior B Zone",	Constant.LoadingVideosMessage);
		
		// The launching intent must carry a "url" extra; with no extras at all, getExtras returns
		// null here.
		videoURL = this.getIntent().getExtras().getString("url");
		adview = (AdView) findViewById(R.id.adView1);
		
		mVideoView = (VideoView) findViewById(R.id.video_view);
		
		mediaController = new MediaController(context);
		mVideoView.setMediaController(mediaController);
		
		if (Constant.bShowAdMob) {
			adview.setVisibility(View.VISIBLE);
			AdRequest request = new AdRequest();
			adview.loadAd(request);
		} else {
			adview.setVisibility(View.GONE);
		}

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Music from the song screen is paused so it does not play over the video. The
				// dialog opened in setupViews is closed here once preparing is done.
				if (SongPlayerScreen.mMediapPlayer != null) {

					if (SongPlayerScreen.mMediapPlayer.isPlaying()) {
						SongPlayerScreen.mMediapPlayer.pause();
					}
				}
				utility.hideProgressDialog();
				mVideoView.start();
				mVideoView.requestFocus();

			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				VideoPlayer.this.finish();

			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Clearing CompleteVideosURL and returning false lets VideoView go on to its own
				// default error handling after the dialog is closed.
				DabanggKudi.CompleteVideosURL = null;
				utility.hideProgressDialog();
				return false;
			}
		});

		playVideoFile();
	}

	private void playVideoFile() {
		try {
			// setVideoURI only starts preparing; playback begins in the prepared listener above.
			mVideoView.setVideoURI(Uri.parse(videoURL));
		} catch (Exception e) {
			utility.hideProgressDialog();
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
		}
	}

	@Override
	protected void onPause() {
		// Cleared before the dialog is hidden and the video paused, so other code sees the screen
		// as inactive while it is in the background.
		Constant.isActivityisRunning = false;
		utility.hideProgressDialog();
		if (mVideoView != null) {
			mVideoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Playback resumes from where onPause paused it when the user comes back.
		Constant.isActivityisRunning = true;
		if (mVideoView != null) {
			mVideoView.start();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Teardown exceptions are swallowed; super.onDestroy runs after them either way.
		try {
			Constant.isActivityisRunning = false;
			DabanggKudi.setActivityVisibleFlag();
			if (mVideoView != null) {
				mVideoView.stopPlayback();
				mVideoView = null;
				utility.hideProgressDialog();
			}

		} catch (Exception e) {
		}
		super.onDestroy();
	}

	// Pauses playback once it reaches 30 seconds, otherwise checks again a second later
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (mVideoView != null) {
					// Position is in milliseconds, so the limit is 30000. Each check below it
					// schedules another one a second later, so the pause lands up to about a
					// second past the mark.
					if (mVideoView.getCurrentPosition() >= 30 * 1000) {
						mVideoView.pause();
					} else {
						checkForDuration();
					}
				}
			}
		};
	};

	/**
	 * Each call queues one message with what 0. Calling it while a check is pending runs a second
	 * loop alongside the first.
	 */
	void checkForDuration() {
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Restarts playback from the current position. mVideoView must still be set, so this has to
	 * run before onDestroy clears it.
	 */
	protected void setInappProcessCompleted() {
		mVideoView.start();
	}

}
