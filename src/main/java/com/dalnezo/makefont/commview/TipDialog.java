/*
 * Builds a themed tip dialog from the create-font tip layout, with a title, a close icon and one
 * confirm button. The nested Builder keeps the cancel flag and listeners until build() runs.
 * build() inflates the layout, sets the title, wires click handlers that pass the dialog and a
 * DialogInterface button constant to the listeners, and returns the dialog unshown. Unlike the
 * other builders in this package, it adds no key listener, so a non-cancelable tip dialog cannot
 * be closed with back.
 */
package com.dalnezo.makefont.commview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;

/**
 * 对话框
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context, int theme) {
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
        private String title;
        private boolean cancelable;
        /**
         * Takes priority over the plain title in build(), so the styled text wins when both are
         * set.
         */
        private SpannableString titleSpan;

        private int titleGravity = Gravity.CENTER;

        private CharSequence message;
        private CharSequence subMessage;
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
         * A null text hides the confirm button; a text with a null listener shows a button whose
         * taps do nothing.
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Receives BUTTON_NEGATIVE when the close icon is tapped; without it, the icon has no
         * handler.
         */
        public Builder setCloseListener(OnClickListener listener) {
            this.closeListener = listener;
            return this;
        }

        public TipDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final TipDialog dialog = new TipDialog(context,
                    R.style.dialog);
            View layout = inflater.inflate(R.layout.alert_dlg_create_font_tip, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // If titleSpan is null and title is null or empty, the title view keeps whatever text
            // the layout gives it.
            if (titleSpan != null) {
                ((TextView)layout.findViewById(R.id.title)).setText(titleSpan);
            } else if(!TextUtils.isEmpty(title)){
                ((TextView)layout.findViewById(R.id.title)).setText(title);
            }
            if (closeListener != null) {
                ((ImageView) layout.findViewById(R.id.btn_close)).setOnClickListener
                        (new View.OnClickListener() {
                            public void onClick(View v) {
                                // The dialog is not dismissed here, so the listener must close it,
                                // which matters most when back cannot.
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
                // GONE removes the button from layout, so no blank space is left.
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            if (message == null && subMessage == null) {
                View content = customView;
            }
            dialog.setContentView(layout);
            // The flag is applied as given; with false, Dialog ignores back and outside touches
            // for cancelling.
            dialog.setCancelable(cancelable);
            return dialog;
        }

    }

}
