/*
 * Lets the user place stickers over a photo passed in as the image_uri extra, then renders the
 * composed frame to an image file and opens CropActivity with it. On creation it copies the
 * sticker assets into storage and extracts the sticker archive in two chained background tasks
 * while a progress view is shown. Stickers are picked from the emoji dialog, which launches
 * StikerEdit, or from the category buttons, which launch StickerList. A sticker path arriving
 * through the ACTION_DASH broadcast is loaded with Universal Image Loader and added as a
 * StickerView on canvasLayout. currentSticker marks the sticker in edit mode, and the changed flag
 * decides whether back shows the save dialog.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.GridSpacingDecoration;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.touch.GestureTouchListener;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.touch.TouchCallback;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.view.StickerView;
import com.peldalio.pixelapps.forpowerrangers.R;
import com.peldalio.pixelapps.forpowerrangers.model.FlagChoice;
import com.peldalio.pixelapps.forpowerrangers.shared.StickerAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Edit_photo extends BaseAdActivity implements View.OnClickListener {

    ArrayList<FlagChoice> emojiItems = new ArrayList<>();
    /**
     * Items handed to StickerAdapter in the dialog; built from the same emoji1 listing as
     * emojiItems, so a position in one refers to the entry at that position in the other.
     */
    ArrayList<FlagChoice> emojiThumbs = new ArrayList<>();
    String imagePath;
    ImageView mainImage, lockButton;
    RelativeLayout mainFrame, canvasLayout;
    ImageView menButton, womenButton, celebrityButton, kidsButton, otherButton, nextButton;
    Uri stickerUri;
    ImageLoader imageLoader;
    /**
     * stickerFolder names both the folder created in storage and the archive file, stickerFolder +
     * ".zip"; assetFolder is the asset directory copied by copyAssetsToStorage. zipPath and
     * baseDir are set in onCreate.
     */
    String stickerFolder = "sticker", assetFolder = "sticker", zipPath, baseDir;
    /**
     * locked starts true to match the initial state, where mainImage has no touch listener;
     * changed makes onBackPressed show the save dialog instead of leaving.
     */
    boolean locked = true, changed = false;
    private StickerView currentSticker;
    /**
     * Quality, format and file name passed to AppUtils.saveBitmap by SaveLayoutTask, so the saved
     * layout is a full-quality png named temp.
     */
    private int quality = 100;
    private Dialog stickerDialog;
    private String format = "png";
    private String tempName = "temp";

    /**
     * Toggles gesture handling on the photo: unlocking attaches a GestureTouchListener that feeds
     * touchListener, and locking removes it with a null listener. The icon is swapped in the same
     * branch, so it always reflects locked.
     */
    View.OnClickListener lockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deselectSticker();
            if (v == lockButton) {
                if (locked) {
                    locked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    mainImage.setOnTouchListener(new GestureTouchListener(touchListener));
                } else {
                    locked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    mainImage.setOnTouchListener(null);
                }
            }
        }
    };
    /**
     * Shared by mainFrame and, when unlocked, mainImage. Any touch event takes the selected
     * sticker out of edit mode; the per-action branches do nothing else.
     */
    TouchCallback touchListener = new TouchCallback() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            deselectSticker();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };
    /**
     * Every StickerView currently on canvasLayout; a sticker is added here in addStickerView and
     * removed again when it reports its own removal.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();
    /**
     * Receives the sticker path for the canvas. initImageLoader runs first because imageLoader is
     * only assigned there, and loadStickerImage reads its memory and disk caches.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DASH")) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("sticker_path")) {
                    initImageLoader();
                    String sticker_path = extras.getString("sticker_path");
                    Logger.log(logTag, "sticker_path:--NEW " + sticker_path);
                    loadStickerImage(sticker_path);
                }
            }
        }
    };
    private AlertDialog saveDialog;

    /**
     * Registered in onCreate and paired with unregisterStickerReceiver in onDestroy; failures are
     * only printed, so a second register or an unregister without a register does not crash the
     * activity.
     */
    private void registerStickerReceiver() {
        try {
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only when showing, then cancels and clears the field, so showSaveDialog can call
     * this first and never stack two dialogs. Any exception is logged and swallowed.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds the two emoji lists on a background thread. Both lists are cleared before filling, so
     * running this again replaces entries rather than duplicating them. An IOException from
     * listing leaves the lists as they were at that point.
     */
    private void loadEmojiAssets() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String[] emoji = getAssets().list("emoji1");
                    String[] emoji2 = getAssets().list("emoji2");
                    String[] emoji3 = getAssets().list("emoji3");
                    String[] emoji4 = getAssets().list("emoji4");
                    String[] emoji5 = getAssets().list("emoji5");
                    String[] emojiThumbsArray = getAssets().list("emoji1");
                    emojiItems.clear();
                    for (String s : emoji) {
                        FlagChoice fc = new FlagChoice();

                        // Relative to the assets root; the dialog later prefixes it with
                        // /android_asset/ to build the sticker path.
                        fc.value = "emoji1" + "/" + s;
                        emojiItems.add(fc);
                    }
                    emojiThumbs.clear();
                    for (String s : emojiThumbsArray) {
                        FlagChoice fc = new FlagChoice();
                        fc.value = "emoji1" + "/" + s;
                        emojiThumbs.add(fc);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Takes the previous sticker out of edit mode before putting the new one in, so at most one
     * sticker shows edit handles. A null argument throws at setInEdit and is only logged, leaving
     * the field null.
     */
    private void setCurrentSticker(StickerView currentSticker) {
        try {
            if (this.currentSticker != null) {
                this.currentSticker.setInEdit(false);
            }
            this.currentSticker = currentSticker;
            this.currentSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only count bytes each time so a
     * short final read adds no stale bytes. Neither stream is closed here; the caller owns both.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];

        for (; ; ) {
            int count = is.read(buffer);
            if (count == -1)
                break;
            os.write(buffer, 0, count);
        }
    }

    /**
     * Shows the progress view, copies the assets on a background thread, then starts extraction
     * from onPostExecute on the UI thread. Extraction reads the archive at zipPath, so it is
     * chained after the copy rather than run in parallel; the progress view is hidden only when
     * extraction finishes.
     */
    private void copyAndExtractAssets() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    copyAssetsToStorage();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Logger.log(logTag, "##extractZIP START");
                extractStickerArchive();
            }

            @Override
            protected void onProgressUpdate(String... values) {

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.log(logTag, "##COPYAZIP");
                toggleProgressView(true);
            }
        }.execute();
    }

    /**
     * Copies each file of the assetFolder asset directory to ShareUtils.storageDir + filename. No
     * separator is inserted, so storageDir is expected to end with one, as it also is in onCreate.
     */
    private void copyAssetsToStorage() {
        AssetManager assets = getAssets();

        String[] files = null;
        try {
            files = assets.list(assetFolder);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        // A failure on one file is logged and its streams are closed, then the loop continues with
        // the next file.
        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in = null;
            OutputStream out = null;

            try {
                in = assets.open(assetFolder + "/" + filename);
                Log.e(logTag, "assets Path : " + assetFolder + "/" + filename);
                out = new FileOutputStream(ShareUtils.storageDir + filename);
                copyStream(in, out);
                in.close();
                in = null;
                // Flushes before closing so buffered bytes reach the file; the streams are set to
                // null so the catch block does not close them a second time.
                out.flush();
                out.close();
                out = null;
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException closeError) {
                    Logger.logException(closeError);
                }
            }


        }


    }

    /**
     * ImageLoader.getInstance returns the library's shared singleton; any failure is logged, and
     * imageLoader then keeps its previous value.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Any dialog that is already open is dismissed first, so repeated taps leave only one.
     */
    public void showStickerDialog(final Context mContext) {
        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }

        stickerDialog = new Dialog(Edit_photo.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);
        RecyclerView my_recycler_view = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);

        // Two sticker thumbnails per row.
        my_recycler_view.setLayoutManager(new GridLayoutManager(Edit_photo.this, 2));

        my_recycler_view.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Left and right padding are each half of inline_padding; for example, if inline_padding
        // were 16 px, each side would get 8 px.
        my_recycler_view.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        StickerAdapter EmojiAdapter = new StickerAdapter(Edit_photo.this, emojiThumbs);

        my_recycler_view.setAdapter(EmojiAdapter);
        EmojiAdapter.setItemClickListener(new StickerAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                stickerUri = Uri.parse("/android_asset/" + emojiItems.get(position).value);
                final String sticker_path = "/android_asset/" + emojiItems.get(position).value;
                System.out.println("stiker_path--------1" + stickerUri.toString());


                try {
                    // StikerEdit receives the path as the sticker_path extra, the same key
                    // stickerReceiver reads from the ACTION_DASH broadcast.
                    Intent intent = new Intent(getApplicationContext(), StikerEdit.class);

                    intent.putExtra("sticker_path", sticker_path);
                    startActivity(intent);
                    stickerDialog.dismiss();
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });
        ImageView back = (ImageView) stickerDialog.findViewById(R.id.imgBack);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });
        stickerDialog.show();
    }

    /**
     * Wraps the bitmap in a StickerView that fills and is centred in canvasLayout, records it in
     * stickerViews and makes it the current sticker. A null bitmap adds nothing.
     */
    public void addStickerView(Bitmap stickerBitmap) {

        if (stickerBitmap != null) {
            try {
                final StickerView sticker = new StickerView(Edit_photo.this);
                sticker.setBitmap(stickerBitmap);
                // The listener keeps canvasLayout, stickerViews and currentSticker in step with
                // actions performed on the sticker view itself.
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onStickerRemoved() {
                        stickerViews.remove(sticker);
                        canvasLayout.removeView(sticker);
                    }

                    @Override
                    public void onStickerSelected(StickerView selectedSticker) {
                        // Moves edit mode from the old current sticker to the one selected, so at
                        // most one sticker is in edit mode.
                        currentSticker.setInEdit(false);
                        currentSticker = selectedSticker;
                        currentSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.addView(sticker, layoutParams);

                stickerViews.add(sticker);
                // Called after the view is attached, so the new sticker is the one in edit mode
                // and the previous one loses its handles.
                setCurrentSticker(sticker);


            } catch (Exception e) {
                Logger.logException(e);
            }

        }

    }

    /**
     * Loads the file as a bitmap through imageLoader and adds it to the canvas when loading
     * completes. imageLoader must already be set by initImageLoader, as stickerReceiver does. The
     * progress view is shown on start and hidden on completion, failure or cancellation.
     */
    public void loadStickerImage(String sticker_path) {
        Logger.log(logTag, "sticker_path OLD:" + sticker_path);
        // drop any cached copy so the freshly edited sticker is loaded
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + sticker_path, imageLoader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + sticker_path, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + sticker_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                toggleProgressView(true);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                toggleProgressView(false);
                // A null bitmap only hides the progress view; no sticker is added.
                if (bitmap != null) {
                    Logger.log(logTag, " photoImg.getHeight():" + bitmap.getHeight());
                    Logger.log(logTag, "photoImg.getWidth():" + bitmap.getWidth());
                    addStickerView(bitmap);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                toggleProgressView(false);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                toggleProgressView(false);
            }
        });


    }

    /**
     * This extracts every entry of _zipFile under _targetLocation, keeping the entry paths
     * relative to it. It runs on the background thread of extractStickerArchive.
     */
    public void unzip(String _zipFile, String _targetLocation) {
        // Bytes read and written per step, and also the size of the output buffer.
        int BUFFER_SIZE = 2048;

        try {
            File zipFile = new File(_zipFile);

            ZipFile zip = new ZipFile(zipFile);
            // mkdir creates only the final directory; for nested entries the parents are created
            // per file further down.
            new File(_targetLocation).mkdir();
            Enumeration zipFileEntries = zip.entries();
            while (zipFileEntries.hasMoreElements()) {
                // grap a zip file entry
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destFile = new File(_targetLocation, currentEntry);
                // The check compares canonical paths, so an entry name such as ../a.png that
                // resolves outside the target is skipped and logged instead of written.
                if (!isInsideDirectory(new File(_targetLocation, "."), destFile)) {
                    Logger.log(logTag, "Skipping zip entry outside target: " + currentEntry);
                    continue;
                }
                // Creates any intermediate folders for a nested entry such as a/b.png before the
                // file is opened.
                destFile.getParentFile().mkdirs();
                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(
                            zip.getInputStream(entry));
                    int count;
                    // establish buffer for writing file
                    byte data[] = new byte[BUFFER_SIZE];

                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(
                            fos, BUFFER_SIZE);

                    // read and write until last byte is encountered
                    while ((count = is.read(data, 0, BUFFER_SIZE)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                    is.close();
                }
            }
            // Any exception is logged and ends the loop, so entries after the failing one are not
            // extracted.
            zip.close();
        } catch (Exception e) {

            Logger.log(logTag, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Resolves both paths canonically, so . and .. are removed first. It then accepts the base
     * itself or any path under the base followed by a separator. For example, with base /s/x,
     * /s/x/a.png passes, while /s/xy/a.png fails because it does not start with /s/x/.
     */
    private boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended only when missing, so a base that already ends with one is not
        // doubled.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    // Extracts the sticker archive into the storage directory, then deletes the archive.
    public void extractStickerArchive() {
        // Unzips zipPath into baseDir on a background thread, then deletes the archive and hides
        // the progress view on the UI thread.
        new AsyncTask<Void, String, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    unzip(zipPath, baseDir);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                File file = new File(zipPath);

                // If the plain delete leaves the file in place, deletion is tried again through
                // the context's private files by name and through the canonical path.
                file.delete();
                if (file.exists()) {
                    try {
                        getApplicationContext().deleteFile(file.getName());
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether or not extraction or deletion succeeded, so the progress view shown
                // by copyAndExtractAssets is always hidden.
                toggleProgressView(false);
                Logger.log(logTag, "##extractZIP DONE");
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();

    }

    /**
     * Leaves currentSticker set, so the same sticker is still the one switched off when another is
     * selected later.
     */
    public void deselectSticker() {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
    }

    /**
     * Save only marks the edits as changed and shows a toast; it does not leave the screen.
     * Discard finishes the activity.
     */
    public void showSaveDialog() {
        try {
            dismissSaveDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getAdContext()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        changed = true;
                        Toast.makeText(getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        getAdContext().finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            saveDialog = builder.create();
            saveDialog.show();
            // Button colours are set after show() because AlertDialog creates its buttons only
            // when shown. A theme string that Color.parseColor cannot read throws and is logged,
            // leaving the default button colours.
            int themeColor = Color.parseColor(AppUtils.getPrefString(getAdContext(), "APP_COLOR_THEME", "#424242"));
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Renders the layout passed to execute, which is mainFrame from onClick, into a bitmap and
     * saves it in the background, then opens CropActivity with the saved file path.
     */
    private class SaveLayoutTask extends AsyncTask<RelativeLayout, Void, String> {
        /**
         * Stored from the constructor; the shown methods do not read either flag.
         */
        final boolean cropAfterSave;
        final boolean keepOriginal;

        public SaveLayoutTask(boolean cropAfterSave, boolean keepOriginal) {
            this.cropAfterSave = cropAfterSave;
            this.keepOriginal = keepOriginal;
        }

        /**
         * Returns null when the view gives no bitmap or saving throws, and onSaveFinished treats
         * that as a failed save.
         */
        protected String saveLayoutToFile(RelativeLayout... params) {
            String savedPath = null;
            try {
                Bitmap editedBitmap = AppUtils.getBitmapFromView(params[0]);
                if (editedBitmap != null) {
                    savedPath = AppUtils.saveBitmap(getAdContext(), editedBitmap, tempName, quality, format);
                }
            } catch (Exception e) {
                Logger.logError(getAdContext(), "SaveFilesTask", e);
            }
            return savedPath;
        }

        /**
         * Navigation happens only when saving returned a non-empty path. A null path hides the
         * progress view and shows failed_to_save.
         */
        protected void onSaveFinished(String filePath) {
            super.onPostExecute(filePath);
            try {
                toggleProgressView(false);
                if (filePath != null && filePath.length() != 0) {
                    Intent intent = new Intent(getApplicationContext(), CropActivity.class);
                    intent.putExtra("image_uri", filePath);
                    startActivity(intent);
                }
                // Tested separately from the navigation branch, so a failed save shows the toast
                // and starts nothing.
                if (filePath == null || filePath.length() == 0) {
                    Toast.makeText(getAdContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getAdContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

        @Override
        protected String doInBackground(RelativeLayout... params) {
            return saveLayoutToFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts; onSaveFinished hides it on success and on
            // failure.
            toggleProgressView(true);
        }
    }

    /**
     * Any sticker in edit mode is taken out of it first. After any onClick has set changed, back
     * prompts through showSaveDialog instead of leaving.
     */
    @Override
    public void onBackPressed() {
        deselectSticker();
        if (changed) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including the next and main-image buttons, sets changed and runs the ad
        // calls before the switch picks a branch.
        changed = true;
        deselectSticker();
        showInterstitialAd();
        rotateAd();
        switch (v.getId()) {
            case R.id.img_next:
                try {
                    // Saves mainFrame, which holds the photo and the sticker canvas, then opens
                    // CropActivity on success.
                    new SaveLayoutTask(true, false).execute(mainFrame);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                break;
            case R.id.img_main:

                deselectSticker();

                break;
            case R.id.img_celebrity:
                deselectSticker();
                showStickerDialog(getAdContext());
                break;
            case R.id.img_men:
                // StickerList gets a group key under c and twenty slots c1 to c20; slots this
                // category does not use are filled with NO/NO/NO, so all twenty keys are always
                // present.
                Intent men = new Intent(getApplicationContext(), StickerList.class);
                men.putExtra("c", "one");
                men.putExtra("c1", "sticker/men/hair_style/");
                men.putExtra("c2", "sticker/men/mustache/");
                men.putExtra("c3", "sticker/men/beard/");
                men.putExtra("c4", "sticker/men/goggles/");
                men.putExtra("c5", "sticker/men/caps/");
                men.putExtra("c6", "sticker/men/turben/");
                men.putExtra("c7", "sticker/men/tie/");
                men.putExtra("c8", "sticker/men/eye_lence/");
                men.putExtra("c9", "sticker/men/suit/");
                men.putExtra("c10", "sticker/men/jacket/");
                men.putExtra("c11", "sticker/men/kurta/");
                men.putExtra("c12", "sticker/men/shirt/");
                men.putExtra("c13", "sticker/men/sherwani/");
                men.putExtra("c14", "sticker/men/tshirt/");
                men.putExtra("c15", "sticker/men/police_suit/");
                men.putExtra("c16", "sticker/men/six_pack/");
                men.putExtra("c17", "NO/NO/NO");
                men.putExtra("c18", "NO/NO/NO");
                men.putExtra("c19", "NO/NO/NO");
                men.putExtra("c20", "NO/NO/NO");
                startActivity(men);
                break;

            case R.id.img_women:
                Intent women = new Intent(getApplicationContext(), StickerList.class);
                women.putExtra("c", "two");
                women.putExtra("c1", "sticker/women/hairstyle/");
                women.putExtra("c2", "sticker/women/flower_crown/");
                women.putExtra("c3", "sticker/women/gold_crown/");
                women.putExtra("c4", "sticker/women/chain/");
                women.putExtra("c5", "sticker/women/neckless/");
                women.putExtra("c6", "sticker/women/bindi/");
                women.putExtra("c7", "sticker/women/eyebrow/");
                women.putExtra("c8", "sticker/women/eyelashes/");
                women.putExtra("c9", "sticker/women/earing/");
                women.putExtra("c10", "sticker/women/piercing/");
                women.putExtra("c11", "sticker/women/lips/");
                women.putExtra("c12", "sticker/women/caps/");
                women.putExtra("c13", "sticker/women/goggles/");
                women.putExtra("c14", "sticker/women/short_dress/");
                women.putExtra("c15", "sticker/women/long_dress/");
                women.putExtra("c16", "sticker/women/shari/");
                women.putExtra("c17", "sticker/women/sweatshirt/");
                women.putExtra("c18", "sticker/women/tshirt/");
                women.putExtra("c19", "NO/NO/NO");
                women.putExtra("c20", "NO/NO/NO");
                startActivity(women);
                break;

            case R.id.img_kids:
                // The kids category passes only sticker_type and none of the c keys used by the
                // other categories.
                Intent kids = new Intent(getApplicationContext(), StickerList.class);
                kids.putExtra("sticker_type", "kid");
                startActivity(kids);
                break;
            case R.id.img_other:
                Intent other = new Intent(getApplicationContext(), StickerList.class);
                other.putExtra("c", "three");
                other.putExtra("c1", "sticker/other/birthday/");
                other.putExtra("c2", "sticker/other/love/");
                other.putExtra("c3", "sticker/other/monstar/");
                other.putExtra("c4", "sticker/other/text/");
                other.putExtra("c5", "sticker/other/dogy_face/");
                other.putExtra("c6", "sticker/other/emoji/");
                other.putExtra("c7", "sticker/other/flower/");
                other.putExtra("c8", "sticker/other/creackers/");
                other.putExtra("c9", "sticker/other/animal/");
                other.putExtra("c10", "sticker/other/girl/");
                other.putExtra("c11", "NO/NO/NO");
                other.putExtra("c12", "NO/NO/NO");
                other.putExtra("c13", "NO/NO/NO");
                other.putExtra("c14", "NO/NO/NO");
                other.putExtra("c15", "NO/NO/NO");
                other.putExtra("c16", "NO/NO/NO");
                other.putExtra("c17", "NO/NO/NO");
                other.putExtra("c18", "NO/NO/NO");
                other.putExtra("c19", "NO/NO/NO");
                other.putExtra("c20", "NO/NO/NO");
                startActivity(other);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);
        loadEmojiAssets();
        // Without an image_uri extra the activity finishes. finish() does not return, so the rest
        // of the setup below still runs.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            Logger.log(logTag, "file_path:" + imagePath);
        } else {
            finish();
        }
        registerStickerReceiver();
        canvasLayout = (RelativeLayout) findViewById(R.id.canvasView);
        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockListener);

        // Both values depend on ShareUtils.storageDir ending with a separator; zipPath is the
        // archive that extractStickerArchive unzips into baseDir and then deletes.
        baseDir = ShareUtils.storageDir;
        zipPath = ShareUtils.storageDir + stickerFolder + ".zip";

        File file = new File(ShareUtils.storageDir + stickerFolder);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        // Gestures on the frame go through touchListener, so touching outside a sticker takes the
        // current sticker out of edit mode.
        mainFrame.setOnTouchListener(new GestureTouchListener(touchListener));

        celebrityButton = (ImageView) findViewById(R.id.img_celebrity);
        mainImage = (ImageView) findViewById(R.id.img_main);
        mainImage.setOnClickListener(this);
        menButton = (ImageView) findViewById(R.id.img_men);
        womenButton = (ImageView) findViewById(R.id.img_women);
        kidsButton = (ImageView) findViewById(R.id.img_kids);
        otherButton = (ImageView) findViewById(R.id.img_other);
        nextButton = (ImageView) findViewById(R.id.img_next);

        Glide.with(getAdContext())
                .load(imagePath)
                .into(mainImage);
        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);
        womenButton.setOnClickListener(this);
        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // onResume repeats this block, so on first launch the ad setup runs once here and again
        // when onResume follows.
        if (AppUtils.isAdEnabled(getAdContext())) {
            setupAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
        // Started last, after every view is bound, because its pre-execute step shows the progress
        // view.
        copyAndExtractAssets();

    }

    /**
     * Pairs with registerStickerReceiver in onCreate, so no broadcast reaches the activity after
     * it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterStickerReceiver();
    }

    /**
     * Runs after onCreate and on every return to the screen, for example after StickerList,
     * StikerEdit or CropActivity closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.isAdEnabled(getAdContext())) {
            setupAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }
}
