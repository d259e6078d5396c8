package com.peldalio.pixelapps.forpowerrangers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.progressview.ProgressView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.CatalogServer;

/** What the tests share: the host's part (server, permissions, media scanner) and waiting for work. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in server and points the app's catalog and ideas settings at it. */
    public static String startServer() throws IOException {
        String base = CatalogServer.start(0);
        // Both settings live in the app's preferences; StartApp writes them before the activity is
        // built.
        AppUtils.putStringPref(app(), "more_apps_url", base + "/moreapps/");
        AppUtils.putStringPref(app(), "idea_url", base + "/idea/");
        return base;
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Idles the main looper, giving background work (Volley, UIL, Glide, AsyncTask) the time given. */
    public static void settle(long millis) {
        // Wall-clock bound; the do-while idles at least once even when millis is zero or negative.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep lets background threads finish and post between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        // Runs what background threads posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears what the libraries keep statically past a test (the device has one application; the
     * tests have one each, with their own folders): UIL's memory cache and FileProvider's roots.
     */
    public static void forgetStaticState() throws Exception {
        ImageLoader.getInstance().clearMemoryCache();
        // The private field name ties this to the support library's FileProvider; a rename makes
        // this throw NoSuchFieldException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Settles until the condition holds, for about 10 s at most, and fails if it never does. */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 250 rounds of settle(40), each at least 40 ms, so about 10 s or more; a condition
        // already true settles nothing.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) settle(40);
        // Checked once more so the last settle's result counts.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The first view of the type in the view's tree, or null. */
    public static <T> T find(View view, Class<T> type) {
        // The view itself counts; children are searched depth-first in child order. A null view
        // gives null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether the activity's busy view is on its screen. */
    public static boolean progressShown(Activity activity) {
        // Only the content view is searched, so a ProgressView in a dialog's own window isn't
        // found.
        return find(activity.findViewById(android.R.id.content), ProgressView.class) != null;
    }

    /** Writes a real image file of one colour. */
    public static File writeImage(File file, int width, int height, int color) throws IOException {
        // The mkdirs result is ignored; an existing folder is fine.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a lower-case ".png" name gives PNG; "A.PNG" or any other name is written as
            // JPEG.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * The host's media scanner: Robolectric's records the path and never answers. This one keeps
     * each scan until {@link #answerScans()} answers it with the file's Uri, as the device would.
     * Use with {@code @Config(shadows = TestSupport.MediaScanner.class)}.
     */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Static, so scans left unanswered by one test are answered by the next test's call.
         */
        private static final List<Object[]> pending = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // One entry per path, all sharing the callback; mimeTypes are ignored and null paths
            // throw NullPointerException.
            for (String path : paths) pending.add(new Object[]{path, callback});
        }

        /** Answers every pending scan on the calling thread; returns how many there were. */
        public static int answerScans() {
            // Copied and cleared first, so a callback that scans again is queued for the next call
            // instead of changing this loop.
            List<Object[]> scans = new ArrayList<>(pending);
            pending.clear();
            for (Object[] scan : scans) {
                // A null callback still counts in the returned size but gets no answer.
                if (scan[1] != null) ((MediaScannerConnection.OnScanCompletedListener) scan[1])
                        .onScanCompleted((String) scan[0], Uri.fromFile(new File((String) scan[0])));
            }
            return scans.size();
        }
    }
}
