/*
 * Collapses and expands the fragment's title bar in response to scroll callbacks from the pages.
 * onScrollBy shrinks the bar toward width_49 and the selected title toward 18sp in proportion to
 * dy. onFling grows them toward width_60 and 24sp. onScrollSettled snaps a half-way bar to the
 * nearer end with an 80ms animation and records titleCollapsed, which the fragment's tab listeners
 * read. Every text-size change also resets the tab strip's top padding to baseTabHeight minus the
 * current text height, keeping titles bottom-aligned.
 */
package com.dalnezo.makefont.main.olddeprecated;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.main.view.TabLayout;

class TabScrollHandler extends MainIndexFragment.ScrollHandler {
    /**
     * Used for both snap animations and for the divider delay, so the divider changes as the
     * animation ends.
     */
    int animationDuration = 80;
    /**
     * The rates are in title pixels or sp per scrolled pixel. Example: dy 100 shrinks the bar by
     * 9px and the text by 4sp, and expandRate 0.28 grows the bar by 28px for the same dy.
     */
    float collapseRate = 0.09f;
    float shrinkRate = 0.04f;
    float expandRate = 0.28f;
    float growRate = 0.04f;
    final MainIndexFragment fragment;

    TabScrollHandler(MainIndexFragment fragment) {
        // A qualified superclass constructor call, needed because ScrollHandler is an inner class
        // of MainIndexFragment.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onScrollBy(int dy) {
        ViewGroup.LayoutParams layoutParams = fragment.titleBar.getLayoutParams();
        int targetVal = fragment.getResources().getDimensionPixelSize(R.dimen.width_49);
        float height = layoutParams.height;

        // Positive dy lowers the height, clamped so it never drops below width_49. Example: 150px
        // minus 100*0.09 gives 141px.
        if (height > targetVal) {
            float y = height - dy * collapseRate;
            height = y < targetVal ? targetVal : y;
            layoutParams.height = (int) height;
            fragment.titleBar.requestLayout();
        }

        TabLayout.Tab tabAt = fragment.tabLayout.getTabAt(fragment.tabLayout.getSelectedTabPosition());
        if (tabAt != null) {
            View tab1 = tabAt.getCustomView();
            if (tab1 instanceof TextView) {
                TextView tabTextView = (TextView) tab1;
                float textSize = ScreenUtil.px2sp(fragment.context, tabTextView.getTextSize());
                // The text only shrinks while it is above 18sp, and the result is clamped at 18.
                if (textSize > 18) {
                    textSize -= dy * shrinkRate;
                    tabTextView.setTextSize(textSize < 18 ? 18 : textSize);
                    int textHeight = tabTextView.getHeight();
                    if (fragment.baseTabHeight == 0) {
                        fragment.baseTabHeight = textHeight;
                    }
                    int dyPadding = fragment.baseTabHeight - textHeight;
                    View childAt = fragment.tabLayout.getChildAt(0);
                    childAt.setPadding(0, dyPadding, 0, childAt.getPaddingBottom());
                }
            }
        }
        //show divider once the title is fully collapsed
        if (height == targetVal && fragment.tabDivider.getVisibility() != View.VISIBLE) {
            fragment.tabDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFling(int dy, int velocity) {
        //fast flings do not expand the title
        if (velocity > 500) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = fragment.titleBar.getLayoutParams();
        int targetVal = fragment.getResources().getDimensionPixelSize(R.dimen.width_60);
        float height = layoutParams.height;

        if (height < targetVal) {
            float y = height + dy * expandRate;
            // Velocity 0 snaps straight to width_60. Otherwise the bar grows by dy*0.28, capped at
            // width_60. Example: 130px with dy 20 gives 135.6px, stored as 135.
            height = velocity != 0 && y <= targetVal ? y : targetVal;
            layoutParams.height = (int) height;
            fragment.titleBar.requestLayout();
        }

        TabLayout.Tab tabAt = fragment.tabLayout.getTabAt(fragment.tabLayout.getSelectedTabPosition());
        if (tabAt != null) {
            View tab1 = tabAt.getCustomView();
            if (tab1 instanceof TextView) {
                TextView tabTextView = (TextView) tab1;
                float textSize = ScreenUtil.px2sp(fragment.context, tabTextView.getTextSize());
                if (textSize < 24) {
                    textSize += dy * growRate;
                    // Velocity 0 also jumps the text to 24sp and sets the top padding to 0, while
                    // other flings use the height-based offset.
                    tabTextView.setTextSize(velocity == 0 || textSize > 24 ? 24 : textSize);
                    int textHeight = tabTextView.getHeight();
                    if (fragment.baseTabHeight == 0) {
                        fragment.baseTabHeight = textHeight;
                    }
                    int dyPadding = fragment.baseTabHeight - textHeight;
                    ViewGroup childAt = (ViewGroup) fragment.tabLayout.getChildAt(0);
                    childAt.setPadding(0, velocity == 0 ? 0 : dyPadding, 0, childAt.getPaddingBottom());
                }
            }
        }
        //hide divider
        if (fragment.tabDivider.getVisibility() != View.INVISIBLE) {
            fragment.tabDivider.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onScrollSettled() {
        final ViewGroup.LayoutParams layoutParams = fragment.titleBar.getLayoutParams();
        int targetValMin = fragment.getResources().getDimensionPixelSize(R.dimen.width_49);
        int targetValMax = fragment.getResources().getDimensionPixelSize(R.dimen.width_60);
        // The midpoint rule: heights below min plus half the range collapse, and the rest expand,
        // with integer division. Example: min 130 and max 160 give a threshold of 145.
        int contentDis = targetValMax - targetValMin;
        float height = layoutParams.height;
        // At either exact end, only the state flag is recorded and nothing is animated.
        if (height == targetValMin) {
            fragment.titleCollapsed = true;
            return;
        } else if (height == targetValMax) {
            fragment.titleCollapsed = false;
            return;
        }
        if (height < targetValMin + contentDis / 2) {
            ValueAnimator ofInt = ValueAnimator.ofInt(layoutParams.height, targetValMin);
            ofInt.setTarget(fragment.titleBar);
            ofInt.setDuration(animationDuration);
            ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.height = (int) animation.getAnimatedValue();
                    fragment.titleBar.requestLayout();
                }
            });
            ofInt.start();

            TabLayout.Tab tabAt = fragment.tabLayout.getTabAt(fragment.tabLayout.getSelectedTabPosition());
            if (tabAt != null) {
                View tab1 = tabAt.getCustomView();
                if (tab1 instanceof TextView) {
                    final TextView tabTextView = (TextView) tab1;
                    float textSize = ScreenUtil.px2sp(fragment.context, tabTextView.getTextSize());
                    if (textSize > 18) {
                        ValueAnimator ofFloat = ValueAnimator.ofFloat(textSize, 18);
                        ofFloat.setTarget(tabTextView);
                        ofFloat.setDuration(animationDuration);
                        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Float value = (Float) animation.getAnimatedValue();
                                tabTextView.setTextSize(value);
                                int textHeight = tabTextView.getHeight();
                                if (fragment.baseTabHeight == 0) {
                                    fragment.baseTabHeight = textHeight;
                                }
                                int dy = fragment.baseTabHeight - textHeight;
                                View childAt = fragment.tabLayout.getChildAt(0);
                                childAt.setPadding(0, dy, 0, childAt.getPaddingBottom());
                            }
                        });
                        ofFloat.start();
                    }
                }
            }
            //show divider after the animation
            if (fragment.tabDivider.getVisibility() != View.VISIBLE) {
                // Delayed by animationDuration so the divider shows when the bar finishes
                // collapsing.
                fragment.tabDivider.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.tabDivider.setVisibility(View.VISIBLE);
                    }
                }, animationDuration);
            }
            // The flag is set at once, before the animation finishes, so tab taps during the
            // animation already use collapsed styling.
            fragment.titleCollapsed = true;

        } else {
            ValueAnimator ofInt = ValueAnimator.ofInt(layoutParams.height, targetValMax);
            ofInt.setTarget(fragment.titleBar);
            ofInt.setDuration(animationDuration);
            ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.height = (int) animation.getAnimatedValue();
                    fragment.titleBar.requestLayout();
                }
            });
            ofInt.start();

            TabLayout.Tab tabAt = fragment.tabLayout.getTabAt(fragment.tabLayout.getSelectedTabPosition());
            if (tabAt != null) {
                View tab1 = tabAt.getCustomView();
                if (tab1 instanceof TextView) {
                    final TextView tabTextView = (TextView) tab1;
                    float textSize = ScreenUtil.px2sp(fragment.context, tabTextView.getTextSize());
                    if (textSize < 24) {
                        ValueAnimator ofFloat = ValueAnimator.ofFloat(textSize, 24);
                        ofFloat.setTarget(tabTextView);
                        ofFloat.setDuration(animationDuration);
                        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Float value = (Float) animation.getAnimatedValue();
                                tabTextView.setTextSize(value);
                                int textHeight = tabTextView.getHeight();
                                if (fragment.baseTabHeight == 0) {
                                    fragment.baseTabHeight = textHeight;
                                }
                                int dy = fragment.baseTabHeight - textHeight;
                                ViewGroup childAt = (ViewGroup) fragment.tabLayout.getChildAt(0);
                                childAt.setPadding(0, dy, 0, childAt.getPaddingBottom());
                            }
                        });
                        ofFloat.start();
                    }
                }
            }
            //hide divider after the animation
            if (fragment.tabDivider.getVisibility() != View.INVISIBLE) {
                fragment.tabDivider.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.tabDivider.setVisibility(View.INVISIBLE);
                    }
                }, animationDuration);
            }
            // Same as the collapse branch: the flag is cleared immediately, while the bar and text
            // are still animating.
            fragment.titleCollapsed = false;
        }
    }

    @Override
    void hideTabDivider() {
        //hide divider
        if (fragment.tabDivider.getVisibility() != View.INVISIBLE) {
            fragment.tabDivider.setVisibility(View.INVISIBLE);
        }
    }
}
