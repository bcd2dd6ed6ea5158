package com.dalnezo.makefont.base;

import android.arch.lifecycle.m;

/**
 * Paging state for list screens; the current page starts at zero.
 */
public class BaseListViewModel extends m {

	/**
	 * 当前页码
	 */
	private int currentPage = 0;

}
