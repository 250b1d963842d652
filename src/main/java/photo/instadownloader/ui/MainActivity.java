/*
 * Shows the tutorial on first launch and stops there; otherwise loads the stored downloads into
 * AppMain, shows the home tab, and both starts and binds StickeyDownloadService. Once bound, the
 * service gets this activity as its callback. onDownloadComplete puts the new item at the head of
 * AppMain's recent list and sets pendingInsert. A resumed fragment is told at once through
 * runPendingTask; otherwise the flag waits for a fragment to check hasPendingTask. The home view
 * and the service connection can arrive in either order, and whichever comes second calls
 * resetDownloads.
 */
package photo.instadownloader.ui;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import billing.Billing;
import photo.instadownloader.R;
import photo.instadownloader.services.StickeyDownloadService;
import photo.instadownloader.ui.fragment.BaseFragment;
import photo.instadownloader.ui.fragment.GalleryGridFragment;
import photo.instadownloader.ui.fragment.HomeFragment;
import photo.instadownloader.ui.fragment.ProfileListFragment;
import photo.instadownloader.ui.tutorial.TutorialActivity;
import photo.instadownloader.ui.view.BottomNavigationBehavior;

/**
 * Hosts the screens (fragments) above a bottom bar of three tabs, and keeps the clipboard-watching
 * service started and bound while it runs.
 */
public class MainActivity extends AppCompatActivity implements BaseFragment.FragmentNavigator,
        StickeyDownloadService.DownloadCompleteListener {
    /**
     * True while the UI runs; StickeyDownloadService reads it.
     */
    public static boolean l = false;
    /**
     * Product id used both for the Billing check and for the purchase.
     */
    private static final String PREMIUM = "premium";
    private ViewGroup bottomNavigation;
    private StickeyDownloadService service;
    /**
     * Set only once onCreate gets past the tutorial check, so onDestroy unbinds only a connection
     * that was really bound.
     */
    private boolean started = false;
    private boolean homeViewCreated = false;
    /**
     * Set when a download reaches AppMain, and cleared by runPendingTask once a fragment has been
     * told.
     */
    private boolean pendingInsert = false;

    /**
     * The callback is cleared again in onDestroy, so the service does not keep calling a destroyed
     * activity.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((StickeyDownloadService.LocalBinder) binder).getService();
            service.setUiCallback(MainActivity.this);
            service.markAppStarted();
            // If the home view came first, the reset waits until here, when the service exists.
            if (homeViewCreated) {
                service.resetDownloads();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag defaults to true, so a fresh install sees the tutorial; this activity finishes,
        // and nothing below runs, including the service binding.
        if (getSharedPreferences("Options", MODE_PRIVATE).getBoolean("firstOpen", true)) {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
            return;
        }
        // Set before the service is started below, so the service sees the UI as running from its
        // first read.
        l = true;
        started = true;
        // The service may have stored downloads while no screen was bound to hear of them.
        AppMain.getInstance().loadAllDownloadData();
        setContentView(R.layout.activity_main);
        // The bar must sit directly in a CoordinatorLayout, or the cast of its layout params
        // fails.
        bottomNavigation = findViewById(R.id.bottomNavigation);
        ((CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams())
                .setBehavior(new BottomNavigationBehavior<>());
        findViewById(R.id.btnHome).setOnClickListener(v -> showTab(new HomeFragment()));
        findViewById(R.id.btnGallery).setOnClickListener(v -> showTab(new GalleryGridFragment()));
        findViewById(R.id.btnProfiles).setOnClickListener(v -> showTab(new ProfileListFragment()));
        // After recreation the fragment manager restores the shown fragment, so the home tab is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            showTab(new HomeFragment());
        }
        Intent serviceIntent = new Intent(this, StickeyDownloadService.class);
        // Starting the service as well as binding it keeps the service running after onDestroy
        // unbinds.
        startService(serviceIntent);
        bindService(serviceIntent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (started) {
            l = false;
            if (service != null) {
                service.clearUiCallback();
                service.markAppClosed();
            }
            unbindService(connection);
        }
        super.onDestroy();
    }

    // A tab starts a new back stack.
    private void showTab(Fragment fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so Back from the new tab
        // leaves the activity.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void openFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onDownloadComplete(long downloadId) {
        // False means the record could not be read back; no flag is set and nothing is shown.
        if (AppMain.getInstance().addNewDownload(downloadId)) {
            pendingInsert = true;
            android.app.Fragment shown = getFragmentManager().findFragmentById(R.id.container);
            if (shown != null && shown.isResumed()) {
                runPendingTask();
            }
        }
    }

    public boolean hasPendingTask() {
        return pendingInsert;
    }

    /**
     * The flag is cleared first; a fragment that is not a BaseFragment just drops the pending
     * insert.
     */
    public void runPendingTask() {
        pendingInsert = false;
        android.app.Fragment shown = getFragmentManager().findFragmentById(R.id.container);
        if (shown instanceof BaseFragment) {
            ((BaseFragment) shown).onItemInserted(0);
        }
    }

    /**
     * Screens that are not top level show the up arrow; top-level screens show the bottom bar.
     */
    public void setTopLevel(boolean topLevel) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!topLevel);
        }
        // False leaves the bar as it is; hiding it is up to setBottomNavVisible.
        if (topLevel) {
            setBottomNavVisible(true);
        }
    }

    public void setBottomNavVisible(boolean visible) {
        bottomNavigation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNavigationEnabled(boolean enabled) {
        for (int i = 0; i < bottomNavigation.getChildCount(); i++) {
            bottomNavigation.getChildAt(i).setEnabled(enabled);
        }
    }

    public void reload() {
        invalidateOptionsMenu();
    }

    /**
     * The app has no side drawer: this closes the options menu if it is open.
     */
    public void toggleDrawer() {
        closeOptionsMenu();
    }

    public void onHomeViewCreated() {
        homeViewCreated = true;
        if (service != null) {
            service.resetDownloads();
        }
    }

    public boolean isPremium() {
        return Billing.isPurchased(PREMIUM);
    }

    /**
     * There is no separate purchase for ads: they count as removed exactly when premium is owned.
     */
    public boolean isAdsRemoved() {
        return isPremium();
    }

    public void purchasePremium() {
        // On success the options menu is rebuilt, so premium-only items can change.
        Billing.purchase(this, PREMIUM, purchased -> {
            if (purchased) {
                reload();
            } else {
                Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
