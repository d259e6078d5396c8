package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

/**
 * The app's log. Debug lines are written only while logging is on (AppUtils.initialize);
 * exceptions and errors always are.
 */
public class Logger {
    /**
     * Starts on, so debug lines written before AppUtils.initialize sets it are kept.
     */
    static boolean enabled = true;

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void logException(Throwable e) {
        // getMessage may be null, and String.valueOf turns that into "null".
        Log.e("Logger", String.valueOf(e.getMessage()), e);
    }

    /** An error met by a screen (the context) under the given tag. */
    public static void logError(Context context, String tag, Throwable e) {
        Log.e(tag, context.getClass().getSimpleName() + ": " + e.getMessage(), e);
    }
}
