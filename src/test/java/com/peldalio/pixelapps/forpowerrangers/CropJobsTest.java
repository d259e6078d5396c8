/*
 * Robolectric tests that run the crop screen end to end: pick a ratio, press Done, then check the
 * written file and where it went. Opened directly, CropActivity starts the main editor itself.
 * With a calling activity set, it returns the cropped path as a result instead. await pumps
 * background work and the paused main looper together until a condition holds, and the
 * MediaScanner shadow lets each test answer pending scans explicitly.
 */
package com.peldalio.pixelapps.forpowerrangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.peldalio.pixelapps.forpowerrangers.Activity.CropActivity;
import com.peldalio.pixelapps.forpowerrangers.Activity.MagicActivity;
import com.peldalio.pixelapps.forpowerrangers.TestSupport.MediaScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Crop a picture by ratio and hand it to the main editor; crop from the main editor and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScanner.class)
public class CropJobsTest {
    private final File dir = TestSupport.app().getExternalFilesDir(null);

    @Before
    public void grant() {
        // Runs before each test, since both screens read the source picture and write into
        // Pictures.
        TestSupport.grantStorage();
    }
    /** Opens CropActivity (for caller's result if not null) and answers the media scan. */
    private static CropActivity openCrop(Intent intent, Activity caller) {
        ActivityController<CropActivity> c = Robolectric.buildActivity(CropActivity.class, intent);
        // The caller must be set before setup so the screen sees it while it starts; with a caller
        // it returns a result instead of starting the editor, as cropFromMainEditorAndBack checks.
        if (caller != null) shadowOf(c.get()).setCallingActivity(new ComponentName(caller, caller.getClass()));
        c.setup();
        // Answers whatever scans were requested during setup, then lets pending work settle before
        // the screen is returned.
        MediaScanner.answerScans();
        TestSupport.settle(0);
        return c.get();
    }

    private static Intent cropIntent(File image) {
        return new Intent(TestSupport.app(), CropActivity.class).putExtra("image_uri", image.getAbsolutePath());
    }

    /** Clicks a ratio button, then Done, and waits until the screen closes. */
    private static void cropWith(Activity crop, int ratioButton) {
        crop.findViewById(ratioButton).performClick();
        crop.findViewById(R.id.btn_done).performClick();
        // Done may finish asynchronously, so the check waits for the screen to finish instead of
        // asserting straight after the click.
        await(crop::isFinishing);
    }

    /** Runs the main looper, its clock and background work until done holds (at most 10 s). */
    static void await(BooleanSupplier done) {
        // The deadline uses the wall clock because background threads run in real time; each pass
        // gives them 20 ms, then advances the looper 50 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            TestSupport.settle(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more after the loop, so a condition that became true on the last pass still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    static Bitmap shown(Activity magic) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) magic.findViewById(R.id.img_main_background)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    /** Opens the main editor and waits until it shows the picture. */
    static MagicActivity openMagic(File image) {
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class, new Intent(TestSupport.app(),
                MagicActivity.class).putExtra("image_uri", image.getAbsolutePath())).setup().get();
        // The picture loads after setup returns, so callers wait here before reading it.
        await(() -> shown(magic) != null);
        return magic;
    }

    /** decodeFile needs java.io opened to reflection under Java 17. */
    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        // Decoding from a stream still fills options such as outMimeType, which the first test
        // reads.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    @Test
    public void ratioCropReachesMainEditor() throws Exception {
        // An 800x600 source cropped at 16:9 keeps the full width, so the height is 800 / 16 * 9 =
        // 450.
        CropActivity crop = openCrop(cropIntent(TestSupport.writeImage(new File(dir, "a.jpg"), 800, 600, Color.RED)), null);
        cropWith(crop, R.id.crop_169_btn);
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(MagicActivity.class.getName(), next.getComponent().getClassName());
        String out = next.getStringExtra("image_uri");
        // The cropped copy goes into a Pictures folder named for the app, with a cropped_ file
        // name.
        assertTrue(out, out.contains("/Pictures/Rangers Superhero Face Morpher/cropped_"));
        BitmapFactory.Options png = new BitmapFactory.Options();
        Bitmap cropped = decode(out, png);
        assertEquals("image/png", png.outMimeType);
        assertEquals(800, cropped.getWidth());
        assertEquals(450, cropped.getHeight());

        Bitmap shown = shown(openMagic(new File(out)));
        // The editor may scale what it shows, so only the ratio is compared, within 0.02 of 16/9 ≈
        // 1.78.
        assertEquals(16 / 9f, shown.getWidth() / (float) shown.getHeight(), 0.02f);
    }

    @Test
    public void cropFromMainEditorAndBack() throws Exception {
        File opened = TestSupport.writeImage(new File(dir, "b.png"), 600, 300, Color.GREEN);
        MagicActivity magic = openMagic(opened);

        magic.findViewById(R.id.img_crop).performClick();
        Intent toCrop = shadowOf(magic).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), toCrop.getComponent().getClassName());
        assertEquals(opened.getAbsolutePath(), toCrop.getStringExtra("image_uri"));
        // Cleared so that the second crop's intent, read at the end, is the new one and not this
        // one.
        shadowOf(magic).clearNextStartedActivities();
        CropActivity crop = openCrop(toCrop, magic);
        // 1:1 on a 600x300 source keeps the shorter side, giving 300x300.
        cropWith(crop, R.id.crop_11_btn);
        // With a caller set, nothing is started; the new path comes back in the result under
        // cropp_path.
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        Bitmap square = decode(result.getStringExtra("cropp_path"), null);
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());

        // Delivers the crop result to the editor as the platform would, then waits until the
        // picture it shows is square.
        shadowOf(magic).receiveResult(toCrop, Activity.RESULT_OK, result);
        await(() -> shown(magic).getWidth() == shown(magic).getHeight());
        // a second Crop starts from the cropped picture on screen
        magic.findViewById(R.id.img_crop).performClick();
        assertEquals(result.getStringExtra("cropp_path"),
                shadowOf(magic).getNextStartedActivityForResult().intent.getStringExtra("image_uri"));
    }

    @Test
    public void freeModeUnreadablePictureAndMissingPath() throws Exception {
        // the public copy can't be made (a file stands where its folder goes): the crop goes on
        File blocker = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Rangers Superhero Face Morpher");
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        CropActivity crop = openCrop(cropIntent(TestSupport.writeImage(new File(dir, "c.png"), 500, 320, Color.YELLOW)), null);
        cropWith(crop, R.id.free_crop_btn);
        Bitmap out = decode(shadowOf(crop).getNextStartedActivity().getStringExtra("image_uri"), null);
        assertEquals(500, out.getWidth());
        assertEquals(320, out.getHeight());
        blocker.delete();

        File notImage = new File(dir, "broken.png");
        try (FileWriter w = new FileWriter(notImage)) {
            w.write("not a picture");
        }
        // A file that is not an image must produce the load-failure toast.
        openCrop(cropIntent(notImage), null);
        assertEquals(TestSupport.app().getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());

        // With no image_uri extra the screen finishes at once and requests no media scan.
        crop = openCrop(new Intent(TestSupport.app(), CropActivity.class), null);
        assertTrue(crop.isFinishing());
        assertEquals(0, MediaScanner.answerScans());
    }
}
