package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeAdView: only its Type, the template
 * height NativeAdScrollView takes.
 */
public class NativeAdView {
    public enum Type {
        HEIGHT_120
    }
}
