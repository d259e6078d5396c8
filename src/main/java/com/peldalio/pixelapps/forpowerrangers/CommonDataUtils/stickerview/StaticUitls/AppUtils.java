package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.peldalio.pixelapps.forpowerrangers.Activity.MyApplication;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.model.FrameItem;
import com.peldalio.pixelapps.forpowerrangers.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers: one SharedPreferences file for every preference, the ad gates and counters,
 * the app's folders (saved pictures, camera pictures, stickers), bitmaps, dates and device checks.
 */
public class AppUtils {
    /**
     * Every preference helper below reads and writes this one file, so all keys share a single
     * namespace.
     */
    private static final String PREFS = "app_prefs";
    private static Context appContext;

    /**
     * Called once from MyApplication.onCreate: keeps the application context for the helpers that
     * take none, switches logging on or off, and creates {@link ShareUtils#storageDir}.
     */
    public static void initialize(boolean logEnabled, Context context) {
        // createImageFile and getSavedFrames read appContext, so they must not run before this
        // call.
        appContext = context.getApplicationContext();
        Logger.enabled = logEnabled;
        // The trailing separator lets callers append names directly, e.g. storageDir +
        // "sticker/kids/".
        ShareUtils.storageDir = context.getExternalFilesDir(null) + File.separator;
        // mkdirs returns false when the folder already exists, which is fine here.
        new File(ShareUtils.storageDir).mkdirs();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putStringPref(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value is readable at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putPrefBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** Stores whether the next storage request is the first one (the "firstTimePermission" flag). */
    public static void setPermissionFlag(Context context, boolean firstTime) {
        putPrefBoolean(context, "firstTimePermission", firstTime);
    }

    /** Counts the taps on the home screen. */
    public static void trackClick(Context context) {
        increment(context, "click_count");
    }

    /** Banner provider: 1 Google (default), 2 Facebook. */
    public static int getAdProvider(Context context) {
        return getPrefInt(context, "ad_provider", 1);
    }

    /** Ads are switched on by config unless the service-blocked flag is stored. */
    public static boolean isNetApplicationOnline(Context context) {
        return !getPrefBoolean(context, RequestCodes.PREF_SERVICE_BLOCKED, false);
    }

    /** No subscription can be bought in this app: it always answers unpaid. */
    public static boolean isSubscribedApp(Context context) {
        return false;
    }

    /** True only once the config broadcast stored the ads-removed flag. */
    public static boolean isNoAdsPurchased(Context context) {
        return getPrefBoolean(context, RequestCodes.PREF_ADS_REMOVED, false);
    }

    /** The gate BaseAdActivity applies: on by config, unpaid, no ads-removed flag, and online. */
    public static boolean isAdEnabled(Context context) {
        return isNetApplicationOnline(context) && !isSubscribedApp(context)
                && !isNoAdsPurchased(context) && isNetworkAvailable(context);
    }

    private static void increment(Context context, String key) {
        // An absent counter counts as 0, so the first increment stores 1.
        putInt(context, key, getPrefInt(context, key, 0) + 1);
    }

    /** True when the stored counter reached the "direct_position" threshold (default 5). */
    private static boolean reached(Context context, String key) {
        // The threshold is read on every call and shared by all counters. With the default 5, a
        // counter reaches it on its 5th increment.
        return getPrefInt(context, key, 0) >= getPrefInt(context, "direct_position", 5);
    }

    /** Like reached, and restarts the counter when it answers true, so every n-th call shows. */
    private static boolean consume(Context context, String key) {
        boolean show = reached(context, key);
        if (show) {
            // The reset makes consume answer true once per threshold, e.g. on the 5th, 10th, 15th
            // increment with threshold 5.
            putInt(context, key, 0);
        }
        return show;
    }

    public static void incrementDirectAdCount(Context context) {
        increment(context, "direct_ad_count");
    }

    /** The counter is reset by {@link #resetDirectAdCount} only once an ad is really shown. */
    public static boolean canShowDirectAd(Context context) {
        // This does not reset the counter, so it keeps answering true until resetDirectAdCount is
        // called.
        return reached(context, "direct_ad_count");
    }

    public static void resetDirectAdCount(Context context) {
        putInt(context, "direct_ad_count", 0);
    }

    public static void incrementRotateCount(Context context) {
        increment(context, "rotate_ad_count");
    }

    public static boolean canShowRotateAd(Context context) {
        return consume(context, "rotate_ad_count");
    }

    public static void incrementSessionCount(Context context) {
        increment(context, "session_count");
    }

    public static void incrementInterstitialCount(Context context) {
        increment(context, "interstitial_count");
    }

    public static boolean canShowInterstitial(Context context) {
        return consume(context, "interstitial_count");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // There is no active network when this is null.
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's version code, 0 when it can't be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The device has a camera of any kind. */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** The screen's context with the light AppCompat overlay, for dialogs. */
    public static Context getDialogContext(Context context) {
        return new ContextThemeWrapper(context, R.style.ThemeOverlay_AppCompat_Light);
    }

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    public static Typeface getTextTypeface(Context context) {
        return Typeface.SANS_SERIF;
    }

    /** A toast through the application's shared one, posted to the UI thread. */
    public static void showToast(Activity activity, String message) {
        ((MyApplication) activity.getApplication()).showToast(activity, message);
    }

    public static String formatDate(long millis, String pattern) {
        // Locale.US keeps digits and month names the same whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** The date re-written from one pattern to the other; the input as is when it can't be read. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** Whole days from the first to the second yyyy-MM-dd date; 0 when either can't be read. */
    public static int getDaysBetween(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Rounding absorbs a daylight-saving hour, e.g. 23 h / 24 h = 0.96 rounds to 1. The
            // result is negative when "to" comes before "from".
            return Math.round((format.parse(to).getTime() - format.parse(from).getTime()) / 86400000f);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The folder of saved pictures: the one saveBitmap writes, My Works lists and idea downloads
     * land in, named after the app on the external storage.
     */
    public static String getStorageDirectory(Context context, boolean create) {
        // This folder lies on shared external storage, outside the app's own files folder.
        File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        if (create) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A new, uniquely named JPEG file (not yet written) for the camera, in the app's own Pictures
     * folder, which the FileProvider covers.
     */
    public static File createImageFile() {
        // Milliseconds in the name keep two calls within the same second apart, giving
        // IMG_<yyyyMMdd_HHmmss_SSS>.jpg.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + stamp + ".jpg");
    }

    /** The view drawn into a new bitmap of its size, or null while it has no size. */
    public static Bitmap getBitmapFromView(View view) {
        // Bitmap.createBitmap rejects a zero size, so a view not yet laid out gives null.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as name.format ("png", "webp", otherwise JPEG) into the saved-pictures
     * folder and has the media scanner index it. Returns the file's path, or null on failure.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String format) {
        // format also becomes the extension as given, e.g. "jpg" writes JPEG to name.jpg.
        Bitmap.CompressFormat compress = "png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG
                : "webp".equalsIgnoreCase(format) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        File file = new File(getStorageDirectory(context, true), name + "." + format);
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(compress, quality, out);
            out.close();
            if (!written) {
                return null;
            }
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
        // Only a completed write is scanned.
        scanFile(context, file);
        return file.getAbsolutePath();
    }

    /** The pictures in the saved-pictures folder, newest first. */
    public static List<FrameItem> getSavedFrames() {
        List<FrameItem> frames = new ArrayList<FrameItem>();
        File[] files = new File(getStorageDirectory(appContext, false)).listFiles();
        if (files == null) {
            return frames;
        }
        List<File> pictures = new ArrayList<File>();
        for (File file : files) {
            // The extension match ignores case and accepts png, jpg, jpeg and webp.
            if (file.isFile() && file.getName().toLowerCase(Locale.US).matches(".*\\.(png|jpe?g|webp)")) {
                pictures.add(file);
            }
        }
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b is compared before a, so newer files come first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : pictures) {
            FrameItem frame = new FrameItem();
            frame.filePath = file.getAbsolutePath();
            frames.add(frame);
        }
        return frames;
    }

    /**
     * Deletes the file and its media-store entry. A media store that refuses the entry (it throws
     * a SecurityException for entries it has none of or won't let this app change) still leaves
     * the file deleted.
     */
    public static boolean deleteImageFile(Context context, File file) {
        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (SecurityException e) {
            Logger.logException(e);
        }
        // The file is deleted whatever the media store did, and only that deletion decides the
        // result.
        return file.delete();
    }

    /** Asks the media scanner to index the file. */
    public static void scanFile(Context context, File file) {
        // Scanning runs in the background with no callback.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
