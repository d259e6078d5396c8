/*
 * Tests open MagicActivity on a 400×300 image filled with PHOTO and read pixels from the main
 * frame drawn to a bitmap, which is what a save would write. Filters, adjustments, the magic brush
 * and the lock are driven by clicks, seek bar changes and synthetic touches from touch and drag.
 * Each result is judged against PHOTO. openMagic, shown (the bitmap on display) and await come
 * from CropJobsTest.
 */
package com.peldalio.pixelapps.forpowerrangers;

import static android.view.MotionEvent.*;
import static com.peldalio.pixelapps.forpowerrangers.CropJobsTest.await;
import static com.peldalio.pixelapps.forpowerrangers.CropJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.peldalio.pixelapps.forpowerrangers.Activity.MagicActivity;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Filters, adjustments, magic brush and lock in the main editor change what it shows and saves. */
@RunWith(RobolectricTestRunner.class)
public class MagicJobsTest {
    /**
     * Each channel differs from the others, so a shift in any one of them changes the colour read
     * back.
     */
    private static final int PHOTO = Color.rgb(150, 100, 60);
    private MagicActivity magic;
    private View frame;

    /** The main editor opened as CropActivity opens it, showing a real picture. */
    @Before
    public void open() throws Exception {
        TestSupport.grantStorage();
        magic = CropJobsTest.openMagic(TestSupport.writeImage(
                new File(TestSupport.app().getExternalFilesDir(null), "photo.png"), 400, 300, PHOTO));
        // All pixel reads and all touches go to this frame.
        frame = magic.findViewById(R.id.layout_main_frame);
    }

    private void click(int id) {
        magic.findViewById(id).performClick();
    }

    /** The colour at (x, y) of the main frame as drawn now: what a save writes. */
    private int saved(float x, float y) {
        // Coordinates are truncated to whole pixels.
        return AppUtils.getBitmapFromView(frame).getPixel((int) x, (int) y);
    }

    private int centre() {
        return saved(frame.getWidth() / 2f, frame.getHeight() / 2f);
    }

    private RecyclerView strip(int id) {
        RecyclerView list = magic.findViewById(id);
        // Waiting for more than four laid-out rows ensures children 3 and 4, which the tests
        // click, exist.
        await(() -> list.getChildCount() > 4);
        return list;
    }

    /** A touch on the main frame, of one or more pointers given as x, y pairs. */
    private void touch(int action, float... xy) {
        // Coordinates come in x, y pairs; an odd trailing value is ignored.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            // Ids follow the pointer index, so pointer i has id i.
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0 and pressure, size and precision are 1, so only the action and
        // positions vary.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void drag(float x1, float y1, float x2, float y2) {
        touch(ACTION_DOWN, x1, y1);
        // The midpoint move splits the drag into two steps: (100, 100) to (140, 130) passes
        // through (120, 115).
        touch(ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(ACTION_MOVE, x2, y2);
        touch(ACTION_UP, x2, y2);
    }

    @Test
    public void filtersChangeThePictureAndZeroRestoresIt() {
        Bitmap original = shown(magic);
        click(R.id.img_effect);
        RecyclerView strip = strip(R.id.effects_layout);
        // Twenty-one filters. The fourth thumbnail comes from filter_3, and at first only item 0
        // carries the mark.
        assertEquals(21, strip.getAdapter().getItemCount());
        ImageView thumb = strip.getChildAt(3).findViewById(R.id.img_filter);
        assertEquals(R.drawable.filter_3, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.filter_mark).getVisibility());

        strip.getChildAt(3).performClick();
        // Applying a filter replaces the shown bitmap asynchronously, so a change is detected by
        // object identity.
        await(() -> shown(magic) != original);
        int third = centre();
        assertNotEquals(PHOTO, third);
        await(() -> strip.getChildAt(3).findViewById(R.id.filter_mark).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, strip.getChildAt(0).findViewById(R.id.filter_mark).getVisibility());

        Bitmap filtered = shown(magic);
        strip.getChildAt(4).performClick();
        await(() -> shown(magic) != filtered);
        assertNotEquals(third, centre());

        strip.getChildAt(0).performClick();
        // Filter 0 brings back the very bitmap shown at the start, not a copy.
        await(() -> shown(magic) == original);
        assertEquals(PHOTO, centre());
    }

    @Test
    public void appliedAdjustmentChangesThePicture() {
        Bitmap before = shown(magic);
        click(R.id.img_adj);
        click(R.id.ll_img_brightness);
        ((SeekBar) magic.findViewById(R.id.seekbar_adjust)).setProgress(160);
        click(R.id.img_saveEffect);
        // Saving moves the adjustment into a new bitmap, so the view keeps no colour filter.
        assertNull(((ImageView) magic.findViewById(R.id.img_main_background)).getColorFilter());
        assertTrue(shown(magic) != before);
        // Brightening raises both red and blue at the centre.
        assertTrue(Color.red(centre()) > Color.red(PHOTO) && Color.blue(centre()) > Color.blue(PHOTO));
    }

    @Test
    public void adjustmentsAreNeutralAtTheMiddleAndTemperatureCancelResetsTheColourBar() {
        SeekBar bar = magic.findViewById(R.id.seekbar_adjust);
        click(R.id.img_adj);
        // For each tab, 160 changes the picture and 100 gives back exactly PHOTO.
        for (int tab : new int[]{R.id.ll_img_brightness, R.id.ll_img_contrast, R.id.ll_img_saturation,
                R.id.ll_img_exposure, R.id.ll_img_hue}) {
            click(tab);
            bar.setProgress(160);
            assertNotEquals(PHOTO, centre());
            bar.setProgress(100);
            assertEquals(PHOTO, centre());
        }

        ColorSeekBar colours = magic.findViewById(R.id.seekbar_adjustTemp);
        click(R.id.ll_img_temp);
        assertEquals(View.VISIBLE, colours.getVisibility());
        // The colour bar is neutral at 50; 90 tints the picture.
        colours.setColorBarPosition(90);
        assertNotEquals(PHOTO, centre());
        colours.setColorBarPosition(50);
        assertEquals(PHOTO, centre());

        colours.setColorBarPosition(90);
        // A one-element array lets the lambda record the position.
        int[] reported = {-1};
        colours.setOnColorChangeListener((position, alpha, color) -> reported[0] = position);
        // Cancel resets the colour bar to 50, which reaches the listener, and resets the seek bar
        // to 100.
        click(R.id.img_cancel);
        assertEquals(50, reported[0]);
        assertEquals(100, bar.getProgress());
        assertEquals(PHOTO, centre());
    }

    /** The brush's red (b1 is a red dot), not the photo's brown. */
    private static boolean red(int pixel) {
        return Color.red(pixel) > 180 && Color.green(pixel) < 80;
    }

    @Test
    public void brushStrokesShowInTheSavedFrameUndoClearAndDone() {
        click(R.id.img_magic_brush);
        strip(R.id.brush_effects_layout).getChildAt(0).performClick();
        await(() -> !OverlayBrushView.drawingLocked);
        // One brush stamp is 32 dp in pixels; at density 1 it is 32 px.
        float stamp = 32 * magic.getResources().getDisplayMetrics().density;
        // y1 and y2 lie one stamp above and below the centre, two stamps apart, so the two strokes
        // do not touch.
        float x = frame.getWidth() / 8f, y1 = frame.getHeight() / 2f - stamp, y2 = y1 + 2 * stamp;
        drag(x, y1, x + 5 * stamp, y1);
        // Both ends of the five-stamp stroke are red, while the row below is still untouched.
        assertTrue(red(saved(x, y1)) && red(saved(x + 4 * stamp, y1)));
        assertEquals(PHOTO, saved(x, y2));

        drag(x, y2, x + 2 * stamp, y2);
        assertTrue(red(saved(x, y2)));
        // Undo removes only the last stroke; delete then clears the rest.
        click(R.id.layMagicBrushUndo);
        assertEquals(PHOTO, saved(x, y2));
        assertTrue(red(saved(x, y1)));
        click(R.id.layMagicBrushDelete);
        assertEquals(PHOTO, saved(x, y1));

        click(R.id.layMagicBrushDone);
        // Done locks drawing, so later drags leave no paint.
        assertTrue(OverlayBrushView.drawingLocked);
        drag(x, y1, x + 2 * stamp, y1);
        assertEquals(PHOTO, saved(x, y1));
    }

    @Test
    public void unlockedPhotoDragsAndZoomsLockedItDoesNot() {
        View photo = magic.findViewById(R.id.img_main_background);
        drag(100, 100, 140, 130);
        // Before the lock button is clicked, dragging leaves the photo in place.
        assertEquals(0f, photo.getTranslationX(), 0f);

        click(R.id.img_lock);
        drag(100, 100, 140, 130);
        // After the click, the photo follows the drag by its full offset of (40, 30).
        assertEquals(40f, photo.getTranslationX(), 0.5f);
        assertEquals(30f, photo.getTranslationY(), 0.5f);
        // Places pointer index 1 in the action, marking the second finger as the one going down or
        // up.
        int second = 1 << ACTION_POINTER_INDEX_SHIFT;
        touch(ACTION_DOWN, 100, 150);
        // The fingers start 100 px apart (100 and 200) and move to 200 px apart (50 and 250), so
        // the pinch doubles the scale.
        touch(ACTION_POINTER_DOWN | second, 100, 150, 200, 150);
        touch(ACTION_MOVE, 50, 150, 250, 150);
        touch(ACTION_POINTER_UP | second, 50, 150, 250, 150);
        touch(ACTION_UP, 50, 150);
        assertEquals(2f, photo.getScaleX(), 0.05f);

        // A second click stops movement, so the translation stays at 40.
        click(R.id.img_lock);
        drag(100, 100, 160, 160);
        assertEquals(40f, photo.getTranslationX(), 0.5f);
    }
}
