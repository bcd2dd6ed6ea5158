/*
 * Posts Runnables to a Handler while the Handler's queue reaches each one only through weak
 * references. Each post links the Runnable into a node right after the sentinel head and queues
 * that node's WeakRunnable instead. The list is guarded by one lock shared by every node, and it
 * is what keeps each node and its Runnable reachable. A running task unlinks its own node first,
 * and removeCallbacks unlinks a matching node and drops its task from the Handler.
 */
package com.youth.banner;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHandlerPoster {
    /**
     * Sentinel node with a null runnable; pending tasks hang off its next chain, newest first.
     */
    final RunnableNode head;
    private final Handler.Callback callback = null;
    /**
     * One lock serves the whole list, and it must be reentrant because removeTask holds it while
     * calling remove, which locks it again.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Built in a field initializer, so the no-argument Handler constructor binds it to the Looper
     * of the thread that constructs the poster.
     */
    private final WeakCallbackHandler handler = new WeakCallbackHandler();

    public WeakHandlerPoster() {
        head = new RunnableNode(lock, null);
    }

    public final boolean post(Runnable r) {
        return handler.post(wrapRunnable(r));
    }


    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrapRunnable(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        // Removes at most one pending post, matched by identity: if the same Runnable was posted
        // several times, only the most recently posted one is unlinked and cancelled.
        WeakRunnable task = head.removeTask(r);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    private WeakRunnable wrapRunnable(Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        } else {
            RunnableNode node = new RunnableNode(lock, r);
            head.insert(node);
            return node.task;
        }
    }

    static class RunnableNode {
        final Runnable runnable;
        final WeakRunnable task;
        RunnableNode next;
        RunnableNode prev;
        Lock lock;

        public RunnableNode(Lock lock, Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            // The task sees this node and the runnable only weakly; the strong links are this
            // node's runnable field and the list chain from head.
            task = new WeakRunnable(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        public WeakRunnable remove() {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }
            return task;
        }

        /**
         * Splices x in directly after this node; called on head, it puts x at the front of the
         * list.
         */
        public void insert(RunnableNode x) {
            lock.lock();
            try {
                if (next != null) {
                    next.prev = x;
                }
                x.next = next;
                next = x;
                x.prev = this;
            } finally {
                lock.unlock();
            }

        }

        public WeakRunnable removeTask(Runnable r) {
            lock.lock();
            try {
                for (RunnableNode i = next; i != null; i = i.next) {
                    if (i.runnable == r) {
                        return i.remove();

                    }
                }
            } finally {
                lock.unlock();
            }
            return null;
        }
    }

    /**
     * 弱引用Runnable ，防止内存泄漏
     */
    static class WeakRunnable implements Runnable {

        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<RunnableNode> nodeRef;

        WeakRunnable(WeakReference<Runnable> runnableRef, WeakReference<RunnableNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            Runnable runnable = runnableRef.get();
            RunnableNode node = nodeRef.get();
            // Unlinking before running means that a removeCallbacks call made from inside the
            // runnable no longer finds this task.
            if (node != null) {
                node.remove();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }


    /**
     * 弱引用Handler
     */
    private static class WeakCallbackHandler extends Handler {

        private final WeakReference<Callback> callbackRef = null;

        @Override
        public void handleMessage(Message msg) {
            if (callbackRef == null) {
                return;
            }
            Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }
            callback.handleMessage(msg);
        }
    }

}
