package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's banner AdView. No ad server exists here: the view
 * stays empty and every load answers onAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main
 * looper after the call returns, to the listener set by then (none once destroyed).
 */
public class AdView extends FrameLayout {
    private AdListener listener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // No check that size and ad unit id were set; the SDK throws IllegalStateException then.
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

    /** True while a load is pending. */
    public boolean isLoading() {
        return loading;
    }

    public void resume() {
    }

    public void pause() {
    }

    /** Destroy: no callback reaches the listener afterwards. */
    public void destroy() {
        listener = null;
    }
}
