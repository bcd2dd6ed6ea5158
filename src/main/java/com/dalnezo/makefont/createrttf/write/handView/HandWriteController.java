/*
 * Drives a handwriting canvas. Touches are pressure-scaled, sent through an AsyncLogicExecutor and
 * drawn by a HandBrush into an off-screen square ARGB bitmap on the executor's thread, which then
 * invalidates the view and tells the WriteListener of stroke begin, move and end. Each finished
 * stroke raises strokeCount and saves a snapshot PNG numbered by that count, which undo later
 * reloads to step back. With recording on, each stroke's samples from StrokeStore are gathered
 * into strokeData and written as encrypted JSON by saveWrittenChar. updateBrush must follow any
 * change to canvas, type, width, scale or pressure settings so the engine stays bound to them.
 */
package com.dalnezo.makefont.createrttf.write.handView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.ExternalStorageUtil;
import com.dalnezo.makefont.commutil.PressureSupport;
import com.dalnezo.makefont.createrttf.write.handView.brush.BrushConfig;
import com.dalnezo.makefont.createrttf.write.handView.brush.HandBrush;
import com.dalnezo.makefont.createrttf.write.handView.model.StrokeSample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class HandWriteController {

    private HandWriteView view;
    private HandWriteView.WriteListener writeListener;

    /**
     * strokeBitmap is the live drawing surface behind canvas; writtenImage is a previously saved
     * character that is shown instead of it while showWrittenImage is set.
     */
    private Bitmap strokeBitmap, writtenImage;
    private HandBrush brushEngine;
    private Canvas canvas;
    private Matrix matrix;
    private Paint paint;
    /**
     * strokeInProgress is true from the first drawn sample of a stroke until its ACTION_UP, and
     * decides whether onStrokeBegin or onStrokeMove is reported.
     */
    private boolean strokeInProgress,showWrittenImage, usePress, writeEnable, recordStrokes,showStrokeCount;
    /**
     * Keys are stroksCount, Stroke1 to StrokeN sample lists, brushType, brushWidth and, on save,
     * canvasSize and the device dpi values; the LinkedHashMap keeps them in insertion order for
     * the JSON.
     */
    private HashMap<String, Object> strokeData;
    private int bitmapSize = 640, strokeCount, pressType, brushType;

    /**
     * scale is bitmapSize / 1000, so the default 640 gives 0.64; it is passed to the brush
     * together with the width.
     */
    private float brushWidth, scale;

    private final AsyncLogicExecutor asyncExecutor;

    public HandWriteController(HandWriteView view) {
        this.view = view;
        this.matrix = new Matrix();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setTextSize(40);
        // The canvas must exist before updateBrush, which binds it to the engine; brushWidth is
        // still 0 at this point.
        strokeBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(strokeBitmap);
        brushType = 7;

        scale = bitmapSize / 1000f;

        updateBrush();

        strokeData = new LinkedHashMap<String, Object>();
        // stroksCount starts at 0 so the first recorded stroke is stored as Stroke1.
        strokeData.put("stroksCount", 0);

        asyncExecutor = new AsyncLogicExecutor() {
            @Override
            void onPoint(int action, int strokeIndex, long timeNanos, float posX, float posY, float pressure) {

                // onTouch's result gates everything below: when it returns false, no invalidate,
                // callback or stroke commit happens, even for ACTION_UP.
                if (brushEngine.onTouch(action, strokeIndex, timeNanos, posX, posY, pressure)) {
                    view.postInvalidate();

                    if (strokeInProgress) {
                        if (writeEnable && writeListener != null) {
                            writeListener.onStrokeMove();
                        }
                    } else {
                        strokeInProgress = true;
                        if (writeEnable && writeListener != null) {
                            writeListener.onStrokeBegin();
                        }
                    }

                    switch (action) {
                        case MotionEvent.ACTION_MOVE:
                            strokeInProgress = true;
                            break;

                        case MotionEvent.ACTION_UP:
                            strokeInProgress = false;
                            //笔迹写完之后才发起异步任务
                            commitStroke(Looper.getMainLooper() == Looper.myLooper());

                            if (recordStrokes) {
                                // A fresh list is filled from the shared StrokeStore, so adding to
                                // or clearing the store's list later leaves this stroke's entry
                                // unchanged.
                                ArrayList<StrokeSample> strokePoints = new ArrayList<>();
                                strokePoints.addAll(StrokeStore.getInstance().getStrokes());
                                Object countObject = strokeData.get("stroksCount");
                                if (countObject == null) {
                                    return;
                                }
                                // Example: stroksCount 2 gives count 3, so the samples go under
                                // key Stroke3 and stroksCount becomes 3.
                                int count = Integer.parseInt(countObject.toString()) + 1;
                                String strokeKey = "Stroke" + count;
                                strokeData.put(strokeKey, strokePoints);
                                strokeData.put("stroksCount", count);
                                strokeData.put("brushType", String.valueOf(brushType));
                                strokeData.put("brushWidth", String.valueOf(brushWidth));
                            }

                            break;
                    }

                }
            }
        };

    }

    public Context getContext() {
        return view.getContext();
    }

    public boolean handleTouch(float x, float y, float pressure, int action) {
        // Returning false while a saved image is shown tells Android the view does not want the
        // gesture, so after ACTION_DOWN no later events of it arrive.
        if (showWrittenImage) {
            return false;
        }
        //调整压力值的范围
        pressure = PressureSupport.getInstance().scalePressure(usePress, pressure);
        // Only queues the sample; drawing happens later on the executor thread.
        asyncExecutor.enqueuePoint(x, y, pressure, action);
        return true;
    }


    public void setUsePress(boolean use) {
        usePress = use;
    }

    public void setBrushType(int type) {
        this.brushType = type;
        updateBrush();
    }

    public void setBrushWidth(float brushWidth) {
        this.brushWidth = brushWidth;
        updateBrush();
        // Values go to the brush package's BrushConfig, truncated to int: width 5 gives a size
        // limit of 50 and a base count of 20.
        BrushConfig.setSizeLimit((int) (30 + 4 * brushWidth));
        BrushConfig.setBaseCount((int) (15 + brushWidth));
    }

    void setPressType(int type) {
        pressType = type;
        updateBrush();
    }

    boolean isShowWrittenImage() {
        return showWrittenImage;
    }
    void setShowWrittenImage(boolean show) {
        showWrittenImage = show;
    }

    boolean isWriteEnable() {
        return writeEnable;
    }

    void setWriteEnable(boolean enable) {
        writeEnable = enable;
        if (!enable) {
            // Disabling writing resets the stroke count but leaves the drawing and the snapshot
            // files.
            strokeCount = 0;
        }
    }

    int getBitmapSize() {
        return bitmapSize;
    }
    void setBitmapSize(int bitmapSize) {
        // Only scale is updated here. The bitmap keeps its size until clear or undo recreates it,
        // and the new scale reaches the brush at the next updateBrush.
        this.bitmapSize = bitmapSize;
        scale = bitmapSize / 1000f;
    }

    Bitmap getShowingBitmap() {
        if (showWrittenImage) {
            return writtenImage;
        }
        return strokeBitmap;
    }

    /**
     * @return 已经绘制的笔画数量，用来判断清空后再绘制的情况
     */
    int getStrokeCount() {
        return strokeCount;
    }

    void setRecordStrokes(boolean record) {
        recordStrokes = record;
    }

    /**
     * 不会重置历史笔画的统计
     */
    public void clear() {
        // Recorded stroke data is dropped together with the drawing, while strokeCount and the
        // snapshot files stay.
        if (recordStrokes) {
            strokeData.clear();
            strokeData.put("stroksCount", 0);
        }

        //重新创建画布
        recycleBitmap(strokeBitmap);
        // A new bitmap and canvas replace the recycled ones; updateBrush then rebinds the engine,
        // which still points at the old canvas.
        strokeBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(strokeBitmap);

        updateBrush();
        // invalidate, unlike postInvalidate, must be called on the UI thread.
        view.invalidate();
    }

    /**
     * 清空历史笔画的统计，注意不是清空绘制内容
     */
    void resetStrokeCount() {
        strokeCount = 0;
    }


    void clearAll() {
        // Unlike clear, this deletes the numbered snapshot files and resets the count, but leaves
        // the bitmap as drawn.
        strokeCount = 0;

        WritingStorage.clearTempFiles();

        if (recordStrokes) {
            strokeData.clear();
            strokeData.put("stroksCount", 0);
        }
    }

    /**
     * @return 1 表示仍有笔画，0 表示已撤销到空白，-1 表示没有可撤销的笔画
     */
    int undo() {
        int notRemoveStore = 1;
        if (strokeCount == 0) {
            //一笔都没有写
            return -1;
        } else if (strokeCount > 1) {
            //还有多于一笔，恢复上一笔保存的图片
            strokeCount--;
            Logger.logVerbose("strokeCount", strokeCount + "");
            // Snapshot N holds the canvas right after stroke N, so with strokeCount 3 the count
            // drops to 2 and 2.png restores the state after the second stroke. This relies on
            // commitStroke's background save of that file having finished.
            Bitmap lastBitmap = BitmapFactory.decodeFile(ExternalStorageUtil.getExternalStoragePath() + "/" + UserInfo.getInstance().getUserDirectory() + "/temp_handwriting/" + strokeCount + ".png", null);
            strokeBitmap = lastBitmap.copy(Bitmap.Config.ARGB_8888, true);
            lastBitmap.recycle();
            if (recordStrokes) {
                Object countObject = strokeData.get("stroksCount");
                if (countObject == null) {
                    return notRemoveStore;
                }
                // The recorded entry for the undone stroke is removed: stroksCount 3 removes
                // Stroke3 and stores 2.
                int count = Integer.parseInt(countObject.toString()) - 0;
                String strokeKey = "Stroke" + count;
                strokeData.remove(strokeKey);
                strokeData.put("stroksCount", count - 1);
            }
        } else {
            //只剩一笔，或者计数异常
            if (strokeCount == 1) {
                if (recordStrokes) {
                    strokeData.clear();
                    strokeData.put("stroksCount", 0);
                }
                // strokeCount 1 means the only stroke is undone to a blank bitmap; a negative
                // count also lands in this branch and is reset to 0.
                notRemoveStore = 0;
            } else {
                notRemoveStore = -1;
            }
            strokeCount = 0;
            strokeBitmap.recycle();
            strokeBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        }
        // Both branches replaced strokeBitmap, so the canvas and the brush binding must be rebuilt
        // before redrawing.
        canvas = new Canvas(strokeBitmap);

        updateBrush();
        view.invalidate();
        return notRemoveStore;
    }

    void setWriteListener(HandWriteView.WriteListener writeListener) {
        this.writeListener = writeListener;
    }

    void setImageWritten(Bitmap bmp) {
        if (bmp == null) {
            // A null bitmap is replaced by a placeholder drawable, so there is always an image to
            // show.
            bmp = BitmapFactory.decodeResource(MainApplication.getInstance().getApplicationContext().getResources(), R.drawable.ic_writen_char_unfind);
        }

        if (writtenImage != null && !writtenImage.isRecycled()) {
            writtenImage.recycle();
        }
        int width = bmp.getWidth();
        // Images wider than the canvas are scaled uniformly by bitmapSize / width, e.g. a
        // 1280-wide image on a 640 canvas by 0.5. Narrower ones are kept as they are and scaled up
        // in draw.
        if (bitmapSize < width) {
            Matrix matrix = new Matrix();
            float scale = (float) bitmapSize / width;
            matrix.postScale(scale, scale);
            writtenImage = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
        } else {
            writtenImage = bmp;
        }

        // Wipes the live stroke canvas so it starts blank behind the shown image.
        clear();
    }

    private void commitStroke(final boolean logicThread) {
        if (strokeBitmap != null && !strokeBitmap.isRecycled()) {
            // The count is raised before saving, so the first stroke becomes 1.png, matching the
            // index undo loads.
            strokeCount++;
            // An immutable copy is saved because the live bitmap keeps being drawn into;
            // WritingStorage recycles the copy after writing it.
            final Bitmap bitmap = strokeBitmap.copy(strokeBitmap.getConfig(), false);
            if (bitmap != null && !bitmap.isRecycled()) {
                if (writeListener != null) {
                    writeListener.onStrokeEnd(logicThread);
                }
                WritingStorage.saveStrokeBitmap(strokeCount, bitmap);
            }
        }
    }

    void saveWrittenChar(Context context, int status, int f_style, String pdwChar, String pngOut, boolean skipSave) {
        // Saves whatever is currently shown: the loaded image or the drawn strokes.
        WritingStorage.saveCharBitmap(context, status, f_style, pdwChar, pngOut, skipSave, getShowingBitmap(), bitmapSize);
        if (recordStrokes) {
            strokeData.put("canvasSize", bitmapSize);
            strokeData.put("deviceXdpi", view.getXdpi());
            strokeData.put("deviceYdpi", view.getYdpi());
            WritingStorage.saveStrokeJson(f_style, pdwChar, strokeData);
        }
    }

    private void updateBrush() {
        // The engine is only recreated when the type changes. A fresh one then passes through the
        // checks below, which push canvas, size and pressure settings whenever they differ from
        // its own.
        if (brushEngine == null || brushEngine.getBrushType() != brushType) {
            brushEngine = HandBrush.create(brushType,getContext());
        }
        if (brushEngine.getCanvas() != canvas) {
            brushEngine.setCanvas(canvas);
        }
        if (brushEngine.getBrushSize() != brushWidth || brushEngine.getWidthScale() != scale) {
            brushEngine.setBrushSize(brushWidth, scale);
        }
        if (brushEngine.isPressureSensitive() != usePress || brushEngine.getPressureMode() != pressType) {
            brushEngine.setPressureOptions(usePress, pressType);
        }
    }

    void draw(Canvas canvas) {

        if(0==brushType||1==brushType
         ||8==brushType||2==brushType) {
            // For brush types 0, 1, 2 and 8, drawing is clipped to the bitmap square, so nothing
            // drawn outside it shows.
            canvas.clipRect(0, 0, bitmapSize, bitmapSize);
        }
        if (showWrittenImage && writtenImage != null && !writtenImage.isRecycled()) {
            if (writtenImage.getWidth() != bitmapSize) {
                matrix.reset();
                // The width ratio is used on both axes, e.g. a 500-wide image on a 640 canvas is
                // drawn at 1.28.
                matrix.setScale((float) bitmapSize / writtenImage.getWidth(), (float) bitmapSize / writtenImage.getWidth());
                canvas.drawBitmap(writtenImage, matrix, paint);
            } else {
                canvas.drawBitmap(writtenImage, 0, 0, paint);
            }
        } else {
            canvas.drawBitmap(strokeBitmap, 0, 0, paint);
            // Debug overlay: strokeCount is drawn at (20, 50) in 40 px text.
            if(showStrokeCount) canvas.drawText(String.valueOf(strokeCount), 20, 50, paint);
        }
    }


    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void release() {
        // Also clears the shared StrokeStore, then recycles both bitmaps and quits the executor
        // thread.
        strokeData.clear();
        StrokeStore.getInstance().clear();
        recycleBitmap(strokeBitmap);
        recycleBitmap(writtenImage);
        asyncExecutor.stop();
    }

    public void setShowStrokeCount(boolean showStrokeCount) {
        this.showStrokeCount = showStrokeCount;
    }
}
