/*
 * Listens to interstitial ad events for the main activity. Only close has an effect: it calls the
 * activity's requestNewInterstitial, so each closed ad starts the next request.
 */
package ru.calvinix.app;

import com.google.android.gms.ads.AdListener;

/**
 * Interstitial listener whose only action is on close. The load, failure and open callbacks are
 * intentionally empty.
 */
public class InterstitialAdListener extends AdListener {
    /**
     * Target of the close callback, fixed for the listener's lifetime.
     */
    public final MainActivity activity;

    public InterstitialAdListener(MainActivity activity) {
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
