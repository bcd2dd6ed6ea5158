/*
 * Callbacks for a view that loads a list: start, finish, data, completion, empty and error.
 */
package com.dalnezo.makefont.base.view;

import java.util.List;

public interface DataView<T> {
	
	void onLoadStart();
	void onLoadFinish();

	void showData(List<T> list, boolean isRefresh);
	void onLoadComplete();
	void showEmpty();
	void showError();
}
