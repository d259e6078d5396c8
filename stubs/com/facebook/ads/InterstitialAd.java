package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd. No ad server exists here:
 * every load answers onError(this, AdError.NO_FILL), posted to the main looper after the call
 * returns, to the listener set by then (none once destroyed); nothing is ever shown.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Ignores placementId, which the SDK loads ads for.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Destroy: no callback reaches the listener afterwards. */
    public void destroy() {
        listener = null;
    }

    /** Shows the ad if loaded, which it never is. */
    public void show() {
    }
}
