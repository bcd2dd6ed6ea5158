/*
 * Shows one animated loading dialog for the PDF-URL progress layout through a shared helper
 * object. getInstance() creates the helper on first use, and later calls return the same object.
 * show() replaces any open dialog with a new one, starts the image's frame animation and sets the
 * message. dismiss() stops the animation and closes the dialog. Because the current dialog and its
 * animation are kept in fields, dismiss() closes whatever the last show() opened.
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
public class PdfProgressDialogHelper {
	private static PdfProgressDialogHelper instance;
	private AnimationDrawable animation;
	private PdfProgressDialogHelper() {
	}

	public static PdfProgressDialogHelper getInstance() {
		if (instance == null) {
			instance = new PdfProgressDialogHelper();
		}
		return instance;
	}

	/**
	 * 显示加载进度
	 */
	public void show(Context context, String message, boolean cancelable, boolean backDrop,
                     DialogInterface.OnKeyListener keyListener, DialogInterface.OnDismissListener dismissListener) {
		// Each call closes a dialog still open from an earlier call, then creates a new one and
		// stores it in the field.
		dismiss();
		// backDrop true selects R.style.progressdialog_backdim; false selects
		// R.style.progressdialog_backnotdim.
		dialog = new AppCompatDialog(context, backDrop ? R.style.progressdialog_backdim
				: R.style.progressdialog_backnotdim);
		ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dlg_get_pdf_url_progress, null);
		TextView msgView = (TextView) v.findViewById(R.id.text_progressdlg_msg);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.CENTER);
		}
		ImageView imgView = (ImageView) v.findViewById(R.id.dlg_get_pdf_progress_image);
		View placeHolder = v.findViewById(R.id.place_holder_progressdlg);
		// The image's background in the layout must be an AnimationDrawable, otherwise this cast
		// throws.
		animation = (AnimationDrawable) imgView.getBackground();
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
		// A null or empty message hides the text with GONE and makes the placeholder INVISIBLE, so
		// the placeholder keeps its space; with a message, the placeholder is removed with GONE
		// instead.
		if (TextUtils.isEmpty(message)) {
			msgView.setVisibility(View.GONE);
			placeHolder.setVisibility(View.INVISIBLE);
		} else {
			placeHolder.setVisibility(View.GONE);
			msgView.setVisibility(View.VISIBLE);
			msgView.setText(message);
		}
		dialog.setContentView(v);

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
			// Clearing the field makes a second dismiss() call, or the one at the start of show(),
			// do nothing.
			dialog = null;
		}
	}

	private AppCompatDialog dialog;
}
