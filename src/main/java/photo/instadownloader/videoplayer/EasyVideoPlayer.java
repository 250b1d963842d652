/*
 * Wraps a MediaPlayer through setSource, then prepareAsync, then onPrepared, which marks it
 * prepared and starts playback at once. The surface can be created before or after the player, so
 * surfaceCreated and setSource each attach the display when the other is already there. A setup
 * exception or a player error releases the player and reaches the callback through reportError.
 * The callback may be null, and every call to it is guarded.
 */
package photo.instadownloader.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Plays one video source with the framework's MediaPlayer on a surface of its own, and tells its
 * callback what happens. A tap toggles play and pause.
 */
public class EasyVideoPlayer extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    private VideoPlayerListener callback;
    private MediaPlayer player;
    private SurfaceHolder surface;
    /**
     * Start is passed on, and isPlaying asks the player, only after onPrepared; before that
     * isPlaying returns false and start does nothing.
     */
    private boolean prepared = false;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        });
    }

    public void setCallback(VideoPlayerListener callback) {
        this.callback = callback;
    }

    public void setSource(Uri source) {
        // Frees any earlier player, and clears prepared, before the new source is opened.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(getContext(), source);
            if (surface != null) {
                player.setDisplay(surface);
            }
            if (callback != null) {
                callback.onVideoSourceSet(this, source);
            }
            // Returns at once; either onPrepared or onError follows later.
            player.prepareAsync();
        } catch (Exception e) {
            reportError(e);
        }
    }

    public boolean isPlaying() {
        // The short-circuit keeps a released (null) player from being touched, since release
        // clears prepared too.
        return prepared && player.isPlaying();
    }

    public void start() {
        if (prepared) {
            player.start();
            if (callback != null) {
                callback.onVideoStarted(this);
            }
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            if (callback != null) {
                callback.onVideoPaused(this);
            }
        }
    }

    public void release() {
        // Cleared first, so isPlaying and start ignore the player from here on.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void reportError(Exception error) {
        release();
        if (callback != null) {
            callback.onVideoError(this, error);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (callback != null) {
            callback.onVideoReady(this);
        }
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callback != null) {
            callback.onVideoCompleted(this);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) {
            callback.onVideoBuffering(percent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        reportError(new Exception("Media player error " + what + " (" + extra + ")"));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The holder is dropped when its surface goes, and is reattached in surfaceCreated if the
        // view is shown again.
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
