/*
 * Shows the About screen. It sets the action bar title and puts the base class's banner ad into
 * its own container. On each resume it swaps a fresh AboutContentFragment into the about
 * container, using the activity's framework FragmentManager. The root view is built once and
 * returned again whenever the view is recreated.
 */
package photo.instadownloader.ui.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

import photo.instadownloader.R;

/**
 * Fragment showing information about the app
 */
public class AboutFragment extends BaseFragment {
    private FragmentManager fragmentManager;
    private AboutContentFragment aboutContentFragment;
    private View rootView;

    public static Fragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps adView in the container it was already added to.
        // Inflating again would mean adding the same adView to a second parent, which Android
        // rejects.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_about, container, false);
        //Title bar indicating About
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.about));
        // Kept for onResume, which needs it to replace the content child.
        fragmentManager = getActivity().getFragmentManager();
        adContainer = (FrameLayout) rootView.findViewById(R.id.flAdsAboutUs);
        adContainer.addView(adView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate is what creates adView, so the ad unit and size can only be set after
        // that call.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        adView.setAdUnitId(getString(R.string.admob_mopub_banner));
        adView.setAdSize(AdSize.BANNER);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) arrow does anything, and it forwards to back navigation; every item
        // returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public Fragment getContentFragment() {
        return this;
    }

    /**
     * Nothing on this screen needs reloading when the base class asks for a refresh.
     */
    @Override
    public void refreshContent() {

    }

    /**
     * Toasts requested by resource id are dropped on this screen; the String overload in the base
     * class still shows them.
     */
    @Override
    public void showToast(int resId) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AboutFragment", "onResume: ");
        // A new content fragment replaces the old one on every resume, so its state is not carried
        // over from one pause to the next.
        aboutContentFragment = new AboutContentFragment();
        fragmentManager.beginTransaction().replace(R.id.aboutContainer, aboutContentFragment).commit();
    }
}
