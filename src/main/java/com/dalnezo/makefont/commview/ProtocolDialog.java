/*
 * Builds and shows a consent dialog: a fixed welcome text with two tappable, coloured titles, plus
 * a positive and a negative button. build() creates the dialog, which its constructor has already
 * shown, and inflates the protocol layout. It turns the two bracketed titles near the end of the
 * text into ClickableSpans that open ActivityLoginAgreementH5Show with different protocol_type
 * extras. It then styles and positions the message view and wires the two buttons to the caller's
 * listeners. Neither button dismisses the dialog; each listener receives it and decides.
 */
package com.dalnezo.makefont.commview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.login.ActivityLoginAgreementH5Show;

public class ProtocolDialog extends Dialog {
    /**
     * Shows the window at once through displayDialog, before build() fills the layout.
     */
    public ProtocolDialog(Context context, int themeResId) {
        super(context, themeResId);
        displayDialog();
    }

    /**
     * 显示 Dialog
     */
    private void displayDialog() {
        super.show();
    }

    public static class ProtocolDialogBuilder {
        private Context context;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Passed straight to Dialog.setCancelable; false, the default, stops the back key from
         * cancelling.
         */
        private boolean cancelable;

        /**
         * Constructor using a context for this builder and the {@link ProtocolDialog} it creates.
         */
        public ProtocolDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set whether the dialog is cancelable or not.
         */
        public ProtocolDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Null leaves the positive view without a click handler.
         */
        public ProtocolDialogBuilder setPositiveButton(DialogInterface.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public ProtocolDialogBuilder setNegativeButton(DialogInterface.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public ProtocolDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ProtocolDialog dialog = new ProtocolDialog(context, R.style.dialog);
            // 将自定义的布局加载到Dialog中
            View layout = inflater.inflate(R.layout.dialog_main_protocol, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tvMessage = (TextView) layout.findViewById(R.id.tv_main_protocol_message);
            TextView tvPositive = (TextView) layout.findViewById(R.id.tv_main_protocol_positive);
            TextView tvNegative = (TextView) layout.findViewById(R.id.tv_main_protocol_negative);

            // The span offsets below are counted from the end of this string, so the text after
            // the two titles must keep its length or the highlighted ranges shift.
            String msg = "欢迎使用手迹造字！" +
                    "手迹造字非常重视您的隐私和个人信息保护。在您使用手迹造字前，请认真阅读《用户服务协议》及《隐私政策》，您同意并接受全部条款后方可开始使用手迹造字。";
            SpannableString message = new SpannableString(msg);

            ClickableSpan agreeSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A tap rejected by AppUtil.isRapidClick returns early, so no Activity is
                    // started for it.
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    // Passes protocol_type 0; the privacy span below passes 2 to the same
                    // Activity.
                    context.startActivity(new Intent(context, ActivityLoginAgreementH5Show.class).putExtra("protocol_type", 0));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Turns off the underline; the colour comes from the ForegroundColorSpan added
                    // below.
                    ds.setUnderlineText(false);
                }
            };

            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    context.startActivity(new Intent(context, ActivityLoginAgreementH5Show.class).putExtra("protocol_type", 2));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            // 《用户服务协议》和《隐私政策》的位置从文本末尾倒数
            message.setSpan(agreeSpan, message.length() - 38,
                    message.length() - 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Worked offsets: 23 characters follow the privacy title, so it spans length-29 to
            // length-23, six characters including brackets. One character sits between the titles
            // at length-30, and the agreement title covers the eight characters from length-38 to
            // length-30. End indices are exclusive.
            message.setSpan(privacySpan, message.length() - 29,
                    message.length() - 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The same two ranges are coloured orange so the tappable titles stand out.
            message.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_FF762B)),
                    message.length() - 38, message.length() - 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_FF762B)),
                    message.length() - 29, message.length() - 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is required for taps to reach the ClickableSpan onClick methods.
            // The transparent highlight hides the selection colour shown while a span is pressed.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            tvMessage.setHighlightColor(Color.TRANSPARENT);
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvMessage.setLineSpacing(context.getResources().getDimension(R.dimen.width_24),0);
            tvMessage.setText(message);

            // The cast requires the message view's parent to give margin-capable layout params;
            // requestLayout makes the changed margins take effect.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tvMessage.getLayoutParams();
            marginLayoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.width_30);
            marginLayoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.width_30);
            marginLayoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.width_20);
            tvMessage.requestLayout();
            // 设置控制选择框按钮
            if (positiveListener != null) {
                // The listener receives the dialog with BUTTON_POSITIVE; a null listener leaves
                // the view without a handler.
                tvPositive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (negativeListener != null) {
                // The negative view reports BUTTON_NEGATIVE and, like the positive one, does not
                // dismiss by itself.
                tvNegative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
