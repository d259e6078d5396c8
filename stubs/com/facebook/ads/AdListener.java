package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdListener. The stand-in ads only ever call
 * onError (no fill), since no ad server exists here.
 */
public interface AdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
