/*
 * ViewModel holding only a private page counter that starts at zero.
 */
package com.dalnezo.makefont.base;

import android.arch.lifecycle.ViewModel;

public class BaseListViewModel extends ViewModel {

	/**
	 * 当前页码
	 */
	private int currentPage = 0;

}
