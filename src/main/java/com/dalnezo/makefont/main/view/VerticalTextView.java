/*
 * A text view that paints a white filled curved shape and then draws its text on top of it. The
 * shape is bent by offset, and setOffset redraws it. setVerticalText passes its text through
 * StringUtil.addNewlineBetweenChars before showing it.
 */
package com.dalnezo.makefont.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.StringUtil;

public class VerticalTextView extends AppCompatTextView {

    private Paint paint;

    private Path path;

    /**
     * Horizontal reach of the curve in pixels; at 0 the path collapses to a line on the left edge.
     */
    private float offset = 0;

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current offset and height.
        path.reset();
        path.moveTo(-offset, 0);
        // Runs from (-offset, 0) to (-offset, height) with its control point at (offset,
        // height/2); e.g. offset 20 and height 100 give (-20, 0), (20, 50) and (-20, 100).
        path.quadTo(offset, getHeight() / 2, -offset, getHeight());
        canvas.drawPath(path, paint);
        // The shape is painted first, so the text is drawn over it.
        super.onDraw(canvas);
    }

    public void setVerticalText(String text) {
        String showText = StringUtil.addNewlineBetweenChars(text);
        setText(showText);
    }

    public void setOffset(float offset) {
        this.offset = offset;
        // Triggers onDraw so the curve follows each new offset.
        invalidate();
    }
}
