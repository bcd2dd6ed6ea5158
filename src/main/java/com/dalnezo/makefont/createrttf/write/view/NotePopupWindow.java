/*
 * Shows a transparent popup, centred horizontally, that wraps a caller-supplied view and fills it
 * with note text and an arrow aimed at an anchor. wrapContentView must run before showNote, and
 * the wrapped view must hold will_writing_note_tv and note_arrows. Each showNote call toggles the
 * popup.
 */
package com.dalnezo.makefont.createrttf.write.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;

public class NotePopupWindow extends PopupWindow {
    private Context context;
    private RelativeLayout contentLayout;
    private int offsetX;

    public NotePopupWindow(Context context) {
        this.context = context;
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        int noteWidth = (int)context.getResources().getDimension(R.dimen.width_255);
        // Left edge that centres a width_255 note on screen: a screen of 1080 and a note of 765
        // give (1080-765)/2 = 157.
        offsetX = (MainApplication.getInstance().getScreenWidth() - noteWidth)/2;

    }

    public void wrapContentView(View view) {
        contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundColor(0x00000000);
        contentLayout.addView(view);
        setContentView(contentLayout);
    }

    public void showNote(View anchor, String note) {
        if (isShowing()) {
            dismiss();
        } else {
            int[] coord = new int[2];
            anchor.getLocationOnScreen(coord);
            TextView noteTextView = (TextView)contentLayout.findViewById(R.id.will_writing_note_tv);
            ImageView arrowsIV = (ImageView)contentLayout.findViewById(R.id.note_arrows);
            noteTextView.setText(note);
            RelativeLayout.MarginLayoutParams marginLayoutParams = (RelativeLayout.MarginLayoutParams)arrowsIV.getLayoutParams();
            // Arrow margin inside the popup is 9/24 of the anchor width past the anchor's left
            // edge, minus offsetX; anchor x 300 and width 240 give 300+90-157 = 233.
            marginLayoutParams.leftMargin = coord[0] + anchor.getWidth()*9/24 - offsetX;
            arrowsIV.requestLayout();
            // Gravity 0 measures x and y from the screen's top-left, so the popup sits 40 px below
            // the anchor's top edge.
            showAtLocation(anchor, 0, offsetX, coord[1] + 40);
        }
    }
}
