/*
 * Main screen: a list of audio songs above a horizontal strip of video thumbnails. On first
 * creation it shows a progress dialog and a worker thread fetches the songs. SongsHandler, on the
 * main thread, fills the list and then starts a second fetch for the videos. VideosHandler closes
 * the dialog and inflates one thumbnail per video. State lives in static fields: the lists, the
 * current song and video, the stream-URL cache, utility and context. That lets SongPlayerScreen
 * and the static callback VideoInAppProcessIsCompleted reach it, and lets a later creation reuse
 * songs already loaded. Tapping a song opens SongPlayerScreen. Tapping a thumbnail plays a cached
 * stream or asks the parser to fetch one.
 */
package com.ixtania.juniorbzone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.ixtania.data.Constant;
import com.ixtania.data.ParserHelper;
import com.ixtania.data.SocialNetworking;
import com.ixtania.data.Song;
import com.ixtania.data.SongsAdapter;
import com.ixtania.data.Utility;
import com.ixtania.data.Video;
import com.ixtania.lazylist.ImageLoader;

import java.util.HashMap;
import java.util.Vector;

public class DabanggKudi extends Activity  implements AdapterView.OnItemClickListener,View.OnClickListener
{	    
	/**
	 * Holds the latest instance so the static callbacks can start activities and build dialogs.
	 */
	static Context context;
	public static SongsAdapter adapter;
	public static boolean bFlag=false;
	public static ListView lstvw_songlist;	
	public TextView txtvwSongs,txtvwVideos;
	public TextView txtHeadingTitle;
	static ParserHelper parserObject;
	static Song CurrentSong;
	Song tempSong;
	static Video CurrentVideo;
	static Vector<Song> Songs;
	static Vector<Video> Videos;
	static Utility utility;
	public Thread mThread;
	public static int All_CurrentSongPosition = -1,CurrentSongPosition =-1;
	/**
	 * Row last sent to the shared player; onItemClick compares it with the tapped row to decide
	 * between resuming and restarting.
	 */
	public static int previousSongPosition=0;
	public AdView adview;
	/**
	 * Static so the collapsed or expanded state of the video strip survives re-creation of the
	 * screen.
	 */
	static boolean bExpand=true; 
	/**
	 * Maps a video content id to its stream URL. It is filled by VideoInAppProcessIsCompleted,
	 * created lazily before the first video fetch and emptied by setActivityVisibleFlag.
	 */
	public static HashMap<String, String> CompleteVideosURL;
	public ImageView img_expand;
	Typeface HeadingFonts;
	AlertDialog.Builder ExitConfirmationDialog;
	LinearLayout linlayHorizontalView;
	ImageLoader imageLoader ;
	RelativeLayout rellayVideoLayout;
	String StreamingURL;
	public ImageView imgvwInfo,imgvwShare;
	static boolean blistSongClicked =true;
	int CurrentVideoSongPostion = 0;
	/**
	 * True only when a row is re-tapped while the player exists and the row equals
	 * previousSongPosition.
	 */
	static boolean bCurrentSongPlaying =false;
	static boolean bFlagResume = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		try
		{
		setContentView(R.layout.main);
		Constant.isActivityisRunning = true;
		bCurrentSongPlaying = false;
		context = this;
		setupviews();
		}
		catch(Exception e)
		{
			Toast.makeText(context, "Unable to Load View", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
		
	/**
	 * Branches on msg.what, which the worker takes from Constant.Error_Code: 1 shows the list, 2
	 * reports a server error, 3 a network error.
	 */
	public Handler SongsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			 // The list is hidden during the first fetch and shown again for any outcome.
			 lstvw_songlist.setVisibility(View.VISIBLE);
			if(msg.what == 1)
			{
				// A non-null but empty list shows nothing and starts no video load, so it closes the
				// progress dialog here.
				if(Songs!=null)
				{
						if(Songs.size() > 0)
						{
							adapter = new SongsAdapter(DabanggKudi.this,Songs);
							lstvw_songlist.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Videos are fetched only after a non-empty song list, so both loads
							// run one after the other under one dialog.
							loadPreviewSongsDataListFromServer(2);
						}
						else
						{
							utility.hideProgressDialog();
						}
				} 
				else
				{
					utility.showDialog(Constant.SongDataNotAvailable);
				}
			}
			else if(msg.what == 2)
			{
				utility.showDialog(Constant.ServerErrorMessage);
			}
			else if(msg.what == 3)
			{
				utility.showDialog(Constant.NetworkErrorMessage );
			}
			stopThread();
		}
	};
	
	
	/**
	 * Any message closes the dialog, but thumbnails are built only for what == 1 with a non-empty
	 * list.
	 */
	public Handler VideosHandler = new Handler()
	{
	 @Override 	
 	 public void handleMessage(Message msg) 
	 {
		 // When the songs load, the progress dialog opened before it is hidden here, after the
		 // video load, so it stays up through both requests.
		 utility.hideProgressDialog();
		 if ( msg.what == 1) 
		 { 
				 if ((Videos != null)&&(Videos.size()>0))
				 {
					 Constant.isActivityisRunning=true;
					 View videoview=null;
					 int iNumberOfElement = Videos.size();
					 for(int count= 0 ;count < iNumberOfElement; count++)
					 {
						 videoview=View.inflate(context, R.layout.custom_video_horizontal, null);
						 LinearLayout xlinlayCustomVideo=(LinearLayout)videoview.findViewById(R.id.xlinlayCustomVideo);
						 final ImageView imgvw1=(ImageView)videoview.findViewById(R.id.video_thumb_image);
						 // Each thumbnail's tag holds its index as a string; the click handler
						 // parses it back to find its video.
						 videoview.setTag(""+count);
						 xlinlayCustomVideo.setVisibility(View.VISIBLE);
						 imgvw1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) 
							{
								try
								{
									Constant.isActivityisRunning = true;
								// For example, the third thumbnail carries tag "2" and plays
								// Videos.get(2).
								int pos=Integer.parseInt(String.valueOf(imgvw1.getTag()));
							    // A fresh Utility replaces the shared one so isconnected reflects
							    // the network at the time of the tap.
							    utility = new Utility(DabanggKudi.this);
								if(utility.isconnected)
								{
									CurrentVideoSongPostion = pos;
									CurrentVideo = Videos.get(CurrentVideoSongPostion);
									if(CurrentVideo!=null)
									{
										FlurryAgent.onEvent("VideoListItemClicked- " + CurrentVideo.getTrackName());
										// On a cache miss the parser fetches the stream, and the
										// result comes back through VideoInAppProcessIsCompleted.
										if(!CompleteVideosURL.containsKey(CurrentVideo.getContentId()))
										{
											utility.showProgressDialog(Constant.LoadingVideosMessage);
											parserObject.parseDataForFullVideoSongsFeature(CurrentVideo.getContentId());
										}
										else if(Constant.isActivityisRunning)
										{
											Intent videoplayerintent = new Intent(context, VideoPlayer.class);
											videoplayerintent.putExtra("url", CompleteVideosURL.get(CurrentVideo.getContentId()));
											context.startActivity(videoplayerintent);
										}
									}
									else
									{
										utility.showDialog(Constant.VideoDataNotAvailable);
									}
								}
								else 
								{
									utility.showDialog(Constant.NetworkErrorMessage);
								}
								}
								catch(NumberFormatException e)
								{
									e.printStackTrace();
								}
							}
			
						});
						 imageLoader.DisplayImage(Videos.get(count).getThumbImageUrl(), imgvw1);
						 // Tags the image rather than the inflated row, since the click listener
						 // reads the image's tag.
						 imgvw1.setTag(""+count);
						 linlayHorizontalView.addView(videoview);
				     }
				 }
		 }
			
		}
	};
	

	/**
	 * Creates utility and parserObject before anything that loads data, because the worker thread
	 * and the handlers use both.
	 */
	private void setupviews() 
	{
		try
		{
			Constant.isActivityisRunning = true;
			utility = new Utility(this);
			parserObject = new ParserHelper(this);
			imageLoader = new ImageLoader(context);
			CurrentSongPosition = -1;
			adview = (AdView) findViewById(R.id.adView1);
			img_expand = (ImageView)findViewById(R.id.ximgvwExpand);
			rellayVideoLayout = (RelativeLayout)findViewById(R.id.RellayScrollview);
			linlayHorizontalView = (LinearLayout)findViewById(R.id.xlinlayHorizontalView);
			imgvwInfo= (ImageView)findViewById(R.id.xImgvwinfo1);		
			imgvwShare= (ImageView)findViewById(R.id.xImgvwShare1);		
			txtHeadingTitle = (TextView)findViewById(R.id.songs_title);
			txtvwVideos = (TextView)findViewById(R.id.xtxtvwVideo);
			txtvwSongs = (TextView)findViewById(R.id.xtxtvwSongs);
			txtHeadingTitle.setTextSize(20);
			lstvw_songlist =(ListView)findViewById(R.id.listView_songList);
			imgvwInfo.setOnClickListener(this);
			imgvwShare.setOnClickListener(this);
			img_expand.setOnClickListener(this);
			lstvw_songlist.setOnItemClickListener(this);
			// Songs is static, so it is null only before the first successful fetch; later
			// creations replay the handler instead of fetching again.
			if(Songs == null)
			{	
				try
				{
					utility.showProgressDialog(Constant.LoadingSongsMessage);
					loadPreviewSongsDataListFromServer(1);
					lstvw_songlist.setVisibility(View.GONE);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(this, "Error in Loading Songs", Toast.LENGTH_SHORT).show();
				}
				
			}
			else
			{
				lstvw_songlist.setVisibility(View.VISIBLE);
				// Replays the stored result, which rebuilds the adapter and refetches videos when
				// Error_Code is 1.
				SongsHandler.sendEmptyMessage(Constant.Error_Code);
			}
			
			if(Constant.bShowAdMob)
			{
				adview.setVisibility(View.VISIBLE);
				AdRequest request = new AdRequest(); 
				adview.loadAd(request);	
				adview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						FlurryAgent.onEvent("AdMob- Clicked");
					}
				});
			}
			else
			{
				adview.setVisibility(View.GONE);
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// Restores the collapsed or expanded strip using the static flag.
		if(bExpand)
		{
			img_expand.setImageResource(R.drawable.minimize);
			rellayVideoLayout.setVisibility(View.VISIBLE);
		}
		HeadingFonts = Typeface.createFromAsset(getAssets(), "fonts/COPRGTB_4.TTF");
		if(HeadingFonts != null)
		{
			txtHeadingTitle.setTypeface(HeadingFonts);
			txtvwVideos.setTypeface(HeadingFonts);
			txtvwSongs.setTypeface(HeadingFonts);
		}
		// Overrides the size of 20 set earlier, so the heading ends at 25.
		txtHeadingTitle.setTextSize(25);
	}

	
	@Override
	public void onClick(View v) 
	{
		if (v == img_expand)	
		{
			if(bExpand)	
			{
			    bExpand = false;	
				img_expand.setImageResource(R.drawable.expand);
				rellayVideoLayout.setVisibility(View.GONE);
			}
			else
			{
				bExpand = true;
				img_expand.setImageResource(R.drawable.minimize);
				rellayVideoLayout.setVisibility(View.VISIBLE);
			}
		}	
		else if(v==imgvwInfo)
		{
			Constant.isActivityisRunning = true;
			FlurryAgent.onEvent("MainScreen - About us Viewed");			
			utility.InfoDialog();
		}
		else if(v==imgvwShare)
		{
			Constant.isActivityisRunning = true;
			FlurryAgent.onEvent("MainScreen - Share Viewed");
			// Sets the message type before the share dialog reads it.
			setDataForSocialNetworking();
			Constant.isActivityisRunning = true;
			utility.showShareDialog();
		} 
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) 
	{
		utility = new Utility(this);
		blistSongClicked =true;
		CurrentSongPosition = position;
		// Row positions index straight into Songs because the adapter was built from the same
		// vector.
		CurrentSong = Songs.get(CurrentSongPosition);
		if(CurrentSong!=null)
		{
			FlurryAgent.onEvent("Audio Played:  "+ CurrentSong.TrackName);
			// When a player exists, the same row resumes it and a new row stops and resets it. For
			// example, with previousSongPosition 0, tapping row 3 resets the player and stores 3;
			// tapping row 3 again sets bCurrentSongPlaying.
			if(SongPlayerScreen.mMediapPlayer != null)
			{
				if(previousSongPosition== CurrentSongPosition)
				{
					bCurrentSongPlaying = true;
					Intent i = new Intent(this,SongPlayerScreen.class);
					startActivity(i);
				}
				else
				{
					if(SongPlayerScreen.mMediapPlayer.isPlaying())
						SongPlayerScreen.mMediapPlayer.stop();
					SongPlayerScreen.mMediapPlayer.reset();
					bCurrentSongPlaying = false;
					previousSongPosition = CurrentSongPosition;
					Intent i = new Intent(this,SongPlayerScreen.class);
					startActivity(i);
				}
			}
			else
			{
				Intent i = new Intent(this,SongPlayerScreen.class);
				startActivity(i);
			}
		}
		else
		{
			utility.showDialog(Constant.SongDataNotAvailable);
		}
	}

	/**
	 * Runs one fetch on a new worker thread: id 1 loads songs, id 2 loads videos, and any other id
	 * sends no message.
	 */
	private void loadPreviewSongsDataListFromServer(final int id)
	{
		mThread = new Thread(){
			@Override
			public void run()
			{
				Message message = new Message();
				try 
				{
					switch(id)
					{
					case 1:
						Songs = parserObject.getAudioSongsDetails(Constant.AUDIO_SONGS_URL);
						message.what = Constant.Error_Code;
						SongsHandler.sendMessage(message);
						break;
					case 2:
						// Created before the video fetch so thumbnail clicks can always look up
						// the cache.
						if(CompleteVideosURL== null)
						{
							CompleteVideosURL = new HashMap<String,String>();
						}
						Videos = parserObject.getVideoSongsDetails(Constant.VIDEO_SONGS_URL);
						message.what = Constant.Error_Code;
						VideosHandler.sendMessage(message);
						break;
					}
				} 
				catch (Exception e) 
				{
					// An exception counts as a server error and goes to the same handler, so the
					// progress dialog is closed and the error shown.
					Constant.Error_Code = 2;
					(id == 1 ? SongsHandler : VideosHandler).sendEmptyMessage(Constant.Error_Code);
				}
			}
		};
		mThread.start();
	}
	
	/**
	 * Clears mThread only if it was alive and its interrupt flag now reads set; a thread that has
	 * already ended keeps its reference.
	 */
	void stopThread(){
		if(mThread!=null && mThread.isAlive()){
			mThread.interrupt();
			if(mThread.isInterrupted())
				mThread = null;
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
	@Override
	protected void onResume() 
	{
		Constant.isActivityisRunning = true;
		// Refreshes rows when a shared player exists, so the list reflects playback changes made
		// on the player screen.
		if(SongPlayerScreen.mMediapPlayer != null)
		{
			adapter.notifyDataSetChanged();
		}
		
		super.onResume();
	}
	@Override
	protected void onDestroy() 
	{
		// Ends the analytics session opened in onStart, using the stored context.
		super.onDestroy();
		FlurryAgent.onEvent("App closed");
		FlurryAgent.onEndSession(context);
	}
	/**
	 * Replaces the cache with an empty map, so every video needs a new fetch before it plays.
	 */
	public static void setActivityVisibleFlag()
	{
		Constant.isActivityisRunning = true;
		CompleteVideosURL=new HashMap<String,String>();
	}
	/**
	 * Receives the fetched stream URL; an empty string or "Exception" marks failure and shows an
	 * error dialog. A good URL is cached under CurrentVideo's id, so the next tap on that
	 * thumbnail skips the fetch. The player opens only while isActivityisRunning is true.
	 */
	public static void VideoInAppProcessIsCompleted(String StreamURL)
	{
		utility.hideProgressDialog();
		if(!StreamURL.equalsIgnoreCase("") && !StreamURL.equals("Exception"))
		{
			if(CompleteVideosURL != null)
				CompleteVideosURL.put(CurrentVideo.getContentId(), StreamURL);
			if(Constant.isActivityisRunning)
			{
				try
				{
					Intent videoplayerintent = new Intent(context, VideoPlayer.class);
					videoplayerintent.putExtra("url", StreamURL);
					context.startActivity(videoplayerintent);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			utility.showDialog(Constant.VideoDataNotAvailable);
		}
	}
	private void setDataForSocialNetworking()
	{
		SocialNetworking.MessageType=1;
	}
	
	@Override
	public void onBackPressed() 
	{
		
		// Builds the dialog anew on each Back press and then shows it.
		createExitConfirmationDialog();
		ExitConfirmationDialog.show();
	}
	void createExitConfirmationDialog()
	{
		ExitConfirmationDialog = new AlertDialog.Builder(context);
		ExitConfirmationDialog.setTitle("Junior B Zone");
		ExitConfirmationDialog.setMessage("Exit Junior B Zone?");
		ExitConfirmationDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                	FlurryAgent.onEvent("App closed");
            		FlurryAgent.onEndSession(context);
                	 // Killing the process also drops every static list, cache and player
                	 // reference held here.
                	 android.os.Process.killProcess(android.os.Process.myPid());
                	 DabanggKudi.this.finish();
            }

        });
		ExitConfirmationDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    
            }
        });
	}
	/**
	 * Static so other screens can refresh the song rows; it does nothing before the adapter
	 * exists.
	 */
	public static void refrashListView(int position)
	{
		if(adapter!= null)
			adapter.notifyDataSetChanged();
		
	}
}
