/*
 * Home screen showing a grid through DefaultGridAdapter. Tapping a grid item toggles the drawer
 * and opens a DownloadFragment for that position. The fragment registers itself as the adapter's
 * click listener before the parent's onActivityCreated runs.
 */
package photo.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import photo.instadownloader.R;
import photo.instadownloader.ui.adapter.BaseGridAdapter;
import photo.instadownloader.ui.adapter.DefaultGridAdapter;

/**
 * Home Fragment showing a grid of items
 */
public class HomeFragment extends GridFragment implements BaseGridAdapter.GridItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Title bar indicating Application name
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.app_name));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DefaultGridAdapter(getActivity());
        // Set right after creation, before the adapter is attached, because RecyclerView refuses
        // to change this once observers are registered.
        adapter.setHasStableIds(true);
    }


    @Override
    public Fragment getContentFragment() {
        return this;
    }

    @Override
    public void onItemClick(int position) {
        toggleMainDrawer();
        // The grid position is handed on as the fragment argument without being interpreted here.
        navigator.openFragment(DownloadFragment.newInstance(position));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        //set item click listener
        adapter.setListener(this);
        // The adapter was created in onCreate, so it is not null when the listener is set here,
        // ahead of the parent's setup.
        super.onActivityCreated(savedInstanceState);
    }
}
