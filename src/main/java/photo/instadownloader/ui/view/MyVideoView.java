/*
 * A VideoView that reads the video's pixel size from its metadata when the URI is set. It uses
 * that size to measure itself at the video's aspect ratio within the space the layout offers.
 */
package photo.instadownloader.ui.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView  extends VideoView
{

    private int videoWidth;
    private int videoHeight;

    public MyVideoView(Context context)
    {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize takes the spec's size for AT_MOST and EXACTLY, and the video size for
        // UNSPECIFIED. The dimension that is too large for the ratio is then reduced. For example,
        // a 1920x1080 video in a 1080x1080 space gives 1920*1080 > 1080*1080, so the height
        // becomes 1080*1080/1920 = 607. Until a URI is set, both sizes are 0 and no ratio is
        // applied.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0)
        {
            // Keep the video's aspect ratio
            if (videoWidth * height  > width * videoHeight)
            {
                height = width * videoHeight / videoWidth;
            }
            else if (videoWidth * height  < width * videoHeight)
            {
                width = height * videoWidth / videoHeight;
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void setVideoURI(Uri uri) {

        // receive video size using retriever
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Reads the width and height synchronously from the source before the base class starts
        // loading it. If either metadata value is absent, parseInt throws and the base setVideoURI
        // is never reached.
        retriever.setDataSource(getContext(), uri);

        videoWidth= Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        super.setVideoURI(uri);
    }
}
