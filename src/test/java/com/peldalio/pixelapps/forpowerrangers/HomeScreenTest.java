/*
 * One test checks the manifest wiring: the application class, the launcher intent's component, and
 * click listeners on the start and menu views once SplashActivity is set up.
 */
package com.peldalio.pixelapps.forpowerrangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.peldalio.pixelapps.forpowerrangers.Activity.MyApplication;
import com.peldalio.pixelapps.forpowerrangers.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as the manifest says: MyApplication, then the launcher SplashActivity with its views bound. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void launcherOpensHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The launch intent comes from the package manager, so the assertion below checks the
        // manifest's launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, so listeners bound in any of them are present.
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        View start = home.findViewById(R.id.imgStart);
        assertNotNull(start);
        assertTrue(start.hasOnClickListeners());
        assertTrue(home.findViewById(R.id.imgMenu).hasOnClickListeners());
    }
}
