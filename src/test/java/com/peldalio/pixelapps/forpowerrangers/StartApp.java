package com.peldalio.pixelapps.forpowerrangers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldalio.pixelapps.forpowerrangers.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CatalogServer;

/**
 * The app's start under its host: Robolectric creates MyApplication and launches the launcher
 * activity from the manifest, with the catalog setting pointed at the local stand-in server; then
 * it prints the home screen's visible views. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // The manifest's launch intent, so the start runs as from the launcher.
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup().get();
        // Three seconds for background work to answer before printing.
        TestSupport.settle(3000);
        System.out.println("Home screen (" + home.getClass().getSimpleName() + "):");
        print(home.getWindow().getDecorView(), "  ");
        CatalogServer.stop();
    }

    private static void print(View view, String indent) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // App ids carry 0x7f in the top byte, e.g. 0x7f0a0012 >>> 24 = 0x7f; View.NO_ID (-1) gives
        // 0xff, so it gets no name.
        String line = (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            line = (line == null ? "" : line + " ") + "\"" + ((TextView) view).getText() + "\"";
        if (line != null) System.out.println(indent + view.getClass().getSimpleName() + " " + line);
        // Unprinted views add no indent, so printed children nest under the last printed ancestor.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), line == null ? indent : indent + "  ");
    }
}
