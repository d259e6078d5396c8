package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.peldalio.pixelapps.forpowerrangers.Activity.MyApplication;

/**
 * Hands the screens' calls on to the one shared banner that {@link MyApplication} keeps.
 */
public class AddUtils {

    private static MyApplication app(Context context) {
        // This cast works only while the app's Application class is MyApplication.
        return (MyApplication) context.getApplicationContext();
    }

    /** The shared banner, detached from its last parent; a load starts when there is none. */
    public static AdView getAdView(Context context) {
        return app(context).getAdView(context);
    }

    public static boolean isAdViewCreated(Context context) {
        return app(context).hasAdView();
    }

    /** The banner is loaded or its request is in flight. */
    public static boolean isAdViewAvailable(Context context) {
        // Despite its name, this is true while the request is still in flight as well as after it
        // has loaded.
        return app(context).isAdLoading();
    }

    public static void loadAdView(Context context) {
        app(context).loadAd(context);
    }

    public static void pauseAdView(Context context) {
        app(context).pauseAd();
    }

    public static void resumeAdView(Context context) {
        app(context).resumeAd();
    }

    public static void destroyAdView(Context context) {
        app(context).destroyAdView(context);
    }
}
