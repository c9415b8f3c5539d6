// Stand-in for the Mobile Ads interstitial: always loads (no network) and shows once as a full-screen "Ad" dialog.
package interstitial;

import adevents.AdFailure;
import adsupport.AdParams;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Interstitial {
    public interface LoadCallback {
        void onLoaded(Interstitial ad);

        void onFailed(AdFailure failure);
    }

    public interface ShowCallback {
        void onShown();

        void onClosed();

        void onShowFailed(AdFailure failure);
    }

    private boolean shown;

    /** Answers onLoaded on the main looper. */
    public static void load(Context context, AdParams params, LoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(new Interstitial()));
    }

    /** Shows the ad; closing it (Close or back) calls onClosed. A second show, or a finishing activity, fails. */
    public void show(Activity activity, ShowCallback callback) {
        if (shown) {
            callback.onShowFailed(new AdFailure(1, "The ad has already been shown."));
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            callback.onShowFailed(new AdFailure(2, "The activity is finishing."));
            return;
        }
        shown = true;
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
        dialog.setOnDismissListener(d -> callback.onClosed());
        dialog.show();
        callback.onShown();
    }
}
