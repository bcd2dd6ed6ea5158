/*
 * Tests the font detail screen against the test server, both as the font's owner and as another
 * user. Each test signs in and builds a paid, generated font through the same server calls the
 * writing screens send. It then opens the detail screen through FontDetailActivity.launch and taps
 * with click() to pass the rapid-click guard. Views, dialogs and started intents are checked
 * directly, or the server is polled with postOrEmpty until it shows the expected state. The
 * download test binds FileDownloader's service in-process, and the @After method disconnects every
 * bound connection.
 */
package com.dalnezo.makefont.settings.myfonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.alipay.ActivityPaymentTest;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPic;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.personal.ActivityEditInfoChangeEmail;
import com.dalnezo.makefont.product.ProductEditActivity;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.liulishuo.filedownloader.download.CustomComponentHolder;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class FontDetailActivityTest extends AppTestBase {


    /** Posts a form to the replacement as the app's writing screens do; returns the reply. */
    public static String post(String path, String form) throws Exception {
        // Setting doOutput makes HttpURLConnection send a POST; the form goes out as given, as
        // UTF-8 bytes with no URL-encoding, and the whole reply body comes back as a string.
        // getInputStream throws on an HTTP error status, which postOrEmpty turns into "".
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** A generated font of the given user, made through the calls the writing screens send, paid for. */
    public static String generatedFont(int uid, String name) throws Exception {
        String r = post("mobile.php/Handziku/s_ziku", "user_id=" + uid + "&ziku_name=" + name);
        // Keeps only the digits of ziku_id: a reply such as {"code":0,"ziku_id":"42"} becomes
        // "42". If the pattern does not match, replaceAll returns the reply unchanged and the
        // later calls receive that instead.
        String id = r.replaceAll(".*\"ziku_id\":\"(\\d+)\".*", "$1");
        // The calls run in this order: create, update_dzziku with complete_count=10, payment, then
        // update_state; the returned id is what open() takes.
        post("mobile.php/Handziku/update_dzziku", "user_id=" + uid + "&ziku_id=" + id + "&complete_count=10");
        payFor(uid, id); // a user's second generation needs a paid order
        post("mobile.php/Handziku/update_state", "user_id=" + uid + "&ziku_id=" + id);
        return id;
    }

    public static FontDetailActivity open(String fontId, String name, int ownerId) throws Exception {
        // launch needs an activity to start from, so a bare Activity is built; the intent it
        // starts is taken with nextStarted and used to build the real screen.
        FontDetailActivity.launch(Robolectric.buildActivity(android.app.Activity.class).setup().get(), fontId, name, "" + ownerId, "", 0, "");
        Intent i = nextStarted();
        FontDetailActivity a = Robolectric.buildActivity(FontDetailActivity.class, i).setup().get();
        // The wait result is ignored; each test checks the views it needs.
        waitFor(() -> a.findViewById(R.id.lv_html).getVisibility() == View.VISIBLE);
        return a;
    }

    /** A tap after a pause (AppUtil.isRapidClick drops taps within a second of the last). */
    public static void click(View v) throws InterruptedException {
        // Sleeps the real clock and idles the main looper's clock by 1.1 s each, so the gap holds
        // for whichever clock the guard reads.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
    }

    @Test
    public void otherUserSeesFontLikesAndFollowsAuthor() throws Exception {
        int owner = signIn("5571001");
        String id = generatedFont(owner, "详情体");
        // The second sign-in makes the viewer a user other than the owner.
        signIn("5571002");
        FontDetailActivity a = open(id, "详情体", owner);
        assertEquals("详情体", ((TextView) a.findViewById(R.id.head_name_text)).getText().toString());
        // The manage entry is hidden for a non-owner.
        assertEquals(View.GONE, a.findViewById(R.id.activity_font_detail_manage).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.head_right_rl_sails).getVisibility()); // no channels: not signed

        click(a.findViewById(R.id.activity_font_detail_zan));
        TextView zan = a.findViewById(R.id.activity_font_detail_zan_number);
        // The like count is polled until the server's reply brings it to 1.
        assertTrue(waitFor(() -> "1".equals(zan.getText().toString())));

        click(a.findViewById(R.id.relation_iv));
        // The follow is checked on the server: follow_state from the current user to the owner
        // must become "1", and postOrEmpty keeps the poll going through request errors.
        assertTrue(waitFor(() -> postOrEmpty("mobile.php/Homepage/get_userdetail", "user_id=" + UserInfo.getInstance().getUserId() + "&target_id=" + owner).contains("\"follow_state\":\"1\"")));
    }

    @Test
    public void ownerRatesFontFromManageSheet() throws Exception {
        int owner = signIn("5571003");
        String id = generatedFont(owner, "评分体");
        FontDetailActivity a = open(id, "评分体", owner);
        // The owner sees the manage entry.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_font_detail_manage).getVisibility());
        click(a.findViewById(R.id.activity_font_detail_manage));
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet.findViewById(R.id.font_detail_manager_dialog_feedback));
        Dialog rate = ShadowDialog.getLatestDialog();
        click(rate.findViewById(R.id.feed_back_happy_bt));
        TextView saying = rate.findViewById(R.id.feed_back_saying);
        // The counter starts at 0/20.
        assertEquals("0/20", ((TextView) rate.findViewById(R.id.feed_back_desc_limit)).getText().toString());
        // Setting 21 characters at once exceeds the limit of 20: a toast shows and the field is
        // emptied rather than cut to 20.
        saying.setText("一二三四五六七八九十一二三四五六七八九十一"); // 21 characters
        assertTrue(waitFor(() -> "最多输入20字".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", saying.getText().toString());
        saying.setText("很好");
        click(rate.findViewById(R.id.feed_back_submit));
        // Submitting a valid text closes the rating dialog.
        assertTrue(waitFor(() -> !rate.isShowing()));
    }

    /** Lets FileDownloader bind its own download service, run in this process (Robolectric starts no services by itself). */
    public static void runDownloadService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        CustomComponentHolder.getImpl().setInitCustomMaker(null); // its download database opens on this test's application
        // The service is created but not started; its binder from onBind is registered for that
        // component, so a bindService to it receives this instance.
        FileDownloadService.SeparateProcessService svc = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), svc.onBind(new Intent()));
    }

    /** The application ends with the test: its download service goes too, as when the service's process dies. */
    @After
    public void releaseDownloadService() {
        // Tells every connection bound during the test that its service is gone.
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) c.onServiceDisconnected(null);
    }

    /** One download per test run: FileDownloader's in-process service does not come back for a later test (see the report). */
    @Test
    public void ownerExportsFontThroughSheetAfterDownload() throws Exception {
        // Called before anything is downloaded, so the bind finds the in-process service.
        runDownloadService();
        int owner = signIn("5571004");
        String id = generatedFont(owner, "导出体");
        FontDetailActivity a = open(id, "导出体", owner);
        click(a.findViewById(R.id.activity_font_detail_manage));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.font_detail_manager_dialog_file_export));
        // Polled until the latest dialog is the share sheet with the open-more row; the file
        // checks below rely on this wait.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_open_more) != null));
        // The downloaded font must be over 1000 bytes, stored in the local font table under this
        // owner and id, and counted once on the server.
        assertTrue(new File(StoragePaths.getDownloadTtfDir() + "导出体.ttf").length() > 1000);
        assertNotNull(LocalFontDao.getInstance().getFont("" + owner, id));
        assertTrue(waitFor(() -> postOrEmpty("font/getFontDetailByFontId.json", "userId=" + owner + "&fontId=" + id).contains("\"downloadCount\":\"1\"")));

        // With no email on the account, the email share opens the change-email screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_share_email)); // no address yet
        assertTrue(waitFor(() -> { // screens started earlier in the test come first in the list
            // Drains intents started for a result until the change-email screen turns up.
            for (ShadowActivity.IntentForResult n; (n = shadowOf(a).getNextStartedActivityForResult()) != null; ) if (ActivityEditInfoChangeEmail.class.getName().equals(screenOf(n.intent))) return true;
            return false; }));
        // Sets the address on the server directly, so the second email share has one.
        post("mobile.php?c=Users&a=updateemail", "user_id=" + owner + "&user_email=me@mail.example");
        click(a.findViewById(R.id.activity_font_detail_manage));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.font_detail_manager_dialog_file_export));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_share_email));
        // With an address, the email share shows a dialog with a close button.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_close) != null && ShadowDialog.getLatestDialog().isShowing()));

        click(a.findViewById(R.id.activity_font_detail_manage));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.font_detail_manager_dialog_file_export));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_open_more));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Open-more hands the font to other apps as a VIEW intent with a generic binary type.
        assertEquals("application/octet-stream", view.getType());

        click(a.findViewById(R.id.activity_font_detail_product_edit)); // use in a production: the file is there now
        Intent edit = nextStarted();
        assertEquals(ProductEditActivity.class.getName(), screenOf(edit));
        // The production editor receives the font as a MainMyFontsWrittenItem extra whose ziku_id
        // is this font.
        assertEquals(id, ((MainMyFontsWrittenItem) edit.getSerializableExtra("font")).getZiku_id());
    }

    @Test
    public void signedFontShowsItsChannelsInDrawer() throws Exception {
        int owner = signIn("5571005");
        String id = generatedFont(owner, "渠道体");
        // Marks the font as signed on the server before a second user views it.
        post("mobile.php/Business/apply_sign", "user_id=" + owner + "&ziku_id=" + id);
        signIn("5571006");
        FontDetailActivity a = open(id, "渠道体", owner);
        // The channels entry shows for this signed font, while the first test sees it hidden for
        // an unsigned one.
        assertEquals(View.VISIBLE, a.findViewById(R.id.head_right_rl_sails).getVisibility());
        click(a.findViewById(R.id.head_right_rl_sails));
        DrawerLayout drawerLayout = a.findViewById(R.id.drawer_main);
        // isDrawerOpen turns true only once the slide settles; each computeScroll call moves the
        // slide on, so it runs on every poll.
        assertTrue(waitFor(() -> { drawerLayout.computeScroll(); return drawerLayout.isDrawerOpen(Gravity.END); })); // the frames a display would draw
        View drawer = a.findViewById(R.id.fl_fragment);
        assertTrue(waitFor(() -> ActivityPaymentTest.findText(drawer, "输入法") != null));
        // The drawer must also hold the font's name as formatted by font_detail_name.
        assertNotNull(ActivityPaymentTest.findText(drawer, a.getString(R.string.font_detail_name, "渠道体")));
    }

    public static void installWechat() {
        PackageInfo wx = new PackageInfo();
        // A package registered under this name makes lookups for it find the app installed.
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /**
     * The share starts with a capture of the sample page, which never loads: UrlBuilder.buildTitleActParams
     * XORs the id with the key the first commit leaves blank, so the page address is null and the capture waits.
     */
    @Test
    public void shareCaptureWaitsForSamplePageThatNeverLoads() throws Exception {
        int owner = signIn("5571007");
        String id = generatedFont(owner, "分享体");
        FontDetailActivity a = open(id, "分享体", owner);
        WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.activity_font_detail_web_view_layout)).getChildAt(0);
        // The sample web view has never loaded a page.
        assertEquals(null, shadowOf(web).getLastLoadedUrl());
        click(a.findViewById(R.id.head_right_rl_cut));
        // Tapping the cut entry only reports that the capture is loading.
        assertEquals(a.getString(R.string.cut_share_str_loading), ShadowToast.getTextOfLatestToast());
        // The share count on the server stays "0", so no share was recorded.
        assertTrue(postOrEmpty("mobile.php/Homepage/get_ttflist", "user_id=" + owner + "&target_id=" + owner).contains("\"share_count\":\"0\""));
    }

    @Test
    public void ownerSheetOpensDraftPageAndWritingAgain() throws Exception {
        int owner = signIn("5571008");
        String id = generatedFont(owner, "再编体");
        FontDetailActivity a = open(id, "再编体", owner);
        click(a.findViewById(R.id.activity_font_detail_manage));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.font_detail_manager_dialog_h5_detail));
        Intent draft = nextStarted();
        assertEquals(FontDraftDetailActivity.class.getName(), screenOf(draft));
        assertEquals("再编体", draft.getStringExtra("fontname"));
        FontDraftDetailActivity d = Robolectric.buildActivity(FontDraftDetailActivity.class, draft).setup().get();
        assertEquals(null, shadowOf((WebView) findWeb(d.getWindow().getDecorView())).getLastLoadedUrl()); // its address goes under the blank extra key

        // the characters written so far, as the writing screen uploads their codes on another device
        HttpURLConnection put = (HttpURLConnection) new URL(server.baseUrl() + "/font/" + owner + "/" + id + "/codes.ini").openConnection();
        // A PUT of codes.ini under /font/<owner>/<id>/; each line maps a decimal code point to its
        // hex form, for example 19968 = 0x4e00 and 19969 = 0x4e01.
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("19968=4e00\n19969=4e01\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getResponseCode());
        // ShadowStatFs uses 4096-byte blocks, so 10000 available blocks give 40,960,000 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10000, 10000); // 40 MB free
        // Both the free-space figures and the mounted state are set before the edit entry is
        // tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(a.findViewById(R.id.activity_font_detail_manage));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.font_detail_manager_dialog_edit));
        Intent edit = nextStarted();
        assertEquals(ActivityFontCreateWritingPic.class.getName(), screenOf(edit));
        // The writing screen receives a FontItem extra carrying this font's id.
        assertEquals(id, ((FontItem) edit.getSerializableExtra("font_bean")).getFontId());
    }

    static View findWeb(View v) {
        // Searches the view tree depth-first and returns the first WebView it meets, or null when
        // there is none.
        if (v instanceof WebView) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View w = findWeb(((ViewGroup) v).getChildAt(i)); if (w != null) return w; }
        return null;
    }

    public static String postOrEmpty(String path, String form) {
        // Turns any failure into "", so the call can be polled inside waitFor without throwing.
        try { return post(path, form); } catch (Exception e) { return ""; }
    }
}
