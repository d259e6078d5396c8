/*
 * Shows the user's saved frames as a paged grid of nine thumbnails, with next/previous buttons and
 * a viewer that opens when a thumbnail is tapped. reloadFrames posts a task that refills the
 * shared frames list from AppUtils.getSavedFrames() and hands off to changePage. changePage clears
 * every slot, moves currentPage, and calls loadPageImages, which tags each filled slot with its
 * FrameItem and loads its image through the ImageLoader. Tapping a slot turns its position into an
 * overall index and starts ImageViewsActivity with request code 555. When that activity returns,
 * onActivityResult reloads with mode 2 so the grid stays on, or steps back from, the current page.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.peldalio.pixelapps.forpowerrangers.R;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.dialog.MessageDialogHelper;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.imageuri.ImageUriHelper;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.model.FrameItem;

import java.util.ArrayList;

public class MyWorksActivity extends BaseAdActivity {
    private String tag = getClass().getSimpleName();
    ImageLoader imageLoader;
    private MessageDialogHelper frameStore = new MessageDialogHelper();
    /**
     * Created while the activity is constructed, so it is tied to that thread's looper. Posted
     * reloads therefore run after the current UI work finishes, not inside it.
     */
    private Handler reloadHandler = new Handler();
    private TextView emptyMessage;
    private TextView pageLabel;
    private ImageView nextIcon;
    private FrameLayout nextButton;
    private ImageView previousIcon;
    private FrameLayout previousButton;
    /**
     * One list is shared by reloadFrames (clears and refills it), loadPageImages (reads a
     * nine-item window), the page buttons and changePage (compare its size against page starts).
     */
    private ArrayList<FrameItem> frames = new ArrayList();
    /**
     * The nine slots form one page. Slot k (counting from 0) shows frames.get(currentPage *
     * pageSize + k), and the click listener relies on this same order.
     */
    private ImageView firstThumbnail;
    private ImageView secondThumbnail;
    private ImageView thirdThumbnail;
    private ImageView fourthThumbnail;
    private ImageView fifthThumbnail;
    private ImageView sixthThumbnail;
    private ImageView seventhThumbnail;
    private ImageView eighthThumbnail;
    private ImageView ninthThumbnail;
    /**
     * Each spinner belongs to the thumbnail with the same ordinal. It is shown while that slot's
     * image loads and hidden again on completion, failure or cancel.
     */
    private ProgressBar firstProgress;
    private ProgressBar secondProgress;
    private ProgressBar thirdProgress;
    private ProgressBar fourthProgress;
    private ProgressBar fifthProgress;
    private ProgressBar sixthProgress;
    private ProgressBar seventhProgress;
    private ProgressBar eighthProgress;
    private ProgressBar ninthProgress;

    /**
     * Shared by all nine thumbnails. It finds which slot was tapped by comparing the view with
     * each field, then opens the viewer for that slot's frame.
     */
    View.OnClickListener thumbnailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without storage permission, the tap only requests it. The user has to tap again once
            // it is granted.
            boolean intercept = false;
            if (!hasStoragePermission()) {
                intercept = true;
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            }
            if(!intercept) {
                // loadPageImages sets the tag and resetThumbnails clears it. A slot past the end
                // of the list therefore has a null tag and only logs.
                FrameItem frame = (FrameItem) v.getTag();
                if (frame != null) {
                    // index of the clicked thumbnail within all frames
                    int position = currentPage * pageSize;
                    // The offset is added to the page start. For example, on the second page
                    // (currentPage 1) the third thumbnail gives 1 * 9 + 2 = 11, the frame's index
                    // in frames.
                    if (v == firstThumbnail) {

                    } else if (v == secondThumbnail) {
                        position++;
                    } else if (v == thirdThumbnail) {
                        position = position + 2;
                    } else if (v == fourthThumbnail) {
                        position = position + 3;
                    } else if (v == fifthThumbnail) {
                        position = position + 4;
                    } else if (v == sixthThumbnail) {
                        position = position + 5;
                    } else if (v == seventhThumbnail) {
                        position = position + 6;
                    } else if (v == eighthThumbnail) {
                        position = position + 7;
                    } else if (v == ninthThumbnail) {
                        position = position + 8;
                    }
                    openImageViewer(frame, position);
                } else {
                    Logger.log(tag, "No photo");
                }
            }
        }
    };


    // The tint helpers only parse their colour; the buttons are left unchanged.
    private void tintNextDisabled() {
        Color.parseColor("#4D4D4D");
    }

    private void tintNextEnabled() {
        Color.parseColor("#424242");
    }

    private void tintPreviousDisabled() {
        Color.parseColor("#4D4D4D");
    }

    private void tintPreviousEnabled() {
        Color.parseColor("#424242");
    }

    /**
     * Handles both page buttons. Every branch, including one that refuses to move, shows an
     * interstitial and rotates the ad.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // totalImages is written only by loadPageImages, and only when frames is non-empty.
            // While it is 0, both buttons only log.
            if (totalImages != 0) {
                if (view == nextButton) {
                    Logger.log(tag, "page number:" + totalImages / pageSize);
                    // Integer division gives the index of the last page that can hold a partial
                    // set. With 20 frames, 20 / 9 = 2, so page index 2 is last and shows frames 18
                    // and 19.
                    if (currentPage == totalImages / pageSize) {
                        tintNextDisabled();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        int position = (currentPage + 1) * pageSize;
                        // This covers a frame count that is an exact multiple of nine. With 18
                        // frames, 18 / 9 = 2, but on page 1 the next start is 18, which equals the
                        // size, so no page 2 is opened.
                        if (frames.size() == position) {
                            tintNextDisabled();
                            showInterstitialAd();
                            rotateAd();
                        } else {
                            tintNextEnabled();
                            tintPreviousEnabled();
                            // changePage(1) increments currentPage without a range check. These
                            // guards are what keep it within the list.
                            changePage(1);
                            showInterstitialAd();
                            rotateAd();
                        }
                    }

                } else if (view == previousButton) {
                    // Page 0 is the lower bound. changePage(-1) itself would go negative.
                    if (currentPage == 0) {
                        tintPreviousDisabled();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        tintNextEnabled();
                        tintPreviousEnabled();
                        changePage(-1);
                        showInterstitialAd();
                        rotateAd();
                    }
                }
            } else {
                Logger.log(tag, "total page is " + totalImages);
            }
        }
    };
    /**
     * This must match the number of thumbnail slots. loadPageImages, the click offsets and every
     * page-start calculation assume nine.
     */
    private int pageSize = 9;
    /**
     * Zero-based page index. The label shows it plus one.
     */
    private int currentPage = 0;
    /**
     * Copied from frames.size() on each non-empty load. The button logic divides it by pageSize to
     * find the last page.
     */
    private int totalImages = 0;

    /**
     * Runs for every returning activity. The progress view is hidden first, whatever the request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        toggleProgressView(false);
        // 555 is the request code openImageViewer passes to startActivityForResult. Any result
        // code from the viewer triggers a reload.
        if (requestCode == 555) {
            try {
                // Mode 2 keeps the current page if it still starts inside the reloaded list.
                // Otherwise it steps back one page.
                reloadFrames(2);
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }

    /**
     * Fills the nine slots from frames starting at currentPage * pageSize. It expects changePage
     * to have just reset them, because slots past the end of the list are skipped, not cleared.
     * With an empty list it does nothing at all.
     */
    private void loadPageImages() {
        int frameCount = frames.size();
        if (frameCount > 0) {
            // This is the only place totalImages is updated.
            totalImages = frameCount;
            Logger.log(tag, "total images :" + totalImages);
            pageLabel.setText((this.currentPage + 1) + "");
            // Kept final so the listeners below can capture it when they retry after a failure.
            final int start = pageSize * currentPage;
            updateNavigation();
            // Each slot is guarded by its own bound. With 11 frames on page 1 (start 9), only the
            // first two slots load and the other seven keep the reset placeholder and a null tag.
            if (frames.size() > start) {
                firstThumbnail.setTag(frames.get(start));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start)), firstThumbnail, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setFirstProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setFirstProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed load is retried once with a plain displayImage call without a
                        // listener. The spinner stays hidden during the retry, and a second
                        // failure is not retried again.
                        setFirstProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start)), firstThumbnail);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setFirstProgressVisible(false);
                    }
                });
            }

            if (frames.size() > start + 1) {
                secondThumbnail.setTag(frames.get(start + 1));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 1)), secondThumbnail, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setSecondProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setSecondProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setSecondProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 1)), secondThumbnail);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setSecondProgressVisible(false);
                    }
                });
            }

            if (frames.size() > start + 2) {
                thirdThumbnail.setTag(frames.get(start + 2));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 2)), thirdThumbnail, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setThirdProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setThirdProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setThirdProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 2)), thirdThumbnail);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setThirdProgressVisible(false);
                    }
                });
            }

            if (frames.size() > start + 3) {
                fourthThumbnail.setTag(frames.get(start + 3));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 3)), fourthThumbnail, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setFourthProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setFourthProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setFourthProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 3)), fourthThumbnail);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setFourthProgressVisible(false);
                    }
                });
            }
            if (frames.size() > start + 4) {
                fifthThumbnail.setTag(frames.get(start + 4));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 4)), fifthThumbnail, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setFifthProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setFifthProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setFifthProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 4)), fifthThumbnail);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setFifthProgressVisible(false);
                    }
                });
            }
            if (frames.size() > start + 5) {
                sixthThumbnail.setTag(frames.get(start + 5));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 5)), sixthThumbnail, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setSixthProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setSixthProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setSixthProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 5)), sixthThumbnail);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setSixthProgressVisible(false);
                    }
                });
            }

            if (frames.size() > start + 6) {
                seventhThumbnail.setTag(frames.get(start + 6));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 6)), seventhThumbnail, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setSeventhProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setSeventhProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setSeventhProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 6)), seventhThumbnail);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setSeventhProgressVisible(false);
                    }
                });
            }
            if (frames.size() > start + 7) {
                eighthThumbnail.setTag(frames.get(start + 7));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 7)), eighthThumbnail, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setEighthProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setEighthProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setEighthProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 7)), eighthThumbnail);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setEighthProgressVisible(false);
                    }
                });
            }
            if (frames.size() > start + 8) {
                ninthThumbnail.setTag(frames.get(start + 8));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 8)), ninthThumbnail, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setNinthProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setNinthProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setNinthProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getAdContext(), frames.get(start + 8)), ninthThumbnail);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setNinthProgressVisible(false);
                    }
                });
            }
        }
    }

    /**
     * Puts every slot back into its empty state: the transparent placeholder, no tag, no pending
     * load and a hidden spinner. changePage calls it before each load, and onDestroy calls it at
     * teardown.
     */
    private void resetThumbnails() {
        try {
            if (firstThumbnail != null) {
                firstThumbnail.invalidate();
                firstThumbnail.setImageBitmap(null);
                firstThumbnail.setImageResource(R.drawable.transperent_full);
                // With the tag cleared, a tap on this slot only logs until loadPageImages assigns
                // a new frame.
                firstThumbnail.setTag(null);
                // Cancelling the pending load stops an image from the previous page from arriving
                // late in a slot that now belongs to another page.
                imageLoader.cancelDisplayTask(firstThumbnail);
            }
            if (secondThumbnail != null) {
                secondThumbnail.invalidate();
                secondThumbnail.setImageBitmap(null);
                secondThumbnail.setImageResource(R.drawable.transperent_full);
                secondThumbnail.setTag(null);
                imageLoader.cancelDisplayTask(secondThumbnail);
            }
            if (thirdThumbnail != null) {
                thirdThumbnail.invalidate();
                thirdThumbnail.setImageBitmap(null);
                thirdThumbnail.setImageResource(R.drawable.transperent_full);
                thirdThumbnail.setTag(null);
                imageLoader.cancelDisplayTask(thirdThumbnail);
            }
            if (fourthThumbnail != null) {
                fourthThumbnail.invalidate();
                fourthThumbnail.setImageBitmap(null);
                fourthThumbnail.setImageResource(R.drawable.transperent_full);
                fourthThumbnail.setTag(null);
                imageLoader.cancelDisplayTask(fourthThumbnail);
            }

            if (fifthThumbnail != null) {
                fifthThumbnail.invalidate();
                fifthThumbnail.setImageBitmap(null);
                fifthThumbnail.setImageResource(R.drawable.transperent_full);
                fifthThumbnail.setTag(null);
                imageLoader.cancelDisplayTask(fifthThumbnail);
            }
            if (sixthThumbnail != null) {
                sixthThumbnail.invalidate();
                sixthThumbnail.setImageBitmap(null);
                sixthThumbnail.setImageResource(R.drawable.transperent_full);
                sixthThumbnail.setTag(null);
                imageLoader.cancelDisplayTask(sixthThumbnail);
            }
            if (seventhThumbnail != null) {
                seventhThumbnail.invalidate();
                seventhThumbnail.setImageBitmap(null);
                seventhThumbnail.setImageResource(R.drawable.transperent_full);
                seventhThumbnail.setTag(null);
                imageLoader.cancelDisplayTask(seventhThumbnail);
            }
            if (eighthThumbnail != null) {
                eighthThumbnail.invalidate();
                eighthThumbnail.setImageBitmap(null);
                eighthThumbnail.setImageResource(R.drawable.transperent_full);
                eighthThumbnail.setTag(null);
                imageLoader.cancelDisplayTask(eighthThumbnail);
            }
            if (ninthThumbnail != null) {
                ninthThumbnail.invalidate();
                ninthThumbnail.setImageBitmap(null);
                ninthThumbnail.setImageResource(R.drawable.transperent_full);
                ninthThumbnail.setTag(null);
                imageLoader.cancelDisplayTask(ninthThumbnail);
            }

            // The null checks let this run safely before initViews has found the views. Any
            // exception, such as a null imageLoader, is caught and logged for the whole method.
            if (firstProgress != null) {
                setFirstProgressVisible(false);
            }
            if (secondProgress != null) {
                setSecondProgressVisible(false);
            }
            if (thirdProgress != null) {
                setThirdProgressVisible(false);
            }
            if (fourthProgress != null) {
                setFourthProgressVisible(false);
            }
            if (fifthProgress != null) {
                setFifthProgressVisible(false);
            }
            if (sixthProgress != null) {
                setSixthProgressVisible(false);
            }
            if (seventhProgress != null) {
                setSeventhProgressVisible(false);
            }
            if (eighthProgress != null) {
                setEighthProgressVisible(false);
            }
            if (ninthProgress != null) {
                setNinthProgressVisible(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Hands the tapped frame to ImageViewsActivity as JSON from Gson, together with its overall
     * index and the total count.
     */
    private void openImageViewer(FrameItem frame, int position) {
        try {
            Gson gson = new Gson();
            String data = gson.toJson(frame);
            Logger.log(tag, "FrameCategory::" + data);
            Intent intent = new Intent(this,
                    ImageViewsActivity.class);
            // Both numbers are sent as strings, so the receiver has to read them with
            // getStringExtra and parse them.
            intent.putExtra("start", position + "");
            intent.putExtra("total", totalImages + "");
            intent.putExtra("FrameCategory", data);
            // The result comes back through onActivityResult under the same code 555, which
            // triggers the reload.
            startActivityForResult(intent, 555);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Uses the library's shared singleton. If this throws, imageLoader stays null and later calls
     * fail inside their own catch blocks.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Binds and hides the empty message, page label and spinners, and connects the two shared
     * click listeners. It ends by scheduling the first load, so the views must be found before
     * reloadFrames runs.
     */
    private void initViews() {
        emptyMessage = (TextView) findViewById(R.id.imgNoMedia);
        emptyMessage.setBackgroundResource(R.drawable.bg_white);
        emptyMessage.setText(R.string.no_download);
        emptyMessage.setVisibility(View.GONE);

        pageLabel = (TextView) findViewById(R.id.txt_page);
        // The page label is hidden here. loadPageImages sets its text but does not make it
        // visible.
        pageLabel.setVisibility(View.INVISIBLE);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(pageClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);

        firstThumbnail = (ImageView) findViewById(R.id.image01);
        firstThumbnail.setOnClickListener(thumbnailClickListener);

        secondThumbnail = (ImageView) findViewById(R.id.image02);
        secondThumbnail.setOnClickListener(thumbnailClickListener);

        thirdThumbnail = (ImageView) findViewById(R.id.image03);
        thirdThumbnail.setOnClickListener(thumbnailClickListener);

        fourthThumbnail = (ImageView) findViewById(R.id.image04);
        fourthThumbnail.setOnClickListener(thumbnailClickListener);

        fifthThumbnail = (ImageView) findViewById(R.id.image05);
        fifthThumbnail.setOnClickListener(thumbnailClickListener);

        sixthThumbnail = (ImageView) findViewById(R.id.image06);
        sixthThumbnail.setOnClickListener(thumbnailClickListener);

        seventhThumbnail = (ImageView) findViewById(R.id.image07);
        seventhThumbnail.setOnClickListener(thumbnailClickListener);

        eighthThumbnail = (ImageView) findViewById(R.id.image08);
        eighthThumbnail.setOnClickListener(thumbnailClickListener);

        ninthThumbnail = (ImageView) findViewById(R.id.image09);
        ninthThumbnail.setOnClickListener(thumbnailClickListener);

        firstProgress = (ProgressBar) findViewById(R.id.progressBar01);
        firstProgress.setVisibility(View.GONE);

        secondProgress = (ProgressBar) findViewById(R.id.progressBar02);
        secondProgress.setVisibility(View.GONE);

        thirdProgress = (ProgressBar) findViewById(R.id.progressBar03);
        thirdProgress.setVisibility(View.GONE);

        fourthProgress = (ProgressBar) findViewById(R.id.progressBar04);
        fourthProgress.setVisibility(View.GONE);

        fifthProgress = (ProgressBar) findViewById(R.id.progressBar05);
        fifthProgress.setVisibility(View.GONE);

        sixthProgress = (ProgressBar) findViewById(R.id.progressBar06);
        sixthProgress.setVisibility(View.GONE);

        seventhProgress = (ProgressBar) findViewById(R.id.progressBar07);
        seventhProgress.setVisibility(View.GONE);

        eighthProgress = (ProgressBar) findViewById(R.id.progressBar08);
        eighthProgress.setVisibility(View.GONE);

        ninthProgress = (ProgressBar) findViewById(R.id.progressBar09);
        ninthProgress.setVisibility(View.GONE);

        // Tinting happens after all nine spinners are assigned, because tintProgressBars
        // dereferences each one.
        tintProgressBars();
        // -2 matches no branch in changePage, so currentPage stays as it is (0 on creation) and
        // that page is simply loaded.
        reloadFrames(-2);
    }

    /**
     * Shows the "no download" message when the list is empty and hides it otherwise. Because
     * reloadFrames clears the list first, a missing storage permission also shows the empty
     * message.
     */
    private void updateEmptyView() {
        if (frames != null && frames.isEmpty()) {
            if (emptyMessage.getVisibility() == View.GONE) {
                emptyMessage.setVisibility(View.VISIBLE);
            }
            tintPreviousDisabled();
            tintNextDisabled();
        } else {
            if (emptyMessage.getVisibility() == View.VISIBLE) {
                emptyMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same last-page test as the next button. Both branches only call the tint helpers.
     */
    private void updateNavigation() {
        if (currentPage == totalImages / pageSize) {
            tintNextDisabled();
        }
        if (currentPage == 0) {
            tintPreviousDisabled();
        }
    }

    /**
     * The work is deferred through reloadHandler, so the clear, the refill and the page change run
     * together in one later main-loop pass. pageChange is passed unchanged to changePage.
     */
    public void reloadFrames(final int pageChange) {
        reloadHandler.post(new Runnable() {
            public void run() {
                // The list is emptied even when permission is missing, so the grid logic then sees
                // zero frames.
                frames.clear();
                boolean intercept = false;
                if (!hasStoragePermission()) {
                    intercept = true;
                }
                if (!intercept) {
                    // Without permission, changePage is skipped and the slots keep what they
                    // showed before.
                    frames.addAll(AppUtils.getSavedFrames());
                    changePage(pageChange);
                }
                // Runs in both paths, so the empty message always matches the list just built.
                updateEmptyView();
            }
        });
    }

    // 1: next page, -1: previous page, 0: first page,
    // 2: stay on the current page, stepping back if it no longer has frames.
    public void changePage(int pageChange) {
        // Any exception is logged and the page is left as far as it got. Modes 1 and -1 do not
        // check bounds, so callers must do that.
        try {
            // Resetting first clears tags and cancels loads, so a slot not refilled for a shorter
            // page ends up blank, not stale.
            resetThumbnails();
            if (pageChange == 1) {
                currentPage++;
            } else if (pageChange == -1) {
                currentPage--;
            } else if (pageChange == 0) {
                currentPage = 0;
            } else if (pageChange == 2) {
                // With an empty list, mode 2 does nothing and the loadPageImages call below does
                // nothing too.
                if (frames.size() > 0) {
                    int start = currentPage * pageSize;
                    Logger.log(tag, "frameData.size():" + frames.size());
                    Logger.log(tag, "start:" + start);
                    if (frames.size() > start) {
                        Logger.log(tag, "No Need previous click");
                    } else {
                        Logger.log(tag, "Need previous click");
                        // The click goes through pageClickListener, which calls changePage(-1)
                        // recursively and also shows an interstitial. For example, with 9 frames
                        // on page 1 (start 9), 9 > 9 fails, so the view drops to page 0. The
                        // loadPageImages below then loads page 0 a second time.
                        previousButton.performClick();
                    }
                }

            }
            loadPageImages();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The nine visibility setters below are called from the image-loading callbacks and from
     * resetThumbnails. Hidden spinners use GONE, not INVISIBLE.
     */
    public void setFirstProgressVisible(boolean isVisible) {
        if (isVisible) {
            firstProgress.setVisibility(View.VISIBLE);
        } else {
            firstProgress.setVisibility(View.GONE);
        }
    }

    public void setSecondProgressVisible(boolean isVisible) {
        if (isVisible) {
            secondProgress.setVisibility(View.VISIBLE);
        } else {
            secondProgress.setVisibility(View.GONE);
        }
    }

    public void setThirdProgressVisible(boolean isVisible) {
        if (isVisible) {
            thirdProgress.setVisibility(View.VISIBLE);
        } else {
            thirdProgress.setVisibility(View.GONE);
        }
    }

    public void setFourthProgressVisible(boolean isVisible) {
        if (isVisible) {
            fourthProgress.setVisibility(View.VISIBLE);
        } else {
            fourthProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Colours every spinner with the theme colour saved under APP_COLOR_THEME, defaulting to
     * "#424242". An unparsable stored value makes parseColor throw, which is logged, and the
     * spinners keep their default look.
     */
    public void tintProgressBars() {
        try {
            int themeColor = Color.parseColor(AppUtils.getPrefString(getAdContext(), "APP_COLOR_THEME", "#424242"));
            // MULTIPLY combines the colour with the drawable's own pixels, so the drawable's shape
            // and alpha are kept.
            firstProgress.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            secondProgress.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            thirdProgress.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            fourthProgress.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            fifthProgress.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            sixthProgress.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            seventhProgress.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            eighthProgress.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            ninthProgress.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setFifthProgressVisible(boolean isVisible) {
        if (isVisible) {
            fifthProgress.setVisibility(View.VISIBLE);
        } else {
            fifthProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Drops every image reference from the nine slots at teardown. Each clearing step has its own
     * try block, so a failure in one step does not skip the others.
     */
    public void clearThumbnailBitmaps() {
        try {
            firstThumbnail.setImageBitmap(null);
            secondThumbnail.setImageBitmap(null);
            thirdThumbnail.setImageBitmap(null);
            fourthThumbnail.setImageBitmap(null);
            fifthThumbnail.setImageBitmap(null);
            sixthThumbnail.setImageBitmap(null);
            seventhThumbnail.setImageBitmap(null);
            eighthThumbnail.setImageBitmap(null);
            ninthThumbnail.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            // Resource id 0 names no resource, so this also leaves the view without a drawable.
            firstThumbnail.setImageResource(0);
            secondThumbnail.setImageResource(0);
            thirdThumbnail.setImageResource(0);
            fourthThumbnail.setImageResource(0);
            fifthThumbnail.setImageResource(0);
            sixthThumbnail.setImageResource(0);
            seventhThumbnail.setImageResource(0);
            eighthThumbnail.setImageResource(0);
            ninthThumbnail.setImageResource(0);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            firstThumbnail.setImageDrawable(null);
            secondThumbnail.setImageDrawable(null);
            thirdThumbnail.setImageDrawable(null);
            fourthThumbnail.setImageDrawable(null);
            fifthThumbnail.setImageDrawable(null);
            sixthThumbnail.setImageDrawable(null);
            seventhThumbnail.setImageDrawable(null);
            eighthThumbnail.setImageDrawable(null);
            ninthThumbnail.setImageDrawable(null);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public void setSixthProgressVisible(boolean isVisible) {
        if (isVisible) {
            sixthProgress.setVisibility(View.VISIBLE);
        } else {
            sixthProgress.setVisibility(View.GONE);
        }
    }

    public void setSeventhProgressVisible(boolean isVisible) {
        if (isVisible) {
            seventhProgress.setVisibility(View.VISIBLE);
        } else {
            seventhProgress.setVisibility(View.GONE);
        }
    }

    public void setEighthProgressVisible(boolean isVisible) {
        if (isVisible) {
            eighthProgress.setVisibility(View.VISIBLE);
        } else {
            eighthProgress.setVisibility(View.GONE);
        }
    }

    public void setNinthProgressVisible(boolean isVisible) {
        if (isVisible) {
            ninthProgress.setVisibility(View.VISIBLE);
        } else {
            ninthProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The layout must be set before initImageLoader and initViews, because initViews looks up its
     * views by id. initViews already schedules the first reload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        initImageLoader();
        initViews();
        // Banner and interstitial setup happens only when the app's ad flag allows it. The page
        // buttons still call the interstitial and rotation methods without this check.
        if (AppUtils.isAdEnabled(getAdContext())) {
            setupAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    @Override
    public void onDestroy() {
        // The ad is hidden and the slots are cleared and their loads cancelled before
        // super.onDestroy runs.
        hideAdView(true);
        resetThumbnails();
        clearThumbnailBitmaps();
        super.onDestroy();
    }
}
