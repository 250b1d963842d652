package photo.instadownloader.model;

import java.io.Serializable;

/**
 * Height and width of one photo or video, in pixels; 0 when unknown.
 */
public class MediaDimensions implements Serializable {
    private int height;
    private int width;

    public MediaDimensions(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "MediaDimensions{height=" + height + ", width=" + width + '}';
    }
}
