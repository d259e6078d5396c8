package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAdListener. The stand-in ads only
 * ever call onError (no fill), since no ad server exists here.
 */
public interface InterstitialAdListener extends AdListener {
    /** Interstitial displayed. */
    void d(Ad ad);

    /** Interstitial dismissed. */
    void e(Ad ad);
}
