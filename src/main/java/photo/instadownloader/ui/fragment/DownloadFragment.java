/*
 * Lists recent downloads with an OwnListAdapter built on a Glide request manager. Expanding a row
 * toggles the drawer and opens ExploreFragment for the matching recent item. The position passed
 * to newInstance is stored in the arguments under "position".
 */
package photo.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import photo.instadownloader.R;
import photo.instadownloader.ui.AppMain;
import photo.instadownloader.ui.adapter.OwnListAdapter;

/**
 * Fragment that shows the list of downloads
 */
public class DownloadFragment extends ListFragment
 {

    public static Fragment newInstance(int position) {

        Bundle args = new Bundle();
        args.putInt("position", position);
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(args);
        // Set from a static factory, so restorePending is shared by all instances; it is reset
        // each time a new instance is made.
        restorePending = false;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Title bar indicating Downloads
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.downloads));
        // The title is set each time the view is created, before super builds it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built after super.onCreate, so it exists before the inherited view
        // creation runs.
        adapter = new OwnListAdapter(getContext(), Glide.with(getActivity()));
    }

    @Override
    public Fragment getContentFragment() {
        return this;
    }

    @Override
    public void onExpanded(int position) {
        toggleMainDrawer();
        // position indexes AppMain's recent items, so it must refer to the same list the adapter
        // shows.
        navigator.openFragment(ExploreFragment.newInstance(AppMain.getInstance().getRecentItems().get(position), true));
    }
}
