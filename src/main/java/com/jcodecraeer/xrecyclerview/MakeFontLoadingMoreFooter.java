/*
 * A footer row for a RecyclerView list that inflates a layout holding a content area, an animated
 * progress image and a hint text. setState picks which of these is shown from an integer code, and
 * clicking the hint calls the registered OnFailReLoadListener. collapse, expand and showHint
 * change the content area's height through its layout params, and setFooterPadding sets its
 * vertical padding.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MakeFontLoadingMoreFooter extends LinearLayout {

    private ImageView progressBar;
    private TextView hintView;
    private View footerContent;
    private OnFailReLoadListener failReLoadListener;

    public MakeFontLoadingMoreFooter(Context context) {
        super(context);
        init();
    }

    public MakeFontLoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setGravity(Gravity.CENTER);
        // RecyclerView.LayoutParams let this view be handed straight to a RecyclerView as an item
        // view, filling the width.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Inflated without a parent, so the root's layout_ attributes are not applied, and addView
        // below gives it this LinearLayout's default params.
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.make_font_listview_footer, null);
        footerContent = footer.findViewById(R.id.xrecyclerview_footer_content);
        progressBar = footer.findViewById(R.id.xrecyclerview_footer_progressbar);
        hintView = footer.findViewById(R.id.xrecyclerview_footer_hint_textview);
        // The listener field is read at click time, so it can be set after init; until then a
        // click does nothing.
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击刷新
                if (failReLoadListener != null) {
                    failReLoadListener.onFailReLoad();
                }
            }
        });
        addView(footer);
    }

    public void setFooterPadding(int top, int bottom) {
        // Left and right padding are forced to 0, replacing any horizontal padding from the
        // layout.
        footerContent.setPadding(0, top, 0, bottom);
    }


    /**
     * 设置失败加载监听
     */
    public void setOnFailReLoadListener(OnFailReLoadListener onFailReLoadListener) {
        failReLoadListener = onFailReLoadListener;
    }


    /**
     * Codes 0 to 3 are handled and any other value leaves the views as they are; no state is
     * stored, so calling 0 twice restarts the animation.
     */
    public void setState(int state) {
        Log.e("test", "setState=" + state);
        switch (state) {
            case 0:
                hintView.setVisibility(GONE);

                progressBar.setVisibility(VISIBLE);
                progressBar.setImageResource(R.drawable.loading_refresh);
                // The cast needs loading_refresh to be an animation-list drawable, otherwise it
                // throws ClassCastException.
                AnimationDrawable drawable1 = (AnimationDrawable) progressBar.getDrawable();
                drawable1.setOneShot(false);
                drawable1.start();

                this.setVisibility(View.VISIBLE);
                break;
            case 1:
                hintView.setVisibility(VISIBLE);
                hintView.setText("加载完成");

                progressBar.setVisibility(View.GONE);
                // The hint text is set, but the whole footer is hidden, so the text only appears
                // once a later state makes the footer visible again.
                this.setVisibility(View.GONE);
                break;
            case 2:
                hintView.setVisibility(VISIBLE);
                hintView.setText("查看更多");

                progressBar.setVisibility(View.GONE);
                this.setVisibility(View.VISIBLE);
                break;
            case 3:
                hintView.setVisibility(VISIBLE);
                hintView.setText("查看更多");
                progressBar.setVisibility(View.GONE);
                this.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void collapse() {
        // The cast assumes footerContent sits in a LinearLayout; height 0 hides the content while
        // the footer itself keeps its visibility.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.height = 0;
        footerContent.setLayoutParams(lp);
    }

    public void expand() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        footerContent.setLayoutParams(lp);
    }


    /**
     * Expands the content like expand and shows the given text in place of the progress image; the
     * footer's own visibility is not touched, so after state 1 it stays hidden.
     */
    public void showHint(String content){
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        footerContent.setLayoutParams(lp);
        progressBar.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(content);
    }

    public void setNoMoreHint(String hint) {
    }

    public void setLoadingHint(String hint) {
    }

    public void setLoadingDoneHint(String hint) {
    }

    public void setProgressStyle(int progressStyle) {
    }


    public interface OnFailReLoadListener {
        void onFailReLoad();
    }

}
