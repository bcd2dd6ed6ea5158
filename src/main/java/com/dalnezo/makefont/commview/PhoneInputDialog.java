/*
 * Builds a themed dialog from the phone-number input layout, with a title, two optional message
 * lines, optional confirm and cancel buttons, and a close icon. The nested Builder stores these
 * values through chained setters. build() inflates the layout, fills or hides each view from them,
 * and wires click handlers that pass the dialog and a DialogInterface button constant to the
 * stored listeners, then returns the dialog unshown. Null texts hide their views with GONE. A
 * non-cancelable dialog swallows the back key, so it can only be closed through the listeners.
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
import android.widget.TextView;

import com.dalnezo.makefont.R;

public class PhoneInputDialog extends Dialog {

    public PhoneInputDialog(Context context, int theme) {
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
        /**
         * False unless set, which makes build() produce a dialog that back cannot close.
         */
        private boolean cancelable;

        private CharSequence message1;
        private CharSequence message2;

        private int message1Gravity = Gravity.CENTER;
        private int message2Gravity = Gravity.CENTER;

        /**
         * OnClickListener here is DialogInterface.OnClickListener, visible because the Builder is
         * nested in a Dialog subclass; it receives the dialog and a button constant.
         */
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener closeListener;

        private String positiveText;
        private String negativeText;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The gravity reaches the message1 view only when message1 is non-null; passing null hides
         * the view and the gravity has no effect.
         */
        public Builder setMessage1(CharSequence message1, int gravity) {
            this.message1 = message1;
            this.message1Gravity = gravity;
            return this;
        }

        public Builder setMessage2(CharSequence message2, int gravity) {
            this.message2 = message2;
            this.message2Gravity = gravity;
            return this;
        }

        /**
         * Written to the title view unconditionally in build(), so a null title shows empty text
         * rather than the layout's own text.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean flag) {
            this.cancelable = flag;
            return this;
        }

        /**
         * A null text hides the confirm button; a text with a null listener leaves the button
         * visible but inert.
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * The close icon reports BUTTON_NEGATIVE, the same constant as the cancel button, so a
         * listener shared by both cannot tell them apart by the which value.
         */
        public Builder setCloseListener(OnClickListener listener) {
            this.closeListener = listener;
            return this;
        }

        /**
         * Same rules as the confirm button: a null text hides the cancel button, and the listener
         * is called with BUTTON_NEGATIVE.
         */
        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Reads every stored field once, and each call creates a new dialog and layout, so later
         * setter calls affect only dialogs built afterwards.
         */
        public PhoneInputDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final PhoneInputDialog dialog = new PhoneInputDialog(context,
                    R.style.dialog);
            View layout = inflater.inflate(R.layout.alert_dlg_create_font_input_phone_num, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            if (closeListener != null) {
                ((ImageView) layout.findViewById(R.id.btn_close)).setOnClickListener
                        (new View.OnClickListener() {
                            public void onClick(View v) {
                                // Nothing here dismisses the dialog, so with back blocked, a
                                // non-cancelable dialog stays open unless a listener closes it.
                                closeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener
                            (new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText
                        (negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener
                            (new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // set the content message
            if (message1 != null) {
                ((TextView) layout.findViewById(R.id.message1)).setText(message1);
                ((TextView) layout.findViewById(R.id.message1)).setGravity(message1Gravity);
            } else {
                ((TextView) layout.findViewById(R.id.message1)).setVisibility(View.GONE);
            }

            // set the content message
            if (message2 != null) {
                ((TextView) layout.findViewById(R.id.message2)).setText(message2);
                ((TextView) layout.findViewById(R.id.message2)).setGravity(message2Gravity);
            } else {
                // GONE removes message2 from layout measurement, so it takes no space.
                layout.findViewById(R.id.message2).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            if (!cancelable) {
                dialog.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Returning true consumes back and stops the dialog's default
                            // handling, so neither cancel nor dismiss happens, unlike the email
                            // dialogs, which dismiss on back.
                            return true;
                        }
                        return false;
                    }
                });
            }
            return dialog;
        }
    }
}
