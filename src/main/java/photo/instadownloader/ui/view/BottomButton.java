/*
 * A compound LinearLayout that inflates an icon-and-label layout into itself and fills both parts
 * from the BottomButton XML attributes. Every constructor routes to initView. When the view is
 * built from code with no attributes, the icon and label keep whatever the inflated layout
 * defines.
 */
package photo.instadownloader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import photo.instadownloader.R;

public class BottomButton extends LinearLayout {

    private AppCompatImageView iconView;
    private FontTextView labelView;

    public BottomButton(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public BottomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }


    private void initView(Context context, AttributeSet attrs, int defStyleAttr ){
        inflate(context, R.layout.view_bottom_button , this);

        iconView = (AppCompatImageView) findViewById(R.id.imgBottomBtnIcon);
        labelView = (FontTextView) findViewById(R.id.txtBottomBtnText);

        if (attrs != null){
            // Index 0 of the styleable is read as the icon drawable and index 1 as the label text.
            // Both values are copied out before recycle() returns the array.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomButton, defStyleAttr, 0);
            String text = a.getString(1);
            Drawable drawable = a.getDrawable(0);
            a.recycle();

            if (drawable!= null){
                // The drawable is set as the image view's background rather than its image
                // content. A missing drawable leaves the inflated background in place.
                iconView.setBackgroundDrawable(drawable);
            }
            // This runs even when the text attribute is absent, so the label is then set to null
            // and shows empty.
            labelView.setText(text);
        }

    }
}
