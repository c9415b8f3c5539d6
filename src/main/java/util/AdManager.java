package util;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps one interstitial loaded ahead of time and shows it when a screen asks. A screen moves on
 * from onAdClosed, so every ad that is shown and closed ends there.
 */
public class AdManager {
    private static AdManager instance;
    private InterstitialAd interstitial;
    private boolean loading = false;

    public interface AdCallback {
        void onAdStarted();

        void onAdFailed(AdError error);

        void onAdClosed();

        void onAdDismissed();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Starts loading the next interstitial unless one is loaded or loading already.
     */
    public void loadAd(Activity activity) {
        if (interstitial != null || loading) {
            return;
        }
        loading = true;
        InterstitialAd.load(activity.getApplicationContext(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loading = false;
                interstitial = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError failure) {
                loading = false;
            }
        });
    }

    /**
     * Shows the loaded interstitial, or loads one first when none is ready. With announce set,
     * onAdStarted comes before the ad; with reload set, the next ad loads once this one closes.
     * An activity that is finishing by then gets onAdDismissed and no ad.
     */
    public void show(Activity activity, AdCallback callback, boolean announce, boolean reload) {
        if (announce) {
            callback.onAdStarted();
        }
        if (interstitial != null) {
            present(activity, callback, reload);
            return;
        }
        InterstitialAd.load(activity.getApplicationContext(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitial = ad;
                present(activity, callback, reload);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError failure) {
                callback.onAdFailed(failure);
            }
        });
    }

    private void present(Activity activity, AdCallback callback, boolean reload) {
        InterstitialAd ad = interstitial;
        interstitial = null;
        if (activity.isFinishing()) {
            callback.onAdDismissed();
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onAdClosed();
                if (reload) {
                    loadAd(activity);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError failure) {
                callback.onAdFailed(failure);
            }
        });
        ad.show(activity);
    }
}
