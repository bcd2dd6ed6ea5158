/*
 * A SurfaceView that animates a scan bitmap sliding down the view on a background thread.
 * surfaceCreated builds the drawing thread but does not start it. startScan starts that thread
 * once a target height is known, and retries every second until the surface exists. setParentWidth
 * scales the bitmap to the parent's width. The thread reads the shared scanBitmap and targetHeight
 * on every frame, so it picks up a later rescale straight away. surfaceDestroyed stops the thread
 * and clears the started flag so a new surface can start scanning again.
 */
package com.dalnezo.makefont.createrttf.camera.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;

public class CameraScanAnim extends SurfaceView implements SurfaceHolder.Callback {

    private Bitmap scanBitmap;
    private ScanThread scanThread;

    /**
     * Keeps startScan from calling start() twice on the same thread; cleared in surfaceDestroyed.
     */
    private boolean started;

    /**
     * Vertical offset in pixels at which the bitmap jumps back to the top.
     */
    private int targetHeight;

    public CameraScanAnim(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraScanAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public CameraScanAnim(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only created and marked running here; the loop does not run until startScan calls
        // start().
        scanThread = new ScanThread(getHolder());
        scanThread.setRunning(true);
    }

    public void setParentWidth(int widthParent) {
        Logger.logError("dd", "widthParentwidthParentwidthParent  widthParent=====" + widthParent);
        scaleBitmap(widthParent);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing running ends the loop after the current frame. Dropping the thread and clearing
        // started lets the next surfaceCreated plus startScan run a fresh thread.
        scanThread.setRunning(false);
        scanThread.interrupt();
        scanThread = null;
        started = false;
    }

    public void setRunning(boolean run) {
        if (scanThread != null)
            scanThread.setRunning(run);
    }

    public void setPaused(boolean paused) {
        if (scanThread != null)
            scanThread.setPaused(paused);
    }

    /**
     * Returns early for a non-positive height. If the surface is not created yet, it stores the
     * height and reschedules itself until scanThread exists.
     */
    public void startScan(int targetHeight) {
        if (started) {//只执行一次
            return;
        }
        if (targetHeight <= 0) {
            return;
        }
        this.targetHeight = targetHeight;
        if (scanThread != null) {
            scanThread.start();
            started = true;
        } else {
            // new Handler() binds to the calling thread's looper, so the retry runs on that thread
            // one second later, using the stored targetHeight.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScan(CameraScanAnim.this.targetHeight);
                }
            }, 1000);
        }
    }

    /**
     * Decodes the resource only the first time, then replaces scanBitmap with a copy scaled to the
     * parent width minus the width_40 dimension. Later calls scale the already scaled bitmap, so
     * the ratio is always taken against its current width. For example, a 1080 px parent with
     * width_40 at 40 px gives 1040; a 520 px wide bitmap gets ratio 2.0, and its height doubles as
     * well.
     */
    private void scaleBitmap(int widthParent) {
        Resources res = MainApplication.getInstance().getResources();
        if(scanBitmap == null){
            scanBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_camera_take_anim);
        }

        Logger.logError("dd", "widthParentwidthParentwidthParent  picture width=====" + scanBitmap.getWidth() + "  height=" + scanBitmap.getHeight());

        int widthBitmap = widthParent - (int) res.getDimension(R.dimen.width_40);
        // A parent narrower than the margin would give zero or a negative width, so the margin
        // itself is used as the width.
        if (widthBitmap <= 0) {
            widthBitmap = (int) res.getDimension(R.dimen.width_40);
        }
        Matrix matrix = new Matrix();
        float ratio = (float) widthBitmap / scanBitmap.getWidth();
        matrix.setScale(ratio, ratio);
        scanBitmap = Bitmap.createBitmap(
                scanBitmap, 0, 0,
                scanBitmap.getWidth(),
                scanBitmap.getHeight(),
                matrix, true);
        Logger.logError("dd", "widthParentwidthParentwidthParent  picture width=====" + scanBitmap.getWidth());
    }


    /**
     * Render loop. Each frame it moves a translation matrix 15 px down, clears the surface and
     * draws the bitmap, and resets the matrix to the top once the offset reaches targetHeight.
     */
    class ScanThread extends Thread {

        /**
         * Volatile because the UI thread sets these flags while the loop reads them.
         */
        private volatile boolean running = false;
        private volatile boolean paused = false;

        private SurfaceHolder holder;

        private Matrix matrix;
        private Paint paint;

        public ScanThread(SurfaceHolder holder) {
            this.holder = holder;
            matrix = new Matrix();

            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        @Override
        public void run() {
            while (running) {
                // While paused, the loop skips drawing and checks the flags again at once.
                if (paused)
                    continue;

                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas(null);
                    synchronized (holder) {
                        float[] f = new float[9];
                        matrix.getValues(f);
                        float height = f[5];
                        // The step happens before drawing, so the first frame after a reset is
                        // drawn at a y offset of 15.
                        matrix.postTranslate(0, 15);
                        // The surface keeps the previous frame, so it is cleared to transparent
                        // pixels before the bitmap is drawn at its new offset.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        if (scanBitmap != null)
                            canvas.drawBitmap(scanBitmap, matrix, paint);

                        float[] f_new = new float[9];
                        matrix.getValues(f_new);

                        // With targetHeight 300, frames are drawn at 15, 30 and so on up to 300.
                        // The matrix then resets to 0, and the next frame is drawn at 15 again.
                        if (f_new[5] >= targetHeight) {
                            matrix.setTranslate(0, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (canvas != null) {
                            // Done in finally so the canvas is posted and the surface unlocked
                            // even when drawing throws.
                            holder.unlockCanvasAndPost(canvas);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
