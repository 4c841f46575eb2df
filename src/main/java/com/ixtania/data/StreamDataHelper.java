/*
 * Builds a signed streaming request for a content id, fetches it on a background thread and hands
 * the outcome to the player screen through a Handler. The worker thread stores the response body,
 * or "Exception", in strOutput and then posts message 1. The handler reads strOutput, extracts the
 * "url" tag and passes it to SongPlayerScreen.InAppProcessIsCompleted. A missing tag is passed as
 * "". A null or "Exception" result is passed as "Exception".
 */
package com.ixtania.data;

import android.os.Handler;
import android.os.Message;

import com.ixtania.juniorbzone.SongPlayerScreen;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StreamDataHelper {
	String strOutput ;
	Thread thRequest ;
	
	/**
	 * A Handler built with no looper argument binds to the thread that constructs this helper. So
	 * handleMessage runs there, not on the request thread. Message 1 means the request thread has
	 * finished.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				if(strOutput != null && !strOutput.equalsIgnoreCase("Exception")){
					String streamURL = null;
					try {
						streamURL = ParserHelper.getTagValue(strOutput, "url");
					} catch (Exception e) {
						e.printStackTrace();
					}
					SongPlayerScreen.InAppProcessIsCompleted(streamURL == null ? "" : streamURL);
				} else {
					SongPlayerScreen.InAppProcessIsCompleted("Exception");
				}
			}
		}
	};
	/**
	 * Hashes the platform-default bytes of the input with MD5 and appends each byte in hex. "0xFF
	 * &" turns a negative byte such as -85 into 171, so toHexString gives "ab" instead of a
	 * sign-extended value. Returns "" when MD5 is unavailable.
	 */
	public String generateMD5Key(String strInput){
		try {
			MessageDigest mgDigest = MessageDigest.getInstance("MD5");
			mgDigest.update(strInput.getBytes());
			byte[] messageDigest = mgDigest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigest.length; i++)
			    hexString.append(Integer.toHexString(0xFF & messageDigest[i]));

		
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	 
/*
 * Generator Url for Media Player
 * */
	public void generaterURLForStreaming(int iContentid){
		
	// auth is the MD5 of the content id, store front 46 and a fixed string, joined by "|". For id
	// 12 the hashed text starts "12|46|".
	String AudioSong_URL=Constant.SERVER_URL+"/streaming/stream.php" +
	"?content_id="+iContentid+
	"&content_type_id=1"+
	"&content_sub_type_id=8"+
	"&store_front_id=46"+
	"&app_id=APP_ID_PLACEHOLDER"+
	"&auth=" + generateMD5Key(iContentid+"|"+"46"+"|"+"SALT_PLACEHOLDER")+
	"&format=xml";
		callAudioURL(AudioSong_URL);
	}
	/**********CALLING URL OF MEDIA PLAYER ******/
	void callAudioURL(final String strUrl){
		 
		// The body is read only on HTTP 200, and any exception sets "Exception". Message 1 is sent
		// after the try/catch on every path.
		thRequest = new Thread(new Runnable() {
			public void run() {
				try {
					URL murl=new URL(strUrl);
					HttpURLConnection urlConnection = (HttpURLConnection)murl.openConnection();
					urlConnection.connect();
					if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputstream = urlConnection.getInputStream();
						strOutput =streamToString(inputstream);
						
					} else {
						urlConnection.disconnect();
					}
				} catch (Exception e) {
					strOutput="Exception";
				}
				 mHandler.sendEmptyMessage(1);
			}
		});
		thRequest.start();
	}
	
	/**
	 * Reads line by line and re-adds "\n" after each line, so "a\nb" comes back as "a\nb\n". The
	 * stream is closed in finally on every path.
	 */
	public String streamToString(InputStream inStream) {
		DataInputStream din = new DataInputStream(inStream);
		StringBuffer sb = new StringBuffer();
		String line = null;
		try{
			while ((line = din.readLine()) != null) {
				sb.append(line + "\n");
			}
		}
		catch(Exception ex)
		{
			ex.getMessage();
			// A read cut short is a failed request, not a shorter answer.
			return "Exception";
		}
		finally
		{
			try 
			{
				inStream.close();
			} 
			catch (Exception ex) 
			{
			}
		}
		return sb.toString();
	}
}
