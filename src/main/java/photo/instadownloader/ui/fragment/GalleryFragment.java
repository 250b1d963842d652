/*
 * Shows the saved items as a list and, when an item is expanded, opens it in ExploreFragment.
 * newInstance stores the tapped position and clears ListFragment's static restorePending flag, so
 * ListFragment.onResume scrolls once to that item. onCreate creates the adapter that
 * ListFragment.onCreateView then attaches.
 */
package photo.instadownloader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import photo.instadownloader.R;
import photo.instadownloader.ui.AppMain;
import photo.instadownloader.ui.adapter.OtherListAdapter;

public class GalleryFragment extends ListFragment {
    public static android.support.v4.app.Fragment newInstance(final int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        // Clearing the shared static flag makes the next ListFragment.onResume scroll to the
        // "position" argument and then set the flag back to true.
        restorePending = false;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.gallery));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created in onCreate, because ListFragment.onCreateView calls adapter.setListener
        // before any view exists.
        adapter = new OtherListAdapter(getContext(), Glide.with(getActivity()));
    }

    @Override
    public android.support.v4.app.Fragment getContentFragment() {
        return this;
    }

    @Override
    public void onExpanded(int position) {
        toggleMainDrawer();
        // The position indexes the saved items directly, and the flag false opens ExploreFragment
        // with Share shown instead of Save.
        navigator.openFragment(ExploreFragment.newInstance(AppMain.getInstance().getSavedItems().get(position), false));
    }


}
