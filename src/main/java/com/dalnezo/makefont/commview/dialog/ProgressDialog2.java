/*
 * LoadingDialog variant with its own style and layout that shows a message and reveals its content
 * area 300 ms after the view is created. setMessage may be called before or after the views exist:
 * it updates the TextView once it is cached, and initViews copies the stored message once. Tapping
 * the content dismisses the dialog only when it is cancelable.
 */
package com.dalnezo.makefont.commview.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.dialog.LoadingDialog;

public class ProgressDialog2 extends LoadingDialog {
    private TextView messageView;

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        // messageView stays null until onCreateView runs; the stored message is then applied in
        // initViews.
        if (messageView != null)
            messageView.setText(message);
    }

    @Override
    protected int getStyle() {
        return R.style.dialog_theme;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.progress_custom;
    }

    @Override
    protected void initViews() {
        // A null or empty message leaves the layout's default text.
        if (!TextUtils.isEmpty(getMessage())) {
            messageView.setText(getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        final View contentView = view.findViewById(R.id.vg_content);

        // Reveal the content after a short delay
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after creation; until then the layout's own visibility for
                // vg_content decides what is shown.
                contentView.setVisibility(View.VISIBLE);
            }
        }, 300);

        // Tapping the content dismisses the dialog if it is cancelable
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCancelable reflects the fragment's cancelable flag, so a non-cancelable dialog
                // ignores taps here.
                if (isCancelable())
                    dismissAllowingStateLoss();
            }
        });

        return view;
    }
}
