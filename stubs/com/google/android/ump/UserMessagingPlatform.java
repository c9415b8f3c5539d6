// Stand-in for the User Messaging Platform's entry point: gives the consent state and loads the (local) consent form.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    /** Answers with a form on the main looper. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener loaded, OnConsentFormLoadFailureListener failed) {
        new Handler(Looper.getMainLooper()).post(() -> loaded.onConsentFormLoadSuccess(new ConsentForm()));
    }
}
