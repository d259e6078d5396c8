package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd. No ad server exists here: every load
 * answers onAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main looper after the call returns,
 * to the listener set by then; nothing is ever loaded, so showing does nothing.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // No ad unit id check; the SDK throws IllegalStateException without one.
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Never loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** True while a load is pending. */
    public boolean isLoading() {
        return loading;
    }

    /** Shows the ad if loaded, which it never is. */
    public void show() {
    }
}
