package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdSize: BANNER_HEIGHT_50 (full width, 50 dp
 * high).
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
