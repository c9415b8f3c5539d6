// Stand-in for the User Messaging Platform's consent form: a simple dialog whose dismissal reports no error.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("This app shows ads.")
                .setPositiveButton("OK", null)
                .setOnDismissListener(d -> listener.onConsentFormDismissed(null))
                .show();
    }
}
