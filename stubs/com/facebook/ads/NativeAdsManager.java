package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeAdsManager. No ad server exists here:
 * every load answers the listener's error callback with AdError.NO_FILL, posted to the main
 * looper after the call returns, to the listener set by then.
 */
public class NativeAdsManager {
    private Listener listener;

    /**
     * Ignores placementId and adsCount, both used by the SDK.
     */
    public NativeAdsManager(Context context, String placementId, int adsCount) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(NativeAd.MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
