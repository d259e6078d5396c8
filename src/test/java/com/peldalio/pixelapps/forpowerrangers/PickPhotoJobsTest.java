/*
 * Tests drive the home screen's pick-photo dialog under Robolectric, from a tap on imgStart
 * through gallery, camera and permission handling to the editor. Each test builds a SplashActivity
 * into home, then pick opens the dialog and taps a row, request takes the intent home started for
 * a result, and answer plays the other app's reply and returns what home starts next. request must
 * be called before answer for the same step, since both take intents from one queue of started
 * activities.
 */
package com.peldalio.pixelapps.forpowerrangers;

import static com.peldalio.pixelapps.forpowerrangers.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.peldalio.pixelapps.forpowerrangers.Activity.Edit_photo;
import com.peldalio.pixelapps.forpowerrangers.Activity.SplashActivity;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

/** Home's pick-photo dialog, by gallery or camera, through the permission gate to Edit_photo. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoJobsTest {
    /**
     * Set by each test before the helpers run; pick, request and answer all read it.
     */
    private SplashActivity home;

    /** Taps imgStart, then the row of the pick-photo dialog. */
    private void pick(int row) {
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        // Idling runs the work the click posted, so any started intent is queued before request or
        // the asserts read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The request home just made to another app (picker, camera, permission screen). */
    private Intent request() {
        // Takes the oldest queued intent off the shadow's list, so the next call sees the
        // following one.
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /** The other app's answer; returns the editor's intent, or null when none started. */
    private Intent answer(Intent request, Intent data) {
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets home handle the result first; a null here means it started nothing, as for
        // an unreadable pick.
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    @Test
    public void galleryPickOpensInEditor() throws Exception {
        grantStorage();
        // A single-colour 80x60 image, so any pixel of it shown in the editor must read red.
        File photo = writeImage(new File(app().getExternalFilesDir(null), "pick.jpg"), 80, 60, Color.RED);
        home = Robolectric.setupActivity(SplashActivity.class);
        pick(R.id.ll_select_from_gallery);
        Intent picker = request();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent editor = answer(picker, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Edit_photo.class.getName(), editor.getComponent().getClassName());
        // The extra carries a plain file path: Uri.fromFile(photo) goes in, photo.getPath() comes
        // out.
        assertEquals(photo.getPath(), editor.getStringExtra("image_uri"));
        Edit_photo edit = Robolectric.buildActivity(Edit_photo.class, editor).setup().get();
        ImageView main = edit.findViewById(R.id.img_main);
        // The editor loads the image off the main thread, so waitFor keeps settling for up to
        // about 10 s.
        waitFor(() -> main.getDrawable() != null);
        Bitmap shown = AppUtils.getBitmapFromView(main);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void cameraCaptureOpensInEditor() throws Exception {
        grantStorage();
        PackageManager pm = app().getPackageManager();
        // With no camera feature, the camera row must toast camera_not_found and start nothing.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        home = Robolectric.setupActivity(SplashActivity.class);
        pick(R.id.ll_select_from_camera);
        assertEquals(home.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        pick(R.id.ll_select_from_camera);
        Intent camera = request();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must belong to the app's FileProvider, whose authority is the package
        // name plus ".provider".
        assertEquals(app().getPackageName() + ".provider", output.getAuthority());
        // The test plays the camera, writing a 40x30 JPEG through the Uri before answering.
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) { // the camera writes
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera answers with no data, so home must pass on the file it chose for
        // EXTRA_OUTPUT.
        File file = new File(answer(camera, null).getStringExtra("image_uri"));
        assertEquals(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), file.getParentFile());
        assertTrue(file.getName().endsWith(".jpg") && file.length() > 0);
    }

    @Test
    public void permissionGate() {
        // Storage is not granted in this test, so the first pick must ask for it.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        home = Robolectric.setupActivity(SplashActivity.class);
        pick(R.id.ll_select_from_gallery);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Asking records that the first-time request has been made.
        assertFalse(AppUtils.getPrefBoolean(app(), "firstTimePermission", true));
        // Robolectric queues the permission request as a started activity, so it is taken here
        // before the picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request().getAction());
        grantStorage();
        // The shadow is granted first so later permission checks agree with the {0, 0} (granted)
        // results.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertEquals(Intent.ACTION_GET_CONTENT, request().getAction());

        // refused later: the settings dialog opens this app's page
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once write is denied after the first request, home shows a dialog instead of asking
        // again.
        pick(R.id.ll_select_from_camera);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        // Clears queued starts so getNextStartedActivity can only return what the dialog's button
        // starts.
        shadowOf(home).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
    }

    @Test
    public void unresolvableOrMissingPickShowsMessage() throws Exception {
        grantStorage();
        File earlier = writeImage(new File(app().getExternalFilesDir(null), "earlier.jpg"), 8, 8, Color.RED);
        home = Robolectric.setupActivity(SplashActivity.class);
        pick(R.id.ll_select_from_gallery);
        // A valid pick first proves the editor opens, so the failures below come from the Uris
        // alone.
        assertNotNull(answer(request(), new Intent().setData(Uri.fromFile(earlier))));
        // A content authority nothing serves, a file that doesn't exist, and a downloads-documents
        // id.
        for (String uri : new String[]{"content://nobody.here/7", "file:///sdcard/gone.jpg",
                "content://com.android.providers.downloads.documents/document/msf%3A12"}) {
            // Resetting makes the toast checked below the one from this round, not one left over
            // from an earlier pick.
            ShadowToast.reset();
            pick(R.id.ll_select_from_gallery);
            assertNull(answer(request(), new Intent().setData(Uri.parse(uri))));
            assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        }
    }
}
