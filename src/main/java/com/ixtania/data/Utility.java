/*
 * Gathers activity UI helpers: a network status check, alert and progress dialogs, about and share
 * dialogs, storage checks and toasts. progressDialog, alertDialog and context are static, so each
 * new Utility replaces what earlier instances share. Show methods first hide any progress dialog
 * and only display when Constant.isActivityisRunning is true. The share dialog's buttons route
 * back to onClick, which dismisses it, logs an analytics event and starts a SocialNetworking
 * action.
 */
package com.ixtania.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixtania.juniorbzone.ASplashscreen;
import com.ixtania.juniorbzone.R;
import com.ixtania.juniorbzone.UserInfo;

public class Utility implements View.OnClickListener {
	public Utility utility;
	public static ProgressDialog progressDialog;
	static AlertDialog alertDialog;
	Activity mActivity;
	/**
	 * Static and overwritten by every constructor, so all instances use the most recently
	 * constructed activity.
	 */
	static Context context;
	public boolean isconnected;
	public String Type;
	Dialog Sharedialog;
	ImageView aboutArtist;
	Button btnFb, btnTwitter, btnEmail, btnSms;
	TextView shareHeading;
	SocialNetworking socialNetworking;
	public Utility(Activity activity) {
		mActivity = activity;
		context = activity;
		// Must run after context is set, since isInternetConnected reads the static context.
		this.isInternetConnected();
		// The previous instance's dialog is dismissed before its static reference is replaced.
		hideProgressDialog();
		// On the first construction progressDialog is still null, which is why hideProgressDialog
		// checks for null.
		progressDialog = new ProgressDialog(context);
		// One translucent, untitled dialog serves both InfoDialog and showShareDialog; each swaps
		// in its own content view.
		Sharedialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		ApplicationName=context.getResources().getString(R.string.app_name);
		
	}

	public static String ApplicationName;
	/* is internet connection available or not */
	public void isInternetConnected() {
		// No active network gives false with "Unavailable". A connected network gives true with
		// its type name. An active but unconnected network gives false with an error text. An
		// exception is printed and leaves both fields as they were.
		try {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr.getActiveNetworkInfo() == null) {
			this.isconnected = false;
			this.Type = "Unavailable";
		} else {
			if (conMgr.getActiveNetworkInfo().isConnected()) {
				this.isconnected = true;
				this.Type = conMgr.getActiveNetworkInfo().getTypeName();
			} else {
				this.isconnected = false;
				this.Type = "Unknown Internert Error";
			}
		}
		} catch (Exception ex) {
			if (ex != null) {
				ex.printStackTrace();
			}
		}
	}
	/*
	 * About Us Dailog 
	 * */
	public void InfoDialog() {
		// The about view is inflated afresh on every call and shown without checking
		// Constant.isActivityisRunning.
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View infoView = inflator.inflate(R.layout.info_dialog,null);
		Typeface HeadingFonts = Typeface.createFromAsset(context.getAssets(),"fonts/COPRGTB_4.TTF");
		Typeface  RegFont= Typeface.createFromAsset(context.getAssets(),"fonts/Lintel_Reg.otf");
		TextView txt_heading = (TextView) infoView.findViewById(R.id.txt_title_about_us);
		if (HeadingFonts != null) {
			txt_heading.setTypeface(HeadingFonts);
		}
		txt_heading.setTextColor(Color.parseColor("#F7C83A"));
		txt_heading.setTextSize(20);
		TextView txt_display_info = (TextView) infoView.findViewById(R.id.txt_info_display);
		TextView view=(TextView) infoView.findViewById(R.id.txt_developer);
		TextView txt_display_Developers_link = (TextView) infoView.findViewById(R.id.txt_developer_links);
		txt_display_info.setText(Html.fromHtml(mActivity.getString(R.string.about_us_content)));
		txt_display_info.setMovementMethod(LinkMovementMethod.getInstance());
		txt_display_Developers_link.setText(Html.fromHtml(mActivity.getString(R.string.developer_links)));
		txt_display_Developers_link.setMovementMethod(LinkMovementMethod.getInstance());
		ImageView imgvwUserInfo = (ImageView) infoView.findViewById(R.id.ximgvwRegister);
		// Sets the static bAboutUsFlag before UserInfo opens; this class never resets it.
		imgvwUserInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bAboutUsFlag = true;
				Intent intent_userinfo = new Intent(context,UserInfo.class);
				FlurryAgent.onEvent("User registration viewed");
				context.startActivity(intent_userinfo);
				
			}
		});
		
		// When ASplashscreen.regId is empty, INVISIBLE hides the image but keeps its layout space.
		if (ASplashscreen.regId.equals("")) {
			imgvwUserInfo.setVisibility(View.INVISIBLE);
		} else {
			imgvwUserInfo.setVisibility(View.VISIBLE);
		}

		Sharedialog.setContentView(infoView);
		Sharedialog.show();
	}

	/**
	 * Not cancelable, so only OK closes it. The dialog is built even when the activity is not
	 * running, but it is not shown.
	 */
	public void showDialog(String DialogTitle, String Message) {
		hideProgressDialog();
		alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.setTitle(DialogTitle);
		alertDialog.setMessage(Message);
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if(Constant.isActivityisRunning)
		{
			alertDialog.show();
		}
		
	}

	/**
	 * Same as the titled version, but with a fixed title.
	 */
	public void showDialog(String Message) {
		hideProgressDialog();
		alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.setTitle("Junior B Zone");
		alertDialog.setMessage(Message);
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if(Constant.isActivityisRunning)
		{
			alertDialog.show();
		}
	}

	public void showProgressDialog(String title, String Message) {
		hideProgressDialog();
		// The old dialog is hidden before this new one replaces the static reference, so it is not
		// left on screen unreachable.
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setTitle(title);
		progressDialog.setMessage(Message);
		if(Constant.isActivityisRunning)
		{
			progressDialog.show();
		}
	}
	
	public void showProgressDialog(String Message) {
		hideProgressDialog();
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setTitle("Junior B Zone");
		progressDialog.setMessage(Message);
		if(Constant.isActivityisRunning)
		{
			progressDialog.show();
		}
		
	}
	
	/**
	 * Only dismisses a dialog that is showing; the reference is kept.
	 */
	public void hideProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	public void showShareDialog() {
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View shareView = inflator.inflate(R.layout.share_info, null);
		btnFb = (Button) shareView.findViewById(R.id.xbtnFacebook);
		btnTwitter = (Button) shareView.findViewById(R.id.xbtnTwitter);
		btnEmail = (Button) shareView.findViewById(R.id.xbtnEmail);
		btnSms = (Button) shareView.findViewById(R.id.xbtnMsg);
		// onClick matches by identity, so only buttons from the latest call to showShareDialog are
		// recognised.
		btnFb.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		btnSms.setOnClickListener(this);
		Sharedialog.setContentView(shareView);
		if(Constant.isActivityisRunning)
		{
			Sharedialog.show();
		}
	}
	
	/**
	 * This method checks if the SD card is mounted or not
	 * 
	 * @return mediaState - Returns true/false. True if the SD card is mounted
	 *         otherwise returns false;
	 */
	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * This method checks if there is enough free space available on SD card or not
	 * 
	 * @return mediaState - Returns true/false. True if enough space is available otherwise returns false;
	 */
	public static boolean isFreeSpaceAvailableOnSDCard() {
		boolean isSpaceAvailable = false;
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Casting to long before multiplying avoids int overflow. Whole MB are kept: 4096-byte
			// blocks × 1,500 = 6,144,000 bytes gives 5 MB, which is true. 1,000 blocks gives 3 MB,
			// which is false. Any exception gives false.
			long size = (long) stat.getBlockSize() * stat.getAvailableBlocks();
			size = size / (1024 * 1024); // IN MB
			if (size >= 5) {
				isSpaceAvailable = true;
			}
		} catch (Exception e) {
		}
		
		return isSpaceAvailable;
	}
	
	
	public void showToast(final String message) {
		// Posting to the UI thread lets callers on background threads request a toast.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

			}
		});
	}
	@Override
	public void onClick(View v) {
		// Each branch closes the share dialog before starting the chosen SocialNetworking action;
		// the other branches follow the same order.
		if (v == btnFb) {
			Sharedialog.dismiss();
			FlurryAgent.onEvent("Share- Facebook viewed");
			socialNetworking = new SocialNetworking(mActivity);
			socialNetworking.SocialNetworkingWithFacebook();
		}
		
		else if (v == btnTwitter) {
			Sharedialog.dismiss();
			FlurryAgent.onEvent("Share- Twitter viewed");
			socialNetworking = new SocialNetworking(mActivity);
			socialNetworking.SocialNetworkingWithTwitter();
		}
		else if (v == btnSms) {
			Sharedialog.dismiss();
			FlurryAgent.onEvent("Share- Message viewed");
			socialNetworking = new SocialNetworking(mActivity);
			socialNetworking.sendSMS();
		}	
		else if (v == btnEmail) {
			Sharedialog.dismiss();
			FlurryAgent.onEvent("Share- Email viewed");
			socialNetworking = new SocialNetworking(mActivity);
			socialNetworking.sendEmail();
		}	
	}
	
	public static Boolean bAboutUsFlag = false;
	
}
