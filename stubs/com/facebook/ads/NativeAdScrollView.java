package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeAdScrollView: the view a loaded
 * NativeAdsManager's ads are shown in. The stand-in manager never loads, so it stays empty.
 */
public class NativeAdScrollView extends FrameLayout {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
