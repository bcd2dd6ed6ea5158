/*
 * Robolectric tests of the font-browsing tab on the main screen: the banner, the recommended and
 * hottest lists with likes and search, paging of the newest list, and pull-to-refresh. Fonts are
 * first made on the server through MainTestBase.makeFont. A different user then opens the tab, and
 * the test finds rows by their shown text. frames and pull drive the main looper by hand for the
 * refresh gesture, because its animation never lets the looper go idle.
 */
package com.dalnezo.makefont.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.javaBean.JavaFontListHotNew.JavaFontListHotNewItem;
import com.dalnezo.makefont.main.search.ActivitySearch;
import com.dalnezo.makefont.main.view.TabLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;


public class MainFontsFragmentTest extends MainTestBase {

    /**
     * Climbs from the view showing the name to the nearest ancestor tagged with its adapter item;
     * returns null if the name is not shown.
     */
    private static View row(View list, String name) {
        View v = text(list, name);
        while (v != null && v.getTag(R.id.adapter_item_object) == null) v = (View) v.getParent();
        return v;
    }

    @Test
    public void showsBannerRecommendedAndHottestFontsWithLikesAndSearch() throws Exception {
        int author = signIn("5553001");
        String name = "热门字体" + author;
        makeFont(author, name, true);
        // The viewer is a second user, not the font's author.
        signIn("5553002");
        ActivityMainNew main = openMain(mainIntent());
        main.findViewById(R.id.activity_main_tab_show_font).performClick();
        View tab = tab(main, MainFontsFragment.class).getView();
        assertTrue(waitFor(() -> text(tab, name) != null));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.banner).getVisibility());
        assertTrue(((RecyclerView) tab.findViewById(R.id.fragment_main_fonts_header_list)).getAdapter().getItemCount() > 0);

        View row = row(tab, name);
        JavaFontListHotNewItem item = (JavaFontListHotNewItem) row.getTag(R.id.adapter_item_object);
        row.findViewById(R.id.iv_favour).performClick();
        assertTrue(waitFor(item::isZan));
        // One like from this viewer brings the count from 0 to "1".
        assertEquals("1", item.zanCount);

        tap(tab.findViewById(R.id.fl_search));
        Intent search = started(ActivitySearch.class);
        assertNotNull(search.getStringArrayListExtra("hot_list_data"));
    }

    @Test
    public void newestListPages() throws Exception {
        int author = signIn("5553003");
        int other = signIn("5553004");
        int third = signIn("5553006");
        // Makes 45 fonts: indices 0-19 by author, 20-39 by other and 40-44 by third. Every name
        // carries author's id, so "_44" is the most recently made.
        for (int i = 0; i < 45; i++) makeFont(i < 20 ? author : i < 40 ? other : third, "新字" + author + "_" + i, true);
        ActivityMainNew main = openMain(mainIntent());
        main.findViewById(R.id.activity_main_tab_show_font).performClick();
        View tab = tab(main, MainFontsFragment.class).getView();
        ((TabLayout) tab.findViewById(R.id.tab1)).getTabAt(1).select();
        // The newest list is the BottomFontListFragment created without arguments.
        BottomFontListFragment newest = (BottomFontListFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomFontListFragment && f.getArguments() == null).findFirst().orElse(null);
        assertNotNull(newest);
        View list = newest.getView();
        assertTrue(waitFor(() -> text(list, "新字" + author + "_44") != null));
        // The first page holds 20 fonts, even though more than 20 exist.
        assertEquals(20, ((XRecyclerView) views(list, R.id.lv_data).get(0)).getAdapter().getItemCount());
        XRecyclerView rv = (XRecyclerView) views(list, R.id.lv_data).get(0);
        // Scrolls past the last row, then reports an idle scroll state to trigger the list's
        // load-more.
        rv.scrollToPosition(rv.getAdapter().getItemCount() + 1);
        idle(300);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() >= 40));
        // Paged to the end, the short last page (these 45 fonts and the class's few others) shows too.
        for (int shown = 0; shown < rv.getAdapter().getItemCount(); ) {
            shown = rv.getAdapter().getItemCount();
            rv.scrollToPosition(shown + 1);
            idle(300);
            rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            int before = shown;
            waitFor(() -> rv.getAdapter().getItemCount() > before);
        }
        // The last page was short, so the total is not a multiple of the page size of 20.
        assertTrue(rv.getAdapter().getItemCount() % 20 != 0);
    }

    /** Runs the main looper frame by frame (16 ms each): the pull's scroll animation reposts itself, which idle() would run forever. */
    private static boolean frames(BooleanSupplier cond, int n) throws InterruptedException {
        // Each frame advances the clock by 16 ms, then runs at most 50 queued tasks. The cap keeps
        // the self-reposting animation from looping within one frame.
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < n; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int k = 0; k < 50 && !looper.isIdle(); k++) looper.runOneTask();
            if (cond.getAsBoolean()) return true;
            // The real sleep gives background threads time to post their results.
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Press at y=100, then 30 moves from 130 to 1000 in steps of 30 with one frame between each,
     * and release at 1000: a drag of 900 pixels.
     */
    private static void pull(View v) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 130; y <= 1000; y += 30) {
            frames(() -> false, 1);
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        int author = signIn("5553005");
        makeFont(author, "旧字" + author, true);
        ActivityMainNew main = openMain(mainIntent());
        main.findViewById(R.id.activity_main_tab_show_font).performClick();
        View tab = tab(main, MainFontsFragment.class).getView();
        ((TabLayout) tab.findViewById(R.id.tab1)).getTabAt(1).select();
        assertTrue(waitFor(() -> text(tab, "旧字" + author) != null));
        String added = "新加" + author;
        makeFont(author, added, true);
        idle(300);
        // The font added after the list loaded stays hidden until a refresh.
        assertNull(text(tab, added));
        pull(tab.findViewById(R.id.content_ptr_layout));
        // Allows up to 600 frames, about 9.6 s of simulated time, for the refreshed list to show
        // the new font.
        assertTrue(frames(() -> text(tab, added) != null, 600));
        // Runs two more seconds of frames so the refresh animation finishes before the test ends.
        frames(() -> false, 120);
    }
}
