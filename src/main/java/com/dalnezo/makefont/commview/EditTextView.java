/*
 * An EditText that reports the back key to a listener before the input method handles it, so the
 * host can react while the soft keyboard is open.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/** 软键盘打开时按返回键会回调的输入框 */
public class EditTextView extends EditText {

    public interface BackListener {
        void onBack(TextView textView);
    }

    private BackListener backListener;

    public EditTextView(Context context) {
        super(context);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Fires once per press, on key up. The event is still passed to the base implementation
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.onBack(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
