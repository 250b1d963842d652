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

/**
 * Plays one local video file whose path is passed in as an argument.
 */
public class VideoPlayerFragment extends BaseFragment implements VideoPlayerListener {

    private View rootView;
    private String videoPath = "";
    private EasyVideoPlayer videoPlayer;

    public VideoPlayerFragment() {
    }

    /**
     * The path is stored under "path" and read back in a(Bundle).
     */
    public static android.support.v4.app.Fragment newInstance(String videoPath) {
        Bundle args = new Bundle();
        args.putString("path", videoPath);
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.g(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        a(false);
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
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        Bundle args = j();
        if (args != null)
            videoPath = args.getString("path");

        adView.setAdUnitId(a(R.string.admob_mopub_banner));
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

    }


    /**
     * Only ready and stopped events do anything here; both call toggleMainDrawer. Every other
     * event is ignored.
     */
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
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // The callback is set before the source, so events raised while loading reach this
        // fragment. The path is turned into a file Uri, so it must name a local file.
        videoPlayer.setCallback(this);
        videoPlayer.setSource(Uri.fromFile(new File(videoPath)));
    }

    @Override
    public void g() {
        super.g();
        // Detached here and attached again in d().
        videoPlayer.setCallback(null);
    }

    @Override
    public void w() {
        super.w();
        // Playback pauses whenever w() runs.
        videoPlayer.pause();
    }

    @Override
    public void x() {
        super.x();
        // The player's child views are removed before it is released.
        videoPlayer.removeAllViews();
        videoPlayer.release();
    }
}
