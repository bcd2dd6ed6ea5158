/*
 * Converts touch pixels into reference units and paints each segment by stamping a filled polygon
 * at evenly spaced points on the straight line between samples, interpolating the width linearly.
 * On down, onTouch clears the shared StrokeStore and seeds lastX, lastY and lastWidth. On move, it
 * computes a width, stores the sample, draws and advances those fields. On up, drawTrail extends
 * the stroke past the final point in shrinking steps. The last* fields are the only link between
 * calls.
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

//秀丽笔

class XiuLiOldBrush extends HandBrush {
	private Paint paint;
	private Path path;
	/**
	 * Vertex offsets of the stamp polygon, scaled by ww/30; the y offsets differ from those of the
	 * other polygon brush.
	 */
	private int[] offsetX = new int[] { -40, -18, 0, 18, 33, 37, 31, 20, 0,-16, -30, -40 };
	private int[] offsetY = new int[] { -40,-39, -36, -31, -22, -5, 10 , 18, 10 ,-3 , -21, -40  };

	private float lastX;
	private float lastY;
	private float lastWidth;

	XiuLiOldBrush(int style, Context context) {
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
		float all_mm_x = (float) (pt_x / getXDpi()) * BrushConfig.refWidth;
		float all_mm_y = (float) (pt_y / getYDpi()) * BrushConfig.refHeight;
		float width = 0;
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			lastX = all_mm_x;
			lastY = all_mm_y;
			lastWidth = getBrushSize() * BrushConfig.refWidth / getXDpi();


			StrokeStore.getInstance().clear();
			StrokeStore.getInstance().addStroke(
					new StrokeSample(all_mm_x, all_mm_y, getBrushSize()));

			break;
		case MotionEvent.ACTION_UP:

			// The trail is drawn only when pointCount exceeds 3.
			if (pointCount > 3) {
				drawTrail(getCanvas(), all_mm_x, lastX, all_mm_y, lastY, action);
			}
			break;
		case MotionEvent.ACTION_MOVE:

			width = computeWidth(all_mm_x, all_mm_y, pressure);

			StrokeStore.getInstance().addStroke(
					new StrokeSample(all_mm_x, all_mm_y, width));
			// Samples are stored from the first move, but drawing starts only once pointCount
			// exceeds 2.
			if (pointCount > 2) {
				drawStroke(getCanvas(), all_mm_x, lastX, all_mm_y, lastY, width,
						lastWidth, action);
			}

			lastX = all_mm_x;
			lastY = all_mm_y;
			lastWidth = width;

			break;
		}

		if (pointCount > 2)
			return true;
		else
			return false;
	}

	/**
	 * The lastX/lastY parameters shadow the fields. Stamps run from r = 1/count to r = 1, so the
	 * new point is stamped and the previous one is not stamped again. count is the Manhattan
	 * length / sampleSpacing, with a minimum of 2.
	 */
	private void drawStroke(Canvas canvas, float all_mm_x, float lastX,
			float all_mm_y, float lastY, float width, float oldWidth,
			int ma) { // oldWidth 为上一个笔画宽度


        Logger.logError("qHp", " BrushXiuLiOld oldWidth = " + oldWidth
            + "   width = " + width);

        float xdpi = this.getXDpi();
        float ydpi = this.getYDpi();

		int len = (int) (Math.abs(all_mm_x - lastX) + Math.abs(all_mm_y - lastY));
		int count = len / BrushConfig.sampleSpacing;

		if (ma == MotionEvent.ACTION_MOVE || ma == MotionEvent.ACTION_UP) {
			if (count <= 2)
				count = 2;

			for (int i = 1; i < count + 1; i++) {
				float r = (float) i / count;
				float uuRatio = (oldWidth - width);

				float newX = lastX - (lastX - all_mm_x) * r;
				float newY = lastY - (lastY - all_mm_y) * r;

				// Linear taper from oldWidth at the start to width at the new point.
				float ww = oldWidth - uuRatio * r;

				// ww exceeds oldWidth only when the width grows, so on up the width is held
				// instead of growing.
				if(ma == MotionEvent.ACTION_UP && ww > oldWidth)
					ww = oldWidth;

				// Draw particle
				path.reset();
				path.moveTo((newX + (float) offsetX[0] / 30 * ww)
						/ BrushConfig.refWidth * xdpi,
						(newY + (float) offsetY[0] / 30 * ww)
								/ BrushConfig.refHeight * ydpi);
				for (int j = 1; j < offsetX.length; j++) {
					path.lineTo((newX + (float) offsetX[j] / 30 * ww)
							/ BrushConfig.refWidth * xdpi,
							(newY + (float) offsetY[j] / 30 * ww)
									/ BrushConfig.refHeight * ydpi);
				}
				path.close();

				canvas.drawPath(path, paint);
			}
		}
	}

	/**
	 * ip = 170*factor / (factor^0.7 + (160r)^0.65), so a longer step gives a thinner width. big
	 * caps it (factor 10 → 17.67), then it is averaged with lastWidth and capped at 1.5*factor. A
	 * rise of more than 10% of the new value is refused: with lastWidth 10, a new value of 12
	 * (2/12 = 0.17) stays 10, while 11 (1/11 = 0.09) is kept. Shrinking is never limited this way.
	 */
	private float computeWidth(float all_mm_x, float all_mm_y, float pressure) {

		float r = distance(lastX, lastY, all_mm_x, all_mm_y);
		float factor = getBrushSize();
		float u_s = factor;
		float r_s = (float) 160;

		float ip = 170 * factor / (float) (Math.pow(u_s, 0.7) + Math
				.pow((r * r_s), 0.65));
		float new_width = (float) Math.sqrt(ip) * 5.0F;
		
		//Estimated variables

		float big = (-0.039F * factor + 2.157F) * factor;

		if (new_width > big)
			new_width = big;

		new_width =  (float) ((lastWidth + new_width) / 2.0);

		if (new_width > factor * 1.5)
			new_width = (float) (factor * 1.5);

		if((new_width-lastWidth)/new_width>0.1F){
			new_width=(float) lastWidth;
		}

        if (this.isPressureSensitive()) {
			new_width = adjustWidth(new_width, pressure, factor);
		}

		return new_width;
	}

    /**
     * 画一个无压感效果的线
     */
	private void drawTrail(Canvas canvas, float all_mm_x, float lastX,
			float all_mm_y, float lastY, int ma) {
		// Six steps continue away from the final point. Step 0 mirrors the previous point through
		// it, and each later step adds the same offset times 0.2^ii, for a total of about 1.25
		// segment lengths. Each step uses a fixed width of 0.01/scaleY*ydpi, is stored, and
		// becomes lastWidth. The assignments to lastX/lastY change the parameters, while lastWidth
		// is the field.
		int cou = 6;
		float oy = (float) (lastY - all_mm_y);
		float ox = (float) (lastX - all_mm_x);
		float nx = all_mm_x;
		float ny = all_mm_y;

		int ii = 0;
		while (ii < cou) {
			float r = (float) Math.pow(0.2, ii);

			nx = nx - (float) (ox * r);
			ny = ny - (float) (oy * r);
			float width=(float) ( 0.01f / BrushConfig.scaleY * this
					.getYDpi());
			drawStroke(canvas, nx, lastX, ny, lastY, width,
					lastWidth, ma);
			StrokeStore.getInstance().addStroke(
					new StrokeSample(nx, ny, width));
			lastWidth =width;
			ii++;
			lastX = nx;
			lastY = ny;
		}
	}

	/**
	 * Same pressure reshaping as the other polygon brush: the modes 43969 and 43970 replace or
	 * combine the width, then sqrt * 5 and a cap of twice the brush size.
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
			result = (float) 2 * factor;
		return result;
	}

}
