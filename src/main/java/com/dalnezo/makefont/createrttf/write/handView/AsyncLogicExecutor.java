/*
 * Moves touch samples off the calling thread. enqueuePoint numbers each sample within its gesture,
 * packs it into a pooled StrokePoint and posts it to a max-priority HandlerThread. That thread's
 * handler unpacks the sample and calls the subclass's onPoint there. The pool of ten points is
 * shared by both threads: points are acquired on the posting side and released on the worker side.
 * Call stop once no more points will be posted, since quitting the looper drops any messages still
 * queued.
 */
package com.dalnezo.makefont.createrttf.write.handView;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;

abstract class AsyncLogicExecutor {
    private HandlerThread thread;
    private final ObjectPool<StrokePoint> pool;
    private final Handler handler;
    private int strokeIndex;

    AsyncLogicExecutor() {
        thread = new HandlerThread("FZ_AsyncLogicExecutor");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        pool = new ObjectPool<StrokePoint>(10) {
            @Override
            StrokePoint create() {
                return newPoint();
            }

            StrokePoint newPoint() {
                return new StrokePoint();
            }
        };
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                StrokePoint point = (StrokePoint) msg.obj;
                float posX = point.posX;
                float posY = point.posY;
                float pressure = point.pressure;
                int action = point.action;
                int strokeIndex = point.strokeIndex;
                long timeNanos = point.timeNanos;
                // Fields are copied into locals before release, so enqueuePoint can hand the slot
                // out again while onPoint is still running.
                pool.release(point);

                onPoint(action, strokeIndex, timeNanos, posX, posY, pressure);
            }
        };
    }

    void enqueuePoint(float posX, float posY, float pressure, int action) {
        // ACTION_DOWN restarts the count and every other action adds one, so a DOWN, MOVE, MOVE,
        // UP gesture carries indices 0, 1, 2, 3.
        if (action == MotionEvent.ACTION_DOWN) {
            strokeIndex = 0;
        } else {
            strokeIndex++;
        }
        StrokePoint point = pool.acquire();
        point.posX = posX;
        point.posY = posY;
        point.pressure = pressure;
        point.strokeIndex = strokeIndex;
        point.action = action;
        point.timeNanos = System.nanoTime();

        Message msg = handler.obtainMessage();
        msg.obj = point;
        handler.sendMessage(msg);
    }

    /**
     * 在子线程中处理一个触摸点
     */
    abstract void onPoint(int action, int strokeIndex, long timeNanos, float posX, float posY, float pressure);

    public void stop() {
        thread.quit();
    }
}
