/*
 * Runs the photo-editing screen. onCreate reads a picture path from the "image_uri" extra, and
 * bindViews wires one shared click listener before loadImage puts the decoded bitmap into
 * backgroundImage through setMainBitmap. Edits stack on that picture: FilterTask renders lookup
 * effects from originalBitmap, and colour adjustments are live ColorFilters on the ImageView.
 * Stickers and text from child screens or a broadcast sit in canvasView, and brush strokes go to
 * an overlay. Most edits set the edited flag, which makes leaving ask to save; SaveTask then
 * snapshots mainFrame to a file and shares it or finishes.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.peldalio.pixelapps.forpowerrangers.R;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.Brusheffect.BrushResourceManager;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.view.StickerView;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.touch.GestureTouchListener;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.touch.TouchCallback;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.c.ColorFilterUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.dialog.MessageDialogHelper;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.f.SplashResponse;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.peldalio.pixelapps.forpowerrangers.model.LabeledToggle;
import com.peldalio.pixelapps.forpowerrangers.shared.BrushEffectAdapter;
import com.peldalio.pixelapps.forpowerrangers.shared.FilterAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * toggleProgressView, getAdContext, hideAdView, setupAdView, showInterstitialAd, rotateAd,
 * hideAllAds, startActivityWithAd and the storage-permission helpers are called here without being
 * defined in this class, so they come from BaseAdActivity or above it.
 */
public class MagicActivity  extends BaseAdActivity  {

    /**
     * Path of the picture being edited. onCreate sets it from "image_uri" and a gallery pick
     * replaces it, but a crop result does not. When originalBitmap is still null, the remove-all
     * action reloads this path.
     */
    private String imagePath;
    private String tag = getClass().getSimpleName();
    /**
     * The file Crop opens. onCreate sets it from the start path, and it is replaced by each
     * successful gallery pick and by each crop result, so a second Crop works on the first crop's
     * output.
     */
    File photoFile;

    // layout to save
    RelativeLayout mainFrame;

    ImageView backgroundImage;
    ImageLoader imageLoader;

    RelativeLayout canvasView;

    // Bottom Menu and Buttons
    LinearLayout bottomMenu;
    ImageView cropButton;
    ImageView addPhotoButton;
    ImageView emojiButton;
    ImageView textButton;
    ImageView emojiRemoveButton;
    ImageView effectButton;
    ImageView saveButton;
    ImageView magicBrushButton;
    ImageView adjustButton;
    ImageView lockButton;
    ImageView saveEffectIcon;
    ImageView cancelIcon;
    ImageView backIcon;

    // Panels
    private LinearLayout brushPanel;
    private LinearLayout adjustPanel;
    private LinearLayout effectsHor;
    private RecyclerView effectsList;
    private LinearLayout brushEffectsHor;
    private RecyclerView brushEffectsList;

    // Brush Overlay
    private OverlayBrushView brushOverlay;
    private BrushResourceManager brushResources;
    private LinearLayout brushDeleteButton;
    private LinearLayout brushUndoButton;
    private LinearLayout brushDoneButton;

    /**
     * Created and registered in onCreate through registerUpdateReceiver and unregistered in
     * onDestroy; it stays null if registration throws, which unregisterUpdateReceiver checks for.
     */
    UpdateReceiver updateReceiver;

    LinearLayout adjustSeekBarLayout;
    LinearLayout bottomColorView;

    LinearLayout brightnessLayout;
    LinearLayout contrastLayout;
    LinearLayout saturationLayout;
    LinearLayout exposureLayout;
    LinearLayout hueLayout;
    LinearLayout tempLayout;

    View brightnessIndicator;
    View contrastIndicator;
    View saturationIndicator;
    View exposureIndicator;
    View hueIndicator;
    View tempIndicator;

    ImageView brightnessIcon;
    ImageView contrastIcon;
    ImageView saturationIcon;
    ImageView exposureIcon;
    ImageView hueIcon;
    ImageView tempIcon;

    HorizontalScrollView horizontalScroll;
    SeekBar adjustSeekBar;
    ColorSeekBar tempSeekBar;

    private MessageDialogHelper messageHelper = new MessageDialogHelper();
    /**
     * Holds only the save-changes dialog built by showSaveDialog; dismissAlertDialog closes it and
     * resets it to null before a new one is built.
     */
    AlertDialog alertDialog;

    /**
     * Base picture for every lookup effect and for the remove-all action; it is written only by
     * setMainBitmap, so baked colour adjustments never reach it.
     */
    private Bitmap originalBitmap;
    /**
     * Last rendered effect, or the same object as originalBitmap when no effect or effect 0 is
     * chosen; FilterTask returns it, so a failed render shows the previous result again.
     */
    private Bitmap currentBitmap;
    /**
     * Both are created in onCreate before bindViews and reused by every FilterTask, which swaps
     * the lookup bitmap and input image on each run.
     */
    private GPUImage gpuImage;
    private GPUImageLookupFilter lookupFilter;
    /**
     * True while backgroundImage has no touch listener; the picture starts locked and the lock
     * button swaps between this state and a GestureTouchListener wrapping touchListener.
     */
    boolean lockOn = true;

    /**
     * Fetches the image-loader singleton. It must run before bindViews, because bindViews ends
     * with loadImage, and loadBrushThumbs hands the same loader to the brush thumbnail adapter.
     */
    private void initImageLoader(){
        try{
            this.imageLoader = ImageLoader.getInstance();
        }catch(Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Looks up every view of activity_magic and routes all buttons, tabs and panel controls to
     * clickListener, which tells them apart by identity. It needs setContentView done and
     * imagePath set, since its last step loads that path with fitting.
     */
    private void bindViews(){
        // Find all Views
        // layout to save
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);

        // Bottom Menu and Buttons
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        cropButton = (ImageView) findViewById(R.id.img_crop);
        cropButton.setOnClickListener(clickListener);
        addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoButton.setOnClickListener(clickListener);
        emojiButton = (ImageView) findViewById(R.id.img_emoji);
        emojiButton.setOnClickListener(clickListener);
        textButton = (ImageView) findViewById(R.id.img_textplus);
        textButton.setOnClickListener(clickListener);
        effectButton = (ImageView) findViewById(R.id.img_effect);
        effectButton.setOnClickListener(clickListener);
        emojiRemoveButton = (ImageView) findViewById(R.id.img_emojiremove);
        emojiRemoveButton.setOnClickListener(clickListener);
        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(clickListener);
        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(clickListener);
        adjustButton = (ImageView) findViewById(R.id.img_adj);
        adjustButton.setOnClickListener(clickListener);
        magicBrushButton = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushButton.setOnClickListener(clickListener);

        horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);

        // Panels
        brightnessIcon = (ImageView)findViewById(R.id.img_brightness);
        contrastIcon = (ImageView) findViewById(R.id.img_contrast);
        saturationIcon = (ImageView) findViewById(R.id.img_saturation);
        exposureIcon = (ImageView) findViewById(R.id.img_exposure);
        hueIcon = (ImageView) findViewById(R.id.img_hue);
        tempIcon = (ImageView) findViewById(R.id.img_temp);
        cancelIcon = (ImageView)findViewById(R.id.img_cancel);
        cancelIcon.setOnClickListener(clickListener);
        saveEffectIcon = (ImageView)findViewById(R.id.img_saveEffect);
        saveEffectIcon.setOnClickListener(clickListener);
        backIcon = (ImageView) findViewById(R.id.img_back);
        backIcon.setOnClickListener(clickListener);
        adjustSeekBar = (SeekBar)findViewById(R.id.seekbar_adjust);
        tempSeekBar = (ColorSeekBar)findViewById(R.id.seekbar_adjustTemp);

        // Both bar listeners decide what to adjust by which indicator view is visible, so the tab
        // click handlers must show an indicator before the bar moves.
        adjustSeekBar.setOnSeekBarChangeListener(seekListener);
        tempSeekBar.setOnColorChangeListener(colorListener);
        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
        saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);

        brightnessLayout.setOnClickListener(clickListener);
        contrastLayout.setOnClickListener(clickListener);
        saturationLayout.setOnClickListener(clickListener);
        exposureLayout.setOnClickListener(clickListener);
        hueLayout.setOnClickListener(clickListener);
        tempLayout.setOnClickListener(clickListener);
        brightnessIndicator = findViewById(R.id.indicator_brightness);
        contrastIndicator = findViewById(R.id.indicator_contrast);
        saturationIndicator = findViewById(R.id.indicator_saturation);
        exposureIndicator = findViewById(R.id.indicator_exposure);
        hueIndicator = findViewById(R.id.indicator_hue);
        tempIndicator = findViewById(R.id.indicator_temp);

        adjustSeekBarLayout = (LinearLayout)findViewById(R.id.ll_adjustSeekbar);
        bottomColorView = (LinearLayout)findViewById(R.id.bottom_view_color);
        adjustPanel = (LinearLayout) findViewById(R.id.ll_adj);
        brushPanel = (LinearLayout) findViewById(R.id.ll_bursh);

        // Brush Overlay
        brushResources = BrushResourceManager.getInstance(getAdContext());
        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);
        brushDeleteButton = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        brushDeleteButton.setOnClickListener(clickListener);
        brushUndoButton = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        brushUndoButton.setOnClickListener(clickListener);
        brushDoneButton  = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        brushDoneButton.setOnClickListener(clickListener);
        brushEffectsHor = (LinearLayout) findViewById(R.id.brush_effects_hor);
        brushEffectsList = (RecyclerView) findViewById(R.id.brush_effects_layout);
        // Both effect strips use horizontal linear layouts; their adapters are attached later, on
        // first use, by loadBrushThumbs and loadFilters.
        LinearLayoutManager brushLayoutMgr = new LinearLayoutManager(this);
        brushLayoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushEffectsList.setLayoutManager(brushLayoutMgr);
        brushEffectsList.setItemAnimator(new DefaultItemAnimator());

        effectsHor = (LinearLayout) findViewById(R.id.effects_hor);
        adjustPanel = (LinearLayout) findViewById(R.id.ll_adj);
        effectsList = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager effectsLayoutMgr = new LinearLayoutManager(this);
        effectsLayoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsList.setLayoutManager(effectsLayoutMgr);
        effectsList.setItemAnimator(new DefaultItemAnimator());
        // Load Content in the Views
        loadImage(imagePath, true);
    }

    /**
     * Asset URIs for the brush thumbnails; the position of each entry is the index passed to
     * BrushResourceManager.getBrushResource when it is tapped.
     */
    private ArrayList<String> brushThumbPaths = new ArrayList<>();
    /**
     * Set right after loadBrushThumbs starts, so only the first tap on the magic brush button
     * builds the thumbnail list and adapter.
     */
    private boolean brushesLoaded = false;

    /**
     * Shows the progress view and fills brushThumbPaths off the UI thread, then builds the adapter
     * on the UI thread in onPostExecute and hides progress. A tapped brush becomes active after a
     * delay, and drawing is unlocked at that point.
     */
    private void loadBrushThumbs(){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressView(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try{
                    // Clearing first keeps the list at exactly ten entries if this task ever runs
                    // again on the same activity.
                    brushThumbPaths.clear();
                    brushThumbPaths.add("assets://brushthumb/b1.png");
                    brushThumbPaths.add("assets://brushthumb/b2.png");
                    brushThumbPaths.add("assets://brushthumb/b3.png");
                    brushThumbPaths.add("assets://brushthumb/b4.png");
                    brushThumbPaths.add("assets://brushthumb/b5.png");
                    brushThumbPaths.add("assets://brushthumb/b6.png");
                    brushThumbPaths.add("assets://brushthumb/b7.png");
                    brushThumbPaths.add("assets://brushthumb/b8.png");
                    brushThumbPaths.add("assets://brushthumb/b9.png");
                    brushThumbPaths.add("assets://brushthumb/b10.png");

                }catch(Exception e){
                    try{
                        Logger.logException(e);
                    }catch (Exception ee){
                        Logger.logException(ee);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param){
                super.onPostExecute(param);

                BrushEffectAdapter adapter =
                        new BrushEffectAdapter(MagicActivity.this, brushThumbPaths, imageLoader);
                brushEffectsList.setAdapter(adapter);
                adapter.setBrushSelectListener(new BrushEffectAdapter.BrushSelectListener() {
                    @Override
                    public void onBrushSelected(View v, int position) {
                        final int effectOptionIndex = position;
                        // The brush is applied 500 ms after the tap. drawingLocked is a static
                        // field, so unlocking it here affects every OverlayBrushView; for example,
                        // tapping the first thumbnail, b1, sets getBrushResource(0).
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                brushOverlay.setBrush(brushResources.getBrushResource(effectOptionIndex));
                                OverlayBrushView.drawingLocked = false;
                            }
                        }, 500);
                    }
                });
                toggleProgressView(false);
            }

        }.execute();
    }

    /**
     * Opening the adjust panel closes the brush panel at once and fades out the effects strip; a
     * second tap fades the adjust panel out again.
     */
    private void toggleAdjustPanel(){
        brushPanel.setVisibility(View.GONE);
        hideView(effectsHor);
        if(adjustPanel.getVisibility() == View.VISIBLE){
            hideView(adjustPanel);
        }else{
            showView(adjustPanel);
        }
    }

    /**
     * Every tap first shows an interstitial and rotates the ad, then acts only if storage
     * permission is held. Apart from the adjust-tab and brush controls, most actions close the
     * other panels before doing their own work.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInterstitialAd();
            rotateAd();

            // Without storage permission the tap only triggers the request; the chosen action does
            // not run, so the user has to tap again after granting.
            boolean permRequested = false;
            if(!hasStoragePermission()){
                permRequested = true;
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            }
            if(!permRequested){
                // Takes the selected sticker out of edit mode before any action runs.
                clearActiveSticker();
                if (v == cropButton) {
                    adjustPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    try{
                        if(effectsHor.getVisibility() == View.VISIBLE){
                            hideView(effectsHor);
                        }
                        // cropCurrentImage shows a message instead of opening Crop when photoFile
                        // is missing on disk.
                        cropCurrentImage();
                    }catch(Exception e){
                        Logger.logException(e);
                    }
                } else if (v == addPhotoButton) {
                    try{
                        if(effectsHor.getVisibility() == View.VISIBLE){
                            hideView(effectsHor);
                        }
                        openGallery();
                    }catch(Exception e){
                        Logger.logException(e);
                    }
                } else if (v == emojiButton) {
                    adjustPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    try{
                        if(effectsHor.getVisibility() == View.VISIBLE){
                            hideView(effectsHor);
                        }
                        // The banner is hidden while a child screen is open; onActivityResult
                        // calls setupAdView again for request codes 444, 292 and 393. Request 333
                        // has no branch there.
                        hideAdView(false);
                        Intent intent = new Intent(getAdContext(), StickerActivity.class);
                        if(AppUtils.isAdEnabled(getAdContext())){
                            startActivityWithAd(getAdContext(), intent, 333);
                        }else{
                            startActivityForResult(intent, 333);
                        }
                    }catch(Exception e){
                        Logger.logException(e);
                    }
                } else if (v == textButton) {
                    adjustPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    try{
                        if(effectsHor.getVisibility() == View.VISIBLE){
                            hideView(effectsHor);
                        }
                        hideAdView(false);
                        Intent intent = new Intent(getAdContext(), TextActivity.class);
                        if(AppUtils.isAdEnabled(getAdContext())){
                            startActivityWithAd(getAdContext(), intent, 444);
                        }else{
                            startActivityForResult(intent, 444);
                        }
                    }catch(Exception e){
                        Logger.logException(e);
                    }
                } else if (v == effectButton) {
                    adjustPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    try{
                        // The filter list and adapter are built only once; later taps just fade
                        // the strip in or out.
                        if(!effectsLoaded){
                            loadFilters();
                            effectsLoaded = true;
                        }
                    }catch(Exception e){
                        Logger.logException(e);
                    }
                    try{
                        if(effectsHor.getVisibility() == View.VISIBLE){
                            hideView(effectsHor);
                        }else{
                            showView(effectsHor);
                        }
                    }catch(Exception e){
                        Logger.logException(e);
                    }

                } else if (v == emojiRemoveButton) {
                    try{
                        if(effectsHor.getVisibility() == View.VISIBLE){
                            hideView(effectsHor);
                        }
                        // Drops every sticker and text item and puts originalBitmap back in the
                        // ImageView, discarding any effect result or baked adjustment. A live
                        // colour filter stays on the view, and setMainBitmap marks the picture
                        // edited.
                        canvasView.removeAllViews();
                        stickerViews.clear();
                        if(originalBitmap != null){
                            setMainBitmap(originalBitmap);
                        }else{
                            loadImage(imagePath, false);
                        }
                    }catch(Exception e){
                        Logger.logException(e);
                    }
                } else if (v == saveButton) {
                    brushPanel.setVisibility(View.GONE);
                    try{
                        if(effectsHor.getVisibility() == View.VISIBLE){
                            hideView(effectsHor);
                        }
                        // Saves and then shares. shareImage opens SharePhoto with the saved path
                        // and finishes this screen.
                        new SaveTask(true, false).execute(mainFrame);
                    }catch(Exception e){
                        Logger.logException(e);
                    }

                } else if (v == lockButton) {
                    // Unlocking lets GestureTouchListener move the background picture, reporting
                    // through touchListener; locking removes the listener so touches pass through.
                    if(lockOn){
                        lockOn = false;
                        lockButton.setImageResource(R.drawable.btn_unlock);
                        backgroundImage.setOnTouchListener(new GestureTouchListener(touchListener));
                    }else{
                        lockOn = true;
                        lockButton.setImageResource(R.drawable.btn_lock);
                        backgroundImage.setOnTouchListener(null);
                    }
                } else if (v == adjustButton) {
                    toggleAdjustPanel();
                } else if (v == magicBrushButton) {
                    // Brush mode replaces the bottom menu with the brush panel until Done is
                    // tapped; the thumbnails are loaded on the first entry only.
                    clearActiveSticker();
                    hideView(effectsHor);
                    adjustPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);
                    try{
                        if(brushesLoaded == false){
                            loadBrushThumbs();
                            brushesLoaded = true;
                        }
                    }catch(Exception e){
                        Logger.logException(e);
                    }
                } else if (v == brushDeleteButton) {
                    // Delete and Undo act on the overlay's strokes only; the background picture
                    // and stickers are untouched.
                    brushOverlay.clearBrush();
                } else if (v == brushUndoButton) {
                    brushOverlay.undo();
                } else if (v == brushDoneButton) {
                    // Done locks drawing for all overlays through the static flag and brings back
                    // the bottom menu.
                    OverlayBrushView.drawingLocked = true;
                    brushPanel.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                }else if (v == brightnessLayout) {
                    hideIndicators();
                    brightnessIndicator.setVisibility(View.VISIBLE);
                    // Scrolls the tab strip toward the chosen tab; this branch passes the layout,
                    // while the other tabs pass their indicator view.
                    horizontalScroll.requestChildFocus(brightnessLayout, brightnessLayout);
                    syncSeekBarToIndicator();
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    tempSeekBar.setVisibility(View.GONE);
                    if(adjustSeekBarLayout.getVisibility() != View.VISIBLE){
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (v == contrastLayout) {
                    hideIndicators();
                    contrastIndicator.setVisibility(View.VISIBLE);
                    horizontalScroll.requestChildFocus(contrastIndicator, contrastIndicator);
                    syncSeekBarToIndicator();
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    tempSeekBar.setVisibility(View.GONE);
                    if(adjustSeekBarLayout.getVisibility() != View.VISIBLE){
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (v == saturationLayout) {
                    hideIndicators();
                    saturationIndicator.setVisibility(View.VISIBLE);
                    horizontalScroll.requestChildFocus(saturationIndicator, saturationIndicator);
                    syncSeekBarToIndicator();
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    tempSeekBar.setVisibility(View.GONE);
                    if(adjustSeekBarLayout.getVisibility() != View.VISIBLE){
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (v == exposureLayout) {
                    hideIndicators();
                    exposureIndicator.setVisibility(View.VISIBLE);
                    horizontalScroll.requestChildFocus(exposureIndicator, exposureIndicator);
                    syncSeekBarToIndicator();
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    tempSeekBar.setVisibility(View.GONE);
                    if(adjustSeekBarLayout.getVisibility() != View.VISIBLE){
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (v == hueLayout) {
                    hideIndicators();
                    hueIndicator.setVisibility(View.VISIBLE);
                    horizontalScroll.requestChildFocus(hueIndicator, hueIndicator);
                    syncSeekBarToIndicator();
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    tempSeekBar.setVisibility(View.GONE);
                    if(adjustSeekBarLayout.getVisibility() != View.VISIBLE){
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (v == tempLayout) {
                    hideIndicators();
                    tempIndicator.setVisibility(View.VISIBLE);
                    horizontalScroll.requestChildFocus(tempIndicator, tempIndicator);
                    syncSeekBarToIndicator();
                    // Temperature uses the ColorSeekBar in place of the 0 to 200 bar, and
                    // colorListener applies it.
                    adjustSeekBar.setVisibility(View.GONE);
                    tempSeekBar.setVisibility(View.VISIBLE);
                    if(adjustSeekBarLayout.getVisibility() != View.VISIBLE){
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (v == cancelIcon) {
                    // Cancel drops the live filter and closes the bar. Resetting the bar to 100
                    // fires seekListener when the bar was elsewhere, which then sets
                    // ColorFilterUtils' filter for a value of 0.
                    backgroundImage.setColorFilter(Color.TRANSPARENT);
                    makeGone(adjustSeekBarLayout);
                    if(brightnessIndicator.getVisibility() == View.VISIBLE){
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if(contrastIndicator.getVisibility() == View.VISIBLE){
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if(saturationIndicator.getVisibility() == View.VISIBLE){
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if(exposureIndicator.getVisibility() == View.VISIBLE){
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if(hueIndicator.getVisibility() == View.VISIBLE){
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if(tempIndicator.getVisibility() == View.VISIBLE){
                        backgroundImage.setColorFilter(null);
                        tempSeekBar.setColorBarPosition(50);
                    }
                } else if (v == saveEffectIcon) {
                    // Applies only while the bottom colour view is showing. Each branch is
                    // identical: it snapshots the filtered ImageView into a bitmap, clears the
                    // filter and shows the snapshot, so the adjustment is baked into the view.
                    if(bottomColorView.getVisibility() == View.VISIBLE){
                        if(brightnessIndicator.getVisibility() == View.VISIBLE){
                            // The snapshot replaces only the ImageView content. originalBitmap is
                            // unchanged, so a later effect pick or remove-all starts again from
                            // the unadjusted picture.
                            Bitmap editedW = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(editedW);
                            makeGone(adjustSeekBarLayout);
                        } else if(contrastIndicator.getVisibility() == View.VISIBLE){
                            Bitmap editedW = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(editedW);
                            makeGone(adjustSeekBarLayout);
                        } else if(saturationIndicator.getVisibility() == View.VISIBLE){
                            Bitmap editedW = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(editedW);
                            makeGone(adjustSeekBarLayout);
                        } else if(exposureIndicator.getVisibility() == View.VISIBLE){
                            Bitmap editedW = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(editedW);
                            makeGone(adjustSeekBarLayout);
                        } else if(hueIndicator.getVisibility() == View.VISIBLE){
                            Bitmap editedW = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(editedW);
                            makeGone(adjustSeekBarLayout);
                        } else if(tempIndicator.getVisibility() == View.VISIBLE){
                            Bitmap editedW = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(editedW);
                            makeGone(adjustSeekBarLayout);
                        }
                    }
                } else if (v == backIcon) {
                    // With unsaved work the back icon opens the save dialog; otherwise the screen
                    // closes at once.
                    if(edited == true){
                        clearActiveSticker();
                        showSaveDialog();
                    }else{
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Maps the 0 to 200 bar to a signed amount around the neutral midpoint and applies it as a
     * colour filter on backgroundImage. Temperature is not handled here; it has its own bar and
     * listener.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // the bar runs from 0 to 200, 100 meaning no change
            if(brightnessIndicator.getVisibility() == View.VISIBLE){
                Logger.log(tag, "Brightness Adjust Seekbar");
                // Worked values: progress 150 gives 50, progress 40 gives -60, and progress 100
                // gives 0, the neutral setting that syncSeekBarToIndicator starts from.
                int value = progress != 100 ? progress - 100 : 0;
                backgroundImage.setColorFilter(ColorFilterUtils.adjustBrightness(value));
            } else if(contrastIndicator.getVisibility() == View.VISIBLE){
                Logger.log(tag, "Contrast Adjust Seekbar");
                int value = progress != 100 ? progress - 100 : 0;
                backgroundImage.setColorFilter(ColorFilterUtils.adjustContrast(value));
            } else if(saturationIndicator.getVisibility() == View.VISIBLE){
                Logger.log(tag, "Saturation Adjust Seekbar");
                int value = progress != 100 ? progress - 100 : 0;
                backgroundImage.setColorFilter(ColorFilterUtils.adjustSaturation(value));
            } else if(exposureIndicator.getVisibility() == View.VISIBLE){
                Logger.log(tag, "Exposure Adjust Seekbar");
                int value = progress != 100 ? progress - 100 : 0;
                // Exposure and hue take the same signed amount, passed as a float.
                backgroundImage.setColorFilter(ColorFilterUtils.adjustExposure((float) value));
            } else if(hueIndicator.getVisibility() == View.VISIBLE){
                Logger.log(tag, "Hue Adjust Seekbar");
                int value = progress != 100 ? progress - 100 : 0;
                backgroundImage.setColorFilter(ColorFilterUtils.adjustHue((float) value));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Runs only while the temperature tab is active; the picked colour is split into red, green
     * and blue channels, which set the temperature filter.
     */
    ColorSeekBar.OnColorChangeListener colorListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
            if(tempIndicator.getVisibility() == View.VISIBLE){
                Logger.log(tag, "Tempature Adjust Seekbar");
                backgroundImage.setColorFilter(ColorFilterUtils.adjustTemperature(Color.red(color),
                        Color.green(color), Color.blue(color)));
            }
        }
    };

    /**
     * Set after the first effect-button tap starts loadFilters, so the list and adapter are built
     * only once.
     */
    private boolean effectsLoaded = false;
    /**
     * One toggle per effect. At most one is enabled after a pick, and it marks the selected effect
     * in the strip.
     */
    private ArrayList<LabeledToggle> filterItems = new ArrayList<>();
    /**
     * Builds 21 toggles named filter_0 to filter_20, all off. Position 0 means no effect, and
     * position n uses lookup table n-1 in FilterTask.
     */
    private void buildFilterList(){
        filterItems.clear();
        for(int i=0;i<21;i++){
            LabeledToggle toggle = new LabeledToggle(("filter_" + i), false);
            filterItems.add(toggle);
        }
    }

    /**
     * Builds the toggle list off the UI thread, then on the UI thread selects the first entry,
     * attaches the adapter and hooks up selection, with the progress view shown for the whole run.
     */
    private void loadFilters(){

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressView(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try{
                    buildFilterList();
                }catch(Exception e){
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param){
                super.onPostExecute(param);
                // The first entry, no effect, starts highlighted because the picture begins
                // unfiltered.
                if(filterItems.size() > 0){
                    LabeledToggle item = filterItems.get(0);
                    item.enabled = true;
                }
                FilterAdapter adapter = new FilterAdapter(MagicActivity.this, filterItems);
                effectsList.setAdapter(adapter);
                adapter.setFilterSelectListener(new FilterAdapter.FilterSelectListener() {
                    @Override
                    public void onFilterSelected(View v, int position) {
                        // Clears every toggle before enabling the tapped one, so exactly one entry
                        // shows as selected.
                        for(int i=0;i<filterItems.size();i++){
                            LabeledToggle item = filterItems.get(i);
                            item.enabled = false;
                        }
                        LabeledToggle item = filterItems.get(position);
                        item.enabled = true;
                        edited = true;
                        new FilterTask(position).execute();
                    }
                });
                toggleProgressView(false);
            }

        }.execute();
    }

    /**
     * Renders one lookup effect from originalBitmap with GPUImage in the background and shows the
     * result; effects replace each other rather than stacking.
     */
    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Always overwritten by the constructor with the tapped position.
         */
        int filterIndex = 1;

        public FilterTask(int filter_index){
            filterIndex = filter_index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgressView(true);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try{
                // Position 0 restores originalBitmap. Any other position loads the drawable named
                // "lookup" plus position minus one; for example, position 5 uses "lookup4" as the
                // lookup table applied to originalBitmap.
                if(filterIndex == 0){
                    currentBitmap = originalBitmap;
                }else{
                    lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup"+(filterIndex -1), "drawable", getPackageName())));
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(lookupFilter);
                    currentBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            }catch(Exception e){
                Logger.logException(e);
            }
            // If rendering throws, currentBitmap keeps its previous value and is returned anyway,
            // so the last good image is shown again.
            return currentBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap mutatedPhoto){
            super.onPostExecute(mutatedPhoto);
            toggleProgressView(false);
            // A null result, which happens only before any picture has loaded, leaves the
            // ImageView as it is.
            if(mutatedPhoto != null){
                backgroundImage.setImageBitmap(mutatedPhoto);
            }

        }
    }

    /**
     * Listens for the package-prefixed UPDATE_ACTION through LocalBroadcastManager, so only
     * broadcasts sent inside this app process reach UpdateReceiver.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getAdContext().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getAdContext()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped when registration never created the receiver; errors are only logged.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getAdContext()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses the dialog if it is showing, cancels it, and clears the field so that
     * showSaveDialog always starts from no dialog.
     */
    private void dismissAlertDialog(){
        try{
            if(alertDialog != null){
                if(alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        }catch(Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Handles a service status update. It reads the package-prefixed SPLASH_DATA extra as JSON
     * into a SplashResponse, stores blocked and ad-free flags in preferences, and may show an
     * update or service dialog.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // The action is checked again because the string must match the package-prefixed
            // action exactly.
            if (intent.getAction().equals(getAdContext().getPackageName() + ".UPDATE_ACTION")) {
                Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey(getAdContext().getPackageName() + ".SPLASH_DATA")) {
                        String response = bundle.getString(getAdContext().getPackageName() + ".SPLASH_DATA");
                        // An absent or empty response is ignored, leaving all preferences as they
                        // were.
                        if (response != null && response.length() > 0) {
                            Logger.log(tag, "UpdateAppData response:" + response);
                            Type responseType = new TypeToken<SplashResponse>() {}.getType();
                            SplashResponse data = new Gson().fromJson(response, responseType);

                            // Status 1 or 2 means the service is available; ad-free is stored from
                            // adFree, and a value of 1 also hides every ad now.
                            if (data != null && (data.status == 1 || data.status == 2)) {
                                AppUtils.putPrefBoolean(getAdContext(), RequestCodes.PREF_SERVICE_BLOCKED, false);
                                if(data.adFree == 1){
                                    AppUtils.putPrefBoolean(getAdContext(), RequestCodes.PREF_ADS_REMOVED, true);
                                    hideAllAds();
                                }else{
                                    AppUtils.putPrefBoolean(getAdContext(), RequestCodes.PREF_ADS_REMOVED, false);
                                }
                                if(data.notification != null){
                                    //notification data available
                                    if(data.notification.type == 1 || data.notification.type == 2){
                                        // Notification types 1 and 2 show the update dialog only
                                        // when the advertised versionCode is higher than the
                                        // installed one; for example, 12 against an installed 11
                                        // shows it, and 11 does not.
                                        if(data.notification.versionCode > AppUtils.getVersionCode(getAdContext())){
                                            messageHelper.showUpdateDialog(getAdContext(), data.notification.type, data.notification.message);
                                        }
                                    }
                                }

                            }else if(data != null && data.status == 3){
                                // Status 3 marks the service blocked and shows the no-service
                                // dialog; any other status changes nothing.
                                AppUtils.putPrefBoolean(getAdContext(), RequestCodes.PREF_SERVICE_BLOCKED, true);
                                messageHelper.showServiceDialog(getAdContext(), getString(R.string.no_service_available), false, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * makeVisible and makeGone switch visibility at once with no fade, unlike showView and
     * hideView, and they also leave alpha unchanged.
     */
    private void makeVisible(View v){
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps at most one sticker in edit mode: the previous one is taken out before the new one is
     * marked.
     */
    private void setActiveSticker(StickerView sticker){
        try{
            if(activeSticker != null){
                activeSticker.setInEdit(false);
            }
            activeSticker = sticker;
            activeSticker.setInEdit(true);

        }catch(Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Loads a local file through the image loader and hands the bitmap to setMainBitmap, first
     * scaling it to the display width when fit is true. The progress view is shown at start and
     * hidden on every outcome.
     */
    private void loadImage(String path, final boolean fit){
        Logger.log(tag, "file_path:" + path);
        // Removes any cached copy of this file URI, so a file rewritten at the same path, such as
        // a new crop, is decoded again rather than served from cache.
        MemoryCacheUtils.removeFromCache("file://" + path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + path, imageLoader.getDiskCache());
        imageLoader.loadImage(("file://" + path), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                Logger.log(tag, "onLoadingStarted");
                toggleProgressView(true);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Logger.log(tag, "Image Loaded");
                toggleProgressView(false);
                // Fitting is used for the initial picture and crop results; gallery picks and the
                // remove-all fallback keep the loaded size.
                if(fit){
                    float scaleF = computeFitScale(bitmap);
                    bitmap = scaleBitmap(bitmap, scaleF);
                    setMainBitmap(bitmap);
                }else{
                    setMainBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason fail) {
                Logger.log(tag, "onLoadingFailed");
                toggleProgressView(false);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                Logger.log(tag, "onLoadingCancelled");
                toggleProgressView(false);
            }
        });
    }

    /**
     * Gives the ratio of the usable width, display width minus the ImageView's left and right
     * margins, to the bitmap width. For example, 1080 minus 20 and 20 is 1040, and a 2080-wide
     * bitmap gives 0.5; a 520-wide one gives 2.0.
     */
    private float computeFitScale(Bitmap temp){
        int winWidth = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams)backgroundImage.getLayoutParams();
        winWidth = winWidth - (backParams.leftMargin + backParams.rightMargin);
        return ((float)winWidth /temp.getWidth());
    }

    private void makeGone(View v){
        v.setVisibility(View.GONE);
    }

    /**
     * Sends the path as "image_uri" with request code 393; onActivityResult reads the cropped file
     * back from "cropp_path".
     */
    private void openCrop(String path){
        hideAdView(false);
        Intent intent = new Intent(MagicActivity.this, CropActivity.class);
        intent.putExtra("image_uri", path);
        if(AppUtils.isAdEnabled(getAdContext())){
            startActivityWithAd(getAdContext(), intent, 393);
        }else{
            startActivityForResult(intent, 393);
        }
    }

    /**
     * Ignores null. Every accepted bitmap becomes both originalBitmap and currentBitmap and sets
     * edited, so even the first load makes back ask to save.
     */
    private void setMainBitmap(Bitmap temp){
        if(temp != null){
            edited = true;
            originalBitmap = temp;
            currentBitmap = originalBitmap;
            backgroundImage.setImageBitmap(originalBitmap);
        }
    }

    /**
     * Scales both sides by the same factor, truncating to whole pixels. For example, 2080 by 1500
     * at 0.5 becomes 1040 by 750.
     */
    public Bitmap scaleBitmap(Bitmap bitmap1, float scaleF){
        int modifiedHeight = (int)(bitmap1.getHeight() * scaleF);
        int modifiedWidth = (int)(bitmap1.getWidth() * scaleF);
        Bitmap b2 = Bitmap.createScaledBitmap(bitmap1, modifiedWidth, modifiedHeight, true);
        return b2;
    }

    /**
     * Wraps a bitmap in a StickerView filling and centred in canvasView, records it in
     * stickerViews and makes it the one being edited. Null bitmaps are ignored.
     */
    public void addStickerImage(Bitmap bitmap) {
        if(bitmap != null){
            try{
                edited = true;
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bitmap);

                // Removal takes the sticker out of both stickerViews and canvasView so the two
                // stay in step.
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onStickerRemoved() {
                        stickerViews.remove(sticker);
                        canvasView.removeView(sticker);
                    }

                    @Override
                    public void onStickerSelected(StickerView selected) {
                        // Selecting a sticker by touch moves edit mode from the current sticker to
                        // the selected one.
                        activeSticker.setInEdit(false);
                        activeSticker = selected;
                        edited = true;
                        activeSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(sticker, params);
                stickerViews.add(sticker);
                setActiveSticker(sticker);
            }catch(Exception e){
                Logger.logException(e);
            }
        }
    }

    /**
     * StikerEdit hands the chosen emoji sticker back through the "ACTION_DASH" broadcast with its
     * PNG's path as "sticker_path"; while this editor is open it is added as a sticker.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BitmapFactory.decodeFile gives null for an unreadable path, and addStickerImage
            // ignores null, so a bad path adds nothing.
            if ("ACTION_DASH".equals(intent.getAction()) && intent.hasExtra("sticker_path")) {
                addStickerImage(BitmapFactory.decodeFile(intent.getStringExtra("sticker_path")));
            }
        }
    };

    /**
     * Asks whether to save before leaving. Save runs SaveTask with finish set, which closes the
     * screen without sharing, and Discard closes it without saving; the dialog can also be
     * cancelled.
     */
    public void showSaveDialog(){
        try{
            dismissAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getAdContext()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        if(dialog != null){
                            dialog.dismiss();
                        }
                        SaveTask task = new SaveTask(true, true);
                        task.execute(mainFrame);
                    }catch(Exception e){
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        if(dialog != null){
                            dialog.dismiss();
                        }
                        getAdContext().finish();
                    }catch(Exception e){
                        Logger.logException(e);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            // Button colours are set after show(), because AlertDialog buttons exist only once the
            // dialog is shown; a bad theme string throws in parseColor and is only logged, with
            // the dialog already open.
            String themeColor = AppUtils.getPrefString(getAdContext(), "APP_COLOR_THEME", "#424242");
            int accentColor = Color.parseColor(themeColor);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accentColor);
        }catch(Exception e){
            Logger.logException(e);
        }
    }

    /**
     * The name is fixed when the activity is created, as a prefix plus seconds since the epoch, so
     * every save from one editor session uses the same name, at quality 100 as PNG.
     */
    private String saveName = "Rangers Superhero Face Morpher_" + System.currentTimeMillis() / 1000L;
    private int saveQuality = 100;
    private String saveFormat = "png";
    /**
     * Snapshots the given layout to a bitmap in the background, saves it, then on success clears
     * edited and either finishes or shares. Finish takes priority when both flags are set.
     */
    private class SaveTask extends AsyncTask<RelativeLayout, Void, String> {

        final boolean shareAfterSave;
        final boolean finishAfterSave;
        public SaveTask(boolean share, boolean finish){
            shareAfterSave = share;
            finishAfterSave = finish;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgressView(true);
        }

        @Override
        protected String doInBackground(RelativeLayout... contentViews) {
            String result = null;
            try{
                // Both callers pass mainFrame, so the saved image is whatever that layout is
                // drawing at the time.
                Bitmap bitmap = AppUtils.getBitmapFromView(contentViews[0]);
                if(bitmap != null){
                    result = AppUtils.saveBitmap(getAdContext(),bitmap, saveName, saveQuality, saveFormat);
                }
            }catch (Exception e){
                Logger.logError(getAdContext(), "SaveFilesTask", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                toggleProgressView(false);
                // Any non-empty path counts as success; null or empty shows the failure toast and
                // leaves edited set.
                if(result != null && result.length() != 0){
                    edited = false;
                    if(finishAfterSave){
                        getAdContext().finish();
                    }else if(shareAfterSave){
                        shareImage(result);
                    }

                }else{
                    Toast.makeText(getAdContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            }catch(Exception e){
                // The toast also appears if the post-save steps throw.
                Toast.makeText(getAdContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }
    }


    /**
     * Passes the saved file path to SharePhoto as "image_uri" and finishes this editor, so the
     * share screen replaces it.
     */
    public void shareImage(String file_url){
        Intent intent = new Intent(getApplicationContext(), SharePhoto.class);
        intent.putExtra("image_uri", file_url);
        startActivity(intent);
        finish();
    }

    /**
     * Fades the view to transparent over 100 ms and only then sets it INVISIBLE, which keeps its
     * layout space; visibility checks during the fade still see VISIBLE. Before Jelly Bean it is
     * hidden at once.
     */
    public void hideView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(0.0f).setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            v.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Leaves every indicator invisible. The tab handlers then show exactly one, which
     * seekListener, colorListener, Cancel and Save read as the current mode.
     */
    public void hideIndicators(){
        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the bar of the current mode to neutral: 100 out of 200 for the five 0 to 200 modes,
     * or colour position 50 for temperature. If no indicator is visible, neither bar changes.
     */
    public void syncSeekBarToIndicator(){
        if(brightnessIndicator.getVisibility() == View.VISIBLE){
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if(contrastIndicator.getVisibility() == View.VISIBLE){
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if(saturationIndicator.getVisibility() == View.VISIBLE){
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if(exposureIndicator.getVisibility() == View.VISIBLE){
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if(hueIndicator.getVisibility() == View.VISIBLE){
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if(tempIndicator.getVisibility() == View.VISIBLE){
            tempSeekBar.setColorBarPosition(50);
        }
    }

    /**
     * Starts an image pick with request code 292; the progress view shown here is hidden at the
     * top of onActivityResult.
     */
    public void openGallery(){
        try{
            hideAdView(false);
            toggleProgressView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if(AppUtils.isAdEnabled(getAdContext())){
                startActivityWithAd(getAdContext(), intent, 292);
            }else{
                startActivityForResult(intent, 292);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens Crop on photoFile when it exists on disk; otherwise the user is told the picture is
     * missing.
     */
    public void cropCurrentImage(){
        // photoFile is the picture the editor was opened with, or the last gallery pick or crop.
        if(photoFile != null && photoFile.exists()){
            String file_path = photoFile.getAbsolutePath();
            Logger.log(tag, "file_path::" + file_path);
            openCrop(file_path);
        }else{
            messageHelper.showMessage(getAdContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Every sticker currently in canvasView; remove-all clears it together with the views.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * The sticker in edit mode, or the last one that was; clearActiveSticker takes it out of edit
     * mode but keeps the reference.
     */
    private StickerView activeSticker;

    public void clearActiveSticker(){
        if(activeSticker != null){
            activeSticker.setInEdit(false);
        }
    }

    boolean edited = false; // check if saving required
    /**
     * Only ACTION_DOWN acts: a touch on the unlocked background marks the picture edited and takes
     * the selected sticker out of edit mode.
     */
    TouchCallback touchListener = new TouchCallback() {
        @Override
        public void onTouch(View v, MotionEvent e) {
            if(e.getAction() == MotionEvent.ACTION_DOWN){
                edited = true;
                clearActiveSticker();
            }
            if(e.getAction() == MotionEvent.ACTION_UP){

            }
            if(e.getAction() == MotionEvent.ACTION_MOVE){

            }
        }
    };

    /**
     * Handles the results of the child screens by request code: 444 for text, 292 for gallery and
     * 393 for crop, each putting the banner back when ads are enabled. Other codes, including 333,
     * only hide the progress view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleProgressView(false);
        Logger.log(tag, "requestCode: " + String.valueOf(requestCode));
        Logger.log(tag, "resultCode : " + String.valueOf(resultCode));
        // A text result adds the image at "text_path" as a new sticker; a missing, empty or
        // undecodable path adds nothing.
        if (requestCode == 444) {
            if(AppUtils.isAdEnabled(getAdContext())){
                setupAdView(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        if (data.getExtras().containsKey("text_path")) {
                            String text_path = data.getStringExtra("text_path");
                            if (text_path != null && text_path.length() != 0) {
                                try {
                                    final Bitmap bitmap = BitmapFactory.decodeFile(text_path);
                                    if (bitmap != null) {
                                        Logger.log(tag, "decodeFile getHeight is " + bitmap.getHeight());
                                        Logger.log(tag, "decodeFile getHeight is " + bitmap.getWidth());
                                        addStickerImage(bitmap);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 292) {
            // A successful pick resolves the returned Uri to a file path with FileUtils.getPath.
            if(AppUtils.isAdEnabled(getAdContext())){
                setupAdView(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                showInterstitialAd();
                File picked = null;
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    Logger.log(tag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    String selectedImagePath = FileUtils.getPath(getAdContext(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.log(tag, "selectedImagePath : " + selectedImagePath);
                        picked = new File(selectedImagePath);
                        Logger.log(tag, "fileUri : " + picked.getAbsolutePath());
                    }
                }

                // The new pick decides: a pick that yields no file leaves photoFile and the picture as they were.
                if (picked != null && picked.exists()) {
                    photoFile = picked;
                    imagePath = photoFile.getAbsolutePath();
                    Logger.log(tag, "file_path::" + imagePath);
                    loadImage(imagePath, false);
                } else {
                    messageHelper.showMessage(getAdContext(),getString(
                            R.string.Picture_not_exist_in_memory_card));
                }
            }
        }else if(requestCode == 393){
            // A crop result is at "cropp_path"; a missing or empty value leaves the picture
            // unchanged.
            if(AppUtils.isAdEnabled(getAdContext())){
                setupAdView(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        if (data.getExtras().containsKey("cropp_path")) {
                            String crop_path = data.getStringExtra("cropp_path");
                            if (crop_path != null && crop_path.length() != 0) {
                                // The cropped file is loaded with fitting, so it is rescaled to
                                // the display width like the initial image. A later Crop starts
                                // from it.
                                photoFile = new File(crop_path);
                                loadImage(crop_path, true);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * When the effects strip is showing, back only fades it out. Otherwise unsaved work opens the
     * save dialog, and with no edits the activity closes normally.
     */
    @Override
    public void onBackPressed(){
        if(effectsHor.getVisibility() == View.VISIBLE){
            hideView(effectsHor);
            //  if effect exist hide it and dont show exit dialog
        }else{
            if(edited == true){
                clearActiveSticker();
                showSaveDialog();
            }else{
                super.onBackPressed();
            }
        }
    }

    /**
     * Reads the start path, then sets things up in a fixed order: the image loader and GPUImage
     * objects exist before bindViews starts the first load, and the sticker broadcast receiver is
     * registered last for "ACTION_DASH".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);

        if(getIntent() != null){
            if(getIntent().getExtras() != null){
                if(getIntent().getExtras().containsKey("image_uri")){
                    imagePath = getIntent().getExtras().getString("image_uri");
                    photoFile = new File(imagePath);
                }else{
                    finish();
                }
            }else{
                finish();
            }
        }else{
            finish();
        }
        initImageLoader();
        registerUpdateReceiver();
        lookupFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getAdContext());
        bindViews();
        registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));

    }

    /**
     * Hides the ads and unregisters both receivers in one guarded block; an exception, such as
     * unregistering a receiver that was never registered, is logged before the base onDestroy
     * runs.
     */
    @Override
    public void onDestroy(){
        try{
            hideAdView(true);
            unregisterUpdateReceiver();
            unregisterReceiver(stickerReceiver);
        }catch(Exception e){
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Animates alpha to 1 over 100 ms and sets VISIBLE when the animation ends, so a view hidden
     * by hideView reappears at full alpha after the delay. Before Jelly Bean it is shown at once.
     */
    public void showView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(1.0f).setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            v.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

}
