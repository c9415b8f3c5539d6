// Stand-in for the consent SDK's consent information: consent is not required here (status 1), no form.
package consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentState {
    public interface SuccessListener {
        void onUpdateSuccess();
    }

    public interface FailureListener {
        void onUpdateFailure(ConsentError error);
    }

    /** Answers success on the main looper. */
    public void requestUpdate(Activity activity, ConsentParams params, SuccessListener success, FailureListener failure) {
        new Handler(Looper.getMainLooper()).post(success::onUpdateSuccess);
    }

    public boolean isFormAvailable() {
        return false;
    }

    /** 1: consent not required. */
    public int getStatus() {
        return 1;
    }
}
