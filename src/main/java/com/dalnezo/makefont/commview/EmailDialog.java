/*
 * Builds a themed dialog around the send-email layout. The nested Builder stores a cancel flag, a
 * confirm button text with its listener, and a close listener. build() then inflates the layout,
 * hooks those listeners to its views, applies the cancel rules and returns the dialog without
 * showing it. Setters must be called before build(), because build() reads the stored values only
 * once. Each listener receives the built dialog and a DialogInterface button constant, and no
 * click handled here closes the dialog by itself.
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
import android.widget.ImageView;

import com.dalnezo.makefont.R;

/**
 * 对话框
 */
public class EmailDialog extends Dialog {

    public EmailDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {

    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private CharSequence title;
        /**
         * Stays false unless setCancelable(true) is called, so by default build() makes the dialog
         * non-cancelable and adds the back-key handler.
         */
        private boolean cancelable;
        private int titleGravity = Gravity.CENTER;

        private CharSequence message;
        private int messageGravity = Gravity.CENTER;
        private String positiveText;
        private View customView;

        private OnClickListener positiveListener;
        private OnClickListener closeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean flag) {
            this.cancelable = flag;
            return this;
        }

        /**
         * A null text makes build() hide the confirm button; a non-null text with a null listener
         * shows a button that does nothing when tapped.
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * If this is never set, the close icon gets no click handler at all.
         */
        public Builder setCloseListener(OnClickListener listener) {
            this.closeListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog and inflates a new layout, so one Builder can produce
         * several dialogs that share the same listener objects.
         */
        public EmailDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final EmailDialog dialog = new EmailDialog(context,
                    R.style.dialog);
            View layout = inflater.inflate(R.layout.alert_dlg_send_email_font, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            if (closeListener != null) {
                ((ImageView) layout.findViewById(R.id.btn_close)).setOnClickListener
                        (new View.OnClickListener() {
                            public void onClick(View v) {
                                // The close icon reports BUTTON_NEGATIVE, and the dialog stays
                                // open unless the listener dismisses it.
                                closeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText
                        (positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener
                            (new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // GONE, not INVISIBLE, so the missing button leaves no empty space.
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            if (title == null && message == null) {
                View content = customView;
            }
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            if (!cancelable) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                // Only reached for a non-cancelable dialog: back dismisses it
                                // directly, which skips any cancel listener, and returning false
                                // lets the dialog's own key handling see the event too.
                                dialogInterface.dismiss();
                                break;
                        }
                        return false;
                    }
                });
            }
            return dialog;
        }

    }

}
