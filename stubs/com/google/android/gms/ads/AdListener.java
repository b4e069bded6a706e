package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener. Callers subclass it anonymously and
 * override onAdClosed() and onAdFailedToLoad(int). The stand-in never calls either,
 * since no ad ever loads.
 */
public class AdListener {

    /** The ad was closed. */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
