// Stand-in for the support library's DefaultItemAnimator (android.support.v7.widget
// .DefaultItemAnimator): setSupportsChangeAnimations(boolean), which the real class inherits from
// SimpleItemAnimator, turns change animations on or off. Like its base, it only keeps the setting.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
    boolean changeAnimations = true;

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        changeAnimations = supportsChangeAnimations;
    }
}
