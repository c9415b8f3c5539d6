// Stand-in for the consent SDK's entry point: gives the consent state and loads the (local) consent form.
package consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentPlatform {
    public interface FormLoadedListener {
        void onFormLoaded(ConsentDialog form);
    }

    public interface FormFailedListener {
        void onFormFailed(ConsentError error);
    }

    private ConsentPlatform() {
    }

    public static ConsentState getConsentState(Context context) {
        return new ConsentState();
    }

    /** Answers with a form on the main looper. */
    public static void loadForm(Context context, FormLoadedListener loaded, FormFailedListener failed) {
        new Handler(Looper.getMainLooper()).post(() -> loaded.onFormLoaded(new ConsentDialog()));
    }
}
