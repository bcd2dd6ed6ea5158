/*
 * Builds a full-screen progress dialog from the dialog_progress layout, with an optional close
 * button and a caption chosen by a small integer mode. Callers show and dismiss the returned
 * dialog themselves; the close button only relays the tap to the listener and never dismisses
 * anything.
 */
package com.dalnezo.makefont.createrttf.write.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;

public class ProgressDialogBuilder {
    public interface CloseListener {
        void onClose();
    }

    /**
     * Same as the four-argument form with no listener, so tapping the close button does nothing.
     */
    public Dialog createDialog(final Context context, final int which, boolean canClose) {
        return createDialog(context, which, canClose, null);
    }

    public Dialog createDialog(final Context context, final int which, boolean canClose, final CloseListener listener) {
        Dialog waitDialog = new Dialog(context, R.style.dialog_fullscreen);
        Window window = waitDialog.getWindow();
        if (null != window)
            window.setWindowAnimations(R.style.dialogWindowAnim);
        LayoutInflater factory = LayoutInflater.from(context);
        View progressView = factory.inflate(R.layout.dialog_progress, null);
        waitDialog.addContentView(progressView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout mLLCover = (LinearLayout) progressView.findViewById(R.id.layout_dialog_progress);
        ViewGroup.LayoutParams layoutParams = mLLCover.getLayoutParams();
        // Stretches the cover to the screen size reported by MainApplication, so it spans the
        // whole window.
        layoutParams.width = MainApplication.getInstance().getScreenWidth();
        layoutParams.height = MainApplication.getInstance().getScreenHeight();
        mLLCover.setLayoutParams(layoutParams);

        View closeBtn = progressView.findViewById(R.id.img_dialog_progress_close);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        closeBtn.setVisibility(canClose ? View.VISIBLE : View.INVISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the tap is simply ignored.
                if (null != listener) {
                    listener.onClose();
                }
            }
        });

        TextView mTvCover = (TextView) progressView.findViewById(R.id.text_roundProgressBar);
        // Modes 1, 2 and 3 centre the caption, and mode 3 also shows the local-data download
        // string; any other value leaves the layout's own gravity and text.
        if (which == 2) {
            mTvCover.setGravity(Gravity.CENTER);
        } else if (which == 1) {
            mTvCover.setGravity(Gravity.CENTER);
        } else if (which == 3){
            mTvCover.setGravity(Gravity.CENTER);
            mTvCover.setText(R.string.personalfont_fontcreate_download_local_data);
        }

        waitDialog.setContentView(progressView);
        return waitDialog;
    }
}
