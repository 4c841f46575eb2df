package com.ixtania.data;

/**
 * Messages, server addresses and the flags that the screens share.
 */
public class Constant {

	/**
	 * The content server; the system property "juniorbzone.server" points it elsewhere.
	 */
	public static final String SERVER_URL = System.getProperty("juniorbzone.server", "http://api.streaming.example");

	public static final String AUDIO_SONGS_URL = SERVER_URL + "/feeds/songs.php?format=xml";
	public static final String VIDEO_SONGS_URL = SERVER_URL + "/feeds/videos.php?format=xml";
	public static final String VIDEO_STREAM_URL = SERVER_URL + "/streaming/video.php?format=xml&content_id=";
	public static final String REGISTER_URL = SERVER_URL + "/register.php";

	public static final String ApplicationUrlOnMarketPlace = "https://play.google.com/store/apps/details?id=com.ixtania.juniorbzone";

	public static final String SongDataNotAvailable = "Song is not available right now, please try later.";
	public static final String VideoDataNotAvailable = "Video is not available right now, please try later.";
	public static final String ServerErrorMessage = "Server is not responding, please try later.";
	public static final String NetworkErrorMessage = "Network is not available, please check your Internet connection.";
	public static final String LoadingSongsMessage = "Loading songs..";
	public static final String LoadingVideosMessage = "Loading videos..";

	/** Facebook permissions asked for at sign-in. */
	public static final String[] PERMISSIONS = { "publish_stream" };

	/** Result of the last feed load: 1 loaded, 2 server error, 3 network error. */
	public static int Error_Code = 1;

	public static boolean isActivityisRunning = false;

	public static boolean bShowAdMob = true;
}
