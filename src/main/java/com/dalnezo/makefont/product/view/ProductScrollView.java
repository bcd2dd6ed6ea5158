/*
 * ScrollView whose automatic scrolling to bring a child rectangle into view can be turned off with
 * a flag, while ordinary touch scrolling is left alone.
 */
package com.dalnezo.makefont.product.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可禁止自动滚动到子视图区域的ScrollView
 */
public class ProductScrollView extends ScrollView {

	/**
	 * Defaults to true, which keeps the standard ScrollView behavior.
	 */
	private boolean scrollEnabled = true; // 是否允许滚动

	public ProductScrollView(Context context) {
		super(context);
	}

	public ProductScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置是否允许滚动
	 */
	public void setEnableScroll(boolean enable) {
		scrollEnabled = enable;
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// Returning 0 makes ScrollView's requests to bring a child's rectangle on screen, such as
		// on focus changes, scroll by nothing.
		if (scrollEnabled) {
			return super.computeScrollDeltaToGetChildRectOnScreen(rect);
		} else {
			return 0;
		}
	}

}
