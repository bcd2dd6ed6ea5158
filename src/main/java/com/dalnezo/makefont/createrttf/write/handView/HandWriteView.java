/*
 * Provides the Android View for handwriting. Each constructor builds a HandWriteController and
 * records the screen's x and y dpi for saved stroke data. The view forwards raw touch events to
 * the controller and lets it paint in onDraw. The other public methods delegate straight to the
 * controller, so brush settings, stroke count and bitmaps live there, not in the view.
 */
package com.dalnezo.makefont.createrttf.write.handView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class HandWriteView extends View {
    private HandWriteController controller;
    public float xdpi;
    public float ydpi;

    public HandWriteView(Context context) {
        super(context);
        init();
    }

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HandWriteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        controller = new HandWriteController(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Stored into strokeData as deviceXdpi and deviceYdpi when a character is saved with
        // recording on.
        xdpi = dm.xdpi;
        ydpi  = dm.ydpi;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first pointer's position and pressure are passed, with getAction unmasked, so
        // the down and up events of extra fingers reach the brush as values other than DOWN, MOVE
        // or UP. The return value decides whether the view keeps receiving the gesture.
        return controller.handleTouch(event.getX(), event.getY(), event.getPressure(), event.getAction());
    }

    /**
     * Callbacks fire on the controller's executor thread, not the UI thread. Begin and move are
     * only reported while writing is enabled, while onStrokeEnd is reported regardless and is told
     * whether it was called on the main looper.
     */
    public interface WriteListener {
        void onStrokeBegin();

        void onStrokeMove();

        void onStrokeEnd(boolean isLogicThread);
    }

    public void setWriteListener(WriteListener writeListener) {
        controller.setWriteListener(writeListener);
    }

    public void setRecordStrokes(boolean recordStrokes) {
        controller.setRecordStrokes(recordStrokes);
    }

    public void setUsePress(boolean usePress) {
        controller.setUsePress(usePress);
    }

    public void setBrushType(int type) {
        controller.setBrushType(type);
    }

    public void setBrushWidth(float brushWidth) {
        controller.setBrushWidth(brushWidth);
    }

    public void setPressType(int pressType) {
        controller.setPressType(pressType);
    }

    public void setShowWrittenImage(boolean showWrittenImage) {
        controller.setShowWrittenImage(showWrittenImage);
    }

    public boolean isShowWrittenImage() {
        return controller.isShowWrittenImage();
    }



    public Bitmap getShowingBitmap() {
        return controller.getShowingBitmap();
    }

    public int getInitBitmapSize() {
        return controller.getBitmapSize();
    }
    public void setInitBitmapSize(int size){
        controller.setBitmapSize(size);
    }
    public float getXdpi() {
        return xdpi;
    }

    public float getYdpi() {
        return ydpi;
    }

    /**
     * 不包含已经被撤销的笔画，但是包含历史已经被清除的笔画
     *
     * @return 已经绘制的笔画数量，用来判断清空后再绘制的情况
     */
    public int getStrokeCount() {
        return controller.getStrokeCount();
    }

    public boolean getWriteEnable() {
        return controller.isWriteEnable();
    }

    public void setWriteEnable(boolean enable) {
        controller.setWriteEnable(enable);
    }

    public void clear() {
        controller.clear();
    }

    /**
     * 清空历史笔画的统计，注意不是清空绘制内容
     */
    public void resetStrokeCount() {
        controller.resetStrokeCount();
    }


    public void clearAll() {
        controller.clearAll();
    }

    /**
     * @return 1 表示仍有笔画，0 表示已撤销到空白，-1 表示没有可撤销的笔画
     */
    public int undo() {
        return controller.undo();
    }

    /**
     * fontType reaches the controller as status and pageId as f_style, which picks the JSON
     * directory and the written-count preference key.
     */
    public void saveWrittenChar(Context context, int fontType, int pageId, String char_code, String pngOut, boolean skipSave) {
        controller.saveWrittenChar(context, fontType, pageId, char_code, pngOut, skipSave);
    }

    public void setImageWritten(Bitmap bmp) {
        controller.setImageWritten(bmp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        controller.draw(canvas);
    }

    /**
     * Recycles the controller's bitmaps and stops its worker thread.
     */
    public void release() {
        controller.release();
    }

    public void setDebug(boolean debug) {
        controller.setShowStrokeCount(debug);
    }
}
