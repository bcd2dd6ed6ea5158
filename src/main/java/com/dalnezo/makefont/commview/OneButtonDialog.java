/*
 * Builds and shows a plain dialog with a title, a message and one button, whose text can be given
 * directly or by resource id. Setters on the nested builder record values. build() creates the
 * dialog, which its constructor has already shown, inflates the one-button layout and fills in the
 * title, message, message gravity and button. The button listener receives the dialog with
 * BUTTON_POSITIVE and has to dismiss it. Back-key dismissal depends on the cancelable flag.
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

public class OneButtonDialog extends Dialog {
    /**
     * Shows the window at once through displayDialog, before build() fills the layout.
     */
    public OneButtonDialog(Context context, int themeResId) {
        super(context, themeResId);
        displayDialog();
    }

    /**
     * 显示 Dialog
     */
    private void displayDialog() {
        super.show();
    }

    public static class OneButtonDialogBuilder {
        private Context context;
        private CharSequence message;
        private String title;
        private DialogInterface.OnClickListener buttonListener;
        private String buttonText;
        private boolean cancelable;
        /**
         * Applied to the message view only when a message is set; it defaults to centred.
         */
        private int gravity = Gravity.CENTER;
        /**
         * No setter exists in this builder, so it stays true.
         */
        private boolean keyDismissEnabled = true;

        /**
         * Constructor using a context for this builder and the {@link OneButtonDialog} it creates.
         */
        public OneButtonDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set the message to display and its gravity.
         */
        public OneButtonDialogBuilder setMessage(CharSequence message, int gravity) {
            this.message = message;
            this.gravity = gravity;
            return this;
        }

        /**
         * Set the message to display using the given resource id and its gravity.
         */
        public OneButtonDialogBuilder setMessageResource(int messageResource, int gravity) {
            this.message = (String) context.getText(messageResource);
            this.gravity = gravity;
            return this;
        }

        public OneButtonDialogBuilder setTitleResource(int titleResource) {
            this.title = (String) context.getText(titleResource);
            return this;
        }

        public OneButtonDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set whether the dialog is cancelable or not.
         */
        public OneButtonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Set the resource id of the {@link String} to be used as the button text
         * and it's corresponding {@link DialogInterface.OnClickListener}.
         */
        public OneButtonDialogBuilder setButtonResource(int buttonTextResource,
                                                        DialogInterface.OnClickListener listener) {
            // The listener is stored with the resolved text, and build() attaches it only if that
            // text is non-null.
            this.buttonText = (String) context.getText(buttonTextResource);
            this.buttonListener = listener;
            return this;
        }

        /**
         * Set the {@link String} to be used as the button text
         * and it's corresponding {@link DialogInterface.OnClickListener}.
         */
        public OneButtonDialogBuilder setButton(String buttonText,
                                                DialogInterface.OnClickListener listener) {
            this.buttonText = buttonText;
            this.buttonListener = listener;
            return this;
        }

        public OneButtonDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final OneButtonDialog dialog = new OneButtonDialog(context, R.style.dialog);
            // 将自定义的布局加载到Dialog中
            View layout = inflater.inflate(R.layout.dialog_one_button, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleTv = (TextView) layout.findViewById(R.id.dialog_one_button_title);
            TextView messageTv = (TextView) layout.findViewById(R.id.dialog_one_button_desc);
            Button buttonBt = (Button) layout.findViewById(R.id.dialog_one_button_bt);

            titleTv.setVisibility(View.VISIBLE);
            // A null title falls back to a fixed default heading.
            if (title == null) {
                titleTv.setText("【温馨提示】");
            } else {
                titleTv.setText(title);
            }

            messageTv.setVisibility(View.VISIBLE);
            // Gravity is applied only together with a message, so a gravity passed with a null
            // message has no effect.
            if (message != null) {
                messageTv.setText(message);
                messageTv.setGravity(gravity);
            }

            // The handler is attached only when button text is set. It reports BUTTON_POSITIVE and
            // does not dismiss.
            if (buttonText != null) {
                buttonBt.setText(buttonText);
                if (buttonListener != null)
                    buttonBt.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
            }

            // Cancelable true lets the platform cancel on back. Cancelable false turns platform
            // cancel off, but the key listener below still dismisses on back because
            // keyDismissEnabled is always true here.
            dialog.setCancelable(cancelable);
            if (!cancelable && keyDismissEnabled) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            dialog.dismiss();
                        }

                        // Returning false leaves the event unconsumed, so the dialog's own key
                        // handling still runs.
                        return false;
                    }
                });
            }

            return dialog;
        }

    }
}
