/*
 * Attaches a TextWatcher to an EditText. It caps the text at maxLength, shows a toast with message
 * when it cuts text, updates an optional counter view and calls an optional callback after every
 * change.
 */
package com.dalnezo.makefont.commutil;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.commview.ToastUtil;

/** 限制输入框的字数: 超过 maxLength 时截断并提示 message, 可在 countView 中显示 "已输入/上限" */
public class InputLimiter {

    public interface TextChangeCallback {
        void onAfterChange();
    }

    public void limitInput(final Activity activity, final EditText editText, final String message, final int maxLength,
                           final TextView countView, final TextChangeCallback callback) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with maxLength 10, a paste that leaves 12 characters deletes indices 10
                // to 11, shows the toast and sets the counter to "10/10".
                if (s.length() > maxLength) {
                    // Editing s inside afterTextChanged makes Android call this method again. In
                    // that second pass the length equals maxLength, so there is no second cut, but
                    // the counter and callback run again.
                    s.delete(maxLength, s.length());
                    ToastUtil.showIn(activity, message, ToastUtil.defaultDuration);
                }
                if (countView != null) {
                    countView.setText(s.length() + "/" + maxLength);
                }
                if (callback != null) {
                    callback.onAfterChange();
                }
            }
        });
    }
}
