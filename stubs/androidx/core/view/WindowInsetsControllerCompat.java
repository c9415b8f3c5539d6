// Stand-in for androidx.core WindowInsetsControllerCompat: forwards to the window's framework WindowInsetsController.
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public class WindowInsetsControllerCompat {
    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE =
            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

    private final WindowInsetsController controller;

    /**
     * The view argument is ignored here; androidx also uses it on older API levels.
     */
    public WindowInsetsControllerCompat(Window window, View view) {
        controller = window.getInsetsController();
    }

    public void hide(int types) {
        controller.hide(types);
    }

    public void setSystemBarsBehavior(int behavior) {
        controller.setSystemBarsBehavior(behavior);
    }
}
