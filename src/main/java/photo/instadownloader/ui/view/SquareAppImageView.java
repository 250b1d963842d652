/*
 * An image view measured with its width constraint on both axes. It outlines itself with a stroke
 * in the colorGrayLight colour while it is in the activated state.
 */
package photo.instadownloader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import photo.instadownloader.R;

public class SquareAppImageView extends AppCompatImageView {

    private int borderWidth;
    private Paint borderPaint;

    public SquareAppImageView(Context context) {
        super(context);
        initPaint();
    }

    public SquareAppImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SquareAppImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Every constructor builds the stroke paint: anti-aliased, outline only, with colour and width
     * taken from resources. getDimension's pixel value is truncated to an int.
     */
    private void initPaint() {
        int color = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorGrayLight);
        borderWidth = (int) getResources().getDimension(R.dimen.circle_border_radius);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(color);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isActivated()) {
            // The rectangle is inset by the stroke width, and the stroke is centred on its path.
            // With a width of 4 on a 100x100 view, the line covers 2 to 6 px from each edge.
            canvas.drawRect(borderWidth, borderWidth, getMeasuredWidth() - borderWidth, getMeasuredHeight() -borderWidth, borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec as the height spec too, so the height is measured under the same
        // constraint as the width. An exact width therefore gives a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
