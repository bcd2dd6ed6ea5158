/*
 * Dialog fragment for confirming a payment, with a title, a message, a struck-through original
 * price, the current price and buttons. Callers chain the setters, which only store ButtonConfig
 * entries. initViews later binds each entry to its view and hides any view whose entry is null.
 * Clickable entries report their actionId to dialogListener and then dismiss the dialog, while
 * plain entries only show text in a fixed color.
 */
package com.dalnezo.makefont.createrttf.commpaylogic;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.dialog.BaseDialogFragment;

/**
 * 自定义对话框,支持两个按钮以上
 */
public class PayConfirmDialog extends BaseDialogFragment {
    private TextView titleView;
    private ButtonConfig titleInfo;

    private TextView messageView;
    private ButtonConfig messageInfo;

    private TextView positiveView;
    private ButtonConfig positiveButton;

    private TextView neutralView;
    private ButtonConfig neutralButton;

    private TextView negativeView;
    private ButtonConfig negativeButton;

    private TextView payView;
    private TextView payRmbView;
    /**
     * Shown struck through in payView. When it is unset, both the amount and its currency view
     * payRmbView are hidden.
     */
    private ButtonConfig originalPriceInfo;

    private TextView priceView;
    private ButtonConfig priceInfo;

    private View line0View;
    private View line1View;

    private View closeView;
    /**
     * Only when true does the close icon appear and dismiss the dialog on tap.
     */
    private boolean showClose;

    @Override
    protected void adjustWindowParams(WindowManager.LayoutParams windowParams) {
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pay_fontcreate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        positiveView = (TextView) view.findViewById(R.id.tv_positive);
        neutralView = (TextView) view.findViewById(R.id.tv_neutral);
        negativeView = (TextView) view.findViewById(R.id.tv_negative);
        closeView = view.findViewById(R.id.iv_close);
        line0View = view.findViewById(R.id.view_line_0);
        line1View = view.findViewById(R.id.view_line_1);
        payRmbView = (TextView) view.findViewById(R.id.tv_pay_rmb);
        payView = (TextView) view.findViewById(R.id.tv_pay);
        priceView = (TextView) view.findViewById(R.id.tv_price);
        // setFlags replaces the paint's flags, so anti-aliasing is set again alongside the
        // strike-through.
        payView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        payRmbView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        return view;
    }

    @Override
    protected void initViews() {
        bindButton(titleView, titleInfo);
        bindButton(messageView, messageInfo);
        bindButton(positiveView, positiveButton);
        bindButton(neutralView, neutralButton);
        bindButton(negativeView, negativeButton);

        bindButton(payView, originalPriceInfo);
        if (originalPriceInfo == null) {
            payRmbView.setVisibility(View.GONE);
        }
        bindButton(priceView, priceInfo);

        closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
        if (showClose) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }

        // The divider follows the number of configured buttons: three shows line0, two shows
        // line1, and one or none shows neither. With both setPositiveButton and setNegativeButton
        // called the count is 2, so only line1 appears.
        int lineCount = countButtons();
        line0View.setVisibility(lineCount == 3 ? View.VISIBLE : View.GONE);
        line1View.setVisibility(lineCount == 2 ? View.VISIBLE : View.GONE);
    }

    private int countButtons() {
        int buttonCount = 0;
        if (positiveButton != null) {
            buttonCount++;
        }
        if (negativeButton != null) {
            buttonCount++;
        }
        if (neutralButton != null) {
            buttonCount++;
        }
        return buttonCount;
    }

    /**
     * A null config hides the view, and literal text takes precedence over textResId. Clickable
     * configs get the pressed-state color list and a listener that forwards actionId; all others
     * get the plain color and no listener.
     */
    private void bindButton(TextView buttonView, final ButtonConfig button) {
        if (button == null) {
            buttonView.setVisibility(View.GONE);
        } else {
            buttonView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(button.text)) {
                buttonView.setText(button.text);
            } else if (button.textResId != 0) {
                buttonView.setText(button.textResId);
            }
            if (button.clickable == true) {
                buttonView.setTextColor(button.clickableColor);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogListener != null) {
                            dialogListener.onDialogResult(button.actionId);
                        }
                        // Dismisses even when no listener is attached, using the variant that
                        // tolerates state loss.
                        dismissAllowingStateLoss();
                    }
                });
            } else {
                buttonView.setTextColor(button.textColor);
            }
        }
    }

    /**
     * Title, message and prices are built non-clickable, so their actionId 0 is never reported.
     */
    public PayConfirmDialog setTitle(String text) {
        titleInfo = new ButtonConfig(0, text, 0xFF222222, false);
        return this;
    }

    public PayConfirmDialog setMessage(String text) {
        messageInfo = new ButtonConfig(0, text, 0xFF444444, false);
        return this;
    }

    public PayConfirmDialog setOriginalPrice(String price) {
        originalPriceInfo = new ButtonConfig(0, price, 0xFF404040, false);
        return this;
    }

    public PayConfirmDialog setPrice(String text) {
        priceInfo = new ButtonConfig(0, text, 0xFFFF762B, false);
        return this;
    }

    /**
     * actionId is the value dialogListener receives when this button is tapped.
     */
    public PayConfirmDialog setPositiveButton(int actionId, String buttonText) {
        positiveButton = new ButtonConfig(actionId, buttonText, 0xFFFF762B, true);
        return this;
    }

    public PayConfirmDialog setNegativeButton(int actionId, String buttonText) {
        negativeButton = new ButtonConfig(actionId, buttonText, 0xFFC1C1C1, true);
        return this;
    }

    /**
     * Holds what bindButton needs for one view: the text, the color and, for clickable entries, a
     * color list and the action id to report.
     */
    private class ButtonConfig {
        private int actionId;
        private String text;
        private int textResId;
        private int textColor;
        private boolean clickable;
        private ColorStateList clickableColor;

        private ButtonConfig(int actionId, String text, int color, boolean clickable) {
            this.actionId = actionId;
            this.text = text;
            this.textColor = color;
            this.clickable = clickable;
            if (clickable) {
                this.clickableColor = createColorStateList(color);
            }
        }

        /**
         * The pressed state gets the color blended halfway toward 0x88FFFFFF, and every other
         * state gets the color itself. The empty state array must come last because ColorStateList
         * uses the first matching entry, and an empty spec matches everything. For 0xFFFF762B each
         * channel is averaged and truncated: alpha (255+136)/2 = 195, green (118+255)/2 = 186,
         * blue (43+255)/2 = 149, giving 0xC3FFBA95.
         */
        private ColorStateList createColorStateList(int color) {
            int alpha = 0x88FFFFFF;
            int colorBlend = android.support.v4.graphics.ColorUtils.blendARGB(color, alpha, 0.5f);
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}
            };
            int[] colors = new int[]{colorBlend, color};
            ColorStateList colorSateList = new ColorStateList(states, colors);
            return colorSateList;
        }
    }
}
