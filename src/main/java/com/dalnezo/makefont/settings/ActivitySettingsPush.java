/*
 * Lets the user switch push messages on or off. Each onResume sets the checkbox from the stored
 * FontConfig preference. A tap on the row flips the checkbox, saves the new value and enables or
 * disables the push agent. The push callback does nothing with the result, so the saved value and
 * the checkbox change whether or not the agent call succeeds.
 */
package com.dalnezo.makefont.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.AppUtil;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

public class ActivitySettingsPush extends BaseActivity implements View.OnClickListener {
    /**
     * 推送消息开关
     */
    private CheckBox pushSwitch;
    private PushAgent pushAgent;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The window feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_settings_push);
        TextView headText = findViewById(R.id.head_name_text);
        headText.setText(R.string.str_settingsPushActivity_news_notice);
        // 推送消息
        pushSwitch = (CheckBox) findViewById(R.id.checkbox_settings_push_switch);

        findViewById(R.id.layout_settings_push_switch).setOnClickListener(this);
        findViewById(R.id.head_left_layout).setOnClickListener(this);
        pushAgent = PushAgent.getInstance(this);
    }

    /**
     * Despite its name, this only copies the stored preference into the checkbox; onResume calls
     * it so the screen matches FontConfig each time it is shown.
     */
    private void setupSlidingPane() {
        pushSwitch.setChecked(FontConfig.getInstance().isPushMsgsEnabled());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_layout) {
            finish();
        } else if (id == R.id.layout_settings_push_switch) {
            // The new state is derived from the checkbox as shown, not read back from FontConfig.
            boolean preState = pushSwitch.isChecked();
            Logger.logError("", "pre state = " + preState);
            boolean curState = !preState;// 取反
            FontConfig.getInstance().setPushMsgsEnabled(curState);
            pushSwitch.setChecked(curState);
            if (curState) {
                pushAgent.enable(umengCallback);
            } else {
                pushAgent.disable(umengCallback);
            }
        }
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.setMeizuStatusBarDark(this);
        setupSlidingPane();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Both results are ignored, so a failed enable or disable leaves the saved setting as the user
     * chose it.
     */
    public IUmengCallback umengCallback = new IUmengCallback() {
        @Override
        public void onSuccess() {
        }
        @Override
        public void onFailure(String s, String s1) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
