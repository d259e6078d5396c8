package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/**
 * Remembers a back press for a while, so a second press within that time can be told apart.
 */
public class BackPressGuard {
    /**
     * This value is static, so one guard is shared by every screen.
     */
    private static long activeUntil;

    /** Arms the guard for the given milliseconds. */
    public static void activate(long millis) {
        // uptimeMillis is unaffected by changes to the wall clock, so resetting the time can't
        // stretch or cut the window.
        activeUntil = SystemClock.uptimeMillis() + millis;
    }

    public static boolean isActive() {
        return SystemClock.uptimeMillis() < activeUntil;
    }
}
