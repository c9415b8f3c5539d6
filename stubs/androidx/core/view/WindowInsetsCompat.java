// Stand-in for androidx.core WindowInsetsCompat: the framework's inset type masks.
package androidx.core.view;

import android.view.WindowInsets;

public class WindowInsetsCompat {

    public static final class Type {
        public static int systemBars() {
            return WindowInsets.Type.systemBars();
        }
    }
}
