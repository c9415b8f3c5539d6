// Stand-in for KeyboardVisibilityEvent: reports the soft keyboard opening and closing from the window's visible height.
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public final class KeyboardVisibilityEvent {
    private KeyboardVisibilityEvent() {
    }

    /** Calls the listener on each change: open when over 15% of the root view's height is hidden. */
    public static void setEventListener(Activity activity, KeyboardVisibilityEventListener listener) {
        View content = activity.findViewById(android.R.id.content);
        boolean[] open = {false};
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            int total = content.getRootView().getHeight();
            boolean isOpen = total > 0 && total - visible.height() > total * 0.15f;
            if (isOpen != open[0]) {
                open[0] = isOpen;
                listener.onVisibilityChanged(isOpen);
            }
        });
    }
}
