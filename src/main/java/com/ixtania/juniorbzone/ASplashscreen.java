/*
 * Shows the splash layout, logs an analytics event and registers the device for GCM push messages,
 * then starts a background thread that waits about two seconds before leaving for the next screen.
 * The GCM step runs first on the main thread and stores the registration id in the static regId.
 * The thread reads that id to pick the next screen. If the "UserInfo" preference is true, or regId
 * is empty, it opens DabanggKudi; otherwise it opens UserInfo. A Flurry session is opened in
 * onStart and closed in onStop.
 */
package com.ixtania.juniorbzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;

public class ASplashscreen extends Activity{
	boolean _active = true;
    /**
     * Splash length in milliseconds; the thread counts it in 100 ms sleeps, so 2000 means at most
     * 20 sleeps.
     */
    int _splashTime = 2000;
    static Thread spThread;
    Context context;
	int pass=1;
    public static String PACKAGE_NAME;
    boolean buserInfo;
    /**
     * Empty string means the device has no GCM registration yet; the splash thread relies on that
     * to skip the UserInfo screen.
     */
    public static String regId = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {    	
    	// Window features must be requested before setContentView, so this call has to stay ahead
    	// of the layout being set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
		PACKAGE_NAME = getApplicationContext().getPackageName();
        
        FlurryAgent.onEvent("App Start");
        // Push setup failures are only logged, so the splash still goes on to the next screen with
        // whatever regId holds.
        try
        {
        	doPushNotifiacationProcess();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        spThread = new Thread() 
        {
            public void run()
            {
            	int waited = 0;
            	try 
            	{                	
            		// Stops after _splashTime has elapsed or once _active turns false, whichever
            		// comes first.
            		while(_active&&(waited<_splashTime))
            		{
            			sleep(100);
            			// Time only accrues while _active holds, so a false _active both ends the
            			// loop and freezes the count.
            			if(_active){
            				waited +=100;
            			}
            		}
            	}
            	catch(InterruptedException e)
            	{
            		// Interrupted: move on to the next screen in the finally block
            	}                   
            	finally 
            	{   
            		// Finishing before starting the next activity removes the splash from the back
            		// stack, so Back never returns to it.
            		finish();
            		SharedPreferences shardPref= PreferenceManager.getDefaultSharedPreferences(ASplashscreen.this);	
            		try
            		{
            			// Defaults to false when the preference was never written, which sends a
            			// first run down the registration-id checks.
            			buserInfo=shardPref.getBoolean("UserInfo", false);
            		}
            		catch(Exception e)
            		{
            			e.printStackTrace();
            		}
            		if(buserInfo)
            		{
            			Intent i = new Intent(ASplashscreen.this,DabanggKudi.class);
                    	FlurryAgent.onEvent("Song Viewed");
                    	startActivity(i);	
            		}
            		else if(!regId.equals("") && (buserInfo==false))
            		{
            			//User Data
            			Intent i = new Intent(ASplashscreen.this,UserInfo.class);
            			startActivity(i);         			
            		}
            		else
            		{
            			Intent i = new Intent(ASplashscreen.this,DabanggKudi.class);
                    	FlurryAgent.onEvent("Song Viewed");
                    	startActivity(i);	
            		}
            	}
            	
            }
        };
        spThread.start();  
    }
      
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
    }
    private void doPushNotifiacationProcess()
    {
    	// Check device for Push Notifications.
    	GCMRegistrar.checkDevice(this);
    	// Check that the device supports both notifications and Apps
        GCMRegistrar.checkManifest(this);
        // Get GCM registration id
        regId = GCMRegistrar.getRegistrationId(this);
        // Check if regid already presents
        if (regId.equals("")) 
        {
        // Registration is not present, register now with GCM 
        	try
        	{
        	GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }
        try
        {
        // Re-reads the stored id after any register request; if it is still empty, the splash
        // thread sends the user straight to the song list.
        regId = GCMRegistrar.getRegistrationId(this);
        }
        catch(Exception e)
        {
        	e.printStackTrace();	
        }
    }
    @Override
    public void onStart()
    {
            super.onStart();
    		// Each start opens an analytics session that onStop closes, keeping the two calls
    		// paired.
    		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    		FlurryAgent.onEvent("App Launched");
    }

    @Override
    public void onStop()
    {
            super.onStop();
    		FlurryAgent.onEndSession(this);
    }
}
