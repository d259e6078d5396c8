/*
 * Shows a paged grid of twelve emoji stickers read from the app's asset folders, split into five
 * categories chosen by tab, and opens the sticker editor for the one tapped. A tab click sets one
 * category flag. reloadCategory then resets the paging state, and showPage fills stickerNames from
 * the cached asset listings, listing all five folders on a background task the first time one is
 * found empty. loadPageImages binds the current page's names to the image slots through the shared
 * ImageLoader, with a progress bar per slot. Next and Previous walk the pages and roll over into
 * the neighbouring category at either end. currentPage, itemCount, stickerNames, categoryPath and
 * the five flags are shared by all these steps and change only on the main thread.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.cache.StickerCache;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.imageuri.ImageUriHelper;
import com.peldalio.pixelapps.forpowerrangers.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Activity holding the sticker picker; it builds on BaseAdActivity for the ad view, the
 * interstitials, the progress view and the ad context used for preferences and URIs.
 */
public class StickerActivity extends BaseAdActivity {

    /**
     * Logging tag taken from the runtime class name, passed to every Logger.log call here.
     */
    private String tag = this.getClass().getSimpleName();

    private StickerCache stickerCache = new StickerCache();

    private ImageView natureIcon;
    private FrameLayout natureTab;

    private FrameLayout objectsTab;
    private ImageView objectsIcon;

    private ImageView symbolsIcon;
    private FrameLayout symbolsTab;
    private ImageView placesIcon;
    private FrameLayout placesTab;

    private ImageView smileyIcon;
    private FrameLayout smileyTab;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private FrameLayout nextButton;
    private FrameLayout previousButton;

    /**
     * The twelve grid slots, filled in order by loadPageImages; each slot's tag holds the sticker
     * file name it shows, or null while it is empty.
     */
    private ImageView stickerImage1, stickerImage2, stickerImage3, stickerImage4, stickerImage5,
            stickerImage6, stickerImage7, stickerImage8, stickerImage9, stickerImage10,
            stickerImage11, stickerImage12;

    /**
     * One progress bar per grid slot, matched by number; it is shown while ImageLoader fetches
     * that slot's image and hidden on every other outcome.
     */
    private ProgressBar image1Progress, image2Progress, image3Progress, image4Progress, image5Progress,
            image6Progress, image7Progress, image8Progress, image9Progress, image10Progress,
            image11Progress, image12Progress;

    /**
     * Shared ImageLoader instance set in initImageLoader, which onCreate runs before bindViews so
     * it exists when the first page loads.
     */
    ImageLoader imageLoader;

    // paging state
    private int pageSize = 12;  // default page size
    /**
     * Index of the page on screen within the current category; page p covers stickerNames rows p *
     * pageSize to p * pageSize + pageSize - 1.
     */
    private int currentPage = 0;    // current page number (zero-indexed)
    /**
     * Number of sticker names loaded for the current category, set from stickerNames.size() in
     * showPage; 0 means the list has not been filled since the last reloadCategory.
     */
    private int itemCount = 0;
    /**
     * File names of the current category in asset listing order; cleared by reloadCategory and
     * appended to by showPage.
     */
    private ArrayList<String> stickerNames = new ArrayList<>();
    /**
     * Asset folder the sticker names are relative to, used with each name to build the image URI;
     * showPage replaces it with the chosen category's folder and a trailing slash.
     */
    private String categoryPath = "emoji/smiley";

    // Flags for the selected emoji category
    private boolean smiley_emojis_loaded = false;
    /**
     * The select methods and bindViews each set exactly one of these five flags, and showPage,
     * tintCategoryIcons, advanceCategory and retreatCategory test them in a fixed order to find
     * the current category.
     */
    private boolean places_emojis_loaded = false;
    private boolean objects_emojis_loaded = false;
    private boolean symbols_emojis_loaded = false;
    private boolean nature_emojis_loaded = false;

    /**
     * Cached listings of each category's asset folder, filled together by loadEmojiAssets;
     * showPage treats a zero-length array as the cue to run that listing.
     */
    private String[] smiley_emoji_assets = new String[0];
    private String[] symbols_emoji_assets = new String[0];

    private String[] places_emoji_assets = new String[0];
    private String[] objects_emoji_assets = new String[0];
    private String[] nature_emoji_assets = new String[0];

    /**
     * Looks up every view, attaches the shared click listeners, hides all progress bars and tints
     * the icons, then opens the places category on its first page; onCreate must call it after
     * setContentView.
     */
    private void bindViews() {
        // assign top tab objects to variables for click handling later
        // enable the icons and then pass colour filter for the selected tab icon

        // Tab - Smiley - emoji
        smileyIcon = (ImageView) findViewById(R.id.img_smiley_emoji);
        smileyTab = (FrameLayout) findViewById(R.id.frm_smiley_emoji);
        // All five tabs share categoryClickListener, which tells them apart by comparing the
        // clicked view with these fields, so they must be assigned before any click arrives.
        smileyTab.setOnClickListener(categoryClickListener);

        // Tab - Nature - emoji
        natureIcon = (ImageView) findViewById(R.id.img_nature_emoji);
        natureTab = (FrameLayout) findViewById(R.id.frm_nature_emoji);
        natureTab.setOnClickListener(categoryClickListener);

        // Tab - Objects - emoji
        objectsIcon = (ImageView) findViewById(R.id.img_objects_emoji);
        objectsTab = (FrameLayout) findViewById(R.id.frm_objects_emoji);
        objectsTab.setOnClickListener(categoryClickListener);

        // Tab - places - emoji
        placesIcon = (ImageView) findViewById(R.id.img_places_emoji);
        placesTab = (FrameLayout) findViewById(R.id.frm_places_emoji);
        placesTab.setOnClickListener(categoryClickListener);

        // Tab - Symbols - emoji
        symbolsIcon = (ImageView) findViewById(R.id.img_symbols_emoji);
        symbolsTab = (FrameLayout) findViewById(R.id.frm_symbols_emoji);
        symbolsTab.setOnClickListener(categoryClickListener);

        //buttons
        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        // Next and Previous share pageClickListener, which compares the clicked view with
        // nextButton and previousButton.
        nextButton.setOnClickListener(pageClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);

        //stickers gridview

        stickerImage1 = (ImageView) findViewById(R.id.image01);
        // Every slot uses imageClickListener, which reads the sticker file name from the clicked
        // view's tag.
        stickerImage1.setOnClickListener(imageClickListener);

        stickerImage2 = (ImageView) findViewById(R.id.image02);
        stickerImage2.setOnClickListener(imageClickListener);

        stickerImage3 = (ImageView) findViewById(R.id.image03);
        stickerImage3.setOnClickListener(imageClickListener);

        stickerImage4 = (ImageView) findViewById(R.id.image04);
        stickerImage4.setOnClickListener(imageClickListener);

        stickerImage5 = (ImageView) findViewById(R.id.image05);
        stickerImage5.setOnClickListener(imageClickListener);

        stickerImage6 = (ImageView) findViewById(R.id.image06);
        stickerImage6.setOnClickListener(imageClickListener);

        stickerImage7 = (ImageView) findViewById(R.id.image07);
        stickerImage7.setOnClickListener(imageClickListener);

        stickerImage8 = (ImageView) findViewById(R.id.image08);
        stickerImage8.setOnClickListener(imageClickListener);

        stickerImage9 = (ImageView) findViewById(R.id.image09);
        stickerImage9.setOnClickListener(imageClickListener);

        stickerImage10 = (ImageView) findViewById(R.id.image10);
        stickerImage10.setOnClickListener(imageClickListener);

        stickerImage11 = (ImageView) findViewById(R.id.image11);
        stickerImage11.setOnClickListener(imageClickListener);

        stickerImage12 = (ImageView) findViewById(R.id.image12);
        stickerImage12.setOnClickListener(imageClickListener);

        // progress bar views to show while the images are loading

        image1Progress = (ProgressBar) findViewById(R.id.progressBar01);
        // Bars start hidden; only an ImageLoader start callback shows one.
        image1Progress.setVisibility(View.GONE);

        image2Progress = (ProgressBar) findViewById(R.id.progressBar02);
        image2Progress.setVisibility(View.GONE);

        image3Progress = (ProgressBar) findViewById(R.id.progressBar03);
        image3Progress.setVisibility(View.GONE);

        image4Progress = (ProgressBar) findViewById(R.id.progressBar04);
        image4Progress.setVisibility(View.GONE);

        image5Progress = (ProgressBar) findViewById(R.id.progressBar05);
        image5Progress.setVisibility(View.GONE);

        image6Progress = (ProgressBar) findViewById(R.id.progressBar06);
        image6Progress.setVisibility(View.GONE);

        image7Progress = (ProgressBar) findViewById(R.id.progressBar07);
        image7Progress.setVisibility(View.GONE);

        image8Progress = (ProgressBar) findViewById(R.id.progressBar08);
        image8Progress.setVisibility(View.GONE);

        image9Progress = (ProgressBar) findViewById(R.id.progressBar09);
        image9Progress.setVisibility(View.GONE);

        image10Progress = (ProgressBar) findViewById(R.id.progressBar10);
        image10Progress.setVisibility(View.GONE);

        image11Progress = (ProgressBar) findViewById(R.id.progressBar11);
        image11Progress.setVisibility(View.GONE);

        image12Progress = (ProgressBar) findViewById(R.id.progressBar12);
        image12Progress.setVisibility(View.GONE);

        // Runs after every progress bar is bound, because it tints the indeterminate drawable of
        // all twelve.
        applyInitialTints();

        // default setting for the emoji panel view
        // the places panel is shown first
        smiley_emojis_loaded = false;
        // Places is the starting category, so it is highlighted and shown first, and it also
        // begins the Next cycle used by advanceCategory.
        places_emojis_loaded = true;
        objects_emojis_loaded = false;
        symbols_emojis_loaded = false;
        nature_emojis_loaded = false;

        // reload defaults and display

        reloadCategory(-2);
    }

    // tint the next and previous button icons based on page count
    private void updateNavButtons() {
        // Last page index is (itemCount - 1) / pageSize. Example: 30 items with pageSize 12 give
        // page 2; an exact multiple, such as 24, gives page 1, so no empty page follows.
        if (currentPage == (itemCount - 1) / pageSize) {
            // On the last page Next stays white because pressing it there moves on to the next
            // category rather than being refused.
            enableNext();
        }
        // Likewise Previous stays white on page 0, since it then moves back to the preceding
        // category.
        if (currentPage == 0) {
            enablePrevious();
        }
    }

    private void disableNext() {
        // Multiplying the icon by this grey dims it; a channel value of 200 becomes about 200 * 77
        // / 255 = 60.
        int color = Color.parseColor("#4D4D4D"); // decimal color value
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void enableNext() {
        // Multiplying by white keeps every channel as it is, so the icon shows its own colours.
        int color = Color.parseColor("#FFFFFF"); // decimal color value
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void disablePrevious() {
        int color = Color.parseColor("#4D4D4D"); // decimal color value
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePrevious() {
        int color = Color.parseColor("#FFFFFF"); // decimal color value
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    // function to clear the images on the activity screen
    private void clearImageViews() {
        // Resets every slot before a page is drawn, so slots the new page does not fill stay blank
        // and cannot be tapped; any exception is logged and the remaining slots are left as they
        // were.
        try {
            if (stickerImage1 != null) {
                stickerImage1.invalidate();
                stickerImage1.setImageBitmap(null);
                // The transparent placeholder keeps the slot's size while it has no sticker.
                stickerImage1.setImageResource(R.drawable.transperent_full);
                // A null tag makes imageClickListener ignore taps on this slot until
                // loadPageImages tags it again.
                stickerImage1.setTag(null);
                // Cancels a load still running for this view, so an image from the previous page
                // cannot arrive after the new page is drawn.
                imageLoader.cancelDisplayTask(stickerImage1);
            }
            if (stickerImage2 != null) {
                stickerImage2.invalidate();
                stickerImage2.setImageBitmap(null);
                stickerImage2.setImageResource(R.drawable.transperent_full);
                stickerImage2.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage2);
            }
            if (stickerImage3 != null) {
                stickerImage3.invalidate();
                stickerImage3.setImageBitmap(null);
                stickerImage3.setImageResource(R.drawable.transperent_full);
                stickerImage3.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage3);

            }
            if (stickerImage4 != null) {
                stickerImage4.invalidate();
                stickerImage4.setImageBitmap(null);
                stickerImage4.setImageResource(R.drawable.transperent_full);
                stickerImage4.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage4);
            }
            if (stickerImage5 != null) {
                stickerImage5.invalidate();
                stickerImage5.setImageBitmap(null);
                stickerImage5.setImageResource(R.drawable.transperent_full);
                stickerImage5.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage5);
            }
            if (stickerImage6 != null) {
                stickerImage6.invalidate();
                stickerImage6.setImageBitmap(null);
                stickerImage6.setImageResource(R.drawable.transperent_full);
                stickerImage6.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage6);
            }
            if (stickerImage7 != null) {
                stickerImage7.invalidate();
                stickerImage7.setImageBitmap(null);
                stickerImage7.setImageResource(R.drawable.transperent_full);
                stickerImage7.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage7);
            }
            if (stickerImage8 != null) {
                stickerImage8.invalidate();
                stickerImage8.setImageBitmap(null);
                stickerImage8.setImageResource(R.drawable.transperent_full);
                stickerImage8.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage8);
            }
            if (stickerImage9 != null) {
                stickerImage9.invalidate();
                stickerImage9.setImageBitmap(null);
                stickerImage9.setImageResource(R.drawable.transperent_full);
                stickerImage9.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage9);
            }
            if (stickerImage10 != null) {
                stickerImage10.invalidate();
                stickerImage10.setImageBitmap(null);
                stickerImage10.setImageResource(R.drawable.transperent_full);
                stickerImage10.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage10);
            }
            if (stickerImage11 != null) {
                stickerImage11.invalidate();
                stickerImage11.setImageBitmap(null);
                stickerImage11.setImageResource(R.drawable.transperent_full);
                stickerImage11.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage11);
            }
            if (stickerImage12 != null) {
                stickerImage12.invalidate();
                stickerImage12.setImageBitmap(null);
                stickerImage12.setImageResource(R.drawable.transperent_full);
                stickerImage12.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage12);
            }
            // Each check guards on the progress bar that the helper changes.
            if (image1Progress != null) {
                // Hides the bar in case a load was cancelled before its listener could hide it.
                setImage1ProgressVisible(false);
            }
            if (image2Progress != null) {
                setImage2ProgressVisible(false);
            }
            if (image3Progress != null) {
                setImage3ProgressVisible(false);
            }
            if (image4Progress != null) {
                setImage4ProgressVisible(false);
            }
            if (image5Progress != null) {
                setImage5ProgressVisible(false);
            }
            if (image6Progress != null) {
                setImage6ProgressVisible(false);
            }
            if (image7Progress != null) {
                setImage7ProgressVisible(false);
            }
            if (image8Progress != null) {
                setImage8ProgressVisible(false);
            }
            if (image9Progress != null) {
                setImage9ProgressVisible(false);
            }
            if (image10Progress != null) {
                setImage10ProgressVisible(false);
            }
            if (image11Progress != null) {
                setImage11ProgressVisible(false);
            }
            if (image12Progress != null) {
                setImage12ProgressVisible(false);
            }
        } catch (Exception e) {
            // Any failure above stops the clearing at that slot, and is only logged.
            Logger.logException(e);
        }
    }

    // remaining classes below this point ensure click events are handled correctly and
    // the image assignments and progress visuals are based on the selected category
    View.OnClickListener categoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every tab click requests an interstitial before the category changes.
            showInterstitialAd();

            if (v == smileyTab) {
                // Direction -2 keeps page 0, which reloadCategory has just set, so a tab always
                // opens the first page of its category.
                selectSmileyCategory(-2);
            } else if (v == natureTab) {
                selectNatureCategory(-2);
            } else if (v == objectsTab) {
                selectObjectsCategory(-2);
            } else if (v == placesTab) {
                selectPlacesCategory(-2);
            } else if (v == symbolsTab) {
                selectSymbolsCategory(-2);
            }
        }
    };


    View.OnClickListener pageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // deal with scenarios where total page is 0
            if (itemCount == 0) {
                Logger.log(tag, "total page is " + itemCount);
                showPage(0);
            } else {
                // This logs itemCount / pageSize, which for 30 items is 2, the same as the last
                // page index except when the count is an exact multiple of 12.
                Logger.log(tag, "page number:" + (itemCount / pageSize));

                if (v == nextButton) {
                    // increment category if we are at the last category page
                    if (currentPage == (itemCount - 1) / pageSize) {
                        enableNext();
                        advanceCategory();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        enablePrevious();
                        enableNext();
                        // Direction 1 advances currentPage by one before the page is drawn.
                        showPage(1);
                        showInterstitialAd();
                        rotateAd();
                    }
                } else if (v == previousButton) {
                    // decrement category if we are at the first category page
                    if (currentPage == 0) {
                        retreatCategory();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        enableNext();
                        enablePrevious();
                        // Direction -1 moves currentPage back by one; the page 0 case above keeps
                        // it from going negative.
                        showPage(-1);
                        showInterstitialAd();
                        rotateAd();
                    }
                }
            }
        }
    };

    View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //get ImageView tag
            String stickerPath = (String) v.getTag();
            // A null tag means the slot is empty or was cleared for a new page.
            if (stickerPath != null) {
                openSticker(stickerPath);
            } else {
                Logger.log(tag, "No photo");
            }
        }
    };


    /**
     * Builds the asset URI for the chosen sticker from categoryPath and its file name, hands it to
     * StikerEdit under the "sticker_path" extra and closes this screen; any failure is logged and
     * the picker stays open.
     */
    private void openSticker(String stickerPath) {

        try {
            // start the sticker edit activity
            Intent intent = new Intent(this.getApplicationContext(), StikerEdit.class);

            // categoryPath at this moment is the folder of the page on screen, since showPage sets
            // it before any slot is tagged.
            String urlUri = ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerPath);
            intent.putExtra("sticker_path", urlUri);
            startActivity(intent);
            // Finishing here takes the picker off the back stack, so leaving the editor does not
            // return to it.
            finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // select the smiley category and reload it

    private void selectSmileyCategory(int direction) {
        // select required view for smiley emoji's
        smiley_emojis_loaded = true;
        places_emojis_loaded = false;
        objects_emojis_loaded = false;
        symbols_emojis_loaded = false;
        nature_emojis_loaded = false;

        // These select methods differ only in which flag they set; each passes its direction
        // straight through to reloadCategory and then showPage.
        reloadCategory(direction);
    }

    /**
     * Nature comes after symbols and before smiley in the Next cycle.
     */
    private void selectNatureCategory(int direction) {
        // select required view for nature emoji's
        smiley_emojis_loaded = false;
        places_emojis_loaded = false;
        objects_emojis_loaded = false;
        symbols_emojis_loaded = false;
        nature_emojis_loaded = true;

        reloadCategory(direction);
    }

    /**
     * Objects comes after places and before symbols in the Next cycle.
     */
    private void selectObjectsCategory(int direction) {

        // select required view for objects emoji's
        smiley_emojis_loaded = false;
        places_emojis_loaded = false;
        objects_emojis_loaded = true;
        symbols_emojis_loaded = false;
        nature_emojis_loaded = false;

        reloadCategory(direction);
    }

    /**
     * Places follows smiley in the Next cycle and is the category bindViews starts on.
     */
    private void selectPlacesCategory(int direction) {

        // select required view for places emoji's
        smiley_emojis_loaded = false;
        places_emojis_loaded = true;
        objects_emojis_loaded = false;
        symbols_emojis_loaded = false;
        nature_emojis_loaded = false;

        reloadCategory(direction);
    }

    /**
     * Symbols comes after objects and before nature in the Next cycle.
     */
    private void selectSymbolsCategory(int direction) {

        // select required view for symbols emoji's
        smiley_emojis_loaded = false;
        places_emojis_loaded = false;
        objects_emojis_loaded = false;
        symbols_emojis_loaded = true;
        nature_emojis_loaded = false;

        reloadCategory(direction);
    }

    // method to ensure that the selected emoji category is available
    private void reloadCategory(int direction) {
        // selected emoji category has already been determined via its boolean flag so specify needed page

        currentPage = 0; // reset page count for new category
        // Resetting the count together with the emptied list makes showPage take its loading
        // branch instead of paging through the previous category's names.
        itemCount = 0;
        // The list must be empty before showPage appends, or the new category's names would follow
        // the old ones.
        stickerNames.clear();
        // Both arrows go white on every category change; updateNavButtons repeats the same tints
        // once the page is known.
        enablePrevious();
        enableNext();
        // Reads the flag just set by the select method, so the highlighted tab matches the
        // category being loaded.
        tintCategoryIcons();

        // load correct page
        showPage(direction);
    }

    // method called to load all assets file names in different arraylists
    private void loadEmojiAssets(final int direction) {
        // Lists all five category folders in one background pass; onPostExecute calls showPage
        // with the same direction, which now finds a filled array and completes the page.
        final AsyncTask<Void, Void, Void> emojilistnamesproviderloader = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... paramVarArgs) {
                try {
                    // load and assign all emoji assets to arrays
                    smiley_emoji_assets = getAssets().list("emoji/smiley");
                    // Each call replaces a field with the listing for one folder; if listing
                    // throws, the folders listed before it keep their new arrays and the rest keep
                    // their old ones.
                    symbols_emoji_assets = getAssets().list("emoji/symbols");
                    places_emoji_assets = getAssets().list("emoji/places");
                    objects_emoji_assets = getAssets().list("emoji/objects");
                    nature_emoji_assets = getAssets().list("emoji/nature");
                } catch (IOException e) {
                    // A failed listing is only logged; onPostExecute still runs and calls
                    // showPage.
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Hides the loading view shown in onPreExecute before the page is drawn.
                toggleProgressView(false);
                // Directions -2 and -3 leave currentPage alone in showPage, so running it a second
                // time after the load does not move the page.
                showPage(direction);
            }

            // Runs on the main thread before the background work, so the loading view appears
            // before the listing starts.
            protected void onPreExecute() {
                super.onPreExecute();
                // show loading dialog
                toggleProgressView(true);
            }
        };
        // The task runs once per call; showPage only starts it when the chosen category's array is
        // still empty.
        emojilistnamesproviderloader.execute();
    }

    // show the images of the current page
    private void loadPageImages(int direction) {
        // An empty list draws nothing and leaves the cleared slots as they are.
        if (stickerNames.size() > 0) {
            // -3 jumps to the last page
            if (direction == -3) {
                // Jumps to the last page. With 30 items that is page 29 / 12 = 2, so rows 24 to 29
                // fill slots 1 to 6.
                currentPage = (itemCount - 1) / pageSize;
                Logger.log(tag, "page number:" + currentPage);
            }

            // store the row to start displaying based on the current page
            int pagingStartRow = currentPage * pageSize;

            // Runs after currentPage is final, so the arrow tints match the page about to be
            // drawn.
            updateNavButtons();

            // ensure there are image filenames to work with
            if (stickerNames.size() > pagingStartRow) {
                // The tag is the bare file name; openSticker adds categoryPath to it when the slot
                // is tapped.
                stickerImage1.setTag(stickerNames.get(pagingStartRow));

                // Loads asynchronously through ImageLoader; the listener methods turn this slot's
                // progress bar on and off.
                imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow)), stickerImage1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Every listener outcome other than a start hides the bar again, so it
                        // cannot stay visible after a completed, failed or cancelled load.
                        setImage1ProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setImage1ProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setImage1ProgressVisible(false);
                        // After a failure the same URI is requested once more without a listener,
                        // so that retry shows no progress bar.
                        imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow)), stickerImage1);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // Cancellation happens when clearImageViews cancels this view's task for a
                        // new page.
                        setImage1ProgressVisible(false);
                    }
                });
            }
            // check for at least one more image filename and assign to layout if present

            if (stickerNames.size() > pagingStartRow + 1) {
                // Each later slot k is filled only when the list holds row pagingStartRow + k - 1,
                // so a short last page leaves its trailing slots blank.
                stickerImage2.setTag(stickerNames.get(pagingStartRow + 1));

                imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 1)), stickerImage2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setImage2ProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setImage2ProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setImage2ProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 1)), stickerImage2);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setImage2ProgressVisible(false);
                    }
                });
            }

            // Slot 3 takes row pagingStartRow + 2, with the same listener pattern as slot 1.
            if (stickerNames.size() > pagingStartRow + 2) {
                stickerImage3.setTag(stickerNames.get(pagingStartRow + 2));
                imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 2)), stickerImage3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setImage3ProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setImage3ProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setImage3ProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 2)), stickerImage3);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setImage3ProgressVisible(false);
                    }
                });
            }

            // Slot 4 takes row pagingStartRow + 3.
            if (stickerNames.size() > pagingStartRow + 3) {
                stickerImage4.setTag(stickerNames.get(pagingStartRow + 3));
                imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 3)), stickerImage4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setImage4ProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setImage4ProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setImage4ProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 3)), stickerImage4);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setImage4ProgressVisible(false);
                    }
                });
            }

            // Slot 5 takes row pagingStartRow + 4.
            if (stickerNames.size() > pagingStartRow + 4) {
                stickerImage5.setTag(stickerNames.get(pagingStartRow + 4));

                imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 4)), stickerImage5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setImage5ProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setImage5ProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setImage5ProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 4)), stickerImage5);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setImage5ProgressVisible(false);
                    }
                });
            }

            // Slot 6 takes row pagingStartRow + 5; on the 30-item last page this is the final
            // filled slot.
            if (stickerNames.size() > pagingStartRow + 5) {
                stickerImage6.setTag(stickerNames.get(pagingStartRow + 5));

                imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 5)), stickerImage6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setImage6ProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setImage6ProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setImage6ProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 5)), stickerImage6);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setImage6ProgressVisible(false);
                    }
                });
            }
            // Slot 7 takes row pagingStartRow + 6.
            if (stickerNames.size() > pagingStartRow + 6) {
                stickerImage7.setTag(stickerNames.get(pagingStartRow + 6));
                imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 6)), stickerImage7, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setImage7ProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setImage7ProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setImage7ProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 6)), stickerImage7);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setImage7ProgressVisible(false);
                    }
                });

            }

            // Slot 8 takes row pagingStartRow + 7.
            if (stickerNames.size() > pagingStartRow + 7) {
                stickerImage8.setTag(stickerNames.get(pagingStartRow + 7));
                imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 7)), stickerImage8, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setImage8ProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setImage8ProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setImage8ProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 7)), stickerImage8);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setImage8ProgressVisible(false);
                    }
                });
            }

            // Slot 9 takes row pagingStartRow + 8.
            if (stickerNames.size() > pagingStartRow + 8) {
                stickerImage9.setTag(stickerNames.get(pagingStartRow + 8));

                imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 8)), stickerImage9, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setImage9ProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setImage9ProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setImage9ProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 8)), stickerImage9);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setImage9ProgressVisible(false);
                    }
                });
            }

            // Slot 10 takes row pagingStartRow + 9.
            if (stickerNames.size() > pagingStartRow + 9) {
                stickerImage10.setTag(stickerNames.get(pagingStartRow + 9));

                imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 9)), stickerImage10, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setImage10ProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setImage10ProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setImage10ProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 9)), stickerImage10);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setImage10ProgressVisible(false);
                    }
                });
            }

            // Slot 11 takes row pagingStartRow + 10.
            if (stickerNames.size() > pagingStartRow + 10) {
                stickerImage11.setTag(stickerNames.get(pagingStartRow + 10));

                imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 10)), stickerImage11, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setImage11ProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setImage11ProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setImage11ProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 10)), stickerImage11);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setImage11ProgressVisible(false);
                    }
                });
            }

            // Slot 12 takes row pagingStartRow + 11, the last row of a full page, matching
            // pageSize of 12.
            if (stickerNames.size() > pagingStartRow + 11) {
                stickerImage12.setTag(stickerNames.get(pagingStartRow + 11));
                imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 11)), stickerImage12, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setImage12ProgressVisible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setImage12ProgressVisible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setImage12ProgressVisible(false);
                        imageLoader.displayImage(ImageUriHelper.buildUri(getAdContext(), categoryPath, stickerNames.get(pagingStartRow + 11)), stickerImage12);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setImage12ProgressVisible(false);
                    }
                });
            }
        }
    }


    /**
     * Fetches the shared ImageLoader singleton; an exception is only logged, so imageLoader can
     * stay null after it.
     */
    private void initImageLoader() {
        try {

            imageLoader = ImageLoader.getInstance();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * @param direction 1 shows the next page, -1 the previous page and 0 the first page;
     *                  -3 shows the last page, any other value keeps the current page
     */

    public void showPage(int direction) {
        try {
            // Clearing first means slots beyond the new page's length stay blank and untapable.
            clearImageViews();

            // Only 1, -1 and 0 change currentPage here; -3 is handled later in loadPageImages, and
            // -2 leaves the page unchanged.
            if (direction == 1) {
                currentPage++;
            } else if (direction == -1) {
                currentPage--;
            } else if (direction == 0) {
                currentPage = 0;
            }

            // check if there are enough images to cover the selected page
            int lastImageIndex = currentPage * pageSize + pageSize;

            // The page can be drawn from the current list if it is full (page 1 needs 24 names) or
            // the whole category is already loaded; a 30-item category on page 2 needs 36 but
            // passes through the second test. Right after reloadCategory both tests fail, so the
            // category is filled first.
            if (stickerNames.size() >= lastImageIndex || (itemCount != 0 && itemCount == stickerNames.size())) {
                // there are items for the required page so show them
                loadPageImages(direction);
            } else {
                // User ran out of provided pages so load the images from the required category
                // Also handles scenario where category has not yet been selected
                if (smiley_emojis_loaded) {
                    // adjust category details
                    categoryPath = "emoji/smiley/";
                    // A zero-length array sends the call to the background listing, which calls
                    // showPage again when done; otherwise the cached names are appended straight
                    // away.
                    if (smiley_emoji_assets != null && smiley_emoji_assets.length == 0) {
                        loadEmojiAssets(direction);
                    } else {
                        // Appends in asset listing order, which fixes which sticker lands in which
                        // slot and page.
                        Collections.addAll(stickerNames, smiley_emoji_assets);
                    }


                } else if (places_emojis_loaded) {
                    // adjust category details
                    categoryPath = "emoji/places/";

                    if (places_emoji_assets != null && places_emoji_assets.length == 0) {
                        loadEmojiAssets(direction);
                    } else {
                        Collections.addAll(stickerNames, places_emoji_assets);
                    }


                } else if (objects_emojis_loaded) {
                    // adjust category details
                    categoryPath = "emoji/objects/";

                    if (objects_emoji_assets != null && objects_emoji_assets.length == 0) {
                        loadEmojiAssets(direction);
                    } else {
                        Collections.addAll(stickerNames, objects_emoji_assets);
                    }


                } else if (symbols_emojis_loaded) {
                    // adjust category details
                    categoryPath = "emoji/symbols/";

                    if (symbols_emoji_assets != null && symbols_emoji_assets.length == 0) {
                        loadEmojiAssets(direction);
                    } else {
                        Collections.addAll(stickerNames, symbols_emoji_assets);
                    }

                } else if (nature_emojis_loaded) {
                    // adjust category details
                    categoryPath = "emoji/nature/";

                    if (nature_emoji_assets != null && nature_emoji_assets.length == 0) {
                        loadEmojiAssets(direction);
                    } else {
                        Collections.addAll(stickerNames, nature_emoji_assets);
                    }
                }

                // While the listing is still running nothing has been appended, so itemCount stays
                // 0 and the next page press takes the itemCount == 0 path.
                itemCount = stickerNames.size();

                // itemCount was just set from the list size, so this only checks the list is not
                // empty; an empty list leaves the grid blank until the background listing calls
                // showPage again.
                if (itemCount != 0 && itemCount == stickerNames.size()) {
                    // display images after loading assets to images
                    loadPageImages(direction);
                }
            }

        } catch (Exception e) {
            // Any failure in clearing, loading or paging is only logged, leaving the grid as it
            // was at that point.
            Logger.logException(e);
        }
    }


    /**
     * Called from clearImageViews and from slot 1's ImageLoader listener; it assumes bindViews has
     * already bound image1Progress.
     */
    public void setImage1ProgressVisible(final boolean visible) {
        if (visible) {
            image1Progress.setVisibility(View.VISIBLE);
        } else {
            image1Progress.setVisibility(View.GONE);
        }
    }

    public void setImage2ProgressVisible(boolean visible) {
        if (visible) {
            image2Progress.setVisibility(View.VISIBLE);
        } else {
            image2Progress.setVisibility(View.GONE);
        }
    }

    public void setImage3ProgressVisible(boolean visible) {
        if (visible) {
            image3Progress.setVisibility(View.VISIBLE);
        } else {
            image3Progress.setVisibility(View.GONE);
        }
    }

    public void setImage4ProgressVisible(boolean visible) {
        if (visible) {
            image4Progress.setVisibility(View.VISIBLE);
        } else {
            image4Progress.setVisibility(View.GONE);
        }
    }

    // set the initial color filters of the page buttons and progress bars

    public void applyInitialTints() {
        // Both tint steps share one try, so a bad theme colour stops the progress bar tints but
        // leaves the arrows already set to white.
        try {
            //set all initial color filters for buttons etc
            int color = Color.parseColor("#FFFFFF"); // decimal color value
            nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            // The theme colour is a hex string read from the APP_COLOR_THEME preference,
            // defaulting to "#424242"; Color.parseColor throws on a string it cannot parse.
            int progresscolor = Color.parseColor(AppUtils.getPrefString(getAdContext(), "APP_COLOR_THEME", "#424242")); // decimal color value
            image1Progress.getIndeterminateDrawable().setColorFilter(progresscolor, PorterDuff.Mode.MULTIPLY);
            image2Progress.getIndeterminateDrawable().setColorFilter(progresscolor, PorterDuff.Mode.MULTIPLY);
            image3Progress.getIndeterminateDrawable().setColorFilter(progresscolor, PorterDuff.Mode.MULTIPLY);
            image4Progress.getIndeterminateDrawable().setColorFilter(progresscolor, PorterDuff.Mode.MULTIPLY);
            image5Progress.getIndeterminateDrawable().setColorFilter(progresscolor, PorterDuff.Mode.MULTIPLY);
            image6Progress.getIndeterminateDrawable().setColorFilter(progresscolor, PorterDuff.Mode.MULTIPLY);
            image7Progress.getIndeterminateDrawable().setColorFilter(progresscolor, PorterDuff.Mode.MULTIPLY);
            image8Progress.getIndeterminateDrawable().setColorFilter(progresscolor, PorterDuff.Mode.MULTIPLY);
            image9Progress.getIndeterminateDrawable().setColorFilter(progresscolor, PorterDuff.Mode.MULTIPLY);
            image10Progress.getIndeterminateDrawable().setColorFilter(progresscolor, PorterDuff.Mode.MULTIPLY);
            image11Progress.getIndeterminateDrawable().setColorFilter(progresscolor, PorterDuff.Mode.MULTIPLY);
            image12Progress.getIndeterminateDrawable().setColorFilter(progresscolor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Used by clearImageViews and slot 5's listener, like the other eleven bar helpers.
     */
    public void setImage5ProgressVisible(boolean visible) {
        if (visible) {
            image5Progress.setVisibility(View.VISIBLE);
        } else {
            image5Progress.setVisibility(View.GONE);
        }
    }


    /**
     * tint category icons based on current state
     */
    public void tintCategoryIcons() {
        // clear selection effect from category icons
        int white = Color.parseColor("#FFFFFF"); // decimal color value

        // Resetting all five icons first makes sure only one tab is highlighted after a category
        // change.
        smileyIcon.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
        symbolsIcon.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
        objectsIcon.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
        placesIcon.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
        natureIcon.setColorFilter(white, PorterDuff.Mode.MULTIPLY);

        // The highlight uses the same APP_COLOR_THEME preference as the progress bars; this parse
        // is not inside a try.
        String appColor = AppUtils.getPrefString(getAdContext(), "APP_COLOR_THEME", "#424242");

        int color = Color.parseColor(appColor); // decimal color value

        // Flags are tested in the same order as in showPage, so the highlighted tab is the
        // category whose names are loaded.
        if (smiley_emojis_loaded) {
            smileyIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        } else if (places_emojis_loaded) {
            placesIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);


        } else if (objects_emojis_loaded) {
            objectsIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);


        } else if (symbols_emojis_loaded) {
            symbolsIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);


        } else if (nature_emojis_loaded) {

            natureIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);


        }
    }

    /**
     * Used by clearImageViews and slot 6's listener.
     */
    public void setImage6ProgressVisible(boolean visible) {
        if (visible) {
            image6Progress.setVisibility(View.VISIBLE);
        } else {
            image6Progress.setVisibility(View.GONE);
        }


    }

    /**
     * move on to the next emoji category and show its stickers
     */

    public void advanceCategory() {
        // Next cycle: places, objects, symbols, nature, smiley, then back to places; each step
        // opens the new category on its first page with direction -2.
        if (places_emojis_loaded) {
            Logger.log(tag, "places_emojis_loaded:");
            selectObjectsCategory(-2);
        } else if (objects_emojis_loaded) {
            Logger.log(tag, "objects_emojis_loaded:");
            selectSymbolsCategory(-2);
        } else if (symbols_emojis_loaded) {
            Logger.log(tag, "symbols_emojis_loaded:");
            selectNatureCategory(-2);
        } else if (nature_emojis_loaded) {
            Logger.log(tag, "nature_emojis_loaded:");
            selectSmileyCategory(-2);
        } else if (smiley_emojis_loaded) {
            Logger.log(tag, "smiley_emojis_loaded:");
            selectPlacesCategory(-2);
        } else { // at last category

            // Reached only when no category flag is set, and then it just dims the Next arrow.
            disableNext();
        }
    }

    /**
     * Used by clearImageViews and slot 7's listener.
     */
    public void setImage7ProgressVisible(boolean visible) {
        if (visible) {
            image7Progress.setVisibility(View.VISIBLE);
        } else {
            image7Progress.setVisibility(View.GONE);
        }
    }


    /**
     * Used by clearImageViews and slot 8's listener.
     */
    public void setImage8ProgressVisible(boolean visible) {
        if (visible) {
            image8Progress.setVisibility(View.VISIBLE);
        } else {
            image8Progress.setVisibility(View.GONE);
        }
    }

    /**
     * Used by clearImageViews and slot 9's listener.
     */
    public void setImage9ProgressVisible(boolean visible) {
        if (visible) {
            image9Progress.setVisibility(View.VISIBLE);
        } else {
            image9Progress.setVisibility(View.GONE);
        }
    }

    /**
     * Used by clearImageViews and slot 10's listener.
     */
    public void setImage10ProgressVisible(boolean visible) {
        if (visible) {
            image10Progress.setVisibility(View.VISIBLE);
        } else {
            image10Progress.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the loading view when a started activity returns a result, so it cannot stay on
        // screen.
        toggleProgressView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        // The loader must be set before bindViews, whose first page load calls clearImageViews and
        // displayImage.
        initImageLoader();
        // Binding also starts the first category load, so the grid begins filling before the ad
        // setup below.
        bindViews();

        // Ads are set up only when the shared preference check says they are enabled; the grid
        // works either way.
        if (AppUtils.isAdEnabled(getAdContext())) {
            setupAdView(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    @Override
    public void onDestroy() {
        // Ad teardown comes first, then the slots are emptied before the base class destroy runs.
        hideAdView(true);
        // Cancels any loads still pending for the slots, so none finishes into a destroyed screen.
        clearImageViews();
        // Runs after clearImageViews has set the placeholders, then drops those as well.
        releaseImages();
        super.onDestroy();
    }

    /**
     * Used by clearImageViews and slot 11's listener.
     */
    public void setImage11ProgressVisible(boolean visible) {
        if (visible) {
            image11Progress.setVisibility(View.VISIBLE);
        } else {
            image11Progress.setVisibility(View.GONE);
        }
    }

    /**
     * Used by clearImageViews and slot 12's listener.
     */
    public void setImage12ProgressVisible(boolean visible) {
        if (visible) {
            image12Progress.setVisibility(View.VISIBLE);
        } else {
            image12Progress.setVisibility(View.GONE);
        }
    }

    /**
     * move back to the preceding emoji category and show its last page
     */
    public void retreatCategory() {

        // Previous cycle runs the Next cycle backwards: places, smiley, nature, symbols, objects,
        // then places again; direction -3 lands on the last page of the new category.
        if (places_emojis_loaded) {
            Logger.log(tag, "places_emojis_loaded:");
            // With -3 the new category is loaded first, and loadPageImages then sets currentPage
            // to its last page index.
            selectSmileyCategory(-3);
        } else if (objects_emojis_loaded) {
            Logger.log(tag, "objects_emojis_loaded:");
            selectPlacesCategory(-3);
        } else if (symbols_emojis_loaded) {
            Logger.log(tag, "symbols_emojis_loaded:");
            selectObjectsCategory(-3);
        } else if (nature_emojis_loaded) {
            Logger.log(tag, "nature_emojis_loaded:");
            selectSymbolsCategory(-3);
        } else if (smiley_emojis_loaded) {
            Logger.log(tag, "smiley_emojis_loaded:");
            selectNatureCategory(-3);
        } else { // at the main category

            // Reached only when no category flag is set; it dims the Previous arrow and loads
            // nothing.
            this.disablePrevious();
        }
    }

    /**
     * Drops every drawable the slots hold in three passes, each in its own try, so a failure in
     * one pass is logged and the next still runs.
     */
    public void releaseImages() {

        try {
            // First pass: a null bitmap removes any decoded sticker image from the slot.
            stickerImage1.setImageBitmap(null);
            stickerImage2.setImageBitmap(null);
            stickerImage3.setImageBitmap(null);
            stickerImage4.setImageBitmap(null);
            stickerImage5.setImageBitmap(null);
            stickerImage6.setImageBitmap(null);
            stickerImage7.setImageBitmap(null);
            stickerImage8.setImageBitmap(null);
            stickerImage9.setImageBitmap(null);
            stickerImage10.setImageBitmap(null);
            stickerImage11.setImageBitmap(null);
            stickerImage12.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            // Second pass: resource id 0 names no resource, which removes the transparent
            // placeholder left by clearImageViews.
            stickerImage1.setImageResource(0);
            stickerImage2.setImageResource(0);
            stickerImage3.setImageResource(0);
            stickerImage4.setImageResource(0);
            stickerImage5.setImageResource(0);
            stickerImage6.setImageResource(0);
            stickerImage7.setImageResource(0);
            stickerImage8.setImageResource(0);
            stickerImage9.setImageResource(0);
            stickerImage10.setImageResource(0);
            stickerImage11.setImageResource(0);
            stickerImage12.setImageResource(0);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            // Third pass clears whatever drawable is still set, so no slot keeps a reference after
            // the screen is gone.
            stickerImage1.setImageDrawable(null);
            stickerImage2.setImageDrawable(null);
            stickerImage3.setImageDrawable(null);
            stickerImage4.setImageDrawable(null);
            stickerImage5.setImageDrawable(null);
            stickerImage6.setImageDrawable(null);
            stickerImage7.setImageDrawable(null);
            stickerImage8.setImageDrawable(null);
            stickerImage9.setImageDrawable(null);
            stickerImage10.setImageDrawable(null);
            stickerImage11.setImageDrawable(null);
            stickerImage12.setImageDrawable(null);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

}
