package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook Audience Network SDK's banner AdView. No ad server exists here: the
 * view stays empty and every load answers onError(this, AdError.NO_FILL), posted to the main
 * looper after the call returns, to the listener set by then (none once destroyed).
 */
public class AdView extends FrameLayout implements Ad {
    private AdListener listener;

    /**
     * Ignores placementId and adSize, which the SDK loads ads for.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Destroy: no callback reaches the listener afterwards. */
    public void destroy() {
        listener = null;
    }
}
