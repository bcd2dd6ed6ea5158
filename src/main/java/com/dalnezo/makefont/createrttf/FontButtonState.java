/*
 * Sets the generate button's label and enabled flag from a generation status code and usage
 * counts, or marks the button as out of uses; nothing is stored here, so the button itself carries
 * the result of the last call.
 */
package com.dalnezo.makefont.createrttf;

import android.widget.Button;

import com.dalnezo.makefont.javaBean.FontStateBean;

public class FontButtonState {

    public static void resetButtonText(Button btnGenFont) {
        String curText = btnGenFont.getText().toString();
        // Leaves the button alone while its label starts with the in-progress text that status 1
        // sets, so a running generation is not relabelled; the label needs at least three
        // characters or substring throws.
        if (!curText.substring(0, 3).equals("生成中")) {
            btnGenFont.setText("不可生成（无次数）");
            btnGenFont.setEnabled(false);
        }
    }

    //applyFontState
    public static void applyFontState(FontStateBean fontState, Button btnGenFont, int currentMakeFontTime, int
            totalMakeFontTime) {
        switch (fontState.getStatus()) {
            case 0:
                //0 可以开始生成
                btnGenFont.setText("生成字体");
                // Status 0 enables only while the count has not passed the limit: current 3, total
                // 3 stays enabled; current 4, total 3 disables.
                if (currentMakeFontTime > totalMakeFontTime) {
                    btnGenFont.setEnabled(false);
                } else {
                    btnGenFont.setEnabled(true);
                }
                break;
            case 1:
                //1 生成中
                btnGenFont.setText("生成中");
                btnGenFont.setEnabled(false);
                break;
            // Status 2 shares status 0's label but enables without checking the counts.
            case 2:
                btnGenFont.setText("生成字体");
                btnGenFont.setEnabled(true);
                break;
            case 3:
                //3 生成失败了
                btnGenFont.setText("生成失败，请重新生成");
                btnGenFont.setEnabled(true);
                break;
            default:
                btnGenFont.setText("生成字体");
                btnGenFont.setEnabled(false);
                break;
        }
    }
}
