/*
 * Robolectric tests for the user homepage. openHome starts the page with isSelf and targetUserId,
 * waits for its header and drains started activities, and other test classes reuse it. The tests
 * cover following and unfollowing someone else, with fan counts and state reloaded from the
 * server, and the links on one's own page. The last test seeds a font and a product through direct
 * server calls with post, finds their rows on the works and fonts tabs with row, and likes, shares
 * and opens them.
 */
package com.dalnezo.makefont.personal;

import static com.dalnezo.makefont.login.LoginMainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;

import com.dalnezo.makefont.product.ProductDetailActivity;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ActivityHomePageTest extends AppTestBase {
    /**
     * Draining started activities here means a later getNextStartedActivity returns only what the
     * caller's actions start.
     */
    public static ActivityHomePage openHome(int target, boolean self) throws InterruptedException {
        ActivityHomePage home = start(new Intent(RuntimeEnvironment.getApplication(), ActivityHomePage.class)
                .putExtra("isSelf", self).putExtra("targetUserId", target));
        // The wait's result is ignored, so the page is returned even if the header never becomes
        // visible.
        waitFor(() -> home.findViewById(R.id.home_page_header).getVisibility() == View.VISIBLE);
        drainStarted();
        return home;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void followAndUnfollowAnotherUserFromTheirHomepage() throws Exception {
        int other = signIn("5550600");
        signIn("5550601");
        // A known own name is set so the test can tell whether opening another user's page
        // overwrites it.
        UserInfo.getInstance().setPhoneNumber("本人");
        ActivityHomePage home = openHome(other, false);
        assertEquals("关注", text(home, R.id.tv_relation));
        assertEquals("本人", UserInfo.getInstance().getPhoneNumber()); // another's name is not taken as one's own
        // Keeps the fan count text before following, so the change and its reversal can be
        // compared.
        String fansBefore = text(home, R.id.tv_fans);
        pause();
        home.findViewById(R.id.ll_relation).performClick();
        assertTrue(waitFor(() -> "已关注".equals(text(home, R.id.tv_relation))));
        assertTrue(!fansBefore.equals(text(home, R.id.tv_fans)));
        // A new instance shows the relation loaded from the server.
        assertEquals("已关注", text(openHome(other, false), R.id.tv_relation));

        pause();
        home.findViewById(R.id.ll_relation).performClick();
        // Unfollowing asks for confirmation, and the dialog's positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(waitFor(() -> "关注".equals(text(home, R.id.tv_relation))));
        // After unfollowing, the fan count text is back to what it was before following.
        assertEquals(fansBefore, text(home, R.id.tv_fans));
        assertEquals("关注", text(openHome(other, false), R.id.tv_relation));
    }

    @Test
    public void ownHomepageOpensProfileAvatarAndLists() throws Exception {
        int me = signIn("5550610");
        ActivityHomePage home = openHome(me, true);
        pause();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_edit_info).getVisibility());
        home.findViewById(R.id.tv_edit_info).performClick();
        assertEquals(ActivityPersonal.class.getName(), screenOf(shadowOf(home).getNextStartedActivity()));
        pause();
        home.findViewById(R.id.iv_user_img).performClick();
        Intent img = shadowOf(home).getNextStartedActivity();
        assertEquals(SpaceImageDetailActivity.class.getName(), screenOf(img));
        // The avatar URL points at the test server.
        assertTrue(img.getStringExtra("imgUrl").startsWith(server.baseUrl()));
        // Starts the image screen as well, so it must open from that intent.
        start(img);
        pause();
        home.findViewById(R.id.tv_fans).performClick();
        Intent fans = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityFavorAndFansMvvm.class.getName(), screenOf(fans));
        // The fans link marks the list as fans and targets this user.
        assertTrue(fans.getBooleanExtra("isFans", false));
        assertEquals(me, fans.getIntExtra("targetUserId", 0));
    }

    /** A call to the replacement, as the author's own device would make it. */
    public static JsonObject post(String call, Object... kv) throws Exception {
        // kv alternates keys and values, and every value is turned into a string and URL-encoded
        // as UTF-8. For example, ("user_id", 7, "s_name", "a b") gives "user_id=7&s_name=a+b". An
        // odd count throws an index error.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode("" + kv[i + 1], "UTF-8"));
        // Every call goes to the server's base URL plus "/mobile.php/" plus the call path.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/mobile.php/" + call).openConnection();
        // Enabling output makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(b.toString().getBytes("UTF-8"));
        // The whole reply is read as UTF-8 and parsed as one JSON object, and a reply that is not
        // an object throws.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
    }

    /** The list row holding a text that starts with prefix, or null. */
    private static View row(View v, String prefix) {
        // Depth-first search for a TextView whose text starts with prefix, which then climbs to
        // the first ancestor holding the item image layout.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
            while (v != null && v.findViewById(R.id.homepage_item_image_layout) == null) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(((ViewGroup) v).getChildAt(i), prefix);
            if (r != null) return r;
        }
        return null;
    }

    private static String count(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void worksAndFontsTabsListLikeShareAndOpenDetail() throws Exception {
        int author = signIn("5550620");
        // The font is created, given a complete_count of 50 and passed through update_state. After
        // this the fonts tab lists it.
        String font = post("Handziku/s_ziku", "user_id", author, "ziku_name", "主页字" + author).get("ziku_id").getAsString();
        post("Handziku/update_dzziku", "user_id", author, "ziku_id", font, "complete_count", 50);
        post("Handziku/update_state", "user_id", author, "ziku_id", font);
        String prod = post("Sjproduction/s_production", "user_id", author).get("id").getAsString();
        post("Sjproduction/update_production", "user_id", author, "production_id", prod, "s_name", "主页作品" + author, "surface_size", "600_800");
        signIn("5550621");
        // Registers a package named as WeChat, so the share dialog's WeChat entry has an installed
        // app to act on.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        ActivityHomePage home = openHome(author, false);

        View[] w = new View[1];
        // Product rows show the name between '#' marks, so the prefix includes them to avoid
        // matching other text.
        assertTrue(waitFor(() -> (w[0] = row(home.findViewById(R.id.home_page_viewpager), "#主页作品" + author + "#")) != null));
        w[0].findViewById(R.id.ll_dian_zan_homepage).performClick();
        assertTrue(waitFor(() -> "1".equals(count(w[0], R.id.tv_dian_zan_num_homepage))));
        // After the like, the count shows 1 and the heart icon is selected.
        assertTrue(w[0].findViewById(R.id.iv_dian_zan_homepage).isSelected());
        pause();
        w[0].findViewById(R.id.ll_share_homepage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_ll).performClick();
        // Sharing to WeChat raises the row's share count to 1.
        assertTrue(waitFor(() -> "1".equals(count(w[0], R.id.tv_num_share_homepage))));
        pause();
        w[0].findViewById(R.id.homepage_item_image_layout).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), screenOf(detail));
        assertEquals(prod, detail.getStringExtra("production_id"));

        pause();
        ((ViewGroup) home.findViewById(R.id.home_page_top_indicator)).getChildAt(1).performClick();
        View[] f = new View[1];
        // The second indicator child switches to the fonts tab, and isShown makes sure the matched
        // row is on the visible page.
        assertTrue(waitFor(() -> (f[0] = row(home.findViewById(R.id.home_page_viewpager), "#主页字" + author + "##屏幕手写#")) != null && f[0].isShown()));
        f[0].findViewById(R.id.ll_dian_zan_homepage).performClick();
        assertTrue(waitFor(() -> "1".equals(count(f[0], R.id.tv_dian_zan_num_homepage))));
        pause();
        f[0].findViewById(R.id.ll_share_homepage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_ll).performClick();
        assertTrue(waitFor(() -> "1".equals(count(f[0], R.id.tv_num_share_homepage))));
        Thread.sleep(2050);
        f[0].findViewById(R.id.homepage_item_image_layout).performClick();
        assertEquals(FontDetailActivity.class.getName(), screenOf(shadowOf(home).getNextStartedActivity()));
    }
}
