package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (no ad server exists here). Only
 * onAdFailedToLoad is ever called: every load answers "no fill".
 */
public abstract class AdListener {
    /** Ad opened. */
    public void a() {
    }

    /** Ad loaded. */
    public void b() {
    }

    /** Ad closed. */
    public void c() {
    }

    /** User left the app through the ad. */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
