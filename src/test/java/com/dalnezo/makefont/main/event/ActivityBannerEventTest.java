/*
 * Robolectric tests for the banner event pages: the font event (ActivityBannerEvent) and the photo
 * event (ActivityBannerActive). They cover the listing, joining, sharing, unknown events and
 * pull-to-reload. The package-level helpers createFontInEvent, installPackage and shared are also
 * used by the other event tests. Each helper works through the app's real API client, the shadow
 * package manager or the captured log, so tests can set up data and observe side effects without
 * the UI.
 */
package com.dalnezo.makefont.main.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;
import com.dalnezo.makefont.createrttf.ActivityCreateFont;
import com.dalnezo.makefont.createrttf.cameraevent.ActivityPersonalFontCreateActiveTakePic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ActivityBannerEventTest extends AppTestBase {


    /** Creates a font in the event through the app's own call, as the create-font screen does. */
    static void createFontInEvent(String name, String actId) throws InterruptedException {
        // A one-element array is set by the callback so that the polling lambda can see the
        // result.
        boolean[] done = new boolean[1];
        FontApiClient.getInstance().createPersonalFont(1, name, "", actId, new ResultCallback<CreatePersonalFontRequestResponse>() {
            @Override
            public void onSuccess(CreatePersonalFontRequestResponse r) { done[0] = true; }

            @Override
            public void onFailure(String msg) { done[0] = true; }
        });
        // The result of waitFor is ignored; callers check the outcome on the screen.
        waitFor(() -> done[0]);
    }

    /** The share SDK's stand-in shares only when the messenger's package is on the device. */
    static void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // The package is registered with Robolectric's shadow package manager, so later lookups
        // for it on the device find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static boolean shared(String part) {
        // This scans the log lines captured under the tag ShareSDK and is true when any message
        // contains part.
        return ShadowLog.getLogsForTag("ShareSDK").stream().anyMatch(l -> l.msg.contains(part));
    }

    /** Opens an event page as the banner of type 2 does. */
    private static <T extends android.app.Activity> T open(Class<T> screen, String actId, String actName) {
        // actID is a String extra, as on the award screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("actID", actId).putExtra("actName", actName);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static boolean listed(android.app.Activity a) {
        ListView list = a.findViewById(R.id.banner_content_lv);
        // The list counts as filled only when the adapter holds more items than headers plus
        // footers. For example, a count of 3 with one header and one footer means one data row, so
        // the check is true.
        return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
    }

    @Test
    public void fontEventShowsItsFontsAndJoinOpensCreateFont() throws Exception {
        signIn("5551101");
        // The font is created in event 1 before the page opens, so the list has a row to show.
        createFontInEvent("春日手书", "1");
        ActivityBannerEvent a = open(ActivityBannerEvent.class, "1", "春日书写活动");
        assertTrue(waitFor(() -> listed(a)));
        assertEquals("用手写记录春天，写满目标字数即可参与评选。", ((TextView) a.findViewById(R.id.description_view)).getText().toString());
        a.findViewById(R.id.run_in_banner_bt).performClick();
        Intent next = nextStarted();
        assertEquals(ActivityCreateFont.class.getName(), screenOf(next));
        // The create-font screen receives the event id as an int.
        assertEquals(1, next.getIntExtra("actID", -1));
    }

    @Test
    public void fontEventIsSharedToWechatWithItsLink() throws Exception {
        signIn("5551102");
        installPackage("com.tencent.mm");
        ActivityBannerEvent a = open(ActivityBannerEvent.class, "1", "春日书写活动");
        // The result is ignored; this only gives the page time to load before the share tap.
        waitFor(() -> a.findViewById(R.id.run_in_rl).isShown());
        // The header's right button opens the share dialog, and its messenger entry is tapped
        // next.
        a.findViewById(R.id.head_right_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_ll).performClick();
        // The shared link must carry the event id and both type flags in its query.
        assertTrue(waitFor(() -> shared("act_id=1&is_font=1&act_type=1")));
        assertTrue(shared("春日书写活动"));
    }

    @Test
    public void unknownEventRefusesToJoin() throws Exception {
        signIn("5551103");
        // Event 99 has no data, so the page shows the no-data view, and joining is refused with a
        // toast.
        ActivityBannerEvent a = open(ActivityBannerEvent.class, "99", "");
        waitFor(() -> a.findViewById(R.id.run_in_rl).isShown());
        assertTrue(a.findViewById(R.id.no_data_rl).isShown());
        a.findViewById(R.id.run_in_banner_bt).performClick();
        assertTrue(waitFor(() -> "活动不在有效期内".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void photoEventJoinByCameraCarriesItsModels() throws Exception {
        signIn("5551104");
        ActivityBannerActive a = open(ActivityBannerActive.class, "2", "夏日拍照造字");
        assertTrue(waitFor(() -> a.findViewById(R.id.run_in_rl).isShown()));
        assertEquals("下载模板，手写后拍照上传，即可生成活动字体。", ((TextView) a.findViewById(R.id.description_view)).getText().toString());
        a.findViewById(R.id.run_in_banner_bt).performClick();
        // Joining a photo event first shows a menu, and the camera entry in that menu opens the
        // photo screen.
        assertTrue(waitFor(() -> a.findViewById(R.id.layout_active_menu_add_font).isShown()));
        a.findViewById(R.id.layout_main_menu_add_camera).performClick();
        Intent next = nextStarted();
        assertEquals(ActivityPersonalFontCreateActiveTakePic.class.getName(), screenOf(next));
        // The template info is passed on as modelInfo, and the event id is passed as an int.
        assertEquals("102_夏日模板", next.getStringExtra("modelInfo"));
        assertEquals(2, next.getIntExtra("actID", -1));
    }

    @Test
    public void pullReloadsAFullPageOfEventFonts() throws Exception {
        signIn("5551105");
        // Twenty fonts are created in event 4, which is the number of data rows expected after the
        // reload.
        for (int i = 0; i < 20; i++) createFontInEvent("冬日手书" + i, "4");
        ActivityBannerEvent a = open(ActivityBannerEvent.class, "4", "冬日字说设计赛");
        assertTrue(waitFor(() -> listed(a)));
        ListView list = a.findViewById(R.id.banner_content_lv);
        long t = SystemClock.uptimeMillis();
        // The three events share time t and drag from y=100 to y=400 at x=100, a 300-pixel pull
        // down the list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        // After the reload, the data rows, excluding headers and footers, must number exactly 20.
        assertTrue(waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 20));
    }
}
