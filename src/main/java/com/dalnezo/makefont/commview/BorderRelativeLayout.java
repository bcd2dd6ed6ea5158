/*
 * RelativeLayout that draws a grey dashed outline along its four edges. The outline is on by
 * default and can be switched by the showBorder attribute or by setShowBorder. The paint and path
 * are built once during construction, and the path is rebuilt from the current size on each draw.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.R;

public class BorderRelativeLayout extends RelativeLayout {
    private Paint paint ;
    private Path path;
    private boolean showBorder = true ;

    public BorderRelativeLayout(Context context) {
        super(context);
        initBorder(context, null);
    }

    public BorderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBorder(context, attrs);
    }

    public BorderRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBorder(context, attrs);
    }

    private void initBorder(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BorderRelativeLayout);
        // Defaults to true.
        showBorder = array.getBoolean(R.styleable.BorderRelativeLayout_showBorder, true);
        array.recycle();
        paint = new Paint();
        paint.setColor(Color.parseColor("#888888"));
        //抗锯齿
        paint.setAntiAlias(true);
        //防抖动
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        // Dashes are 10 px drawn with 8 px gaps, starting 1 px into the pattern.
        DashPathEffect effect = new DashPathEffect(new float[]{10, 8},1);
        paint.setPathEffect(effect);
        path = new Path();
        // A view group skips onDraw unless this is cleared, and the border is drawn there.
        setWillNotDraw(false);
        invalidate();
    }

    public void setShowBorder(boolean showBorder){
        this.showBorder = showBorder;
        // invalidate makes the change show on the next draw pass.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each edge is a separate segment, traced in the order left, bottom, right, then top along
        // the view bounds.
        if (showBorder){
            path.reset();
            path.moveTo(0,0);
            path.lineTo(0, getHeight());
            path.moveTo(0, getHeight());
            path.lineTo(getWidth(),getHeight());
            path.moveTo(getWidth(), 0);
            path.lineTo(getWidth(), getHeight());
            path.moveTo(getWidth(), 0);
            path.lineTo(0, 0);
            canvas.drawPath(path, paint);
        }
        // onDraw runs before the children are drawn, so child views paint over the border where
        // they overlap it.
        super.onDraw(canvas);
    }
}
