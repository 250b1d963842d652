/*
 * A TextView that reads a font name from its FontTextView XML attribute and hands it to
 * FontCache.applyFont. With no attributes, as with the one-argument constructor, the default font
 * stays.
 */
package photo.instadownloader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import photo.instadownloader.R;
import photo.instadownloader.util.FontCache;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        applyFontAttributes(context, null, 0);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttributes(context, attrs, defStyleAttr);
    }

    private void applyFontAttributes(Context context, AttributeSet attrs, int defStyleAttr ){

        if (attrs != null){
            // Index 0 of the styleable is the font name. The value is copied out before recycle(),
            // and a missing attribute leaves the typeface untouched.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyleAttr, 0);
            String fontName = a.getString(0);
            a.recycle();

            if (fontName != null){
                setTypeface(fontName);
            }
        }
    }

    /**
     * A public String overload, so code can switch the font after construction through the same
     * path the XML attribute uses.
     */
    public void setTypeface(String name) {
        FontCache.applyFont(this, name);
    }
}
