package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked picture's Uri into a readable file path.
 */
public class FileUtils {

    /**
     * The path of a file:// Uri, or of a content:// Uri through the media store's _data column;
     * documents of the media and downloads providers are looked up by their ids. Null when the
     * Uri can't be resolved.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already holds the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Document id "<type>:<media id>", e.g. image:42
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Any type other than video or audio is looked up among images.
            Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // split[1] is the media id, e.g. "42" for image:42.
            return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
        }
        if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
            // Document id "raw:<path>", "msf:<media store id>" (Android 10 on) or the download's id
            String id = DocumentsContract.getDocumentId(uri);
            if (id.startsWith("raw:")) {
                // The rest of a raw id is already a file path.
                return id.substring(4);
            }
            if (id.startsWith("msf:")) {
                return getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{id.substring(4)});
            }
            // Any other id must be a plain number. Long.parseLong throws NumberFormatException
            // otherwise.
            return getDataColumn(context, ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null, null);
        }
        // Other content Uris are queried as they are, for their _data column.
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A provider without the _data column, or with no row, gives null.
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            // The cursor is closed on every path, including when reading throws.
            cursor.close();
        }
    }
}
