// Stand-in for androidx.core WindowCompat: forwards to the framework's Window.
package androidx.core.view;

import android.view.Window;

public class WindowCompat {

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
