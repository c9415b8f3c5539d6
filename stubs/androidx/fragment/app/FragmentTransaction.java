// Stand-in for androidx.fragment FragmentTransaction: a set of fragment additions, run by commit().
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    final List<Fragment> added = new ArrayList<>();
    final List<Integer> containerIds = new ArrayList<>();
    boolean addToBackStack;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        added.add(fragment);
        containerIds.add(containerViewId);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    /** Runs the transaction now; returns its back stack index, or -1 when it is not on the back stack. */
    public int commit() {
        return manager.run(this);
    }
}
