/*
 * Plays a bundled tutorial video behind a tap-to-play overlay, lists the usage steps, and leaves
 * for the main screen once the user confirms. The overlay is shown whenever playback is idle: at
 * start, on completion and on pause, and tapping it starts the video and hides it. onPause records
 * the playback position and onResume seeks back to it, so the next tap continues from where the
 * video stopped. The confirm button clears the first-open flag in the "Options" preferences before
 * it opens MainActivity.
 */
package photo.instadownloader.ui.tutorial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import photo.instadownloader.R;
import photo.instadownloader.ui.MainActivity;

public class TutorialActivity extends AppCompatActivity {

    private VideoView videoView;
    private SharedPreferences preferences;
    private FrameLayout playOverlay;
    private AppCompatButton letsGoButton;
    private TextView stepsText;

    private boolean autoPlay = true;

    /**
     * Playback position in milliseconds, as seekTo takes it. Before the first pause it is 100, so
     * the first onResume seeks 100 ms into the video.
     */
    private int stopPosition = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TutorialActivity", "onCreate: ");

        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        setContentView(R.layout.activity_tutorial);
        letsGoButton = ((AppCompatButton) findViewById(R.id.btnLetsGo));
        letsGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores firstOpen=false with apply(), which writes asynchronously. finish() then
                // removes this screen, so Back from MainActivity does not return to the tutorial.
                preferences.edit().putBoolean("firstOpen", false).apply();
                startActivity(new Intent(TutorialActivity.this, MainActivity.class));
                finish();
            }
        });
        playOverlay = ((FrameLayout) findViewById(R.id.frmPlay));
        playOverlay.setVisibility(View.VISIBLE);
        playOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
                playOverlay.setVisibility(View.GONE);
            }
        });
        videoView = (VideoView) findViewById(R.id.videoView);
        // Resource URI built from the package name and a fixed numeric resource id.
        final String path = "android.resource://" + getPackageName() + "/2131230720";
        videoView.setVideoURI(Uri.parse(path));
        // At the end of playback the overlay comes back, so another tap can start the video again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

            @Override
            public void onCompletion(MediaPlayer mp) {
                playOverlay.setVisibility(View.VISIBLE);
            }
        });

        stepsText=(TextView)findViewById(R.id.txt_steps);
        // Each step string gets a U+25CF bullet prefix, and the lines are joined with newlines,
        // with none after the last. ScrollingMovementMethod lets the list scroll when it is taller
        // than the view.
        stepsText.setText(  "\u25CF "+getString(R.string.step_one_desc) + "\n"+
                            "\u25CF "+getString(R.string.step_two_desc) + "\n"+
                            "\u25CF "+getString(R.string.step_three_desc) + "\n"+
                            "\u25CF "+getString(R.string.step_four_desc) + "\n"+
                            "\u25CF "+getString(R.string.step_five_desc));
        stepsText.setMovementMethod(new ScrollingMovementMethod());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the completion listener and drops the view reference, so the anonymous listener,
        // which holds this activity, is detached from the view.
        videoView.destroyDrawingCache();
        videoView.setOnCompletionListener(null);
        videoView = null;
    }

    @Override
    protected void onPause() {
        // Saves the position, pauses, and shows the overlay, so playback continues only after a
        // tap.
        stopPosition = videoView.getCurrentPosition(); //stopPosition is an int
        Log.d("TutorialActivity", "onPause: stopPosition "+stopPosition + " mVideoView.getCurrentPosition "+videoView.getCurrentPosition());
        videoView.pause();
        playOverlay.setVisibility(View.VISIBLE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Seeks without starting playback; the user restarts the video through the overlay.
        videoView.seekTo(stopPosition);
        super.onResume();
    }
}
