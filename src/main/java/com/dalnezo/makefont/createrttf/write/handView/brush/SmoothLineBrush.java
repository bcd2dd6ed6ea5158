/*
 * Draws a fixed-width black line. On down, onTouch clears the shared StrokeStore and records the
 * start point in lastX/lastY. On each move, drawCurve paints from the previous point to the new
 * one, then the point is saved and appended to the store. A move that arrives before any down
 * draws from the field defaults (0, 0).
 */
package com.dalnezo.makefont.createrttf.write.handView.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import com.dalnezo.makefont.createrttf.write.handView.StrokeStore;
import com.dalnezo.makefont.createrttf.write.handView.model.StrokeSample;

//平滑线笔
class SmoothLineBrush extends HandBrush {
	/**
	 * Stroke width is set from getBrushSize() on every piece drawn, so a brush-size change takes
	 * effect in the middle of a stroke.
	 */
	private Paint paint;
	private Path path;
	private float lastX;
	private float lastY;

	SmoothLineBrush(int style, Context context) {
		super(style, context);
		paint = new Paint(4);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.BLACK);
		paint.setStrokeJoin(Paint.Join.BEVEL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		path = new Path();
	}

	/**
	 * Down clears the shared stroke store and records the start point; each move draws from the
	 * previous point before storing the new one. Other actions draw nothing. Returns true only
	 * when pointCount exceeds 1.
	 */
	@Override
	public boolean onTouch(int action, int pointCount, long eventTime, float pt_x, float pt_y, float pressure) {
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = pt_x;
				lastY = pt_y;
				StrokeStore.getInstance().clear();
				StrokeStore.getInstance().addStroke(
						new StrokeSample(pt_x, pt_y, getBrushSize()));

				break;
			case MotionEvent.ACTION_MOVE:

				// Arguments are passed interleaved (new x, old x, new y, old y) to match
				// drawCurve's parameter order.
				drawCurve(getCanvas(), pt_x, lastX, pt_y, lastY);
				lastX = pt_x;
				lastY = pt_y;
				StrokeStore.getInstance().addStroke(
						new StrokeSample(pt_x, pt_y, getBrushSize()));
				break;
		}
		if (pointCount > 1)
			return true;
		else
			return false;
	}

	/**
	 * Splits the segment into six equal pieces, each drawn as its own path. The quadTo control
	 * point equals the piece start, so each piece is straight: from (0,0) to (12,6) the step is
	 * (2,1), and pieces run (0,0)->(2,1) up to (10,5)->(12,6).
	 */
	private void drawCurve(Canvas canvas, float pt_x, float lx, float pt_y,
			float ly) {
		float f1 = (pt_x - lx) / 6.0F;
		float f2 = (pt_y - ly) / 6.0F;
		path.reset();
		for (int i = 0; i < 6; ++i) {
			path.moveTo(lx + f1 * i, ly + f2 * i);
			path.quadTo(lx + f1 * i, ly + f2 * i, lx + f1 * (i + 1), ly + f2
					* (1 + i));
			paint.setStrokeWidth(getBrushSize());
			paint.getPathEffect();
			canvas.drawPath(path, paint);
			path.reset();
		}
	}
}
