/*
 * Hosts two list fragments built from the same `dynamicType` but with `sortType` 1 and 2, stacked
 * in one container and switched by hiding one and showing the other. Scroll callbacks from both
 * lists go through `scrollForwarder`, which passes them to the outer listener and slides the tab
 * bar and a stub view by changing their top margins between `shownTopMargin` (0) and
 * `hiddenTopMargin` (minus the bar height). One animator is shared by the snap, show and drag
 * paths, so a running animation blocks a new snap or show, and the next scroll cancels it. Tab
 * clicks report an event chosen by `dynamicType`, and the help button opens a dialog whose layout
 * also depends on it.
 */
package com.dalnezo.makefont.main.olddeprecated;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commview.WrapperView;

public class FontMainTabFragment extends Fragment implements View.OnClickListener,
        MainIndexFragment.ActivatableFragment {

    /**
     * Handed to both lists as their load callback; positions 1 and 2 match the `sortType` each
     * list was given.
     */
    interface TabSelectListener {
        void onTabSelected(int position);
    }
    private Context context;

    /**
     * Stays 0 when the fragment has no arguments; 0 reports no tab-click event and picks the
     * product help layout.
     */
    private int dynamicType;
    private int currentTab;
    private FontDraftListFragment hotFragment;
    private FontDraftListFragment newFragment;
    private View tabStubView;
    private RelativeLayout tabLayout;
    private TextView hotTab;
    private TextView newTab;
    private MainIndexFragment.ScrollListener listener;
    private int shownTopMargin = 0;
    /**
     * Set only after the tab bar's first layout pass. Until then both bounds are 0, so the drag
     * methods clamp every margin to 0.
     */
    private int hiddenTopMargin;

    private MainIndexFragment.ScrollListener scrollForwarder = new MainIndexFragment.ScrollListener() {
        // Shared by every animation below, so only one margin animation runs at a time.
        ObjectAnimator animator;

        @Override
        public void onScrollSettled() {
            if (listener != null) {
                listener.onScrollSettled();
                // Runs only when an outer listener is set, like every movement in this forwarder.
                animateTabLayoutToNearest();
            }
        }

        // Snaps a bar left between the bounds to the nearer one. With `hiddenTopMargin` -120 the
        // midpoint is -60: a margin of -50 animates back to 0, and -80 animates to -120. A bar
        // already at a bound is left alone.
        private void animateTabLayoutToNearest() {
            if (animator != null && animator.isRunning()) {
                return;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabLayout.getLayoutParams();
            if (lp.topMargin != shownTopMargin && lp.topMargin != hiddenTopMargin) {
                if (lp.topMargin > hiddenTopMargin / 2) {
                    // `WrapperView` is the animation target, so the animator needs it to expose a
                    // `topMargin` property.
                    animator = ObjectAnimator.ofInt(new WrapperView(tabLayout), "topMargin",
                            lp.topMargin, shownTopMargin).setDuration(150);
                    animator.start();
                } else {
                    animator = ObjectAnimator.ofInt(new WrapperView(tabLayout), "topMargin",
                            lp.topMargin, hiddenTopMargin).setDuration(150);
                    animator.start();
                }
            }
        }

        @Override
        public void onFling(int velocityX, int velocityY) {
            if (listener != null) {
                listener.onFling(velocityX, velocityY);
                moveTabStubDown(velocityX);
                animateTabLayoutToShown();
            }
        }

        // Only moves the bar down, over 300 ms, and only when it sits above the shown position.
        private void animateTabLayoutToShown() {
            if (animator != null && animator.isRunning()) {
                return;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabLayout.getLayoutParams();
            if (lp.topMargin < shownTopMargin) {
                animator = ObjectAnimator.ofInt(new WrapperView(tabLayout), "topMargin",
                        lp.topMargin, shownTopMargin).setDuration(300);
                animator.start();
            }
        }

        @Override
        public void onScrollBy(int dy) {
            if (listener != null) {
                listener.onScrollBy(dy);
                moveTabStubUp(dy);
                moveTabLayoutUp(dy);
            }
        }

        // Pulls the stub up by 40% of the scroll delta. The int `-=` on a double truncates toward
        // zero: a margin of 0 and dy 50 gives -20, while dy 3 gives -1.2, which becomes -1. The
        // result is then clamped at the hidden bound.
        private void moveTabStubUp(int dy) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabStubView.getLayoutParams();
            if (lp.topMargin == hiddenTopMargin) {
                return;
            }
            lp.topMargin -= ((double)dy) * 0.4;
            if (lp.topMargin < hiddenTopMargin) {
                lp.topMargin = hiddenTopMargin;
            }
            tabStubView.requestLayout();
        }

        // A drag that arrives while an animation runs only cancels it, so that event moves
        // nothing. The animation's end value is dropped and the margin keeps wherever it stopped.
        private void moveTabLayoutUp(int dy) {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
                return;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabLayout.getLayoutParams();
            if (lp.topMargin == hiddenTopMargin) {
                return;
            }
            lp.topMargin -= ((double)dy) * 0.4;
            if (lp.topMargin < hiddenTopMargin) {
                lp.topMargin = hiddenTopMargin;
            }
            tabLayout.requestLayout();
        }

        // Mirrors the upward move: it adds 40% of the value and clamps at the shown bound, so the
        // stub never drops below its resting place.
        private void moveTabStubDown(int dy) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabStubView.getLayoutParams();
            if (lp.topMargin == shownTopMargin) {
                return;
            }
            lp.topMargin += ((double)dy) * 0.4;
            if (lp.topMargin > shownTopMargin) {
                lp.topMargin = shownTopMargin;
            }
            tabStubView.requestLayout();
        }
    };

    private TabSelectListener tabSelectListener = new TabSelectListener() {
        @Override
        public void onTabSelected(int position) {
            if (position == 1) {
                hotFragment.setActive(false);
            } else if (position == 2) {
                newFragment.setActive(false);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        // Kept for the event reporter and the help dialog, which need a context while the fragment
        // is attached.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key defaults to 1 only when a bundle exists but lacks it.
            dynamicType = bundle.getInt("dynamicType", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_font_draft, container, false);
        tabStubView = view.findViewById(R.id.item_main_list_tab_stub);
        tabLayout = (RelativeLayout) view.findViewById(R.id.item_main_list_tab_layout);
        // The height is 0 before layout, so it is read in a posted runnable that runs after the
        // bar is measured.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                hiddenTopMargin = -tabLayout.getHeight();
            }
        });
        hotTab = (TextView) view.findViewById(R.id.item_main_list_tab_hot);
        hotTab.setOnClickListener(this);
        newTab = (TextView) view.findViewById(R.id.item_main_list_tab_new);
        newTab.setOnClickListener(this);
        view.findViewById(R.id.item_main_list_tab_help).setOnClickListener(this);

        // A view rebuilt for a fragment instance that kept its children removes the old lists
        // first. Without this, a second pair would be added into the same container, and the new
        // lists are refreshed at once.
        if (hotFragment != null && newFragment != null) {
            getChildFragmentManager().beginTransaction().remove(hotFragment).remove(newFragment).commit();
            createFragments();
            refreshFragments();
        } else {
            createFragments();
        }

        return view;
    }

    /**
     * The two lists differ only in `sortType`. Both share the forwarder and the load callback, so
     * scrolling either one moves the same tab bar.
     */
    private void createFragments() {
        hotFragment = new FontDraftListFragment();
        hotFragment.setScrollCallback(scrollForwarder);
        hotFragment.setLoadCallback(tabSelectListener);

        Bundle bundle = new Bundle();
        bundle.putInt("dynamicType", dynamicType);
        bundle.putInt("sortType", 1);
        hotFragment.setArguments(bundle);

        newFragment = new FontDraftListFragment();
        newFragment.setScrollCallback(scrollForwarder);
        newFragment.setLoadCallback(tabSelectListener);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("dynamicType", dynamicType);
        bundle1.putInt("sortType", 2);
        newFragment.setArguments(bundle1);

        // Both go into one container. Showing only one is left to `switchTab(1)`, which commits a
        // second transaction, so each rebuild of the view starts on tab 1.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.item_main_list_tab_content, hotFragment).add(R.id.item_main_list_tab_content, newFragment);
        transaction.commit();

        switchTab(1);
    }

    /**
     * Any position other than 1 or 2 commits an empty transaction, yet it still becomes
     * `currentTab`.
     */
    private void switchTab(int position) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (position) {
            case 1:
                transaction.hide(newFragment).show(hotFragment);
                break;
            case 2:
                transaction.hide(hotFragment).show(newFragment);
                break;
            default:
                break;
        }
        transaction.commit();
        this.currentTab = position;
    }

    /**
     * Only the text colours change here; the content is switched separately by `switchTab`.
     */
    private void updateTabColors(int position) {
        switch (position) {
            case 1:
                hotTab.setTextColor(getResources().getColor(R.color.black_333333));
                newTab.setTextColor(getResources().getColor(R.color.comm_grey));
                break;
            case 2:
                hotTab.setTextColor(getResources().getColor(R.color.comm_grey));
                newTab.setTextColor(getResources().getColor(R.color.black_333333));
                break;
            default:
                break;
        }
    }

    /**
     * Without this listener, `scrollForwarder` neither forwards anything nor moves the tab bar.
     */
    public void setScrollListener(MainIndexFragment.ScrollListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        // Each tab click recolours the labels, switches the content and reports an event id that
        // depends on both the tab and `dynamicType`. Any other type reports nothing.
        switch (v.getId()) {
            case R.id.item_main_list_tab_hot:
                updateTabColors(1);
                switchTab(1);
                switch (dynamicType) {
                    case 1:
                        EventReporter.reportEvent(context, null, 190);
                        break;
                    case 2:
                        EventReporter.reportEvent(context, null, 193);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.item_main_list_tab_new:
                updateTabColors(2);
                switchTab(2);
                switch (dynamicType) {
                    case 1:
                        EventReporter.reportEvent(context, null, 189);
                        break;
                    case 2:
                        EventReporter.reportEvent(context, null, 192);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.item_main_list_tab_help:
                // A new dialog is built on each click. Any `dynamicType` other than 1 falls
                // through to the product help layout.
                final Dialog dialog = new Dialog(context, R.style.dialog);
                if (dynamicType == 1) {
                    dialog.setContentView(R.layout.dialog_main_list_help_draft);
                } else {
                    dialog.setContentView(R.layout.dialog_main_list_help_product);
                }
                dialog.findViewById(R.id.find_banner_layout_help_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                Window window = dialog.getWindow();
                if (window != null) {
                    // Gravity is set on the window's attribute object before `show`.
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = Gravity.CENTER;
                }
                dialog.show();
                break;
            default:
                break;
        }
    }

    public void refreshFragments() {
        // Does nothing before the lists exist, so calling it early is harmless.
        if (hotFragment != null && newFragment != null) {
            hotFragment.setupIfReady();
            newFragment.setupIfReady();
        }
    }

    @Override
    public void setActive(boolean active) {
        // `hotTab` is set in `onCreateView`, so this skips calls made before the view exists. It
        // re-applies the remembered tab whatever value the flag has.
        if (hotTab != null) {
            setActiveTab(currentTab);
        }
    }

    /**
     * The lists must already exist. Values other than 1 or 2 change neither list.
     */
    public void setActiveTab(int tab) {
        if (tab == 1) {
            hotFragment.setActive(true);
            newFragment.setActive(false);
        } else if (tab == 2) {
            newFragment.setActive(true);
            hotFragment.setActive(false);
        }
    }
}
