/*
 * Keeps a fixed ring of pre-built objects. acquire steps a cursor round the ring and hands out the
 * slot it lands on if that slot is free, otherwise a new unpooled object. release marks the
 * matching slot free again, found by identity.
 */
package com.dalnezo.makefont.createrttf.write.handView;

import android.util.Log;

abstract class ObjectPool<T> {
    private final PooledItem<T>[] items;
    private int cursor;

    @SuppressWarnings("unchecked")
    ObjectPool(int size) {
        items = new PooledItem[size];
        for (int i = 0; i < size; i++) {
            // create runs inside this constructor, before a subclass's own fields are set, so
            // implementations must not depend on them.
            items[i] = new PooledItem<T>(create());
        }
    }

    T acquire() {
        if (cursor < items.length - 1) {
            // The cursor starts at 0 and is advanced first, so with size 10 the first acquire
            // takes slot 1 and slot 0 is reached on the tenth.
            ++cursor;
        } else {
            cursor = 0;
        }

        PooledItem<T> t = items[cursor];
        if (t.available) {
            t.available = false;
            return t.value;
        }
        Log.e("FZ_ObjectHolder", "create new Object, the current thread has done too many things, or the holderSize is too small");
        // Objects made here are not in the ring, so release finds no slot for them and they are
        // simply dropped.
        return create();
    }

    void release(T object) {
        for (PooledItem<T> t : items) {
            if (t.value == object) {
                t.available = true;
                break;
            }
        }
    }

    abstract T create();

    private static class PooledItem<T> {
        T value;
        boolean available;

        private PooledItem(T value) {
            this.value = value;
            this.available = true;
        }
    }
}
