/*
 * Builds and shows a bottom-anchored popup menu with one tappable text row per MenuItem2, and
 * slides it in and out. The caller sets the items and listener, then calls show, which rebuilds
 * the rows inside the work passed to ThreadManager. It then posts the window setup to the UI
 * thread through the Activity. animateIn and animateOut share itemsHeight as the slide distance,
 * and the animating flag keeps exit slides from overlapping; dismiss only happens when the exit
 * slide ends.
 */
package com.dalnezo.makefont.main.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.ThreadManager;

/**************************************
 * 弹出菜单
 ************************************/
public class PopupMenu extends PopupWindow {

    /**
     * One menu row: text is both displayed and compared when styling the row, and the whole object
     * is handed to the listener on tap.
     */
    public static class MenuItem2 {
        public String text;

        public int value;
    }

    @SuppressWarnings("unused")
    public interface OnItemClickListener {
        /**
         * Receives the item of a tapped row; show never calls it for the last row.
         */
        void onItemClick(MenuItem2 item);
    }

    private Context context;
    private View contentView;
    private OnItemClickListener listener;
    private MenuItem2[] items;
    /**
     * Slide distance in pixels for both animations, computed in show from the item count; it stays
     * 0 until show has run.
     */
    private int itemsHeight;
    private LinearLayout menuContainer;
    /**
     * True from the start to the end of the exit slide, so repeated close requests during that
     * time start no second slide.
     */
    private boolean animating;

    public PopupMenu(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(MenuItem2[] items) {
        this.items = items;
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        // Inflated without a parent; it only becomes the window content inside show.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_menu, null);
        menuContainer = contentView.findViewById(R.id.layout_popmenus);
    }

    /**
     * Nothing is shown when items is null or empty. Each call replaces the contents of
     * menuContainer with a new TextView per item.
     */
    public void show(View anchor) {
        // Guards the empty case, so itemsHeight and the rows are never built for zero items.
        if (items == null || items.length <= 0) {
            return;
        }

        // Views are built in this work item, but every PopupWindow call is posted back to the UI
        // thread below.
        ThreadManager.getInstance().executeWork(new Runnable() {

            @Override
            public void run() {
                // Each row counts as 60 dp plus 20 dp extra, converted to pixels; e.g. 3 items
                // give 200 dp, which is 400 px at a density of 2.
                itemsHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (items.length * 60 + 20), MainApplication.getInstance().getResources().getDisplayMetrics());
                Logger.logError("", "mAboutItemsHeight=" + itemsHeight);
                // One LayoutParams object with 5 dp margins on every side is shared by all rows.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, MainApplication.getInstance().getResources().getDisplayMetrics());
                params.setMargins(margin, margin, margin, margin);

                // Clears the rows of any earlier show so a second call does not append duplicates.
                menuContainer.removeAllViews();
                for (int i = 0; i < items.length; i++) {
                    final int position = i;
                    final MenuItem2 item = items[i];
                    TextView tv = new TextView(context);
                    tv.setLayoutParams(params);
                    tv.setText(item.text);
                    tv.setGravity(17);
                    // Only an exact match of this literal gets red text; every other row is black.
                    if (item.text.equals("删除字体")) {
                        tv.setTextColor(Color.RED);
                    } else {
                        tv.setTextColor(Color.BLACK);
                    }
                    tv.setBackgroundResource(R.drawable.selector_btn_menu_bg);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.size_20));
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            animateOut();
                            // The last row only closes the menu and never reaches the listener,
                            // which makes it act as a cancel entry.
                            if (listener != null && position != items.length - 1) {
                                listener.onItemClick(item);
                            }
                        }
                    });
                    menuContainer.addView(tv);
                }

                // Back key-down closes with the exit slide; returning true consumes every key
                // event, including key-up, while the menu has focus.
                contentView.findViewById(R.id.layout_popup_menu_main).setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        Logger.logError("", "on key down");
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                            animateOut();
                        }
                        return true;
                    }
                });
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setContentView(contentView);
                        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Focus is needed for the key listener above to receive the back key.
                        setFocusable(true);
                        // Transparent background, so only the inflated layout is visible.
                        ColorDrawable dw = new ColorDrawable(0);
                        setBackgroundDrawable(dw);

                        contentView.setOnTouchListener(new View.OnTouchListener() {
                            @SuppressLint({"ClickableViewAccessibility"})
                            @Override
                            public boolean onTouch(View arg0, MotionEvent arg1) {
                                // Top edge of the menu list; a finger lifted anywhere above it
                                // closes the menu, while touches below it are consumed without
                                // action.
                                int height = contentView.findViewById(R.id.layout_popmenus).getTop();
                                int y = (int) arg1.getY();
                                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                                    if (y < height) {
                                        animateOut();
                                    }
                                }
                                return true;
                            }
                        });

                        View parent = ((Activity) context).getWindow().getDecorView();
                        // Anchored at the bottom centre, raised by the status bar height in
                        // pixels.
                        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, getStatusBarHeight());
                        animateIn();
                    }
                });

            }
        });

    }

    /**************************************
     *
     * 入场动画
     *
     **************************************/
    private void animateIn() {

        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide-in, the window style is switched to style_popmenu and applied
                // with update(); then view_popup_back fades from 10% to full opacity in 200 ms.
                setAnimationStyle(R.style.style_popmenu);
                update();
                contentView.findViewById(R.id.view_popup_back).setVisibility(View.VISIBLE);
                AlphaAnimation showAnimal = new AlphaAnimation(0.1f, 1f);
                showAnimal.setDuration(200);
                showAnimal.setFillAfter(true);
                contentView.findViewById(R.id.view_popup_back).startAnimation(showAnimal);
            }

        };

        // Moves the menu list from itemsHeight pixels below its place up to its place in 200 ms,
        // slowing down at the end.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, itemsHeight, Animation.ABSOLUTE, 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(listener);
        menuContainer.startAnimation(animation);
    }

    /**************************************
     *
     * 出场动画
     *
     **************************************/
    private void animateOut() {
        // The window style is reset before the guard, so even an ignored call changes it.
        setAnimationStyle(R.style.style_popmenu_null);
        if (animating) {
            return;
        }

        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                dismiss();
            }

        };
        // Mirror of the entry slide, from its place down by itemsHeight; fillAfter keeps it hidden
        // until dismiss runs in onAnimationEnd.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, itemsHeight);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);

        menuContainer.startAnimation(animation);


    }

    private int getStatusBarHeight() {
        try {
            final Resources resources = MainApplication.getInstance().getResources();
            // Looks up the platform status bar dimension; a missing resource or any exception
            // yields 0, so the menu then sits flush at the bottom.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId != 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

}
