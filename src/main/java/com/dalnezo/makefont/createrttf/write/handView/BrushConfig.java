/*
 * Holds static brush presets: display names and selector drawables, plus a width rule that scales
 * a base width by brush type and by half the value from AppInstallChecker.getDensity. The names
 * and drawables are read from app resources when the class is first loaded, so MainApplication
 * must already have an instance by then.
 */
package com.dalnezo.makefont.createrttf.write.handView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.AppInstallChecker;

public class BrushConfig {

    public static final String[] brushNames = {
            MainApplication.getInstance().getResources().getString(R.string.brush_round),
            MainApplication.getInstance().getResources().getString(R.string.brush_xiuli),
            MainApplication.getInstance().getResources().getString(R.string.brush_langhao),
            MainApplication.getInstance().getResources().getString(R.string.brush_yanghao),
            MainApplication.getInstance().getResources().getString(R.string.brush_gangbi),
            MainApplication.getInstance().getResources().getString(R.string.brush_pencil),
            MainApplication.getInstance().getResources().getString(R.string.brush_labi)};
    public static final int[] brushDrawables = {
            R.drawable.yuantou_selector,
            R.drawable.xiuli_selector,
            R.drawable.langhao_selector,
            R.drawable.yanghao_selector,
            R.drawable.gangbi_selector,
            R.drawable.qianbi_selector};



    /**
     * Types 2 and 8 multiply by 2, type 1 by 4 (by 3 above 22), and type 0 by 2 (by 3 above 22),
     * each times getDensity / 2 and truncated to int; other types return initWidth unchanged.
     * Example: type 1, initWidth 20 and getDensity 3.0 give 20 × 4 × 1.5 = 120.
     */
    public static float computeBrushWidth(int brushType, int initWidth) {
        int width = initWidth;
        if (2 == brushType || 8 == brushType) {
            width = (int) (initWidth*2*(AppInstallChecker.getDensity(MainApplication.getInstance()) / 2.0F));
        } else if (1 == brushType) {
            if (initWidth > 22) {
                width = (int) (initWidth * 3 * (AppInstallChecker.getDensity(MainApplication.getInstance()) / 2.0F));
            } else {
                width = (int) (initWidth * 4 * (AppInstallChecker.getDensity(MainApplication.getInstance()) / 2.0F));
            }
        } else if (0 == brushType) {
            if (initWidth > 22) {
                width = (int) (initWidth * 3 * (AppInstallChecker.getDensity(MainApplication.getInstance()) / 2.0F));
            } else {
                width = (int) (initWidth * 2 * (AppInstallChecker.getDensity(MainApplication.getInstance()) / 2.0F));
            }
        }
        return width;
    }
}
