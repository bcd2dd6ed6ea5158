/*
 * CommonDialog with its own layout, which must supply every view id that CommonDialog looks up.
 */
package com.dalnezo.makefont.commview.dialog;

import com.dalnezo.makefont.R;

public class AppScoreReminderDialog extends CommonDialog {
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_app_score_reminder;
    }
}
