package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize: a = BANNER (320x50), g = SMART_BANNER (full
 * width, automatic height).
 */
public class AdSize {
    public static final AdSize a = new AdSize(320, 50);
    public static final AdSize g = new AdSize(-1, -2);
    final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
