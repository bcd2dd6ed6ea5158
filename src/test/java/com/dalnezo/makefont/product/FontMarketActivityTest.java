/*
 * Robolectric test of choosing a market font for the editor through the category screen. Tapping a
 * font's status downloads it, posts it on EventBus and closes the screen with a result. Later, the
 * font's cover opens the detail screen, whose production-edit button picks the font the same way.
 * The test object subscribes to MessageEventFont only around the taps, so picked holds one event
 * per pick. runDownloadService starts the download service before the test, and the After method
 * releases it through a new FontDetailActivityTest.
 */
package com.dalnezo.makefont.product;

import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.click;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.runDownloadService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class FontMarketActivityTest extends AppTestBase {
    /**
     * Runs after every test, whether it passed or failed, so the download service does not carry
     * over to the next test.
     */
    @org.junit.After
    public void releaseDownloadService() { new com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest().releaseDownloadService(); }


    /**
     * Filled by onFont, one entry for each event delivered while this object is registered.
     */
    final List<MessageEventFont> picked = new ArrayList<>();

    @Subscribe
    public void onFont(MessageEventFont e) { picked.add(e); }

    /**
     * Collects every view with this id under root, root included, in depth-first order.
     */
    static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    @Test
    public void subjectFontDownloadsAndIsPickedForEditor() throws Exception {
        runDownloadService();
        int uid = signIn("5576001");
        FontMarketActivity market = Robolectric.buildActivity(FontMarketActivity.class).setup().get();
        View mroot = market.getWindow().getDecorView();
        assertTrue(waitFor(() -> !views(mroot, R.id.iv_font_category).isEmpty()));
        // The category icon's parent is the tappable item; tapping it starts the category screen
        // for a result.
        click((View) views(mroot, R.id.iv_font_category).get(0).getParent());
        Intent category = shadowOf(market).getNextStartedActivityForResult().intent;
        assertEquals(FontCategoryActivity.class.getName(), screenOf(category));

        FontCategoryActivity a = Robolectric.buildActivity(FontCategoryActivity.class, category).setup().get();
        View root = a.getWindow().getDecorView();
        assertTrue(waitFor(() -> views(root, R.id.item_font_market_status_layout).size() == 2));
        EventBus.getDefault().register(this);
        try {
            click(views(root, R.id.item_font_market_status_layout).get(0));
            // The second wait gives the download and the finish a further full wait period when
            // the first one runs out.
            assertTrue(waitFor(a::isFinishing) || waitFor(a::isFinishing));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The pick closes the screen with result code 10000 and posts one event for font 90001,
        // which is now in the local font store.
        assertEquals(10000, shadowOf(a).getResultCode());
        assertEquals(1, picked.size());
        assertEquals(90001, ((FontDetailItem) picked.get(0).getT()).getZiku_id());
        assertNotNull(LocalFontDao.getInstance().getFont("" + uid, "90001"));

        // the font's cover opens its detail; "use in a production" there picks it the same way, the file being here now
        FontCategoryActivity again = Robolectric.buildActivity(FontCategoryActivity.class, category).setup().get();
        View root2 = again.getWindow().getDecorView();
        assertTrue(waitFor(() -> views(root2, R.id.item_font_market_iv).size() == 2));
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        click(views(root2, R.id.item_font_market_iv).get(0));
        Intent detail = nextStarted();
        assertEquals(FontDetailActivity.class.getName(), screenOf(detail));
        // The detail is told it was opened from this entry point through from_activity 1.
        assertEquals(1, detail.getIntExtra("from_activity", 0));
        FontDetailActivity d = Robolectric.buildActivity(FontDetailActivity.class, detail).setup().get();
        assertTrue(waitFor(() -> d.findViewById(R.id.lv_html).getVisibility() == View.VISIBLE));
        EventBus.getDefault().register(this);
        try {
            click(d.findViewById(R.id.activity_font_detail_product_edit));
            // Picking from the detail closes both the detail and the category screen that opened
            // it.
            assertTrue(waitFor(again::isFinishing));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(d.isFinishing());
        assertEquals(10000, shadowOf(again).getResultCode());
        // The second pick adds one more event, again for font 90001.
        assertEquals(2, picked.size());
        assertEquals(90001, ((FontDetailItem) picked.get(1).getT()).getZiku_id());
    }
}
