/*
 * Shows one image at a time from a numbered remote series and lets the user page through it, save
 * it, set it as something, share it or delete the saved copy. Each image URL is built from a
 * prefix passed in the intent, the current position and ").jpg". Glide draws the image, and
 * DownloadTask saves the current one in the background. startDownload sets the target file, path
 * and name before the task starts. onPostExecute then reads pendingAction to decide whether to
 * open the "Set as" chooser or share the saved file.
 */
package com.peldalio.pixelapps.forpowerrangers.Idea;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.imagetouch.listener.ImageTouchListener;
import com.peldalio.pixelapps.forpowerrangers.R;
import com.peldalio.pixelapps.forpowerrangers.Activity.BaseAdActivity;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWall extends BaseAdActivity implements View.OnClickListener {
    ImageView shareIcon;
    ImageView nextIcon;
    ImageView previousIcon;
    ImageView fullPhoto;
    File saveFile;
    ImageView downloadIcon;
    ImageView setAsWallpaperIcon;

    ProgressBar progressBar;
    String currentImageUrl;
    String savedFilePath;
    String savePath;
    String fileName;
    FrameLayout setAsWallpaperFrame;
    FrameLayout downloadFrame;
    FrameLayout deleteFrame;

    /**
     * What to do after the next download succeeds: 0 nothing, 1 scan and open the "Set as"
     * chooser, 2 share. onClick sets it just after starting the task, which is early enough
     * because onPostExecute runs on the UI thread only after onClick has returned.
     */
    int pendingAction = 0;
    /**
     * 1-based number placed in the URL, kept within 1..displayLimit by checkPosition; for example,
     * position 7 gives prefix + "7).jpg".
     */
    int imagePosition = 0;
    /**
     * Highest position in the series; onCreate may replace the default of 90 depending on the
     * prefix.
     */
    int displayLimit = 90;

    String imageUrlPrefix;
    ImageView actionBarDownloadIcon;
    /**
     * Counts previous and next taps only; every fourth tap (4, 8, 12, ...) asks for an
     * interstitial before the image changes.
     */
    int clickCount = 0;

    private void loadImage(String imageUrl) {
        // This spinner (R.id.progress) covers image loading; downloads use the separate
        // progressBar (R.id.progress00).
        final ProgressBar progressView = (ProgressBar) this.findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        // Another image has nothing downloaded yet: Download shows and Delete hides again.
        downloadFrame.setVisibility(View.VISIBLE);
        deleteFrame.setVisibility(View.GONE);

        Glide.with(this.getApplicationContext()).load(imageUrl).centerCrop().crossFade().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressView.setVisibility(View.GONE);
                // Returning false leaves Glide to handle the failure itself; this listener only
                // hides the spinner.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressView.setVisibility(View.GONE);
                // Returning false lets Glide put the drawable into fullPhoto as usual.
                return false;
            }
        }).into(fullPhoto);
    }

    /** Wraps a position stepped out of 1..displayLimit round to the other end. */
    private void checkPosition(int position) {
        // Only 0 and values above displayLimit are changed. With displayLimit 90, stepping back
        // from 1 gives 0, which becomes 90; stepping forward from 90 gives 91, which becomes 1.
        if (position == 0) {
            imagePosition = displayLimit;
        }
        if (position > displayLimit) {
            imagePosition = 1;
        }
    }

    private void startDownload(String url) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        savePath = AppUtils.getStorageDirectory(getAdContext(), true);
        // A "0" is always put before the position, so position 7 ends the name in "_07.jpg" and
        // position 12 in "_012.jpg". The timestamp has second resolution.
        fileName = "Rangers Superhero Face Morpher" + "_" + timeStamp + "_" + "0" + imagePosition + ".jpg";
        saveFile = new File(savePath + "/" + fileName);
        // The same path as saveFile, kept as a string because it is what the task returns, what
        // gets shared and what delete removes.
        savedFilePath = savePath + "/" + fileName;
        new DownloadTask().execute(url);
    }

    class DownloadTask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Streams the file at aurl[0] into saveFile, which startDownload must have set before
         * execute. Returns the saved file's path, or null when the download failed (the exception
         * is logged).
         */
        protected String doInBackground(String... aurl) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(aurl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Content length reported by the server; it is the only value the progress
                // percentage is divided by.
                int fileLength = connection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                output = new FileOutputStream(saveFile);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // On success it returns the field savedFilePath, not a value computed here.
                return savedFilePath;
            } catch (Exception e) {
                // Any failure, from the URL, the connection or the file write, ends here; both
                // streams are closed and null is returned.
                Log.e("Error: ", e.getMessage());
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception closeError) {
                    Logger.logException(closeError);
                }
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // A failed download only says so.
            if (result == null) {
                permissionHelper.showMessage(getAdContext(), getString(R.string.Download_failed));
                return;
            }
            // A save is followed by showing Delete in place of Download for this image.
            permissionHelper.showMessage(getAdContext(),getString(R.string.Downloaded_successfully));
            downloadFrame.setVisibility(View.GONE);
            deleteFrame.setVisibility(View.VISIBLE);
            if (savedFilePath != null) {
                // pendingAction is reset before acting, so a later plain download does not repeat
                // the chooser or the share.
                if (pendingAction == 1) {
                    pendingAction = 0;
                    scanAndOpenImage(savedFilePath);
                }
                // The share uses fileName as set by the startDownload call that began this task.
                if (pendingAction == 2) {
                    pendingAction = 0;
                    ShareUtils.shareImage(getAdContext(), savedFilePath, fileName);
                }
            }
        }

    }

    public void scanAndOpenImage(final String filepath) {
        try {
            final File file = new File(filepath);
            // If the path is not a regular file, nothing is scanned or opened and no message is
            // shown.
            if (file.isFile()) {
                // Scanning adds the file to the media store, so the callback receives a content
                // Uri that other apps can open.
                MediaScannerConnection.scanFile(getAdContext(),
                        new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // The scan result arrives through a callback, so starting
                                    // activities is moved onto the UI thread.
                                    getAdContext().runOnUiThread(new Runnable() {
                                        public void run() {
                                            Logger.log(logTag, "picUri : " + String.valueOf(uri));
                                            try {
                                                // ACTION_ATTACH_DATA in a chooser titled "Set as:"
                                                // lets the user pick an app that takes the image. If
                                                // launching it throws, a plain ACTION_VIEW of the
                                                // same Uri is tried next.
                                                Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                                i.setDataAndType(uri, "image/*");
                                                i.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(i, "Set as:"));
                                            } catch (Exception ee) {
                                                Logger.logException(ee);
                                                try {
                                                    Intent myIntent = new Intent();
                                                    myIntent.setAction(android.content.Intent.ACTION_VIEW);
                                                    myIntent.setDataAndType(uri, "image/*");
                                                    startActivity(myIntent);
                                                } catch (Exception e) {
                                                    Logger.logException(e);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Logger.logException(e);
                                    permissionHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Frees Glide's in-memory cache, which holds the full-size images shown in this activity.
        Glide.get(this.getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {

        Logger.log("imgposition", "imgposition-PUB------>" + imagePosition);
        switch (v.getId()) {
            case R.id.img_previous:
                clickCount++;
                if (clickCount % 4 == 0) {
                    tryShowInterstitial();
                }
                // Step back, then wrap. For example, from 1 with displayLimit 90, position 0
                // becomes 90 and the URL becomes prefix + "90).jpg".
                imagePosition = imagePosition - 1;
                checkPosition(imagePosition);
                currentImageUrl = imageUrlPrefix + imagePosition +  ").jpg";
                loadImage(currentImageUrl);
                Logger.log("imgposition", "imgposition------->" + imagePosition);
                break;
            case R.id.img_next:
                clickCount++;
                if (clickCount % 4 == 0) {
                    tryShowInterstitial();
                }
                // Step forward, then wrap. For example, from 90, position 91 becomes 1.
                imagePosition = imagePosition + 1;
                checkPosition(imagePosition);
                currentImageUrl = imageUrlPrefix + imagePosition +  ").jpg";
                loadImage(currentImageUrl);
                Logger.log("imgposition", "imgposition-+------>" + imagePosition);
                break;
            // Downloads the current image, then opens the "Set as" chooser once it is saved.
            case R.id.frmSetAsWallpaper:
                if (AppUtils.isNetworkAvailable(getAdContext())) {
                    currentImageUrl = imageUrlPrefix + imagePosition +  ").jpg";
                    startDownload(currentImageUrl);
                    pendingAction = 1;
                } else {
                    permissionHelper.showDialog(getAdContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            // Downloads only; pendingAction 0 also cancels any action still waiting from an
            // earlier tap.
            case R.id.frmDownload:
                if (AppUtils.isNetworkAvailable(getAdContext())) {
                    currentImageUrl = imageUrlPrefix + imagePosition +  ").jpg";
                    startDownload(currentImageUrl);
                    pendingAction = 0;
                } else {
                    permissionHelper.showDialog(getAdContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            // The action-bar icon downloads and then shares the saved file.
            case R.id.action_bar_icon_downloand:
                if (AppUtils.isNetworkAvailable(getAdContext())) {
                    currentImageUrl = imageUrlPrefix + imagePosition +  ").jpg";
                    startDownload(currentImageUrl);
                    pendingAction = 2;
                } else {
                    permissionHelper.showDialog(getAdContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            case R.id.frmdelete:
                // savePath is set only once startDownload has run in this activity, so before any
                // download this tap does nothing. savedFilePath is set in the same call.
                if (savePath != null) {
                    File file = new File(savedFilePath);

                    file.delete();
                    downloadFrame.setVisibility(View.VISIBLE);
                    deleteFrame.setVisibility(View.GONE);
                    permissionHelper.showMessage(getAdContext(), getString(R.string.Deleted_successfully));
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing position extra gives 0, which checkPosition below turns into displayLimit,
            // the last image.
            imagePosition = extras.getInt("imgposition", 0);
            imageUrlPrefix = getIntent().getExtras().getString("imgurl_name");
        }
        // The prefix must be present: without the "imgurl_name" extra it is null and this call
        // throws. A prefix containing "English" or "hug" allows 144 images and "Hindi" allows 60.
        // "love" or any other prefix keeps 90.
        if (imageUrlPrefix.contains("English")){
            displayLimit=144;
        }else if (imageUrlPrefix.contains("Hindi")){
            displayLimit=60;
        }else if (imageUrlPrefix.contains("hug")){
            displayLimit=144;
        }else if (imageUrlPrefix.contains("love")){
            displayLimit=90;
        }
        fullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        fullPhoto.setOnTouchListener(new ImageTouchListener(IdeaWall.this));
        setAsWallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        shareIcon = (ImageView) findViewById(R.id.imgShare);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        nextIcon = (ImageView) findViewById(R.id.img_next);
        actionBarDownloadIcon=(ImageView)findViewById(R.id.action_bar_icon_downloand);
        actionBarDownloadIcon.setOnClickListener(this);
        setAsWallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);
        deleteFrame = (FrameLayout) findViewById(R.id.frmdelete);
        deleteFrame.setOnClickListener(this);
        // Nothing is saved yet, so only Download is offered.
        deleteFrame.setVisibility(View.GONE);

        nextIcon.setOnClickListener(this);
        previousIcon.setOnClickListener(this);
        setAsWallpaperFrame.setOnClickListener(this);
        downloadFrame.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress00);

        // This has to run after displayLimit is chosen above, so that a position of 0 wraps to the
        // right end.
        checkPosition(imagePosition);
        currentImageUrl = imageUrlPrefix + imagePosition +  ").jpg";
        if (AppUtils.isNetworkAvailable(getAdContext())) {
            loadImage(currentImageUrl);
             } else {
            permissionHelper.showDialog(getAdContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // Cleared so that no earlier path is treated as a saved file until a download sets it
        // again.
        savedFilePath = null;

        // Banner and interstitial setup are skipped entirely when there is no network at start.
        if (AppUtils.isNetworkAvailable(getAdContext())) {
            setupAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }
}
