// Stand-in for HotBitmapGG RingProgressBar (a View drawing a ring of progress with its percentage).
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100, progress;
    /**
     * The attrs given to the constructor are never read, and the colours are fixed, unlike the
     * library's view, which takes its ring colours, width and text size from XML attributes.
     */
    private final int ringColor = 0xFFE0E0E0, ringProgressColor = 0xFF5796CC, textColor = 0xFF5796CC;
    private final float ringWidth;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringWidth = 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - ringWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(ringProgressColor);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(r * 0.6f);
        String text = progress * 100 / max + "%";
        canvas.drawText(text, cx - paint.measureText(text) / 2, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        if (max > 0) this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        postInvalidate();
    }
}
