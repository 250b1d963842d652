/*
 * Fetches a profile's full-size picture, shows it, and lets the user save it as a JPEG. onCreate
 * reads the ProfileObject argument, and onCreateView builds the view, shows a blurred local copy
 * while waiting and calls startDownload. startDownload asks a ProfilePicFetcher for the picture
 * URL; its listener moves to the UI thread and calls loadImage, which has Glide decode the picture
 * into the bitmap field. That field drives both saveImage and the save item's enabled state in
 * onPrepareOptionsMenu, refreshed through invalidateOptionsMenu at each state change, and tapping
 * the error view starts the fetch again.
 */
package photo.instadownloader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import photo.instadownloader.R;
import photo.instadownloader.data.ProfilePicFetcher;
import photo.instadownloader.model.ProfileObject;
import photo.instadownloader.ui.MainActivity;
import photo.instadownloader.ui.view.SquareImageView;
import photo.instadownloader.util.AppUtils;
import photo.instadownloader.util.BlurTransformation;
import photo.instadownloader.util.NetworkChecker;

public class ProfileDownloadFragment extends BaseFragment implements View.OnClickListener, ProfilePicFetcher.ProfilePicCallback {

    private static String logTag = "ProfileDownloadFragment";
    /**
     * Static, so it is shared by every instance. It is set in onCreate and cleared in onDestroy(),
     * and fetch results arriving while it is false are dropped.
     */
    public static boolean isActive = false;
    private RequestManager requestManager;
    private ProfileObject profile;
    private LinearLayout errorView;
    /**
     * Last decoded full-size picture: null until Glide delivers it and set back to null in
     * onDestroy; the save action writes it out.
     */
    private Bitmap bitmap = null;
    private View rootView;
    private SquareImageView profileImage;
    private ProgressBar progressBar;
    /**
     * Kept so onDestroy can detach its listener from this fragment.
     */
    private ProfilePicFetcher downloader;

    public ProfileDownloadFragment() {
        super();
    }

    /**
     * The profile travels as a Serializable argument under "profile", which onCreate reads back.
     */
    public static android.support.v4.app.Fragment newInstance(ProfileObject profile) {
        Bundle args = new Bundle();
        args.putSerializable("profile", profile);
        ProfileDownloadFragment fragment = new ProfileDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void saveImage() {
        // Name is the profile name, a yyyyMMddHHmmss timestamp and ".jpg", so saves of the same
        // profile made in different seconds get different files.
        String fileName = profile.getProfileName() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        File media = new File(AppUtils.getMediaDirectory(), fileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(media);
            // JPEG at quality 90 of 100, written into the stream; the media scan is then requested
            // so the new file can be picked up by media apps.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            AppUtils.scanMediaFile(getActivity(), media.getAbsolutePath());
            showToast(getString(R.string.save_media_noti_content_text));
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            showToast(getString(R.string.unable_to_save));
        }
    }

    private void startDownload() {
        // Without a network the error view replaces the spinner and no fetcher is created.
        if (!NetworkChecker.getInstance().isNetworkAvailable()) {
            showToast(getString(R.string.internet_error));
            setProgressVisible(false);
            setErrorVisible(true);
        } else {
            downloader = new ProfilePicFetcher(profile.getProfileName());
            downloader.setListener(new ProfilePicFetcher.ProfilePicCallback() {
                @Override
                public void onProfilePicReady(final String url) {
                    // The isActive check drops results that arrive after onDestroy, and
                    // runOnUiThread runs loadImage on the main thread, where the views are
                    // changed.
                    if (isActive) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadImage(url);
                            }
                        });
                    }
                }
            });
            // Each state change calls invalidateOptionsMenu so onPrepareOptionsMenu re-evaluates
            // the save item.
            getActivity().invalidateOptionsMenu();
            setErrorVisible(false);
            setProgressVisible(true);
            downloader.start();
        }
    }

    private void loadImage(final String url) {

        // An empty URL from the fetcher is handled like a failed load: error view shown, spinner
        // hidden.
        if (AppUtils.isEmpty(url)) {
            setErrorVisible(true);
            setProgressVisible(false);
            getActivity().invalidateOptionsMenu();

        } else {

            // This request only fetches the file through Glide; its target ignores the result.
            requestManager.load(url).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                }
            });
            // DiskCacheStrategy.SOURCE caches the original downloaded data, and decoding into a
            // SimpleTarget rather than the view lets the bitmap also be kept in the field for
            // saving.
            requestManager.load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The field is set before the menu is invalidated, so onPrepareOptionsMenu
                    // sees it and enables save.
                    bitmap = resource;
                    profileImage.setImageBitmap(bitmap);
                    setProgressVisible(false);
                    setErrorVisible(false);
                    ProfileDownloadFragment.this.getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    setProgressVisible(false);
                    setErrorVisible(true);
                    ProfileDownloadFragment.this.getActivity().invalidateOptionsMenu();
                }
            });
        }
    }

    private void setErrorVisible(boolean show) {
        if (show) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    private void setProgressVisible(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetch results reach this fragment through the anonymous listener set in startDownload; this
     * interface method is left empty.
     */
    @Override
    public void onProfilePicReady(String url) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView: ");
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.profile_pic_download));
        setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();
        reloadMain();
        setMenuVisibility(true);
        getActivity().invalidateOptionsMenu();
        ((MainActivity) getActivity()).setBottomNavVisible(false);
        // A later call returns the kept rootView, so lookups, the ad view and startDownload run
        // only on the first inflation.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_profile_download, container, false);
        adContainer = (FrameLayout) rootView.findViewById(R.id.flAdsProfilePicDownload);
        progressBar = (ProgressBar) rootView.findViewById(R.id.prgDownloadProfilePic);
        setProgressVisible(true);
        errorView = (LinearLayout) rootView.findViewById(R.id.errorView);
        errorView.setOnClickListener(this);
        setErrorVisible(false);
        profileImage = (SquareImageView) rootView.findViewById(R.id.imgProfilePicDownload);
        profileImage.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the image view is set up; with no full-size bitmap yet,
                // the local copy at getProfilePicPath() is shown blurred, otherwise the held
                // bitmap is shown again and the menu refreshed.
                if (bitmap == null) {
                    File profilePic = new File(profile.getProfilePicPath());
                    if (profilePic != null && profilePic.exists()) {
                        requestManager.load(profilePic).transform(new BlurTransformation(getActivity())).into(profileImage);
                    }
                } else {
                    setProgressVisible(false);
                    setErrorVisible(false);
                    requestManager.load(bitmap).placeholder(R.drawable.ic_default_profile).dontAnimate().into(profileImage);
                    getActivity().invalidateOptionsMenu();
                }
            }
        });
        // adView is configured in onCreate and placed in its container here.
        adContainer.addView(adView);
        startDownload();
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate: ");
        isActive = true;
        requestManager = Glide.with(getActivity());
        Bundle args = getArguments();

        // Without a "profile" argument the fragment shows a toast and goes back.
        if (args != null && args.getSerializable("profile") != null) {
            profile = (ProfileObject) args.getSerializable("profile");
        } else {
            showToast("Something goes wrong");
            getActivity().onBackPressed();
        }

        // Ad unit and banner size are set once per fragment, before the view that holds the ad is
        // created.
        adView.setAdUnitId(getString(R.string.admob_mopub_banner));
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Save is enabled only while a full-size bitmap is held.
        if (bitmap != null) {
            menu.findItem(R.id.action_save_profile_pic).setEnabled(true);
        } else {
            menu.findItem(R.id.action_save_profile_pic).setEnabled(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile_download, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_save_profile_pic:
                toggleMainDrawer();
                saveImage();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public android.support.v4.app.Fragment getContentFragment() {
        return this;
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void showToast(int resId) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(logTag, "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        // Clearing isActive stops pending fetch results from reaching loadImage, detaching the
        // listener releases this fragment from the fetcher, and Glide.clear cancels loads bound to
        // the image view.
        bitmap = null;
        isActive = false;
        if (downloader != null)
            downloader.setListener(null);
        Glide.clear(profileImage);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the error view is registered with this listener; a tap hides it, shows the spinner
        // and runs the fetch again.
        if (v == errorView) {
            getActivity().invalidateOptionsMenu();
            setProgressVisible(true);
            setErrorVisible(false);
            startDownload();
        }
    }
}
