/*
 * Loads each font from assets/fonts once per name and keeps it in a static map for the life of the
 * process.
 */
package photo.instadownloader.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontCache {

    private static final Map<String, Typeface> typefaceCache
            = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = typefaceCache.get(fontName);

        // Only the first request for a name reads the asset; later requests return the cached
        // Typeface.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(
                    context.getAssets(), "fonts/" + fontName);
            typefaceCache.put(fontName, typeface);
        }
        return typeface;
    }

    public static void applyFont(TextView textView, String fontName) {
        // Uses the view's own context to load the font.
        textView.setTypeface(getTypeface(textView.getContext(), fontName));
    }
}
