package com.dalnezo.makefont.base;

import android.content.Context;
import android.os.Bundle;

/**
 * 
 * 指定 Presenter 的泛形
 * 
 *
 * @param <P>
 */
public interface BaseView<P> {
    
    /**
     * 获得布局文件 id, 该方法在 setContentView 之前调用
     * 
     * @return 布局文件 id
     */
    int getLayoutId();

    /**
     * 在 onCreate 及重新加载时回调该方法, 派生类应该在该方法中进行初始化工作
     * 
     * @param savedInstanceState Bundle类型的实例
     */
    void initData(Bundle savedInstanceState);
    
    /**
     * Runs the specified action on the UI thread.
     * 
     * @param runnable
     *            the action to run on the UI thread
     */
    void postOnUi(Runnable runnable);
    
    // ---------- 加载动画对话框 ----------
    /**
     * Show loading view
     */
    void showLoading();

    /**
     * Dismiss loading view .
     */
    void dismissLoading();

    /**
     * Lets a presenter reach a Context through this interface alone. BaseActivity returns itself
     * here, so holding this value keeps that activity referenced.
     */
    Context getContext();
}
