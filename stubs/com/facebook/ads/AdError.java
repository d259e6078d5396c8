package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdError. The stand-in ads only ever report
 * NO_FILL, since no ad server exists here.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
