/*
 * Shows the app's settings screen from the wallpaper_setting XML, with a banner ad, a frame-choice
 * entry and three entries that each open a store page in a viewer app. The frame entry starts
 * SecondActivity for a result; the entry's summary is then rebuilt from the int stored under
 * SecondActivity.framePosKey in the default shared preferences. That rebuild runs from three
 * places: at startup, from the registered preference-change listener, and when request 300
 * returns. The listener is registered in onCreate and must be unregistered in onDestroy.
 */
package com.velradex.animal.photoframes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.velradex.animal.photoframes.AppConstants;
import com.velradex.animal.photoframes.R;
import com.velradex.animal.photoframes.preferences.MyImagePreference;

/**
 * Acts as its own preference-change listener and as the click listener for the frame entry only;
 * the three store entries get their own anonymous listeners.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener{

	/**
	 * Default shared preferences, kept so onActivityResult can re-read the stored frame position.
	 */
	private SharedPreferences sharedPrefs;
	/**
	 * The entry keyed by SecondActivity.framePosKey; click handlers compare against it by
	 * identity, so it must be this exact object.
	 */
	private Preference framesPreference;
    /**
     * Overwritten by whichever store entry was clicked last, just before its view intent is built.
     */
    protected Uri storeUri;
	 /**
	  * Only onPreferenceClick sets this, and only the frame entry routes there, so
	  * onActivityResult can tell the frame chooser was the one opened.
	  */
	 private Preference clickedPreference;
	 
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.wallpaper_setting);
        setContentView(R.layout.preference_main);

    	// The two hex strings are passed to addTestDevice() on the request builder; build() makes
    	// the request that is handed to the ad view.
    	final AdRequest adRequest = new AdRequest.Builder().addTestDevice("CCCFFF8D69DD3B6BDBC7FB0AF4C8BE96")
    			.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        
        // The ad is loaded only when the layout has a view with this id.
        AdView adView = (AdView) findViewById(R.id.adView);
        if (adView != null) {
            adView.loadAd(adRequest);
        }

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Keeps the summary current if the frame position changes while this screen is alive.
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);

        // The XML must declare a preference with this key, or the next line throws.
        framesPreference = findPreference(SecondActivity.framePosKey);
        framesPreference.setOnPreferenceClickListener(this);
        framesPreference.setIcon(R.drawable.frames);
        
        
        // The XML entry must be a MyImagePreference for this cast; its icon and title fields are
        // set directly here instead of in XML.
        MyImagePreference mip = (MyImagePreference)findPreference("top_new1");
        mip.iconResId = R.mipmap.romanic_frame_proj_icon;
        mip.title = "Romantic Love Photo Frames";
        
        MyImagePreference mip2 = (MyImagePreference)findPreference("top_new2");
        mip2.iconResId = R.mipmap.face_3d_icon;
        mip2.title = "My Face In 3D";
        
        MyImagePreference mip3 = (MyImagePreference)findPreference("top_new3");
        mip3.iconResId = R.mipmap.flower_photo_frames;
        mip3.title = "Flower Photo Frames";

        // Each store listener opens a page by an ACTION_VIEW intent and returns false.
        mip.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
 			@Override
 			public boolean onPreferenceClick(Preference preference) {
 				storeUri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.romantic.photoframes");
 	  	       	Intent intent = new Intent(Intent.ACTION_VIEW);
 	  	       	intent.setData(storeUri);
 	  	        startActivity(intent);
 				return false;
 			}
 		});
        mip2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
  			@Override
  			public boolean onPreferenceClick(Preference preference) {
  				storeUri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.face3d");
  	  	       	Intent intent = new Intent(Intent.ACTION_VIEW);
  	  	       	intent.setData(storeUri);
  	  	        startActivity(intent);
  				return false;
  			}
  		});
        mip3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
  			@Override
  			public boolean onPreferenceClick(Preference preference) {
  				storeUri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.flower.photoframes");
  	  	       	Intent intent = new Intent(Intent.ACTION_VIEW);
  	  	       	intent.setData(storeUri);
  	  	        startActivity(intent);
  				return false;
  			}
  		});
        
        // 0 is the default when nothing is stored yet, so a fresh install shows the first frame's
        // name.
        int pos = sharedPrefs.getInt( SecondActivity.framePosKey, 0);
        updateFrameSummary(pos);
    }

    /**
     * Maps positions 0 to 11 onto frame_1 to frame_12, e.g. pos 3 gives frame_4; any other value
     * leaves the name empty, so the summary becomes just the prefix and a colon.
     */
    protected void updateFrameSummary(int pos) {
    	
    	String selectedFrame="";
    	
    	if(pos == 0){
    		selectedFrame = getString(R.string.frame_1);
    	}else if(pos == 1){
    		selectedFrame = getString(R.string.frame_2);
    	}else if(pos == 2){
    		selectedFrame = getString(R.string.frame_3);
    	}else if(pos==3){
    		selectedFrame = getString(R.string.frame_4);
    	}else if(pos==4){
    		selectedFrame = getString(R.string.frame_5);
    	}
    	else if(pos==5){
    		selectedFrame = getString(R.string.frame_6);
    	}else if(pos==6){
    		selectedFrame = getString(R.string.frame_7);
    	}
    	else if(pos==7){
    		selectedFrame = getString(R.string.frame_8);
    	}
    	else if(pos==8){
    		selectedFrame = getString(R.string.frame_9);
    	}else if(pos==9){
    		selectedFrame = getString(R.string.frame_10);
    	}
    	else if(pos==10){
    		selectedFrame = getString(R.string.frame_11);
    	}
    	else if(pos==11){
    		selectedFrame = getString(R.string.frame_12);
    	}
    	
    	framesPreference.setSummary(""+getString(R.string.frames_summary_prefix)+":"+selectedFrame);
	}

	@Override
    protected void onDestroy() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Unregistered before super so no callback reaches a destroyed activity.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(key.equals(SecondActivity.framePosKey)){
			int pos = sharedPreferences.getInt( SecondActivity.framePosKey, 0);
			updateFrameSummary(pos);
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
			clickedPreference = preference;
			// Passes the frame entry's key under AppConstants.extraKey so SecondActivity knows
			// which preference it is choosing for.
			if(preference == framesPreference){
				Intent i = new Intent(SettingsActivity.this, SecondActivity.class);
      		   	i.putExtra(AppConstants.extraKey,framesPreference.getKey());
      		   	// 300 is matched in onActivityResult.
      		   	startActivityForResult(i, 300);
			}
			return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The summary is refreshed whatever the result code is, reading the value SecondActivity
		// may have stored.
		if (requestCode == 300) {
			if(clickedPreference == framesPreference){
      		    int pos = sharedPrefs.getInt( SecondActivity.framePosKey, 0);
      		    updateFrameSummary(pos);
      		}
        }
	}
	
}
