/*
 * Collects a name, email and city from a registration form, validates them, and sends the
 * registration to the server on a background thread while a progress dialog is shown. The Save and
 * Not now buttons both end in start_NextActivity. That method uses a "UserInfo" preference flag so
 * that only the first pass through the form opens DabanggKudi; later passes just close the form.
 * The static dialog helpers build on the static context set in onCreate, so they need onCreate to
 * have run first.
 */
package com.ixtania.juniorbzone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixtania.data.Constant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfo extends Activity implements View.OnClickListener {
	ServerUtilities1 serverUtilities1;
	EditText EdtName, EdtEmail, EdtCity, EdtAge, EdtSex, EdtCountry;
	/**
	 * Filled from the form on the UI thread just before the background send starts, so they hold
	 * the last submitted values.
	 */
	static String str_name, str_city, str_email_id;
	Button btnSave, btn_Not_now;
	CheckBox chkEmail_AppUpdates;
	Spinner spinner;
	SharedPreferences selectPreferences;
	/**
	 * Set only by SaveInServer on the worker thread after the send returns. The same thread reads
	 * it right after and posts the matching UI step back.
	 */
	boolean bcomplete = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// Must come before any showProgressDialog call, since the static dialog is built on this
		// context.
		context = this;
		serverUtilities1 = new ServerUtilities1(context);
		EdtName = (EditText) findViewById(R.id.editTextUserName);
		EdtCity = (EditText) findViewById(R.id.editTextCity);
		EdtEmail = (EditText) findViewById(R.id.editTextEmail);

		btnSave = (Button) findViewById(R.id.buttonSave);
		chkEmail_AppUpdates = (CheckBox) findViewById(R.id.chkEmail_AppUpdates);
		btnSave.setOnClickListener(this);
		btn_Not_now = (Button) findViewById(R.id.buttonNot_now);
		btn_Not_now.setOnClickListener(this);
		// Only letters are accepted in the city field
		InputFilter filter = new InputFilter() {
			// Returning "" drops the whole inserted chunk if any character in it is not a letter,
			// while returning null keeps the input as typed. Pasting two words with a space
			// between them is rejected entirely. Deletions have an empty source, skip the loop and
			// pass.
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				for (int i = start; i < end; i++) {
					if (!Character.isLetter(source.charAt(i)))
						return "";
				}
				return null;

			}
		};

		EdtCity.setFilters(new InputFilter[] { filter });
	}

	@Override
	public void onClick(View v) {
		if (v == btnSave) {
			FlurryAgent.onEvent(getString(R.string.app_name)
					+ "- Registration_Submit Button Clicked");
			String email = EdtEmail.getText().toString();
 
			// Checks run in order: empty email, then the consent checkbox, then the email pattern,
			// then connectivity. Each failure shows a toast and stops, except being offline, which
			// moves on as if Not now were pressed.
			if (email.equals("")) {
				Toast.makeText(this, "Please Enter Email-id", Toast.LENGTH_SHORT)
						.show();
				EdtEmail.requestFocus();
			} else {
				
					if (chkEmail_AppUpdates.isChecked()) {

						if (isEmailValid(email)) {
							if (CheckInternet(getApplicationContext())) {
								
								str_name = EdtName.getText().toString();
								str_email_id = EdtEmail.getText().toString();
								str_city = EdtCity.getText().toString();
								showProgressDialog("" + getString(R.string.app_name), "Saving Data");

								FlurryAgent.onEvent("User registration Submit");

								// The send runs off the UI thread so the screen is not blocked
								// while SendDataToServer works. Every view change after it is
								// posted back with runOnUiThread.
								Thread threadsaveInServer = new Thread(
										new Runnable() {

											@Override
											public void run() {
												try {
													SaveInServer();
												} catch (Exception e) {
													e.printStackTrace();
												}

												// When the send fails, bcomplete stays false, so the
												// progress dialog is closed with the server error and
												// the form stays for another try.
												if (bcomplete) {
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															nextActivity();
														}
													});
												} else {
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															hideProgressDialog();
															Toast.makeText(UserInfo.this, Constant.ServerErrorMessage,
																	Toast.LENGTH_SHORT).show();
														}
													});
												}
											}
										});
								threadsaveInServer.start();

							} else {
								Toast.makeText(this,
										"Please check your Internet Connection",
										Toast.LENGTH_SHORT).show();
								// An offline submit is not retried; it continues like the skip
								// path, which also sets the UserInfo flag.
								start_NextActivity();
							}

						} else {
							Toast.makeText(this,
									"Please Enter a valid Email-id",
									Toast.LENGTH_SHORT).show();
							EdtEmail.requestFocus();
						}

					} else {
						Toast.makeText(this, "Please select the checkbox",
								Toast.LENGTH_SHORT).show();
					}
				
			}

		} else if (v == btn_Not_now) {
			FlurryAgent.onEvent(getString(R.string.app_name)
					+ "-Registration_Skip Button Clicked");
			start_NextActivity();
		}
	}

	/**
	 * If SendDataToServer throws, the assignment below is skipped and the exception is caught in
	 * the worker thread.
	 */
	void SaveInServer() {
		serverUtilities1.SendDataToServer(ASplashscreen.regId);
		bcomplete = true;
	}

	void nextActivity() {
		hideProgressDialog();
		Toast.makeText(this, "Saved successfully...", Toast.LENGTH_SHORT)
				.show();
		start_NextActivity();
	}

	/**
	 * Accepts word characters, dots or hyphens, then an @, then one or more labels each ending in
	 * a dot, then a final label of 2 to 4 letters in either case. A domain whose last label has
	 * one or five letters fails, as does a domain with no dot.
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Returns true when either the wifi or the mobile network reports CONNECTED; every other
	 * state, including CONNECTING, counts as offline.
	 */
	public static boolean CheckInternet(Context cntxt) {
		ConnectivityManager connec = (ConnectivityManager) cntxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo is null for a radio the device lacks, such as mobile on a wifi-only
		// tablet; that radio counts as not connected.
		NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();

		if (wifi == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTED) {
			if (mobile == NetworkInfo.State.CONNECTED) {
				return true;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shared across instances; because it is built on the static context, it belongs to the most
	 * recently created UserInfo.
	 */
	static ProgressDialog progressDialog;
	static Context context;

	/**
	 * Dismisses any dialog still showing before making a new one, so repeated calls leave one
	 * dialog on screen.
	 */
	public static void showProgressDialog(String title, String Message) {
		hideProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(Message);
		progressDialog.show();

	}

	/**
	 * Does nothing when no dialog has been made yet or it is already closed.
	 */
	public static void hideProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * The first pass sets the UserInfo flag, finishes and opens DabanggKudi. Later passes only
	 * finish, which goes back to the previous screen.
	 */
	void start_NextActivity() {
		selectPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean userinfo = selectPreferences.getBoolean("UserInfo", false);

		if (userinfo) {
			finish();
		} else {
			selectPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefsEditor = selectPreferences.edit();
			prefsEditor.putBoolean("UserInfo", true);
			prefsEditor.commit();
			// finish only marks this activity to close, so the startActivity after it still runs
			// from this context.
			finish();

			Intent intent = new Intent(this, DabanggKudi.class);
			startActivity(intent);
		}

	}

}
