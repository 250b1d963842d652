/*
 * Shared base for the app's screens. It takes the hosting activity as a FragmentNavigator. In
 * onCreate it opens the "Options" preferences and builds a banner AdView and a modal progress
 * dialog. The ad is then resumed, paused and destroyed along with the fragment lifecycle.
 * Subclasses supply getContentFragment and refreshContent, which the base calls after each resume,
 * save or delete. saveToGallery and confirmDelete do their file work on AsyncTasks, showing the
 * progress dialog meanwhile, and touch the UI afterwards only while the activity is still present
 * and not finishing. The other helpers handle the clipboard, sharing, toasts and a details dialog.
 */
package photo.instadownloader.ui.fragment;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import photo.instadownloader.R;
import photo.instadownloader.model.InstaObject;
import photo.instadownloader.model.Media;
import photo.instadownloader.ui.AppMain;
import photo.instadownloader.ui.MainActivity;
import photo.instadownloader.util.AppUtils;
import photo.instadownloader.util.NetworkChecker;

/**
 * Base Fragment which has common components used by all other fragment
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Null when the host does not implement FragmentNavigator; showMediaFile and subclasses call
     * it directly, so the host must implement the interface.
     */
    protected FragmentNavigator navigator;
    protected SharedPreferences preferences;
    /**
     * Created in onCreate. A subclass sets its unit id and size and adds it to adContainer in
     * onCreateView, before showAd runs.
     */
    protected AdView adView;
    /**
     * Assigned by subclasses from their own layout; while it is null, showAd and hideAd do
     * nothing.
     */
    protected FrameLayout adContainer;
    private String logTag = "BaseFragment";

    /**
     * The save and delete tasks share this one instance.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentNavigator) {
            navigator = (FragmentNavigator) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        adView = new AdView(getContext());
        // The dialog cannot be cancelled by the user. It stays up until a task's onPostExecute
        // hides it or onDetach dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * Copies every media file of the object into the download directory, then marks the object
     * saved. Checks happen first: every file must exist, and the total size must be above zero and
     * fit in the available storage. For example, files of 3,000 and 2,000 give a total of 5,000,
     * compared against getAvailableStorage. Each file is then copied and media-scanned. The
     * internal originals are deleted and the object is marked saved only after every copy
     * succeeds.
     */
    protected void saveToGallery(final InstaObject instaObject) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            // Runs on the background thread, so the toast is posted to the UI thread; nothing is
            // shown if the activity is gone or finishing.
            private void showError(final String s) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(s);
                    }
                });
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                //Check if external storage is mounted
                if (AppUtils.isExternalStorageMounted()) {
                    //List containing the files to be moved from internal to external storage
                    ArrayList<File> fileList = new ArrayList<>();
                    //Add all media to fileList
                    for (Media media : instaObject.getMediaList()) {
                        // A null entry or a missing file stops the whole save before anything is
                        // copied.
                        if (media == null) {
                            showError("Unable to save. Restart Application");
                            return false;
                        }
                        File mediaFile = media.getMediaFile();
                        if (mediaFile != null && mediaFile.exists()) {
                            fileList.add(mediaFile);
                        } else {
                            showError("Unable to save. Restart Application");
                            return false;
                        }

                    }
                    //Return if no files found
                    if (fileList.size() <= 0) {
                        // An empty media list ends here, and onPostExecute shows the generic
                        // unable-to-save toast.
                        return false;
                    }
                    //Get total size of all files
                    long totalSize = AppUtils.totalSize(fileList);
                    if (totalSize == 0) {
                        return false;
                    }
                    //Return if required size is more than available size
                    if (totalSize > AppUtils.getAvailableStorage()) {
                        showError(getString(R.string.insufficient_storage));
                        return false;
                    }
                    //Move each file to external storage and scan for media
                    for (File file : fileList) {
                        // Files keep their internal names, so commons-io copyFile overwrites any
                        // file of the same name already in the download directory.
                        File destFile = new File(AppUtils.getDownloadDirectory(), file.getName());
                        try {
                            org.apache.commons.io.FileUtils.copyFile(file, destFile);
                            AppUtils.scanMediaFile(AppMain.getInstance(), destFile.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Copies made before the failure stay in the download directory, and
                            // no original is deleted.
                            return false;
                        }
                    }
                    //Delete the local internal file after moving to external directory
                    for (File file : fileList) {
                        file.delete();
                    }
                    //Update the saved state of instaObject
                    AppMain.getInstance().markSaved(instaObject);
                } else {
                    showError("SdCard not available..!");
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // The dialog is hidden rather than dismissed, so the next task can show the same
                // instance again.
                progressDialog.hide();
                // On success the subclass reloads its content, and an ExploreFragment closes
                // itself by going back. On failure a generic toast appears after any error toast
                // that was already posted.
                if (aBoolean) {
                    refreshContent();
                    //If explore fragment then go back
                    if (getContentFragment() instanceof ExploreFragment) {
                        getActivity().onBackPressed();
                    }
                } else {
                    showToast(getActivity().getString(R.string.unable_to_save));
                }
            }
        };
        task.execute();

    }

    /**
     * Any exception is swallowed, including a ClassCastException when the host is not
     * MainActivity, so the call then does nothing.
     */
    public void setNavigationEnabled(boolean enabled) {
        try {

            if (enabled) {
                ((MainActivity) getActivity()).setNavigationEnabled(true);
            } else {
                ((MainActivity) getActivity()).setNavigationEnabled(false);
            }
        } catch (Exception ignored) {

        }
    }

    public abstract Fragment getContentFragment();

    /**
     * Casts the host to MainActivity. The banner loads only when all of these hold: a container
     * exists, the ad view exists, ads are not removed in MainActivity, an ad unit id is set, and
     * the network is available. Otherwise the container is hidden. Called from onActivityCreated.
     */
    public void showAd() {

        if (adContainer != null) {
            if (adView != null && !((MainActivity) getActivity()).isAdsRemoved() && !AppUtils.isEmpty(adView.getAdUnitId()) && NetworkChecker.getInstance().isNetworkAvailable()) {
                adContainer.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                adContainer.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Hides the container only; the ad itself is not paused or destroyed.
     */
    public void hideAd() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }

    }

    public void reloadMain() {
        ((MainActivity) getActivity()).reload();
    }

    protected void toggleMainDrawer() {
        ((MainActivity) getActivity()).toggleDrawer();
    }

    /**
     * Needs navigator to be set; opens VideoPlayerFragment with just the path.
     */
    protected void showMediaFile(final String path, boolean isVideo) {
        navigator.openFragment(VideoPlayerFragment.newInstance(path));
    }

    /**
     * Asks for confirmation first; Cancel just closes the dialog. On Delete, a background task
     * deletes each media item's saved file and removes the object from AppMain. When it finishes,
     * the content is refreshed and an ExploreFragment goes back. The object is removed from
     * AppMain even when a file could not be deleted.
     */
    protected void confirmDelete(final InstaObject instaObject) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getActivity().getString(R.string.delete));
        alertDialog.setMessage(getActivity().getString(R.string.are_you_sure));
        alertDialog.setPositiveButton(getActivity().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog.show();
                    }

                    // A media scan is requested only after a successful delete, so the gallery
                    // drops its entry for that path.
                    private boolean deleteFile(String mMediaSavedPath) {
                        File file = new File(mMediaSavedPath);
                        if (file != null && file.exists() && file.delete()) {
                            AppUtils.scanMediaFile(getActivity(), mMediaSavedPath);
                        }
                        return false;
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {

                        for (Media media : instaObject.getMediaList()) {
                            deleteFile(media.getMediaSavedPath());
                        }
                        AppMain.getInstance().removeInstaObject(instaObject);
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        progressDialog.hide();
                        refreshContent();
                        //If explore fragment then go back
                        if (getContentFragment() instanceof ExploreFragment) {
                            getActivity().onBackPressed();
                        }
                    }
                };
                task.execute();
            }
        });
        alertDialog.setNegativeButton(getActivity().getString(R.string.cancel), null);
        alertDialog.create().show();
    }

    public abstract void refreshContent();

    /**
     * Uses the text ClipboardManager below API 11 and a plain-text ClipData otherwise. Empty text
     * shows the not-available toast instead. Either way, the main drawer is toggled afterwards.
     */
    protected void copyToClipboard(String text) {
        if (!AppUtils.isEmpty(text)) {
            if (Build.VERSION.SDK_INT < 11) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("caption", text);
                clipboard.setPrimaryClip(data);
            }

            showToast(getString(R.string.text_copied));
        } else {
            showToast(getString(R.string.text_not_available));
        }
        toggleMainDrawer();
    }

    protected void shareToInstagram(String mediaPath, boolean isOnSdcard, boolean isVideo) {
        try {
            PackageManager pm = getActivity().getPackageManager();
            Intent waIntent = pm.getLaunchIntentForPackage("com.instagram.android");
            if (waIntent != null) {
                if (!AppUtils.isEmpty(mediaPath)) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setPackage("com.instagram.android");
                    share.putExtra(Intent.EXTRA_TEXT, "Using Insta-Downloader Application! #ExampleStudio #instaDownloaderExample ");
                    if (!isOnSdcard) {
                        File imagePath = new File(mediaPath);
                        Log.d(logTag, "share: file path " + imagePath.getAbsolutePath());
                        Uri fileUri = FileProvider.getUriForFile(getActivity(), "photo.instadownloader", imagePath);
                        Log.d(logTag, "share: uri " + fileUri);

                        share.putExtra(Intent.EXTRA_STREAM, fileUri);
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.setDataAndType(fileUri, isVideo ? "video" : "image");
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mediaPath));
                        share.setType(isVideo ? "video" : "image");
                    }
                    startActivity(share);
                } else {
                    showToast(getString(R.string.unable_to_share));
                }
            }
        } catch (Exception e) {
            showToast(getString(R.string.instagram_not_installed));
        }
    }

    // Shows the post's details: author, link, and each media item's kind and saved path.
    protected void onMediaRemoved(InstaObject object) {
        StringBuilder details = new StringBuilder();
        details.append(object.getUsername()).append('\n').append(object.getFullName()).append('\n').append(object.getInstaDataUrl());
        for (Media media : object.getMediaList()) {
            details.append('\n').append(getString(media.isVideo() ? R.string.video : R.string.image)).append(": ").append(media.getMediaSavedPath());
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getActivity().getString(R.string.details));
        alertDialog.setMessage(details.toString());
        alertDialog.create().show();
    }

    /**
     * Resolves the string and shows it through the String overload as a long, centred toast.
     */
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    protected String getAdUnitId(int resId) {
        return getString(resId);
    }

    /**
     * Called by MainActivity when a new download was put at the given position of the recent list.
     */
    public void onItemInserted(int position) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ads are loaded here so that subclass views, and the adContainer they assign, already
        // exist.
        showAd();

    }

    /**
     * Needs a live activity; the background tasks check for one before calling this.
     */
    protected void showToast(String text) {
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void shareFile(String mPath, boolean isOnSdcard, boolean isVideo) {
        try {
            Log.d("BaseFragment", "share: mPath " + mPath + " isOnSdcard " + isOnSdcard + " isVideo " + isVideo);
            if (!AppUtils.isEmpty(mPath)) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "Using Insta-Downloader Application! #ExampleStudio #instaDownloaderExample ");
                if (!isOnSdcard) {

                    String dirPath = getActivity().getFilesDir() + File.separator + getString(R.string.internal_data_dir);
                    Log.d(logTag, "share: dirPath " + dirPath);
                    File imagePath = new File(mPath);
                    Log.d(logTag, "share: file path " + imagePath.getAbsolutePath());
                    Uri fileUri = FileProvider.getUriForFile(getActivity(), "photo.instadownloader", imagePath);
                    Log.d(logTag, "share: uri " + fileUri);

                    share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setDataAndType(fileUri, isVideo ? "video/*" : "image/*");
                    startActivity(Intent.createChooser(share, "Share with"));


                } else {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mPath));
                    share.setType(isVideo ? "video/*" : "image/*");
                    startActivity(Intent.createChooser(share, "Share via"));
                }

            } else {
                showToast(getString(R.string.unable_to_share));
            }
        } catch (Exception e) {
            showToast(getString(R.string.unable_to_share));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        // On detach the ad is destroyed and a showing dialog is dismissed. A task that finishes
        // later finds no activity and returns before touching the dialog.
        if (adView != null) {
            adView.destroy();
        }
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // adView was created in onCreate, so it is not null here.
        adView.setAdListener(null);
    }


    @Override
    public void onResume() {
        // The ad resumes before super, and the content is refreshed on every resume, so subclasses
        // show the latest saved or removed state.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        refreshContent();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Only drops the reference; nothing is written to the preferences.
        if (preferences != null) {
            preferences = null;
        }
        super.onDestroy();
    }

    /**
     * Implemented by the host activity to display the fragment it is given.
     */
    public interface FragmentNavigator {
        void openFragment(Fragment fragment);
    }

}
