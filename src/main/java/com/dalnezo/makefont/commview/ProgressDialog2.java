/*
 * An AppCompatDialog that shows a looping frame animation with an optional message. The
 * constructors only record settings and center the window. show() first shows the dialog, then
 * inflates the progress layout, starts the animation, applies the cancel flag, listeners, message
 * and text color, and sets the layout as content. dismiss() stops the animation before closing,
 * and setMessage() changes the text only once show() has built the view.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;

/**
 * 加载进度
 */
public class ProgressDialog2 extends AppCompatDialog {
	private ProgressDialog2(Context context, int theme) {
		super(context, theme);
		this.context = context;
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * backDrop picks the dimmed or undimmed progress style; textColor stays -1, so the layout's
	 * own color is kept.
	 */
	public ProgressDialog2(Context context, String message, boolean cancelable, boolean backDrop,
                           DialogInterface.OnKeyListener keyListener, DialogInterface.OnDismissListener dismissListener) {
		this(context, backDrop ? R.style.progressdialog_backdim
				: R.style.progressdialog_backnotdim);
		this.message = message;
		this.cancelable = cancelable;
		this.keyListener = keyListener;
		this.dismissListener = dismissListener;
	}

	/**
	 * Takes the theme directly and no listeners. A textViewColor of -1 keeps the layout's color,
	 * and opaque white, 0xFFFFFFFF, is also -1 as an int, so it has the same effect.
	 */
	public ProgressDialog2(Context context, int theme, String message, int textViewColor,
	                       boolean cancelable) {
		this(context, theme);
		this.message = message;
		this.textColor = textViewColor;
		this.cancelable = cancelable;
	}

	@Override
	public void show() {
		super.show();

		// Inflated on every show(), so a dialog shown again gets a fresh view and a restarted
		// animation.
		View v = LayoutInflater.from(context).inflate(R.layout.dlg_progressdlg, null);
		messageView = (TextView) v.findViewById(R.id.text_progressdlg_msg);

		ImageView img = (ImageView) v.findViewById(R.id.dlg_progress_image);
		animation = (AnimationDrawable) img.getBackground();
		animation.start();
		setCancelable(cancelable);
		if (keyListener != null) {
			setOnKeyListener(keyListener);
		}

		if (dismissListener != null) {
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dismissListener.onDismiss(dialog);
				}
			});
		}

		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			if(textColor != -1) {
				messageView.setTextColor(textColor);
			}
			messageView.setText(message);
		}
		setContentView(v);
	}

	@Override
	public void dismiss() {
		if (this.animation != null) {
			animation.stop();
		}
		super.dismiss();
	}

	/**
	 * Before show(), messageView is null and the call is ignored. It also leaves visibility alone,
	 * so a view hidden for an empty initial message stays hidden.
	 */
	public void setMessage(String message) {
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	private boolean cancelable = false;

	private int textColor = -1;

	private String message;

	private TextView messageView;

	private AnimationDrawable animation;

	private Context context;

	private DialogInterface.OnKeyListener keyListener;

	private DialogInterface.OnDismissListener dismissListener;

}
