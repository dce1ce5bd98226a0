/*
 * Gives a second interstitial ad a close handler. It calls the same requestNewInterstitial method
 * as the other listener, so closing either ad leads to the same new request.
 */
package ru.calvinix.app;

import com.google.android.gms.ads.AdListener;

/**
 * Same close-only interstitial listener as the other one. Load, failure and open callbacks do
 * nothing.
 */
public class OtherInterstitialAdListener extends AdListener {
    /**
     * Activity whose requestNewInterstitial is called on close.
     */
    public final  MainActivity activity;

    public OtherInterstitialAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Code to be executed when an ad request fails.
    }

    @Override
    public void onAdOpened() {
        // Code to be executed when the ad is displayed.
    }

    @Override
    public void onAdClosed() {
        // Request a new ad once the current one is closed.
        activity.requestNewInterstitial();
    }
}
