package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's Ad: what the listener callbacks report on.
 * No ad server exists here, so every load ends in onError with AdError.NO_FILL.
 */
public interface Ad {
}
