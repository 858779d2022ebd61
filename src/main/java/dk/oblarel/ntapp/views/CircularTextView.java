/*
 * Text view that paints a filled disc with a ring behind its text. draw() paints an outer circle
 * in the stroke color, then an inner circle in the solid color shrunk by the stroke width, then
 * the text on top.
 */
package dk.oblarel.ntapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularTextView extends AppCompatTextView {
    /**
     * Both colors stay 0, which is fully transparent, until their setters run.
     */
    int solidColor;
    int strokeColor;
    private float strokeWidth;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CircularTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint solidPaint = new Paint();
        solidPaint.setColor(solidColor);
        solidPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int horizontalCenter = getWidth();
        int verticalCenter = getHeight();

        // Example: width 40 and height 30 give largestSize 40, a center at (20, 20) and an outer
        // radius of 20; a 2 dp stroke at density 2 is 4 px, which leaves an inner radius of 16.
        int largestSize = horizontalCenter > verticalCenter ? horizontalCenter : verticalCenter;

        verticalCenter = horizontalCenter = largestSize / 2;

        // Force the view to a square with the larger side length.
        setHeight(largestSize);
        setWidth(largestSize);

        canvas.drawCircle(horizontalCenter, verticalCenter, horizontalCenter, strokePaint);
        canvas.drawCircle(horizontalCenter, verticalCenter, horizontalCenter - strokeWidth, solidPaint);

        super.draw(canvas);
    }

    public void setStrokeWidth(int dp) {
        // Stored in pixels, as dp times the display density.
        strokeWidth = dp * getContext().getResources().getDisplayMetrics().density;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setSolidColor(int color) {
        solidColor = color;
    }
}
