/*
 * Tests walk the ideas flow from SplashActivity's dialogs to ideaGrid's six-image pages and
 * IdeaWall's single image, with images served by CatalogServer at base. Each served image is one
 * flat colour, so shows identifies which numbered image a view holds from its centre pixel. setUp
 * grants storage, prepares MediaScanner counting and forgets static state before every test. saved
 * lists the files in the app's storage directory, which is how downloads and deletes are checked.
 */
package com.peldalio.pixelapps.forpowerrangers;

import static com.peldalio.pixelapps.forpowerrangers.TestSupport.app;
import static com.peldalio.pixelapps.forpowerrangers.TestSupport.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalio.pixelapps.forpowerrangers.Activity.SplashActivity;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.Idea.IdeaWall;
import com.peldalio.pixelapps.forpowerrangers.Idea.ideaGrid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.CatalogServer;

/** The ideas dialog, the grid of six, the single image and its download, set as, share, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.MediaScanner.class)
public class IdeasJobsTest {
    /**
     * Base URL returned by startServer; every image URL in these tests is built on it.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.startServer();
        TestSupport.grantStorage();
        TestSupport.MediaScanner.answerScans();
        TestSupport.forgetStaticState();
    }

    @After
    public void tearDown() {
        CatalogServer.stop();
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls for up to 150 rounds of 40 ms, about six seconds, and returns quietly on timeout,
        // so callers assert afterwards.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) settle(40);
    }

    /** The stand-in's image n is one colour: n * 37 degrees of hue. */
    private static boolean shows(Activity activity, int id, int n) {
        Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
        // During a fade-in, layer 1 of the transition is the incoming image, which is the one to
        // check.
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        // A missing drawable or one without a width counts as not yet loaded.
        if (d == null || d.getIntrinsicWidth() <= 0) return false;
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        d.draw(new Canvas(bitmap));
        // The centre pixel is read to stay clear of any edge effects from scaling.
        int got = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // For example, n = 3 gives 111 degrees, hue 111/360, at saturation 0.6 and brightness 0.9.
        // The modulo keeps large n in range: n = 90 gives 3330 % 360 = 90 degrees.
        int want = java.awt.Color.HSBtoRGB(n * 37 % 360 / 360f, 0.6f, 0.9f);
        // Shifts 0, 8 and 16 compare blue, green and red, allowing 6 levels of drift per channel.
        // Alpha is not compared.
        for (int shift = 0; shift < 24; shift += 8)
            if (Math.abs((got >> shift & 255) - (want >> shift & 255)) > 6) return false;
        return true;
    }

    private static void waitShows(Activity activity, int id, int n) {
        waitFor(() -> shows(activity, id, n));
        // Asserting after the wait turns a timeout into a failure that names the image number.
        assertTrue("image " + n, shows(activity, id, n));
    }

    private static ideaGrid grid(String category) {
        // The "url_path" extra carries the category name.
        return Robolectric.buildActivity(ideaGrid.class, new Intent().putExtra("url_path", category)).setup().get();
    }

    /** IdeaWall as the grid starts it. */
    private IdeaWall wall(String category, int n) {
        // The URL is a prefix ending in "1%20("; the download check below fetches image 3 as that
        // prefix plus "3).jpg".
        return Robolectric.buildActivity(IdeaWall.class, new Intent().putExtra("imgposition", n)
                .putExtra("imgurl_name", base + "/idea/" + category + "/1%20(")).setup().get();
    }

    private static File[] saved() {
        // listFiles returns null when the directory does not exist, which is mapped to an empty
        // array.
        File[] files = new File(AppUtils.getStorageDirectory(app(), false)).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void dialogRowToGridToImageAndItsDownload() throws Exception {
        SplashActivity home = Robolectric.setupActivity(SplashActivity.class);
        // The ideas button opens a dialog whose close button dismisses it.
        home.findViewById(R.id.img_ideas).performClick();
        settle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(dialog.isShowing());

        // imgWhatsDp opens the category dialog; its love row starts ideaGrid for a result, which
        // the test then builds by hand.
        home.findViewById(R.id.imgWhatsDp).performClick();
        settle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_love).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class, intent).setup().get();
        waitShows(grid, R.id.image01, 1);
        waitShows(grid, R.id.image06, 6);

        // frmImage03 is the third cell of the first page, so the wall opens on image 3.
        grid.findViewById(R.id.frmImage03).performClick();
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        waitShows(wall, R.id.imgFullPhoto, 3);
        // After a successful download, the delete button becomes visible; the test waits for that.
        wall.findViewById(R.id.frmDownload).performClick();
        View delete = wall.findViewById(R.id.frmdelete);
        waitFor(() -> delete.getVisibility() == View.VISIBLE);
        assertEquals(wall.getString(R.string.Downloaded_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().length);
        // The saved file must hold the served bytes unchanged.
        try (InputStream in = new URL(base + "/idea/love/1%20(3).jpg").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved()[0].toPath()));
        }

        // Moving to an image that is not yet saved shows download again and hides delete.
        wall.findViewById(R.id.img_next).performClick();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, delete.getVisibility());
        waitShows(wall, R.id.imgFullPhoto, 4);
        wall.findViewById(R.id.frmDownload).performClick();
        waitFor(() -> delete.getVisibility() == View.VISIBLE);
        assertEquals(2, saved().length);
        // The order of listFiles is not guaranteed, so the fourth image's file is picked by its
        // "_04.jpg" suffix.
        File fourth = saved()[saved()[0].getName().endsWith("_04.jpg") ? 0 : 1];
        assertTrue(fourth.getName(), fourth.getName().endsWith("_04.jpg"));
        try (InputStream in = new URL(base + "/idea/love/1%20(4).jpg").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(fourth.toPath()));
        }
        delete.performClick();
        assertFalse(fourth.exists());
        assertEquals(1, saved().length);
    }

    @Test
    public void setAsAndShareActOnTheDownloadedFile() {
        IdeaWall wall = wall("hug", 5);
        wall.findViewById(R.id.frmSetAsWallpaper).performClick();
        // Set as downloads the file and then has it scanned; answerScans returning 1 means the one
        // scan has been answered.
        waitFor(() -> saved().length == 1 && TestSupport.MediaScanner.answerScans() == 1);
        settle(50);
        // The started intent is a chooser wrapping ACTION_ATTACH_DATA on the saved file's path.
        Intent setAs = shadowOf(wall).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(saved()[0].getAbsolutePath(), setAs.getData().getPath());

        // This icon shares the image through a chooser wrapping ACTION_SEND.
        wall.findViewById(R.id.action_bar_icon_downloand).performClick();
        waitFor(() -> shadowOf(wall).peekNextStartedActivity() != null);
        Intent share = shadowOf(wall).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void gridStepsBySixAndWrapsAtBothEnds() {
        // Pages hold six images: 1 to 6, then 7 to 12. Previous from the first page wraps to 85 to
        // 90, so the love category ends at 90, and next from there returns to 1.
        ideaGrid grid = grid("love");
        waitShows(grid, R.id.image01, 1);
        grid.findViewById(R.id.frm_next).performClick();
        waitShows(grid, R.id.image01, 7);
        grid.findViewById(R.id.frm_previous).performClick();
        waitShows(grid, R.id.image06, 6);
        grid.findViewById(R.id.frm_previous).performClick();
        waitShows(grid, R.id.image01, 85);
        waitShows(grid, R.id.image06, 90);
        grid.findViewById(R.id.frmImage06).performClick();
        // imgposition carries the 1-based image number, not the cell index.
        assertEquals(90, shadowOf(grid).getNextStartedActivity().getIntExtra("imgposition", 0));
        grid.findViewById(R.id.frm_next).performClick();
        waitShows(grid, R.id.image01, 1);
        grid.findViewById(R.id.frmImage01).performClick();
        assertEquals(1, shadowOf(grid).getNextStartedActivity().getIntExtra("imgposition", 0));
    }

    @Test
    public void wallWrapsWithinTheCategory() {
        // Hindi ends at 60: previous from 1 shows 60 and next from 60 shows 1.
        IdeaWall wall = wall("Hindi", 1);
        waitShows(wall, R.id.imgFullPhoto, 1);
        wall.findViewById(R.id.img_previous).performClick();
        waitShows(wall, R.id.imgFullPhoto, 60);
        wall.findViewById(R.id.img_next).performClick();
        waitShows(wall, R.id.imgFullPhoto, 1);
    }

    @Test
    public void failedDownloadOnlySaysSo() {
        // The server has nothing for "none", so the download fails with only a toast: no delete
        // button, no scan, no started activity, no file.
        IdeaWall wall = wall("none", 1);
        wall.findViewById(R.id.frmSetAsWallpaper).performClick();
        String failed = wall.getString(R.string.Download_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        assertEquals(0, TestSupport.MediaScanner.answerScans());
        assertNull(shadowOf(wall).getNextStartedActivity());
        assertEquals(0, saved().length);
    }

    @Test
    public void offlineShowsTheConnectionDialogAndLoadsNothing() {
        // With no active network, the grid shows a connection dialog and the wall shows a second
        // one of its own.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ideaGrid grid = grid("love");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(grid.getString(R.string.connection_title),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        IdeaWall wall = wall("love", 1);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        // 500 ms is enough for a load to show if one were started, so the empty image views mean
        // nothing was loaded.
        settle(500);
        assertNull(((ImageView) grid.findViewById(R.id.image01)).getDrawable());
        assertNull(((ImageView) wall.findViewById(R.id.imgFullPhoto)).getDrawable());
    }
}
