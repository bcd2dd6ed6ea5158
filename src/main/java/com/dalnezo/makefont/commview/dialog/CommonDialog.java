/*
 * Dialog fragment configured by chained with* calls before it is shown, holding an optional title,
 * message, buttons and close icon as ButtonInfo entries. onCreateView caches the views of the
 * layout returned by the base class, and initViews then binds each entry, hiding any view whose
 * entry is null. Highlighted entries, the buttons, report their which value to dialogListener and
 * dismiss the dialog; title and message only receive text and color. The dividers depend on how
 * many button entries are set.
 */
package com.dalnezo.makefont.commview.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.dialog.BaseDialogFragment;

/**
 * 公用dialog：标题、内容、按钮及可选的关闭按钮
 */
public class CommonDialog extends BaseDialogFragment {
    private TextView titleView, messageView, positiveView, neutralView, negativeView;
    private View closeView, topDivider, bottomDivider;
    /**
     * A null entry means its view is hidden; title and message reuse ButtonInfo for text and color
     * only.
     */
    private ButtonInfo title, message, positiveButton, negativeButton, neutralButton;
    private boolean closeVisible;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_common;
    }

    /**
     * The window spans the full width, and its height follows the content.
     */
    @Override
    protected void adjustWindowParams(WindowManager.LayoutParams params) {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view lookups below need the layout to contain every one of these ids, or initViews
        // fails on a null view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        positiveView = (TextView) view.findViewById(R.id.tv_positive);
        neutralView = (TextView) view.findViewById(R.id.tv_neutral);
        negativeView = (TextView) view.findViewById(R.id.tv_negative);
        closeView = view.findViewById(R.id.iv_close);
        topDivider = view.findViewById(R.id.view_line_0);
        bottomDivider = view.findViewById(R.id.view_line_1);
        return view;
    }

    /**
     * Uses the views cached in onCreateView, so it must run after that method and after the with*
     * calls have stored their entries.
     */
    @Override
    protected void initViews() {
        bindButton(titleView, title);
        bindButton(messageView, message);
        bindButton(positiveView, positiveButton);
        // No method in this class assigns neutralButton, so it is null here and the neutral view
        // is hidden.
        bindButton(neutralView, this.neutralButton);
        bindButton(negativeView, negativeButton);
        closeView.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        if (closeVisible)
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                }
            });

        // Three buttons show only the top divider, two show only the bottom one, and zero or one
        // show neither; e.g. positive plus negative gives a count of 2 and only the bottom
        // divider.
        int numButtons = countButtons();
        topDivider.setVisibility(numButtons == 3 ? View.VISIBLE : View.GONE);
        bottomDivider.setVisibility(numButtons == 2 ? View.VISIBLE : View.GONE);
    }

    private int countButtons() {
        int count = 0;
        if (positiveButton != null)
            count++;
        if (negativeButton != null)
            count++;
        if (neutralButton != null)
            count++;
        return count;
    }

    /**
     * A null entry hides the view and leaves it without a click handler.
     */
    private void bindButton(TextView view, final ButtonInfo info) {
        if (info == null) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);

        // Text wins over textRes; the constructor never sets textRes, so it stays 0 and an empty
        // text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(info.text)) {
            view.setText(info.text);
        } else if (info.textRes != 0) {
            view.setText(info.textRes);
        }

        // Highlighted views get the pressed-state colors and a click handler; the dialog dismisses
        // on click even when no listener is set.
        if (info.highlighted) {
            view.setTextColor(info.colorStates);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dialogListener is the base class's field; the which passed to
                    // withPositiveButton or withNegativeButton comes back here.
                    if (dialogListener != null) {
                        dialogListener.onDialogResult(info.which);
                    }
                    dismissAllowingStateLoss();
                }
            });
        } else {
            view.setTextColor(info.textColor);
        }
    }

    public CommonDialog withCloseButton(boolean visible) {
        this.closeVisible = visible;
        return this;
    }

    public CommonDialog withTitle(String title) {
        // Title and message use which 0 and are not highlighted, so tapping them does nothing.
        this.title = new ButtonInfo(0, title, 0xFF222222, false);
        return this;
    }

    public CommonDialog withMessage(String message) {
        this.message = new ButtonInfo(0, message, 0xFF444444, false);
        return this;
    }

    /**
     * which is the value passed to dialogListener.onDialogResult; give each button a distinct one.
     */
    public CommonDialog withPositiveButton(int which, String title) {
        // A null or empty title keeps the layout's default text, but the button still shows and
        // counts toward the dividers.
        this.positiveButton = new ButtonInfo(which, title, 0xFFFF762B, true);
        return this;
    }

    public CommonDialog withNegativeButton(int which, String title) {
        this.negativeButton = new ButtonInfo(which, title, 0xFFC1C1C1, true);
        return this;
    }

    /**
     * An inner, non-static class, so each entry holds a reference to its dialog.
     */
    private class ButtonInfo {
        private int which, textRes;
        private String text;
        private int textColor;
        private boolean highlighted;
        private ColorStateList colorStates;

        private ButtonInfo(int which, String text, int textColor, boolean highlighted) {
            this.which = which;
            this.text = text;
            this.textColor = textColor;
            this.highlighted = highlighted;

            if (highlighted) {
                colorStates = createColorStates(textColor);
            }
        }

        private ColorStateList createColorStates(int color) {
            // pressed state: half-way blend with translucent white
            int pressedColor = ColorUtils.blendARGB(color, 0x88FFFFFF, 0.5F);
            // The empty state set matches every state, so it must come after the pressed entry or
            // the pressed color would never be picked.
            int[][] states = new int[][]{
                    {android.R.attr.state_pressed},
                    {}
            };
            int[] colors = new int[]{pressedColor, color};
            return new ColorStateList(states, colors);
        }
    }
}
