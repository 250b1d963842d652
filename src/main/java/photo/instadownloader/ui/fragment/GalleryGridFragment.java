/*
 * Shows the saved items as a three-column grid, using the grid setup inherited from GridFragment.
 * A tap on a cell opens GalleryFragment with that position, so the list opens scrolled to the same
 * item. The adapter is created in onCreate, and its click listener is attached in
 * onActivityCreated.
 */
package photo.instadownloader.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import photo.instadownloader.R;
import photo.instadownloader.ui.AppMain;
import photo.instadownloader.ui.adapter.BaseGridAdapter;
import photo.instadownloader.ui.adapter.SavedGridAdapter;

public class GalleryGridFragment extends GridFragment implements BaseGridAdapter
        .GridItemClickListener {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                getActivity().getString(R.string.app_name));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before GridFragment.onCreateView attaches it to the RecyclerView. RecyclerView
        // requires setHasStableIds to be called before an adapter has observers, so this order
        // matters.
        adapter = new SavedGridAdapter(getActivity());
        adapter.setHasStableIds(true);
        Log.d("GalleryGridFragment", "onCreate: " + AppMain.getInstance().getSavedItems().size());


    }

    @Override
    public android.support.v4.app.Fragment getContentFragment() {
        return this;
    }


    @Override
    public void onItemClick(final int position) {
        toggleMainDrawer();
        // The grid position is passed on as the list's "position" argument. For example, tapping
        // cell 4 opens the list, whose onResume scrolls to item 4.
        navigator.openFragment(GalleryFragment.newInstance(position));
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Set before super runs; GridFragment.onDestroyView() clears it again.
        adapter.setListener(this);
        super.onActivityCreated(savedInstanceState);

    }


}
