/*
 * Shares either the current track or an app invitation over SMS, email, Twitter or Facebook, with
 * the static MessageType choosing the text. Twitter, Facebook and email first check Utility's
 * connection flag and show the network error toast when offline. On Facebook, a token saved in
 * shared preferences is restored before ConnectFacebook runs. If the session is not valid, a login
 * starts whose success posts getShareMessage, saves the token and fetches the user's name; if it
 * is valid, a dialog offers to continue as the cached user. Request listeners report results as
 * toasts, and the static handler turns messages with what 1, 2 or 3 into Twitter result toasts.
 */
package com.ixtania.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.Util;
import com.ixtania.juniorbzone.R;
import com.twitter.android.TwitterCheck;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares via SMS, email, Twitter or Facebook. It is created with a host Activity and never started
 * as one itself, so the runOnUiThread calls it inherits act on this object, not on the host, and
 * its toasts use the host's context.
 */
public class SocialNetworking extends Activity {

	Facebook facebook;
	/**
	 * Any value other than 0 falls through to the app invitation text in both getShareMessage and
	 * sendEmail.
	 */
	public static byte MessageType = 0;// 0:Current Playing Song , 1:App
										// sharing message
	private AsyncFacebookRunner mAsyncRunner;
	Context mcontext;
	Activity mActivity;
	/**
	 * Each constructor call overwrites this, so sendSMS, sendEmail and the static handler use the
	 * context of the most recently built instance.
	 */
	static Context static_mcontext;
	CheckBox chk_Upload_image_Facebook;
	TwitterCheck mTwitterCheck;
	Utility utility;
	Button btn_logout;
	Button post_message;
	EditText Message;
	public static String CurrentTrackNameForSharing;
	ImageView btn_facebbok;
	ImageView btn_twitter;
	private SharedPreferences mPrefs;
	/**
	 * Private preferences file holding the access_token, access_expires and Facebook_User_Name
	 * keys.
	 */
	private static final String PreferenceTag = "Ghazal-Maestro-Preferences";

	public SocialNetworking(Activity mActivity) {
		// If Utility's constructor throws, the exception is dropped and utility stays null.
		try {
			mcontext = mActivity;
			this.mActivity = mActivity;
			static_mcontext = this.mcontext;
			utility = new Utility(mActivity);
		} catch (Exception e) {
		}
	}

	public void sendSMS() {
		// The SMS text ignores MessageType and always carries the app invitation and store link.
		String SMS_BODY = "Check out this cool app '"
				+ Utility.ApplicationName + "'.\n"
				+ Constant.ApplicationUrlOnMarketPlace;
		// ACTION_VIEW with the mms-sms type opens the messaging app with sms_body prefilled and no
		// recipient chosen.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", SMS_BODY);
		sendIntent.setType("vnd.android-dir/mms-sms");
		static_mcontext.startActivity(sendIntent);
	}

	public void sendEmail() {
		if (utility.isconnected) {

			// This local shadows the EditText field of the same name inside this method.
			String Message = null;
			if (MessageType == 0)// for current playing song
			{
				Message = "I am listening to " + CurrentTrackNameForSharing
						+ " on " + Utility.ApplicationName + ". \n";
			} else {
				Message = "Check out this cool app '"
						+ Utility.ApplicationName + "'.\n";
			}
			try {
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				// A single empty address leaves the recipient for the user to fill in.
				String[] aEmailList = { "" };
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						aEmailList);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						Utility.ApplicationName);

				emailIntent.setType("text/image");
				SpannableString download_link = new SpannableString(
						Constant.ApplicationUrlOnMarketPlace);
				Linkify.addLinks(download_link, Linkify.WEB_URLS);
				// Concatenating the Spanned from Html.fromHtml with a String keeps only its
				// visible text, so the body ends with the bare URL and no anchor markup.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						Message
								+ Html.fromHtml("<a href=\"" + download_link
										+ "\">" + download_link + "</a>"));
				static_mcontext.startActivity(emailIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			utility.showToast(Constant.NetworkErrorMessage);
		}
	}

	public void SocialNetworkingWithTwitter() {
		// Built even when offline; ShowContinueDialog's Twitter buttons use this field, so it must
		// be set before that dialog opens.
		mTwitterCheck = new TwitterCheck(mActivity);

		if(utility.isconnected){
			// A stored token skips login and asks whether to continue as the saved user, with ID 1
			// marking Twitter.
			if (mTwitterCheck.isAccessTokenAvailable()) {
				ShowContinueDialog(mTwitterCheck.getUserName(), 1);

			} else {
				mTwitterCheck.do_Twitter_Authorization();
			}
		}
		
		else
		{
			utility.showToast(Constant.NetworkErrorMessage);
		}
	}

	public void SocialNetworkingWithFacebook() {

		if (utility.isconnected) {

			// Create the Facebook object.
			facebook = new Facebook();

			try {
				// Reading preferences here also sets mPrefs, which LoginDialogListener later uses
				// to save the new token.
				mPrefs = mActivity.getSharedPreferences(PreferenceTag,
						Activity.MODE_PRIVATE);
				// restore session if one exists
				String access_token = mPrefs.getString("access_token", null);
				// A stored 0 is the default for no saved expiry, and then setAccessExpires is
				// skipped.
				long expires = mPrefs.getLong("access_expires", 0);

				if (access_token != null) {
					facebook.setAccessToken(access_token);
				}

				if (expires != 0) {
					facebook.setAccessExpires(expires);
				}
			} catch (Exception ex) {
			}
			// Runs even if restoring failed, in which case the Facebook object has no restored
			// token.
			ConnectFacebook();
		} else {
			utility.showToast(Constant.NetworkErrorMessage);
		}
	}

	public void ConnectFacebook() {
		// Instantiate the asynrunner object for asynchronous api calls.
		mAsyncRunner = new AsyncFacebookRunner(facebook);

		// Without a valid session, login opens and LoginDialogListener handles the result; with
		// one, the cached name is shown with ID 2 for Facebook.
		if (!facebook.isSessionValid()) {
			facebook.authorize(mActivity, "YOUR_FACEBOOK_APP_ID",
					Constant.PERMISSIONS, new LoginDialogListener());
		} else {
			mPrefs = mActivity.getSharedPreferences(PreferenceTag,
					Activity.MODE_PRIVATE);
			// Null until FacebookUser.onComplete has stored a name.
			String Username = mPrefs.getString("Facebook_User_Name", null);
			ShowContinueDialog(Username, 2);
		}
	}

	/**
	 * ID 1 means Twitter and 2 means Facebook; for any other value, continue and different-user
	 * only close the dialog.
	 */
	public void ShowContinueDialog(String User, int ID) {
		final AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(
				mcontext);

		LayoutInflater inflater = LayoutInflater.from(mcontext);
		final View view = inflater.inflate(R.layout.show_login_popup, null);

		DialogBuilder.setView(view);
		DialogBuilder.setCancelable(true);

		final AlertDialog ContinueDialog = DialogBuilder.create();
		final TextView userName = (TextView) view
				.findViewById(R.id.textView_Continuse_User_Name);
		// A null user leaves the layout's own text in place.
		if (User != null)
			userName.setText("" + User);

		final Button btn_continue = (Button) view
				.findViewById(R.id.button_continue);

		final Button btn_different_user = (Button) view
				.findViewById(R.id.button_different_sign);
		final Button btn_cancel = (Button) view
				.findViewById(R.id.button_cancel);

		btn_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContinueDialog.dismiss();

				if (ID == 1) {
					// //Twitter
					mTwitterCheck.postMessageonTweeterInBackground();
				} else if (ID == 2) {
					// //facebook
					postMessageonFacebookInBackground();
				}

			}
		});

		btn_different_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContinueDialog.dismiss();

				if (ID == 1) {
					// //Twitter
					mTwitterCheck.resetAcessToken();
					// The saved Twitter token is cleared and a fresh TwitterCheck replaces the old
					// one before authorization restarts.
					mTwitterCheck = null;
					mTwitterCheck = new TwitterCheck(mActivity);
					mTwitterCheck.do_Twitter_Authorization();
				} else if (ID == 2) {
					// //facebook
					utility.showProgressDialog("please wait..");
					mAsyncRunner.logout(mcontext, new LogoutListner());

				}

			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContinueDialog.dismiss();
			}
		});

		ContinueDialog.show();
	}

	/**
	 * Views are kept in fields because postImageOnFacebook reads its caption from the Message
	 * field set here.
	 */
	public void ShowPostMesageDialog() {
		final AlertDialog.Builder PostMessageOnFacebookDialogBuilder = new AlertDialog.Builder(
				mcontext);

		LayoutInflater inflater = LayoutInflater.from(mcontext);
		final View view = inflater.inflate(
				R.layout.facebook_post_message_layout, null);

		PostMessageOnFacebookDialogBuilder.setView(view);
		PostMessageOnFacebookDialogBuilder.setCancelable(true);

		AlertDialog PostMessageOnFacebookDialog = PostMessageOnFacebookDialogBuilder
				.create();
		PostMessageOnFacebookDialog.show();

		chk_Upload_image_Facebook = (CheckBox) view
				.findViewById(R.id.chk_Attach_imageFb);

		btn_logout = (Button) view.findViewById(R.id.facebookLogoutButton);
		Message = (EditText) view.findViewById(R.id.facebookmessagebox);
		post_message = (Button) view.findViewById(R.id.facebookmessageButton);

		post_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only text counts as blank, but the untrimmed text is what gets
				// posted.
				if (Message.getText().toString().trim().length() != 0)// for
																		// blank
																		// message
				{
					// When checked, the app icon is uploaded with the text as its caption;
					// otherwise the text goes out as a status.set request.
					if (chk_Upload_image_Facebook.isChecked()) {
						postImageOnFacebook();
					} else {
						final String messageText = Message.getText().toString();
						try {
							Bundle params = new Bundle();
							mAsyncRunner = new AsyncFacebookRunner(facebook);
							params.putString("method", "status.set");
							params.putString("status", "" + messageText);
							mAsyncRunner.request(null, params, "POST",
									new WallPostListener());
						} catch (Exception e) {
							e.printStackTrace();
							// Shown for any exception while building or queuing the request.
							Toast.makeText(mcontext,
									"Already Posted....", Toast.LENGTH_SHORT)
									.show();
						}
					}
					// Closes right after queuing; the outcome arrives later as a toast from the
					// listener.
					PostMessageOnFacebookDialog.dismiss();
				} else {
					Toast.makeText(mcontext,
							"blank message can't be Posted....",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the runner from ConnectFacebook or from the latest post.
				mAsyncRunner.logout(mcontext, new LogoutListner());
				PostMessageOnFacebookDialog.dismiss();
			}
		});
	}

	public void postImageOnFacebook() {
		// post on user's wall.
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.app_icon, options);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect on the bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] data = baos.toByteArray();

			Bundle parameters = new Bundle();
			parameters.putString("method", "photos.upload");
			// The caption comes from the Message field, so ShowPostMesageDialog must have set it
			// first.
			parameters.putString("caption", Message.getText().toString());
			parameters.putByteArray("picture", data);
			mAsyncRunner.request(null, parameters, "POST",
					new SampleUploadListener());

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	void postMessageonFacebookInBackground() {
		try {
			// Posts the generated share text, not typed text; any failure here is dropped
			// silently.
			String Message = getShareMessage();

			Bundle params = new Bundle();
			mAsyncRunner = new AsyncFacebookRunner(facebook);
			params.putString("method", "status.set");
			params.putString("status", "" + Message);
			mAsyncRunner.request(null, params, "POST", new WallPostListener());

		} catch (Exception e) {
		}
	}

	/**
	 * The text that Facebook and Twitter post.
	 */
	public static String getShareMessage() {
		if (MessageType == 0)// for current playing song
		{
			return "I am listening to "
					+ CurrentTrackNameForSharing
					+ " on '"
					+ Utility.ApplicationName
					+ "'. \n "
					+ Constant.ApplicationUrlOnMarketPlace;
		}
		return "Check out this cool app '"
				+ Utility.ApplicationName + "'. \n "
				+ Constant.ApplicationUrlOnMarketPlace;
	}

	/**
	 * Handles the Facebook login dialog; failures and cancellation are only reported through
	 * SessionEvents.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();

			// //Post message here.
			postMessageonFacebookInBackground();

			// The token is stored so that the next SocialNetworkingWithFacebook call can restore
			// the session without logging in.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("access_token", facebook.getAccessToken());
			editor.putLong("access_expires", facebook.getAccessExpires());
			editor.commit();
			// FacebookUser stores the returned name for later continue dialogs.
			mAsyncRunner.request("me", new FacebookUser());
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Cancelled");
		}
	}

	/**
	 * Caches the logged-in user's name; every error callback ignores the failure.
	 */
	class FacebookUser implements AsyncFacebookRunner.RequestListener {

		@Override
		public void onFacebookError(FacebookError e) {

		}

		@Override
		public void onMalformedURLException(MalformedURLException e) {

		}

		@Override
		public void onIOException(IOException e) {

		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e) {

		}

		@Override
		public void onComplete(String response) {

			try {
				JSONObject json = Util.parseJson(response);
				// A response without a name throws JSONException, which is ignored, so any earlier
				// cached name stays.
				final String NAME = json.getString("name");
				mPrefs = mActivity.getSharedPreferences(PreferenceTag,
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("Facebook_User_Name", NAME);
				editor.commit();

			} catch (JSONException e) {
			} catch (FacebookError e) {
			}

		}
	}

	/**
	 * Each failure callback shows the exception text as a toast on the UI thread.
	 */
	class LogoutListner implements AsyncFacebookRunner.RequestListener {

		@Override
		public void onFacebookError(FacebookError e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mcontext, "" + e.toString(),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onMalformedURLException(MalformedURLException e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mcontext, "" + e.toString(),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onIOException(IOException e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mcontext, "" + e.toString(),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mcontext, "" + e.toString(),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onComplete(String response) {

			runOnUiThread(new Runnable() {
				public void run() {
					utility.hideProgressDialog();
					// SharedPreferences treats putString with null as removing the key, so a later
					// read returns null and the session is not restored.
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("access_token", null);
					editor.putLong("access_expires", 0);
					editor.commit();
					// Restarts the flow with a fresh Facebook object and no token, so the login
					// dialog opens again.
					SocialNetworkingWithFacebook();
				}
			});

		}
	}

	/**
	 * Handles photos.upload replies; the photo's src is read only to confirm the reply is a photo,
	 * and a missing src shows the exception as a toast.
	 */
	public class SampleUploadListener extends BaseRequestListener {

		public void onComplete(final String response) {
			try {
				// process the response here: (executed in background thread)
				JSONObject json = Util.parseJson(response);
				final String src = json.getString("src");
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mcontext,
								"Status updated successfully....",
								Toast.LENGTH_SHORT).show();
					}
				});

			} catch (FacebookError e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mcontext, "" + e.toString(),
								Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mcontext, "" + e.toString(),
								Toast.LENGTH_SHORT).show();
					}
				});
			}

		}

		public void onFacebookError(FacebookError e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mcontext, "" + e.toString(),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private final class WallPostListener extends BaseRequestListener {
		public void onComplete(final String response) {
			try {

				runOnUiThread(new Runnable() {
					public void run() {
						// A body of exactly true, in any case, means the status was set; otherwise
						// it is read as JSON carrying an error_code.
						if (response.equalsIgnoreCase("true")) {
							Toast.makeText(mcontext,
									"Status updated on facebook.",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								final JSONObject json = new JSONObject(response);
								final String error_code = json
										.getString("error_code");

								// Code 100 is reported as already posted; any other code shows a
								// generic failure, and a body that is not JSON shows nothing.
								if (error_code.equalsIgnoreCase("100")) {
									Toast.makeText(mcontext,
											"Already posted on facebook.",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mcontext,
											"unable to update status on facebook.",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {

							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created when the class loads, so it is bound to that thread's looper; msg.obj is appended
	 * with toString and must not be null.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(static_mcontext,
						"Sucessfully upload to twitter" + msg.obj.toString(),
						Toast.LENGTH_SHORT).show();

			} else if (msg.what == 2) {
				Toast.makeText(static_mcontext,
						"twitter eroor" + msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 3) {
				Toast.makeText(static_mcontext,
						"Unknown eroor" + msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();

			}
		}
	};

}
