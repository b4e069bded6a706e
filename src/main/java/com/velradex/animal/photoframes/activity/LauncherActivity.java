/*
 * Runs the home screen. Four buttons share one scale animation, and when it ends the screen opens
 * the gallery picker, the creations screen, a store page or settings. The creations and settings
 * routes go through an interstitial ad first. On creation the screen initializes the ad and
 * permission helpers. It starts the AdsSyncer only when no storage permission is outstanding and
 * the device is online; otherwise it waits for a storage grant in onRequestPermissionsResult. The
 * sync outcome is kept in the static adReady flag, which isAdReady exposes. Back opens the exit
 * page, and this screen finishes when that page returns.
 */
package com.velradex.animal.photoframes.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velradex.animal.photoframes.R;
import com.velradex.animal.photoframes.ads.InterstitialAds;
import com.velradex.animal.photoframes.exitpage_new.AdsSyncer;
import com.velradex.animal.photoframes.exitpage_new.ExitActivity;
import com.velradex.animal.photoframes.exitpage_new.ExitListener;
import com.velradex.animal.photoframes.permission.PermissionHelper;

import java.util.ArrayList;

public class LauncherActivity extends AppCompatActivity {

    private Animation scaleAnimation;
    /**
     * Set by the tapped button just before the animation starts and read once it ends: 1 gallery,
     * 2 creations, 3 store page, 4 settings.
     */
    private int selectedAction;
    AdsSyncer adLoader;

    /**
     * Stops the ad loader from starting twice if both the partial-result and the all-granted
     * callbacks fire for one permission request.
     */
    boolean permissionsHandled = false;


    public static boolean launchFlag;
    /**
     * Static, so it can be read through isAdReady without a reference to this activity; only the
     * AdsSyncer listener sets it.
     */
    static boolean adReady;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);              // Perform default action of onCreate
        // InterstitialAds is initialized before any button can ask for an ad; onDestroy resets it.
        InterstitialAds.init(this);

        // PermissionHelper gets the app name here, before needsStoragePermission is queried at the
        // end of onCreate.
        PermissionHelper.initialize(this, getString(R.string.app_name));
        setContentView(R.layout.launcher_activity);   //Set the Ui from xml to activity
        launchFlag = false;

        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent mainIntent;
                // Cases 2 and 4 navigate only inside onAdFinished, so the next screen opens after
                // the ad step completes.
                switch (selectedAction) {
                    case 1:
                        mainIntent = new Intent(getApplicationContext(), GalleryActivity.class);
                        startActivity(mainIntent);
                        break;
                    case 2:
                        InterstitialAds.show(LauncherActivity.this, new InterstitialAds.AdCallback() {
                            @Override
                            public void onAdFinished() {
                                Intent mainIntent = new Intent(getApplicationContext(), WallpaperCreations.class);
                                startActivity(mainIntent);
                            }
                        });
                        break;
                    case 3:
                        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en");
                        // ACTION_VIEW lets the system choose an app, such as a browser or the
                        // store, to show the listing URL.
                        mainIntent = new Intent(Intent.ACTION_VIEW);
                        mainIntent.setData(uri);
                        startActivity(mainIntent);
                        break;
                    case 4:
                        InterstitialAds.show(LauncherActivity.this, new InterstitialAds.AdCallback() {
                            @Override
                            public void onAdFinished() {
                                Intent mainIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                                startActivity(mainIntent);
                            }
                        });
                        break;
                    case 5:
                        // Opens the URL from R.string.app_url the same way as case 3.
                        uri = Uri.parse(getString(R.string.app_url));
                        mainIntent = new Intent(Intent.ACTION_VIEW);
                        mainIntent.setData(uri);
                        startActivity(mainIntent);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        //Initialization UI ---> Start
        LinearLayout spinLayout = (LinearLayout) findViewById(R.id.spin);
        spinLayout.setBackgroundResource(R.drawable.spin_animation);
        AnimationDrawable spinAnimation = (AnimationDrawable) spinLayout.getBackground();
        // Starts the frame-by-frame spin drawable that was set as the layout's background.
        spinAnimation.start();

        final Button startButton = (Button) findViewById(R.id.n_erase);
        final Button settingsButton = (Button) findViewById(R.id.n_settings);
        final Button creationsButton = (Button) findViewById(R.id.n_creations_img);
        final Button moreAppsButton = (Button) findViewById(R.id.n_moreapps);



        if(launchFlag){
            launchFlag = false;
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = 1;
                startButton.startAnimation(scaleAnimation);
            }
        });


        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = 3;
                moreAppsButton.startAnimation(scaleAnimation);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = 4;

                settingsButton.startAnimation(scaleAnimation);
            }
        });

        creationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = 2;
                creationsButton.startAnimation(scaleAnimation);
            }
        });

        // When storage permission is still needed, the ad loader is started later from
        // onRequestPermissionsResult, once storage is granted.
        if (!PermissionHelper.needsStoragePermission(this)) {
            loadAdsIfOnline();
        }
    }

    @Override
    public void onBackPressed() {
        Intent exitActivity = new Intent(this, ExitActivity.class);
        // Back opens the exit page instead of closing; any result for request 40 then finishes this
        // screen.
        startActivityForResult(exitActivity, 40);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the exit page, including cancel, finishes the launcher.
        if (requestCode == 40) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with InterstitialAds.init in onCreate.
        InterstitialAds.reset();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsResult(ArrayList<PermissionHelper.PermissionType> grantedPermissions) {
                boolean storageGranted = false;
                // A grant of either READ or WRITE counts as storage access.
                for (PermissionHelper.PermissionType pt : grantedPermissions) {
                    if (pt == PermissionHelper.PermissionType.READ || pt == PermissionHelper.PermissionType.WRITE) {
                        storageGranted = true;
                    }
                }
                // permissionsHandled prevents a second load if onAllGranted also runs for the same
                // request.
                if (storageGranted && !permissionsHandled) {
                    loadAdsIfOnline();
                    permissionsHandled = true;
                }
            }

            @Override
            public void onAllGranted() {
                if (!permissionsHandled) {
                    loadAdsIfOnline();
                    permissionsHandled = true;
                }
            }

            @Override
            public void onCameraGranted() {
            }
        });
    }

    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline, so no loader starts.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void loadAdsIfOnline() {
        if (isNetworkConnected(this.getApplicationContext())) {
            startAdLoader();
        }
    }

    private void startAdLoader() {
        ExitListener listener = new ExitListener() {
            @Override
            public void onLoaded() {
                adReady = true;
                LauncherActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        },500);
                    }
                });
            }

            @Override
            public void onFailed() {
                // A saved list sets adReady in onLoaded; a failure clears it.
                adReady = false;
            }
        };

        // The loader gets the application context, not this activity.
        adLoader = new AdsSyncer(getApplicationContext(),listener);
        adLoader.start();

    }

    /**
     * Returns false until onLoaded has run, and false again after onFailed.
     */
    public static boolean isAdReady() {
        return adReady;
    }
}
