/*
 * Plays one local video file in an EasyVideoPlayer with a banner ad below it. The file path
 * arrives as the "path" argument, is read in onCreate and becomes a file URI source in
 * onActivityCreated, after the player view exists. The fragment is the player's callback from
 * onActivityCreated to onDestroyView; playback pauses in onPause and the player is released in
 * onDestroy.
 */
package photo.instadownloader.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import photo.instadownloader.R;
import photo.instadownloader.videoplayer.EasyVideoPlayer;
import photo.instadownloader.videoplayer.VideoPlayerListener;

public class VideoPlayerFragment extends BaseFragment implements VideoPlayerListener {

    private View rootView;
    /**
     * Stays empty when the fragment was created without arguments.
     */
    private String videoPath = "";
    private EasyVideoPlayer videoPlayer;

    public VideoPlayerFragment() {
    }

    /**
     * The path is stored under "path" and read back in onCreate.
     */
    public static android.support.v4.app.Fragment newInstance(String videoPath) {
        Bundle args = new Bundle();
        args.putString("path", videoPath);
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides this fragment's menu items while the player is on screen.
        setMenuVisibility(false);
        // Returning the kept rootView skips inflation, so the ad view is added to its container
        // only once.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
        videoPlayer = (EasyVideoPlayer) rootView.findViewById(R.id.videoPlayer);
        adContainer = (FrameLayout) rootView.findViewById(R.id.flAdsVideoPlayer);
        adContainer.addView(adView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            videoPath = args.getString("path");

        adView.setAdUnitId(getString(R.string.admob_mopub_banner));
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

    }


    @Override
    public void onVideoReady(EasyVideoPlayer player) {
        toggleMainDrawer();
    }

    @Override
    public void onVideoStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onVideoPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onVideoStopped(EasyVideoPlayer player) {
        toggleMainDrawer();
    }

    @Override
    public void onVideoBuffering(int percent) {

    }

    @Override
    public void onVideoSourceSet(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onVideoError(EasyVideoPlayer player, Exception error) {

    }

    @Override
    public void onVideoRetry(EasyVideoPlayer player) {

    }

    @Override
    public void onVideoCompleted(EasyVideoPlayer player) {

    }

    @Override
    public void onVideoSubmitted(EasyVideoPlayer player, Uri text) {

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
        super.onActivityCreated(savedInstanceState);
        // onCreateView has set videoPlayer by the time onActivityCreated runs; the callback is
        // attached first and the source set second.
        videoPlayer.setCallback(this);
        videoPlayer.setSource(Uri.fromFile(new File(videoPath)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached here and attached again in onActivityCreated().
        videoPlayer.setCallback(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever onPause() runs.
        videoPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player's child views are removed and the player released once the fragment is
        // destroyed; nothing here sets it up again.
        videoPlayer.removeAllViews();
        videoPlayer.release();
    }
}
