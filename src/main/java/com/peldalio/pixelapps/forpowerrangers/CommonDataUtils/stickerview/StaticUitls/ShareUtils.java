package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.peldalio.pixelapps.forpowerrangers.R;

import java.io.File;

/**
 * Store pages, app and picture sharing. Store and app-share screens start with request code 111,
 * picture shares with {@link RequestCodes#REQUEST_SHARE}, so the caller's onActivityResult runs on
 * return (it hides the progress view).
 */
public class ShareUtils {
    /** Test devices for ad requests: the emulator; no developer device is registered. */
    public static final String testDeviceId1 = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static final String testDeviceId2 = "";
    public static final String testDeviceId3 = "";
    public static final int REQUEST_STORE = 111;
    /**
     * The app's own folder on its external storage (stickers and sticker pictures), ending in a
     * separator; set and created by AppUtils.initialize when the app starts.
     */
    public static String storageDir;

    /** The store's page of this app's publisher (string publisher_id). */
    public static void openMoreApps(Activity activity) {
        // Encoded so the publisher id stays a single query value even if it has spaces or symbols.
        String publisher = Uri.encode(activity.getString(R.string.publisher_id));
        openStore(activity, "market://search?q=pub:" + publisher,
                "https://play.google.com/store/apps/developer?id=" + publisher, REQUEST_STORE);
    }

    /** The store's page of this app. */
    public static void rateApp(Activity activity) {
        openStorePage(activity, activity.getPackageName(), REQUEST_STORE);
    }

    /** The store's page of the package: the store app, or the web page when there is none. */
    public static void openStorePage(Activity activity, String packageName, int requestCode) {
        openStore(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName, requestCode);
    }

    private static void openStore(Activity activity, String storeUri, String webUri, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)), requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)), requestCode);
        }
    }

    /** A chooser sharing this app's store link. */
    public static void shareApp(Activity activity) {
        String name = activity.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivityForResult(Intent.createChooser(intent, name), REQUEST_STORE);
    }

    /** A chooser sharing the picture file. */
    public static void shareImage(Activity activity, String filePath, String title) {
        activity.startActivityForResult(Intent.createChooser(imageIntent(activity, filePath, title), title),
                RequestCodes.REQUEST_SHARE);
    }

    /** Sends the picture file to the app of the given package. */
    public static void shareToPackage(Activity activity, String filePath, String title, String packageName) {
        Intent intent = imageIntent(activity, filePath, title);
        // There is no chooser, so if the package is not installed, startActivityForResult throws
        // ActivityNotFoundException to the caller.
        intent.setPackage(packageName);
        activity.startActivityForResult(intent, RequestCodes.REQUEST_SHARE);
    }

    /** ACTION_SEND of the file's content Uri from the app's FileProvider, with read permission. */
    private static Intent imageIntent(Activity activity, String filePath, String title) {
        // The authority must match the FileProvider declared in the manifest, and the file must
        // lie under its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Lets the receiving app read the content Uri without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
