/*
 * A base fragment that can wrap its content in a ViewAnimator of state views for loading, content
 * and empty, and that shows a loading dialog on request. createView inflates the root state layout
 * and adds the loading view at index 0 and the content view at index 1, tagging each with its
 * state number. The empty view is created and appended on the first switchToEmpty call. Every
 * change of the displayed child is posted to the activity's UI thread and is skipped when that
 * child is already shown. Data loading starts in onActivityCreated through initData, and the
 * reload button in a state view runs it again.
 */
package com.dalnezo.makefont.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.BaseView;
import com.dalnezo.makefont.base.dialog.LoadingDialog;
import com.dalnezo.makefont.base.presenter.BasePresenter;
import com.dalnezo.makefont.commview.dialog.ProgressDialog2;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment  implements BaseView<P> {
    private P presenter;
    /**
     * This is null when the state layout is not used; the switch methods check it before touching
     * it.
     */
    private ViewAnimator stateAnimator;
    /**
     * Created lazily by the first showLoadingDialog call and reused afterwards.
     */
    private LoadingDialog loadingDialog;

    public String getTagName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void postOnUi(Runnable runnable) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Root layout id of state layout
     *
     * @return rootLayoutId
     */
    protected int getRootLayoutId() {
        return R.layout.activity_root_view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The isRegistered check keeps a re-created view from registering the same instance twice;
        // unregistering waits until onDestroy.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The view is built with the fragment's own getLayoutInflater() rather than the inflater
        // argument.
        return createView(getLayoutInflater());
    }

    /**
     * Data is initialized at onActivityCreated().
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData receives the saved state bundle here, while the reload button passes
        // getArguments() instead.
        initData(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected View createView(LayoutInflater inflater) {
        // The state layout is used only when states are enabled and the loading, empty and error
        // layout ids are all nonzero; otherwise the bare content layout is returned, or null when
        // getLayoutId() is 0.
        if (isStateEnabled() && getLoadingLayoutId() != 0 && getEmptyLayoutId() != 0 && getErrorLayoutId() != 0) {
            //wrap fragment layout into state layout
            View rootLayout = inflater.inflate(getRootLayoutId(), null);
            // The root layout must contain a ViewAnimator with id android.R.id.home, because every
            // state switch goes through it.
            stateAnimator = (ViewAnimator) rootLayout.findViewById(android.R.id.home);
            setupAnimations(stateAnimator);

            //LOADING,index 0
            View loadingView = createLoadingView(inflater);
            // The tag under view_state_key records the state number; switchToEmpty casts it from
            // every child, so each child added here needs one.
            loadingView.setTag(R.id.view_state_key, 0);
            stateAnimator.addView(loadingView, 0);

            //CONTENT,index 1
            View contentView = createContentView(inflater);
            contentView.setTag(R.id.view_state_key, 1);
            stateAnimator.addView(contentView, 1);

            return rootLayout;
        } else {
            //not use state layout
            if (getLayoutId() != 0) {
                return createContentView(inflater);
            } else {
                return null;
            }
        }
    }

    public View createLoadingView(LayoutInflater inflater) {
        View loadingView = inflater.inflate(getLoadingLayoutId(), null);
        // Wires the back and reload buttons if the loading layout contains them.
        bindStateButtons(loadingView);
        return loadingView;
    }

    public View createContentView(LayoutInflater inflater) {
        return inflater.inflate(getLayoutId(), null);
    }

    public View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(getEmptyLayoutId(), null);
        bindStateButtons(emptyView);
        return emptyView;
    }

    public LoadingDialog createLoadingDialog() {
        return new ProgressDialog2();
    }

    public void switchToLoading() {
        if (isStateEnabled() && stateAnimator != null) {
            //loading MUST be at first position , index 0
            showStateView(0);
        }
    }

    public void switchToContent() {
        if (isStateEnabled() && stateAnimator != null) {
            //content MUST be at second position , index 1
            showStateView(1);
        }
    }

    public void switchToEmpty() {
        if (isStateEnabled() && stateAnimator != null) {
            // The child count is taken before any empty view is added, so it becomes that view's
            // index once the view is appended.
            final int count = stateAnimator.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = stateAnimator.getChildAt(i);
                // Looks for an empty view added by an earlier call, so that view is shown again
                // instead of being re-created.
                int state = (int) child.getTag(R.id.view_state_key);
                if (state == 2) {//EMPTY
                    showStateView(i);
                    return;
                }
            }

            View emptyView = createEmptyView(getLayoutInflater());
            if (emptyView != null) {
                //EMPTY Value = 2
                emptyView.setTag(R.id.view_state_key, 2);
                // The view is appended on the UI thread. With only loading and content present,
                // count is 2, so the new view lands at index 2 and showStateView(2) displays it.
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        stateAnimator.addView(emptyView);
                        showStateView(count);
                    }
                });
            }
        }
    }

    /**
     * override this methods to provided child views  visibility.
     *
     * @param isVisible   whether this item is visible at this position.
     * @param position    position of this fragment within its parent.
     * @param numChildren number of fragments within the parent.
     */
    public void onVisibleChanged(boolean isVisible, int position, int numChildren) {
    }

    /**
     * Animation resource used for the in transition when no custom animation is given.
     *
     * @return inAnimRes
     */
    public int getInAnimRes() {
        return R.anim.view_state_in;
    }

    /**
     * Animation resource used for the out transition when no custom animation is given.
     *
     * @return outAnimRes
     */
    public int getOutAnimRes() {
        // Returning 0 leaves the ViewAnimator without an out animation unless getOutAnimation()
        // supplies one.
        return 0;
    }

    /**
     * The animation used for the in transition.
     *
     * @return null or custom Animation
     */
    public Animation getInAnimation() {
        return null;
    }

    /**
     * The animation used for the out transition.
     *
     * @return null or custom Animation
     */
    public Animation getOutAnimation() {
        return null;
    }

    public boolean isAnimateFirstView() {
        return true;
    }

    public boolean useEventBus() {
        return false;
    }

    public boolean isStateEnabled() {
        return true;
    }

    /**
     * A custom Animation from getInAnimation or getOutAnimation takes precedence over the matching
     * resource id, and a resource id of 0 is skipped.
     */
    private void setupAnimations(ViewAnimator ctvLayout) {
        Animation inAnim = getInAnimation();
        if (inAnim != null) {
            ctvLayout.setInAnimation(inAnim);
        } else if (getInAnimRes() != 0) {
            ctvLayout.setInAnimation(getContext(), getInAnimRes());
        }
        Animation outAnim = getOutAnimation();
        if (outAnim != null) {
            ctvLayout.setOutAnimation(outAnim);
        } else if (getOutAnimRes() != 0) {
            ctvLayout.setOutAnimation(getContext(), getOutAnimRes());
        }
        ctvLayout.setAnimateFirstView(isAnimateFirstView());
    }

    private void bindStateButtons(View stateChildView) {
        if (stateChildView != null) {
            View backButton = stateChildView.findViewById(R.id.qs_back_in_default_view);
            if (backButton != null) {
                // The back button is shown only when showBackButton() is true, and a click goes to
                // the activity's back handling.
                if (showBackButton()) {
                    backButton.setVisibility(View.VISIBLE);
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.onBackPressed();
                            }
                        }
                    });
                } else {
                    backButton.setVisibility(View.GONE);
                }
            }
            //reload data
            View reloadButton = stateChildView.findViewById(R.id.qs_reload_in_default_view);
            if (reloadButton != null) {
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reloading shows the loading state and calls initData with the fragment
                        // arguments instead of a saved state bundle.
                        switchToLoading();
                        initData(getArguments());
                    }
                });
            }
        }
    }

    public boolean showBackButton() {
        return false;
    }

    public int getEmptyLayoutId() {
        return R.layout.view_empty_default;
    }

    public int getErrorLayoutId() {
        return R.layout.view_error_default;
    }

    public int getLoadingLayoutId() {
        return R.layout.view_loading_default;
    }

    @Override
    public void showLoading() {
        String message = getString(R.string.loading);
        showLoadingDialog(message, true);
    }

    /**
     * show loading dialog
     *
     * @param message    message to display in dialog.
     * @param cancelable whether dialog can be canceled.
     */
    public void showLoadingDialog(String message, boolean cancelable) {
        // Nothing is shown without an attached activity, since show needs a FragmentActivity.
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog();
        }
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
            loadingDialog.setCancelable(cancelable);
            // These checks keep an added or visible dialog from being shown a second time, while
            // the message and cancelable flag are still updated.
            if (!loadingDialog.isAdded() && !loadingDialog.isShowing()) {
                loadingDialog.show(getActivity());
            }
        } else {
            Logger.logError(getTagName(), "getLoadingDialog() return null");
        }
    }

    @Override
    public void dismissLoading() {
        // dismissAllowingStateLoss avoids an exception when the state has already been saved.
        if (loadingDialog != null && loadingDialog.isAdded()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }



    /**
     * Callers must make sure stateAnimator is set; the change is dropped when the fragment has no
     * activity, because postOnUi then does nothing.
     */
    protected void showStateView(final int typeIndex) {
        if (stateAnimator.getDisplayedChild() != typeIndex) {
            postOnUi(new Runnable() {
                @Override
                public void run() {
                    stateAnimator.setDisplayedChild(typeIndex);
                }
            });
        }
    }


}
