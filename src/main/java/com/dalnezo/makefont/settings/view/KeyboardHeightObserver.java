/*
 * Measures the soft keyboard by showing a zero-width, full-height popup whose window resizes with
 * the input method. On each global layout it reports the anchor content height minus the popup's
 * visible frame height to the abstract onKeyboardHeightChanged. Callers subclass it, call
 * showPanel once the activity content has a window token, and call dismissPanel to remove the
 * popup.
 */
package com.dalnezo.makefont.settings.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public abstract class KeyboardHeightObserver extends PopupWindow {

    private View popupContent;
    private View anchorView;
    private Activity activity;

    KeyboardHeightObserver(Activity activity) {
        super(activity);
        this.activity = activity;

        // Create layout for popup
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                100, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setBackgroundColor(0);
        parent.setLayoutParams(layoutParams);

        View popupView = new View(activity);
        popupView.setBackgroundColor(0xffff0000);
        parent.addView(popupView, layoutParams);

        popupContent = parent;
        setContentView(popupContent);

        // ADJUST_RESIZE lets the popup's window shrink when the keyboard opens, and
        // INPUT_METHOD_NEEDED keeps it interacting with the keyboard; the visible-frame
        // measurement depends on both.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // The activity content view serves as the height reference and as the anchor used to show
        // the popup.
        anchorView = activity.findViewById(android.R.id.content);

        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        popupContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (popupContent != null) {
                            handleGlobalLayout();
                        }
                    }
                });
    }

    public void showPanel() {
        // Shows nothing while already showing, and waits until the anchor is attached, because
        // showAtLocation needs a window token.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void dismissPanel() {
        dismiss();
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void handleGlobalLayout() {
        int contentHeight = anchorView.getHeight();
        Rect popRect = new Rect();
        popupContent.getWindowVisibleDisplayFrame(popRect);

        // Example: content 2000 px tall and a visible frame 1200 px tall gives 800; with the
        // keyboard closed the difference is about zero, and the listener in this code treats zero
        // or less as hidden.
        int systemKeyboardHeight = contentHeight - popRect.height();

        Log.i("KeyboardObserver", "handleOnGlobalLayout...contentHeight:" + contentHeight
                + ", popRect:" + popRect.toShortString());

        // popRect.bottom, the lower edge of the visible frame, is passed on as the keyboard's top
        // Y.
        onKeyboardHeightChanged(systemKeyboardHeight, popRect.bottom, getOrientation());
    }

    public abstract void onKeyboardHeightChanged(int systemKeyboardHeight, int systemKeyboardY, int orientation);
}
