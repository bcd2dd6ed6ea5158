/*
 * Builds and shows a one-button message dialog whose close icon and back-key behaviour depend on a
 * cancelable flag. Callers chain setters on the nested builder to record the title, message, text
 * size, line spacing, button text and listeners, then call build(). build() creates the dialog,
 * inflates the one-button-cancel layout into it and copies each recorded value into its view. The
 * dialog's constructor already shows it, so the views are filled after it is on screen. Neither
 * listener dismisses the dialog; each receives the dialog and must close it itself.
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

public class CancelableOneButtonDialog extends Dialog {
    /**
     * Shows the window at once through displayDialog, so an instance made here is visible before
     * the builder adds any content.
     */
    public CancelableOneButtonDialog(Context context, int themeResId) {
        super(context, themeResId);
        displayDialog();
    }

    /**
     * 显示 Dialog
     */
    private void displayDialog() {
        super.show();
    }

    /**
     * Holds values until build(), and every setter returns this so calls can be chained. Unset
     * fields keep their Java defaults (null, 0, false), which build() treats as "keep what the
     * layout already has".
     */
    public static class CancelableOneButtonDialogBuilder {
        private Context context;
        private CharSequence message;
        private String title;
        private DialogInterface.OnClickListener positiveListener;
        private String buttonText;
        private boolean cancelable;
        private int gravity = Gravity.CENTER;
        /**
         * No setter exists in this builder, so this stays true and build() installs the back-key
         * listener whenever cancelable is false.
         */
        private boolean keyDismissEnabled = true;

        /**
         * Size in scaled pixels, passed to TextView.setTextSize; 0, the default, keeps the
         * layout's own size.
         */
        private int textSize;
        /**
         * Line-height multiplier passed to setLineSpacing with 0 extra pixels. 0, the default,
         * keeps the layout's spacing, while 1.5 makes each line one and a half times its normal
         * height.
         */
        private float lineSpacing;

        private DialogInterface.OnClickListener closeListener;

        /**
         * Constructor using a context for this builder and the {@link CancelableOneButtonDialog} it creates.
         */
        public CancelableOneButtonDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set the message to display and its gravity.
         */
        public CancelableOneButtonDialogBuilder setMessage(CharSequence message, int gravity) {
            this.message = message;
            this.gravity = gravity;
            return this;
        }

        public CancelableOneButtonDialogBuilder setTitleResource(int titleResource) {
            // Converts the resource text to a plain String, so any styling in the resource is
            // dropped.
            this.title = context.getText(titleResource).toString();
            return this;
        }

        public CancelableOneButtonDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set whether the dialog is cancelable or not.
         */
        public CancelableOneButtonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Set the {@link String} to be used as the button text
         */
        public CancelableOneButtonDialogBuilder setButton(String buttonText,
                                                          DialogInterface.OnClickListener listener) {
            this.buttonText = buttonText;
            this.positiveListener = listener;
            return this;
        }

        public CancelableOneButtonDialogBuilder setCloseListener(DialogInterface.OnClickListener closeListener){
            this.closeListener = closeListener;
            return this;
        }

        public CancelableOneButtonDialogBuilder setTextSize(int textSize){
            this.textSize = textSize;
            return this;
        }

        public CancelableOneButtonDialogBuilder setLineSpacing(float lineSpacing){
            this.lineSpacing = lineSpacing;
            return this;
        }

        public CancelableOneButtonDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CancelableOneButtonDialog dialog = new CancelableOneButtonDialog(context, R.style.dialog);
            // 将自定义的布局加载到Dialog中
            View layout = inflater.inflate(R.layout.dialog_one_button_cancel_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleTv = (TextView) layout.findViewById(R.id.dialog_font_name);
            TextView messageTv = (TextView) layout.findViewById(R.id.dialog_content_tv);
            TextView buttonBt = (TextView) layout.findViewById(R.id.dialog_ensure_button);
            final CircleImageView close = (CircleImageView) layout.findViewById(R.id.dialog_font_close);

            // GONE removes the close icon from the layout, so when cancelable is false
            // closeListener can never be reached.
            if (!cancelable){
                close.setVisibility(View.GONE);
            }

            titleTv.setVisibility(View.VISIBLE);
            // A null title falls back to a fixed default heading; an empty string is shown as
            // empty.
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

            if (lineSpacing != 0){
                messageTv.setLineSpacing(0f,lineSpacing);
            }

            // The click handler is attached only when button text was set. setButton stores text
            // and listener together, so a listener given with null text leaves the button without
            // a handler. The handler reports BUTTON_POSITIVE and does not dismiss.
            if (buttonText != null) {
                buttonBt.setText(buttonText);
                if (positiveListener != null)
                    buttonBt.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
            }

            // The close icon reports BUTTON_NEGATIVE, and the listener has to dismiss the dialog
            // itself.
            if (closeListener != null){
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // With cancelable true, the close icon shows and the platform cancels on the back key.
            // With cancelable false, the icon is hidden and platform cancel is off, but the key
            // listener below still dismisses on back because keyDismissEnabled is true.
            dialog.setCancelable(cancelable);
            if (!cancelable && keyDismissEnabled) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            dialog.dismiss();
                        }

                        // Returning false leaves the key event unconsumed, so the dialog's own key
                        // handling still runs after dismiss.
                        return false;
                    }
                });
            }

            return dialog;
        }

    }
}
