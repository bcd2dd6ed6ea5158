/*
 * Draws a crop frame over whatever lies beneath it and lets the user move or resize it by touch.
 * The area outside cropRect is dimmed with four shade rectangles, and corner bitmaps are drawn at
 * its corners; the drawn handle rectangles also serve as the hit areas for touches. setCropRect or
 * setRatioCropRect must be called first to set the bounds the frame stays inside and its starting
 * size. A negative ratio allows free resizing with width at most twice the height; otherwise the
 * height follows width / ratio. getCropRect hands out a copy.
 */
package com.dalnezo.makefont.product.image.crop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dalnezo.makefont.R;

public class CropImageView extends View {

	private Context context;

	/**
	 * The initial value is replaced in init by 30 dp. It serves as both the handle size and the
	 * minimum side of the crop frame.
	 */
	private int cornerSize = 92;

	private Bitmap topLeftCorner;
	private Bitmap topRightCorner;
	private Bitmap bottomLeftCorner;
	private Bitmap bottomRightCorner;

	private RectF topLeftHandle;
	private RectF topRightHandle;
	private RectF bottomLeftHandle;
	private RectF bottomRightHandle;

	private static int MODE_IDLE = 1;
	private static int MODE_DRAG = 2;
	private static int MODE_RESIZE = 3;
	private int mode = MODE_IDLE;

	private RectF topShade = new RectF();
	private RectF leftShade = new RectF();
	private RectF rightShade = new RectF();
	private RectF bottomShade = new RectF();

	private RectF cropRect = new RectF();

	/**
	 * Source rectangle covering the whole corner bitmap. It is taken from the top-left bitmap and
	 * used for all four, so each corner image is scaled into its handle.
	 */
	private Rect cornerBounds = new Rect();

	/**
	 * The area the crop frame must stay inside.
	 */
	private RectF bounds = new RectF();

	/**
	 * Snapshot taken before each move or resize, restored when a resize result is rejected.
	 */
	private RectF previousRect = new RectF();

	private Paint paint;

	// 上一个点的x坐标
	private float lastX;
	// 上一个点的y坐标
	private float lastY;

	// 当前选中的角
	private int activeCorner;

	// 裁剪框的宽高比，小于0时自由调节
	private float ratio = -1;

	public CropImageView(Context context) {
		super(context);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		paint = PaintFactory.createShadowPaint(context);

		topLeftCorner = BitmapFactory.decodeResource(context.getResources(), R.drawable.top_left_corner);
		topRightCorner = BitmapFactory.decodeResource(context.getResources(), R.drawable.top_right_corner);
		bottomLeftCorner = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottom_left_corner);
		bottomRightCorner = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottom_right_corner);

		cornerBounds.set(0, 0, topLeftCorner.getWidth(), topLeftCorner.getHeight());

		cornerSize = dpToPx(context, 30);

		// These are only placeholders until the first draw positions them around the frame's
		// corners.
		topLeftHandle = new RectF(0, 0, cornerSize, cornerSize);
		topRightHandle = new RectF(topLeftHandle);
		bottomLeftHandle = new RectF(topLeftHandle);
		bottomRightHandle = new RectF(topLeftHandle);
	}

	public static int dpToPx(Context context, float dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The +0.5 rounds to the nearest pixel; for example, 30 dp at density 2.75 gives 82.5 +
		// 0.5, which truncates to 83.
		return (int) (dp * metrics.density + 0.5f);
	}

	public void setCropRect(RectF r) {
		bounds.set(r);
		cropRect.set(r);

		// Starts with a centred frame at half the size of the bounds; bounds of 0,0,800,600 give
		// 200,150,600,450.
		scaleRect(cropRect, 0.5f);

		invalidate();
	}

	public void setRatioCropRect(RectF r, float ratio) {
		this.ratio = ratio;
		if (ratio < 0) {
			setCropRect(r);
		} else {
			bounds.set(r);
			cropRect.set(r);
			float sw, sh;
			// For bounds of 800x600 and ratio 1: sh = 300 and sw = 300, giving scale factors 0.375
			// and 0.5, so the centred frame is 250,150,550,450. For a taller area, half the width
			// is used instead and the height is derived from it.
			if (cropRect.width() >= cropRect.height()) {
				sh = cropRect.height() / 2;
				sw = sh * ratio;
			} else {
				sw = r.width() / 2;
				sh = sw / ratio;
			}
			// Turns the target sizes into scale factors, because scaleRect works with factors.
			sw = sw / cropRect.width();
			sh = sh / cropRect.height();
			scaleRect(cropRect, sw, sh);
			invalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		// Skips drawing before layout has given the view a size.
		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}

		topShade.set(0, 0, viewWidth, cropRect.top);
		leftShade.set(0, cropRect.top, cropRect.left, cropRect.bottom);
		rightShade.set(cropRect.right, cropRect.top, viewWidth, cropRect.bottom);
		bottomShade.set(0, cropRect.bottom, viewWidth, viewHeight);

		canvas.drawRect(topShade, paint);
		canvas.drawRect(leftShade, paint);
		canvas.drawRect(rightShade, paint);
		canvas.drawRect(bottomShade, paint);

		// Half the handle size, so each handle is centred on its corner.
		int cornerOffset = cornerSize >> 1;

		// These rectangles are also what hitTestCorner checks, so touch targets follow the most
		// recent draw.
		topLeftHandle.set(cropRect.left - cornerOffset, cropRect.top - cornerOffset, cropRect.left + cornerOffset, cropRect.top + cornerOffset);
		topRightHandle.set(cropRect.right - cornerOffset, cropRect.top - cornerOffset, cropRect.right + cornerOffset, cropRect.top + cornerOffset);
		bottomLeftHandle.set(cropRect.left - cornerOffset, cropRect.bottom - cornerOffset, cropRect.left + cornerOffset, cropRect.bottom + cornerOffset);
		bottomRightHandle.set(cropRect.right - cornerOffset, cropRect.bottom - cornerOffset, cropRect.right + cornerOffset, cropRect.bottom + cornerOffset);

		canvas.drawBitmap(topLeftCorner, cornerBounds, topLeftHandle, null);
		canvas.drawBitmap(topRightCorner, cornerBounds, topRightHandle, null);
		canvas.drawBitmap(bottomLeftCorner, cornerBounds, bottomLeftHandle, null);
		canvas.drawBitmap(bottomRightCorner, cornerBounds, bottomRightHandle, null);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The result is forced to true below when a press lands on the frame, so the view keeps
		// receiving the following MOVE events.
		boolean retVal = super.onTouchEvent(event);

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Corner handles take priority over dragging, since the handles overlap the inside
				// of the frame.
				int corner = hitTestCorner(x, y);
				if (corner > 0) {
					activeCorner = corner;
					mode = MODE_RESIZE;
					retVal = true;
				} else if (cropRect.contains(x, y)) {
					mode = MODE_DRAG;
					retVal = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mode = MODE_IDLE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_RESIZE) {
					resizeCropRect(x, y);
				} else if (mode == MODE_DRAG) {
					float xMove = x - lastX;
					float yMove = y - lastY;
					moveCropRect(xMove, yMove);
				}
				break;
			default:
				break;
		}

		// Updated on every event, including the press, so the first MOVE delta is measured from
		// the press point.
		lastX = x;
		lastY = y;

		return retVal;
	}

	/**
	 * Shifts the frame by the finger's movement, then pushes it back inside the bounds without
	 * changing its size. For example, with bounds.left 0, a left edge at -10 gives dx = 10 and
	 * moves the frame 10 right.
	 */
	private void moveCropRect(float x, float y) {
		previousRect.set(cropRect);

		offsetRect(cropRect, x, y);

		float dx = 0;
		float dy = 0;

		dx = bounds.left - cropRect.left;
		if (dx > 0) {
			offsetRect(cropRect, dx, 0);
		}
		dx = bounds.right - cropRect.right;
		if (dx < 0) {
			offsetRect(cropRect, dx, 0);
		}

		dy = bounds.top - cropRect.top;
		if (dy > 0) {
			offsetRect(cropRect, 0, dy);
		}
		dy = bounds.bottom - cropRect.bottom;
		if (dy < 0) {
			offsetRect(cropRect, 0, dy);
		}

		invalidate();
	}

	private static final void offsetRect(RectF r, float dx, float dy) {
		r.left += dx;
		r.right += dx;
		r.top += dy;
		r.bottom += dy;
	}

	/**
	 * Moves the dragged corner to the touch point, then repairs or rejects the result according to
	 * the ratio mode.
	 */
	private void resizeCropRect(float x, float y) {
		previousRect.set(cropRect);
		switch (activeCorner) {
			case 1: // TOP_LEFT
				cropRect.left = x;
				cropRect.top = y;
				break;
			case 2: // TOP_RIGHT
				cropRect.right = x;
				cropRect.top = y;
				break;
			case 3: // BOTTOM_LEFT
				cropRect.left = x;
				cropRect.bottom = y;
				break;
			case 4: // BOTTOM_RIGHT
				cropRect.right = x;
				cropRect.bottom = y;
				break;
			default:
				break;
		}

		if (ratio < 0) {
			// 自由调节尺寸
			clampCropRect();
			// Rejects the whole step if the frame becomes wider than twice its height; for
			// example, 400 x 190 gives about 2.1, so the frame is restored.
			if (cropRect.width() > cropRect.height()) {
				if (cropRect.height() != 0 && cropRect.width() / cropRect.height() > 2) {
					cropRect.set(previousRect);
				}
			}
			invalidate();
		} else {
			// 比例调节尺寸
			switch (activeCorner) {
				case 1: // TOP_LEFT
				case 2: // TOP_RIGHT
					// When a top corner is dragged, the bottom edge is recomputed from the width;
					// a width of 300 at ratio 1.5 gives bottom = top + 200. When a bottom corner
					// is dragged, the top edge moves instead.
					cropRect.bottom = cropRect.top + (cropRect.right - cropRect.left) / ratio;
					break;
				case 3: // BOTTOM_LEFT
				case 4: // BOTTOM_RIGHT
					cropRect.top = cropRect.bottom - (cropRect.right - cropRect.left) / ratio;
					break;
				default:
					break;
			}
			// In ratio mode the step is undone entirely rather than clamped, because clamping a
			// single edge would break the ratio.
			if (cropRect.left < bounds.left || cropRect.right > bounds.right || cropRect.top < bounds.top || cropRect.bottom > bounds.bottom
					|| cropRect.width() < cornerSize || cropRect.height() < cornerSize) {
				cropRect.set(previousRect);
			}
			invalidate();
		}
	}

	/**
	 * Undoes any axis that fell below the handle size by restoring it from previousRect, then
	 * clips each edge to the bounds.
	 */
	private void clampCropRect() {
		if (cropRect.width() < cornerSize) {
			cropRect.left = previousRect.left;
			cropRect.right = previousRect.right;
		}
		if (cropRect.height() < cornerSize) {
			cropRect.top = previousRect.top;
			cropRect.bottom = previousRect.bottom;
		}

		if (cropRect.left < bounds.left) {
			cropRect.left = bounds.left;
		}
		if (cropRect.right > bounds.right) {
			cropRect.right = bounds.right;
		}
		if (cropRect.top < bounds.top) {
			cropRect.top = bounds.top;
		}
		if (cropRect.bottom > bounds.bottom) {
			cropRect.bottom = bounds.bottom;
		}
	}

	/**
	 * The first matching handle wins. -1 means no handle was hit, which the corner > 0 check in
	 * onTouchEvent treats as a miss.
	 */
	private int hitTestCorner(float x, float y) {
		if (topLeftHandle.contains(x, y)) {
			return 1;
		}
		if (topRightHandle.contains(x, y)) {
			return 2;
		}
		if (bottomLeftHandle.contains(x, y)) {
			return 3;
		}
		if (bottomRightHandle.contains(x, y)) {
			return 4;
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Returns a copy, so callers cannot alter the frame directly.
	 */
	public RectF getCropRect() {
		return new RectF(cropRect);
	}

	/**
	 * Scales about the centre: a width of 800 with sx 0.5 gives w = 400 and dx = -200, so left
	 * moves right by 200 and right moves left by 200.
	 */
	private static void scaleRect(RectF r, float sx, float sy) {
		float cx = r.width();
		float cy = r.height();
		float w = cx * sx;
		float h = cy * sy;
		float dx = (w - cx) / 2;
		float dy = (h - cy) / 2;
		r.left -= dx;
		r.top -= dy;
		r.right += dx;
		r.bottom += dy;
	}

	private static void scaleRect(RectF r, float s) {
		scaleRect(r, s, s);
	}

	public float getRatio() {
		return ratio;
	}

	/**
	 * Changes only how later resizes behave; the current frame is not reshaped.
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

}
