/*
 * Builds a two-button confirmation dialog from values gathered by chained setters on
 * ConfirmDialogBuilder. Each setter only stores a field and returns the builder. No view is
 * touched until build(), which inflates the layout and then fills in the title, buttons, message
 * and optional checkbox, plus an optional clickable consent text, before applying cancel and
 * back-key behaviour. Button taps forward to the caller's DialogInterface listeners with the
 * dialog and the button constant, so any dismissing is left to those listeners. build() returns
 * the dialog without showing it.
 */
package com.dalnezo.makefont.commview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.login.ActivityLoginAgreementH5Show;

public class ConfirmDialog extends Dialog {

    /**
     * Holds the dialog settings until build(). Each setter overwrites the earlier value, so the
     * last call for a field wins, and build() reads every field at that moment.
     */
    public static class ConfirmDialogBuilder {
        private int messageGravity = Gravity.CENTER;
        private int secondGravity = Gravity.CENTER;
        private Context context;
        /**
         * For messageColor, messageTextSize and messageMargin, -1 means "not set". build() then
         * keeps the layout's own value, so a caller who passes -1 explicitly gets that same
         * default.
         */
        private int messageColor = -1;
        private int messageTextSize = -1;
        /**
         * build() applies this to both the left and right margins of the message view as a raw
         * pixel value, with no unit conversion.
         */
        private int messageMargin = -1;
        private boolean showCheckBox = false;
        private boolean showAgreement = false;
        private boolean dismissOnBack = false;
        private boolean positiveRed = false;
        private boolean negativeRed = false;

        private String title, positiveText, negativeText;
        private CharSequence message, secondMessage;// 第二行消息
        private OnClickListener positiveListener, negativeListener;
        private View contentView;
        /**
         * Defaults to false. It decides both whether the close icon is shown and what build()
         * passes to Dialog.setCancelable.
         */
        private boolean cancelable;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * The gravity applies to the text inside the message view. Color, size and margin keep
         * whatever earlier calls set.
         */
        public ConfirmDialogBuilder setMessage(CharSequence message, int gravity) {
            this.message = message;
            this.messageGravity = gravity;
            return this;
        }

        /**
         * The resource is resolved here with the builder's context, so the text is fixed at this
         * call rather than at build().
         */
        public ConfirmDialogBuilder setMessageRes(final int message, int gravity) {
            this.message = (String) context.getText(message);
            this.messageGravity = gravity;
            return this;
        }

        /**
         * build() applies size in dip units; for example, 16 becomes setTextSize(COMPLEX_UNIT_DIP,
         * 16).
         */
        public ConfirmDialogBuilder setMessageStyle(CharSequence message, int gravity, int color, int size) {
            this.message = message;
            this.messageGravity = gravity;
            this.messageColor = color;
            this.messageTextSize = size;
            return this;
        }

        public ConfirmDialogBuilder setMessageMargin(int margin) {
            this.messageMargin = margin;
            return this;
        }

        public ConfirmDialogBuilder setTitleRes(final int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public ConfirmDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ConfirmDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmDialogBuilder setShowCheckBox(boolean showCheckBox) {
            this.showCheckBox = showCheckBox;
            return this;
        }

        /**
         * This only has an effect when cancelable is false; build() then installs a back-key
         * listener that dismisses the dialog.
         */
        public ConfirmDialogBuilder setDismissOnBack(boolean dismissOnBack) {
            this.dismissOnBack = dismissOnBack;
            return this;
        }

        public ConfirmDialogBuilder setPositiveButtonRes(final int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * When positiveRed is true, build() colors the positive label with R.color.comm_red. When
         * it is false, the label keeps the layout color.
         */
        public ConfirmDialogBuilder setPositiveButtonRed(String positiveButtonText, DialogInterface.OnClickListener listener, boolean positiveRed) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            this.positiveRed = positiveRed;
            return this;
        }

        public ConfirmDialogBuilder setNegativeButtonRes(final int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * negativeRed is a boxed Boolean that is unboxed on assignment, so passing null throws a
         * NullPointerException.
         */
        public ConfirmDialogBuilder setNegativeButtonRed(String negativeButtonText, DialogInterface.OnClickListener listener, Boolean negativeRed) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            this.negativeRed = negativeRed;
            return this;
        }

        /**
         * Every call inflates a fresh layout and creates a new ConfirmDialog, so one builder can
         * produce several dialogs. Each click handler captures the dialog from its own call.
         */
        public ConfirmDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmDialog dialog = new ConfirmDialog(context, R.style.dialog);
            View layout = inflater.inflate(R.layout.dialog_two_button, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            RelativeLayout layoutDlgNormal = (RelativeLayout) layout.findViewById(R.id.layout_dialog_normal);
            View titleView = layout.findViewById(R.id.title_layout_ll);
            // The title bar is always made visible. A null or empty title therefore falls back to
            // a fixed default text instead of hiding the bar.
            titleView.setVisibility(View.VISIBLE);
            if (title != null && !title.equalsIgnoreCase("")) {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            } else {
                ((TextView) layout.findViewById(R.id.title)).setText("【温馨提示】");
            }
            // With no positive text, the button keeps its layout text and gets no click listener
            // here. The same rule applies to the negative button below.
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.tv_positive)).setText(positiveText);
                if (positiveListener != null) {
                    // The handler reads the builder's positiveListener field when the tap happens,
                    // not when build() runs. Changing that field afterwards therefore changes what
                    // dialogs already built will call. The handler does not dismiss the dialog.
                    layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                if (positiveRed) {
                    ((TextView) layout.findViewById(R.id.tv_positive)).setTextColor(context.getResources().getColor(R.color.comm_red));
                }
            }
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.tv_negative)).setText(negativeText);
                if (negativeListener != null) {
                    layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
                if (negativeRed) {
                    ((TextView) layout.findViewById(R.id.tv_negative)).setTextColor(context.getResources().getColor(R.color.comm_red));
                }
            }

            // Tapping the close icon always dismisses the dialog, but the icon is visible only
            // when cancelable is true.
            CircleImageView closeBtn = (CircleImageView) layout.findViewById(R.id.dialog_font_close);
            if (cancelable) {
                closeBtn.setVisibility(View.VISIBLE);
            } else {
                closeBtn.setVisibility(View.GONE);
            }
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            TextView messageTV = (TextView) layout.findViewById(R.id.message);
            // Text, gravity, color, size and margin are applied in that order. The agreement block
            // below can still replace the text, size and margins.
            if (message != null) {
                messageTV.setText(message);
                messageTV.setGravity(messageGravity);
                if (messageColor != -1) {
                    messageTV.setTextColor(messageColor);
                }
                if (messageTextSize != -1) {
                    messageTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageTextSize);
                }
                if (messageMargin != -1) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) messageTV.getLayoutParams();
                    params.leftMargin = messageMargin;
                    params.rightMargin = messageMargin;
                    // The margins were changed on the existing params object rather than through
                    // setLayoutParams, so requestLayout is needed for them to take effect.
                    messageTV.requestLayout();
                }

                // Replaces the caller's message text with a fixed consent text whose two bracketed
                // document titles are tappable. A color set with setMessageStyle still applies to
                // the rest of the text, and the gravity is kept.
                if (showAgreement) {
                    String msg = "欢迎使用手迹造字！手迹造字非常重视您的隐私和个人信息保护。在您使用手迹造字前，请认真阅读《用户服务协议》及《隐私政策》，您同意并接受全部条款后方可开始使用手迹造字。";
                    SpannableString spannableString = new SpannableString(msg);
                    ClickableSpan serviceClick = new ClickableSpan() {
                        public void onClick(View widget) {
                            // If AppUtil.isRapidClick() returns true, the tap is ignored and no
                            // page opens.
                            if (AppUtil.isRapidClick()) {
                                return;
                            }
                            // Both spans open the same activity. The protocol_type extra, 0 here
                            // and 2 in the other span, is the only difference between them.
                            context.startActivity(new Intent(context, ActivityLoginAgreementH5Show.class).putExtra("protocol_type", 0));
                        }

                        // Because super is not called, the default link drawing is skipped, so the
                        // text has no underline and no link color. The red comes from the
                        // ForegroundColorSpan added below.
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    };

                    ClickableSpan privateClick = new ClickableSpan() {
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
                    // The offsets count back from the end of msg. The closing clause after the
                    // second title is 23 characters. The second title with its 《》 is 6 characters,
                    // from length-29 to length-23. 及 is 1 character. The first title with its
                    // brackets is 8 characters, from length-38 to length-30. Any edit to msg means
                    // these must be recounted.
                    spannableString.setSpan(serviceClick, spannableString.length() - 38, spannableString.length() - 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(privateClick, spannableString.length() - 29, spannableString.length() - 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comm_red)), spannableString.length() - 38, spannableString.length() - 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comm_red)), spannableString.length() - 29, spannableString.length() - 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    // LinkMovementMethod is what delivers taps to the ClickableSpans; without it
                    // the spans are drawn but never fire. The transparent highlight hides the
                    // press color on a tapped span.
                    messageTV.setMovementMethod(LinkMovementMethod.getInstance());
                    messageTV.setHighlightColor(Color.TRANSPARENT);
                    messageTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    // With a multiplier of 0, each line's height comes only from the width_24
                    // dimension rather than from font height plus extra space.
                    messageTV.setLineSpacing(context.getResources().getDimension(R.dimen.width_24), 0);
                    messageTV.setText(spannableString);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) messageTV.getLayoutParams();
                    params.leftMargin = (int) context.getResources().getDimension(R.dimen.width_30);
                    params.rightMargin = (int) context.getResources().getDimension(R.dimen.width_30);
                    params.bottomMargin = (int) context.getResources().getDimension(R.dimen.width_20);
                    messageTV.requestLayout();
                }
            } else {
                // The message view is hidden when there is no message. Only when secondMessage is
                // also null can contentView replace the body below.
                messageTV.setVisibility(View.GONE);
            }
            if (secondMessage != null) {
                ((TextView) layout.findViewById(R.id.message2)).setText(secondMessage);
                ((TextView) layout.findViewById(R.id.message2)).setGravity(secondGravity);
            } else {
                layout.findViewById(R.id.message2).setVisibility(View.GONE);
            }
            // contentView is used only when neither message is set. It replaces every existing
            // child of the content container and is wrapped in both directions.
            if (message == null && secondMessage == null && contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The checkbox row stays at its layout visibility unless this flag is set, and in that
            // case no listeners are attached to it.
            if (showCheckBox) {
                final CheckBox checkbox = (CheckBox) layout.findViewById(R.id.checkbox);
                layout.findViewById(R.id.ll_check_box).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.tv_checkbox).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the label toggles the box. That fires the change listener below,
                        // just as a direct tap on the box does.
                        checkbox.setChecked(!checkbox.isChecked());
                    }
                });
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each change stores the new state under the current user id, which the
                        // empty-string concatenation turns into a String, and reports event 249.
                        // Toggling twice therefore stores and reports twice.
                        FontConfig.getInstance().setNoTtfFontDialogChecked(isChecked, "" + UserInfo.getInstance().getUserId());
                        EventReporter.reportEvent(context, null, 249);
                    }
                });
            }
            dialog.setContentView(layout);

            dialog.setCancelable(cancelable);
            // The key listener is added only when the dialog cannot be cancelled and dismissOnBack
            // is set. A cancelable dialog already closes on back through Dialog's own handling.
            if (!cancelable && dismissOnBack) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // onKey runs for both the down and the up event of the back key, so
                        // dismiss can be reached twice. Returning false leaves the event to the
                        // dialog's default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return false;
                    }
                });
            }
            return dialog;
        }

    }

    public ConfirmDialog(Context context, int style) {
        super(context, style);
        initialize();
    }

    private void initialize() {
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    @Override
    public void show() {
        super.show();
    }

}
