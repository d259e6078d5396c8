/*
 * Runs the app's start screen: it binds and positions the home buttons from the screen size,
 * starts a native ad, an interstitial and a more-apps catalog request on create, and routes taps
 * to photo picking, saved works, ideas lists, sharing and rating. The photo flows share
 * cameraImageFile: captureImage or pickImageFromGallery start an external activity under request
 * code 191 or 292, onActivityResult resolves the image into that field, and onCapturedImageReady
 * hands its path to Edit_photo under code 9824. Each storage-gated action passes a RequestCodes
 * value to requestStoragePermission, and onRequestPermissionsResult uses that value to resume the
 * action tied to it once permission is held. Whenever interstitialAd2 is reassigned, the previous
 * ad is destroyed first.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.peldalio.pixelapps.forpowerrangers.R;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.BackPressGuard;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ResourceCleaner;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.peldalio.pixelapps.forpowerrangers.Idea.AppInfo;
import com.peldalio.pixelapps.forpowerrangers.Idea.ideaGrid;
import com.peldalio.pixelapps.forpowerrangers.adapter.IdeaListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseAdActivity implements View.OnClickListener {
    /**
     * Filled by bindViews and sized by layoutViews, so bindViews must run first or layoutViews
     * dereferences null views.
     */
    ImageView imgMenu, imgStart, imgWhatsDp, imgSavedPhoto, img_lets_start, img_ideas, img_save_photo,
            img_more_app, img_rate_us, menu_logo;
    /**
     * Shared photo target: captureImage creates it before launching the camera, onActivityResult
     * may replace it with a resolved gallery or camera path or set it to null, and
     * onCapturedImageReady reads it.
     */
    File cameraImageFile;
    /**
     * Set to true by openPhotoEditor just before Edit_photo is launched.
     */
    boolean cropPending = false;
    /**
     * Set by layoutViews from the default display and used only as the base for its percentage
     * sizes and positions.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Left null if initImageLoader fails, which makes checkDailyUpdate skip its cache clearing.
     */
    ImageLoader imageLoader;
    //-----------------------------more Apps--------------------------------------
    private Activity activity;
    RecyclerView recyclerView;
    /**
     * Rebuilt empty on each loadMoreApps call and filled from the response; the item click
     * listener reads it by adapter position, so the list and the adapter must stay in step.
     */
    private ArrayList<AppInfo> ideaList;
    private TextView tvAdvertising;
    private NativeAdsManager nativeAdsManager;
    private NativeAdScrollView nativeAdLayout;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Shared by tryShowInterstitial and the two ideas tap branches; each of them destroys the
     * current object before building a new one.
     */
    public InterstitialAd interstitialAd2;
    /**
     * Posted by onActivityResult 2000 ms after a return from ShareUtils.REQUEST_STORE and removed
     * in onDestroy, so it never runs after the activity is destroyed.
     */
    Runnable connectionCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Only preloads when a network is up at run time; otherwise the run does nothing and
            // is not rescheduled.
            if (AppUtils.isNetworkAvailable(getAdContext()))
                preloadInterstitialIfNeeded();
        }
    };

    private void handleNotificationIntent() {
        // With no extras at all the stored notification_open value is left unchanged from any
        // earlier launch.
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Only the key's presence counts; the extra's value is never read, so any notify_open
            // extra stores 1.
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.putInt(getAdContext(), "notification_open", 1);
            } else {
                AppUtils.putInt(getAdContext(), "notification_open", 0);
            }
        }
    }

    private void bindViews() {
        // Every button but img_more_app, img_rate_us and menu_logo gets this activity as its click
        // listener, so their taps reach onClick.
        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(this);
        img_lets_start = (ImageView) findViewById(R.id.img_lets_start);
        img_lets_start.setOnClickListener(this);
        imgStart = (ImageView) findViewById(R.id.imgStart);
        imgStart.setOnClickListener(this);
        imgWhatsDp = (ImageView) findViewById(R.id.imgWhatsDp);
        imgWhatsDp.setOnClickListener(this);
        imgSavedPhoto = (ImageView) findViewById(R.id.imgSavedPhoto);
        imgSavedPhoto.setOnClickListener(this);
        img_ideas = (ImageView) findViewById(R.id.img_ideas);
        img_ideas.setOnClickListener(this);
        img_save_photo = (ImageView) findViewById(R.id.img_save_photo);
        img_save_photo.setOnClickListener(this);
        img_more_app = (ImageView) findViewById(R.id.img_more_app);
        img_rate_us = (ImageView) findViewById(R.id.img_rate_us);
        menu_logo = (ImageView) findViewById(R.id.menu_logo);
    }

    /**
     * Sizes are percentages of the screen in integer arithmetic, so results round down; on a 1080
     * x 1920 screen menu_logo becomes 216 x 384 px placed at (324, 324).
     */
    private void layoutViews() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        menu_logo.setLayoutParams(params);
        menu_logo.setX((screenWidth * 30 / 100));
        // Y offsets here are computed from screenWidth, like the X offsets, so positions scale
        // with width alone.
        menu_logo.setY((screenWidth * 30 / 100));
        params = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        // This replaces the params on the line above; img_lets_start and img_ideas both use these
        // 10% x 7% params, for example 108 x 134 px on 1080 x 1920.
        params = new RelativeLayout.LayoutParams(screenWidth * 10 / 100, screenHeight * 7 / 100);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 6 / 100);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 8 / 100);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 7 / 100);
        img_lets_start.setLayoutParams(params);
        img_ideas.setLayoutParams(params);
        img_save_photo.setLayoutParams(params1);
        img_more_app.setLayoutParams(params3);
        img_rate_us.setLayoutParams(params2);
        img_rate_us.setX((screenWidth * 28 / 100));
        // On a 1080 px wide screen this places img_rate_us at Y = 1080 * 107 / 100 = 1155 px.
        img_rate_us.setY((screenWidth * 107 / 100));
        img_save_photo.setX((screenWidth * 18 / 100));
        img_save_photo.setY((screenWidth * 78 / 100));
        img_ideas.setX((screenWidth * 71 / 100));
        img_ideas.setY((screenWidth * 77 / 100));
        img_lets_start.setX((screenWidth * 45 / 100));
        // On a 1080 px wide screen img_lets_start lands at (486, 615).
        img_lets_start.setY((screenWidth * 57 / 100));
        img_more_app.setX((screenWidth * 60 / 100));
        img_more_app.setY((screenWidth * 108 / 100));
    }

    /**
     * Shares a plain-text store link built from this app's package name, so the link follows
     * whatever package the build uses.
     */
    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String appLink = "https://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, appLink);
        // The chooser lets the user pick the target app each time rather than reusing a default.
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    private void openMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        // The market scheme needs an installed store app to handle it; when none exists
        // startActivity throws and the catch below shows a toast instead of crashing.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A failure leaves imageLoader null, and checkDailyUpdate then clears no cache.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Four choices each open ideaGrid with a different url_path extra under REQUEST_IDEAS; love
     * and English also start loadInterstitialAd first, while hug and Hindi do not.
     */
    private void showLanguageDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getAdContext()));
        // It must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no window nothing is inflated or shown, so the tap has no visible effect.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The transparent window fills the screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View content = getLayoutInflater().inflate(R.layout.dialog_idea, null);
            ImageView iv_close_dialog = (ImageView) content.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_love = (LinearLayout) content.findViewById(R.id.ll_love);
            LinearLayout ll_english = (LinearLayout) content.findViewById(R.id.ll_english);
            LinearLayout ll_hug = (LinearLayout) content.findViewById(R.id.ll_hug);
            LinearLayout ll_hindi = (LinearLayout) content.findViewById(R.id.ll_hindi);
            // The views were found in the inflated content before it is set, so the listeners
            // below attach to the views the dialog shows.
            dialog.setContentView(content);
            dialog.show();
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ll_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad is requested before the dialog closes and the grid starts, so it can
                    // appear over ideaGrid once loaded.
                    loadInterstitialAd();
                    dialog.dismiss();
                    // Permission is checked again on each tap; when missing, REQUEST_IDEAS makes
                    // onRequestPermissionsResult call onIdeasClicked, which reopens this dialog
                    // rather than the chosen list.
                    if (!hasStoragePermission()) {
                        requestStoragePermission(RequestCodes.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getAdContext(), ideaGrid.class);
                            intent.putExtra("url_path", "love");
                            startActivityForResult(intent, RequestCodes.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });

            ll_english.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadInterstitialAd();
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(RequestCodes.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getAdContext(), ideaGrid.class);
                            intent.putExtra("url_path", "English");
                            startActivityForResult(intent, RequestCodes.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
            ll_hug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(RequestCodes.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getAdContext(), ideaGrid.class);
                            intent.putExtra("url_path", "hug");
                            startActivityForResult(intent, RequestCodes.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
            ll_hindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(RequestCodes.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getAdContext(), ideaGrid.class);
                            intent.putExtra("url_path", "Hindi");
                            startActivityForResult(intent, RequestCodes.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches a JSON catalog by POST from the more_apps_url preference plus catalog.php, falling
     * back to the built-in base URL, and shows it through showMoreAppsList on success.
     */
    private void loadMoreApps() {
        ideaList = new ArrayList<AppInfo>();
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, AppUtils.getPrefString(activity, "more_apps_url", "https://apps.example/moreapps/") + "catalog.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    System.out.println("response -->  " + res);
                    JSONObject object = new JSONObject(res);
                    // optJSONArray returns null when FontView is absent; the loop then throws, the
                    // catch logs it, and no list is shown.
                    JSONArray jsonArray = object.optJSONArray("FontView");
                    System.out.println("jsonArray -->  " + jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // optString yields an empty string for missing keys, so an entry with
                        // missing fields still becomes an AppInfo rather than failing the whole
                        // list.
                        ideaList.add(new AppInfo(jsonObject.optString("name"), jsonObject.optString("logo"), jsonObject.optString("package"), jsonObject.optString("image")));
                    }
                    // Runs on Volley's main-thread delivery, so it can touch views directly.
                    showMoreAppsList();
                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        }) {
        };
        // 60000 ms timeout with one retry and backoff multiplier 1.0, so the retry waits 60000 +
        // 60000 * 1.0 = 120000 ms before giving up.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0F));
        // Each call builds a new request queue for this one request.
        Volley.newRequestQueue(activity).add(stringRequest);
    }

    private void showMoreAppsList() {
        // Shown again here because onCreate already made it visible; on a failed request it stays
        // visible with an empty list.
        tvAdvertising.setVisibility(View.VISIBLE);
        IdeaListAdapter rcAdapter = new IdeaListAdapter(activity, ideaList);
        recyclerView.setAdapter(rcAdapter);
        rcAdapter.setOnItemClickListener(new IdeaListAdapter.OnIdeaClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                String packageName = ideaList.get(position).getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the store page over https for the tapped entry's package, so any handler
                // for web URLs can take it.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
            }
        });
    }

    private void showPopupMenu(View v) {
        // Anchored to imgMenu whatever view was passed in; v is not used.
        PopupMenu popup = new PopupMenu(this, imgMenu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_more, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share:
                        shareApp();
                        break;
                    case R.id.m_rate:
                        openMarket();
                        break;
                    case R.id.m_more:
                        try {
                            // The progress view turned on here is turned off again by
                            // onActivityResult or onBackPressed.
                            toggleProgressView(true);
                            ShareUtils.openMoreApps(getAdContext());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                }
                // Returning true marks every item, including unmatched ids, as handled.
                return true;
            }
        });
        popup.show();
    }

    private void openPhotoEditor(String imagePath) {
        // Both null and empty paths go to the not-found message rather than the editor.
        if (imagePath != null && imagePath.length() != 0) {
            Logger.log(logTag, "cropp_path::" + imagePath);
            cropPending = true;
            Intent intent = new Intent(getAdContext(), Edit_photo.class);
            intent.putExtra("image_uri", imagePath);
            // Request code 9824 is matched in onActivityResult: a RESULT_OK return finishes this
            // screen, any other result shows an interstitial.
            startActivityForResult(intent, 9824);
        } else {
            permissionHelper.showMessage(getAdContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Called directly or as the end of the ideas ad flow; without storage permission it requests
     * REQUEST_IDEAS, whose grant calls back into this method.
     */
    public void onIdeasClicked() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.REQUEST_IDEAS);
        } else {
            try {
                showLanguageDialog();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Builds a new ad object on each call, replacing any earlier one. The listener's onAdLoaded()
     * callback calls show() on it, so the ad shows as soon as that callback fires.
     */
    public void loadInterstitialAd() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }
        });
    }

    public void captureImage() {
        try {
            // Turned off again at the top of onActivityResult when the camera returns.
            toggleProgressView(true);
            Intent takePictureIntent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Asks the camera app to finish itself after capture so control comes back here.
            takePictureIntent.putExtra("android.intent.extra.finishOnCompletion", true);
            // The file is created before launch so the camera can write the full-size image into
            // it; onActivityResult checks whether it exists afterwards.
            cameraImageFile = AppUtils.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(logTag, "SDK >= N " + Build.VERSION_CODES.N);
                Uri fileUri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getApplicationContext().getPackageName()
                                + ".provider", cameraImageFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            } else {
                Logger.log(logTag, "SDK: " + Build.VERSION.SDK_INT);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
            }
            // Request code 191 is handled in onActivityResult, which falls back to the returned
            // data URI when the file was not written.
            startActivityForResult(takePictureIntent, 191);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public void pickImageFromGallery() {
        try {
            toggleProgressView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onCapturedImageReady() {
        // Relies on cameraImageFile having been set by captureImage or by onActivityResult; a
        // missing file shows the not-found message instead of opening the editor.
        if (cameraImageFile != null && cameraImageFile.exists()) {
            String file_path = cameraImageFile.getAbsolutePath();
            Logger.log(logTag, "file_path::" + file_path);
            openPhotoEditor(file_path);
        } else {
            permissionHelper.showMessage(getAdContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }

    }

    /**
     * Loads a native ad from the com.facebook.ads package. On load, it swaps the native_ad
     * container's contents for the new view. Load errors are ignored.
     */
    public void loadFacebookNativeAd() {
        String placementId = "";
        // Requests up to 5 native ads, which the scroll view created on load pages through.
        nativeAdsManager = new NativeAdsManager(activity, placementId, 5);
        NativeAdsManager.Listener nativeAdListener = new NativeAdsManager.Listener() {
            @Override
            public void onAdError(com.facebook.ads.AdError error) {
            }

            @Override
            public void onAdsLoaded() {
                nativeAdLayout = new NativeAdScrollView(activity, nativeAdsManager, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdContainer = findViewById(R.id.native_ad);
                // Clearing first means a repeated load replaces the earlier ad view instead of
                // stacking another.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdLayout);
            }
        };
        nativeAdsManager.setListener(nativeAdListener);
        nativeAdsManager.loadAds(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }

    public void showPickPhotoDialog() {
        // Full-screen transparent dialog offering camera or gallery; both choices go through the
        // permission-gated start methods.
        Dialog dialog = new Dialog(AppUtils.getDialogContext(getAdContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View content = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);

            TextView title = (TextView) content.findViewById(R.id.tvTitleText);
            // Title and option labels get the app's typefaces from AppUtils before the dialog is
            // shown.
            title.setTypeface(AppUtils.getTitleTypeface(getAdContext()));

            ImageView iv_close_dialog = content.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_select_from_camera = content.findViewById(R.id.ll_select_from_camera);
            LinearLayout ll_select_from_gallery = content.findViewById(R.id.ll_select_from_gallery);

            TextView tv_camera = (TextView) content.findViewById(R.id.tvcamera);
            tv_camera.setTypeface(AppUtils.getTextTypeface(getAdContext()));
            TextView tv_gallery = (TextView) content.findViewById(R.id.tvgallery);
            tv_gallery.setTypeface(AppUtils.getTextTypeface(getAdContext()));
            dialog.setContentView(content);

            dialog.show();

            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            ll_select_from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the gallery flow starts, so a permission
                    // prompt is not covered by it.
                    dialog.dismiss();
                    startGallery();
                }
            });
            ll_select_from_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The camera option checks for camera hardware first and only then runs the
                    // storage permission gate in startCamera.
                    if (!AppUtils.hasCamera(getAdContext())) {
                        permissionHelper.showMessage(getAdContext(), getString(R.string.camera_not_found));
                    } else {
                        startCamera();
                    }
                }
            });
        }
    }

    /**
     * Runs the three cache clears once more than 7 days have passed since last_user_update.
     * The date is stored only after they succeed, so a thrown exception or a null loader leaves
     * it to retry on the next launch. The default date makes the first run always qualify.
     */
    public void checkDailyUpdate() {
        // Dates are stored as dd-MM-yyyy text and converted to yyyy-MM-dd before the day count is
        // taken.
        String last_update = AppUtils.getPrefString(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int day_different = AppUtils.getDaysBetween(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.log(logTag, "last_update:" + last_update);
        Logger.log(logTag, "current_update:" + current_update);
        Logger.log(logTag, "day_different:" + day_different);
        // With last_user_update 01-03-2024 and today 09-03-2024 the count is 8 and the caches
        // clear; at a count of 7 nothing happens.
        if (day_different > 7) {
            try {
                if (imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    imageLoader.clearMemoryCache();
                    AppUtils.putStringPref(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Routes results by request code: 9824 editor, ShareUtils.REQUEST_STORE store return, 191
     * camera, 292 gallery; any exception in the branches is logged rather than crashing the
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every launch that turned the progress view on ends here, so it is cleared before any
        // branch runs, whatever the result.
        toggleProgressView(false);
        try {
            if (requestCode == 9824) {
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK from the editor closes this screen rather than returning to it.
                    getAdContext().finish();
                } else {
                    showInterstitialAd();
                }
            } else if (requestCode == ShareUtils.REQUEST_STORE) {
                // Removing first keeps at most one pending check when the store is returned from
                // more than once.
                handler.removeCallbacks(connectionCheckRunnable);
                handler.postDelayed(connectionCheckRunnable, 2000);
            } else if (requestCode == 191) {
                if (resultCode == Activity.RESULT_OK) {
                    // The data URI is only consulted when the camera did not write into the
                    // prepared file.
                    if ((cameraImageFile == null || !cameraImageFile.exists()) && data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        Logger.log(logTag, "fileUri Temp : " + fileUri.getPath());
                        String selectedImagePath = FileUtils.getPath(getAdContext(), fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            cameraImageFile = new File(selectedImagePath);
                            Logger.log(logTag, "fileUri : " + cameraImageFile.getAbsolutePath());
                        }
                    }
                    // Runs even when the fallback fails, so a missing file shows the not-found
                    // message.
                    onCapturedImageReady();
                }
            } else if (requestCode == 292) {
                if (resultCode == Activity.RESULT_OK) {
                    // When the path cannot be resolved, the not-found message shows.
                    cameraImageFile = null;
                    if (data != null && data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        Logger.log(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
                        String selectedImagePath = FileUtils.getPath(getAdContext(), tmp_fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            Logger.log(logTag, "selectedImagePath : " + selectedImagePath);
                            cameraImageFile = new File(selectedImagePath);
                            Logger.log(logTag, "fileUri : " + cameraImageFile.getAbsolutePath());
                        }
                    }
                    // Runs even with no data, which then shows the not-found message.
                    onCapturedImageReady();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears any progress view left on from a pending external launch before leaving.
        toggleProgressView(false);
        // Both branches end the same way: with a network this opens ExitMoreApp and finishes,
        // without one it takes the default back behavior; only an inactive guard is armed.
        if (BackPressGuard.isActive()) {
            if (AppUtils.isNetworkAvailable(this)) {
                Intent i = new Intent(this, ExitMoreApp.class);
                startActivity(i);
                finish();
                // Called after startActivity and finish so the slide animation applies to this
                // transition.
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        } else {
            // Arms the guard for 3000 ms.
            BackPressGuard.activate(3000);
            if (AppUtils.isNetworkAvailable(this)) {
                Intent i = new Intent(this, ExitMoreApp.class);
                startActivity(i);
                finish();
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Counter reset and click tracking run before every tap's own action; a failure there
            // is logged and the tap is still dispatched.
            AppUtils.putInt(getAdContext(), "Common_Counter", 0);
            AppUtils.trackClick(getAdContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
        int id = v.getId();
        // tvAdvertising also uses this listener, but its id has no case, so its taps only reset
        // the counter and track the click.
        switch (id) {
            case R.id.imgStart:
                showPickPhotoDialog();
                break;
            case R.id.imgWhatsDp:
                // The ideas flow waits on this ad. onIdeasClicked runs on a load error
                // (onError) and on onInterstitialDismissed(). A load that never calls back
                // leaves the tap with no effect. The placement id is empty.
                if (interstitialAd2 != null) {
                    interstitialAd2.destroy();
                }
                interstitialAd2 = new InterstitialAd(this, "");
                interstitialAd2.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        onIdeasClicked();
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        interstitialAd2.show();
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        onIdeasClicked();
                    }
                });
                interstitialAd2.loadAd();
                break;
            case R.id.imgSavedPhoto:
                openMyWorks();
                break;
            case R.id.imgMenu:
                showPopupMenu(v);
                break;
            case R.id.img_lets_start:
                showPickPhotoDialog();
                break;
            case R.id.img_save_photo:
                openMyWorks();
                break;
            case R.id.img_ideas:
                // Same ad-gated ideas flow as the imgWhatsDp branch; destroying the old
                // interstitialAd2 releases the one tryShowInterstitial or an earlier tap left
                // behind.
                if (interstitialAd2 != null) {
                    interstitialAd2.destroy();
                }
                interstitialAd2 = new InterstitialAd(this, "");
                interstitialAd2.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        onIdeasClicked();
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        interstitialAd2.show();
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        onIdeasClicked();
                    }
                });
                interstitialAd2.loadAd();
                break;
        }
    }

    /**
     * Needs a network; with none a toast is shown and the progress view is not turned on.
     */
    public void onClickMoreApps(View view) {
        try {
            if (!AppUtils.isNetworkAvailable(getAdContext())) {
                AppUtils.showToast(getAdContext(), getString(R.string.connection_not_available));
            } else {
                toggleProgressView(true);
                ShareUtils.openMoreApps(getAdContext());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onClickRateUs(View view) {
        try {
            if (!AppUtils.isNetworkAvailable(getAdContext())) {
                AppUtils.showToast(getAdContext(), getString(R.string.connection_not_available));
            } else {
                // Stores -1 under app_open_count before rateApp runs.
                AppUtils.putInt(getAdContext(), "app_open_count", -1);
                toggleProgressView(true);
                ShareUtils.rateApp(getAdContext());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onClickShareApp(View view) {
        try {

            if (!AppUtils.isNetworkAvailable(getAdContext())) {
                AppUtils.showToast(getAdContext(), getString(R.string.connection_not_available));
            } else {
                toggleProgressView(true);
                ShareUtils.shareApp(getAdContext());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before any findViewById, including the one in the native ad
        // callback.
        setContentView(R.layout.activity_spalsh);
        activity = this;
        // The native ad and the interstitial are started before the layout views are bound.
        // loadFacebookNativeAd's callback looks up native_ad itself, so it relies on
        // setContentView above.
        this.loadFacebookNativeAd();
        this.tryShowInterstitial();
        handleNotificationIntent();

        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // For a 1080 x 1920 screen at 480 dpi this stores " (1080 X 1920 Dpi-480)".
            String screen_details = " (" + dm.widthPixels + " X " + dm.heightPixels + " Dpi-" + dm.densityDpi + ")";
            AppUtils.putStringPref(getAdContext(), "screen_information", screen_details);
            String last_user_update_date = AppUtils.getPrefString(getAdContext(), "last_user_ad_update_date", "");
            // Only written when empty, so the key keeps the first launch's date.
            if (last_user_update_date.length() == 0) {
                AppUtils.putStringPref(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // The loader is obtained before checkDailyUpdate, which skips clearing while it is null.
        initImageLoader();
        bindViews();
        layoutViews();

        // The flag is cleared only when permission is already held; otherwise its stored value is
        // left as it was.
        if (hasStoragePermission()) {
            AppUtils.setPermissionFlag(getAdContext(), false);
        }

        checkDailyUpdate();

        // Both preferences are rewritten on every launch of this screen.
        AppUtils.putPrefBoolean(getAdContext(), "show_progress", true);
        AppUtils.putInt(getAdContext(), "direct_position", 5);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvAdvertising = (TextView) findViewById(R.id.tvAdvertising);
        tvAdvertising.setOnClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(SplashActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Without a network no catalog is requested and the advertising label is hidden.
        if (AppUtils.isNetworkAvailable(activity)) {
            loadMoreApps();
            tvAdvertising.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            tvAdvertising.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Cleanup and callback removal share one try, so if cleanup throws the pending
            // connectionCheckRunnable is not removed; the ad is still destroyed and
            // super.onDestroy still runs.
            ResourceCleaner.cleanUp(getAdContext());
            handler.removeCallbacks(connectionCheckRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (interstitialAd2 != null) {
            // Earlier ones were released when the next one replaced them.
            interstitialAd2.destroy();

        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Each branch checks hasStoragePermission again instead of reading grantResults; on denial
        // nothing runs.
        if (requestCode == RequestCodes.REQUEST_MY_WORKS) {
            if (hasStoragePermission()) {
                openMyWorks();
            }
        } else if (requestCode == RequestCodes.REQUEST_GALLERY) {
            if (hasStoragePermission())
                startGallery();
        } else if (requestCode == RequestCodes.REQUEST_CAMERA) {
            if (hasStoragePermission())
                startCamera();
        } else if (requestCode == RequestCodes.REQUEST_IDEAS) {
            // Resumes at the ideas dialog, including for taps that came from a single language
            // option.
            if (hasStoragePermission())
                onIdeasClicked();
        }
    }

    @Override
    public void tryShowInterstitial() {
        if (interstitialAd2 != null) {
            interstitialAd2.destroy();
        }
        interstitialAd2 = new InterstitialAd(this, "");
        interstitialAd2.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                interstitialAd2.show();
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
            }
        });
        interstitialAd2.loadAd();
    }

    /**
     * Without storage permission the camera waits for REQUEST_CAMERA to be granted, after which
     * onRequestPermissionsResult calls this method again.
     */
    public void startCamera() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.REQUEST_CAMERA);
        } else {
            try {
                // captureImage catches its own exceptions, so this catch only covers failures
                // outside it.
                captureImage();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Without storage permission the gallery waits for REQUEST_GALLERY to be granted, after which
     * onRequestPermissionsResult calls this method again.
     */
    public void startGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.REQUEST_GALLERY);
        } else {
            try {
                pickImageFromGallery();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Uses REQUEST_MY_WORKS both for the permission request and for the activity launch;
     * onActivityResult has no branch for this code, so only the permission path reacts to it.
     */
    public void openMyWorks() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.REQUEST_MY_WORKS);
        } else {
            try {
                Intent intent = new Intent(getAdContext(), MyWorksActivity.class);
                startActivityForResult(intent, RequestCodes.REQUEST_MY_WORKS);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
