// Stand-in for androidx.fragment FragmentManager: adds fragments' views into their containers and keeps a back stack.
package androidx.fragment.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final Activity host;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<FragmentTransaction> backStack = new ArrayList<>();

    /** Made by the activity that hosts the fragments. */
    public FragmentManager(Activity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The fragment last added to the container with this id, or null. */
    public Fragment findFragmentById(int id) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).containerId == id) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /** Undoes the last transaction put on the back stack: its fragments' views leave their containers. */
    public void popBackStack() {
        if (backStack.isEmpty()) {
            return;
        }
        FragmentTransaction t = backStack.remove(backStack.size() - 1);
        for (int i = t.added.size() - 1; i >= 0; i--) {
            Fragment f = t.added.get(i);
            if (f.view != null && f.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) f.view.getParent()).removeView(f.view);
            }
            fragments.remove(f);
            f.onDestroy();
        }
    }

    int run(FragmentTransaction t) {
        for (int i = 0; i < t.added.size(); i++) {
            Fragment f = t.added.get(i);
            f.activity = host;
            f.containerId = t.containerIds.get(i);
            ViewGroup container = host.findViewById(f.containerId);
            f.view = f.onCreateView(LayoutInflater.from(host), container, null);
            if (f.view != null) {
                container.addView(f.view);
            }
            fragments.add(f);
            f.onResume();
        }
        if (!t.addToBackStack) {
            return -1;
        }
        backStack.add(t);
        return backStack.size() - 1;
    }
}
