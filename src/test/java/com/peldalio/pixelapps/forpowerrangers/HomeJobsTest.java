/*
 * Robolectric tests drive SplashActivity and ExitMoreApp against a local catalog host and check
 * what each screen shows and which intents it starts. Most tests start the shared CatalogServer
 * through TestSupport.startServer. Two tests open their own HttpServer through serve instead,
 * which counts requests in hits and points the "more_apps_url" preference at itself. tearDown
 * stops both after each test. launch, menuItem and item build the launcher activity, tap an
 * overflow menu entry, and return a laid-out RecyclerView row, each letting the main looper run
 * first where needed.
 */
package com.peldalio.pixelapps.forpowerrangers;

import static com.peldalio.pixelapps.forpowerrangers.TestSupport.find;
import static com.peldalio.pixelapps.forpowerrangers.TestSupport.progressShown;
import static com.peldalio.pixelapps.forpowerrangers.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldalio.pixelapps.forpowerrangers.Activity.ExitMoreApp;
import com.peldalio.pixelapps.forpowerrangers.Activity.SplashActivity;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CatalogServer;

/** The home screen's strip, menu, buttons and back, and the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Prefix of every expected store link: appending a package name gives the data string the
     * started intent must carry.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Counts requests that reach the server from serve. The server's handler thread increments it
     * while the test thread reads it, so it is atomic.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Set only by serve, so it stays null in tests that use CatalogServer; tearDown checks for
     * that.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        CatalogServer.stop();
        // A delay of 0 stops the server at once without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    @Test
    public void homeStripListsCatalogAppsAndOpensTheirStorePages() throws Exception {
        TestSupport.startServer();
        SplashActivity home = launch();
        RecyclerView strip = home.findViewById(R.id.recyclerView);
        // The adapter is set only once the catalog response has arrived, so the test polls for it
        // instead of sleeping a fixed time.
        waitFor(() -> strip.getAdapter() != null);
        // The catalog from CatalogServer gives three entries here; the tests below expect "Photo
        // Frames" first and com.example.stickerstudio second.
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvAdvertising).getVisibility());
        View first = item(strip, 0);
        assertEquals("Photo Frames", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());
        // The logo is loaded asynchronously, so its drawable appears some time after the row is
        // bound.
        waitFor(() -> ((ImageView) first.findViewById(R.id.img_logo)).getDrawable() != null);
        item(strip, 1).performClick();
        assertEquals(STORE + "com.example.stickerstudio", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void backOpensExitScreenWhoseNoClosesItAndYesFinishes() throws Exception {
        TestSupport.startServer();
        SplashActivity home = launch();
        // Back on the home screen finishes it and starts ExitMoreApp, rather than only closing.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent exitIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitMoreApp.class.getName(), exitIntent.getComponent().getClassName());
        // The exit screen is built from the very intent home started, so it sees the same extras.
        ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class, exitIntent).setup().get();
        RecyclerView grid = exit.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null);
        // Three columns and three entries, so the grid shows exactly one row.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        View last = item(grid, 2);
        assertEquals("Face Morpher", ((TextView) last.findViewById(R.id.txt_name)).getText().toString());
        last.performClick();
        assertEquals(STORE + "com.example.facemorpher", shadowOf(exit).getNextStartedActivity().getDataString());

        // No starts SplashActivity again and finishes the exit screen.
        exit.findViewById(R.id.tvNo).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
        // A new instance is needed for the Yes check because the first one is already finishing
        // after No.
        ExitMoreApp again = Robolectric.buildActivity(ExitMoreApp.class, exitIntent).setup().get();
        again.findViewById(R.id.tvYes).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void offlineHomeRequestsNothingAndItsButtonsSaySo() throws Exception {
        // A counting server is set up even though the test runs offline, so any request the app
        // still sends shows up in hits.
        serve("{}");
        shadowOf((ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        SplashActivity home = launch();
        // The asserted text is the app's toast, spelled exactly as the app shows it.
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.tvAdvertising).getVisibility());
        for (int id : new int[]{R.id.img_more_app, R.id.img_rate_us, R.id.img_share_app}) {
            // The toast is reset before each click, so the assertion reads this button's toast and
            // not one left by an earlier click.
            ShadowToast.reset();
            home.findViewById(id).performClick();
            assertEquals(home.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
        }
        // Offline, back starts no exit screen.
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Waiting 500 ms gives a stray request time to arrive before hits is checked to be zero.
        TestSupport.settle(500);
        assertEquals(0, hits.get());
    }

    @Test
    public void catalogAnswersWithoutTheirKeyLeaveTheListsEmpty() throws Exception {
        // The body parses as JSON but lacks the key the screens read, so neither list gets an
        // adapter.
        serve("{\"apps\":[{\"name\":\"x\"}]}");
        SplashActivity home = launch();
        ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class).setup().get();
        // Home and exit each request once, so two hits mean both answers were sent. The extra 300
        // ms lets both screens finish handling them.
        waitFor(() -> hits.get() == 2);
        TestSupport.settle(300);
        assertNull(((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter());
        assertNull(((RecyclerView) exit.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void menuAndStoreButtonsStartTheStoreOrChooser() throws Exception {
        TestSupport.startServer();
        SplashActivity home = launch();
        String pkg = home.getPackageName();
        // Item 0 is share: a chooser wrapping an intent whose EXTRA_TEXT is this app's own store
        // link.
        Intent share = menuItem(home, 0);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(STORE + pkg, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=" + pkg, menuItem(home, 1).getDataString());
        // Item 2 searches the publisher's apps. The publisher id is URI-encoded, so an id with
        // spaces or symbols still gives a valid query.
        String publisher = "market://search?q=pub:" + android.net.Uri.encode(home.getString(R.string.publisher_id));
        assertEquals(publisher, menuItem(home, 2).getDataString());

        int[] ids = {R.id.img_more_app, R.id.img_rate_us, R.id.img_share_app};
        // Expected data per button. Share has null data because its started intent is a chooser,
        // not a store link.
        String[] starts = {publisher, "market://details?id=" + pkg, null};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            // Each button starts for a result with request code 111 and shows progress until the
            // result returns; a cancelled result hides the progress again.
            assertEquals(111, started.requestCode);
            assertEquals(starts[i], started.intent.getDataString());
            assertTrue(progressShown(home));
            shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            assertFalse(progressShown(home));
        }

        // With checkActivities on, Robolectric throws when no activity resolves an intent, so the
        // rate item falls back to its error toast.
        shadowOf(TestSupport.app()).checkActivities(true);
        menuItem(home, 1);
        // The expected text includes the leading space as the app shows it.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLaunchClearsImageCachesAndStoresTheDate() throws Exception {
        TestSupport.startServer();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // ImageLoader is a singleton, so this memory cache outlives each launch within the test.
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // A key in UIL's "uri_WxH" form: the shared cache compares keys up to their last "_", and
        // a key left without one breaks every later load of the other tests.
        cache.put("cached_4x4", bitmap);
        // The first launch clears the memory cache and writes today's date as dd-MM-yyyy under
        // "last_user_update".
        launch();
        assertNull(cache.get("cached_4x4"));
        assertEquals(AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"),
                AppUtils.getPrefString(TestSupport.app(), "last_user_update", ""));
        cache.put("cached_4x4", bitmap);
        // A second launch on the same day finds today's date already stored, so the cache entry
        // survives.
        launch();
        assertNotNull(cache.get("cached_4x4"));
    }

    private SplashActivity launch() {
        // Using the package manager's launch intent makes the test start the activity the manifest
        // marks as launcher.
        return Robolectric.buildActivity(SplashActivity.class, TestSupport.app().getPackageManager()
                .getLaunchIntentForPackage(TestSupport.app().getPackageName())).setup().get();
    }

    /** A catalog host answering every request with the body, counting them. */
    private void serve(String body) throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // The length passed is the character count, which equals the bytes written only
            // because the bodies used here are ASCII.
            exchange.sendResponseHeaders(200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        // The trailing slash makes the stored value a base URL for the app's requests, all of
        // which the "/" context answers.
        AppUtils.putStringPref(TestSupport.app(), "more_apps_url",
                "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
    }

    /** Opens the overflow menu, taps its item at the position and returns the started intent. */
    private static Intent menuItem(SplashActivity home, int position) {
        home.findViewById(R.id.imgMenu).performClick();
        // Idling lets the popup window appear before its content is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView(), ListView.class);
        // The position doubles as the row id, so the item click listener receives the same value
        // in both arguments.
        list.performItemClick(list.getChildAt(position), position, position);
        // Idling again runs the click handler, so its started activity is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static View item(RecyclerView list, int position) {
        // 100 ms of main-looper time lets the RecyclerView lay out.
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, which would
        // make this throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
