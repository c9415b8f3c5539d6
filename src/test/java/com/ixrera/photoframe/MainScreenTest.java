/*
 * Checks what each control on the main screen launches. Frame buttons go through an interstitial
 * ad before the frame list opens with a "single" or "dual" category, and they skip it when the
 * static ad switch is off or the ad fails. The rate and more-apps buttons open store intents,
 * preferring the market scheme when something handles it. Gallery opens My Creation, and back goes
 * to the home screen.
 */
package com.ixrera.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Ad settings are static and outlive a test, so they are put back after each one; otherwise a
     * test that turned ads off or made them fail would change the next test's flow.
     */
    @After
    public void adsBackOn() throws Exception {
        GardenFrameApplication.showAds = true;
        AppRun.failAds(false);
    }

    @Test
    public void frameButtonsShowTheAdThenOpenTheFrameList() {
        MainActivity main = AppRun.startToMain();
        main.findViewById(R.id.imageView3).performClick();
        // A short idle lets the ad appear; until it is closed, no activity has started.
        AppRun.idle(100);
        assertNull(shadowOf(main).peekNextStartedActivity());
        AppRun.closeAd();
        Intent single = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectFrameActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("single", single.getStringExtra("category"));

        main.findViewById(R.id.button1).performClick();
        AppRun.idle(100);
        AppRun.closeAd();
        assertEquals("dual", shadowOf(main).getNextStartedActivity().getStringExtra("category"));
    }

    @Test
    public void withAdsOffTheChoiceOpensAtOnce() {
        MainActivity main = AppRun.startToMain();
        GardenFrameApplication.showAds = false;
        main.findViewById(R.id.button1).performClick();
        assertEquals("dual", shadowOf(main).getNextStartedActivity().getStringExtra("category"));
    }

    @Test
    public void aFailedAdStillOpensTheChoice() throws Exception {
        MainActivity main = AppRun.startToMain();
        AppRun.failAds(true);
        main.findViewById(R.id.imageView3).performClick();
        AppRun.idle(100);
        assertEquals("single", shadowOf(main).getNextStartedActivity().getStringExtra("category"));
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        MainActivity main = AppRun.startToMain();
        // With activity checking on, an intent only starts if a registered activity matches it, so
        // the test itself decides which schemes can be handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        handle("https");
        handle("http");
        main.findViewById(R.id.imageView6).performClick();
        // With only http and https handled, the market link has no taker and the rate button falls
        // back to the web store page.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.ixrera.photoframe"),
                shadowOf(main).getNextStartedActivity().getData());

        // Once market is handled too, the same button prefers the market link.
        handle("market");
        main.findViewById(R.id.imageView6).performClick();
        assertEquals(Uri.parse("market://details?id=com.ixrera.photoframe"), shadowOf(main).getNextStartedActivity().getData());

        main.findViewById(R.id.imageView2).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/search"));
    }

    @Test
    public void moreAppsWithoutAnyHandlerSaysSo() {
        MainActivity main = AppRun.startToMain();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.imageView2).performClick();
        // No filters are registered here, so starting the search intent fails and the screen shows
        // a toast instead.
        assertEquals("Activity not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryOpensMyCreationAndBackGoesHome() {
        MainActivity main = AppRun.startToMain();
        main.findViewById(R.id.imageView4).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Back from the main screen starts the home launcher and finishes the activity.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
    }

    /**
     * Registers an activity with a VIEW filter for the given scheme, so intents using that scheme
     * resolve while activity checking is on; addActivityIfNotPresent keeps repeated calls from
     * adding the component twice.
     */
    private static void handle(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ComponentName store = new ComponentName("com.example.store", "com.example.store." + scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
    }
}
