/*
 * Shows a paged grid of six remote images for a category passed in by the launching screen, with
 * banner and interstitial ads around it. onCreate picks the image count for the category, builds a
 * URL prefix from a stored preference plus the category, and loads indexes 1 to 6. The next and
 * previous buttons shift all six indexes together by pageStep and wrap at either end. Every page
 * load goes through loadImages, which counts loads to trigger an interstitial every fourth time
 * and hides each slot's spinner when its Glide request ends. Tapping a slot opens IdeaWall with
 * that slot's index and the URL prefix.
 */
package com.peldalio.pixelapps.forpowerrangers.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.peldalio.pixelapps.forpowerrangers.Activity.BaseAdActivity;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.R;

/**
 * Acts as the single click listener for the two paging buttons and the six image frames, and tells
 * them apart by view id in onClick.
 */
public class ideaGrid extends BaseAdActivity implements View.OnClickListener {

    /**
     * Upper bound of the 1-based image numbering for the current category. It stays 90 when the
     * category name matches none of the cases in onCreate.
     */
    int imageCount = 90;
    int pageNumber = 1;
    /**
     * Number of slots per page. Every paging step moves all six indexes by this amount, so the
     * slots always hold consecutive numbers.
     */
    int pageStep = 6;
    /**
     * Counts calls to loadImages over the activity's life, including the first load from onCreate.
     * It is never reset, so the every-fourth-load rule keeps counting across page changes.
     */
    int adCounter = 0;
    /**
     * 1-based image numbers currently shown in slots 1 to 6. They are always consecutive, with
     * imageIndex1 the lowest, and are used both to build URLs and as the position sent to
     * IdeaWall.
     */
    int imageIndex1, imageIndex2, imageIndex3, imageIndex4, imageIndex5, imageIndex6;


    FrameLayout nextButton, previousButton;
    FrameLayout imageFrame1, imageFrame2, imageFrame3, imageFrame4, imageFrame5, imageFrame6;
    ImageView image1, image2, image3, image4, image5, image6;
    ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5, progressBar6, loadingBar;
    /**
     * Holds the category name only briefly in onCreate. After that it holds the full URL prefix
     * ending in "1%20(", so appending a number and ").jpg" forms an image URL.
     */
    String baseUrl;

    private TextView noMediaText;

    /**
     * Drops Glide's in-memory image cache when leaving the grid, so the bitmaps for this page are
     * not held after the screen closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frm_previous:
                // Logs the lowest index before paging back, to help trace wrap-around behaviour.
                Logger.log(logTag, "im1ooo-->" + imageIndex1);
                // On the first page (1..6) previous wraps to the last page.
                if (imageIndex1 <= 1) {
                    // wrap around to the last page
                    imageIndex1 = imageCount - 5;
                    // The remaining slots follow imageIndex1 one by one. With imageCount 144 the
                    // wrapped page is 139..144. This lines up with the forward steps from 1..6
                    // because each count set in onCreate (144, 60, 90) is a multiple of pageStep.
                    imageIndex2 = imageIndex1 + 1;
                    imageIndex3 = imageIndex2 + 1;
                    imageIndex4 = imageIndex3 + 1;
                    imageIndex5 = imageIndex4 + 1;
                    imageIndex6 = imageIndex5 + 1;

                    loadImages(imageIndex1, imageIndex2, imageIndex3, imageIndex4, imageIndex5, imageIndex6);
                    Logger.log(logTag, "im1IN-->" + imageIndex1);
                } else {
                    // From 13..18 this gives 7..12.
                    imageIndex1 = imageIndex1 - pageStep;
                    imageIndex2 = imageIndex2 - pageStep;
                    imageIndex3 = imageIndex3 - pageStep;
                    imageIndex4 = imageIndex4 - pageStep;
                    imageIndex5 = imageIndex5 - pageStep;
                    imageIndex6 = imageIndex6 - pageStep;

                    // With imageIndex1 at 7 this goes back to 1..6, and the next press hits the
                    // wrap branch above.
                    loadImages(imageIndex1, imageIndex2, imageIndex3, imageIndex4, imageIndex5, imageIndex6);
                    Logger.log(logTag, "im1OUT-->" + imageIndex1);
                }
                break;
            case R.id.frm_next:
                // Starting from 1..6 with imageCount 90, next presses load up to 85..90. At that
                // point 90 < 90 fails, so the else branch runs.
                if (imageIndex6 < imageCount) {
                    imageIndex1 = imageIndex1 + pageStep;
                    imageIndex2 = imageIndex2 + pageStep;
                    imageIndex3 = imageIndex3 + pageStep;
                    imageIndex4 = imageIndex4 + pageStep;
                    imageIndex5 = imageIndex5 + pageStep;
                    imageIndex6 = imageIndex6 + pageStep;

                    // Each forward step reloads all six slots and also advances adCounter inside
                    // loadImages.
                    loadImages(imageIndex1, imageIndex2, imageIndex3, imageIndex4, imageIndex5, imageIndex6);

                } else {

                    // wrap around to the first page
                    imageIndex1 = 1;
                    // Resets to the same 1..6 layout that onCreate starts with.
                    imageIndex2 = 2;
                    imageIndex3 = 3;
                    imageIndex4 = 4;
                    imageIndex5 = 5;
                    imageIndex6 = 6;

                    loadImages(imageIndex1, imageIndex2, imageIndex3, imageIndex4, imageIndex5, imageIndex6);
                }
                break;
            case R.id.frmImage01: {

                // The extras pass this slot's 1-based image number and the already built URL
                // prefix, not the category name that arrived under "url_path". The five other
                // frame cases differ only in which index they send.
                Intent i1 = new Intent(getBaseContext(), IdeaWall.class);
                i1.putExtra("imgposition", imageIndex1);
                i1.putExtra("imgurl_name", baseUrl);
                startActivity(i1);

                break;
            }
            case R.id.frmImage02: {

                Intent i1 = new Intent(getBaseContext(), IdeaWall.class);
                i1.putExtra("imgposition", imageIndex2);
                i1.putExtra("imgurl_name", baseUrl);
                startActivity(i1);

                break;
            }
            case R.id.frmImage03: {

                Intent i2 = new Intent(getBaseContext(), IdeaWall.class);
                i2.putExtra("imgposition", imageIndex3);
                i2.putExtra("imgurl_name", baseUrl);
                startActivity(i2);

                break;
            }
            case R.id.frmImage04: {

                Intent i3 = new Intent(getBaseContext(), IdeaWall.class);
                i3.putExtra("imgposition", imageIndex4);
                i3.putExtra("imgurl_name", baseUrl);
                startActivity(i3);

                break;
            }
            case R.id.frmImage05: {

                Intent i4 = new Intent(getBaseContext(), IdeaWall.class);
                i4.putExtra("imgposition", imageIndex5);
                i4.putExtra("imgurl_name", baseUrl);
                startActivity(i4);

                break;
            }
            case R.id.frmImage06: {

                Intent i5 = new Intent(getBaseContext(), IdeaWall.class);
                i5.putExtra("imgposition", imageIndex6);
                i5.putExtra("imgurl_name", baseUrl);
                startActivity(i5);

                break;
            }

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);

        // The category must arrive under "url_path". Without it the activity is finished.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("url_path")) {

            baseUrl = getIntent().getExtras().getString("url_path");
            // number of images available in each category
            if (baseUrl.equals("English")) {
                // Image counts per category. Any other name keeps the field default of 90.
                imageCount = 144;
            } else if (baseUrl.equals("Hindi")) {
                imageCount = 60;
            } else if (baseUrl.equals("hug")) {
                imageCount = 144;
            } else if (baseUrl.equals("love")) {
                imageCount = 90;
            }
            // The host part comes from the "idea_url" preference, and a hard-coded default is used
            // when it is not set. For category "love" and image 7, the final URL ends in
            // "love/1%20(7).jpg", where %20 is a URL-encoded space.
            baseUrl = AppUtils.getPrefString(this, "idea_url", "http://images.example/idea/") + baseUrl
                    + "/1%20(";
        } else {
            finish();
        }

        // The first page always starts at image 1, whatever the category.
        imageIndex1 = 1;
        imageIndex2 = 2;
        imageIndex3 = 3;
        imageIndex4 = 4;
        imageIndex5 = 5;
        imageIndex6 = 6;

        noMediaText = findViewById(R.id.imgNoMedia);

        nextButton = findViewById(R.id.frm_next);
        previousButton = findViewById(R.id.frm_previous);

        imageFrame1 = findViewById(R.id.frmImage01);
        imageFrame2 = findViewById(R.id.frmImage02);
        imageFrame3 = findViewById(R.id.frmImage03);
        imageFrame4 = findViewById(R.id.frmImage04);
        imageFrame5 = findViewById(R.id.frmImage05);
        imageFrame6 = findViewById(R.id.frmImage06);

        loadingBar = findViewById(R.id.progressBar00);

        progressBar1 = findViewById(R.id.progressBar01);
        progressBar2 = findViewById(R.id.progressBar02);
        progressBar3 = findViewById(R.id.progressBar03);
        progressBar4 = findViewById(R.id.progressBar04);
        progressBar5 = findViewById(R.id.progressBar05);
        progressBar6 = findViewById(R.id.progressBar06);

        image1 = findViewById(R.id.image01);
        image2 = findViewById(R.id.image02);
        image3 = findViewById(R.id.image03);
        image4 = findViewById(R.id.image04);
        image5 = findViewById(R.id.image05);
        image6 = findViewById(R.id.image06);

        // All eight views share this activity's onClick, which switches on view id.
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        imageFrame1.setOnClickListener(this);
        imageFrame2.setOnClickListener(this);
        imageFrame3.setOnClickListener(this);
        imageFrame4.setOnClickListener(this);
        imageFrame5.setOnClickListener(this);
        imageFrame6.setOnClickListener(this);

        // Images are only requested when a network is available. Otherwise a dialog is shown and
        // the grid stays empty, with adCounter still at 0.
        if (AppUtils.isNetworkAvailable(getAdContext())) {
            loadImages(imageIndex1, imageIndex2, imageIndex3, imageIndex4, imageIndex5,
                    imageIndex6);

        } else {
            permissionHelper.showDialog(getAdContext(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }

        // Hidden right after the loads are started, because each slot has its own spinner that the
        // Glide listeners hide.
        loadingBar.setVisibility(View.GONE);

        if (AppUtils.isNetworkAvailable(getAdContext())) {

            // Banner and the base class's interstitial check are only set up when online, using
            // the same network check as the image load.
            setupAdView(R.id.adLayout);

            showInterstitialIfNeeded();
        }
    }

    /**
     * Replaced with a new instance on each tryShowInterstitial call, so only the most recent ad
     * request is referenced here.
     */
    public InterstitialAd interstitialAd3;

    // image URLs are built as baseUrl + index + ").jpg"
    private void loadImages(int im1, int im2, int im3, int im4, int im5, int im6) {

        // The first call from onCreate makes this 1, so interstitials come on the 4th, 8th, 12th
        // load, and so on.
        adCounter++;

        // show an interstitial on every fourth page load
        if (adCounter % 4 == 0) {
            // Also runs while the network is down, since paging does not recheck connectivity.
            tryShowInterstitial();

        }

        // Spinners are shown again on every page change so each slot signals loading until its own
        // request finishes.
        progressBar1.setVisibility(View.VISIBLE);
        progressBar2.setVisibility(View.VISIBLE);
        progressBar3.setVisibility(View.VISIBLE);
        progressBar4.setVisibility(View.VISIBLE);
        progressBar5.setVisibility(View.VISIBLE);
        progressBar6.setVisibility(View.VISIBLE);


        // Glide's fitCenter scales the image to fit inside the view without cropping. The listener
        // only manages the spinner, and the five requests below repeat this for slots 2 to 6.
        Glide.with(getApplicationContext()).load(baseUrl + im1 + ").jpg").fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                               String model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {

                        // Returning false lets Glide go on and set the image into image1 as usual.
                        progressBar1.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e,
                                               String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {

                        // The spinner is hidden on failure too, so a missing image leaves an empty
                        // slot instead of an endless spinner. Returning false keeps Glide's
                        // default error handling.
                        progressBar1.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image1);


        // Same pattern as slot 1, bound to image2 and progressBar2.
        Glide.with(getApplicationContext()).load(baseUrl + im2 + ").jpg").fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                               String model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {

                        progressBar2.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e,
                                               String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {

                        progressBar2.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image2);


        // Same pattern, bound to image3 and progressBar3.
        Glide.with(getApplicationContext()).load(baseUrl + im3 + ").jpg").fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                               String model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {

                        progressBar3.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e,
                                               String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {

                        progressBar3.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image3);

        // Same pattern, bound to image4 and progressBar4.
        Glide.with(getApplicationContext()).load(baseUrl + im4 + ").jpg").fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                               String model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {

                        progressBar4.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e,
                                               String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {

                        progressBar4.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image4);

        // Same pattern, bound to image5 and progressBar5.
        Glide.with(getApplicationContext()).load(baseUrl + im5 + ").jpg").fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                               String model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {

                        progressBar5.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e,
                                               String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        progressBar5.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image5);


        // Same pattern, bound to image6 and progressBar6, after which all six requests run on
        // their own.
        Glide.with(getApplicationContext()).load(baseUrl + im6 + ").jpg").fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                               String model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {

                        progressBar6.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e,
                                               String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        progressBar6.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image6);

    }


    /**
     * Overrides the base activity's version. Each call builds a fresh interstitial, loads it, and
     * shows it as soon as loading succeeds.
     */
    @Override
    public void tryShowInterstitial() {

        interstitialAd3 = new InterstitialAd(this,
                "");
        // Only onAdLoaded acts. Load errors, clicks and dismissals are ignored, so a failed load
        // simply means no ad for that page change.
        interstitialAd3.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                // Shown straight from the load callback, so the ad can appear over the grid after
                // a page of images has started loading.
                interstitialAd3.show();

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });

        // Loading is asynchronous, and the listener set above must be attached before this call so
        // that onAdLoaded fires.
        interstitialAd3.loadAd();
    }
}
