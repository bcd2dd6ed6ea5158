/*
 * Subclasses XProgressBarLoading from the XRecyclerView library without adding behaviour, and
 * exposes only the attribute-set constructor.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.util.AttributeSet;

import com.jcodecraeer.xrecyclerview.XProgressBarLoading;

/** 加载中的圆形进度 (与列表刷新头用同一个 loading 图) */
public class ProgressBarLoading extends XProgressBarLoading {

    public ProgressBarLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
