/*
 * Base class for list screens. It keeps one root view per instance, built from a vertical
 * LinearLayoutManager with dividers, the subclass's adapter and the banner ad. It also implements
 * the adapter's action callbacks, each of which toggles the main drawer and then calls a
 * BaseFragment helper. Callbacks that take a position look up the item through adapter.getDataItem
 * and show a toast if anything throws. The static restorePending flag, cleared by
 * GalleryFragment.newInstance, makes onResume scroll once to the "position" argument. onDestroy
 * drops the adapter and the views and clears Glide's memory and disk caches.
 */
package photo.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import photo.instadownloader.R;
import photo.instadownloader.ui.MainActivity;
import photo.instadownloader.ui.adapter.BaseListAdapter;

/**
 * Base Fragment class for lists. This class keeps a reference to a {@link
 * android.support
 * .v7.widget.RecyclerView} with a vertical divider and a banner ad below it.
 */
public abstract class ListFragment extends BaseFragment implements BaseListAdapter
        .ListActionListener {
   // When false, onResume scrolls to the "position" argument once.
   public static boolean restorePending = true;
   private LinearLayoutManager layoutManager;
    private View rootView;
    private DividerItemDecoration itemDecoration;
    /**
     * Holds the last position restored in onResume and is not read anywhere else.
     */
    private int scrollPosition=0;
    protected RecyclerView recyclerView;
    protected BaseListAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        Log.d("ListFragment", "onCreateView: ");
        // Asks the activity to rebuild its options menu for this screen on every call.
        getActivity().invalidateOptionsMenu();
        reloadMain();
        setNavigationEnabled(true);
        ((MainActivity) getActivity()).setTopLevel(false);
        // Runs on every call, before the cache check, so a listener cleared in onDestroyView() is
        // restored when the cached view is reused. Subclasses must create adapter in onCreate
        // first.
        adapter.setListener(this);
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = rootView.findViewById(R.id.recycleList);
        // The decoration and layout manager are created once per instance in onCreate. Because
        // the view is cached, they are attached once.
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adContainer=rootView.findViewById(R.id.flAdsList);
        adContainer.addView(adView);
        return rootView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ListFragment", "onCreate: ");
        layoutManager = new LinearLayoutManager(getActivity());
        itemDecoration = new DividerItemDecoration(getActivity(),
                1
        );


        adView.setAdUnitId(getAdUnitId(R.string.admob_mopub_banner));
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPlayVideo(final String path, final boolean force) {
        toggleMainDrawer();
        showMediaFile(path, force);
    }

    @Override
    public void onShare(final String path, final boolean force, boolean isVideo) {
        toggleMainDrawer();
        shareFile(path, force, isVideo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
               // Home triggers back navigation, and every item, including home, then falls through
               // to the base class's handling and its result.
               getActivity().onBackPressed();
               break ;

        }



        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRepost(final String path, final boolean force, boolean isVideo) {
        toggleMainDrawer();
        shareToInstagram(path, force, isVideo);
    }

    @Override
    public void refreshContent() {

        // Posted to the UI thread, so it can be called from a background thread. The adapter is
        // checked inside the runnable because onDestroy may have nulled it by the time the
        // runnable runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSave(final int position) {
        toggleMainDrawer();
        try {
            // Any exception, such as a position that is out of range or an adapter that has
            // already been dropped, ends in a toast rather than a crash.
            saveToGallery(adapter.getDataItem(position));
        } catch (Exception e) {
            showToast("Unable to save..please restart the app");
            e.printStackTrace();
        }
    }
    @Override
    public void onCopy(final int position) {
        toggleMainDrawer();
        try {
            copyToClipboard(adapter.getDataItem(position).getText());
        } catch (Exception e) {
            showToast("Unable to copy..please restart the app");
            e.printStackTrace();
        }
    }

    @Override
    public int toDataPosition(final int position) {
        // Adapter positions and data positions are the same here, with no header or offset between
        // them.
        return position;
    }

    @Override
    public void onItemInserted(final int position) {
        if (adapter != null) adapter.notifyItemInserted(position);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDelete(final int position) {
        toggleMainDrawer();
        try {
            confirmDelete(adapter.getDataItem(position));
        } catch (Exception e) {
            showToast("Unable to delete..please restart the app");
            e.printStackTrace();
        }

    }

    @Override
    public void onDetails(final int position) {
        toggleMainDrawer();
        try {
            // The item found at the position is passed to onMediaRemoved.
            onMediaRemoved(adapter.getDataItem(position));
        } catch (Exception e) {
            showToast("Unable to get details..please restart the app");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("ListFragment", "onDestroyView: ");
        // Runs after super and assumes adapter is non-null, which holds because only onDestroy
        // nulls it. onCreateView sets the listener again if the cached view is reused.
        adapter.setListener(null);
    }



    @Override
    public void onResume() {
        Log.d("ListFragment", "onResume: ");


        // This uses the shared static flag, so it affects whichever ListFragment resumes next. In
        // that case getArguments() must be non-null and should hold "position".
        if(!restorePending){
            scrollPosition = getArguments().getInt("position",0);
            recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
            // Setting the flag back limits the scroll to one, so later resumes keep the user's own
            // scroll position.
            restorePending=true;
        }
        // A task queued on the activity runs when the list comes back to the front.
        if(((MainActivity)getActivity()).hasPendingTask()){
            ((MainActivity)getActivity()).runPendingTask();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d("ListFragment", "onDestroy: ");

        // Dropping the adapter first makes later refreshContent and onItemInserted calls do
        // nothing.
        adapter = null;
        if (recyclerView != null) recyclerView.removeAllViews();
        recyclerView = null;
        // Only the first call and the thread start are inside the try. The Glide instance is
        // taken here, while the fragment still has its context; the thread may run after detach.
        try {
            final Glide glide = Glide.get(getContext());
            // Glide requires clearMemory on the main thread and clearDiskCache off it, which is
            // why the disk cache is cleared on a new thread.
            glide.clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    glide.clearDiskCache();
                }
            }).start();
        } catch (Exception e) {

        }

        super.onDestroy();
    }
}
