/*
 * Robolectric tests that drive real activities through the ad and remote config paths: a config
 * that makes the app ad-free, the banner fallback and interstitial preload when nothing loads, the
 * progress dialog after a failed interstitial, the blocking status and its release, both update
 * notice types, and the home screen's category dialog. The main looper is paused, so posted work
 * and timers run only when a test calls idle or idleFor.
 */
package com.peldalio.pixelapps.forpowerrangers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.peldalio.pixelapps.forpowerrangers.Activity.BaseAdActivity;
import com.peldalio.pixelapps.forpowerrangers.Activity.MagicActivity;
import com.peldalio.pixelapps.forpowerrangers.Activity.SplashActivity;
import com.peldalio.pixelapps.forpowerrangers.Activity.StickerActivity;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import standin.CatalogServer;

/** The app's ad code under "no fill" stand-ins, its purchase gates and the remote config. */
@RunWith(RobolectricTestRunner.class)
public class AdsConfigJobsTest {
    /**
     * Used to build the broadcast action and extra names and the expected store uri.
     */
    private final String pkg = TestSupport.app().getPackageName();

    @After
    public void tearDown() {
        // Runs after every test, including those that never start the server.
        CatalogServer.stop();
    }

    @Test
    public void configBroadcastMakesTheAppAdFreeOnTheNextScreen() throws Exception {
        MagicActivity magic = magic();
        // Sent while still on the editor, so the ad-free flag must be stored and picked up by the
        // next screen, not only applied to this one.
        broadcast("{\"status\":1,\"adFree\":1}");
        assertTrue(AppUtils.isNoAdsPurchased(TestSupport.app()));
        StickerActivity next = openStickers(magic);
        // Five seconds of looper time gives any delayed banner load time to run before the empty
        // ad layout is checked.
        idle(5000);
        ViewGroup ads = next.findViewById(R.id.adLayout);
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void unpaidByDefaultTheBannerFallsBackOnceAndNoNavigationWaits() throws Exception {
        MagicActivity magic = magic();
        // the direct-ad counter allows an ad, but none is loaded: the next screen still opens,
        // and an ad is preloaded for the next turn
        AppUtils.putInt(TestSupport.app(), "direct_ad_count", 4);
        // The shared interstitial is a static field that outlives a single test; clearing it by
        // reflection makes this test start with no ad loaded.
        Field shared = BaseAdActivity.class.getDeclaredField("sharedInterstitialAd");
        shared.setAccessible(true);
        shared.set(null, null);
        StickerActivity next = openStickers(magic);
        assertNotNull(shared.get(null));
        idle(5000);
        ViewGroup ads = next.findViewById(R.id.adLayout);
        assertTrue(AppUtils.getPrefBoolean(TestSupport.app(), "reload_ad_view", false));
        assertEquals(1, ads.getChildCount());
        View facebook = ads.getChildAt(0);
        assertTrue(facebook instanceof com.facebook.ads.AdView);
        // A further minute of looper time must not replace the banner: assertSame requires the
        // very same view, so the fallback happens only once.
        idle(60000);
        assertSame(facebook, ads.getChildAt(0));
    }

    @Test
    public void pleaseWaitDialogClosesWhenTheInterstitialFails() throws Exception {
        // Both preferences are written before the activity is built, because the dialog is already
        // showing right after setup.
        AppUtils.putPrefBoolean(TestSupport.app(), "show_progress", true);
        AppUtils.putInt(TestSupport.app(), "interstitial_count", 4);
        Robolectric.buildActivity(StickerActivity.class).setup();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof android.app.ProgressDialog);
        // Idling lets the failed load report back, and the dialog must be closed by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());
    }

    @Test
    public void blockedStatusStopsTheServiceUntilStatus2() throws Exception {
        MagicActivity magic = magic();
        broadcast("{\"status\":3}");
        assertFalse(AppUtils.isNetApplicationOnline(magic));
        assertFalse(AppUtils.isAdEnabled(magic));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(magic.isFinishing());
        // Even after the blocking dialog has finished the screen, a later status 2 must turn the
        // online flag back on.
        broadcast("{\"status\":2}");
        assertTrue(AppUtils.isNetApplicationOnline(magic));
    }

    @Test
    public void updateNoticeShowsForANewerVersionOnly() throws Exception {
        MagicActivity magic = magic();
        // Equal versionCode must show nothing and one higher must show a notice. Type 1 is
        // cancellable and has a Later button; type 2 hides that button and cannot be cancelled.
        int version = AppUtils.getVersionCode(magic);
        String notice = "{\"status\":1,\"notification\":{\"type\":%d,\"versionCode\":%d,\"message\":\"m\"}}";
        broadcast(String.format(notice, 1, version));
        assertNull(ShadowDialog.getLatestDialog());
        broadcast(String.format(notice, 1, version + 1));
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, later.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(later).isCancelable());
        later.dismiss();
        broadcast(String.format(notice, 2, version + 1));
        AlertDialog only = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, only.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(only).isCancelable());
        click(only.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=" + pkg, shadowOf(magic).getNextStartedActivity().getDataString());
    }

    @Test
    public void ideasButtonsReachTheCategoryDialogOnNoFill() throws Exception {
        TestSupport.startServer();
        TestSupport.grantStorage();
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both buttons must open the category dialog, which is recognised by its ll_love view;
        // each dialog is dismissed so the next click's dialog is the one checked.
        for (int id : new int[]{R.id.imgWhatsDp, R.id.img_ideas}) {
            click(home.findViewById(id));
            Dialog categories = ShadowDialog.getLatestDialog();
            assertNotNull(categories.findViewById(R.id.ll_love));
            assertTrue(categories.isShowing());
            categories.dismiss();
        }
    }

    /**
     * Grants storage, writes a 64x48 red picture and opens the main editor on its absolute path.
     */
    private MagicActivity magic() throws Exception {
        TestSupport.grantStorage();
        File photo = TestSupport.writeImage(new File(TestSupport.app().getExternalFilesDir(null), "photo.jpg"),
                64, 48, Color.RED);
        return Robolectric.buildActivity(MagicActivity.class,
                new Intent().putExtra("image_uri", photo.getAbsolutePath())).setup().get();
    }

    /** The remote config as its sender hands it on to the open screen. */
    private void broadcast(String config) {
        // Action and extra names are prefixed with the package name. LocalBroadcastManager
        // delivers through a main-thread handler, so the looper is idled afterwards to run the
        // receiver.
        LocalBroadcastManager.getInstance(TestSupport.app())
                .sendBroadcast(new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", config));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StickerActivity openStickers(MagicActivity magic) {
        magic.findViewById(R.id.img_emoji).performClick();
        Intent intent = shadowOf(magic).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), intent.getComponent().getClassName());
        // Builds StickerActivity from the very intent the emoji button started, so its extras
        // arrive unchanged.
        return Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
    }

    private static void click(View view) {
        // Idles after the click so that dialogs or activities it starts are visible to the next
        // assertion.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        // Moves the paused looper's clock forward, running every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
