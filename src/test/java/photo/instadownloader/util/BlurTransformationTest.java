/*
 * Checks, under Robolectric, that BlurTransformation keeps a 20-pixel width and softens a
 * black-to-white edge next to the boundary, while the outermost columns stay pure black and white.
 */
package photo.instadownloader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurTransformationTest {

    @Test
    public void blurSpreadsAnEdgeAndKeepsTheSize() {
        Bitmap source = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                // Columns 0 to 9 are black and 10 to 19 white, so the edge lies between columns 9
                // and 10.
                source.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap blurred = new BlurTransformation(RuntimeEnvironment.getApplication()).transform(null, source, 20, 20);
        assertEquals(20, blurred.getWidth());
        // Black and white have equal channels, so red alone gives the grey level; column 9 was 0
        // before the blur.
        int nearEdge = Color.red(blurred.getPixel(9, 10));
        assertNotEquals(0, nearEdge);
        assertNotEquals(255, Color.red(blurred.getPixel(10, 10)));
        assertEquals(0, Color.red(blurred.getPixel(0, 10)));
        assertEquals(255, Color.red(blurred.getPixel(19, 10)));
    }
}
