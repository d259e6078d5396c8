/*
 * Robolectric tests that start from Edit_photo opened on a 200x200 blue picture and check its
 * jobs: adding stickers from the list and the emoji dialog, the save prompt on back, Next saving
 * the composite for crop, the lock that lets the photo be moved and zoomed, and selecting and
 * removing stickers on the canvas. Each sticker passes through StikerEdit and then shows up as a
 * new child of canvasView. Touches are built as raw multi-pointer MotionEvents, so drags and
 * pinches reach the views as real input.
 */
package com.peldalio.pixelapps.forpowerrangers;

import static com.peldalio.pixelapps.forpowerrangers.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalio.pixelapps.forpowerrangers.Activity.CropActivity;
import com.peldalio.pixelapps.forpowerrangers.Activity.Edit_photo;
import com.peldalio.pixelapps.forpowerrangers.Activity.StickerList;
import com.peldalio.pixelapps.forpowerrangers.Activity.StikerEdit;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The first editor's jobs, each from Edit_photo opened on a real photo. */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoJobsTest {
    /**
     * Set by openEditor, which each test calls first.
     */
    private Edit_photo editor;

    private void openEditor() throws Exception {
        grantStorage();
        File photo = writeImage(new File(app().getExternalFilesDir(null), "photo.png"), 200, 200, Color.BLUE);
        editor = Robolectric.buildActivity(Edit_photo.class,
                new Intent(app(), Edit_photo.class).putExtra("image_uri", photo.getPath())).setup().get();
        ViewGroup content = editor.findViewById(android.R.id.content); // the sticker files are ready once progress hides
        waitFor(() -> content.getChildCount() == 1 && ((ImageView) editor.findViewById(R.id.img_main)).getDrawable() != null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens StikerEdit as its callers do and taps done. */
    private void stickerEdit(Intent intent) {
        // Counted before opening, so the wait below passes only once a new child is on the canvas,
        // even if stickers are already there.
        int had = canvas().getChildCount();
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, intent).setup().get();
        edit.findViewById(R.id.btn_done).performClick();
        // Done must close StikerEdit at once; the sticker reaches the canvas later, which is why
        // the test waits.
        assertTrue(edit.isFinishing());
        waitFor(() -> canvas().getChildCount() > had);
    }

    private static Intent sticker(File file) {
        return new Intent(app(), StikerEdit.class).putExtra("sticker_path", file.getPath());
    }

    private ViewGroup canvas() {
        return editor.findViewById(R.id.canvasView);
    }

    /** A touch of one or more fingers, given as x,y pairs. */
    private static void touch(View view, int action, float... xy) {
        // Coordinates come in x,y pairs, so n pointers take 2n floats; an odd trailing value is
        // left out by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids are 0..n-1 in argument order, so the first pair is pointer 0.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, precision is 1 on both axes, and meta, button, device, edge,
        // source and flags are all 0. Action constants such as ACTION_POINTER_2_DOWN already carry
        // the pointer index.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void drag(View view, float x, float y, float toX, float toY) {
        // One move goes straight to the target, so the view sees the whole offset in a single
        // event.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void menStickerReachesCanvas() throws Exception {
        openEditor();
        // The sticker files must already be unpacked under storageDir, with no zip left behind,
        // before any click.
        File hair = new File(ShareUtils.storageDir + "sticker/men/hair_style/1.png");
        assertTrue(hair.isFile());
        assertFalse(new File(ShareUtils.storageDir + "sticker.zip").exists());
        editor.findViewById(R.id.img_men).performClick();
        StickerList list = Robolectric.buildActivity(StickerList.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        RecyclerView grid = list.findViewById(R.id.recyclerViewSticker);
        assertEquals(16 + 22, grid.getAdapter().getItemCount()); // 16 categories, 22 stickers; c17..c20 unused
        // Child 1 leads to men/hair_style/1.png, the path checked below, and the list closes as it
        // starts StikerEdit.
        grid.getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(hair.getAbsolutePath(), edit.getStringExtra("sticker_path"));
        stickerEdit(edit);
        assertTrue(canvas().getChildAt(0) instanceof StickerView);

        editor.findViewById(R.id.img_kids).performClick();
        Intent kids = shadowOf(editor).getNextStartedActivity();
        assertNull(kids.getStringExtra("c1"));
        list = Robolectric.buildActivity(StickerList.class, kids).setup().get();
        grid = list.findViewById(R.id.recyclerViewSticker);
        assertEquals(2 + 3, grid.getAdapter().getItemCount()); // sticker/kids/: caps (1), toys (2)
    }

    @Test
    public void emojiPickerAndSavePrompt() throws Exception {
        openEditor();
        editor.findViewById(R.id.img_celebrity).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.recyclerViewEmojie);
        // The emoji dialog's grid has 2 columns and one cell per file in the emoji1 asset folder.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        String[] emoji = app().getAssets().list("emoji1");
        assertEquals(emoji.length, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        Intent edit = shadowOf(editor).getNextStartedActivity();
        // Asset stickers are passed as /android_asset/ paths, and cell 1 maps to emoji[1] in the
        // asset listing's order.
        assertEquals("/android_asset/emoji1/" + emoji[1], edit.getStringExtra("sticker_path"));
        StikerEdit back = Robolectric.buildActivity(StikerEdit.class, edit).setup().get();
        back.findViewById(R.id.btn_back).performClick(); // cancels: no sticker
        // Gives the editor time to handle the cancelled result before the canvas is checked for no
        // children.
        settle(500);
        assertEquals(0, canvas().getChildCount());
        editor.findViewById(R.id.img_celebrity).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgBack).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        editor.onBackPressed(); // after a change: the save prompt; Discard leaves
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.save_changes),
                ((TextView) prompt.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button discards and finishes the editor without saving.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void nextSavesPhotoWithStickerForCrop() throws Exception {
        openEditor();
        // A 40x40 green sticker goes on the blue photo; Next then saves the composite for crop.
        stickerEdit(sticker(writeImage(new File(app().getExternalFilesDir(null), "g.png"), 40, 40, Color.GREEN)));
        editor.findViewById(R.id.img_next).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        String path = crop.getStringExtra("image_uri");
        assertTrue(path.endsWith("temp.png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The sticker sits at the centre, so the centre pixel is green, while points 30 px above
        // and 21 px diagonally away fall outside it on the blue photo.
        int cx = saved.getWidth() / 2, cy = saved.getHeight() / 2;
        assertEquals(Color.GREEN, saved.getPixel(cx, cy));
        assertEquals(Color.BLUE, saved.getPixel(cx, cy - 30));
        assertEquals(Color.BLUE, saved.getPixel(cx - 21, cy - 21)); // no frame or handle saved

        new File(path).delete();
        new File(path).mkdir(); // a save that fails
        editor.findViewById(R.id.img_next).performClick();
        // Waits for any toast, then checks that it is failed_to_save and that no crop screen was
        // started.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(editor.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockAndUnlock() throws Exception {
        openEditor();
        ImageView photo = editor.findViewById(R.id.img_main), lock = editor.findViewById(R.id.img_lock);
        // The photo starts fixed: this drag leaves translationX at 0 until the lock button is
        // tapped.
        drag(photo, 50, 50, 80, 70);
        assertEquals(0f, photo.getTranslationX(), 0);
        lock.performClick();
        assertEquals(R.drawable.btn_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        drag(photo, 50, 50, 80, 70);
        // A drag from x 50 to 80 moves the photo by exactly the 30 px difference.
        assertEquals(30f, photo.getTranslationX(), 0.01);
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        // Pinch: fingers 40 px apart spread to 80 px, so the scale becomes 80 / 40 = 2.
        touch(photo, MotionEvent.ACTION_POINTER_2_DOWN, 100, 100, 140, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 100, 100, 180, 100);
        assertEquals(2f, photo.getScaleX(), 0.01);
        lock.performClick();
        assertEquals(R.drawable.btn_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // Locked again, a further drag leaves the 30 px offset unchanged.
        drag(photo, 50, 50, 90, 90);
        assertEquals(30f, photo.getTranslationX(), 0.01);
    }

    @Test
    public void stickerPathFormsSelectAndRemove() throws Exception {
        openEditor();
        String asset = "emoji1/" + app().getAssets().list("emoji1")[0];
        stickerEdit(new Intent(app(), StikerEdit.class).putExtra("sticker_path", "/android_asset/" + asset));
        stickerEdit(new Intent(app(), StikerEdit.class).putExtra("sticker_path", "assets://" + asset));
        Intent red = sticker(writeImage(new File(app().getExternalFilesDir(null), "r.png"), 40, 40, Color.RED));
        stickerEdit(red);
        stickerEdit(red);
        // Children are in add order: two asset stickers, then the red one twice, so index 2 is the
        // first red sticker and index 3 the second, which is on top.
        assertEquals(4, canvas().getChildCount());
        View first = canvas().getChildAt(2);
        float cx = canvas().getWidth() / 2f, cy = canvas().getHeight() / 2f;
        drag(canvas(), cx, cy, cx + 60, cy + 60); // the second (on top) moves off the first
        drag(canvas(), cx, cy, cx, cy); // a tap selects the first
        drag(canvas(), cx + 40, cy + 40, cx + 40, cy + 40); // the second's delete corner, unselected: selects it
        assertEquals(4, canvas().getChildCount());
        drag(canvas(), cx + 40, cy + 40, cx + 40, cy + 40); // selected: removes it
        assertEquals(3, canvas().getChildCount());
        // Only the second red sticker was removed; the first stays at index 2.
        assertSame(first, canvas().getChildAt(2));
    }
}
