/*
 * Shows text cut to a maximum length with a tappable, coloured ellipsis after it, and reports taps
 * on that ellipsis to an OnExpandListener. Every setText call stores the full text and builds the
 * trimmed version. The trimmed flag then decides which of the two the base TextView receives. The
 * view does not expand itself; changing what is shown is left to the listener or to setTrimLength,
 * which re-trims the stored text and redisplays it.
 */
package photo.instadownloader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import photo.instadownloader.R;
import photo.instadownloader.util.FontCache;

public class ExpandableTextView extends AppCompatTextView{

    /**
     * Typeface loaded from the assets for the ellipsis span only. The rest of the text uses the
     * fontName attribute when one is given.
     */
    private Typeface typeface;
    /**
     * True when the last trimText call produced a shortened text. getDisplayableText uses it to
     * choose between the trimmed and the full version.
     */
    private boolean trimmed = true;
    /** MAX CHARACTER LENGTH */
    private int trimLength;
    private String ellipsis;
    private int ellipsisColor;

    private CharSequence originalText;
    private CharSequence trimmedText;
    private BufferType bufferType;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("ExpandableTextView", "ExpandableTextView: ");
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        String fontName = a.getString(1);
        trimLength = a.getInt(2, 200);
        originalText = a.getString(0);
        String ellipsis = a.getString(3);
        // A missing or empty ellipsis attribute falls back to five dots.
        if (ellipsis == null || ellipsis.equals("")){
            ellipsis=".....";
        }
        this.ellipsis = ellipsis;
        ellipsisColor = a.getColor(4, Color.BLUE);
        a.recycle();
        if (fontName != null){
            setTypeface(fontName);
        }
        // Sets the text again now that trimLength and the ellipsis are known. bufferType still
        // holds the type stored when the base constructor called the overridden setText.
        setText(originalText, bufferType);
    }

    public void setOnExpandListener(OnExpandListener onExpandListener) {
        this.onExpandListener = onExpandListener;
    }

    private OnExpandListener onExpandListener;

    public interface OnExpandListener {
        void onExpand();
    }

    /**
     * Overrides the TextView entry point that plain setText(CharSequence) calls also reach, so all
     * text goes through trimming.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        Log.d("ExpandableTextView", "setText: "+text);
        originalText = text;
        trimmedText = trimText(text);
        bufferType = type;
        applyDisplayText();
        // LinkMovementMethod is what delivers touches to the ClickableSpan; without it the
        // ellipsis would not react to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Trimming applies only when the text is longer than trimLength. The method keeps characters 0
     * to trimLength inclusive, adds a space and the ellipsis, and puts a click handler span on the
     * ellipsis. For example, trimLength 200 and the default "....." on a 250-character text give
     * 201 kept characters, a space at index 201, and a span over 202 to 207. Because length >
     * trimLength, the end index trimLength + 1 never passes the text's length.
     */
    private CharSequence trimText(CharSequence text) {
        Log.d("ExpandableTextView", "getTrimmedText: ");
        // The base constructor sets the layout's text before the ellipsis is read; that text is
        // left whole then, and the constructor sets it again once the attributes are read.
        if (originalText != null && ellipsis != null &&
                originalText.length() > trimLength) {
            trimmed=true;
            Log.d("ExpandableTextView", "getTrimmedText: (originalText != null && originalText.length() > trimLength)");
            Log.d("ExpandableTextView", "getTrimmedText: trim length "+trimLength);
            SpannableStringBuilder builder = new SpannableStringBuilder(originalText, 0, trimLength + 1)
                    .append(" "+ellipsis);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Log.d("ExpandableTextView", "onClick: ");
                    // Redraws the view, then tells the listener, if any. The text itself is left
                    // unchanged.
                    view.invalidate();
                    if (onExpandListener != null) {
                        onExpandListener.onExpand();
                    }
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setTypeface(typeface);
                    textPaint.setColor(ellipsisColor);
                    textPaint.setUnderlineText(false);
                    textPaint.bgColor=0;
                }
            }, trimLength + 2, (trimLength + 2) + ellipsis.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }else {
            trimmed=false;
            return originalText;
        }
    }

    private void applyDisplayText() {
        Log.d("ExpandableTextView", "setText: ");
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        Log.d("ExpandableTextView", "getDisplayableText: "+(trimmed ? trimmedText : originalText));
        return trimmed ? trimmedText : originalText;
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    /**
     * Re-trims the stored full text with the new length and pushes the result to the base view
     * with the last buffer type.
     */
    public void setTrimLength(int trim) {
        trimLength = trim;
        trimmedText = trimText(originalText);
        applyDisplayText();
    }

    public int getTrimLength() {
        return trimLength;
    }

    public void setTypeface(String name) {
        FontCache.applyFont(this, name);
    }

}
