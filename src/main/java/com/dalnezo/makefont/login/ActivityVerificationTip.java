/*
 * Shows the help screen about SMS codes that don't arrive. It has a back button and a second tip
 * whose text has one tappable, coloured, underlined range that opens a QQ chat.
 */
package com.dalnezo.makefont.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;

public class ActivityVerificationTip extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.adaptScreen(this);
        setupSlidingPane();
    }

    private void setupSlidingPane() {
        setContentView(R.layout.activity_verification_tip);
        ((TextView) findViewById(R.id.head_name_text)).setText("为什么收不到短信验证码？");
        findViewById(R.id.lv_back).setOnClickListener(this);

        TextView mTipTwo = (TextView) findViewById(R.id.tv_verification_tip_two);
        SpannableString span = new SpannableString(getResources().getString(R.string.font_verify_tips_two));
        // All three spans cover the same range, counted back from the end of the string resource:
        // from length minus 14 up to length minus 5, which is 9 characters. For a 40-character
        // text that is indices 26 to 35.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A rapid repeat tap is ignored, so the chat isn't opened twice.
                if (AppUtil.isRapidClick())
                    return;
                AppUtil.openQqChat(ActivityVerificationTip.this, "YOUR_QQ_GROUP_KEY");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Turns off the link's default underline; the underline comes from the separate
                // UnderlineSpan instead.
                ds.setUnderlineText(false);
            }
        }, span.length() - 14, span.length() - 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(0xFFFF762B),
                span.length() - 14, span.length() - 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new UnderlineSpan(), span.length() - 14, span.length() - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan react to taps.
        mTipTwo.setMovementMethod(LinkMovementMethod.getInstance());
        mTipTwo.setHighlightColor(Color.TRANSPARENT);//防止点击后出现选中高亮
        mTipTwo.setText(span);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lv_back) {
            finish();
        }
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }
}
