/*
 * Receives an EasyVideoPlayer's events. That player calls the started, paused, source set, ready,
 * buffering, error and completed methods. Buffering gets only the percent the MediaPlayer reports,
 * while the others get the player too.
 */
package photo.instadownloader.videoplayer;

import android.net.Uri;

/**
 * Events of an {@link EasyVideoPlayer}.
 */
public interface VideoPlayerListener {
    void onVideoStarted(EasyVideoPlayer player);

    void onVideoPaused(EasyVideoPlayer player);

    void onVideoStopped(EasyVideoPlayer player);

    void onVideoSourceSet(EasyVideoPlayer player, Uri source);

    void onVideoReady(EasyVideoPlayer player);

    void onVideoBuffering(int percent);

    void onVideoError(EasyVideoPlayer player, Exception error);

    void onVideoCompleted(EasyVideoPlayer player);

    void onVideoRetry(EasyVideoPlayer player);

    void onVideoSubmitted(EasyVideoPlayer player, Uri source);
}
