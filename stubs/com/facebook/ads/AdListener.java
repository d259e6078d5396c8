package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdListener. The stand-in ads only ever call
 * onError (no fill), since no ad server exists here.
 */
public interface AdListener {
    /** Ad loaded. */
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    /** Ad clicked. */
    void b(Ad ad);

    /** Impression logged. */
    void c(Ad ad);
}
