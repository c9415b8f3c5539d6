// Stand-in for the Mobile Ads initialization listener.
package adinit;

public interface InitListener {
    void onInitComplete(InitStatus status);
}
