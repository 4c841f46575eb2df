/*
 * Sign-in runs in steps. do_Twitter_Authorization fetches a request token on a background thread,
 * then posts to the UI thread to open a dialog whose WebView loads Twitter's authorization page.
 * When that page redirects to CALLBACK_URL, the WebView client takes the verifier and, on another
 * thread, trades it for an access token. It stores the token, secret and screen name in the
 * default shared preferences and tweets. Later shares call postMessageonTweeterInBackground, which
 * reads the token back from the same preferences. mRequestToken is shared between the first step
 * and the callback, so the callback needs the first step to have set it.
 */
package com.twitter.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtania.data.SocialNetworking;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs in to Twitter through its authorization page in a WebView, keeps the account in the app's
 * preferences and tweets the share text. Results go to SocialNetworking.handler: what 1 with the
 * text, 2 with a Twitter error, 3 with any other error.
 */
public class TwitterCheck {
	/** Twitter's API; the system property "juniorbzone.twitter" points it elsewhere. */
	static final String TWITTER_API = System.getProperty("juniorbzone.twitter", "https://api.twitter.com");
	static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * Twitter sends the browser here after sign-in; shouldOverrideUrlLoading matches this prefix
	 * to catch the redirect.
	 */
	static final String CALLBACK_URL = "juniorbzone://twitter";
	/**
	 * Preference keys for the stored account: isAccessTokenAvailable needs both the token and the
	 * secret, and resetAcessToken removes all three.
	 */
	static final String PREF_TOKEN = "twitter_access_token";
	static final String PREF_SECRET = "twitter_access_token_secret";
	static final String PREF_NAME = "twitter_screen_name";

	Activity mActivity;
	SharedPreferences mPrefs;
	Twitter mTwitter;
	RequestToken mRequestToken;
	/**
	 * Bound to the looper of the thread that builds this object; the authorization dialog is
	 * posted through it, so construction belongs on the UI thread.
	 */
	Handler mHandler = new Handler();

	public TwitterCheck(Activity activity) {
		mActivity = activity;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Every endpoint is built from TWITTER_API, so setting the system property before this
		// class loads moves REST and OAuth traffic together.
		mTwitter = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(CONSUMER_KEY)
				.setOAuthConsumerSecret(CONSUMER_SECRET)
				.setRestBaseURL(TWITTER_API + "/1.1/")
				.setOAuthRequestTokenURL(TWITTER_API + "/oauth/request_token")
				.setOAuthAuthorizationURL(TWITTER_API + "/oauth/authorize")
				.setOAuthAccessTokenURL(TWITTER_API + "/oauth/access_token")
				.build()).getInstance();
	}

	/**
	 * Only checks that both strings are stored; the token is not verified with Twitter here.
	 */
	public boolean isAccessTokenAvailable() {
		return mPrefs.getString(PREF_TOKEN, null) != null && mPrefs.getString(PREF_SECRET, null) != null;
	}

	public String getUserName() {
		return mPrefs.getString(PREF_NAME, "");
	}

	/**
	 * commit writes synchronously, so a check made right after finds no account.
	 */
	public void resetAcessToken() {
		mPrefs.edit().remove(PREF_TOKEN).remove(PREF_SECRET).remove(PREF_NAME).commit();
	}

	/** Gets a request token, then shows Twitter's authorization page. */
	public void do_Twitter_Authorization() {
		new Thread() {
			public void run() {
				try {
					// A network call, hence the background thread; the callback URL sent here is
					// where Twitter redirects after sign-in.
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					mHandler.post(new Runnable() {
						public void run() {
							// Back on the handler's thread to build the dialog and WebView; the
							// page is the authorization endpoint with the request token as its
							// oauth_token query.
							showAuthorizationDialog(mTwitter.getConfiguration().getOAuthAuthorizationURL()
									+ "?oauth_token=" + mRequestToken.getToken());
						}
					});
				} catch (TwitterException e) {
					report(2, e.getMessage());
				} catch (Exception e) {
					report(3, e.toString());
				}
			}
		}.start();
	}

	void showAuthorizationDialog(String url) {
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(mActivity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL, such as the sign-in form's own pages, loads normally in the
				// WebView.
				if (!url.startsWith(CALLBACK_URL))
					return false;
				dialog.dismiss();
				// verifier is null when the redirect carries no oauth_verifier parameter.
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				new Thread() {
					public void run() {
						try {
							// Uses the request token saved by do_Twitter_Authorization, off the UI
							// thread because it is a network call.
							AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
							mPrefs.edit().putString(PREF_TOKEN, accessToken.getToken())
									.putString(PREF_SECRET, accessToken.getTokenSecret())
									.putString(PREF_NAME, accessToken.getScreenName()).commit();
							// The first sign-in tweets at once, reading the token that was just
							// committed.
							postMessage();
						} catch (TwitterException e) {
							report(2, e.getMessage());
						} catch (Exception e) {
							report(3, e.toString());
						}
					}
				}.start();
				// Returning true keeps the WebView from trying to load the custom-scheme callback
				// itself.
				return true;
			}
		});
		dialog.setContentView(webView);
		dialog.show();
		webView.loadUrl(url);
	}

	/**
	 * For an account already stored; runs postMessage off the UI thread because updateStatus is a
	 * network call.
	 */
	public void postMessageonTweeterInBackground() {
		new Thread() {
			public void run() {
				postMessage();
			}
		}.start();
	}

	void postMessage() {
		String message = SocialNetworking.getShareMessage();
		try {
			// The token is read from preferences on every post, so a reset or a new sign-in takes
			// effect on the next tweet.
			mTwitter.setOAuthAccessToken(new AccessToken(mPrefs.getString(PREF_TOKEN, null),
					mPrefs.getString(PREF_SECRET, null)));
			mTwitter.updateStatus(message);
			report(1, message);
		} catch (TwitterException e) {
			report(2, e.getMessage());
		} catch (Exception e) {
			report(3, e.toString());
		}
	}

	/**
	 * Goes through SocialNetworking.handler, so the result is handled on that handler's thread
	 * whichever thread reports it.
	 */
	static void report(int what, String text) {
		SocialNetworking.handler.sendMessage(SocialNetworking.handler.obtainMessage(what, text));
	}
}
