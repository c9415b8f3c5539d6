package util;

import android.app.Activity;

import adevents.AdFailure;
import adsupport.AdParams;
import interstitial.Interstitial;

/**
 * Keeps one interstitial loaded ahead of time and shows it when a screen asks. A screen moves on
 * from onAdClosed, so every ad that is shown and closed ends there.
 */
public class AdManager {
    private static AdManager instance;
    private Interstitial interstitial;
    private boolean loading = false;

    public interface AdCallback {
        void onAdStarted();

        void onAdFailed(AdFailure error);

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
        Interstitial.load(activity.getApplicationContext(), new AdParams.Builder().build(), new Interstitial.LoadCallback() {
            @Override
            public void onLoaded(Interstitial ad) {
                loading = false;
                interstitial = ad;
            }

            @Override
            public void onFailed(AdFailure failure) {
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
        Interstitial.load(activity.getApplicationContext(), new AdParams.Builder().build(), new Interstitial.LoadCallback() {
            @Override
            public void onLoaded(Interstitial ad) {
                interstitial = ad;
                present(activity, callback, reload);
            }

            @Override
            public void onFailed(AdFailure failure) {
                callback.onAdFailed(failure);
            }
        });
    }

    private void present(Activity activity, AdCallback callback, boolean reload) {
        Interstitial ad = interstitial;
        interstitial = null;
        if (activity.isFinishing()) {
            callback.onAdDismissed();
            return;
        }
        ad.show(activity, new Interstitial.ShowCallback() {
            @Override
            public void onShown() {
            }

            @Override
            public void onClosed() {
                callback.onAdClosed();
                if (reload) {
                    loadAd(activity);
                }
            }

            @Override
            public void onShowFailed(AdFailure failure) {
                callback.onAdFailed(failure);
            }
        });
    }
}
