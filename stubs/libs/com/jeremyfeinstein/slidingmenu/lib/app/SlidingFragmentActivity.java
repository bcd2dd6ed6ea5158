// Stand-in for jfeinstein10 SlidingMenu (lib.app.SlidingFragmentActivity).
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Builds and attaches the menu on first call; the library does both during activity creation.
 */
public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            slidingMenu.attachToActivity(this);
        }
        return slidingMenu;
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }
}
