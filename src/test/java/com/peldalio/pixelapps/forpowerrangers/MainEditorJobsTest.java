/*
 * Robolectric tests that drive the photo editor end to end: each test opens MagicActivity on a red
 * PNG, clicks its buttons and captures the activity it starts. Each child activity is built from
 * that captured intent, and its result is handed back with receiveResult. Stickers are counted as
 * the children of canvasView, and the background picture is judged only by its centre pixel.
 * Add-photo, brightness, remove and save are checked the same way, and so are the share screen's
 * targets and the save-or-discard dialog on back.
 */
package com.peldalio.pixelapps.forpowerrangers;

import static com.peldalio.pixelapps.forpowerrangers.TestSupport.waitFor;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.peldalio.pixelapps.forpowerrangers.Activity.MagicActivity;
import com.peldalio.pixelapps.forpowerrangers.Activity.SharePhoto;
import com.peldalio.pixelapps.forpowerrangers.Activity.SplashActivity;
import com.peldalio.pixelapps.forpowerrangers.Activity.StickerActivity;
import com.peldalio.pixelapps.forpowerrangers.Activity.StikerEdit;
import com.peldalio.pixelapps.forpowerrangers.Activity.TextActivity;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

/** The main editor (MagicActivity): text, emoji stickers, add photo, remove, save; and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class MainEditorJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the exact saved-frame counts asserted in
        // backWithChangesAsksToSave rely on this reset happening first.
        TestSupport.grantStorage();
        TestSupport.forgetStaticState();
    }

    /** Opens the editor as CropActivity does, on a real red picture, and waits for it to load. */
    private static MagicActivity openEditor() throws Exception {
        // A 200x150 solid red picture, so any later change of background can be told by colour
        // alone.
        File photo = TestSupport.writeImage(new File(TestSupport.app().getExternalFilesDir(null), "photo.png"), 200, 150, Color.RED);
        // The image_uri extra carries a plain absolute file path, not a Uri string.
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class,
                new Intent().putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        // The drawable is not yet there when setup() returns, so the test polls until the
        // background ImageView has one before reading pixels.
        waitFor(() -> ((ImageView) magic.findViewById(R.id.img_main_background)).getDrawable() != null);
        assertEquals(Color.RED, backgroundPixel(magic));
        return magic;
    }

    private static Bitmap shownBitmap(MagicActivity magic) {
        // Assumes the background is a BitmapDrawable; with no drawable yet this throws rather than
        // returning null.
        return ((BitmapDrawable) ((ImageView) magic.findViewById(R.id.img_main_background)).getDrawable()).getBitmap();
    }

    private static int backgroundPixel(MagicActivity magic) {
        Bitmap shown = shownBitmap(magic);
        // Centre pixel: for the 200x150 photo this reads (100, 75).
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static int stickers(MagicActivity magic) {
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        // Every child must be a StickerView, so the returned count is also a check that nothing
        // else was added to the canvas.
        for (int i = 0; i < canvas.getChildCount(); i++) assertTrue(canvas.getChildAt(i) instanceof StickerView);
        return canvas.getChildCount();
    }

    /**
     * Clicks a view and returns the activity it started for result, checking the request code and,
     * when opens is non-null, the target class; add-photo passes null because its ACTION_PICK
     * intent names no component.
     */
    private static ShadowActivity.IntentForResult click(Activity activity, int id, Class<?> opens, int requestCode) {
        activity.findViewById(id).performClick();
        // Consumes the recorded intent, so calling click again sees only the next start.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (opens != null) assertEquals(opens.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void textBecomesSticker() throws Exception {
        MagicActivity magic = openEditor();
        // Request code 444 is what MagicActivity must use for the text screen.
        ShadowActivity.IntentForResult request = click(magic, R.id.img_textplus, TextActivity.class, 444);
        TextActivity text = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
        ((EditText) text.findViewById(R.id.edit_text)).setText("Go\nGo Go");
        text.findViewById(R.id.btn_done).performClick();
        assertTrue(text.isFinishing());
        assertEquals(RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        Bitmap drawn = BitmapFactory.decodeFile(result.getStringExtra("text_path"));
        // Counts pixels with any alpha; the text must ink some but not all of them, so the bitmap
        // is neither blank nor an opaque block.
        int inked = 0;
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++) if (Color.alpha(drawn.getPixel(x, y)) > 0) inked++;
        assertTrue(inked > 0 && inked < drawn.getWidth() * drawn.getHeight());

        // Feeds TextActivity's result back to the editor as if returning from it, which should add
        // one sticker.
        shadowOf(magic).receiveResult(request.intent, RESULT_OK, result);
        assertEquals(1, stickers(magic));
    }

    @Test
    public void emptyTextReturnsNoResult() {
        // Whitespace-only text counts as empty: the screen finishes with RESULT_CANCELED and no
        // result intent.
        TextActivity text = Robolectric.setupActivity(TextActivity.class);
        ((EditText) text.findViewById(R.id.edit_text)).setText("  ");
        text.findViewById(R.id.btn_done).performClick();
        assertTrue(text.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(text).getResultCode());
        assertNull(shadowOf(text).getResultIntent());
    }

    @Test
    public void emojiStickerReachesTheCanvas() throws Exception {
        MagicActivity magic = openEditor();
        ShadowActivity.IntentForResult request = click(magic, R.id.img_emoji, StickerActivity.class, 333);
        StickerActivity sheet = Robolectric.buildActivity(StickerActivity.class, request.intent).setup().get();
        // A slot's tag is set once its emoji is loaded; poll for image03 before clicking it.
        waitFor(() -> sheet.findViewById(R.id.image03).getTag() != null);
        sheet.findViewById(R.id.image03).performClick();
        Intent edit = shadowOf(sheet).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("sticker_path").startsWith("assets://emoji/"));
        assertTrue(sheet.isFinishing());
        // The sheet finishes itself with no result, so the editor gets RESULT_CANCELED; the
        // sticker reaches it later through StikerEdit instead.
        shadowOf(magic).receiveResult(request.intent, RESULT_CANCELED, null);

        StikerEdit editor = Robolectric.buildActivity(StikerEdit.class, edit).setup().get();
        editor.findViewById(R.id.btn_done).performClick();
        // The sticker shows up on the canvas only after pending work has run.
        TestSupport.settle(0);
        assertEquals(1, stickers(magic));
    }

    @Test
    public void categoryOfExactlyTwelveGoesOnToTheNextCategory() throws Exception {
        // Preconditions on the bundled assets: places fills exactly one 12-slot page, and objects
        // has 3 files, so after next slots 1 to 3 are tagged and slot 4 is empty.
        assertEquals(12, TestSupport.app().getAssets().list("emoji/places").length);
        assertEquals(3, TestSupport.app().getAssets().list("emoji/objects").length);
        StickerActivity sheet = Robolectric.setupActivity(StickerActivity.class);
        // places is shown first: all 12 slots filled
        waitFor(() -> sheet.findViewById(R.id.image12).getTag() != null);
        sheet.findViewById(R.id.frm_next).performClick();
        TestSupport.settle(0);
        // next lands on objects, not on an empty second page of places
        assertNotNull(sheet.findViewById(R.id.image03).getTag());
        assertNull(sheet.findViewById(R.id.image04).getTag());
        sheet.findViewById(R.id.frm_previous).performClick();
        TestSupport.settle(0);
        // previous goes back to the last page of places, which is its first
        assertNotNull(sheet.findViewById(R.id.image12).getTag());
    }

    @Test
    public void addPhotoReplacesPictureAndRemoveBringsItBack() throws Exception {
        MagicActivity magic = openEditor();
        File blue = TestSupport.writeImage(new File(TestSupport.app().getExternalFilesDir(null), "blue.png"), 120, 90, Color.BLUE);
        // Request code 292 is the gallery pick.
        ShadowActivity.IntentForResult pick = click(magic, R.id.img_add_photo, null, 292);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(magic).receiveResult(pick.intent, RESULT_OK, new Intent().setData(Uri.fromFile(blue)));
        waitFor(() -> backgroundPixel(magic) == Color.BLUE);

        // A package-scoped ACTION_DASH broadcast with a sticker_path adds that file as a sticker
        // without going through any screen.
        TestSupport.app().sendBroadcast(new Intent("ACTION_DASH").setPackage(magic.getPackageName())
                .putExtra("sticker_path", blue.getAbsolutePath()));
        TestSupport.settle(0);
        assertEquals(1, stickers(magic));
        // brightened and applied into the picture
        magic.findViewById(R.id.img_adj).performClick();
        magic.findViewById(R.id.ll_img_brightness).performClick();
        ((SeekBar) magic.findViewById(R.id.seekbar_adjust)).setProgress(200);
        magic.findViewById(R.id.img_saveEffect).performClick();
        assertFalse(Color.BLUE == backgroundPixel(magic));
        // a pick that the media store can't resolve: a message, and the picture stays as it is
        Bitmap brightened = shownBitmap(magic);
        int brightPixel = backgroundPixel(magic);
        pick = click(magic, R.id.img_add_photo, null, 292);
        shadowOf(magic).receiveResult(pick.intent, RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/999")));
        TestSupport.settle(300);
        assertEquals(magic.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertEquals(brightened.getWidth(), shownBitmap(magic).getWidth());
        assertEquals(brightened.getHeight(), shownBitmap(magic).getHeight());
        assertEquals(brightPixel, backgroundPixel(magic));

        // Remove clears every sticker and drops the brightness, bringing back the last picked
        // photo (blue), not the original red.
        magic.findViewById(R.id.img_emojiremove).performClick();
        assertEquals(0, stickers(magic));
        assertEquals(Color.BLUE, backgroundPixel(magic));
    }

    @Test
    public void saveOpensShareScreen() throws Exception {
        MagicActivity magic = openEditor();
        // A 20x20 green sticker is placed at the centre, so the saved picture's centre turns green
        // over the red photo.
        TestSupport.app().sendBroadcast(new Intent("ACTION_DASH").setPackage(magic.getPackageName())
                .putExtra("sticker_path", TestSupport.writeImage(new File(TestSupport.app().getExternalFilesDir(null),
                        "green.png"), 20, 20, Color.GREEN).getAbsolutePath()));
        TestSupport.settle(0);
        magic.findViewById(R.id.img_save).performClick();
        // Saving finishes asynchronously; poll until the share screen has been started.
        waitFor(() -> shadowOf(magic).peekNextStartedActivity() != null);
        Intent share = shadowOf(magic).getNextStartedActivity();
        assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
        assertTrue(magic.isFinishing());
        String path = share.getStringExtra("image_uri");
        // The path handed to SharePhoto is the first entry in the saved-frame list.
        assertEquals(path, AppUtils.getSavedFrames().get(0).filePath);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(Color.GREEN, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));

        SharePhoto screen = Robolectric.buildActivity(SharePhoto.class, share).setup().get();
        waitFor(() -> ((ImageView) screen.findViewById(R.id.img_share)).getDrawable() != null);
        screen.findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertSharesFile(send, path);
        // The progress indicator stays up while the chooser is open and is hidden once its result
        // comes back.
        assertTrue(TestSupport.progressShown(screen));
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(TestSupport.progressShown(screen));
    }

    /**
     * Checks the shared Uri is a content Uri from the app's own ".provider" authority with a read
     * grant, and that reading it yields as many bytes as the file holds.
     */
    private static void assertSharesFile(Intent send, String path) throws Exception {
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(TestSupport.app().getPackageName() + ".provider", stream.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = TestSupport.app().getContentResolver().openInputStream(stream)) {
            assertEquals(new File(path).length(), in.available());
        }
    }

    @Test
    public void shareTargetsFollowInstalledApps() throws Exception {
        // Only WhatsApp is installed in the shadow package manager, so only its button should show
        // and the other four stay GONE.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(TestSupport.app().getPackageManager()).installPackage(whatsapp);
        File picture = TestSupport.writeImage(new File(AppUtils.getStorageDirectory(TestSupport.app(), true), "saved.png"), 50, 50, Color.RED);
        Intent open = new Intent(TestSupport.app(), SharePhoto.class).putExtra("image_uri", picture.getAbsolutePath());
        SharePhoto screen = Robolectric.buildActivity(SharePhoto.class, open).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.share_whatup).getVisibility());
        for (int id : new int[]{R.id.share_facebook, R.id.share_instagram, R.id.share_gplus, R.id.share_twitter}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
        screen.findViewById(R.id.share_whatup).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertSharesFile(send, picture.getAbsolutePath());

        screen.findViewById(R.id.imgHome).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // Home restarts the splash screen with FLAG_ACTIVITY_CLEAR_TASK, dropping the editor and
        // share screens from the back stack.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());

        // A fresh share screen from the same intent: back just finishes, starting nothing.
        SharePhoto again = Robolectric.buildActivity(SharePhoto.class, open).setup().get();
        again.findViewById(R.id.imgBack).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void backWithChangesAsksToSave() throws Exception {
        MagicActivity discard = openEditor();
        discard.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle(0);
        assertTrue(discard.isFinishing());
        assertEquals(0, AppUtils.getSavedFrames().size());

        MagicActivity save = openEditor();
        save.findViewById(R.id.img_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(save::isFinishing);
        assertEquals(1, AppUtils.getSavedFrames().size());
        assertNull(shadowOf(save).getNextStartedActivity());
    }
}
