/*
 * Generic callback that receives the clicked item of type T, so one list adapter can report clicks
 * on any element type.
 */
package com.dalnezo.makefont.commbean;

public interface ItemListener<T> {
    void onClick(T item);
}
