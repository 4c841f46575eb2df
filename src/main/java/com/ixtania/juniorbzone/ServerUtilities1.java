package com.ixtania.juniorbzone;

import android.content.Context;
import android.util.Log;

import com.ixtania.data.Constant;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the user's registration to the content server.
 */
public class ServerUtilities1 {
	public ServerUtilities1(Context context) {
	}

	/**
	 * Posts UserInfo's name, email and city with the push registration id. Throws when the server
	 * can't be reached or refuses them, so that the caller does not take the data as saved.
	 */
	public void SendDataToServer(String regId) {
		try {
			String body = "name=" + URLEncoder.encode("" + UserInfo.str_name, "UTF-8")
					+ "&email=" + URLEncoder.encode("" + UserInfo.str_email_id, "UTF-8")
					+ "&city=" + URLEncoder.encode("" + UserInfo.str_city, "UTF-8")
					+ "&regId=" + URLEncoder.encode("" + regId, "UTF-8");
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(Constant.REGISTER_URL).openConnection();
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = urlConnection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = urlConnection.getResponseCode();
			urlConnection.disconnect();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("Registration refused: HTTP " + status);
			}
			Log.i("ServerUtilities1", "Registered " + UserInfo.str_email_id);
		} catch (IOException e) {
			throw new IllegalStateException("Registration failed", e);
		}
	}
}
