/*
 * A base for dialog fragments whose subclasses supply a layout id and an initViews hook. The style
 * is set in onCreate and the layout is inflated in onCreateView. After the activity is created,
 * the window padding is cleared, adjustWindowParams receives the window attributes and initViews
 * runs. showInActivity does nothing for a null or finishing activity and adds the fragment only
 * when it is not already added. An optional dismiss listener is called after the base dismissal.
 */
package com.dalnezo.makefont.base.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;

public abstract class BaseDialogFragment extends DialogFragment {
    protected ResultListener dialogListener;
    protected DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass returning 0 keeps the default dialog style; any other value is used as the
        // theme with the title removed.
        if (getStyle() != 0) {
            setStyle(DialogFragment.STYLE_NO_TITLE, getStyle());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                // Clearing the decor view padding lets the inflated layout reach the window edges.
                getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
                adjustWindowParams(getDialog().getWindow().getAttributes());
            }
        }
        // initViews runs here, after onCreateView, so the inflated view is available to it.
        initViews();
    }

    protected int getStyle() {
        return R.style.dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);
        }
        // Inflating with a null parent means the root element's layout parameters are not applied.
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected String getTagName() {
        return this.getClass().getSimpleName();
    }

    /**
     * 修正父类的setCancelable无法链式调用的bug
     *
     * @param cancelable 是否能取消对话框
     */
    @Override
    public final void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    /**
     * @param cancelable
     * @return 返回BaseDialogFragment，用于链式调用
     */
    public BaseDialogFragment setCancelableChained(boolean cancelable) {
        // Goes through the final setCancelable, so it has the same effect and returns this for
        // chaining.
        setCancelable(cancelable);
        return this;
    }

    public void show(FragmentActivity activity) {
        showInActivity(activity, null);
    }

    /**
     * @param argument 可以为null
     */
    public void showInActivity(FragmentActivity activity, Bundle argument) {
        if (activity == null || activity.isFinishing()) {
            Logger.logError(getTagName(), "show......activity is null or finished");
            return;
        }
        Logger.logInfo(getTagName(), "show......activity:" + activity.getClass().getSimpleName());
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager != null) {
            // Adding a fragment that is already added would throw, so a second show only logs an
            // error.
            if (!isAdded()) {
                if (argument != null) {
                    setArguments(argument);
                }
                // The transaction tag is the simple class name, and commitAllowingStateLoss avoids
                // an exception when the activity state has already been saved.
                fragmentManager
                        .beginTransaction()
                        .add(this, getClass().getSimpleName()).commitAllowingStateLoss();
            }else if (isAdded()){
                Logger.logError(getTagName(), "show......dialog is added");
            }
        } else {
            Logger.logError(getTagName(), "show......fragmentManager is null");
        }
    }

    protected void adjustWindowParams(WindowManager.LayoutParams lp) {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    public BaseDialogFragment setDialogListener(ResultListener dialogListener) {
        this.dialogListener = dialogListener;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener runs after the base dismissal handling.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public BaseDialogFragment setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public interface ResultListener {
        void onDialogResult(int requestCode);
    }
}
