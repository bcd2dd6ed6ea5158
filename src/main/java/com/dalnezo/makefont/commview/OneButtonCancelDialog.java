/*
 * Builds and shows a dialog with a message, one button and a close icon. The platform's cancel is
 * always switched off here, and the cancelable flag only decides whether the close icon appears
 * and whether a back-key handler is installed. The nested builder records the title, message, text
 * size, button text and listeners. build() creates the already-showing dialog, inflates the layout
 * into it and copies each recorded value into its view. Listeners receive the dialog and must
 * dismiss it themselves.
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
import android.widget.TextView;

import com.dalnezo.makefont.R;

public class OneButtonCancelDialog extends Dialog {
    /**
     * Shows the window at once through displayDialog, before the builder fills the layout.
     */
    public OneButtonCancelDialog(Context context, int themeResId) {
        super(context, themeResId);
        displayDialog();
    }

    /**
     * 显示 Dialog
     */
    private void displayDialog() {
        super.show();
    }

    public static class OneButtonCancelDialogBuilder {
        private Context context;
        private CharSequence message;
        private String title;
        private DialogInterface.OnClickListener buttonListener;
        private String buttonText;
        private boolean cancelable;
        private int gravity = Gravity.CENTER;
        /**
         * Read only by build(), and only when cancelable is false; it defaults to true.
         */
        private boolean keyDismissEnabled = true;

        /**
         * Size in scaled pixels, passed to TextView.setTextSize; 0, the default, keeps the
         * layout's size.
         */
        private int textSize;

        private DialogInterface.OnClickListener closeListener;

        /**
         * Constructor using a context for this builder and the {@link OneButtonCancelDialog} it creates.
         */
        public OneButtonCancelDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set the message to display and its gravity.
         */
        public OneButtonCancelDialogBuilder setMessage(CharSequence message, int gravity) {
            this.message = message;
            this.gravity = gravity;
            return this;
        }

        public OneButtonCancelDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set whether the close button is shown.
         */
        public OneButtonCancelDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Set whether the back key dismisses the dialog when it is not cancelable.  Default is true.
         */
        public OneButtonCancelDialogBuilder setKeyDismissEnabled(boolean dismissEnabled) {
            this.keyDismissEnabled = dismissEnabled;
            return this;
        }

        /**
         * Set the {@link String} to be used as the button text
         */
        public OneButtonCancelDialogBuilder setButton(String buttonText,
                                       DialogInterface.OnClickListener listener) {
            this.buttonText = buttonText;
            this.buttonListener = listener;
            return this;
        }

        public OneButtonCancelDialogBuilder setCloseListener(DialogInterface.OnClickListener closeListener){
            this.closeListener = closeListener;
            return this;
        }

        public OneButtonCancelDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final OneButtonCancelDialog dialog = new OneButtonCancelDialog(context, R.style.dialog);
            // 将自定义的布局加载到Dialog中
            View layout = inflater.inflate(R.layout.dialog_one_button_cancel_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleTv = (TextView) layout.findViewById(R.id.dialog_font_name);
            TextView messageTv = (TextView) layout.findViewById(R.id.dialog_content_tv);
            TextView buttonBt = (TextView) layout.findViewById(R.id.dialog_ensure_button);
            final CircleImageView close = (CircleImageView) layout.findViewById(R.id.dialog_font_close);

            // GONE hides the close icon entirely, so closeListener cannot fire when cancelable is
            // false.
            if (!cancelable){
                close.setVisibility(View.GONE);
            }

            titleTv.setVisibility(View.VISIBLE);
            // A null title falls back to a fixed default heading.
            if (title == null) {
                titleTv.setText("【温馨提示】");
            } else {
                titleTv.setText(title);
            }

            messageTv.setVisibility(View.VISIBLE);
            if (message != null) {
                messageTv.setText(message);
            }

            if (textSize != 0){
                messageTv.setTextSize(textSize);
            }

            // The handler is attached only when button text is set. It reports BUTTON_POSITIVE and
            // leaves dismissal to the listener.
            if (buttonText != null) {
                buttonBt.setText(buttonText);
                if (buttonListener != null)
                    buttonBt.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
            }

            if (closeListener != null){
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports BUTTON_NEGATIVE without dismissing; the listener decides whether
                        // to close.
                        closeListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // Cancelable true: the close icon shows, no key listener is set and platform cancel is
            // off, so back does nothing. Cancelable false with keyDismissEnabled true: the icon is
            // hidden and back dismisses through the listener below. Both false: only the button's
            // or close listener can close the dialog.
            dialog.setCancelable(false);
            if (!cancelable && keyDismissEnabled) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            dialog.dismiss();
                        }

                        // Returning false leaves the event unconsumed, so normal key dispatch
                        // continues after dismiss.
                        return false;
                    }
                });
            }

            return dialog;
        }

    }
}
