/*
 * A loading dialog that adds nothing to ProgressDialog2 and passes the message, cancel flag,
 * backdrop flag and both listeners straight to its constructor.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.content.DialogInterface;

/** 加载中对话框, 即 ProgressDialog2 */
public class LoadingDialog extends ProgressDialog2 {

    public LoadingDialog(Context context, String message, boolean cancelable, boolean backDrop,
                         DialogInterface.OnKeyListener keyListener, DialogInterface.OnDismissListener dismissListener) {
        super(context, message, cancelable, backDrop, keyListener, dismissListener);
    }
}
