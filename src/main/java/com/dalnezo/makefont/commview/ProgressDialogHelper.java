/*
 * Keeps one shared loading dialog through a singleton that is created on first use. show() closes
 * any dialog left from an earlier call and builds a new AppCompatDialog in a dimmed or undimmed
 * style. It then starts the image's frame animation, shows the dialog, and sets the layout with
 * the message as content. dismiss() stops the animation and drops the dialog. setCancelable()
 * changes the open dialog's flag and does nothing when none is open.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;

/**
 * 加载进度
 */
public class ProgressDialogHelper {
	private static ProgressDialogHelper instance;
	private AnimationDrawable animation;
	private ProgressDialogHelper() {
	}

	public static ProgressDialogHelper getInstance() {
		if (instance == null) {
			instance = new ProgressDialogHelper();
		}
		return instance;
	}

	/**
	 * 显示加载进度
	 */
	public void show(Context context, String message, boolean cancelable, boolean backDrop,
	                 DialogInterface.OnKeyListener keyListener, DialogInterface.OnDismissListener dismissListener) {
		// Each call creates a new dialog and overwrites the field. A dialog still open from an
		// earlier call is dismissed first, so at most one dialog is open at a time.
		dismiss();
		dialog = new AppCompatDialog(context, backDrop ? R.style.progressdialog_backdim
				: R.style.progressdialog_backnotdim);
		ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dlg_progressdlg, null);
		TextView msgView = (TextView) v.findViewById(R.id.text_progressdlg_msg);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.CENTER);
		}

		ImageView img = (ImageView) v.findViewById(R.id.dlg_progress_image);
		// Requires the layout's image background to be an AnimationDrawable; the reference is kept
		// so dismiss() can stop it.
		animation = (AnimationDrawable) img.getBackground();
		animation.start();
		dialog.setCancelable(cancelable);
		if (keyListener != null) {
			dialog.setOnKeyListener(keyListener);
		}

		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}

		if (!dialog.isShowing()) {
			dialog.show();
		}
		// A null or empty message hides the text view with GONE, leaving only the animation.
		if (TextUtils.isEmpty(message)) {
			msgView.setVisibility(View.GONE);
		} else {
			msgView.setVisibility(View.VISIBLE);
			msgView.setText(message);
		}
		dialog.setContentView(v);

	}

	public void setCancelable(boolean flag) {
		// Exceptions from the dialog are caught and printed rather than passed to the caller.
		try {
			if (dialog != null) {
				dialog.setCancelable(flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 消失
	 */
	public void dismiss() {
		if (this.dialog != null) {
			if(animation != null) {
				animation.stop();
			}
			dialog.dismiss();
			// Nulling the field makes repeated dismiss() calls, including the one at the start of
			// show(), do nothing.
			dialog = null;
		}
	}

	private AppCompatDialog dialog;
}
