/*
 * Manages ads, storage permission requests and progress indicators for the activities that extend
 * it. Banners come either from a shared view kept by AddUtils (setupAdView, then
 * showBannerRunnable, showBannerAd and reloadAdView) or, when the "reload_ad_view" preference is
 * true, from a per-activity Google or Facebook banner chosen by AppUtils.getAdProvider. Each
 * network's failure listener can fall back to the other once, through the retryPending flag.
 * Interstitials are gated by preferences, subscription and purchase checks, network state and
 * AppUtils counters: a static instance is shown before launching an intent, and a per-activity
 * instance is loaded and shown on demand. All delayed work goes through one Handler, whose three
 * runnables are cancelled in hideAdView, hideAllAds and onDestroy.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.peldalio.pixelapps.forpowerrangers.R;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AddUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.permission.PermissionHelper;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.progressview.ProgressView;

/**
 * Subclasses start banners by calling setupAdView with the id of a LinearLayout in their layout.
 * loadGoogleBannerAd and loadFacebookBannerAd look up R.id.adLayout instead, but only when no
 * container has been found yet.
 */
public class BaseAdActivity extends AppCompatActivity {


    /**
     * Tag for most Logger calls here; the banner failure listener and loadFacebookBannerAd log
     * under a literal tag with the same text.
     */
    public String logTag = "LocalBaseActivity";
    /**
     * Static, so one preloaded ad outlives the activity that loaded it and can be shown from
     * another. Each call to preloadGoogleInterstitialAd replaces it with a new instance.
     */
    private static InterstitialAd sharedInterstitialAd;
    public PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which for an
     * activity is the main thread, so the posted runnables may touch views.
     */
    public Handler handler = new Handler();
    /**
     * Set by the first lookup that runs and never looked up again. It stays null if the layout
     * lacks the id, so most uses check for null.
     */
    protected LinearLayout adContainer;
    /**
     * Per-activity interstitial used only by loadAndShowInterstitial; it is replaced whenever a
     * show is requested while it is not loaded.
     */
    protected InterstitialAd interstitialAd;
    ProgressView progressView;
    private AdView bannerAdView;
    private com.facebook.ads.AdView facebookBannerAd;
    private ProgressDialog progressDialog;
    /**
     * True only while a banner load started with isRetry=true is in flight. A failure listener
     * clears it before loading the other network with isRetry=false, so that load's own failure
     * does not switch back. Trace: reloadAdView calls loadGoogleBannerAd(true), Google fails,
     * loadFacebookBannerAd(false) runs, Facebook fails, and no further load follows.
     */
    private boolean retryPending = false;
    /**
     * adLoaded gates reloadAdView and rotateAd. rotationIdle and rotateData are the state read by
     * rotateRunnable.
     */
    protected boolean adLoaded = false, rotationIdle = true, rotateData = false;
    /**
     * Listener attached to every Google banner built by loadGoogleBannerAd.
     */
    private AdListener bannerAdListener = new AdListener() {

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            try {
                adLoaded = false;
                if (bannerAdView != null) {
                    // Destroying and nulling the view lets reloadAdView see bannerAdView == null
                    // and rebuild on its next call.
                    bannerAdView.destroy();
                    bannerAdView = null;
                }
                Logger.log("LocalBaseActivity", "isRetry: " + retryPending);
                // Google banner failed: fall back to the Facebook banner
                if (retryPending) {
                    retryPending = false;
                    loadFacebookBannerAd(false);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                // Once set, reloadAdView skips rebuilding the Google banner and rotateAd is
                // allowed to proceed.
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    };
    /**
     * Listener attached to every Facebook banner built by loadFacebookBannerAd; it mirrors the
     * Google listener with the networks swapped.
     */
    com.facebook.ads.AdListener facebookAdListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            // Ad loaded callback
            try {
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            // Ad error callback: fall back to the Google banner

            try {
                adLoaded = false;
                if (facebookBannerAd != null) {
                    // The Facebook view is released here so a later loadFacebookBannerAd starts
                    // from a fresh instance.
                    facebookBannerAd.destroy();
                    facebookBannerAd = null;
                }
                if (retryPending) {
                    retryPending = false;
                    loadGoogleBannerAd(false);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
        }
    };
    /**
     * Posted 1.5 s after setupAdView. It re-checks the network because connectivity may change
     * during the delay.
     */
    protected Runnable showBannerRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getAdContext())) {
                showBannerAd();
            }
        }
    };
    /**
     * The delayed retry posted by showBannerAd while the shared ad view is not yet available.
     */
    protected Runnable retryShowBannerRunnable = new Runnable() {
        @Override
        public void run() {
            showBannerAd();
        }
    };
    /**
     * Shows or hides the container. With rotateData true it shows the container and stops. With
     * rotateData false and rotationIdle false, as rotateAd leaves it, it hides the container, sets
     * idle and runs again after 3 s; that run takes the last branch and shows the container again.
     * When posted by showBannerAd with rotationIdle still true, it shows the container at once.
     */
    protected Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotateData) {
                rotationIdle = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            } else if (!rotationIdle) {
                rotationIdle = true;
                if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
                // The only place this runnable reposts itself, so one cycle is at most hide, wait
                // 3 s, then show.
                handler.postDelayed(rotateRunnable, 3000);
            } else {
                rotationIdle = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Builds a new Google banner in the container. isRetry selects the fixed BANNER size over
     * SMART_BANNER and arms retryPending, so a failure falls back to Facebook.
     */
    private void loadGoogleBannerAd(boolean isRetry) {
        Logger.log(logTag, "loadGoogleBannerAdd Call");
        adLoaded = false;
        retryPending = isRetry;
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                // Software rendering is forced when the SDK is exactly Lollipop or the model name
                // contains "nexus". If the lookup returned null, setLayerType throws inside this
                // try block and the exception is logged.
                int sdk = Build.VERSION.SDK_INT;
                boolean isLollipop = sdk == Build.VERSION_CODES.LOLLIPOP;
                String model = Build.MODEL;
                boolean isNexus = model.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        if (bannerAdView != null) {
            // The previous banner is destroyed before the field is overwritten, so it is not left
            // loading with no reference to it.
            bannerAdView.destroy();
        }
        bannerAdView = new AdView(getAdContext());
        bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        if (isRetry) {
            bannerAdView.setAdSize(AdSize.BANNER);
        } else {
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
        }
        bannerAdView.setAdListener(bannerAdListener);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        // The request is issued before the view is attached. Any previous banner in the container
        // is removed by removeAllViews; a previous bannerAdView was destroyed above.
        bannerAdView.loadAd(adRequest);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(bannerAdView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the dialog only when the "show_progress" preference is true. The dialog is built once
     * and reused until dismissed. It cannot be cancelled when "rotate_data" is true.
     */
    private void toggleProgressDialog(boolean state) {
        if (state) {
            try {
                if (AppUtils.getPrefBoolean(getAdContext(), "show_progress", false)) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AppUtils.getDialogContext(getAdContext()));
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle("");
                        progressDialog.setIndeterminate(true);
                        boolean isRotateInSingleBanner = AppUtils.getPrefBoolean(getAdContext(), "rotate_data", false);
                        if (isRotateInSingleBanner) {
                            progressDialog.setCancelable(false);
                        } else {
                            progressDialog.setCancelable(true);
                        }
                    }
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Nulled after dismissal, so the next show builds a new dialog that reads the
                    // current preferences again.
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replaces the static interstitial with a new instance and starts loading it; any earlier
     * instance is dropped unshown. The listener only logs.
     */
    private void preloadGoogleInterstitialAd() {
        Logger.log(logTag, "preloadGoogleInterstitialAd  Call");
        sharedInterstitialAd = new InterstitialAd(getAdContext());
        sharedInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        sharedInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    Logger.log(logTag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        Logger.log(logTag, "preloadGoogleInterstitialAd  New Request");
        sharedInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(ShareUtils.testDeviceId1).addTestDevice(ShareUtils.testDeviceId2).addTestDevice(ShareUtils.testDeviceId3).build());
    }

    /**
     * Launches the intent with or without a shared interstitial in front of it. In every branch a
     * non-null intent is started, at once, except when a loaded shared ad is shown; then it starts
     * only when that ad closes. Exceptions are logged, and then the intent may not start.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {
        try {
            boolean showProgress = AppUtils.getPrefBoolean(getAdContext(), "show_progress", false);
            if (showProgress) {
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else if (AppUtils.isNetApplicationOnline(getAdContext()) && !AppUtils.isSubscribedApp(getAdContext()) && !AppUtils.isNoAdsPurchased(getAdContext()) && AppUtils.isNetworkAvailable(getAdContext())) {
                // "direct_position" defaults to 5. A value of 0 turns off direct interstitials,
                // and showInterstitialIfNeeded then handles interstitials instead.
                boolean directAdsOn = AppUtils.getPrefInt(getAdContext(), "direct_position", 5) != 0;
                if (directAdsOn) {
                    // The counter is incremented before canShowDirectAd, so this launch counts
                    // toward the threshold it checks.
                    AppUtils.incrementDirectAdCount(getAdContext());
                    // If the counter allows but no ad is loaded yet, one is preloaded unless it is
                    // loading, and the intent starts at once.
                    final boolean toShow = AppUtils.canShowDirectAd(getAdContext());
                    if (toShow) {
                        if (sharedInterstitialAd != null && sharedInterstitialAd.isLoaded()) {
                            Logger.log(logTag, "interstitialAd Already Loaded");
                            // The count is reset before showing, so the next direct ad needs the
                            // counter to build up again.
                            AppUtils.resetDirectAdCount(getAdContext());
                            sharedInterstitialAd.show();
                            // The listener is set after show(). onAdClosed preloads a replacement
                            // into the static field and only then launches the intent.
                            sharedInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    preloadGoogleInterstitialAd();
                                    if (intent != null) {
                                        activity.startActivityForResult(intent, requestCode);
                                    }
                                }
                            });
                        } else {
                            if (sharedInterstitialAd == null || !sharedInterstitialAd.isLoading()) {
                                preloadGoogleInterstitialAd();
                            }
                            if (intent != null) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        }
                    } else {
                        // When the counter does not allow an ad, a load is started only if no ad
                        // is loaded or loading. This keeps one ready for the launch where the
                        // counter allows it.
                        if (sharedInterstitialAd == null || !(sharedInterstitialAd.isLoaded() || sharedInterstitialAd.isLoading())) {
                            preloadGoogleInterstitialAd();
                        } else if (sharedInterstitialAd == null) {
                            preloadGoogleInterstitialAd();
                        }
                        if (intent != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                } else {
                    if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            } else {
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Facebook counterpart of loadGoogleBannerAd, with the same container lookup,
     * destroy-before-replace and retryPending handling. Here isRetry changes only the retry flag,
     * not the size.
     */
    public void loadFacebookBannerAd(boolean isRetry) {
        Logger.log(logTag, "loadFacebookBannerAdd Call");
        adLoaded = false;
        retryPending = isRetry;
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                int sdk = Build.VERSION.SDK_INT;
                boolean isLollipop = sdk == Build.VERSION_CODES.LOLLIPOP;
                String model = Build.MODEL;
                boolean isNexus = model.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Reads R.bool.is_tablet, which resource qualifiers can set per device class.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        Logger.log("LocalBaseActivity", "isRetry: " + isRetry);
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        }
        if (isRetry) {
            facebookBannerAd = new com.facebook.ads.AdView(getAdContext(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBannerAd = new com.facebook.ads.AdView(getAdContext(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        facebookBannerAd.setAdListener(facebookAdListener);
        // As with the Google banner, the load starts before the view is added to the container.
        facebookBannerAd.loadAd();
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(facebookBannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * rotateRunnable reads this value each time it runs, so a change takes effect on its next run.
     */
    protected void setRotateData(boolean rotateData) {
        this.rotateData = rotateData;
    }

    /**
     * Entry point for banners in a subclass. Unlike the two loaders, it forces software rendering
     * for any SDK from Lollipop onward, not just Lollipop itself.
     */
    public void setupAdView(int layoutId) {
        boolean isRotateInSingleBanner = AppUtils.getPrefBoolean(getAdContext(), "rotate_data", false);
        setRotateData(isRotateInSingleBanner);
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(layoutId);
            try {
                int sdk = Build.VERSION.SDK_INT;
                boolean isLollipop = sdk >= Build.VERSION_CODES.LOLLIPOP;
                String model = Build.MODEL;
                boolean isNexus = model.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        try {
            if (AppUtils.isNetApplicationOnline(getAdContext())) {
                // Ads are shown only when AppUtils reports the app online, there is no
                // subscription or no-ads purchase, and a network is available; any other case
                // hides every ad.
                if (!AppUtils.isSubscribedApp(getAdContext()) && !AppUtils.isNoAdsPurchased(getAdContext()) && AppUtils.isNetworkAvailable(getAdContext())) {
                    // Showing Ads
                    handler.removeCallbacks(showBannerRunnable);
                    // Removing before posting means repeated setupAdView calls leave one pending
                    // run, 1.5 s after the latest call.
                    handler.postDelayed(showBannerRunnable, 1500);
                } else {
                    // Hiding Ads
                    hideAllAds();
                }
            } else {
                // Hiding Ads
                hideAllAds();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Cancels all three runnables in every case. The container is emptied only when
     * "reload_ad_view" is false: GONE frees its layout space, INVISIBLE keeps it. No ad view is
     * destroyed here.
     */
    public void hideAdView(boolean isRemoveAdLayout) {
        try {
            handler.removeCallbacks(showBannerRunnable);
            handler.removeCallbacks(retryShowBannerRunnable);
            handler.removeCallbacks(rotateRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            boolean isReload = AppUtils.getPrefBoolean(getAdContext(), "reload_ad_view", false);
            if (!isReload) {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    if (isRemoveAdLayout) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    } else {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Requests only the permission whose rationale applies, write before read. When neither
     * applies, the first call asks for both; later calls open the settings dialog, because the
     * system no longer shows the prompt once the user has chosen not to be asked again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestPermissionCode) {
        boolean isFirstTime = AppUtils.getPrefBoolean(getAdContext(), "firstTimePermission", true);
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getAdContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Show Dialog to ask Permission
            android.support.v4.app.ActivityCompat.requestPermissions(getAdContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestPermissionCode);
        } else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getAdContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            android.support.v4.app.ActivityCompat.requestPermissions(getAdContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestPermissionCode);
        } else if (isFirstTime) { // First time permission Asking
            // The flag is cleared before requesting, so every later call with no rationale goes to
            // the settings dialog.
            AppUtils.putPrefBoolean(getAdContext(), "firstTimePermission", false);
            android.support.v4.app.ActivityCompat.requestPermissions(getAdContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestPermissionCode);
        } else {
            permissionHelper.showSettingsDialog(getAdContext());
        }
    }


    /**
     * The ProgressView is created once and recoloured on every show from "APP_COLOR_THEME". An
     * unparsable colour string makes Color.parseColor throw before show(), so the view stays
     * hidden and the error is logged.
     */
    public void toggleProgressView(boolean isVisible) {
        if (isVisible) {
            try {
                if (progressView == null) {
                    progressView = new ProgressView(getAdContext());
                }
                String colorPrimaryDark = AppUtils.getPrefString(getAdContext(), "APP_COLOR_THEME", "#424242");
                progressView.setColor(Color.parseColor(colorPrimaryDark));
                progressView.show();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                if (progressView != null) {
                    progressView.hide();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }


    /**
     * Public and not final, so a subclass override changes the context used for every ad,
     * preference and permission call in this class.
     */
    public FragmentActivity getAdContext() {
        return this;
    }

    /**
     * Has two modes. With "reload_ad_view" true it rebuilds a per-activity banner, but only when
     * bannerAdView is null or adLoaded is false. It always uses isRetry=true so one fallback to
     * the other network is allowed. Otherwise it puts the shared AddUtils view into an emptied,
     * visible container.
     */
    protected void reloadAdView() {
        if (AppUtils.isNetworkAvailable(getAdContext())) {
            if (adContainer != null) {
                try {
                    boolean shouldReload = AppUtils.getPrefBoolean(getAdContext(), "reload_ad_view", false);
                    if (shouldReload) {
                        if (bannerAdView == null || !adLoaded) {
                            // Pick the banner provider
                            if (AppUtils.getAdProvider(getApplicationContext()) == 1) {
                                // Provider 1 and any value other than 2 select Google; only 2
                                // selects Facebook.
                                loadGoogleBannerAd(true);
                                return;
                            } else if (AppUtils.getAdProvider(getApplicationContext()) == 2) {
                                loadFacebookBannerAd(true);
                                return;
                            } else {
                                loadGoogleBannerAd(true);
                                return;
                            }
                        }
                    } else {
                        Logger.log(logTag, "AddUtils.getAdView Call");
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.VISIBLE);
                        View view = AddUtils.getAdView(getAdContext());
                        adContainer.addView(view);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Runs only when connected. Outcomes: reload mode rebuilds via reloadAdView. An available
     * shared view is shown, marked loaded and rotation is scheduled 3 s later. Otherwise the
     * container is hidden, a shared view load is started, and this method is retried 1.5 s later
     * through retryShowBannerRunnable.
     */
    protected void showBannerAd() {
        if (AppUtils.isNetworkAvailable(getAdContext())) {
            // The pending retry is cancelled before deciding, so at most one retry is ever queued.
            handler.removeCallbacks(retryShowBannerRunnable);
            boolean shouldReloadAnyCondition = AppUtils.getPrefBoolean(getAdContext(), "reload_ad_view", false);
            if (shouldReloadAnyCondition) {
                reloadAdView();
            } else if (AddUtils.isAdViewAvailable(getAdContext())) {
                reloadAdView(); // IF Ad View Already Available
                adLoaded = true;
                handler.removeCallbacks(rotateRunnable);
                handler.postDelayed(rotateRunnable, 3000);
            } else {
                adLoaded = false;
                if (adContainer != null) {
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                }
                AddUtils.loadAdView(getAdContext());// IF Ad View Not Available
                // The retry loop goes on every 1.5 s while a network is available and the shared
                // view is not. It ends when the view becomes available, when the network check
                // fails (nothing is reposted), or when hideAdView, hideAllAds or onDestroy cancel
                // it.
                handler.postDelayed(retryShowBannerRunnable, 1500);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(showBannerRunnable);
            handler.removeCallbacks(retryShowBannerRunnable);
            handler.removeCallbacks(rotateRunnable);
            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
            if (facebookBannerAd != null) {
                facebookBannerAd.destroy();
                facebookBannerAd = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            if (AddUtils.isAdViewCreated(getAdContext())) {
                if (AddUtils.isAdViewAvailable(getAdContext())) {
                    AddUtils.pauseAdView(getAdContext());
                }
            }
            if (bannerAdView != null) {
                bannerAdView.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // super.onResume runs first, the reverse of onPause, where super runs last.
        super.onResume();
        try {
            if (AddUtils.isAdViewCreated(getAdContext())) {
                if (AddUtils.isAdViewAvailable(getAdContext())) {
                    AddUtils.resumeAdView(getAdContext());
                }
            }
            if (bannerAdView != null) {
                bannerAdView.resume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Acts only when a container exists and adLoaded is true. The rotate counter is incremented on
     * every such call. When canShowRotateAd allows, rotationIdle is set to false and
     * rotateRunnable is posted at once. So with "rotate_data" false the banner hides for 3 s and
     * then returns, and with it true the banner is simply kept visible.
     */
    public void rotateAd() {
        try {
            Logger.log(logTag, "rotateAd Call");
            if (adContainer != null && adLoaded) {
                Logger.log(logTag, "rotateAd Call with add loaded");
                AppUtils.incrementRotateCount(getAdContext());
                boolean canShow = AppUtils.canShowRotateAd(getAdContext());
                if (canShow) {
                    boolean isRotate = AppUtils.getPrefBoolean(getAdContext(), "rotate_data", false);
                    setRotateData(isRotate);
                    Logger.log(logTag, "canShowRotateAd Now");
                    rotationIdle = false;
                    handler.removeCallbacks(rotateRunnable);
                    handler.post(rotateRunnable);

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Cancels pending runnables, empties and hides the container, and destroys the shared and
     * Google banners. The Facebook banner is released only in onDestroy, on its own error or when
     * a new one replaces it.
     */
    public void hideAllAds() {
        // The inner try lets a failure in AddUtils still be logged without skipping the outer
        // handling. adLoaded is cleared so rotateAd does nothing until a banner loads again.
        try {
            handler.removeCallbacks(showBannerRunnable);
            handler.removeCallbacks(retryShowBannerRunnable);
            handler.removeCallbacks(rotateRunnable);
            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }
            try {
                if (AddUtils.isAdViewCreated(getAdContext())) {
                    if (AddUtils.isAdViewAvailable(getAdContext())) {
                        AddUtils.destroyAdView(getAdContext());
                    }
                }
                adLoaded = false;
                if (bannerAdView != null) {
                    bannerAdView.destroy();
                    bannerAdView = null;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * With "show_progress" true it always tries an interstitial. Otherwise it tries one only when
     * "direct_position" is 0, the case in which startActivityWithAd skips the shared interstitial.
     */
    public void showInterstitialIfNeeded() {
        boolean showProgress = AppUtils.getPrefBoolean(getAdContext(), "show_progress", false);
        if (showProgress) {
            showInterstitialAd();
        } else if (AppUtils.isNetApplicationOnline(getAdContext()) && !AppUtils.isSubscribedApp(getAdContext())&&!AppUtils.isNoAdsPurchased(getAdContext()) && AppUtils.isNetworkAvailable(getAdContext())) {
            boolean directAdsOff = AppUtils.getPrefInt(getAdContext(), "direct_position", 5) == 0;
            if (directAdsOff) {
                showInterstitialAd();
            }
        }

    }

    /**
     * Preloads the shared interstitial only in the case where startActivityWithAd can use it:
     * "show_progress" false, the ad gates passing, and "direct_position" non-zero.
     */
    public void preloadInterstitialIfNeeded() {
        boolean showProgress = AppUtils.getPrefBoolean(getAdContext(), "show_progress", false);
        if (showProgress) {
        } else if (AppUtils.isNetApplicationOnline(getAdContext()) && !AppUtils.isSubscribedApp(getAdContext())&&!AppUtils.isNoAdsPurchased(getAdContext()) && AppUtils.isNetworkAvailable(getAdContext())) {
            boolean directAdsOn = AppUtils.getPrefInt(getAdContext(), "direct_position", 5) != 0;
            if (directAdsOn) {
                preloadGoogleInterstitialAd();
            }
        }

    }

    /**
     * Both counters are incremented before canShowInterstitial, so this request counts toward the
     * decision. Exceptions from the checks or the load are logged.
     */
    public void showInterstitialAd() {
        try {
            if (AppUtils.isNetApplicationOnline(getAdContext())) {
                if (!AppUtils.isSubscribedApp(getAdContext())&&!AppUtils.isNoAdsPurchased(getAdContext()) && AppUtils.isNetworkAvailable(getAdContext())) {
                    AppUtils.incrementSessionCount(getAdContext());
                    AppUtils.incrementInterstitialCount(getAdContext());
                    boolean canShowInterstitial = AppUtils.canShowInterstitial(getAdContext());
                    if (canShowInterstitial) {
                        tryShowInterstitial();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Protected hook between the counter checks and the actual load, with its own exception
     * logging.
     */
    protected void tryShowInterstitial() {
        try {
            loadAndShowInterstitial();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the per-activity ad when it is already loaded. Otherwise it shows the progress dialog,
     * builds and loads a new ad, and shows it from onAdLoaded. The dialog is dismissed on open,
     * failure or load, so it never outlives the request.
     */
    protected void loadAndShowInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Logger.log(logTag, "interstitialAd Loaded");
            interstitialAd.show();
        } else {
            Logger.log(logTag, "interstitialAd Load");
            toggleProgressDialog(true);
            // Created with this rather than getAdContext(), unlike the shared interstitial.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(ShareUtils.testDeviceId1).addTestDevice(ShareUtils.testDeviceId2).addTestDevice(ShareUtils.testDeviceId3).build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        toggleProgressDialog(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {
                        toggleProgressDialog(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        toggleProgressDialog(false);
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Below Android M, permissions are granted at install time, so the result is true. From M
     * onward both permissions must be granted; read is checked only after write passes.
     */
    public boolean hasStoragePermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalPerm = android.support.v4.content.ContextCompat.checkSelfPermission(getAdContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalPerm != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            } else {
                int hasReadExternalPerm = android.support.v4.content.ContextCompat.checkSelfPermission(getAdContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasReadExternalPerm != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                }
            }
        }
        return hasPermission;
    }
}
