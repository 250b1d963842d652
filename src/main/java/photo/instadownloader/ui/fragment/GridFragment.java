/*
 * Base class for grid screens. It retains its instance and builds the root view only once: a
 * three-column GridLayoutManager with spacing decoration, the subclass's adapter, and the banner
 * ad. Subclasses create adapter in onCreate. GridFragment detaches the adapter's listener in
 * onDestroyView and drops the adapter in onDestroy. The refresh callbacks skip their work once the
 * adapter is gone. When the grid is a HomeFragment, the main activity is told the first time its
 * view is built.
 */
package photo.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import photo.instadownloader.R;
import photo.instadownloader.ui.MainActivity;
import photo.instadownloader.ui.adapter.BaseGridAdapter;
import photo.instadownloader.ui.view.GridSpacingItemDecoration;

/**
 * Base Fragment class for grids. This class keeps a reference to a {@link android.support
 * .v7.widget.RecyclerView} laid out with three columns and a banner ad below it.
 */
public abstract class GridFragment extends BaseGridFragment {

    protected GridLayoutManager layoutManager;
    private View rootView;
    protected GridSpacingItemDecoration itemDecoration;
    protected BaseGridAdapter adapter;
    protected RecyclerView recyclerView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        Log.d("GridFragment", "onCreateView: ");
        setNavigationEnabled(true);
        setHasOptionsMenu(true);
        // These run on every call, including when the cached view is returned.
        reloadMain();
        ((MainActivity) getActivity()).setTopLevel(true);
        if (rootView != null) {
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.fragment_gride, container, false);
            recyclerView = rootView.findViewById(R.id.recycleGrid);
            adContainer = rootView.findViewById(R.id.flAdsGrid);
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setNestedScrollingEnabled(false);

            recyclerView.setLayoutManager(layoutManager);

            // The first argument matches the three grid columns set on the layout manager above.
            itemDecoration = new GridSpacingItemDecoration(3, 5, false);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(adapter);
            // Posted, so the scroll runs on a later pass of the UI thread after the view has been
            // attached.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {

                    recyclerView.scrollTo(0, 10);
                }
            });


            adContainer.addView(adView);

            // This runs only on the first inflation. It is skipped if the activity is already gone
            // or finishing.
            if (this instanceof HomeFragment) {
                MainActivity context = (MainActivity) getActivity();
                if (context != null && !context.isFinishing()) {
                    context.onHomeViewCreated();
                }
            }
            return rootView;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("GridFragment", "onCreate: ");
        // A retained instance is not recreated with its activity, so rootView, adapter and the ad
        // set up here carry over.
        setRetainInstance(true);

        // The ad unit and size must be set before onCreateView adds adView to adContainer.
        adView.setAdUnitId(getAdUnitId(R.string.admob_mopub_banner));
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

    }


    /**
     * adapter is null after onDestroy(), so both refresh paths guard it.
     */
    @Override
    public void refreshContent() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }


    @Override
    public void onItemInserted(final int position) {
        if (adapter != null) adapter.notifyItemInserted(position);
    }

    @Override
    public void onDestroyView() {
        Log.d("GridFragment", "onDestroyView: ");
        // Runs before super and assumes adapter is non-null; only onDestroy() nulls it.
        adapter.setListener(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("GridFragment", "onResume: ");
    }

    @Override
    public void onDestroy() {

        // Detaches child views and drops the adapter. Subclasses recreate it in onCreate.
        if (recyclerView != null) recyclerView.removeAllViews();
        if (adapter != null) {
            adapter = null;
        }
        super.onDestroy();
    }
}
