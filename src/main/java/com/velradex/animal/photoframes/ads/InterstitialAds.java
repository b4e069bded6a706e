/*
 * Manages one shared interstitial ad through static state. init loads the first ad and builds a
 * 60-second cool-down timer. show decides from the shown count and the cool-down flag whether the
 * ad may appear. When a shown ad is closed, the count goes up, the cool-down restarts and a new ad
 * is requested if the device is online; each path in show ends by calling the caller's callback.
 * reset cancels the timer and drops the ad, so show only calls back until init runs again.
 */
package com.velradex.animal.photoframes.ads;

import android.content.Context;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velradex.animal.photoframes.R;

public class InterstitialAds {

    private static InterstitialAd interstitial;
    private static AdRequest adRequest;
    private static int shownCount = 0;
    private static boolean cooldownFinished = false;
    private static CountDownTimer cooldownTimer;

    public static void init(Context context) {
        // Ticks every 50 ms only to keep the flag false; after 60 seconds onFinish lets the next
        // ad show.
        cooldownTimer = new CountDownTimer(60000L, 50L) {
            public void onTick(long millisUntilFinished) {
                cooldownFinished = false;
            }
            public void onFinish() {
                cooldownFinished = true;
            }
        };
        // The request is built once here and reused for every later load.
        adRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build();
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getResources().getString(R.string.wall_id));
        interstitial.loadAd(adRequest);
    }

    //shows the interstitial when one is loaded and the cool-down allows, then calls back
    public static void show(final Context context, final AdCallback callback) {
        // the first ad may show right away, later ones only after the cool-down has run out
        if (!cooldownFinished && shownCount == 0 || cooldownFinished && shownCount > 0) {
            // Before init runs the ad is null, so show goes straight to the callback.
            if (interstitial != null && interstitial.isLoaded()) {
                // The listener is replaced on each show, so only the latest callback is reached
                // from ad events.
                interstitial.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        shownCount++;
                        // The cool-down starts when the ad is closed, not when it is shown: an ad
                        // closed at t=0 lets the next one show no earlier than t=60 s.
                        cooldownTimer.start();
                        if (NetworkUtils.isOnline(context)) {
                            interstitial.loadAd(adRequest);
                        }
                        if (callback != null) {
                            callback.onAdFinished();
                        }
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        if (NetworkUtils.isOnline(context)) {
                            interstitial.loadAd(adRequest);
                        }

                        if (callback != null) {
                            callback.onAdFinished();
                        }

                    }
                });
                interstitial.show();
            } else if (callback != null) {
                // With no ad ready, the callback runs on a new background thread, not the caller's
                // thread, so it must not touch views directly.
                new Thread(new Runnable() {
                    public void run() {
                        callback.onAdFinished();
                    }
                }).start();
            }
            return;
        }
        // The cool-down is still running or the first ad was skipped, so the callback runs on a
        // background thread without an ad.
        if (callback != null) {
            new Thread(new Runnable() {
                public void run() {
                    callback.onAdFinished();
                }
            }).start();
        }
    }

    /**
     * Returns the class to its first-ad state; init must run again before any ad can show.
     */
    public static void reset() {
        if (cooldownTimer != null) {
            cooldownTimer.cancel();
        }
        interstitial = null;
        shownCount = 0;
        cooldownFinished = false;
    }

    public interface AdCallback {
        void onAdFinished();
    }
}
