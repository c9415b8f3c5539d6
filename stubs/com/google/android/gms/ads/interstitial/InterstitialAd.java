// Stand-in for the Mobile Ads interstitial: always loads (no network) and shows once as a full-screen "Ad" dialog.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd {
    private boolean shown;
    private FullScreenContentCallback callback = new FullScreenContentCallback() { };

    /** Answers onAdLoaded on the main looper. */
    public static void load(Context context, AdRequest params, InterstitialAdLoadCallback callback) {
        // Unlike Mobile Ads, loading fetches nothing and never calls onAdFailedToLoad, so every
        // load gives an ad.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the ad; closing it (Close or back) calls onAdDismissedFullScreenContent. A second show, or a
     * finishing activity, fails.
     */
    public void show(Activity activity) {
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            callback.onAdFailedToShowFullScreenContent(new AdError(2, "The activity is finishing."));
            return;
        }
        shown = true;
        // A plain full-screen dialog over the activity takes the place of the SDK's own ad screen.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextSize(48);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(label);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> callback.onAdDismissedFullScreenContent());
        dialog.show();
        callback.onAdShowedFullScreenContent();
    }
}
