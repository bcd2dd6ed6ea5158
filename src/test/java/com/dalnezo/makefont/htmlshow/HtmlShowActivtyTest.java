/*
 * Tests of the web-page screens, which open from a "url" extra and share the page through the
 * share button. The helpers build a screen from an intent, read the URL its WebView last loaded,
 * and run a WeChat share whose last "ShareSDK" log line shows what was handed over.
 */
package com.dalnezo.makefont.htmlshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class HtmlShowActivtyTest extends AppTestBase {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass fills in the component, so the test intents need only extras.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    public static String loaded(Activity a) {
        // The WebView is the first child of the layout container, and its shadow records the last
        // URL loaded.
        return shadowOf((WebView) ((ViewGroup) a.findViewById(R.id.activity_font_detail_web_view_layout)).getChildAt(0)).getLastLoadedUrl();
    }

    /** Shares to WeChat from the page's share button (the messenger is on the device) and returns what the share SDK was given. */
    private static String share(Activity a) throws InterruptedException {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        a.findViewById(R.id.img_opera_htmlshare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_ll).performClick();
        // The wait ends once any "ShareSDK" entry exists; the newest entry is returned.
        waitFor(() -> !ShadowLog.getLogsForTag("ShareSDK").isEmpty());
        return ShadowLog.getLogsForTag("ShareSDK").get(ShadowLog.getLogsForTag("ShareSDK").size() - 1).msg;
    }

    @Test
    public void theManualLoadsFromTheReplacementAndIsSharedUnderItsTitle() throws Exception {
        HtmlShowActivty a = open(HtmlShowActivty.class, new Intent().putExtra("url", "https://help.example/help/usehelp/index.html")); // as FontOpenHelper opens it
        // The help page's external address is loaded from the test server under the same path.
        assertEquals(server.baseUrl() + "/help/usehelp/index.html", loaded(a));
        assertTrue(share(a).contains("个人字体使用手册"));
    }

    @Test
    public void anEventPageIsSharedUnderTheTitleItsOpenerGave() throws Exception {
        EventShowActivty a = open(EventShowActivty.class, new Intent().putExtra("url", server.baseUrl() + "/h5/help.html")
                .putExtra("content", "用手写造一款自己的字体").putExtra("title", "写出你的字体"));
        assertEquals(server.baseUrl() + "/h5/help.html", loaded(a));
        String shared = share(a);
        // The event page's share carries the title and content extras given by its opener.
        assertTrue(shared.contains("写出你的字体") && shared.contains("用手写造一款自己的字体"));
    }

    @Test
    public void withoutAnAddressThePageCloses() {
        // With no "url" extra, the screen finishes at once.
        assertTrue(open(HtmlShowActivty.class, new Intent()).isFinishing());
    }
}
