/*
 * Robolectric tests for the saved-pictures grid (MyWorksActivity) and the full-size viewer
 * (ImageViewsActivity). save(n) writes n solid-colour pictures through AppUtils.saveBitmap with
 * modification times a minute apart, then answers the pending media scans. Each picture is told
 * apart by its centre colour, and shows() polls for that colour because images load after the
 * screen is up. The asserted layout is newest first, nine per page: with n pictures, image01 shows
 * color(n-1).
 */
package com.peldalio.pixelapps.forpowerrangers;

import static com.peldalio.pixelapps.forpowerrangers.TestSupport.app;
import static com.peldalio.pixelapps.forpowerrangers.TestSupport.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalio.pixelapps.forpowerrangers.Activity.ImageViewsActivity;
import com.peldalio.pixelapps.forpowerrangers.Activity.MyWorksActivity;
import com.peldalio.pixelapps.forpowerrangers.Activity.SplashActivity;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** My Works pages the saved pictures; the viewer steps through them, deletes, sets as, shares. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.MediaScanner.class)
public class MyWorksJobsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.grantStorage();
        TestSupport.forgetStaticState();
    }

    private static int color(int i) {
        // Distinct colour per index while every channel stays within 0 to 255: i=0 gives
        // (0,100,255), i=9 gives (180,100,75).
        return Color.rgb(20 * i, 100, 255 - 20 * i);
    }

    /** Saves n pictures through the app, picture i in color(i), each newer than the one before. */
    private static List<String> save(int n) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color(i));
            // Saved as PNG at quality 100, which keeps each solid colour exact for the
            // centre-pixel checks.
            paths.add(AppUtils.saveBitmap(app(), bitmap, "work" + i, 100, "png"));
            // Fixed times one minute apart make picture i newer than i-1 whatever the write speed,
            // so the newest-first order is predictable.
            new File(paths.get(i)).setLastModified(1_600_000_000_000L + i * 60_000L);
        }
        // Completes the media scans the saves asked for, so the pictures count as scanned before a
        // screen lists them.
        TestSupport.MediaScanner.answerScans();
        return paths;
    }

    private static int pixel(Object view) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Waits (at most 10 s) for the view to show the colour at its centre, as UIL loads it. */
    private static void shows(int color, Object view) {
        // 250 tries of settle(40) is the roughly 10 s limit.
        for (int i = 0; i < 250; i++) {
            try {
                // Reading the pixel throws while the view has no BitmapDrawable yet; that counts
                // as not loaded.
                if (pixel(view) == color) return;
            } catch (RuntimeException notYet) {
                // no bitmap shown yet
            }
            settle(40);
        }
        // Last try as an assertion, so a timeout reports the colour actually shown.
        assertEquals(color, pixel(view));
    }

    private static void shows(int color, Activity activity, int id) {
        shows(color, activity.findViewById(id));
    }

    private static MyWorksActivity myWorks(Intent intent) {
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class, intent).setup().get();
        settle(300);
        return works;
    }

    /** Taps the thumbnail and starts the viewer with the intent My Works sent. */
    private static ImageViewsActivity open(MyWorksActivity works, int thumbnail) {
        works.findViewById(thumbnail).performClick();
        // Builds the viewer from the very intent My Works started for result.
        return viewer(shadowOf(works).getNextStartedActivityForResult().intent);
    }

    private static ImageViewsActivity viewer(Intent intent) {
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        settle(300);
        return viewer;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle(300);
    }

    @Test
    public void openTheSecondDeleteItAndTheViewerShowsTheOther() {
        List<String> paths = save(2);
        SplashActivity home = Robolectric.setupActivity(SplashActivity.class);
        home.findViewById(R.id.imgSavedPhoto).performClick();
        MyWorksActivity works = myWorks(shadowOf(home).getNextStartedActivityForResult().intent);
        // Newest first: of two pictures, color(1) fills slot 1 and color(0) slot 2.
        shows(color(1), works, R.id.image01);
        shows(color(0), works, R.id.image02);

        works.findViewById(R.id.image02).performClick();
        Intent intent = shadowOf(works).getNextStartedActivityForResult().intent;
        // "start" is the zero-based position of the tapped slot and "total" the picture count,
        // both as strings.
        assertEquals("1", intent.getStringExtra("start"));
        assertEquals("2", intent.getStringExtra("total"));
        ImageViewsActivity viewer = viewer(intent);
        ImageView full = viewer.findViewById(R.id.imgFullPhoto);
        shows(color(0), full);
        // without the frame's JSON, the start index alone picks the picture
        Intent indexOnly = new Intent(intent);
        // Without FrameCategory the viewer must still pick the right picture from start alone.
        indexOnly.removeExtra("FrameCategory");
        shows(color(0), viewer(indexOnly), R.id.imgFullPhoto);

        // frmDownload deletes the shown file, and the viewer moves on to the remaining picture.
        click(viewer, R.id.frmDownload);
        assertFalse(new File(paths.get(0)).exists());
        shows(color(1), full);

        // Returning from the viewer makes My Works reload: one picture left, and slot 2's tag is
        // null, i.e. empty.
        shadowOf(works).receiveResult(intent, Activity.RESULT_CANCELED, null);
        settle(300);
        shows(color(1), works, R.id.image01);
        assertNull(works.findViewById(R.id.image02).getTag());
    }

    @Test
    public void tenPicturesPageByNineAndTheViewerStepsThroughThem() {
        save(10);
        MyWorksActivity works = myWorks(null);
        TextView page = works.findViewById(R.id.txt_page);
        assertEquals("1", page.getText().toString());
        // Ten pictures, nine per page: page 1 ends with color(1) in slot 9, and page 2 holds only
        // color(0).
        shows(color(1), works, R.id.image09);
        click(works, R.id.frm_next);
        assertEquals("2", page.getText().toString());
        shows(color(0), works, R.id.image01);
        assertNull(works.findViewById(R.id.image02).getTag());
        // Next on the last page keeps the page at 2.
        click(works, R.id.frm_next);
        assertEquals("2", page.getText().toString());

        ImageViewsActivity viewer = open(works, R.id.image01);
        shows(color(0), viewer, R.id.imgFullPhoto);
        // Opened on the oldest picture, previous steps to color(1); the first next returns to
        // color(0) and the second stays there at the end.
        click(viewer, R.id.frm_previous);
        shows(color(1), viewer, R.id.imgFullPhoto);
        click(viewer, R.id.frm_next);
        click(viewer, R.id.frm_next);
        shows(color(0), viewer, R.id.imgFullPhoto);

        click(works, R.id.frm_previous);
        assertEquals("1", page.getText().toString());
        // Back on page 1, slot 1 holds the newest picture, color(9).
        shows(color(9), works, R.id.image01);
    }

    @Test
    public void noPicturesShowTheEmptyMessage() {
        MyWorksActivity works = myWorks(null);
        TextView none = works.findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(works.getString(R.string.no_download), none.getText().toString());
        // With no pictures, tapping a slot starts nothing.
        works.findViewById(R.id.image01).performClick();
        assertNull(shadowOf(works).getNextStartedActivity());
    }

    @Test
    public void deletingTheFirstShowsItsNeighbourAndTheLastClosesTheViewer() {
        List<String> paths = save(3);
        ImageViewsActivity viewer = open(myWorks(null), R.id.image01);
        // Deleting the shown picture moves to the next older one each time; deleting the last one
        // finishes the viewer.
        shows(color(2), viewer, R.id.imgFullPhoto);
        click(viewer, R.id.frmDownload);
        assertFalse(new File(paths.get(2)).exists());
        shows(color(1), viewer, R.id.imgFullPhoto);
        click(viewer, R.id.frmDownload);
        shows(color(0), viewer, R.id.imgFullPhoto);
        assertFalse(viewer.isFinishing());
        click(viewer, R.id.frmDownload);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void setAsAndShareHandThePictureOn() {
        String path = save(1).get(0);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(whatsapp);
        ImageViewsActivity viewer = open(myWorks(null), R.id.image01);

        click(viewer, R.id.frmSetAsWallpaper);
        // Set-as triggers exactly one media scan before handing on the picture.
        assertEquals(1, TestSupport.MediaScanner.answerScans());
        settle(100);
        // The started chooser wraps an ACTION_ATTACH_DATA intent for the file Uri.
        Intent setAs = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(new File(path)), setAs.getData());

        click(viewer, R.id.frmShare);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shows(color(0), dialog.findViewById(R.id.crop_photo));
        // The share dialog shows the picture and hides targets not installed, such as Facebook
        // here.
        assertEquals(View.GONE, dialog.findViewById(R.id.share_facebook).getVisibility());
        dialog.findViewById(R.id.share_whatup).performClick();
        // Picking a target dismisses the dialog before sending.
        assertFalse(dialog.isShowing());
        Intent send = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(viewer, R.id.frmShare);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
