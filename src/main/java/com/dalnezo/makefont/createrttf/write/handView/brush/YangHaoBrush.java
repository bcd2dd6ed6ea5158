/*
 * Imitates bristle texture by scattering random dots. Each move derives a width from velocity (and
 * pressure), stores the sample, then drawBristles walks the segment and, at each step, scatters
 * points around the interpolated position and draws them with one drawPoints call. The Random has
 * a fixed seed, so each new instance repeats the same offset sequence. There is no up handling, so
 * lifting just stops drawing.
 */
package com.dalnezo.makefont.createrttf.write.handView.brush;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.createrttf.write.handView.StrokeStore;
import com.dalnezo.makefont.createrttf.write.handView.model.StrokeSample;

import java.util.Random;

//羊毫笔
class YangHaoBrush extends HandBrush {
	private Paint paint;
	private boolean sparse;

	private float lastX;
	private float lastY;
	private float lastWidth;

	private long lastTime;

	/**
	 * Interleaved x,y pixel pairs. It starts at 200 floats (100 dots) and is replaced by a larger
	 * array when a step needs more, never shrinking.
	 */
	private float[] pointBuffer;

	private Random random;

	YangHaoBrush(int style, Context context) {
		super(style, context);
		paint = new Paint(4);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.BEVEL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);

		// With a round cap, each point renders as a dot of this diameter.
		float strokeWidth = (getXDpi() < 300.0F) ? 5 : 6;
		paint.setStrokeWidth(strokeWidth);

		pointBuffer = new float[200];
		random = new Random(10);
	}

	@Override
	public boolean onTouch(int action, int pointCount, long eventTime, float pt_x,
			float pt_y, float pressure) {
		float all_mm_x = (float) ((pt_x / this.getXDpi()) * BrushConfig.refWidth);
		float all_mm_y = (float) ((pt_y / this.getYDpi()) * BrushConfig.refHeight);

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// sparse switches countBristles to a fixed count. It is set on down and stays set
			// while pointCount is 3 or less.
			sparse = true;

			lastX = all_mm_x;
			lastY = all_mm_y;
			lastTime = eventTime;
			lastWidth = getBrushSize() * BrushConfig.refWidth / getXDpi();
			StrokeStore.getInstance().clear();
			StrokeStore.getInstance().addStroke(
					new StrokeSample(all_mm_x, all_mm_y, getBrushSize()));
			break;
		case MotionEvent.ACTION_MOVE:

			// After the first moves, sparse clears, and countBristles then scales the count with
			// step length.
			sparse = false;
			if (pointCount <= 3)
				sparse = true;

			// The time and last-width fields feed the velocity estimate, so they must be updated
			// after this call, as they are below.
			float width = computeBristleWidth(all_mm_x, lastX,
					all_mm_y, lastY, eventTime, lastTime,
					lastWidth, pressure);


			StrokeStore.getInstance().addStroke(
					new StrokeSample(all_mm_x, all_mm_y, width));
			if (pointCount >= 3) {
				drawBristles(all_mm_x, lastX, all_mm_y,
						lastY, width, lastWidth, action);
			}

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


	private void drawBristles(float all_mm_x, float lastX, float all_mm_y,
			float lastY,
			float width, float oldWidth, int action) {


        Logger.logError("qHp", " BrushYangHao oldWidth = " + oldWidth
            + "   width = " + width);

        float xdpi = this.getXDpi();
        float ydpi = this.getYDpi();

		int len = (int) (Math.abs(all_mm_x - lastX) + Math.abs(all_mm_y - lastY));
		int pt_len = len / BrushConfig.sampleSpacing;

		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			if (pt_len < 2)
				pt_len = 2;

			// Computed once per segment from its direction and applied to every step.
			float bristleStrengthFactor = speedFactor(all_mm_x, lastX, all_mm_y, lastY);

			for (int i = 1; i < pt_len + 1; i++) {
				float bx = 0;
				float by = 0;

				float r = (float) i / pt_len;
				// Copied per step; countBristles returns a fixed count when it is set.
				boolean sparse2 = this.sparse;
				// Each step scatters count points around the interpolated point. flat runs from
				// oldWidth to width and is scaled by the direction factor.
				float flat = oldWidth - r * (oldWidth - width);
				flat *= bristleStrengthFactor;

				float x3 = (lastX - all_mm_x) * r;
				float y3 = (lastY - all_mm_y) * r;

				float startX = lastX - x3;
				float startY = lastY - y3;

				int count = 0;
				count = this
						.countBristles(all_mm_x, lastX, all_mm_y,
								lastY, (int) xdpi, sparse2);
				if (isPressureSensitive()) {
					count *= 2;
				}

				if (pointBuffer.length < 2 * count) {
					pointBuffer = new float[2 * count];
				}

				int bcount = count;

				// 在当前点周围随机撒点模拟笔毛
				for (int b = 0; b < bcount; b++) {
					float circle = 13;
					double pressure = 0;

					double StdConstA = 0.01852;
					double StdConstB = 0.005165;

					if(random.nextDouble() > 0.7d){
						double x = random.nextDouble() * circle;
						double pos_neg = Math.sqrt(circle * circle - x * x)
								* random.nextDouble();
						if (random.nextDouble() > 0.5d) {
							pos_neg *= -1;
						}
						bx = (float) (startX + x * flat / circle);
						by = (float) (startY + pos_neg / circle * flat);
					}else{
						pressure = random.nextDouble() * -40;
						double y3y = pressure * pressure * StdConstA;
						double y = (y3y - circle + (StdConstB * pressure
								* pressure + 2 * circle - y3y) * random
								.nextDouble())
								* -1;
						bx = (float) (startX + pressure / circle * flat);
						by = (float) (startY + y / circle * flat);
					}

					// Converts reference units back to pixels.
					pointBuffer[2 * b] = bx / BrushConfig.refWidth * xdpi;
					pointBuffer[2 * b + 1] = by / BrushConfig.refHeight * ydpi;
				}
				this.getCanvas()
						.drawPoints(pointBuffer, 0, bcount * 2, paint);
			}
		}
	}

    private float computeBristleWidth(float all_mm_x, float lastX,
			float all_mm_y, float lastY, long eventTime, long lastTime,
			float lastWidth, float pressure) {
		float bristleWidth = calcVelocityWidth( lastX, lastY,
				lastTime,lastWidth, all_mm_x, all_mm_y, eventTime);
        if (isPressureSensitive()) {
			bristleWidth = computeWidth(bristleWidth, pressure,
					getBrushSize());
		}
		return bristleWidth;
	}

	/**
	 * Moving more than 3 units right and down raises the dot spread (1.7 with pressure, 1.5
	 * without). Moving more than 3 left with y not falling by 3 or more lowers it (0.6 or 0.75).
	 * The two conditions cannot both hold.
	 */
	private float speedFactor(float all_mm_x, float lastX,
			float all_mm_y, float lastY) {
		float bristleStrengthFactor = 1;

		// Changes the weight of particles density
		boolean downLeft = false;
		if (all_mm_x - lastX < -3 && all_mm_y - lastY > -3) {
			downLeft = true;
		}
		if (isPressureSensitive()) {
			if (all_mm_x - lastX > 3 && all_mm_y - lastY > 3) {
				bristleStrengthFactor = 1.7f;
			}
			if (downLeft) {
				bristleStrengthFactor = 0.6f;
			}
		} else {

			if (all_mm_x - lastX > 3 && all_mm_y - lastY > 3) {
				bristleStrengthFactor = 1.5f;
			}
			if (downLeft) {
				bristleStrengthFactor = 0.75f;
			}

		}
		return bristleStrengthFactor;
	}

	/**
	 * scaledDistance = sqrt(0.625 * distance). lengthSkipFactor truncates scaledDistance *
	 * refWidth before an integer division by xdpi. count = sizeLimit / (skip + 1) with a floor of
	 * 5, so longer steps get fewer dots. When sparse is set, the count is baseCount * 1.5
	 * regardless of distance.
	 */
	private int countBristles(float all_mm_x, float lastX, float all_mm_y,
			float lastY, int xdpi, boolean sparse) {
		float scaledDistance = (float) Math
				.sqrt(((distance(all_mm_x, all_mm_y, lastX, lastY) / 160000)*100000));
		int lengthSkipFactor = (int) (scaledDistance * (double) BrushConfig.refWidth) / xdpi;

		int count = BrushConfig.sizeLimit / (lengthSkipFactor + 1);
		if (count < 5) {
			count = 5;
		}
		if (sparse) {
			count = (int) (BrushConfig.baseCount * 1.5);
		}
		return count;
	}

    /**
     * Same velocity model as the polygon brush: the brush width is scaled by (1+cu)^(-v²), blended
     * with w (1.8 weight above brush size 15, else 1.5) and clamped to half to full brush width.
     * cu is 0.004 below 180 dpi, 0.008 below 300 dpi and 0.01 otherwise.
     */
    private float calcVelocityWidth(float lastX, float lastY, long lastTime2,float w,
			float currentX, float currentY, long newTime) {
		float velocity = (float) Math
				.sqrt((distance(currentX, currentY, lastX, lastY)
						/ ((newTime - lastTime2) / 1000.0f) * 100000));
		final double curB = ((getXDpi() < 300.0f) ? 0.008 : 0.01);
		final double cu = ((getXDpi() < 180.0f) ? 0.004 : curB);
		float f1 = (getBrushSize() * BrushConfig.refWidth / getXDpi());
        float f2 = f1 * (float) Math.pow(1 + cu, -1.0 * velocity * velocity);
		if (getBrushSize() - 15 > 0) {
			f2 = (1 * f2 + w*1.8f) / (1 + (1.8f));
		} else {
			f2 = (1 * f2 + w*1.5f) / (1 + (1.5f));
		}
		f1 = ((getBrushSize() * BrushConfig.refWidth / getXDpi()));
		if (f2 < 0.5f*f1)
			f2 = 0.5f*f1;
		if(f2>f1)f2=f1;
		return f2;
	}
	
	/**
	 * Pressure reshaping: mode 43969 rebuilds the width from pressure, mode 43970 takes a square
	 * root of its product with the width, then sqrt * 5 and a cap of twice brushSize. With other
	 * modes, a width of 16 becomes 20.
	 */
	private float computeWidth(float width, float pressure,
			float brushSize) {
		float _f = pressure - pressure / getYDpi()
				* BrushConfig.scaleY;
		float f1 = _f < 0.0f ? _f * 5.0f : _f * 2.0f;

        if (this.getPressureMode() == 43969) {
			width = (float) (brushSize * (1.1f + f1)
					* (0.7f + f1) * pressure * 5.0f);
		} else if (this.getPressureMode() == 43970) {
			width = (float) Math.sqrt(brushSize * (1.2f + f1)
                    * (0.7f + f1) * pressure * 5.0f * width);
		}
		width = (float) Math.sqrt(width) * 5.0F;

		if (width > brushSize * 2)
			width = brushSize * 2;

        return width;
	}
}
