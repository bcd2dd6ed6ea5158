/*
 * Converts touch pixels into reference units (pixel / dpi * refWidth or refHeight). It derives a
 * per-sample width from movement, brush size and optional pressure, and paints each segment by
 * stamping filled twelve-vertex polygons along a quadratic curve. onTouch drives everything: down
 * clears the shared StrokeStore and seeds the last point, smoothing midpoint, width and time; move
 * calls computeWidth, then drawStroke, then updates the last* fields; up calls drawSegment to add
 * an extrapolated tail. The fields carry state between calls, so a down must precede the moves of
 * a stroke.
 */
package com.dalnezo.makefont.createrttf.write.handView.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.createrttf.write.handView.StrokeStore;
import com.dalnezo.makefont.createrttf.write.handView.model.StrokeSample;

//秀丽 笔
class XiuLiBrush extends HandBrush {
	private Paint paint;
	private Path path;
	/**
	 * Paired vertex offsets of one stamp polygon, scaled by ww/30 around the stamp centre; at ww =
	 * 30 the x offsets span -40 to 37 units.
	 */
	private int[] offsetX = new int[] { -40, -18, 0, 18, 33, 37, 31, 20, 0,
			-18, -30, -40 };
	private int[] offsetY = new int[] { -25, -24, -21, -16, -7, 10, 25, 33, 25,
			12, -6, -25 };

	/**
	 * Midpoint of the previous segment. drawStroke starts its curve here and then replaces it with
	 * the current midpoint, so consecutive curves meet end to end.
	 */
	private float smoothX;
	private float smoothY;

	private float lastX;
	private float lastY;
	private float lastWidth;

	/**
	 * Time of the last sample; drawSegment passes it to calcVelocityWidth as the start of the
	 * velocity interval.
	 */
	private long lastTime;

	XiuLiBrush(int style, Context context) {
		super(style, context);

		paint = new Paint(4);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.BEVEL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.FILL);
		paint.setPathEffect(new CornerPathEffect(10.0F));
		paint.setStrokeWidth(6.0F);
		path = new Path();
	}

	@Override
	public boolean onTouch(int action, int pointCount, long eventTime, float pt_x,
			float pt_y, float pressure) {
		// Example: pt_x = 320 at 160 dpi gives 2 * refWidth units.
		float all_mm_x = pt_x / getXDpi() * BrushConfig.refWidth; //得到一个像素对多少毫米，毫米作为底。
		float all_mm_y = pt_y / getYDpi() * BrushConfig.refHeight;
		float width = 0;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = all_mm_x;
			lastY = all_mm_y;
			smoothX = all_mm_x;
			smoothY = all_mm_y;
			lastWidth = getBrushSize() * BrushConfig.refWidth / getXDpi() * 1.5f;  //笔刷大小换算成毫米宽度，再放大1.5倍
			lastTime = eventTime;

            //初始化start
			StrokeStore.getInstance().clear();
			StrokeStore.getInstance().addStroke(
					new StrokeSample(all_mm_x, all_mm_y, getBrushSize()));
            //初始化end

			break;
		case MotionEvent.ACTION_UP:
			// The closing segment is drawn only when pointCount exceeds 3.
			if (pointCount>3) {
                //画一个无压感效果的线
				drawSegment(getCanvas(), all_mm_x, lastX, all_mm_y, lastY, pointCount, action);
			}
			break;
		case MotionEvent.ACTION_MOVE:

			// Computed before lastX/lastY are updated because computeWidth measures distance from
			// the previous sample.
			width = computeWidth(all_mm_x, all_mm_y, pressure);

			StrokeStore.getInstance().addStroke(
					new StrokeSample(all_mm_x, all_mm_y, width));
			// Samples are stored from the first move, but drawing starts only at pointCount 3.
			if (pointCount >= 3) {
				drawStroke(getCanvas(), all_mm_x, lastX, all_mm_y, lastY, width,
						lastWidth, action);
			}

			// Updated after drawing because drawStroke receives the old point and width as the
			// segment start.
			lastX = all_mm_x;
			lastY = all_mm_y;
			lastTime = eventTime;
			lastWidth = width;

			break;
		}
		if (pointCount > 2)
			return true;
		else
			return false;
	}

	/**
	 * Traces a quadratic Bezier from the previous midpoint (thisX), with control point (lx, ly),
	 * to the new midpoint. count is the Manhattan length divided by sampleSpacing, raised to at
	 * least 2, doubled when width < 40, then raised to 50, so at least 50 stamps are drawn per
	 * call. For example, a raw count of 3 becomes 6 and then 50.
	 */
	private void drawStroke(Canvas canvas, float pt_x, float lx, float pt_y,
			float ly, float width, float lw, int ma) {


        Logger.logError("qHp", " BrushXiuLi oldWidth = " + lw + "   width = "
            + width);

		float xdpi = this.getXDpi();
		float ydpi = this.getYDpi();

		int pt_len = (int)(Math.abs(pt_x - lx) + Math.abs(pt_y - ly)) ;
		int count = pt_len / BrushConfig.sampleSpacing;

		if (ma == MotionEvent.ACTION_MOVE || ma == MotionEvent.ACTION_UP) {  //MotionEvent.ACTION_UP 为了手指尾部画起
			if (count <= 2)
				count = 2;

			// Saved before smoothX is overwritten, since the old midpoint is this curve's start.
			float thisX = smoothX;
			float thisY = smoothY;
			smoothX = (lx + pt_x)/(float)2;
			smoothY = (ly + pt_y)/(float)2;

			if (width < 40) {
				count = (int) (count * 2);
			}
			if (count < 50) {
				count = 50;
			}

			//画曲线
			for (int i = 0; i < count; i++) {
				// t stops at (count-1)/count, so the end point is not stamped here; the next call
				// starts at t = 0 on that same midpoint.
				float t = (float) i / count;
				float tt = t * t;
				float ttt = 1 - t;
				float uu = ttt * ttt;
				float uut = 2 * t * ttt;

				float x = uu * thisX + uut * lx + tt * smoothX;
				float y = uu * thisY + uut * ly + tt * smoothY;

				// Linear taper: ww equals lw at t = 0 and approaches width as t nears 1.
				float ww = lw - t * (lw - width);

				if (ma == MotionEvent.ACTION_UP) {
					// On up, the taper follows t^1.5, so the width stays closer to lw early on.
					// The clamp keeps the tail from growing past lw.
					ww = (float) (lw - (lw - width) * Math.pow(t, 1.5));
					if (ww > lw)
						ww = lw;
				}

				// Draw particle
				path.reset();
				// Vertices are offset in reference units, then converted back to pixels by /
				// refWidth * xdpi.
				path.moveTo((x + (float) offsetX[0] / 30 * ww)
						/ BrushConfig.refWidth * xdpi,
						(y + (float) offsetY[0] / 30 * ww)
								/ BrushConfig.refHeight * ydpi);
				for (int j = 1; j < offsetX.length; j++) {
					path.lineTo((x + (float) offsetX[j] / 30 * ww)
							/ BrushConfig.refWidth * xdpi,
							(y + (float) offsetY[j] / 30 * ww)
									/ BrushConfig.refHeight * ydpi);
				}
				path.close();

				canvas.drawPath(path, paint);
			}
		}
	}

/**
 * The raw width shrinks as the step distance r grows. big is capped at 1.5: factor 10 gives 2.017
 * → 1.5 and max 15, while factor 30 gives 1.237 and max 37.11. The capped raw width is averaged
 * 2:3 with lastWidth and reshaped by a power curve around small (0.6 of max). Steps under 10 units
 * keep lastWidth. The result is then clamped to twice the brush size and to 1.5 times the brush
 * width in units. Pressure, when enabled, is applied last.
 */
private float computeWidth(float all_mm_x, float all_mm_y, float pressure) {


	float factor = getBrushSize();
	float r = distance(lastX, lastY, all_mm_x, all_mm_y);
	float u_s = factor * 2;


	float new_width = (float) Math.pow(190 * u_s
			/ (float) (Math.pow(u_s, 0.8) + Math.pow((r * 250), 0.8)), 0.6) * 5; // Estimated variables

	float big = -0.039F * factor + 2.157F + 0.25F;
	if (big > 1.5F) {
		big = 1.5F;
	}
	float max = factor * big;

	float count = 3;
	float result = ((new_width > max ? max : new_width) * 2 + count * lastWidth)
					/ (2 + count);

	float small = factor * 0.6F * big;
	if (result > small) {
		result = (float) Math.pow(result / max, 0.85) * max;
	} else {
		result = (float) Math.pow(result / small, 1.15) * (max * 0.6F);
	}

	// Example: a step of (4, 5) sums to 9, so the previous width is reused unchanged.
	if (Math.abs(all_mm_x - lastX) + Math.abs(all_mm_y - lastY) < 10) {
		result = lastWidth;
	}

	// 不超过笔刷大小的两倍
	if (result > u_s)
		result = u_s;

	if (result > BrushConfig.refWidth * factor / getXDpi() * 1.5f)
		result = BrushConfig.refWidth * factor / getXDpi() * 1.5f;

	if (isPressureSensitive()) {
		result = adjustWidth(result, pressure, factor);
	}

	return result;

}

    // 抬笔时按速度补画一段收尾
    private void drawSegment(Canvas canvas,float pt_x, float lx, float pt_y,
			float ly,int pointCount,int ma)


	{

		// Wall-clock time is used here instead of an event time, both for the velocity width and
		// for the stored lastTime.
		long newTime = System.nanoTime();
		float newWidth = calcVelocityWidth(lx, ly, lastTime, lastWidth, pt_x, pt_y,
				newTime);

        float dw = (newWidth - lastWidth) / 2;

		// Mirrors the last point through the current one: lx = 10 and pt_x = 14 give endX = 18.
		float endX = pt_x - (lx - pt_x);
		float endY = pt_y - (ly - pt_y);

		newTime = System.nanoTime();

		// Half the change in velocity width, rescaled by ydpi / scaleY, then capped at lastWidth
		// below.
		float endWidth = (dw
				/ BrushConfig.scaleY * this.getYDpi());

		// 不超过上一个宽度
		if (endWidth >= lastWidth) {
			endWidth = lastWidth;
		}

		if (pointCount >= 3) {
			// Passes the last point as drawStroke's target and the extrapolated point as its
			// control point.
			drawStroke(canvas, lx, endX, ly, endY, endWidth,
					lastWidth, ma);
		}

		// The stored tail sample is the extrapolated point, not the touch-up point.
		StrokeStore.getInstance().addStroke(
				new StrokeSample(endX, endY, endWidth));

		lastWidth = endWidth;
		lastTime = newTime;
	}

	/**
	 * f2 = pressure * (1 - scaleY/ydpi); negative values are amplified by 5 and positive ones by
	 * 2. Mode 43969 rebuilds the width from pressure alone; mode 43970 takes a square root of the
	 * product with the incoming width; other modes keep it. Every path then applies sqrt * 5 (for
	 * example, 16 → 20) and a cap of twice the brush size.
	 */
	private float adjustWidth(float result, float pressure, float factor) {
		float f2 = pressure - pressure / this.getYDpi()
				* BrushConfig.scaleY;
		float f3;
		if (f2 < 0.0F)
			f3 = f2 * 5.0F;
		else
			f3 = f2 * 2.0F;
		if (this.getPressureMode() == 43969)
			result = factor * (1.1F + f3) * (f3 + 0.7F) * pressure * 5.0F;
		else if (this.getPressureMode() == 43970)
			result = (float) Math.sqrt(factor * (1.2F + f3) * (f3 + 0.7F)
					* pressure * 5.0F * result);

		result = (float) Math.sqrt(result) * 5.0F;
		if (result > 2 * factor)
			result = 2 * factor;
		return result;
	}

    /**
     * velocity = sqrt(distance / (dt/1000) * 100000). The full brush width in units is scaled by
     * (1+curB)^(-v²), so faster moves are thinner. curB is 0.01, 0.008 below 300 dpi and 0.004
     * below 180. The result is blended with w and clamped to half to full brush width. Example
     * with brush size ≤ 15, f1 = 10, raw 2, w = 8: (2 + 12) / 2.5 = 5.6.
     */
    private float calcVelocityWidth(float lastX2, float lastY2, long lastTime2,
			float w, float currentX, float currentY, long newTime) {
		float velocity = (float) Math
				.sqrt((distance(currentX, currentY, lastX2, lastY2)
						/ ((newTime - lastTime2) / 1000.0f) * 100000));
		double curB = 0.01;
		if (getXDpi() < 300.0F)
			curB = 0.008;
		if (getXDpi() < 180.0F)
			curB = 0.004;
		float f1 = getBrushSize() * BrushConfig.refWidth / getXDpi();
		float f2 = f1 * (float) Math.pow(1 + curB, -1.0 * velocity * velocity);

		if (getBrushSize() - 15 > 0) {
			f2 = (1 * f2 + w * 1.8f) / (1 + (1.8f));
		} else {
			f2 = (1 * f2 + w * 1.5f) / (1 + (1.5f));
		}

		f1 = ((getBrushSize() * BrushConfig.refWidth / getXDpi()));
		if (f2 < 0.5f * f1)
			f2 = 0.5f * f1;
		if (f2 > f1)
			f2 = f1;
		return f2;
	}
}
