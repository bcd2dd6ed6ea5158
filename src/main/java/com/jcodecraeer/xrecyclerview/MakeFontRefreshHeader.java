/*
 * A pull-to-refresh header whose visible height is the height of an inflated child layout, driven
 * by its owner: onMove adds drag deltas, releaseAction decides on release whether to start
 * refreshing, and refreshComplete ends a refresh. The state field moves from NORMAL to
 * RELEASE_TO_REFRESH while the drag passes headerHeight, to REFRESHING on release, then to DONE
 * and back to NORMAL through reset. Height changes outside a drag go through smoothScrollTo, a 300
 * ms animation. headerHeight is measured once in init and serves both as the release threshold and
 * as the height held while refreshing.
 */
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MakeFontRefreshHeader extends LinearLayout {
    private LinearLayout headerLayout;
    private View contentView;
    //箭头的图片
    private ImageView loadingImage;

    private TextView statusText;//用于显示 【下拉刷新】,【正在刷新】文本


    //状态
    private int state = 0;
    /**
     * State codes are ordered, and onMove and releaseAction compare them with < and <=, so the
     * order must be kept.
     */
    private final int STATE_NORMAL = 0;
    private final int STATE_RELEASE_TO_REFRESH = 1;
    private final int STATE_REFRESHING = 2;
    private final int STATE_DONE = 3;
    //头部高度
    public int headerHeight;

    public MakeFontRefreshHeader(Context context) {
        super(context);
        init();
    }

    public MakeFontRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    @SuppressLint("InflateParams")
    private void init() {
        headerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.make_font_listview_header, null);
        contentView = headerLayout.findViewById(R.id.font_listview_header_content);

        //设置根部局的布局参数
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);
        // The child starts at height 0, so the header is hidden until onMove or setVisibleHeight
        // grows it.
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);

        // Lookups on this view find the child's views because headerLayout was already added.
        loadingImage = findViewById(R.id.font_listview_header_loading_iv);
        statusText = findViewById(R.id.font_refresh_status_textview);

        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerHeight = getMeasuredHeight();
    }

    /**
     * 设置头部距离顶部的高度
     *
     * @param margin marginTop 的值
     */
    public void setHeaderTopHeight(int margin) {
        // The cast assumes contentView sits in a LinearLayout inside the inflated header.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        lp.topMargin = margin;
        contentView.setLayoutParams(lp);
    }

    public void setState(int state) {
        // A repeated state is ignored, so the animation is not restarted and no extra scroll is
        // started.
        if (state == this.state) return;
        if (state == STATE_NORMAL && this.state == STATE_DONE) {
            loadingImage.setImageResource(R.drawable.ic_empty);
        }

        // Entering REFRESHING animates the height from its current value to headerHeight.
        if (state == STATE_REFRESHING) {
            smoothScrollTo(headerHeight);
        }

        switch (state) {
            case STATE_NORMAL:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.listview_header_hint_normal);
                loadingImage.setImageResource(R.drawable.ic_empty);
                break;
            case STATE_RELEASE_TO_REFRESH:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.listview_header_hint_release);
                loadingImage.setImageResource(R.drawable.ic_empty);
                break;
            case STATE_REFRESHING:
                loadingImage.setImageResource(R.drawable.loading_refresh);
                // Needs loading_refresh to be an animation-list drawable, or the cast throws.
                AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
                drawable.setOneShot(false);
                drawable.start();

                statusText.setVisibility(View.GONE);
                statusText.setText("");
                break;
            case STATE_DONE:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("");
                break;
            default:
                break;
        }
        // The state is stored only after the switch, so the checks above still compare against the
        // previous state.
        this.state = state;
    }


    public void setProgressStyle(int style) {

    }

    public void setArrowImageView(int resid) {
    }

    public int getState() {
        return state;
    }

    public void refreshComplete() {
        // DONE is shown for 200 ms, then reset shrinks the header and sets NORMAL 500 ms later,
        // about 700 ms after this call; new Handler() needs a thread with a Looper, such as the UI
        // thread.
        setState(STATE_DONE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                reset();
            }
        }, 200);
    }

    /**
     * 设置header view 的高度
     */
    public void setVisibleHeight(int height) {
        // Negative heights are clamped to 0, because -1 and -2 in layout params would mean
        // MATCH_PARENT and WRAP_CONTENT.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        lp.height = height;
        headerLayout.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        return lp.height;
    }

    /**
     * 设置 高度 在下拉过程中
     *
     * @param delta float  每次下拉 的时候 的y轴 移动值
     */
    public void onMove(float delta) {
        // A hidden header only grows on a downward delta; once visible, negative deltas shrink it,
        // e.g. height 30 with delta -40 gives -10, clamped to 0.
        if (getVisibleHeight() > 0 || delta > 0) {
            //高度的叠加
            setVisibleHeight((int) delta + getVisibleHeight());
            //状态改变
            if (state <= STATE_RELEASE_TO_REFRESH) { // 未处于刷新状态，更新箭头
                // Only NORMAL and RELEASE_TO_REFRESH follow the drag; with headerHeight 100,
                // height 120 gives RELEASE_TO_REFRESH and 90 gives NORMAL, while during REFRESHING
                // or DONE only the height changes.
                if (getVisibleHeight() > headerHeight) {
                    setState(STATE_RELEASE_TO_REFRESH);
                } else {
                    setState(STATE_NORMAL);
                }
            }
        }
    }

    /**
     * 回弹
     * true 表示执行下拉刷新，false不执行
     */
    public boolean releaseAction() {
        boolean isOnRefresh = false;
        int height = getVisibleHeight();
        // Refresh starts only when the header is pulled past headerHeight and is not already
        // refreshing or done; only then does the method return true.
        if (height > headerHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        // Without a refresh the header springs back to 0; during one, whether new or already
        // running, it settles at headerHeight.
        if (state != STATE_REFRESHING) {
            smoothScrollTo(0);
        }

        if (state == STATE_REFRESHING) {
            smoothScrollTo(headerHeight);
        }
        return isOnRefresh;
    }

    /**
     * 恢复原始状态
     */
    public void reset() {
        smoothScrollTo(0);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setState(STATE_NORMAL);
            }
        }, 500);

    }

    /**
     * 每次下拉超出高度的时候。回弹一定回弹的固定高度
     *
     * @param desth 回弹的固定高度
     */
    private void smoothScrollTo(int desth) {
        // Animates from the current height to desth, and each frame writes the value back through
        // setVisibleHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), desth);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
