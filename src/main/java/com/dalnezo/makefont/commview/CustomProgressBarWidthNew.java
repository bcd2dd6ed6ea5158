/*
 * A slider drawn as a grey track from startX to endX, with a filled segment and a dot up to the
 * current value. Touch maps a horizontal position linearly to a value in min..max. Call setRange
 * before use: startX and endX both start at 0, and touches are ignored while endX <= startX.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 笔画粗细滑条: 横坐标 startX..endX 对应取值 min..max, 圆点大小随取值变化 */
public class CustomProgressBarWidthNew extends View {

    public interface ProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ProgressChangedListener listener;
    /**
     * The defaults give a range of 0..100 on a zero-width track.
     */
    private int startX, endX, min, max = 100, progress;

    public CustomProgressBarWidthNew(Context context) {
        super(context);
    }

    public CustomProgressBarWidthNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(int startX, int endX, int min, int max) {
        this.startX = startX;
        this.endX = endX;
        this.min = min;
        this.max = max;
        invalidate();
    }

    /** 不回调监听 */
    public void setProgress(int progress) {
        // Clamped into min..max. setRange does not re-clamp a value that is already set.
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setOnProgressChangedListener(ProgressChangedListener listener) {
        this.listener = listener;
    }

    private float xOf(int value) {
        // Maps a value linearly to an x position. With equal bounds every value sits at startX,
        // which avoids dividing by zero. E.g. startX 0, endX 200 and range 0..100 put value 25 at
        // x 50.
        return max == min ? startX : startX + (endX - startX) * (value - min) / (float) (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        canvas.drawLine(startX, cy, endX, cy, paint);
        paint.setColor(Color.parseColor("#FC9A3F"));
        canvas.drawLine(startX, cy, xOf(progress), cy, paint);
        // The dot radius grows by half a unit per value step plus 4dp, capped at half the view
        // height.
        canvas.drawCircle(xOf(progress), cy, Math.min(cy, progress / 2f + getResources().getDisplayMetrics().density * 4), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (endX <= startX) {
            return false;
        }
        // The touch x is clamped to the track, so dragging past an end pins the value to min or
        // max.
        float x = Math.max(startX, Math.min(endX, event.getX()));
        // Inverse of xOf, rounded to the nearest value. On a 0..200 track with range 0..100, x 51
        // gives 25.5, which rounds to 26.
        int value = Math.round(min + (x - startX) * (max - min) / (endX - startX));
        // The listener fires only when the rounded value changes. Every touch action is handled
        // the same way and consumed.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
        return true;
    }
}
