/*
 * Wraps an input connection so that a backspace is first offered to a listener that can consume
 * it, whether it arrives as a text deletion or as a delete key press.
 */
package com.dalnezo.makefont.product.view;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class InterceptingInputConnection extends InputConnectionWrapper {

	private BackSpaceListener backSpaceListener;

	public InterceptingInputConnection(InputConnection target, boolean mutable) {
		super(target, mutable);
	}

	/**
	 * When the listener returns true, the backspace is consumed and the wrapped connection is
	 * skipped, so no text is deleted.
	 */
	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		if (backSpaceListener != null) {
			if(backSpaceListener.onBackSpace()){
				return true;
			}
		}

		return super.deleteSurroundingText(beforeLength, afterLength);
	}

	public void setBackSpaceListener(BackSpaceListener listener) {
		this.backSpaceListener = listener;
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		// Only the key-down of the delete key is offered, so one press reaches the listener once
		// and not again on key-up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (backSpaceListener != null) {
					if(backSpaceListener.onBackSpace()){
						return true;
					}
				}
			}
		}

		return super.sendKeyEvent(event);
	}

	public interface BackSpaceListener {
		boolean onBackSpace();
	}
}
