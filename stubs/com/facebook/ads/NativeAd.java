package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeAd: only its MediaCacheFlag, which
 * NativeAdsManager's load takes. No ad server exists here, so no native ad is ever made.
 */
public class NativeAd {
    public enum MediaCacheFlag {
        ALL
    }
}
