/*
 * Covers a container with a full-size overlay and plays one of two GIF animations once on it. show
 * inflates and attaches the overlay, sizes the chosen ImageView from the screen width, and hides
 * it when the GIF ends. setVisible can hide it in the meantime but never brings back a finished
 * animation, and remove detaches the overlay.
 */
package com.dalnezo.makefont.main.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.ImageLoadUtils;

public class MainAnimOverlay {
    private Context context;
    private View overlayView;
    private ViewGroup parent;
    private ImageView animView;
    /**
     * Set when the GIF reports its end and reset by each show call; setVisible reads it.
     */
    private boolean animFinished;
    public MainAnimOverlay(Context context, ViewGroup container) {
        this.context = context;
        parent = container;
    }

    /**
     * Detaches only the most recent overlay, so a second show call without remove in between
     * leaves the earlier overlay attached.
     */
    public void remove() {
        parent.removeView(overlayView);
        overlayView = null;
    }

    public void setVisible(boolean visible) {
        if(!visible) {
            if(animView != null) {
                animView.setVisibility(View.GONE);
            }
        }else {
            if(animView != null && !animFinished) {
                animView.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("InflateParams")
    public void show(int type) {
        overlayView = LayoutInflater.from(context).inflate(R.layout.index_anim_root, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        parent.addView(overlayView, lp);
        int animDrawable = 0;
        if (type == 1) {
            animView = (ImageView)overlayView.findViewById(R.id.main_anim_view_one);
            animDrawable = R.drawable.main_assistant_one;
            ViewGroup.LayoutParams lp2 = animView.getLayoutParams();
            // Width is 154/375 of the screen width and height keeps a 230:340 ratio, in integer
            // math: on a 1080-pixel screen this gives 443 by 299.
            lp2.width = 154 * MainApplication.getInstance().getScreenWidth() / 375;
            lp2.height = 230 * lp2.width / 340;
            animView.requestLayout();
        }else {
            animView = (ImageView)overlayView.findViewById(R.id.main_anim_view_two);
            animDrawable = R.drawable.main_assistant_two;
            ViewGroup.LayoutParams lp2 = animView.getLayoutParams();
            // Same scaling with 225/375 and a 242:450 ratio: a 1080-pixel screen gives 648 by 348.
            lp2.width = 225 * MainApplication.getInstance().getScreenWidth() / 375;
            lp2.height = 242 * lp2.width / 450;
            animView.requestLayout();
        }

        animView.setVisibility(View.VISIBLE);
        animFinished = false;

        ImageLoadUtils.playGifOnce(context, animDrawable, animView, new ImageLoadUtils.OnAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                animView.setVisibility(View.GONE);
                animFinished = true;
            }
        });
    }
}
