/*
 * Turns Tencent IUiListener callbacks into overridable hooks: completion forwards the response to
 * onSuccess, and cancel calls onCancelled.
 */
package com.dalnezo.makefont.login;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener {

	@Override
	public void onComplete(Object response) {
		onSuccess(response);
	}
	
	@Override
	public void onError(UiError e) {
	}

	@Override
	public void onCancel() {
		onCancelled();
	}
	
	protected void onSuccess(Object response) {
		
	}
	
	protected void onCancelled() {
		
	}

}
