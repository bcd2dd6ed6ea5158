package com.dalnezo.makefont.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.ThreadManager;
import com.dalnezo.makefont.base.dialog.LoadingDialog;
import com.dalnezo.makefont.base.presenter.BasePresenter;
import com.dalnezo.makefont.base.presenter.PresenterFactory;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.StatusBarUtil;
import com.dalnezo.makefont.commview.SlidingPaneControlLayout;
import com.dalnezo.makefont.commview.dialog.ProgressDialog2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;

public abstract class BaseActivity<P extends BasePresenter> extends android.support.v7.app.AppCompatActivity
	implements SlidingPaneLayout.PanelSlideListener, BaseView {

	private P presenter;
	private io.reactivex.disposables.CompositeDisposable disposables;
	private ViewAnimator contentAnimator;
	private LoadingDialog loadingDialog;

	public String getClassTag() {
		return getClass().getSimpleName();
	}

	/**
	 * 获得P的实例
	 **/
	public P getPresenter() {
		// Created lazily on first call. The second null check inside the lock stops two racing
		// callers from each building a presenter.
		if (presenter == null) {
			synchronized (this) {
				if (presenter == null) {
					presenter = PresenterFactory.create(this);
					Log.i(getClassTag(), "Presenter初始化完成...");
				}
			}
		}
		return presenter;
	}

	/**
	 * Open a new Activity with an <code>Intent</code> object.
	 *
	 * @param clazz
	 *            <code>Class</code>
	 */
	public void openActivity(Class clazz) {
		launchActivity(clazz, null, 0);
	}

	/**
	 * Open a new Activity with an <code>Intent</code> object and put an extra
	 * <code>Bundle</code> object to the <code>Intent</code> object.
	 *
	 * @param clazz
	 *            <code>Class</code>
	 * @param extras
	 */
	public void openActivity(Class clazz, Bundle extras) {
		launchActivity(clazz, extras, 0);
	}

	/**
	 * Open a new Activity with an <code>Intent</code> object and the result
	 * code to identify the new <code>Activity</code> object.
	 *
	 * @param clazz
	 *            <code>Class</code>
	 * @param requestCode
	 *            Request code
	 */
	public void openActivityForResult(Class clazz, int requestCode) {
		launchActivity(clazz, null, requestCode);
	}

	private void launchActivity(Class clazz, Bundle extras, int requestCode) {
		Intent intent = new Intent(this, clazz);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// A request code of 0 means a plain startActivity, so openActivityForResult with 0 gets no
		// result callback.
		if (requestCode != 0) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
	}

	/**
	 * Post a <code>Runnable</code> task through {@link ThreadManager}.
	 *
	 * @param runnable
	 *            The task to post
	 */
	public void postOnMainThread(Runnable runnable) {
		ThreadManager.executeWork(runnable);
	}

	/**
	 * <p>
	 * Runs the specified action on the UI thread. If the current thread is the
	 * UI thread, then the action is executed immediately. If the current thread
	 * is not the UI thread, the action is posted to the event queue of the UI
	 * thread.
	 * </p>
	 * 
	 * @param action
	 *            the action to run on the UI thread
	 */
	@Override
	public void postOnUi(Runnable action) {
		runOnUiThread(action);
	}

	/**
	 * Post a <code>Runnable</code> task through {@link ThreadManager} after a
	 * given duration.
	 *
	 * @param runnable
	 *            Runnable task
	 * @param delayInMillis
	 *            The duration to delay a task
	 */
	public void postOnMainThreadDelayed(Runnable runnable, long delayInMillis) {
		ThreadManager.runDelayedOnMain(runnable, delayInMillis);
	}

	/**
	 * Causes this Activity to finish, same as finish().
	 */
	public void closeActivity() {
		finish();
	}

	protected io.reactivex.disposables.CompositeDisposable getDisposables() {
		if (disposables == null) {
			disposables = new io.reactivex.disposables.CompositeDisposable();
		}
		return disposables;
	}

	protected void addDisposable(io.reactivex.disposables.Disposable disposable) {
		if (disposables == null) {
			disposables = new io.reactivex.disposables.CompositeDisposable();
		}
		disposables.add(disposable);
	}

	protected void removeDisposable(io.reactivex.disposables.Disposable disposable) {
		if (disposables != null) {
			disposables.remove(disposable);
		}
	}

	protected void clearDisposables() {
		if (disposables != null) {
			disposables.clear();
		}
	}

	// ************************************************************************
	// 加载中对话框 *
	// ************************************************************************

	/**
	 * Show loading view
	 */
	@Override
	public void showLoading() {
		showLoadingDialog(getString(R.string.loading), true);
	}

	/**
	 * show loading af the other style
	 *
	 * @param message
	 *            what the loading tip want to show
	 * @param cancelable
	 *            the loading dialog able to cancel
	 */
	public void showLoadingDialog(String message, boolean cancelable) {
		// The dialog is created once and then reused; a null factory result is only logged.
		if (loadingDialog == null) {
			loadingDialog = createLoadingDialog();
		}
		if (loadingDialog != null) {
			loadingDialog.setMessage(message);
			loadingDialog.setCancelable(cancelable);
			// Skips show while the dialog is already added or showing, so repeated calls only
			// update the message and cancelable flag.
			if (!loadingDialog.isAdded() && !loadingDialog.isShowing()) {
				loadingDialog.show(this);
			}
		} else {
			Logger.logError(getClassTag(), "getLoadingDialog() return null");
		}
	}
	
	/**
	 * Dismiss loading view .
	 */
	@Override
	public void dismissLoading() {
		// Does nothing if the dialog was never created or is not currently added.
		if(loadingDialog != null && loadingDialog.isAdded()){
			loadingDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * Define the {@link LoadingDialog} used by {@link #showLoadingDialog}
	 */
	public LoadingDialog createLoadingDialog() {
		// 缺省返回默认的通用加载中对话框
		return new ProgressDialog2();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before any content view is set, so the decor child can
		// still be moved into the sliding pane. enableSlidingPane must already give its final
		// answer here.
		setupSlidingPane();
		super.onCreate(savedInstanceState);
		ActivityStack.pushActivity(this);

		if (useEventBus()) {
			// Registration depends on useEventBus(), and onDestroy checks the same method to
			// unregister. Its answer must therefore stay fixed for the activity's lifetime.
			org.greenrobot.eventbus.EventBus.getDefault().register(this);
		}


		View contentView = createContentView(getLayoutInflater());
		// Null when no state container is used and getLayoutId() is 0. The subclass then has to
		// set its own content view.
		if (contentView != null) {
			setContentView(contentView);
		}

		// Called after the content view is attached, so views can be looked up inside initData.
		initData(savedInstanceState);

		// 统计推送打开率
		PushAgent.getInstance(this).onAppStart();
	}

	protected View createContentView(LayoutInflater inflater) {
		// The empty layout id only gates the container here. All three ids must be non-zero,
		// otherwise the plain layout is used instead.
		if (useViewStateContainer() && getLoadingLayoutId() != 0 && getEmptyLayoutId() != 0
				&& getErrorLayoutId() != 0) {
			View rootView = View.inflate(this, getRootLayoutId(), null);

			contentAnimator = (ViewAnimator) rootView.findViewById(android.R.id.home);

			setupAnimations(contentAnimator);

			// add loading view
			View loadingView = createLoadingView(inflater);
			// Tags match child indexes: loading is 0 and content is 1. showLoadingState and
			// showContentState depend on this, because setDisplayedState takes an index.
			loadingView.setTag(R.id.view_state_key, 0);
			contentAnimator.addView(loadingView, 0);

			// add contentView
			View contentView = createLayoutView(inflater);
			contentView.setTag(R.id.view_state_key, 1);
			contentAnimator.addView(contentView, 1);

			return rootView;
		} else if (getLayoutId() != 0) {
			return createLayoutView(inflater);
		} else {
			return null;
		}
	}

	public View createLoadingView(LayoutInflater inflater) {
		View loadingView = inflater.inflate(getLoadingLayoutId(), null);
		setupDefaultViewActions(loadingView);
		return loadingView;
	}

	public View createLayoutView(LayoutInflater inflater) {
		return inflater.inflate(getLayoutId(), null);
	}

	public View createErrorView(LayoutInflater inflater) {
		View errorView = inflater.inflate(getErrorLayoutId(), null);
		setupDefaultViewActions(errorView);

		return errorView;
	}

	public void showLoadingState() {
		if (useViewStateContainer() && contentAnimator != null) {
			setDisplayedState(0);
		}
	}

	public void showContentState() {
		if (useViewStateContainer() && contentAnimator != null) {
			setDisplayedState(1);
		}
	}

	/**
	 * Shows an existing child tagged 3 if there is one. Otherwise it inflates the error layout and
	 * appends it, so repeated calls do not add a second error view.
	 */
	public void showExtraState() {
		if (useViewStateContainer() && contentAnimator != null) {
			final int count = contentAnimator.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = contentAnimator.getChildAt(i);

				// Every child must carry a view_state_key tag, or unboxing the tag here fails.
				if ((Integer) child.getTag(R.id.view_state_key) == 3) {
					setDisplayedState(i);
					return;
				}
			}

			// create error view if needed
			final View extraView = createErrorView(getLayoutInflater());
			if (extraView != null) {
				extraView.setTag(R.id.view_state_key, 3);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						contentAnimator.addView(extraView);
						// count was read before the add, so it equals the new view's index. With
						// loading and content present, count is 2.
						setDisplayedState(count);
					}
				});
			}
		}
	}

	/**
	 * An Animation instance takes precedence over a resource id. A null instance together with id
	 * 0 leaves that direction unanimated.
	 */
	private void setupAnimations(ViewAnimator views) {
		Animation in = getInAnimation();
		if (in != null) {
			views.setInAnimation(in);
		} else if (getInAnimationId() != 0) {
			views.setInAnimation(getContext(), getInAnimationId());
		}

		Animation out = getOutAnimation();
		if (out != null) {
			views.setOutAnimation(out);
		} else if (getOutAnimationId() != 0) {
			views.setOutAnimation(getContext(), getOutAnimationId());
		}

		views.setAnimateFirstView(isAnimateFirstView());
	}

	private void setupDefaultViewActions(View defaultView) {
		if (defaultView != null) {
			View backView = defaultView.findViewById(R.id.qs_back_in_default_view);
			if (backView != null) {
				if (showBackButton()) {
					backView.setVisibility(View.VISIBLE);
					backView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							onBackPressed();
						}
					});
				} else {
					backView.setVisibility(View.GONE);
				}
			}

			View retryView = defaultView.findViewById(R.id.qs_reload_in_default_view);
			if (retryView != null) {
				retryView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						showLoadingState();
						// Retry re-runs initData with the intent extras, not with the original
						// saved state.
						initData(getIntent().getExtras());
					}
				});
			}
		}
	}

	// ************************************************************************
	// 设置是否支持UI容器自动切换功能 **
	// ************************************************************************
	/**
	 * 是否允许UI容器自动切换功能，根据页面状态显示或者隐藏提示性UI。
	 * 
	 * @return Whether support ViewStateContainer context or not
	 */
	public boolean useViewStateContainer() {
		return false;
	}

	/**
	 * 
	 * @return Root layout id
	 */
	protected int getRootLayoutId() {
		return R.layout.activity_root_view;
	}

	/**
	 * 该内容为空时显示的界面布局（如果设置了{@link #useViewStateContainer}为true有效）
	 * 
	 * @return 内容为空的布局，如果为0则不启用该功能
	 */
	public int getEmptyLayoutId() {
		return R.layout.view_empty_default;
	}

	/**
	 * 该Activity加载错误时显示的界面布局（如果设置了{@link #useViewStateContainer}为true有效）</p>
	 * id 为 qs_back_in_default_view 的 <code>View</code> 作为返回按钮，
	 * id 为 qs_reload_in_default_view 的 <code>View</code> 作为重新加载按钮。
	 * 
	 * @return 错误的布局，如果为0则不启用该功能
	 */
	public int getErrorLayoutId() {
		return R.layout.view_error_default;
	}

	/**
	 * 该Activity加载中显示的界面布局（如果设置了{@link #useViewStateContainer}为true有效）</p>
	 * id 为 qs_back_in_default_view 的 <code>View</code> 作为返回按钮，
	 * id 为 qs_reload_in_default_view 的 <code>View</code> 作为重新加载按钮。
	 * 
	 * @return 加载中的布局，如果为0则不启用该功能
	 */
	public int getLoadingLayoutId() {
		return R.layout.view_loading_default;
	}

	/**
	 * 是否显示默认返回按钮，作用于 {@link #getLoadingLayoutId} 和 {@link #getErrorLayoutId} 的布局
	 * 
	 * @return <code>true</code> if showing default back button
	 */
	public boolean showBackButton() {
		return false;
	}

	/**
	 * Use EventBus or not, if true register it.
	 */
	public boolean useEventBus() {
		return false;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter is destroyed only if getPresenter was ever called.
		if (presenter != null) {
			presenter.destroy();
		}
		ActivityStack.finishActivity(this);

		if (useEventBus()) {
			org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
		}

		clearDisposables();
	}

	public void setViewMarginBottomToFixNavigationBar(final View view) {
		postOnMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs after 100 ms. The view's layout params must be MarginLayoutParams; any
				// exception here, including a cast failure, is printed and ignored.
				try {
					if (DensityUtil.hasNavigationBar(BaseActivity.this)) {
						int navigationBarHeight = DensityUtil.getNavigationBarHeight((Context) BaseActivity.this);
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
						params.bottomMargin = navigationBarHeight;
						view.requestLayout();
						Logger.logError("test", "setViewMarginBottomToFixNavigationBar");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// getResources is called here only for its side effect of resetting the font scale.
		if (newConfig.fontScale != 1) {
			// 非默认值
			getResources();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// Any font scale other than 1 is replaced with a default configuration, so text ignores
		// the system font size. For example, a system scale of 1.3 is updated back to 1.
		if (res.getConfiguration().fontScale != 1) {
			Configuration newConfig = new Configuration();
			newConfig.setToDefaults();
			res.updateConfiguration(newConfig, res.getDisplayMetrics());
		}
		return res;
	}

	protected void setStatusBarOrange() {
		//orange_FC9A3F
		StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.orange_FC9A3F));
	}

	/**
	 * sliding pane layout
	 */
	private SlidingPaneControlLayout slidingPaneLayout;

	private void setupSlidingPane() {
		if (enableSlidingPane()){
			slidingPaneLayout = new SlidingPaneControlLayout(this);

			try {
				Class<?> slidingPaneClazz = Class.forName("android.support.v4.widget.SlidingPaneLayout");
				// Sets the pane's overhang to 0 through reflection on the support-library field.
				// If that lookup fails, the error is printed and the default overhang stays.
				Field field = slidingPaneClazz.getDeclaredField("mOverhangSize");
				field.setAccessible(true);
				field.set(slidingPaneLayout, 0);
				field.setAccessible(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			slidingPaneLayout.setPanelSlideListener(this);
			slidingPaneLayout.setSliderFadeColor(getResources().getColor(android.R.color.transparent));

			// add a blank view to left pane
			View blankView = new View(this);
			blankView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The blank view is the left pane at index 0. The original decor child becomes the
			// right pane at index 1, so sliding it open reveals only the blank view.
			slidingPaneLayout.addView(blankView, 0);

			ViewGroup decor = (ViewGroup) getWindow().getDecorView();
			// Moves the window's first decor child into the pane. The white background keeps that
			// content opaque while it slides.
			ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
			decorChild.setBackgroundColor(getResources().getColor(android.R.color.white));
			decor.removeView(decorChild);
			decor.addView(slidingPaneLayout);

			// make the right pane the main view
			slidingPaneLayout.addView(decorChild, 1);
		}
	}

	protected boolean enableSlidingPane() {
		return false;
	}

	private BaseActivity.PanelOpenListener panelListener;
	public void setPanelOpenListener(BaseActivity.PanelOpenListener listener) {
		this.panelListener = listener;
	}

	public void setSlidingBackEnabled(boolean enable) {
		if (slidingPaneLayout != null) {
			slidingPaneLayout.setAllowSlidingBack(enable);
		}
	}

	@Override
	public void onPanelSlide(View view, float v) {

	}

	@Override
	public void onPanelOpened(View view) {
		// Without a listener, a fully opened pane finishes the activity with a fade, which turns
		// the swipe into a back gesture.
		if (panelListener != null) {
			panelListener.onPanelOpen();
		} else {
			finish();
			overridePendingTransition(R.anim.fast_alpha_in, R.anim.alpha_out);
		}
	}

	public interface PanelOpenListener {

		void onPanelOpen();
	}

	@Override
	public void onPanelClosed(View view) {

	}
	
	/**
	 * Set whether or not the animation takes place on the first view also.
	 */
	public boolean isAnimateFirstView() {
		return true;
	}
	
	/**
	 * Return the in animation instance
	 */
	public Animation getInAnimation() {
		return null;
	}
	
	/**
	 * Return the id of in animation
	 */
	public int getInAnimationId() {
		return R.anim.view_state_in;
	}
	
	/**
	 * Return the out animation instance
	 */
	public Animation getOutAnimation() {
		return null;
	}
	
	/**
	 * Return the id of out animation
	 */
	public int getOutAnimationId() {
		return 0;
	}

	/**
	 * Set current state to be exactly the specified state.
	 *
	 * @param state new state to show
	 */
	protected void setDisplayedState(final int state) {
		// The comparison runs on the calling thread; only the switch itself is posted to the UI
		// thread.
		if (contentAnimator.getDisplayedChild() != state) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					contentAnimator.setDisplayedChild(state);
				}
			});
		}
	}

}
