/*
 * Shows and hides the soft keyboard for an EditText through InputMethodManager, with a delayed
 * variant of the show call.
 */
package com.dalnezo.makefont.commutil;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void hideKeyboard(EditText editText, Context context) {
        // Null arguments return quietly.
        if (context == null || editText == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyboard(final Activity context, EditText edit) {
        if (edit == null) return;
        // Focus comes first because showSoftInput acts on the view that has input focus.
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) edit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }

    public static void showKeyboardDelayed(final Activity activity, final EditText editText) {
        // editText must not be null here, since postDelayed is called on it before showKeyboard's
        // null check; the request runs 300 ms later.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(activity, editText);
            }
        }, 300);
    }
}
