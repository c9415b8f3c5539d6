/*
 * Drives the launch screen under Robolectric. It checks that the splash asks for the image-reading
 * permission and stores the user's answer in a static flag on the application. After a denial the
 * splash finishes; after a grant it hands over to the main screen once about three seconds of
 * simulated time have passed.
 */
package com.ixrera.photoframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void splashAsksForPhotosThenOpensMainAboutThreeSecondsAfterAds() {
        AppRun.registerHost();
        Activity splash = AppRun.launch();
        assertTrue(splash instanceof Splash);
        assertSame(RuntimeEnvironment.getApplication(), GardenFrameApplication.getInstance());
        assertArrayEquals(new String[]{"android.permission.READ_MEDIA_IMAGES"},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        AppRun.answerPermissions(splash, true);
        assertTrue(GardenFrameApplication.permissionGranted);

        // Idling 2500 ms and then another 1000 ms brackets the delay: nothing has started at 2.5
        // s, and the main screen has started by 3.5 s.
        AppRun.idle(2500);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppRun.idle(1000);
        assertTrue(AppRun.follow(splash) instanceof MainActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionClosesSplash() {
        Activity splash = AppRun.launch();
        AppRun.answerPermissions(splash, false);
        assertFalse(GardenFrameApplication.permissionGranted);
        assertTrue(splash.isFinishing());
    }
}
