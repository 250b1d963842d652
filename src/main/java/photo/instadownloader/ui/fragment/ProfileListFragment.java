/*
 * Lists profiles in a retained fragment and carries out each row's actions reported by
 * ProfileAdapter. onCreate, which runs once per instance, builds the layout manager, divider,
 * adapter and banner settings; onCreateView wires them into a RecyclerView on first inflation and
 * reuses that view afterwards. The fragment is the adapter's listener from onActivityCreated to
 * onDestroyView, and row actions either open ProfileDownloadFragment or copy text to the
 * clipboard.
 */
package photo.instadownloader.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import photo.instadownloader.R;
import photo.instadownloader.model.ProfileObject;
import photo.instadownloader.ui.MainActivity;
import photo.instadownloader.ui.adapter.ProfileAdapter;
import photo.instadownloader.util.AppUtils;

public class ProfileListFragment extends BaseGridFragment implements ProfileAdapter.ProfileActionListener {

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private View rootView;
    private DividerItemDecoration itemDecoration;
    private ProfileAdapter adapter;

    public ProfileListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ProfileListFragment", "onCreateView: ");
        setHasOptionsMenu(true);
        reloadMain();
        setMenuVisibility(true);
        ((MainActivity) getActivity()).setBottomNavVisible(true);
        // The kept rootView already holds the adapter and ad view, so it is returned instead of
        // inflating a second copy.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleProfileList);
        // The decoration is created once in onCreate and added only on first inflation, so
        // dividers are not stacked.
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        adContainer = (FrameLayout) rootView.findViewById(R.id.flAdsProfileList);
        adContainer.addView(adView);
        return rootView;
    }

    @Override
    public android.support.v4.app.Fragment getContentFragment() {
        return this;
    }

    @Override
    public void refreshContent() {
        // The null check covers calls after onDestroy has cleared the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showToast(int resId) {
        // This override redraws all rows, like refreshContent; resId is not used.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOptionsClicked(int position) {
    }

    @Override
    public void onDownloadFullSizeRequested(int position, final ProfileObject profile) {
        toggleMainDrawer();
        // A null profile or empty profile name shows an error instead of opening the download
        // screen, which fetches by that name.
        if (profile == null || AppUtils.isEmpty(profile.getProfileName())) {
            showToast(getString(R.string.error));
            return;
        }
        // The profile travels to the download screen as its Serializable argument.
        navigator.openFragment(ProfileDownloadFragment.newInstance(profile));
    }

    @Override
    public void onCopyFullNameRequested(String id) {
        toggleMainDrawer();
        copyToClipboard(id);
    }

    @Override
    public void onCopyNameRequested(String name) {
        toggleMainDrawer();
        copyToClipboard(name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("ProfileListFragment", "onActivityCreated: ");
        // The adapter must already exist; onCreate creates it. The listener is removed again in
        // onDestroyView().
        adapter.setListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener keeps row callbacks from reaching this fragment while it has no
        // view.
        adapter.setListener((ProfileAdapter.ProfileActionListener) null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields built below across configuration changes, so
        // onCreate does not run again for them.
        setRetainInstance(true);
        layoutManager = new LinearLayoutManager(getActivity());
        // 1 is DividerItemDecoration.VERTICAL, which draws a divider between rows of this vertical
        // list.
        itemDecoration = new DividerItemDecoration(getActivity(), 1);
        adapter = new ProfileAdapter(getActivity());

        adView.setAdUnitId(getString(R.string.admob_mopub_banner));
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

    }


    @Override
    public void onDestroy() {
        Log.d("ProfileListFragment", "onDestroy: ");
        // The adapter and recycler view are dropped when the fragment itself is destroyed, after
        // which refreshContent and showToast do nothing.
        adapter = null;
        if (recyclerView != null)
            recyclerView.removeAllViews();
        recyclerView = null;
        super.onDestroy();
    }
}
