/*
 * Sets up process-wide state for the app and holds one banner ad that activities share. On startup
 * it saves a user-agent preference made from the system HTTP agent plus the package version,
 * configures the Universal Image Loader singleton and creates a single reusable toast. getAdView
 * builds and loads the banner on first use and, on later calls, detaches it from its old parent so
 * a new screen can add it. The adLoaded flag, set by the ad listener and cleared by loadAd,
 * failure and destroyAdView, decides whether pause and resume do anything and feeds isAdLoading.
 * Two methods ask the media scanner to index a saved file.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
    /**
     * Log tag used by this class's Logger calls, except in onCreate, which logs under its own tag.
     */
    private String tag=getClass().getSimpleName();
   private ArrayList<Object> items=new ArrayList<>();
    private int RETRY_COUNT=0;
    /**
     * The shared banner. It is null until loadAd runs and null again after destroyAdView.
     */
    public AdView adView;
    /**
     * True only after onAdLoaded fires. It is reset by the next loadAd, by a failed load and by
     * destroyAdView.
     */
    public boolean adLoaded=false;
    /**
     * Called from onCreate. The ImageLoader singleton must be initialised before any image is
     * displayed through it. Exceptions are only logged, so a failure here leaves the loader
     * uninitialised but lets startup go on.
     */
    public void initImageLoader() {
        try {
            // With preferExternal set to true, the external app cache is used when it is
            // available, and internal storage otherwise.
            File cacheDir= StorageUtils.getCacheDirectory(getApplicationContext(),true);
            Logger.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());
            // Default display options: cache in memory and on disk, rotate by EXIF data, decode at
            // full 32-bit ARGB, and scale exactly to the target view size.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                    .build();
            // Uses three loader threads. Only one decoded size per image is kept in memory, and
            // the weak memory cache lets the garbage collector reclaim bitmaps. The disk cache has
            // no size limit, so files in cacheDir are never evicted by size.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * One shared toast. A new message replaces the text of the toast on screen instead of queuing
     * another one.
     */
    Toast toast;
    /**
     * Posts the work to the activity's UI thread, so callers on any thread can use it. Duration
     * depends on length: a 40-character message shows briefly, while a 41-character one shows
     * long.
     */
    public void showToast(Activity activity, final String message) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds a toast only if onCreate has not yet created one.
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(message);
                    toast.setDuration(message.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });
    }




    /**
     * Resets adLoaded and replaces adView with a new smart banner built on the given context. It
     * then requests an ad with three test devices registered. The result arrives later through the
     * listener, not as a return value.
     */
    public void loadAd(final Context context) {
        try {
            adLoaded=false;
            adView = new AdView(context);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // A smart banner spans the screen width, and its height depends on the screen size.
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(ShareUtils.testDeviceId1)
                    .addTestDevice(ShareUtils.testDeviceId2)
                    .addTestDevice(ShareUtils.testDeviceId3).build();

            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {
                        adLoaded=false;

                        try {
                            if(adView!=null){
                                adView.destroy();
                            }
                            AppUtils.putPrefBoolean(context,"reload_ad_view",true);
                        }catch (Exception ex){
                            Logger.logException(ex);}
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    // Setting the flag here makes pauseAd, resumeAd and isAdLoading treat the
                    // banner as ready.
                    super.onAdLoaded();adLoaded=true;

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        }catch (Exception e){Logger.logException(e);}
    }
    /**
     * Asks the media scanner to index the file. Once the scan completes, a media-mounted broadcast
     * is sent for the new entry's uri.
     */
    public void refreshGallery( File file) {
        try {
            // A null MIME type lets the scanner infer the type from the file extension. The
            // callback runs once, after the scan finishes.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[] { file.getAbsolutePath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, final Uri uri) {
                Logger.log(tag, "Gallery Refreshed Successfully");
                try {
                    if (path != null) {
                        Logger.log(tag, "Gallery Refreshed path:" + path);
                    }
                    if (uri != null) {
                        Logger.log(tag, "Gallery Refreshed uri:" +uri);


                        // This runs only when the scan returned a uri. With a null uri nothing is
                        // broadcast.
                        MyApplication.this.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                uri));

                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }); } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * Activity A may show the banner, and then activity B asks for it. The view is removed from
     * A's layout and returned for B to add, because a view cannot be added while it still has a
     * parent. If no banner is held, it starts one with loadAd and returns it while it is still
     * loading.
     */
    public AdView getAdView(Context context){
        if(adView!=null) {
            Logger.log(tag, "getAdView:!null");
            try {
                if(adView.getParent()!=null){
                    ViewGroup parentViewGroup = ((ViewGroup) adView.getParent());
                    parentViewGroup.removeView(adView);
                }
            }catch (Exception e){Logger.logException(e);}

        } else{Logger.log(tag, "getAdView:null");loadAd(context);}
        return adView;
    }

    /**
     * Runs the same scan as refreshGallery but only logs the resulting path and uri, with no
     * broadcast.
     */
    public void refreshGalleryLogged( File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[] { file.getAbsolutePath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.log(tag, "Gallery Refreshed Successfully");
                            try {
                                if (uri != null) {
                                    Logger.log(tag, "Gallery Refreshed uri:" +uri);
                                }
                                if (path != null) {
                                    Logger.log(tag, "Gallery Refreshed path:" + path);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }); } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * True whenever a reference is held, whether or not an ad has loaded.
     */
    public boolean hasAdView(){
        return adView!=null;
    }
    /**
     * Detaches the banner from any parent, destroys it, then clears both the reference and the
     * flag, so the next getAdView builds a fresh banner.
     */
    public void destroyAdView(Context context) {
        try {
            Logger.log(tag,"call:addDestory");
            if (adView != null){
                try {
                    if(adView.getParent()!=null){
                        ViewGroup parentViewGroup = ((ViewGroup) adView.getParent());
                        parentViewGroup.removeView(adView);
                    }
                }catch (Exception e){Logger.logException(e);}
                adView.destroy();}
            adView = null;
            adLoaded=false;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * Returns true in two cases: an ad has already loaded, or a request is still in flight. It
     * returns false when no view is held or the view is idle without an ad.
     */
    public boolean isAdLoading(){
        if(adView!=null&&adLoaded){
            Logger.log(tag,"isAdloading:true");
            return true;
        }else  if(adView!=null&&adView.isLoading()){
            Logger.log(tag,"isAdloading:true");
            return true;
        }
        else {
            Logger.log(tag,"isAdloading:false");
            return false;
        }
    }
    public boolean isAdLoaded(){
        return adLoaded;
    }
    /**
     * Resume and pause are skipped while there is no view or the banner is still loading.
     */
    public void resumeAd() {
        if (adView != null&&adLoaded)
            adView.resume();
    }
    public void pauseAd() {
        if (adView != null&&adLoaded)
            adView.pause();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the preference writes below.
        AppUtils.initialize(true,getApplicationContext());
        try {
            // For version code 12 and version name "1.2", the suffix is "(12;1.2)". It is appended
            // to the system agent with no space between them. If the package lookup throws, no
            // user agent is saved.
            String versionSuffix = "(" + (getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode)
                    + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext()
                    .getPackageName(), 0).versionName  + ")";
            // If the http.agent property is absent, string concatenation produces "null(12;1.2)".
            String userAgent = System.getProperty("http.agent") +versionSuffix  ;
            AppUtils.putStringPref(getApplicationContext(),"User_Agent",userAgent);
            Logger.log("onCreate","http.agent:"+AppUtils.getPrefString(getApplicationContext(),"User_Agent",""));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
            // These steps sit outside the try, so the image loader and the toast are set up even
            // when the version lookup fails.
            initImageLoader();
            toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }
}
