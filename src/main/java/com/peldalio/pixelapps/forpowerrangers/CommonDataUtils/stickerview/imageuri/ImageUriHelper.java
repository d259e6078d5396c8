package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.imageuri;

import android.content.Context;

import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.model.FrameItem;

/**
 * Uris in the forms the image loader (UIL) reads.
 */
public class ImageUriHelper {

    /** The file:// Uri of a saved picture. */
    public static String getImageUri(Context context, FrameItem frame) {
        return "file://" + frame.filePath;
    }

    /** The assets:// Uri of a file in an assets folder (given with or without its closing "/"). */
    public static String buildUri(Context context, String folder, String name) {
        return "assets://" + (folder.endsWith("/") ? folder : folder + "/") + name;
    }
}
