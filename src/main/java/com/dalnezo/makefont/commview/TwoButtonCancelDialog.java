/*
 * Dialog whose Builder inflates a layout with a title, message, close control and two buttons,
 * fills in whatever was collected, and returns the dialog unshown for the caller to show(). An
 * empty or null title falls back to a fixed default text. The close control and the negative
 * button both call negativeListener; the close control dismisses on its own only when that
 * listener is null. A button without a listener gets no click handler from this code. When the
 * dialog is not cancelable, the back key still dismisses it.
 */
package com.dalnezo.makefont.commview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalnezo.makefont.R;

public class TwoButtonCancelDialog extends Dialog {
    public TwoButtonCancelDialog(Context context, int styleResId) {
        super(context, styleResId);
        init();
    }

    @Override
    public void setCancelable(boolean isCancelable) {
        super.setCancelable(isCancelable);
    }

    @Override
    public void show() {
        super.show();;
    }

    private void init() {
    }

    public static class Builder {
        private Context context;
        private String title;
        private CharSequence message;
        private String negativeText;
        private String positiveText;
        /**
         * No Builder method changes this, so it stays true and the back-key listener is added
         * whenever cancelable is false.
         */
        private boolean backKeyDismiss = true;

        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable;
        private int gravity = Gravity.CENTER;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The gravity is applied only when the message is non-null.
         */
        public Builder withMessage(CharSequence message, int gravity) {
            this.message = message;
            this.gravity = gravity;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder withPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder withNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public TwoButtonCancelDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TwoButtonCancelDialog dialog = new TwoButtonCancelDialog(context, R.style.dialog);
            View layout = inflater.inflate(R.layout.dialog_two_button_cancel_layout, null);
            // The layout is attached here and again by setContentView below, which clears the
            // content area and re-adds this same view.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // equalsIgnoreCase("") is just an empty-string check; null or "" picks the default
            // title.
            if (title != null && !title.equalsIgnoreCase("")) {
                ((TextView) layout.findViewById(R.id.dialog_font_name)).setText(title);// 标题文本
            } else {
                ((TextView) layout.findViewById(R.id.dialog_font_name)).setText("【温馨提示】");// 标题文本
            }
            // The close control does not dismiss after calling negativeListener; that listener
            // must dismiss the dialog itself.
            layout.findViewById(R.id.dialog_font_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the dialog and BUTTON_NEGATIVE, the same values the negative button
                    // sends, so a listener cannot tell the two apart.
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            // set positive button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
            }
            // The listener is called without a dismiss, so closing the dialog on a positive tap is
            // the listener's job.
            if (positiveListener != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            // set negative button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
            }
            if (negativeListener != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // set message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.dialog_content_tv)).setText(message);
                ((TextView) layout.findViewById(R.id.dialog_content_tv)).setGravity(gravity);
            }

            // Fixes the final content after all views are filled in; the dialog is still not
            // shown.
            dialog.setContentView(layout);

            // set cancelable
            dialog.setCancelable(cancelable);

            // A non-cancelable Dialog ignores the back key itself, so this listener dismisses it;
            // returning false leaves the key event unconsumed.
            if (!cancelable && backKeyDismiss) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return false;
                    }
                });
            }
            // Returned unshown; the caller must call show().
            return dialog;
        }
    }
}
