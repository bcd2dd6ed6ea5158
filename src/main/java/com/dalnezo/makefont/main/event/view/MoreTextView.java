/*
 * Shows text in a padded box whose height is clipped to a set number of lines, with an expand icon
 * below it. The icon shows only when the text has more lines than that. Color, size, line limit
 * and content come from XML attributes and fall back to the public defaults. Tapping the view
 * while the icon is visible hides the icon and animates the box to the full height of its text.
 * Once the icon is hidden, later taps change nothing, so the box only ever expands.
 */
package com.dalnezo.makefont.main.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.R;

public class MoreTextView extends LinearLayout {

    protected TextView textView;
    protected ImageView expandIcon;

    protected float textSize;
    protected int collapsedLines;
    protected String sourceText;
    private int paddingPx;

    public int textColor = 0xFF000000;
    /**
     * Used as a raw pixel size when the attribute is missing, because getDimensionPixelSize
     * returns the default unchanged.
     */
    public int defaultTextSize = 15;
    public int defaultCollapsedLines = 3;

    /**
     * Set on the first tap. After that, setText no longer shows the icon again.
     */
    private boolean expanded = false;

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run first, since readAttributes calls applyText, which uses textView,
        // paddingPx and expandIcon.
        initView();
        readAttributes(context, attrs);
        setupToggle();
    }

    protected void readAttributes(Context context, AttributeSet attributeSet) {
        final TypedArray array = context.obtainStyledAttributes(
                attributeSet, R.styleable.MoreTextStyle);
        int color = array.getColor(R.styleable.MoreTextStyle_mtvTextColor, textColor);
        // Stored in pixels, and applyText applies it with COMPLEX_UNIT_PX.
        textSize = array.getDimensionPixelSize(R.styleable.MoreTextStyle_mtvTextSize, defaultTextSize);
        collapsedLines =  array.getInt(R.styleable.MoreTextStyle_mtvCollapsedLines, defaultCollapsedLines);
        sourceText = array.getString(R.styleable.MoreTextStyle_mtvContent);
        applyText(color, textSize, collapsedLines, sourceText);
        // recycle is called only after every attribute has been read.
        array.recycle();
    }

    protected void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        textView = new TextView(getContext());
        paddingPx = dpToPx(getContext(), 10);
        textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        textView.setBackgroundResource(R.drawable.rec_angle_bg);
        addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        expandIcon = new ImageView(getContext());
        int padding = dpToPx(getContext(), 10);
        expandIcon.setPadding(padding, padding, padding, padding);
        expandIcon.setImageResource(R.drawable.text_ic_expand);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(expandIcon, params);
        invalidate();
    }

    protected void applyText(int textColor, float textSize, final int collapsedNumLines,
                             String text) {
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(text);
        // Clips the box to the line limit plus top and bottom padding. Example: line height 20, 3
        // lines and 30 px padding give 60 + 60 = 120.
        textView.setHeight(textView.getLineHeight() * collapsedNumLines + paddingPx*2);
        // Posted because the line count is only known once the text has been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                expandIcon.setVisibility(textView.getLineCount()>collapsedNumLines?VISIBLE:INVISIBLE);
            }
        });
    }

    protected void setupToggle() {

        this.setOnClickListener(new OnClickListener() {
            boolean toggled = false;

            @Override
            public void onClick(View view) {
                // Set before the visibility check, so any tap, even one that changes nothing,
                // stops setText from showing the icon.
                expanded = true;
                if (expandIcon.getVisibility() == VISIBLE) {
                    toggled = !this.toggled;
                    textView.clearAnimation();
                    final int startHeight = textView.getHeight();
                    // Difference between the current height and the full height of the text.
                    // Example: 8 lines of 20 px with 30 px padding, from 120, gives 160 + 60 - 120
                    // = 100.
                    final int heightDelta = (textView.getLineHeight() * textView.getLineCount())
                            - startHeight + paddingPx*2;
                    if (this.toggled) {
                        expandIcon.setVisibility(INVISIBLE);
                    }
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float f, Transformation t) {
                            // Sets the height on every frame from the interpolated fraction f,
                            // which runs from 0 to 1.
                            textView.setHeight((int) (startHeight + heightDelta * f));
                        }
                    };
                    animation.setDuration(350);
                    textView.startAnimation(animation);
                }
            }
        });

    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Changes only the text and the icon; the clipped height set by applyText stays as it was.
     */
    public void setText(CharSequence text) {
        textView.setText(text);
        invalidate();
        post(new Runnable() {
            @Override
            public void run() {
                if (!expanded) {
                    expandIcon.setVisibility(textView.getLineCount()>collapsedLines?VISIBLE:INVISIBLE);
                }
            }
        });
    }

    public static int dpToPx(Context ctx, float dpval) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. Example: 10 dp at density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dpval * scale + 0.5f);
    }

}
