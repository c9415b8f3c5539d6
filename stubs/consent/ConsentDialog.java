// Stand-in for the consent SDK's consent form: a simple dialog whose dismissal reports no error.
package consent;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentDialog {
    public interface DismissListener {
        void onDismissed(ConsentError error);
    }

    public void show(Activity activity, DismissListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("This app shows ads.")
                .setPositiveButton("OK", null)
                .setOnDismissListener(d -> listener.onDismissed(null))
                .show();
    }
}
