// Stand-in for the support library's default item animator (android.support.v7.widget.ad):
// a(boolean) turns change animations on or off. Like its base, it only keeps the setting.
package android.support.v7.widget;

public class ad extends RecyclerView.ItemAnimator {
    boolean changeAnimations = true;

    public void a(boolean supportsChangeAnimations) {
        changeAnimations = supportsChangeAnimations;
    }
}
