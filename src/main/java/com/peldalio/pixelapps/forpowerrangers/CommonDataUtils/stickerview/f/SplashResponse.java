package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.f;

/**
 * The remote config the splash data broadcast carries (read with Gson).
 */
public class SplashResponse {
    /** 1 or 2: service on; 3: service blocked. */
    public int status;
    /** 1: the app is ad free. */
    public int adFree;
    /**
     * Gson fills fields by name, so renaming one breaks parsing. Absent keys leave the ints at 0
     * and notification null.
     */
    public Notification notification;

    /** A version notice: type 1 update or later, type 2 update only. */
    public static class Notification {
        public int type;
        public int versionCode;
        public String message;
    }
}
