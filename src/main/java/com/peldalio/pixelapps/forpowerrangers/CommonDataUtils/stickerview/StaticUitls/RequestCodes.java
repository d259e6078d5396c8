package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls;

/**
 * Request codes (distinct, 16 bit, none of the literal codes the screens use: 9824, 191, 292,
 * 111, 333, 393, 444, 555) and the config preference keys.
 */
public class RequestCodes {
    /**
     * New codes must differ from these and from the literal ones, and stay below 65536, because
     * support-library activities reject request codes wider than 16 bits.
     */
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_GALLERY = 1002;
    public static final int REQUEST_MY_WORKS = 1003;
    public static final int REQUEST_IDEAS = 1004;
    public static final int STORAGE_PERMISSION = 1005;
    public static final int REQUEST_SHARE = 1006;
    public static final int REQUEST_STORE_UPDATE = 1007;
    /** Stored true by the config broadcast when the app is ad free. */
    public static final String PREF_ADS_REMOVED = "ads_removed";
    /** Stored true by the config broadcast when the service is blocked. */
    public static final String PREF_SERVICE_BLOCKED = "service_blocked";
}
