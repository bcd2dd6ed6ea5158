/*
 * Tests the main screen's tabs and how it reacts to what its intent carries. This covers splash
 * ads by type, production, user, import and deep-link extras, the unread-message poll, the
 * double-back exit and the online config that fills in the sensitive-word file. Each test builds
 * an intent with mainIntent, opens it with openMain and looks up the started screen with started,
 * all from MainTestBase. The ad helper builds a SplashBean with a given type and URL.
 */
package com.dalnezo.makefont.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.SplashBean;
import com.dalnezo.makefont.commservice.NetChangeReceiver;
import com.dalnezo.makefont.htmlshow.EventShowActivty;
import com.dalnezo.makefont.main.event.ActivityBannerEvent;
import com.dalnezo.makefont.main.event.ActivityProductEvent;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.product.ProductDetailActivity;
import com.dalnezo.makefont.product.ProductEditActivity;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ActivityMainNewTest extends MainTestBase {

    /**
     * Title and act_name are fixed, so only type and URL vary between ads.
     */
    private static SplashBean ad(int type, String url) {
        SplashBean b = new SplashBean();
        b.setN_type(type);
        b.setAdurl(url);
        b.setTitle("活动");
        b.setAct_name("活动");
        return b;
    }

    @Test
    public void bottomButtonsSwitchTabs() throws Exception {
        signIn("5551001");
        ActivityMainNew main = openMain(mainIntent());
        ViewPager pager = main.findViewById(R.id.activity_main_viewpager);
        // The pager starts on page 0.
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.activity_main_tab_use_font).performClick();
        // The use-font tab is page 2 and the show-font tab page 1, and selecting one tab clears
        // the other's selected state.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.activity_main_tab_use_font).isSelected());
        main.findViewById(R.id.activity_main_tab_show_font).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.activity_main_tab_show_font).isSelected());
        assertFalse(main.findViewById(R.id.activity_main_tab_use_font).isSelected());
    }

    @Test
    public void splashAdOpensTheScreenItsTypeNames() throws Exception {
        signIn("5551002");
        // Type 1 opens the web screen with the ad URL as its url extra.
        openMain(mainIntent().putExtra("splashBean", ad(1, "http://event.example/a.html")));
        Intent web = started(EventShowActivty.class);
        assertEquals("http://event.example/a.html", web.getStringExtra("url"));
        // Type 5 opens the product event screen with the URL string as actID.
        openMain(mainIntent().putExtra("splashBean", ad(5, "77")));
        assertEquals("77", started(ActivityProductEvent.class).getStringExtra("actID"));
        // Type 99 is not handled and shows the old-version toast.
        openMain(mainIntent().putExtra("splashBean", ad(99, "1")));
        assertEquals("您的版本过低，无法参与当前活动", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashAdOfAFontOpensItsDetailFromTheServer() throws Exception {
        int author = signIn("5551003");
        // The nanoTime remainder (0 to 99999) gives each run a different font name.
        String fontId = makeFont(author, "广告字体" + System.nanoTime() % 100000, true);
        // Signing in a second user means the ad is opened by someone other than the font's author.
        signIn("5551004");
        openMain(mainIntent().putExtra("splashBean", ad(3, fontId)));
        Intent detail = started(FontDetailActivity.class);
        assertNotNull(detail);
        // The id only has to appear somewhere in the extras' string form, so the key used for it
        // does not matter here.
        assertTrue(detail.getExtras().toString().contains(fontId));
    }

    @Test
    public void productUserImportAndDeepLinkExtrasOpenTheirScreens() throws Exception {
        int me = signIn("5551005");
        // A production_id extra opens the product detail with the same id.
        openMain(mainIntent().putExtra("production_id", "31"));
        assertEquals("31", started(ProductDetailActivity.class).getStringExtra("production_id"));
        // A target_id equal to the signed-in user's own id opens the home page with isSelf true.
        openMain(mainIntent().putExtra("target_id", "" + me));
        Intent home = started(ActivityHomePage.class);
        assertTrue(home.getBooleanExtra("isSelf", false));
        openMain(mainIntent().putExtra("bk_import_font_name", "导入字体"));
        assertEquals("导入字体", started(ProductEditActivity.class).getStringExtra("bk_import_font_name"));
        // The deep link path event/12/detail opens the banner event with actID "12".
        openMain(mainIntent().setData(Uri.parse("makefont://event/12/detail")));
        assertEquals("12", started(ActivityBannerEvent.class).getStringExtra("actID"));
    }

    @Test
    public void unreadMessagePollSetsTheBadges() throws Exception {
        int fan = signIn("5551006");
        int me = signIn("5551007");
        ActivityMainNew main = openMain(mainIntent());
        View badge = tab(main, MakeFontFragment.class).getView().findViewById(R.id.tv_unread_message);
        // The badge starts hidden before anyone follows this user.
        assertEquals(View.GONE, badge.getVisibility());
        post("Friend/follow", "user_id", fan, "target_id", me, "state", 0);
        // Idles for 121000 ms, two minutes and one second, the time this test allows for the next
        // unread poll to run.
        idle(2 * 60 * 1000 + 1000);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void backTwiceExits() throws Exception {
        signIn("5551008");
        ActivityMainNew main = openMain(mainIntent());
        // The first back press only shows a toast and does not kill the process.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        // A second back press kills the process and finishes the screen.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlineConfigBringsTheSensitiveWordPack() throws Exception {
        // An empty path means no word pack has been fetched yet.
        FontConfig.getInstance().setSensitiveWordFilePath(""); // a fresh install
        signIn("5551009");
        openMain(mainIntent());
        assertTrue(waitFor(() -> !FontConfig.getInstance().getSensitiveWordFilePath().isEmpty()));
        // The path must name a non-empty file, not just be set.
        assertTrue(new File(FontConfig.getInstance().getSensitiveWordFilePath()).length() > 0);
    }

    @Test
    public void aNetworkChangeAfterTheFirstRefreshesTheOnlineConfig() throws Exception {
        FontConfig.getInstance().setSensitiveWordFilePath("");
        signIn("5551010");
        NetChangeReceiver receiver = new NetChangeReceiver();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The first connectivity broadcast leaves the path empty even after a second of idling, so
        // it does not refresh the config.
        receiver.onReceive(RuntimeEnvironment.getApplication(), change);
        idle(1000);
        assertEquals("", FontConfig.getInstance().getSensitiveWordFilePath());
        // The second broadcast triggers the refresh that sets the path.
        receiver.onReceive(RuntimeEnvironment.getApplication(), change);
        assertTrue(waitFor(() -> !FontConfig.getInstance().getSensitiveWordFilePath().isEmpty()));
    }
}
