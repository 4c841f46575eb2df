/*
 * Streams songs from the list held by DabanggKudi through one static MediaPlayer and drives the
 * player screen's controls, seek bar, elapsed time and album cover. Next, previous, shuffle and
 * completion all set a song index and call GetAndPlayCompleteSong, which wraps the index around
 * the list, then either starts a cached stream URL or asks the parser for one;
 * InAppProcessIsCompleted caches a delivered URL and starts it. Preparation is asynchronous:
 * onPrepared starts playback, loads the cover on a worker thread and starts a once-a-second
 * refresh through mHandler. The player, views and flags are static, so static callers and a later
 * screen share one playback state, and setupviews must run before any static helper touches the
 * views.
 */
package com.ixtania.juniorbzone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.ixtania.data.Constant;
import com.ixtania.data.ParserHelper;
import com.ixtania.data.SocialNetworking;
import com.ixtania.data.Song;
import com.ixtania.data.Utility;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SongPlayerScreen extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener, MediaPlayer.OnErrorListener {

	/**
	 * Latest screen instance; static methods use it for setDataSource, toasts and preference
	 * reads.
	 */
	public static Context context;

	LinearLayout linlayMusicLayout;

	Typeface text_font;

	public static boolean InAppFromPrevious = false;
	public static boolean InAppFromNext = false;

	/**
	 * Static views are rebound by each new screen's setupviews, so static helpers always update
	 * the newest screen.
	 */
	static TextView txtvw_songname, txtvw_albumname, txtvw_songplayed,
			txtvw_totaltime;

	static SeekBar mSeekBar;

	public static ImageView imgViewSongCover, imgvwShuffle, imgvwRepeat, imgvwPrevious,
			imgvwNext, imgvwPlaypause;

	/**
	 * Static, so shuffle and repeat survive the screen closing; setupviews restores their selected
	 * icons from these values.
	 */
	public  static boolean flag_shuffle = false, flag_repeat = false;

	static Bitmap currentAlbumArt;

	/**
	 * Cover bitmaps keyed by thumbnail URL; synchronized because the album thread writes while the
	 * main thread reads.
	 */
	static Map<String, Bitmap> AlbumArts;
	/**
	 * Full stream URLs keyed by song content id; onDestroy drops it and setupviews creates a fresh
	 * one.
	 */
	public static HashMap<String, String> CompleteSongsURL;

	Thread AlbumThread;

	/**
	 * One player for every screen instance; setupviews creates it only while it is null.
	 */
	public static MediaPlayer mMediapPlayer = null;

	/**
	 * Set by onCompletion and cleared by onPrepared; after completion the play button reloads the
	 * song instead of resuming.
	 */
	public static boolean issongCompleted = false;
	/**
	 * Set by showMediaTiming, cleared by the pause button and stopMedapleyer; the call listener
	 * resumes only while it is true.
	 */
	public static boolean isSongPlaying = false;
	public static boolean bPlayerPaused = false;
	
	/**
	 * Wrapped copy of DabanggKudi.CurrentSongPosition, passed to refrashListView.
	 */
	public static int CurrentPosition = -1;

	ImageView imgvwInfo, imgvwPlayerShare;

	public Thread mThread;

	public Song tempSong;

	public AdView adview;

	Typeface HeadingFonts, SongFonts;

	static TextView txtHeadingTitle, txtvwSongTab;

	/**
	 * Last progress written by the refresh loop; a user seek past the buffered part snaps back to
	 * it.
	 */
	int temp_progress = 0;

	/**
	 * Set when a call rings or is answered, cleared only when playback resumes at idle.
	 */
	boolean isPhoneRinging = false;

	/**
	 * Static so the next screen can unregister the previous screen's listener.
	 */
	static PhoneStateListener callStateListner;

	static ParserHelper parserObject;
	static Utility utility;
	/**
	 * Preference key for an int code read with default 1; code 0 switches completion and replay to
	 * the other branches.
	 */
	static String INAPP_Tag = "chocolateboyshahid";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any setup failure only shows a toast, so the screen still opens.
		try {
			setContentView(R.layout.songplayer_screen);
			Constant.isActivityisRunning = true;
			context = this;
			DabanggKudi.bFlag = false;
			setupviews();
		} catch (Exception e) {
			Toast.makeText(context, "Initialisation Error",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Binds views, restores flag icons, then either creates the player or resyncs the UI with one
	 * already running, installs player and seek listeners, replaces the call listener, sets up the
	 * ad and finally starts a song picked in the list.
	 */
	private void setupviews() {
		try {
			Constant.isActivityisRunning = true;
			context = this;

			utility = new Utility(this);
			parserObject = new ParserHelper(this);

			adview = (AdView) findViewById(R.id.adView1);

			linlayMusicLayout = (LinearLayout) findViewById(R.id.linlayMusicLayout);

			imgvwInfo = (ImageView) findViewById(R.id.xImgvwinfo);
			imgvwPlayerShare = (ImageView) findViewById(R.id.xImgvwShare);

			imgvwPlaypause = (ImageView) findViewById(R.id.imgvwPlay);
			imgvwPrevious = (ImageView) findViewById(R.id.imgvwPrevious);
			imgvwNext = (ImageView) findViewById(R.id.imgvwNext);
			imgvwShuffle = (ImageView) findViewById(R.id.imgvwShuffel);
			imgvwRepeat = (ImageView) findViewById(R.id.imgvwRepeat);

			txtHeadingTitle = (TextView) findViewById(R.id.songs_title);
			txtvwSongTab = (TextView) findViewById(R.id.xtxtvwSongTab);
			txtHeadingTitle.setTextSize(20);

			imgViewSongCover = (ImageView) findViewById(R.id.song_image);

			txtvw_songname = (TextView) findViewById(R.id.textView_songname);
			txtvw_albumname = (TextView) findViewById(R.id.textView_albumname);
			txtvw_songplayed = (TextView) findViewById(R.id.song_played);
			txtvw_totaltime = (TextView) findViewById(R.id.total_time);

			mSeekBar = (SeekBar) findViewById(R.id.song_seekBar);

			mSeekBar.setEnabled(false);

			linlayMusicLayout.setOnClickListener(this);

			imgvwInfo.setOnClickListener(this);
			imgvwPlayerShare.setOnClickListener(this);

			imgvwPlaypause.setOnClickListener(this);
			imgvwPrevious.setOnClickListener(this);
			imgvwNext.setOnClickListener(this);
			imgvwShuffle.setOnClickListener(this);
			imgvwRepeat.setOnClickListener(this);

			try {
				HeadingFonts = Typeface.createFromAsset(getAssets(),
						"fonts/COPRGTB_4.TTF");
				SongFonts = Typeface.createFromAsset(getAssets(),
						"fonts/FLORASTD-MEDIUM.OTF");
				if (HeadingFonts != null) {
					txtHeadingTitle.setTypeface(HeadingFonts);
				}
				txtvwSongTab.setTypeface(HeadingFonts);
				// If a font fails to load the catch skips this, leaving the heading at size 20
				// from above.
				txtHeadingTitle.setTextSize(25);

				if (SongFonts != null) {
					txtvw_songname.setTypeface(SongFonts);
					txtvw_albumname.setTypeface(SongFonts);
				}

			} catch (Exception ex) {
				Toast.makeText(this, "Error in setting font",
						Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			}


			if (flag_shuffle == true) {
				imgvwShuffle.setImageResource(R.drawable.shuffle_sel);
			}

			if (flag_repeat == true) {
				imgvwRepeat.setImageResource(R.drawable.repeat_sel);
			}

			enabledPlayerControl();

			// A reopened screen finds the player still live and rebuilds the play icon, seek bar,
			// cover and timing from it, unless the last song had completed.
			if (mMediapPlayer == null) {
				mMediapPlayer = new MediaPlayer();
			} else {
				if (!issongCompleted) {
					if (mMediapPlayer.isPlaying()) {
						enabledPlayerControl();

						imgvwPlaypause.setImageResource(R.drawable.pause);
						mSeekBar.setEnabled(true);
					} else {

						mSeekBar.setEnabled(false);
						imgvwPlaypause.setImageResource(R.drawable.play);
					}

					Bitmap album_Cover = AlbumArts.get(DabanggKudi.CurrentSong
							.getThumbImageUrl());
					if (album_Cover != null) {
						imgViewSongCover.setImageBitmap(album_Cover);
					} else {
						imgViewSongCover.setImageResource(R.drawable.album_art);
					}

					// Seek bar units are milliseconds, so progress matches getCurrentPosition
					// directly.
					mSeekBar.setMax(mMediapPlayer.getDuration());

					// showMediaTiming marks the song as playing; a song paused before this screen
					// opened stays paused after a call.
					boolean songPlaying = isSongPlaying;
					showMediaTiming();
					isSongPlaying = songPlaying;

				}
			}

			// Listeners are set again on each screen so the player's callbacks reach this instance
			// rather than an older one.
			mMediapPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mMediapPlayer.setOnPreparedListener(this);

			mMediapPlayer.setOnCompletionListener(this);

			mMediapPlayer.setOnErrorListener(this);

			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Seeks only inside the buffered region: with secondary progress at 100000 ms,
					// dragging to 150000 resets the thumb to temp_progress.
					if (fromUser == true) {
						int secProgress = seekBar.getSecondaryProgress();
						if (secProgress > progress) {
							mMediapPlayer.seekTo(progress);
						} else {
							seekBar.setProgress(temp_progress);
						}
					}
				}
			});

			mMediapPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
							// Division runs first: for a 245099 ms song, 245099/100 is 2450, so 40
							// percent gives 98000 and 100 percent gives 245000, just short of the
							// max.
							mSeekBar.setSecondaryProgress(mSeekBar.getMax()
									/ 100 * percent);
						}
					});

			if (AlbumArts == null) {
				AlbumArts = Collections.synchronizedMap(new HashMap<String, Bitmap>());
			}

			CallStateListner mCallStateListner = new CallStateListner();
			try {
				TelephonyManager mgr = (TelephonyManager) getApplicationContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (mgr != null) {
					// The previous screen's listener is dropped, so only the newest screen answers
					// calls and the old ones can be freed. The listener outlives its screen, so it
					// is kept on the application's manager.
					if (callStateListner != null) {
						mgr.listen(callStateListner, PhoneStateListener.LISTEN_NONE);
					}
					callStateListner = mCallStateListner;
					mgr.listen(mCallStateListner,
							PhoneStateListener.LISTEN_CALL_STATE);
				}
			} catch (Exception e) {
			}
			
			// Recreated here because onDestroy sets it to null.
			if(CompleteSongsURL == null){
				CompleteSongsURL = new HashMap<String, String>();
			}
			
			// The ad loads only when Constant.bShowAdMob is set; otherwise its view takes no
			// space.
			if (Constant.bShowAdMob == true) {
				adview.setVisibility(View.VISIBLE);
				AdRequest request = new AdRequest();
				adview.loadAd(request);
				adview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.onEvent("AdMob- Clicked");
						Toast.makeText(context, "add clicked",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				adview.setVisibility(View.GONE);
			}
			
			// A song tapped in the list starts here unless DabanggKudi reports it already playing;
			// the flag is cleared so a later setup does not start it again.
			if(DabanggKudi.blistSongClicked)
			{
				DabanggKudi.blistSongClicked = false;
				int i = DabanggKudi.CurrentSongPosition;
				tempSong = DabanggKudi.Songs.get(i);
				if (!DabanggKudi.bCurrentSongPlaying) {
					GetAndPlayCompleteSong();
				}	
			}

		} catch (Exception e) {
			Toast.makeText(context, "Initialisation Error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Message 0 drives the timing loop and message 3 shows a downloaded cover; message 1, sent on
	 * pause and completion, matches no branch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				// The loop ends once the player stops, because showMediaTiming is the only place
				// that posts the next message 0.
				if (mMediapPlayer != null && mMediapPlayer.isPlaying()) {
					showMediaTiming();
				}
			}

			if (msg.what == 3) {
				if (currentAlbumArt != null) {
					imgViewSongCover.setImageBitmap(currentAlbumArt);
				}
				stopAlbumThread();
			}

		}
	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			utility.hideProgressDialog();
			enabledPlayerControl();
			loadSongCoverImage();
			mMediapPlayer.setOnCompletionListener(this);
			issongCompleted = false;
			mSeekBar.setMax(mMediapPlayer.getDuration());
			mSeekBar.setEnabled(true);
			mp.start();
			imgvwPlaypause.setImageResource(R.drawable.pause);
			showMediaTiming();
			mSeekBar.setEnabled(true);
			DabanggKudi.bFlag = false;
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		utility.hideProgressDialog();
		showErrorDialogForMediaPlayer();
		return true;
	}

	@Override
	public void onClick(View v) {
		// A new Utility is made per click, and static helpers called from here use it.
		utility = new Utility(this);

		if (v == imgvwInfo) {
			FlurryAgent.onEvent("PlayerScreen-About us Viewed");
			utility.InfoDialog();
		} else if (v == imgvwPlayerShare) {
			FlurryAgent.onEvent("PlayerScreen-Share Viewed");
			setDataForSocialNetworking();
			utility.showShareDialog();
		} else if (v == imgvwPrevious) {
			// With shuffle on, previous and next both jump to a random index.
			if (flag_shuffle == true) {
				play_randomly();
			} else {
				playSongFromList(false);
			}
		} else if (v == imgvwNext) {
			if (flag_shuffle == true) {
				play_randomly();
			} else {
				playSongFromList(true);
			}
		} else if (v == imgvwPlaypause) {
			if (null != mMediapPlayer) {
				if (mMediapPlayer.isPlaying()) {
					// Pausing needs no connection.
					imgvwPlaypause.setImageResource(R.drawable.play);
					mMediapPlayer.pause();
					isSongPlaying = false;
					mHandler.sendEmptyMessage(1);
					mSeekBar.setEnabled(false);
				} else {
					// A completed song has been reset, so start alone would fail; it must be
					// loaded again.
					if (!issongCompleted) {
						if (utility.isconnected) {
							imgvwPlaypause.setImageResource(R.drawable.pause);
							mMediapPlayer.start();
							mHandler.sendEmptyMessage(0);
							mSeekBar.setEnabled(true);
						} else {
							utility.showDialog(Constant.NetworkErrorMessage);
						}
					} else {
						
						if (utility.isconnected) {
							SharedPreferences mSharedPreferences = PreferenceManager
									.getDefaultSharedPreferences(context);
							int code = mSharedPreferences.getInt(
									INAPP_Tag, 1);
							// Nonzero code replays through the URL cache or parser; code 0 streams
							// the song's own getSongUrl address directly.
							if (code != 0) {
								GetAndPlayCompleteSong();
							} else {
								if (DabanggKudi.Songs != null) {
									DabanggKudi.CurrentSong = DabanggKudi.Songs
											.get(DabanggKudi.CurrentSongPosition);
									startMediaPlayer(DabanggKudi.CurrentSong
											.getSongUrl());
									mSeekBar.setEnabled(true);
								}
							}
						} else {
							utility
									.showDialog(Constant.NetworkErrorMessage);
						}
						
						
					}
				}
			}
		}

		// Shuffle and repeat are tested outside the chain above, but a view still matches at most
		// one branch.
		if (v == imgvwShuffle) {
			if (flag_shuffle == true) {
				Toast.makeText(this, "Shuffle OFF", Toast.LENGTH_SHORT).show();
				imgvwShuffle.setImageResource(R.drawable.shuffle);
				flag_shuffle = false;
			} else {
				Toast.makeText(this, "Shuffle ON", Toast.LENGTH_SHORT).show();
				imgvwShuffle.setImageResource(R.drawable.shuffle_sel);
				flag_shuffle = true;
			}
		}

		if (v == imgvwRepeat) {
			if (flag_repeat == true) {
				Toast.makeText(this, "Song Repeat OFF", Toast.LENGTH_SHORT)
						.show();
				imgvwRepeat.setImageResource(R.drawable.repeat);
				mMediapPlayer.setLooping(false);
				flag_repeat = false;
			} else {
				// Repeat loops inside the player; onCompletion also replays the same index when
				// repeat is on.
				mMediapPlayer.setLooping(true);
				Toast.makeText(this, "Song Repeat ON", Toast.LENGTH_SHORT)
						.show();
				imgvwRepeat.setImageResource(R.drawable.repeat_sel);
				flag_repeat = true;
			}
		} else if (v == linlayMusicLayout) {
			// Tapping the music layout closes the screen while the static player keeps playing.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Called while a new source prepares, so taps cannot act on an unprepared player; onPrepared
	 * enables them again.
	 */
	static void disabaledPlayerControl() {
		imgViewSongCover.setEnabled(false);
		imgvwPrevious.setEnabled(false);
		imgvwNext.setEnabled(false);
		imgvwPlaypause.setEnabled(false);
	}

	static void enabledPlayerControl() {
		imgViewSongCover.setEnabled(true);
		imgvwPrevious.setEnabled(true);
		imgvwNext.setEnabled(true);
		imgvwPlaypause.setEnabled(true);
	}

	/**
	 * Must run on the main thread; it fills title, album and times, then posts message 0 in one
	 * second to repeat itself.
	 */
	private void showMediaTiming() {
		txtvw_songname.setText(""
				+ checkforEmpty(DabanggKudi.CurrentSong.getTrackName()));
		txtvw_albumname.setText(""
				+ checkforEmpty(DabanggKudi.CurrentSong.getAlbumName()));
		txtvw_songplayed.setText(showtime_curr(mMediapPlayer
				.getCurrentPosition()));
		txtvw_totaltime.setText(showtime_curr(mMediapPlayer.getDuration()));
		mSeekBar.setProgress(mMediapPlayer.getCurrentPosition());
		mHandler.sendEmptyMessageDelayed(0, 1000);
		temp_progress = mSeekBar.getProgress();
		isSongPlaying = true;
	}

	/**
	 * Null or empty text shows as "Unknown".
	 */
	static String checkforEmpty(String s) {
		if (s != null) {
			if (s.equalsIgnoreCase(""))
				return "Unknown";
			else
				return s;
		} else {
			return "Unknown";
		}
	}

	/**
	 * Formats milliseconds as mm:ss: 245300 becomes 245 s, 4 min 5 s, "04:05"; 6000000 gives
	 * "100:00". Negative seconds clamp to 0, so -5000 gives "00:00".
	 */
	static String showtime_curr(int timeinmillis) {
		int minutes, seconds;

		int totalsecs = timeinmillis / 1000;
		minutes = totalsecs / 60;
		seconds = totalsecs - (minutes * 60);

		StringBuilder time = new StringBuilder();
		if (seconds < 0)
			seconds = 0;
		if (seconds < 10) {
			if (minutes < 10)
				time.append("0" + minutes + ":0" + seconds);
			else
				time.append(minutes + ":0" + seconds);
		} else {
			if (minutes < 10)
				time.append("0" + minutes + ":" + seconds);
			else
				time.append(minutes + ":" + seconds);
		}
		return time.toString();
	}

	/**
	 * Reset returns the player to idle so the next setDataSource is accepted.
	 */
	static void showErrorDialogForMediaPlayer() {
		utility.showDialog("Unable to play media file,please try later.");
		mMediapPlayer.reset();
	}

	void loadSongCoverImage() {
		// Read now, so a cover that arrives after a song change is kept under its own song.
		final String thumbImageUrl = DabanggKudi.CurrentSong.getThumbImageUrl();
		// Downloads off the main thread, then hands the bitmap to mHandler; if DownloadThumbImage
		// returns null, that null is cached and the default cover stays on later plays.
		AlbumThread = new Thread() {
			public void run() {
				boolean isAlbumImageExits;
				isAlbumImageExits = AlbumArts.containsKey(thumbImageUrl);
				if (isAlbumImageExits == false) {
					currentAlbumArt = parserObject.DownloadThumbImage(thumbImageUrl);
					AlbumArts.put(thumbImageUrl, currentAlbumArt);
				} else {
					currentAlbumArt = AlbumArts.get(thumbImageUrl);
				}
				mHandler.sendEmptyMessage(3);
			}
		};
		AlbumThread.start();
	}

	/**
	 * Called once the cover is shown; the reference is dropped only if the interrupt flag reads as
	 * set.
	 */
	void stopAlbumThread() {
		if (AlbumThread != null && AlbumThread.isAlive()) {
			AlbumThread.interrupt();
			if (AlbumThread.isInterrupted()) {
				AlbumThread = null;
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			issongCompleted = true;
			mHandler.sendEmptyMessage(1);
			mMediapPlayer.stop();
			mMediapPlayer.reset();
			stopMedapleyer(true);

			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			int code = mSharedPreferences.getInt(INAPP_Tag, 1);
			
			if (code != 0) {
				
				if (flag_shuffle == true) {
					if (flag_repeat == true) {
						GetAndPlayCompleteSong();
					} else {
						play_randomly();
					}
				} else {
					if (flag_repeat == true) {
						GetAndPlayCompleteSong();
					} else {
						DabanggKudi.CurrentSongPosition = DabanggKudi.CurrentSongPosition + 1;
						GetAndPlayCompleteSong();
					}
				}
			} else {
			
				// With code 0 the dialog is shown only while the screen is in front.
				if (Constant.isActivityisRunning) {
					showInAppDialog();
				}
			}
		} catch (Exception ex) {
		}
	}

	private void showInAppDialog() {
		
	}

	static void GetAndPlayCompleteSong() {
		
		// Example with 10 songs: position -1 wraps to 9 and position 10 wraps to 0;
		// previousSongPosition keeps the unwrapped index unless a wrap happened.
		try {
			DabanggKudi.previousSongPosition = DabanggKudi.CurrentSongPosition;
			
			stopMedapleyer(true);
			
			if (DabanggKudi.CurrentSongPosition < 0) {
				DabanggKudi.CurrentSongPosition = DabanggKudi.Songs.size() - 1;
				DabanggKudi.previousSongPosition = DabanggKudi.CurrentSongPosition;
			}else if(DabanggKudi.CurrentSongPosition > DabanggKudi.Songs.size()-1){
				DabanggKudi.CurrentSongPosition = 0;
				DabanggKudi.previousSongPosition = DabanggKudi.CurrentSongPosition;
			}
			
			DabanggKudi.CurrentSong = DabanggKudi.Songs.get(DabanggKudi.CurrentSongPosition);

			DabanggKudi.All_CurrentSongPosition = DabanggKudi.CurrentSongPosition;
			
			CurrentPosition = DabanggKudi.CurrentSongPosition; 
			
			// A cached URL starts the player at once; a miss asks the parser; offline shows the
			// network dialog. The list is then redrawn at CurrentPosition.
			if (DabanggKudi.CurrentSong != null) {
				if (CompleteSongsURL != null) {
					if (!CompleteSongsURL.containsKey(DabanggKudi.CurrentSong.getContentId())) {
						if (utility.isconnected) {
							utility.showProgressDialog("Loading song..");
							parserObject.parseDataForFullAudioSongsFeature(DabanggKudi.CurrentSong.getContentId());
						}else{
							utility.showDialog(Constant.NetworkErrorMessage);
						}
					}else{
						if (utility.isconnected) {
							utility.showProgressDialog("Loading song..");
							startMediaPlayer(CompleteSongsURL.get(DabanggKudi.CurrentSong.getContentId()));
						}else{
							utility.showDialog(Constant.NetworkErrorMessage);
						}
					}
				} else {
					if (utility.isconnected) {
						utility.showProgressDialog("Loading song..");
						parserObject.parseDataForFullAudioSongsFeature(DabanggKudi.CurrentSong.getContentId());
					}else{
						utility.showDialog(Constant.NetworkErrorMessage);
					}
				}
				DabanggKudi.bFlag = true;
				DabanggKudi.adapter.notifyDataSetChanged();
				DabanggKudi.refrashListView(CurrentPosition);
			} else {
				utility.showDialog(Constant.SongDataNotAvailable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void play_randomly() {
		// Draws an index in [0, count) from the list view's count; a count of 0 makes nextInt
		// throw, the catch swallows it and nothing plays.
		try {
			Random r = null;
			int output;
			int count = DabanggKudi.lstvw_songlist.getCount();
			r = new Random();
			output = r.nextInt(count);

			// Both branches assign a freshly drawn index, so the new song may equal the current
			// one.
			if (1 == DabanggKudi.CurrentSongPosition) {
				r = new Random();
				output = r.nextInt(count);
				DabanggKudi.CurrentSongPosition = output;
				GetAndPlayCompleteSong();
			} else {
				DabanggKudi.CurrentSongPosition = output;
				GetAndPlayCompleteSong();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disables controls, stops and resets any previous source, then prepares asynchronously;
	 * onPrepared or onError follows. Every failure here resets the player through the error
	 * dialog.
	 */
	private static void startMediaPlayer(String Song_url) {
		disabaledPlayerControl();
		try {
			if (mMediapPlayer != null) {
				if (mMediapPlayer.isPlaying()) {
					mMediapPlayer.stop();
				}
				mMediapPlayer.reset();
			}
			mMediapPlayer.setDataSource(context, Uri.parse(Song_url));
			mMediapPlayer.prepareAsync();

		} catch (IllegalArgumentException e) {
			showErrorDialogForMediaPlayer();
		} catch (SecurityException e) {
			showErrorDialogForMediaPlayer();
		} catch (IllegalStateException e) {
			showErrorDialogForMediaPlayer();
		} catch (IOException e) {
			showErrorDialogForMediaPlayer();
		} catch (Exception ex1) {
			showErrorDialogForMediaPlayer();
		}
	}

	/**
	 * Clears the screen to its idle look; with true it also stops and resets the player. Clearing
	 * isSongPlaying keeps the call listener from resuming.
	 */
	static void stopMedapleyer(boolean ResetMediaPlayer) {
		try {
			mSeekBar.setProgress(0);
			mSeekBar.setSecondaryProgress(0);
			txtvw_songname.setText("");
			txtvw_albumname.setText("");
			txtvw_totaltime.setText("00:00");
			txtvw_songplayed.setText("00:00");
			imgvwPlaypause.setImageResource(R.drawable.play);
			mSeekBar.setEnabled(false);
			imgViewSongCover.setImageResource(R.drawable.album_art);

			if (ResetMediaPlayer) {
				if (mMediapPlayer != null) {
					if (mMediapPlayer.isPlaying()) {
						mMediapPlayer.stop();
					}
					mMediapPlayer.reset();
				}
			}
			isSongPlaying = false;
		} catch (IllegalStateException ex) {
		} catch (Exception ex1) {
		}
	}

	/**
	 * MessageType 0 shares the current track name; 1 is used when no song is set.
	 */
	private void setDataForSocialNetworking() {
		if (DabanggKudi.CurrentSong != null) {
			SocialNetworking.MessageType = 0;
			SocialNetworking.CurrentTrackNameForSharing = DabanggKudi.CurrentSong.getTrackName();
		} else {
			SocialNetworking.MessageType = 1;
		}
	}

	/**
	 * Moves All_CurrentSongPosition, possibly to -1 or the list size; GetAndPlayCompleteSong wraps
	 * it and writes the wrapped index back. Example: 10 songs at 9, next gives 10, then 0.
	 */
	static void playSongFromList(boolean isIncrement) {
		if (isIncrement) {
			DabanggKudi.All_CurrentSongPosition++;
		} else {
			DabanggKudi.All_CurrentSongPosition--;
		}
		DabanggKudi.CurrentSongPosition = DabanggKudi.All_CurrentSongPosition;
		GetAndPlayCompleteSong();
	}

	public static void InAppProcessIsCompleted(String StreamURL) {
		try {
			// A code of 0 is set back to 1, so later completions take the replay branch again.
			SharedPreferences mSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			int code = mSharedPreferences.getInt(INAPP_Tag, 1);
			if (code == 0) {
				SharedPreferences.Editor edit = mSharedPreferences.edit();
				edit.putInt(INAPP_Tag, 1);
				edit.commit();
			}
			
			// An empty URL or the "Exception" and "Request Timeout" results count as no data; a
			// null URL throws here and the catch hides it.
			if(!"".equals(StreamURL) && !StreamURL.equals("Exception") && !StreamURL.equals("Request Timeout"))
			{
				if (CompleteSongsURL != null) {
					// The URL is stored under whatever song is current when it arrives.
					CompleteSongsURL.put(DabanggKudi.CurrentSong.getContentId(), StreamURL);
				}
				if(utility.isconnected){
					startMediaPlayer(StreamURL);
				}else{
					utility.showDialog(Constant.NetworkErrorMessage);
				}
				
			}else{
				utility.showDialog(Constant.SongDataNotAvailable);
			}
			
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onPause() {
		// onCompletion reads this flag to show its dialog only while the screen is in front.
		Constant.isActivityisRunning = false;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Constant.isActivityisRunning = false;
		// This screen's timer ends with it; a new screen starts its own for a loaded song.
		mHandler.removeMessages(0);
		utility.hideProgressDialog();
		// Drops every cached stream URL, so the next screen fetches them again.
		CompleteSongsURL = null;
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		Constant.isActivityisRunning = true;
		super.onResume();
	}

	/**
	 * Static entry points matching the previous and next buttons, for callers without a view.
	 */
	static void playprevious() {
		if (flag_shuffle == true) {
			play_randomly();
		} else {
			playSongFromList(false);
		}
	}

	static void playnext() {
		if (flag_shuffle == true) {
			play_randomly();
		} else {
			playSongFromList(true);
		}
	}

	/**
	 * Ringing and answering both pause playback without clearing isSongPlaying; at idle it resumes
	 * only if a call paused it and isSongPlaying is still true, so a song paused by the user stays
	 * paused.
	 */
	class CallStateListner extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				isPhoneRinging = true;
				if (mMediapPlayer != null && mMediapPlayer.isPlaying()) {
					mMediapPlayer.pause();
					imgvwPlaypause.setImageResource(R.drawable.play);
					mHandler.sendEmptyMessage(1);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				isPhoneRinging = true;
				if (mMediapPlayer != null && mMediapPlayer.isPlaying()) {
					mMediapPlayer.pause();
					imgvwPlaypause.setImageResource(R.drawable.play);
					mHandler.sendEmptyMessage(1);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (isPhoneRinging) {
					if (mMediapPlayer != null && isSongPlaying) {
						mMediapPlayer.start();
						imgvwPlaypause.setImageResource(R.drawable.pause);
						mHandler.sendEmptyMessage(0);
						isPhoneRinging = false;
					}
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

}
