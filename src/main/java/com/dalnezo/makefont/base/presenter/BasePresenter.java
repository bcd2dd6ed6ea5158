/*
 * Base for presenters that hold one view from attachView until destroy or release, both of which
 * set it to null. Once detached, the view-dependent helpers check for null and either do nothing
 * or return null. The rest hand requests to ApiClient, ThreadManager or the default EventBus.
 */
package com.dalnezo.makefont.base.presenter;

import android.content.Context;

import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.base.BaseView;
import com.dalnezo.makefont.commbean.CommonResponse;
import com.dalnezo.makefont.network.ApiClient;
import com.dalnezo.makefont.network.ResultCallback;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/** Presenter of a BaseView; the view is held until destroy(). */
public abstract class BasePresenter<V extends BaseView> {
    /**
     * Null before attachView and after destroy; callers of getView must allow for that.
     */
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public boolean isViewDetached() {
        return view == null;
    }

    public Context getContext() {
        // Returns null while detached rather than throwing.
        return view == null ? null : view.getContext();
    }

    public String getTag() {
        // Simple name of the concrete subclass, not BasePresenter.
        return getClass().getSimpleName();
    }

    public void showLoadingDialog() {
        if (view != null) view.showLoading();
    }

    public void dismissLoadingDialog() {
        if (view != null) view.dismissLoading();
    }

    public <S> S getApi(Class<S> clazz) {
        return ApiClient.createService(clazz);
    }

    public <D> void enqueue(Call<CommonResponse<D>> call, ResultCallback<D> callback) {
        ApiClient.enqueueCommon(call, callback);
    }

    public <D> D executeSync(Call<CommonResponse<D>> call) {
        return ApiClient.executeSync(call);
    }

    public void runOnNetworkThread(Runnable task) {
        ThreadManager.executeHttp(task);
    }

    public void runOnWorkThread(Runnable task) {
        ThreadManager.executeWork(task);
    }

    public void runOnUiThread(Runnable task) {
        ThreadManager.runOnMainThread(task);
    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void destroy() {
        view = null;
    }

    public void release() {
        // Same as destroy; it frees no other resource.
        destroy();
    }
}
