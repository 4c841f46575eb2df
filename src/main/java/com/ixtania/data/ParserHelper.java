package com.ixtania.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.ixtania.juniorbzone.DabanggKudi;
import com.ixtania.lazylist.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the content server's XML feeds and asks it for stream URLs. The feeds set
 * Constant.Error_Code: 1 loaded, 2 server error, 3 network error.
 */
public class ParserHelper {
	StreamDataHelper streamDataHelper;

	public ParserHelper(Activity activity) {
		// Made here, on the UI thread, so its handler answers there.
		streamDataHelper = new StreamDataHelper();
	}

	/** Hands the video's stream URL, or "Exception", to DabanggKudi on the UI thread. */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				DabanggKudi.VideoInAppProcessIsCompleted((String) msg.obj);
			}
		}
	};

	/** The songs of the feed, or null when it holds none or could not be read. */
	public Vector<Song> getAudioSongsDetails(String url) {
		NodeList items = getFeedItems(url, "song");
		if (items == null || items.getLength() == 0)
			return null;
		Vector<Song> songs = new Vector<Song>();
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			Song song = new Song();
			song.Id = getChildText(item, "id");
			song.TrackName = getChildText(item, "track");
			song.AlbumName = getChildText(item, "album");
			song.SongYear = parseYear(getChildText(item, "year"));
			song.ThumbImageUrl = getChildText(item, "thumb");
			song.SongUrl = getChildText(item, "url");
			songs.add(song);
		}
		return songs;
	}

	/** The videos of the feed, or null when it holds none or could not be read. */
	public Vector<Video> getVideoSongsDetails(String url) {
		NodeList items = getFeedItems(url, "video");
		if (items == null || items.getLength() == 0)
			return null;
		Vector<Video> videos = new Vector<Video>();
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			Video video = new Video();
			video.Id = getChildText(item, "id");
			video.TrackName = getChildText(item, "track");
			video.AlbumName = getChildText(item, "album");
			video.VideoYear = parseYear(getChildText(item, "year"));
			video.ThumbImageUrl = getChildText(item, "thumb");
			video.VideoUrl = getChildText(item, "url");
			videos.add(video);
		}
		return videos;
	}

	/** The signed stream request; its answer reaches SongPlayerScreen.InAppProcessIsCompleted. */
	public void parseDataForFullAudioSongsFeature(String contentId) {
		streamDataHelper.generaterURLForStreaming(Integer.parseInt(contentId));
	}

	public void parseDataForFullVideoSongsFeature(final String contentId) {
		new Thread() {
			public void run() {
				String streamURL = "Exception";
				try {
					String url = getTagValue(getData(Constant.VIDEO_STREAM_URL + contentId), "url");
					if (url != null)
						streamURL = url;
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(mHandler.obtainMessage(1, streamURL));
			}
		}.start();
	}

	/** The image at url, or null when it can't be fetched or decoded. */
	public Bitmap DownloadThumbImage(String url) {
		return ImageLoader.download(url);
	}

	/** The body of a 200 answer, or null for any other status; IOException when unreachable. */
	String getData(String strUrl) throws IOException {
		InputStream inputStream = openStream(strUrl);
		return inputStream == null ? null : streamDataHelper.streamToString(inputStream);
	}

	/** The open body of a 200 answer, or null for any other status; IOException when unreachable. */
	public static InputStream openStream(String strUrl) throws IOException {
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
		urlConnection.setConnectTimeout(15000);
		urlConnection.setReadTimeout(15000);
		if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			urlConnection.disconnect();
			return null;
		}
		return urlConnection.getInputStream();
	}

	NodeList getFeedItems(String url, String tag) {
		try {
			String xml = getData(url);
			if (xml == null) {
				Constant.Error_Code = 2;
				return null;
			}
			NodeList items = parse(xml).getElementsByTagName(tag);
			Constant.Error_Code = 1;
			return items;
		} catch (IOException e) {
			Constant.Error_Code = 3;
		} catch (Exception e) {
			Constant.Error_Code = 2;
		}
		return null;
	}

	/** The text of the first element named tag in xml, or null when there is none. */
	static String getTagValue(String xml, String tag) throws Exception {
		if (xml == null)
			return null;
		return getChildText(parse(xml).getDocumentElement(), tag);
	}

	static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}

	static String getChildText(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		if (nodes.getLength() == 0)
			return null;
		return nodes.item(0).getTextContent().trim();
	}

	static int parseYear(String year) {
		try {
			return Integer.parseInt(year);
		} catch (Exception e) {
			return 0;
		}
	}
}
