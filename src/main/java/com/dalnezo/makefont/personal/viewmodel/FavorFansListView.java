/*
 * Adds a message callback to the generic list data view.
 */
package com.dalnezo.makefont.personal.viewmodel;

import com.dalnezo.makefont.base.view.DataView;

public interface FavorFansListView<T> extends DataView<T> {

    void showMessage(String msg);
}
