/*
 * Runs background work on two lazily built thread pools and hands work back to the main thread
 * through one Handler bound to the main Looper. Callers use the static helpers, which fetch the
 * process-wide instance and then the pool. The work pool keeps ten threads and queues any extra
 * tasks, while the HTTP pool starts a new thread for any task that finds no idle one. All pool
 * threads are daemon threads at normal priority, named after their pool.
 */
package com.dalnezo.makefont;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {
    private static ThreadManager instance;
    private ThreadPoolExecutor workExecutor;
    private ThreadPoolExecutor httpExecutor;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    public static void executeWork(Runnable task) {
        ThreadManager manager = getInstance();
        manager.getWorkExecutor().execute(task);
    }

    public static void executeHttp(Runnable task) {
        ThreadManager manager = getInstance();
        manager.getHttpExecutor().execute(task);
    }

    /**
     * Runs the task inline when already on the main thread, so it finishes before this returns;
     * from any other thread it is queued and runs later.
     */
    public static void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            getInstance().mainHandler.post(task);
        }
    }

    /**
     * Always posts, even when called on the main thread; the delay is in milliseconds.
     */
    public static void runDelayedOnMain(Runnable task, long delay) {
        getInstance().mainHandler.postDelayed(task, delay);
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    private ThreadPoolExecutor getWorkExecutor() {
        if (workExecutor == null) {
            synchronized (this) {
                if (workExecutor == null) {
                    workExecutor = createWorkExecutor();
                }
            }
        }
        return workExecutor;
    }

    private ThreadPoolExecutor getHttpExecutor() {
        if (httpExecutor == null) {
            synchronized (this) {
                if (httpExecutor == null) {
                    httpExecutor = createHttpExecutor();
                }
            }
        }
        return httpExecutor;
    }

    /**
     * A SynchronousQueue holds no tasks, so each task goes straight to an idle thread or to a new
     * one; with no thread limit the pool grows with load, and idle threads end after 60 seconds.
     */
    private ThreadPoolExecutor createHttpExecutor() {
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                newThreadFactory("HttpThreadPoll"));
    }

    /**
     * Core and maximum are both 10 and the queue is unbounded, so at most ten tasks run at once
     * and the rest wait in order; the zero keep-alive has no effect because core threads do not
     * time out.
     */
    private ThreadPoolExecutor createWorkExecutor() {
        return new ThreadPoolExecutor(10, 10,
                0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                 newThreadFactory("WorkThreadPoll"));
    }

    /**
     * Every thread from one factory gets the same name, and daemon threads do not keep the process
     * alive at exit.
     */
    private ThreadFactory newThreadFactory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                if (!t.isDaemon()) {
                    t.setDaemon(true);
                }

                if (t.getPriority() != Thread.NORM_PRIORITY) {
                    t.setPriority(Thread.NORM_PRIORITY);
                }
                return t;
            }
        };
    }
}
