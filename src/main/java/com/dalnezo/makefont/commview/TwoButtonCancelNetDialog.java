/*
 * Dialog whose Builder inflates a fixed layout, wires click listeners onto its positive and
 * negative buttons, sets cancelability, and returns the dialog unshown. The text argument of
 * withPositiveButton and withNegativeButton is not stored, so the button labels are whatever the
 * layout defines. Each listener receives the dialog with BUTTON_POSITIVE or BUTTON_NEGATIVE and is
 * not followed by a dismiss, so it must close the dialog itself. As in the other builder, a
 * non-cancelable dialog is still dismissed by the back key.
 */
package com.dalnezo.makefont.commview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalnezo.makefont.R;

public class TwoButtonCancelNetDialog extends Dialog {
    public TwoButtonCancelNetDialog(Context context, int styleResId) {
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
        /**
         * No Builder method changes this, so it stays true.
         */
        private boolean backKeyDismiss = true;

        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable;


        public Builder(Context context) {
            this.context = context;
        }





        public Builder withCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Only the listener is kept; the label comes from the layout.
         */
        public Builder withPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder withNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public TwoButtonCancelNetDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TwoButtonCancelNetDialog dialog = new TwoButtonCancelNetDialog(context, R.style.dialog);
            View layout = inflater.inflate(R.layout.dialog_two_button_cancel_net_layout, null);
            // Attached here and re-added by setContentView below, which clears the content area
            // first.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));



            // set positive button
            if (positiveListener != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A button whose listener was never set keeps no click handler from this
                        // code.
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }


            if (negativeListener != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            dialog.setContentView(layout);

            // set cancelable
            dialog.setCancelable(cancelable);

            // Non-cancelable dialogs ignore the back key on their own, so this listener dismisses
            // them; returning false leaves the event unconsumed.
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
