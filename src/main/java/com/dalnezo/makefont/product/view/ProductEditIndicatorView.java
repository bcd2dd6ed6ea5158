/*
 * Draws a row of page markers: one bitmap per page, with the active bitmap at currentPage. Marker
 * size comes from XML attributes or the fallback dimens, and both bitmaps are scaled once at
 * construction. When the width is not exact, the measured width fits the markers exactly.
 * setPageIndicators and setCurrentPage trigger the re-layout and redraw.
 */
package com.dalnezo.makefont.product.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.BitmapUtils;

/**
 * 切换页面的标记点
 */
public class ProductEditIndicatorView extends View {

	private Bitmap activeBitmap; // 激活状态bitmap
	private Bitmap inactiveBitmap; // 非激活状态bitmap
	private Paint paint; // 画笔
	private int indicatorWidth; // 图标宽度
	private int indicatorHeight; // 图标高度
	/**
	 * The step between marker starts is twice the marker width, so the gap between markers equals
	 * one marker width.
	 */
	private int pageSpacing; // 标记点间距，为图标宽度2倍
	private int pageCount; // 总页面数
	private int currentPage; // 当前页面

	public ProductEditIndicatorView(Context context) {
		super(context);
		initAttributes(context, null, 0);
	}

	public ProductEditIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public ProductEditIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs, defStyleAttr);
	}

	/**
	 * 初始化属性
	 */
	private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.IndicatorView, defStyleAttr, 0);

		// The fallbacks come from the indicator dimens.
		indicatorWidth = styledAttributes.getDimensionPixelSize(R.styleable.IndicatorView_indicator_width, getResources().getDimensionPixelSize(R.dimen.indicator_width));
		indicatorHeight = styledAttributes.getDimensionPixelSize(R.styleable.IndicatorView_indicator_height, getResources().getDimensionPixelSize(R.dimen.indicator_height));

		paint = new Paint();
		paint.setAntiAlias(true);
		pageSpacing = indicatorWidth * 2;

		// The casts require both drawables to be bitmap drawables. A vector or shape drawable
		// would throw a ClassCastException.
		activeBitmap = ((BitmapDrawable) styledAttributes.getResources().getDrawable(R.drawable.product_edit_indicator_active)).getBitmap();
		inactiveBitmap = ((BitmapDrawable) styledAttributes.getResources().getDrawable(R.drawable.product_edit_indicator_inactive)).getBitmap();

		activeBitmap = BitmapUtils.scaleByRatio(activeBitmap, indicatorWidth, indicatorHeight);
		inactiveBitmap = BitmapUtils.scaleByRatio(inactiveBitmap, indicatorWidth, indicatorHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left;
		for (int i = 0; i < pageCount; i++) {
			// Marker i starts at x = w + 2w·i. With w = 10 and 3 pages, markers start at 10, 30
			// and 50, and the last ends at 60, which equals the measured width 20 × 3.
			left = indicatorWidth + pageSpacing * i;
			// Equal left positions mean i equals currentPage. A currentPage outside the page range
			// highlights no marker.
			if (left == indicatorWidth + pageSpacing * currentPage) {
				canvas.drawBitmap(activeBitmap, left, 0, paint);
			} else {
				canvas.drawBitmap(inactiveBitmap, left, 0, paint);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureWidth(widthMeasureSpec);
		int measureHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measureHeight);
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Padding is not added to the width, and the markers are drawn with no left padding
			// either.
			result = pageSpacing * pageCount;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Vertical padding is added to the height, but markers are always drawn at y = 0.
			result = indicatorHeight + getPaddingTop()
					+ getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	public void setCurrentPage(int currentPage) {
		// Redraws only when the page actually changes.
		if (this.currentPage != currentPage) {
			this.currentPage = currentPage;
			invalidate();
		}
	}

	public void setPageIndicators(int pageCount) {
		// The page count changes the measured width, so a new layout is requested as well as a
		// redraw.
		this.pageCount = pageCount;
		requestLayout();
		invalidate();
	}
}
