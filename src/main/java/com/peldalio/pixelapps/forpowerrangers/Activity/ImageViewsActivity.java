/*
 * Full-screen viewer that pages through the app's saved frame images, loading each into a zoomable
 * image view and offering delete, set-as-wallpaper and share actions on the shown one. onCreate
 * reads a starting index and an optional JSON frame from the intent, then posts reloadFrames,
 * which rebuilds the frame list from saved files and sets totalCount. currentIndex, currentFrame,
 * frames and totalCount are the state that navigation and the actions share. Navigation moves
 * currentIndex, loadCurrentFrame picks the frame, and displayFrameImage loads it asynchronously,
 * enabling the action buttons once loading completes. A delete calls reloadFrames(1), whose
 * advanceAfterLoad picks a neighbour to show or leaves the screen when nothing remains.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.imageuri.ImageUriHelper;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.dialog.MessageDialogHelper;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.model.FrameItem;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.zoom.ImageZoomHelper;
import com.peldalio.pixelapps.forpowerrangers.R;

import java.io.File;
import java.util.ArrayList;

public class ImageViewsActivity extends BaseAdActivity {

    private ImageZoomHelper zoomHelper;
    private String tag = getClass().getSimpleName();

    private MessageDialogHelper toastHelper = new MessageDialogHelper();
    private ImageView previousImageView, nextImageView;
    private FrameLayout previousLayout, nextLayout;
    private ImageView fullImageView;
    private boolean imageLoaded = false;
    /**
     * The frame on screen; it comes from the intent JSON or from frames at currentIndex, and the
     * delete, wallpaper and share actions all act on its filePath.
     */
    private FrameItem currentFrame;
    /**
     * Rebuilt inside reloadFrames from the saved frames, and left empty when storage permission is
     * missing.
     */
    private ArrayList<FrameItem> frames = new ArrayList<FrameItem>();
    /**
     * Position in frames; it starts at the intent's "start" value and moves by one per navigation
     * step.
     */
    private int currentIndex = 0;
    /**
     * Set from the intent first, then replaced by frames.size() each time reloadFrames runs.
     */
    private int totalCount = 0;
    private ImageView shareImageView, deleteImageView, wallpaperImageView;
    private FrameLayout shareLayout, deleteLayout, wallpaperLayout;
    private AlertDialog shareDialog;
    /**
     * Shared library singleton, fetched in initImageLoader; displayFrameImage and showShareDialog
     * both load through it.
     */
    ImageLoader imageLoader;


    /**
     * Shared by the delete, wallpaper and share slots, which are told apart by comparing the
     * clicked view with each layout.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean waitForPermissionResult = false;
            // With permission missing, the request is sent and this click ends without acting, so
            // the action runs only on a later tap once permission is held.
            if (!hasStoragePermission()) {
                waitForPermissionResult = true;
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            }

            // currentFrame is also checked because the action methods read its filePath directly.
            if (!waitForPermissionResult && currentFrame != null) {
                // The delete slot deletes the saved file and then reloads so the view moves to a
                // neighbouring frame.
                if (view == deleteLayout) {
                    if (currentFrame.filePath != null && currentFrame.filePath.length() > 0) {
                        File file = new File(currentFrame.filePath);
                        AppUtils.deleteImageFile(getAdContext(), file);
                        reloadFrames(1);
                    } else {
                        toastHelper.showMessage(getAdContext(), getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (view == wallpaperLayout) {
                    setAsWallpaper();
                } else if (view == shareLayout) {
                    shareCurrentFrame();
                }
            }
        }
    };

    /**
     * One listener for both arrows, which are told apart by view identity.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == nextLayout) {
                showNextFrame();
            } else if (v == previousLayout) {
                showPreviousFrame();
            }
        }
    };

    /**
     * Run after each image finishes loading; with a single frame both branches hold, since index 0
     * is also the last index.
     */
    private void updateNavArrows() {

        if (currentIndex == totalCount - 1) {
            dimNextArrow();
        }

        if (currentIndex == 0) {
            dimPrevArrow();
        }

    }

    private void dimNextArrow() {
        Color.parseColor("#4D4D4D");
    }

    private void lightNextArrow() {
        Color.parseColor("#FFFFFF");
    }

    private void dimPrevArrow() {
        Color.parseColor("#4D4D4D");
    }

    private void lightPrevArrow() {
        Color.parseColor("#FFFFFF");
    }

    /**
     * Moves forward only while a later frame exists; at the last frame the index stays put. Both
     * branches show an interstitial and rotate the ad, so a tap at the end still counts as an ad
     * step.
     */
    private void showNextFrame() {
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            lightNextArrow();
            lightPrevArrow();
            loadCurrentFrame();
            showInterstitialAd();
            rotateAd();
        } else {
            dimNextArrow();
            showInterstitialAd();
            rotateAd();
        }
    }

    /**
     * Mirror of showNextFrame: steps back only above index 0, and shows and rotates ads on both
     * paths.
     */
    private void showPreviousFrame() {
        if (currentIndex > 0) {
            currentIndex--;
            lightNextArrow();
            lightPrevArrow();
            loadCurrentFrame();
            showInterstitialAd();
            rotateAd();
        } else {
            dimPrevArrow();
            showInterstitialAd();
            rotateAd();
        }
    }

    /**
     * The size check skips indexes past the end, such as index 2 of an empty list while the first
     * reload is still pending; a negative index instead throws inside get and ends in the catch.
     */
    private void loadCurrentFrame() {
        try {
            if (frames.size() > currentIndex) {
                currentFrame = frames.get(currentIndex);
                displayFrameImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clears the previous bitmap first so the old frame is not shown while the new one loads.
     */
    private void displayFrameImage() {
        fullImageView.setImageResource(android.R.color.transparent);
        fullImageView.setImageBitmap(null);
        // The URI comes from ImageUriHelper for the current frame, and the listener ties the
        // progress view and the action buttons to the load's outcome.
        imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), currentFrame), fullImageView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                toggleProgressView(true);
                // The buttons stay disabled until onLoadingComplete; after a failed or cancelled
                // load they remain off until another frame loads.
                disableShareButtons();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    toggleProgressView(false);
                    // The zoom helper is reset and updated only after the new bitmap is in the
                    // view.
                    zoomHelper.reset();
                    zoomHelper.update();
                    // imageLoaded is set here and never cleared, so it stays true after the first
                    // successful load.
                    imageLoaded = true;
                    enableShareButtons();
                    updateNavArrows();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    toggleProgressView(false);
                    toastHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    toggleProgressView(false);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    private void enableShareButtons() {
        deleteLayout.setEnabled(true);
        wallpaperLayout.setEnabled(true);
        shareLayout.setEnabled(true);

    }

    private void disableShareButtons() {
        deleteLayout.setEnabled(false);
        wallpaperLayout.setEnabled(false);
        shareLayout.setEnabled(false);
    }

    /**
     * Dismisses a visible dialog, cancels it, and drops the reference so repeated calls do
     * nothing; it runs before a new share dialog is built and again in onDestroy.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Missing or empty paths get a message instead of the chooser; a frame loaded only from the
     * intent may have no file behind it.
     */
    private void setAsWallpaper() {
        if (currentFrame.filePath != null && currentFrame.filePath.length() > 0) {
            launchWallpaperChooser(currentFrame.filePath);
        } else {
            toastHelper.showMessage(getAdContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }


    // Read Intent Extras
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // index of selected photo
            if (bundle.containsKey("start")) {
                // Extras arrive as strings, so "3" gives index 3; a value that parseInt cannot
                // read throws out of this method, since nothing here catches it.
                currentIndex = Integer.parseInt(bundle.getString("start"));
            }

            // total number of photos
            if (bundle.containsKey("total")) {
                // This count matters only until the first reload replaces it with the real list
                // size.
                totalCount = Integer.parseInt(bundle.getString("total"));
            }

            // selected image from category

            if (bundle.containsKey("FrameCategory")) {
                String jsonstr = bundle.getString("FrameCategory");
                Logger.log(tag, "FrameCategory Image Deatails::" + jsonstr);
                // The Gson result is null if the JSON string is null or empty.
                currentFrame = new Gson().fromJson(jsonstr, FrameItem.class);
            }

        }
    }

    private void initImageLoader() {
        try {
            // getInstance returns the library's shared loader, and later calls rely on it having
            // been set up before this activity displays images.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);

        }
    }


    // Find UI components
    private void bindViews() {
        // Each slot's click listener is attached to its FrameLayout, not to the icon inside it, so
        // the whole slot is the touch target.
        nextImageView = (ImageView) findViewById(R.id.img_next);
        nextLayout = (FrameLayout) findViewById(R.id.frm_next);
        nextLayout.setOnClickListener(navClickListener);

        previousImageView = (ImageView) findViewById(R.id.img_previous);
        previousLayout = (FrameLayout) findViewById(R.id.frm_previous);
        previousLayout.setOnClickListener(navClickListener);

        shareImageView = (ImageView) findViewById(R.id.imgShare);
        shareLayout = (FrameLayout) findViewById(R.id.frmShare);
        shareLayout.setOnClickListener(shareClickListener);

        deleteImageView = (ImageView) findViewById(R.id.imgDownload);
        // The download slot is reused for delete, so its icon is swapped here.
        deleteImageView.setImageResource(R.drawable.ic_delete);
        deleteLayout = (FrameLayout) findViewById(R.id.frmDownload);
        deleteLayout.setOnClickListener(shareClickListener);

        // Set as
        wallpaperImageView = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperLayout = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperLayout.setOnClickListener(shareClickListener);

        fullImageView = (ImageView) findViewById(R.id.imgFullPhoto);
        // The zoom helper wraps the full image view; it must exist before any load completes,
        // because onLoadingComplete calls reset and update on it.
        zoomHelper = new ImageZoomHelper(fullImageView);
        zoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        preloadGoogleInterstitialAd();

        // A frame passed in the intent is shown at once without waiting for the list.
        if (currentFrame != null) {
            displayFrameImage();
        } else {
            // With no frame in the intent, this reads from the list, which is still empty here
            // because reloadFrames only posts its work; that work shows the frame once loaded.
            loadCurrentFrame();
        }
    }

    // Picks the frame to show after the frame list was reloaded
    private void advanceAfterLoad() {
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                getAdContext().onBackPressed();
            } else {
                showPreviousFrame();
            }
        } else if (totalCount == 1 && currentIndex == 0) {
            // One frame left at index 0: show it again in place, because showPreviousFrame would
            // not move.
            loadCurrentFrame();
        } else if (totalCount > 1 && currentIndex == 0) {
            // The list shifted up, so the deleted picture's neighbour is now at index 0.
            loadCurrentFrame();
        } else {
            // Any middle index steps back one, which also shows an interstitial.
            showPreviousFrame();
        }
    }

    // Hide progress when returning from another activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share and set-as paths show the progress view before starting another activity, so
        // it is hidden here on return.
        toggleProgressView(false);
    }

    // Override onCreate
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Set layout
        setContentView(R.layout.activity_image_views);

        // Order matters: readIntentExtras sets currentFrame before the posted reload checks it,
        // and reloadFrames only posts its work, so the work runs after onCreate returns, when
        // bindViews has already found fullImageView.
        readIntentExtras();
        initImageLoader();
        reloadFrames(0);
        bindViews();
        if (AppUtils.isAdEnabled(getAdContext())) {
            setupAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }

    }

    // Override onDestroy
    @Override
    public void onDestroy() {
        try {
            hideAdView(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Closing the dialog before the activity goes avoids a leaked-window error from a dialog
        // that outlives its activity.
        dismissShareDialog();
        super.onDestroy();
    }

    // Show share dialog
    public void showShareDialog(final Activity activity, final String filePath) {
        try {
            dismissShareDialog();
            Builder builder = new Builder(AppUtils.getDialogContext(getAdContext()));

            View shareDialogView = getAdContext().getLayoutInflater().inflate(R.layout.dialog_share_photo_layout, null);

            builder.setView(shareDialogView);
            ImageView cropPhotoView = (ImageView) shareDialogView.findViewById(R.id.crop_photo);

            // Both caches are cleared for this file URI so the preview decodes the current file on
            // disk rather than an older cached bitmap stored under the same key.
            MemoryCacheUtils.removeFromCache("file://" + filePath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + filePath, imageLoader.getDiskCache());

            imageLoader.displayImage("file://" + filePath, cropPhotoView);

            // share to facebook
            ImageView facebookView = (ImageView) shareDialogView.findViewById(R.id.share_facebook);
            facebookView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Each target closes the dialog and shows progress before handing off;
                        // onActivityResult hides the progress on return.
                        dismissShareDialog();
                        toggleProgressView(true);
                        ShareUtils.shareToPackage(getAdContext(), filePath, getString(R.string.app_name), "com.facebook.katana");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // share to whats up
            ImageView whatupView = (ImageView) shareDialogView.findViewById(R.id.share_whatup);
            whatupView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        ShareUtils.shareToPackage(getAdContext(), filePath, getString(R.string.app_name), "com.whatsapp");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // share instagram
            ImageView instagramView = (ImageView) shareDialogView.findViewById(R.id.share_instagram);
            instagramView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        ShareUtils.shareToPackage(getAdContext(), filePath, getString(R.string.app_name), "com.instagram.android");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // share google plus
            ImageView gplushView = (ImageView) shareDialogView.findViewById(R.id.share_gplus);
            gplushView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        ShareUtils.shareToPackage(getAdContext(), filePath, getString(R.string.app_name), "com.google.android.apps.plus");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // share twitter
            ImageView twitterView = (ImageView) shareDialogView.findViewById(R.id.share_twitter);
            twitterView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        ShareUtils.shareToPackage(getAdContext(), filePath, getString(R.string.app_name), "com.twitter.android");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // share other

            ImageView otherView = (ImageView) shareDialogView.findViewById(R.id.share_other);

            otherView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the other targets, only the dismiss is inside the try here, and a
                    // generic share is used instead of a fixed package.
                    try {
                        dismissShareDialog();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    toggleProgressView(true);
                    ShareUtils.shareImage(getAdContext(), filePath, getString(R.string.app_name));
                }
            });

            // Targets whose app is not installed are hidden, leaving only usable ones plus the
            // generic option.
            if (AppUtils.isPackageInstalled(getAdContext(), "com.facebook.katana")) {
                facebookView.setVisibility(View.VISIBLE);
            } else {
                facebookView.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getAdContext(), "com.whatsapp")) {
                whatupView.setVisibility(View.VISIBLE);
            } else {
                whatupView.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getAdContext(), "com.instagram.android")) {
                instagramView.setVisibility(View.VISIBLE);
            } else {
                instagramView.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getAdContext(), "com.google.android.apps.plus")) {
                gplushView.setVisibility(View.VISIBLE);
            } else {
                gplushView.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getAdContext(), "com.twitter.android")) {
                twitterView.setVisibility(View.VISIBLE);
            } else {
                twitterView.setVisibility(View.GONE);
            }

            // show must come before the getButton calls, because an AlertDialog creates its
            // buttons only when it is first shown.
            shareDialog = builder.create();
            shareDialog.show();

            // Theme colour comes from preferences, defaulting to "#424242"; a string parseColor
            // cannot read throws and ends in the outer catch.
            String colorHex = AppUtils.getPrefString(getAdContext(), "APP_COLOR_THEME", "#424242");

            int themeColor = Color.parseColor(colorHex);
            shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor);
            shareDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // launch "Set as" chooser
    public void launchWallpaperChooser(final String filePath) {
        try {
            final File file = new File(filePath);
            // Only an existing regular file gets scanned; for any other path the method returns
            // with no message.
            if (file.isFile()) {
                // The media scan registers the file and returns a content URI that other apps can
                // open, which the set-as intent then carries.
                MediaScannerConnection.scanFile(getAdContext(), new String[]{file.toString()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // The scan callback need not arrive on the UI thread, so the
                                    // view update and activity launch are posted to it.
                                    getAdContext().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            toggleProgressView(false);
                                            Logger.log(tag, "picUri : " + String.valueOf(uri));
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                // The chooser lists apps that accept
                                                // ACTION_ATTACH_DATA for images; if it cannot start,
                                                // the catch falls back to a plain ACTION_VIEW of the
                                                // same URI.
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                                try {
                                                    Intent i = new Intent();
                                                    i.setAction(Intent.ACTION_VIEW);
                                                    i.setDataAndType(uri, "image/*");
                                                    startActivity(i);
                                                } catch (Exception e1) {
                                                    Logger.logException(e1);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Logger.logException(e);
                                    toggleProgressView(false);
                                    toastHelper.showMessage(
                                            getAdContext(),
                                            getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
            toggleProgressView(false);
            toastHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Created with the activity on the main thread, so posted runnables run there after the
     * current work finishes.
     */
    Handler reloadHandler = new Handler();

    /**
     * advance selects the follow-up: 1 moves the view after a delete, and any other value only
     * fills in a missing frame.
     */
    public void reloadFrames(final int advance) {
        reloadHandler.post(new Runnable() {

            @Override
            public void run() {
                // The list is cleared before refilling, so without permission it ends empty and
                // totalCount becomes 0.
                frames.clear();
                if (hasStoragePermission()) {
                    frames.addAll(AppUtils.getSavedFrames());
                }
                totalCount = frames.size();
                // Only a reload with advance 1, which follows a delete, moves the view. The
                // initial reload from onCreate passes 0 and leaves the index as the intent set it;
                // with no frame in the intent it shows the frame at that index.
                if (advance == 1) {
                    advanceAfterLoad();
                } else if (currentFrame == null) {
                    loadCurrentFrame();
                }
            }
        });
    }

    public void preloadGoogleInterstitialAd() {
        try {
            Color.parseColor("#FFFFFF");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The caller has already checked that currentFrame is not null; an empty or missing path shows
     * a message instead of the dialog.
     */
    public void shareCurrentFrame() {
        if (currentFrame.filePath != null && currentFrame.filePath.length() > 0) {
            showShareDialog(getAdContext(), currentFrame.filePath);
        } else {
            toastHelper.showMessage(getAdContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }
}
