/*
 * Shows the footer of an award event in one of three forms, chosen by how many fonts the event's
 * list holds: a single status line when there are none, one preview image with a status line for
 * one font, or a foldable vertical list for two or more. setAwardBean stores the bean and rebuilds
 * the views. onClick and animateFold then share footerFolded, the layout manager's scroll flag and
 * the seek bar's visibility to resize the list. For more than three fonts, a scroll listener and a
 * seek bar listener keep the list's scroll offset and the bar's 0–100 progress in step. Font picks
 * from the single-font row or from a list row reach ContinueWriteFontListener, and every handled
 * click is also passed on to the footer button listener.
 */
package com.dalnezo.makefont.main.event.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.commbean.AwardFontBean;
import com.dalnezo.makefont.commbean.FontCreatingItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commview.CustomLinearLayoutManager;
import com.dalnezo.makefont.main.event.AwardFooterAdapter;

public class AwardFooterView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private RelativeLayout noFontLayout;
    private TextView noFontText;
    private RelativeLayout oneFontLayout;
    private RelativeLayout oneFontJumpLayout;
    private TextView oneFontText;
    private ImageView oneFontPic;
    private RelativeLayout multipleFontLayout;
    private RelativeLayout multipleFoldOpenLayout;
    private ImageView multipleFoldIcon;
    private VerticalSeekBar bottomSeekBar;
    private RecyclerView multipleFontRecycler;
    private TextView multipleFontText;

    private View.OnClickListener footerButtonClickListener;
    private ContinueWriteFontListener continueWriteFontListener;
    private AwardFontBean awardBean;
    /**
     * Half the display density; it is passed as the scale to ImageLoadUtils when the single font's
     * preview image is drawn.
     */
    private float imageDensity;
    private AwardFooterAdapter fontAdapter;
    private CustomLinearLayoutManager layoutManager;
    /**
     * Screen width minus the width_180 dimension; the list is set to this width only while
     * activity_state is 1.
     */
    private int expandedWidth;
    /**
     * Reset to true each time the multiple-font layout is built. While it is true, a fold click
     * shrinks the layout to slideStep with expand false, and the next click grows it back to the
     * two- or three-row height with expand true.
     */
    private boolean footerFolded;

    /**
     * Both the height the multiple-font layout shrinks to and the scroll length that each font
     * beyond the third adds to slideDistance.
     */
    private int slideStep;

    private int twoItemHeight;
    private int threeItemHeight;

    // 相邻两次事件e1和e2，对应scrollThresholdPercent阈值，
    // 如果e2和e1的距离超过了scrollThresholdPercent(0~100)用于描述的百分比距离，
    // 则scrollY=e2，否则e2位置不变用于处理（忽略e2）
    private int scrollThresholdPercent = 3;
    /**
     * Scroll offset at the last seek bar update; moves shorter than the threshold are measured
     * from here and ignored.
     */
    private int lastScrollY;
    /**
     * Scroll range in pixels that maps to seek bar progress 0–100. It is only set when there are
     * more than three fonts, which keeps it above zero for the divisions below.
     */
    private int slideDistance;

    /**
     * Passes a tapped list row's font to continueWriteFontListener; a tap while that listener is
     * null is dropped.
     */
    private AwardFooterAdapter.ItemClickListener itemClickListener = new AwardFooterAdapter.ItemClickListener() {
        @Override
        public void onItemClick(FontCreatingItem fontBean) {
            if (continueWriteFontListener != null) {
                continueWriteFontListener.onFontSelected(fontBean);
            }
        }
    };


    public AwardFooterView(Context context) {
        this(context, null);
    }

    public AwardFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AwardFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        footerFolded = true;
        // For example, a density of 3.0 gives a scale of 1.5.
        imageDensity = context.getResources().getDisplayMetrics().density / 2.0f;

        expandedWidth = MainApplication.getInstance().getScreenWidth() - (int) getResources().getDimension(R.dimen.width_180);
        slideStep = (int) getResources().getDimension(R.dimen.width_60);

        twoItemHeight = (int) getResources().getDimension(R.dimen.width_120);
        threeItemHeight = (int) getResources().getDimension(R.dimen.width_180);

        initViews();
    }

    public void setOnFooterButtonClickListener(View.OnClickListener footerButtonClickListener) {
        this.footerButtonClickListener = footerButtonClickListener;
    }

    public void setContinueWriteFontListener(ContinueWriteFontListener continueWriteFontListener) {
        this.continueWriteFontListener = continueWriteFontListener;
    }

    /**
     * Receives the chosen font both from the single-font row and from list rows.
     */
    public interface ContinueWriteFontListener {
        void onFontSelected(FontCreatingItem fontBean);
    }


    private void initViews() {

        LayoutInflater.from(context).inflate(R.layout.award_event_footer, this);

        fontAdapter = new AwardFooterAdapter();
        layoutManager = new CustomLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        noFontLayout = (RelativeLayout) findViewById(R.id.rl_no_font);
        noFontText = (TextView) findViewById(R.id.tv_no_font);

        oneFontLayout = (RelativeLayout) findViewById(R.id.rl_one_font);
        oneFontJumpLayout = (RelativeLayout) findViewById(R.id.rl_one_font_jump);
        oneFontText = (TextView) findViewById(R.id.tv_one_font);
        oneFontPic = (ImageView) findViewById(R.id.iv_one_font_pic);

        multipleFontLayout = (RelativeLayout) findViewById(R.id.rl_multiple_font);
        multipleFoldOpenLayout = (RelativeLayout) findViewById(R.id.rl_multiple_fold_open);
        multipleFoldIcon = (ImageView) findViewById(R.id.iv_multiple_fold_open);
        multipleFontRecycler = (RecyclerView) findViewById(R.id.rv_multiple_font);
        multipleFontText = (TextView) findViewById(R.id.tv_multiple_font);

        bottomSeekBar = (VerticalSeekBar) findViewById(R.id.sb_award_bottom);
    }

    public void setAwardBean(AwardFontBean awardBean) {
        this.awardBean = awardBean;
        setView(awardBean);
    }

    /**
     * Hides all three layouts first, so a second call never leaves an earlier form showing.
     * activity_state values outside the handled cases leave the status text as the layout or an
     * earlier call set it.
     */
    private void setView(AwardFontBean awardBean) {
        noFontLayout.setVisibility(View.GONE);
        oneFontLayout.setVisibility(View.GONE);
        multipleFontLayout.setVisibility(View.GONE);

        // The no-font form returns early, so none of the list setup below runs.
        if (awardBean.zikulist == null || awardBean.zikulist.size() == 0) {
            noFontLayout.setVisibility(View.VISIBLE);
            switch (awardBean.activity_state) {
                case 1:
                    noFontText.setText("创作字体");
                    noFontText.setTextColor(getResources().getColor(R.color.blue_5796CC));
                    noFontText.setOnClickListener(this);
                    break;
                case 2:
                    noFontText.setText("参与时间已过");
                    noFontText.setTextColor(getResources().getColor(R.color.gray_b2b2b2));
                    break;
                case 4:
                case 3:
                    noFontText.setText("活动已结束");
                    noFontText.setTextColor(getResources().getColor(R.color.gray_b2b2b2));
                    break;
            }
            return;
        } else if (awardBean.zikulist.size() == 1) {
            oneFontLayout.setVisibility(View.VISIBLE);
            oneFontPic.setMaxWidth(MainApplication.getInstance().getScreenWidth() - (int) getResources().getDimension(R.dimen.width_170));
            ImageLoadUtils.displayScaledImage(context, oneFontPic, awardBean.zikulist.get(0).getTmpic(),
                    0, imageDensity, awardBean.zikulist.get(0).getZiku_name());
            oneFontJumpLayout.setOnClickListener(this);
            switch (awardBean.activity_state) {
                case 1:
                    oneFontText.setText("创作字体");
                    oneFontText.setTextColor(getResources().getColor(R.color.blue_5796CC));
                    oneFontText.setOnClickListener(this);
                    break;
                case 2:
                    oneFontText.setText("字体评选中…");
                    oneFontText.setTextColor(getResources().getColor(R.color.gray_b2b2b2));
                    break;
                case 4:
                case 3:
                    oneFontText.setText("遗憾，未选中");
                    oneFontText.setTextColor(context.getResources().getColor(R.color.gray_b2b2b2));
                    // For finished events a fontState of "3" keeps the not-selected text, and any
                    // other non-null value is shown through the award_event_selected format string
                    // in dark text.
                    if (awardBean.zikulist.get(0).getFontState() != null) {
                        switch (awardBean.zikulist.get(0).getFontState()) {
                            case "3":
                                oneFontText.setText("遗憾，未选中");
                                oneFontText.setTextColor(context.getResources().getColor(R.color.gray_b2b2b2));
                                break;
                            default:
                                oneFontText.setText(getResources().getString(R.string.award_event_selected, awardBean.zikulist.get(0).getFontState()));
                                oneFontText.setTextColor(context.getResources().getColor(R.color.black_333333));
                        }
                    }
                    break;
            }
        } else {
            multipleFontLayout.setVisibility(View.VISIBLE);
            // Exactly two fonts get the two-row height; three or more get the three-row height,
            // and anything past three is reached by scrolling.
            multipleFontLayout.getLayoutParams().height = (awardBean.zikulist.size() == 2 ? twoItemHeight : threeItemHeight);
            multipleFontLayout.requestLayout();
            footerFolded = true;
            multipleFoldOpenLayout.setOnClickListener(this);

            fontAdapter.setItemClickListener(itemClickListener);
            fontAdapter.setAwardType(awardBean.activity_state);
            fontAdapter.setFontList(awardBean.zikulist);

            if (awardBean.zikulist.size() > 3) {
                layoutManager.setScrollEnabled(true);
                bottomSeekBar.setVisibility(View.VISIBLE);

                // Example: 5 fonts give (5 - 3) * slideStep, two steps of scroll range.
                slideDistance = (awardBean.zikulist.size() - 3) * slideStep;
                Logger.logError("qHp", "slideDis = " + slideDistance);

                // Clears earlier listeners so repeated setAwardBean calls do not stack scroll
                // handlers on the same RecyclerView.
                multipleFontRecycler.clearOnScrollListeners();
                multipleFontRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int scrollY = getScrollYDistance();
                        // Converts the offset to a percent of slideDistance with integer division.
                        // Example: slideDistance 240 and a move from 0 to 10 px gives 100*10/240 =
                        // 4, above 3, so progress becomes 4.
                        if (Math.abs(100*(scrollY-lastScrollY)/slideDistance)>scrollThresholdPercent) {
                            bottomSeekBar.setProgress(100*scrollY/slideDistance);
                            lastScrollY = scrollY;
                        }
                    }
                });

                bottomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Maps progress back to pixels. Example: progress 50 of slideDistance 240
                        // gives 120, so from offset 100 the diff is 20, above the 7 px threshold,
                        // and the list scrolls 20 px.
                        int newTargetY = progress * slideDistance / 100;

                        int diff = newTargetY - getScrollYDistance();
                        // setProgress in the scroll listener also calls this method, but the
                        // target it yields sits within rounding of the current offset, so that
                        // echo normally stays under the threshold and does not scroll the list
                        // again.
                        if (Math.abs(diff) > scrollThresholdPercent * slideDistance / 100) {
                            multipleFontRecycler.scrollBy(0, diff);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            } else {
                layoutManager.setScrollEnabled(false);
                bottomSeekBar.setVisibility(View.GONE);
            }

            // The layout manager and adapter are attached only after the scroll flag and the
            // adapter data are set above.
            multipleFontRecycler.setLayoutManager(layoutManager);
            multipleFontRecycler.setAdapter(fontAdapter);

            switch (awardBean.activity_state) {
                case 1:
                    multipleFontText.setVisibility(View.VISIBLE);
                    multipleFontText.setOnClickListener(this);
                    // With activity_state 1, the list is narrowed to expandedWidth while the text
                    // view is shown.
                    multipleFontRecycler.getLayoutParams().width = expandedWidth;
                    multipleFontRecycler.requestLayout();
                    break;
                case 2:
                case 3:
                case 4:
                    multipleFontText.setVisibility(View.GONE);
                    break;
            }

        }
    }

    /**
     * Estimates the pixel offset as first visible position times that row's height, minus its top.
     * Example: position 2, height 60, top -15 gives 135. This relies on every row having the first
     * visible row's height and on one row being visible.
     */
    public int getScrollYDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) multipleFontRecycler.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.rl_one_font_jump:
                // A rapid repeat click returns here, before the footer button listener is called.
                if (AppUtil.isRapidClick())
                    return;
                if (awardBean.zikulist != null && awardBean.zikulist.size() == 1
                        && continueWriteFontListener != null) {
                    continueWriteFontListener.onFontSelected(awardBean.zikulist.get(0));
                }
                break;
            case R.id.rl_multiple_fold_open:
                if (AppUtil.isRapidClick())
                    return;
                if (awardBean.zikulist.size() == 2) {
                    //折叠/展开
                    animateFold(!footerFolded, multipleFontLayout, footerFolded ? slideStep : twoItemHeight);
                } else if (awardBean.zikulist.size() > 2) {
                    if (awardBean.zikulist.size() > 3) {
                        // Sets the bar to zero before resizing; through the seek bar listener,
                        // this scrolls the list back to its top.
                        bottomSeekBar.setProgress(0);
                    }
                    animateFold(!footerFolded, multipleFontLayout, footerFolded ? slideStep : threeItemHeight);
                }
                // Flipped after the animator starts; animateFold already holds its own copy of the
                // direction in expand.
                footerFolded = !footerFolded;
                break;
        }

        // Clicks on views with no case above, such as the status texts, are still passed to this
        // listener.
        if (footerButtonClickListener != null) {
            footerButtonClickListener.onClick(view);
        }

    }

    /**
     * Animates the layout's height from its current layout-param value to toHeight over 400 ms. It
     * sets the height and requests a layout on every frame. The fold icon stays hidden while the
     * animation runs.
     */
    private void animateFold(final boolean expand, final RelativeLayout layout, final int toHeight) {
        ValueAnimator valueAnimator
                = ValueAnimator.ofInt(layout.getLayoutParams().height, toHeight);
        valueAnimator.setDuration(400);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer integer = (Integer) valueAnimator.getAnimatedValue();
                System.out.println(integer);

                layout.getLayoutParams().height = integer.intValue();
                layout.requestLayout();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                multipleFoldIcon.setVisibility(View.GONE);
                // For more than three fonts the bar is shown during the animation in both
                // directions; only a finished collapse hides it again.
                if (awardBean.zikulist.size() > 3) {
                    bottomSeekBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After growing, scrolling is enabled only when some fonts lie beyond the third
                // row. After shrinking, scrolling is always off.
                if (expand) {
                    multipleFoldIcon.setBackground(getResources().getDrawable(R.drawable.icon_award_fold));
                    if (awardBean.zikulist.size() > 3) {
                        layoutManager.setScrollEnabled(true);
                    } else {
                        layoutManager.setScrollEnabled(false);
                    }
                } else {
                    if (awardBean.zikulist.size() > 3) {
                        bottomSeekBar.setVisibility(View.GONE);
                    }
                    multipleFoldIcon.setBackground(getResources().getDrawable(R.drawable.icon_award_open));
                    layoutManager.setScrollEnabled(false);
                }
                multipleFoldIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        valueAnimator.start();

    }


}
