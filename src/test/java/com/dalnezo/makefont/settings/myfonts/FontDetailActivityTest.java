package com.dalnezo.makefont.settings.myfonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class FontDetailActivityTest extends AppTestBase {


    /** Posts a form to the replacement as the app's writing screens do; returns the reply. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** A generated font of the given user, made through the calls the writing screens send. */
    public static String generatedFont(int uid, String name) throws Exception {
        String r = post("mobile.php/Handziku/s_ziku", "user_id=" + uid + "&ziku_name=" + name);
        String id = r.replaceAll(".*\"ziku_id\":\"(\\d+)\".*", "$1");
        post("mobile.php/Handziku/update_dzziku", "user_id=" + uid + "&ziku_id=" + id + "&complete_count=10");
        post("mobile.php/Handziku/update_state", "user_id=" + uid + "&ziku_id=" + id);
        return id;
    }

    public static FontDetailActivity open(String fontId, String name, int ownerId) throws Exception {
        FontDetailActivity.launch(Robolectric.buildActivity(android.app.Activity.class).setup().get(), fontId, name, "" + ownerId, "", 0, "");
        Intent i = nextStarted();
        FontDetailActivity a = Robolectric.buildActivity(FontDetailActivity.class, i).setup().get();
        waitFor(() -> a.findViewById(R.id.layout_waitings).getVisibility() == View.GONE);
        return a;
    }

    /** A tap after a pause (AppUtil.isRapidClick drops taps within a second of the last). */
    public static void click(View v) throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
    }

    @Test
    public void otherUserSeesFontLikesAndFollowsAuthor() throws Exception {
        int owner = signIn("5571001");
        String id = generatedFont(owner, "详情体");
        signIn("5571002");
        FontDetailActivity a = open(id, "详情体", owner);
        assertEquals("详情体", ((TextView) a.findViewById(R.id.head_name_text)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.activity_font_detail_manage).getVisibility());

        click(a.findViewById(R.id.activity_font_detail_zan));
        TextView zan = a.findViewById(R.id.activity_font_detail_zan_number);
        assertTrue(waitFor(() -> "1".equals(zan.getText().toString())));

        click(a.findViewById(R.id.relation_iv));
        assertTrue(waitFor(() -> post0("mobile.php/Homepage/get_userdetail", "user_id=" + UserInfo.getInstance().getUserId() + "&target_id=" + owner).contains("\"follow_state\":\"1\"")));
    }

    @Test
    public void ownerRatesFontFromManageSheet() throws Exception {
        int owner = signIn("5571003");
        String id = generatedFont(owner, "评分体");
        FontDetailActivity a = open(id, "评分体", owner);
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_font_detail_manage).getVisibility());
        click(a.findViewById(R.id.activity_font_detail_manage));
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet.findViewById(R.id.font_detail_manager_dialog_feedback));
        Dialog rate = ShadowDialog.getLatestDialog();
        click(rate.findViewById(R.id.feed_back_happy_bt));
        ((TextView) rate.findViewById(R.id.feed_back_saying)).setText("很好");
        click(rate.findViewById(R.id.feed_back_submit));
        assertTrue(waitFor(() -> !rate.isShowing()));
    }

    /** Lets FileDownloader bind its own download service, run in this process (Robolectric starts no services by itself). */
    public static void runDownloadService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        CustomComponentHolder.getImpl().setInitCustomMaker(null); // its download database opens on this test's application
        FileDownloadService.SeparateProcessService svc = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), svc.onBind(new Intent()));
    }

    /** The application ends with the test: its download service goes too, as when the service's process dies. */
    @After
    public void releaseDownloadService() {
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) c.onServiceDisconnected(null);
    }

    /** One download per test run: FileDownloader's in-process service does not come back for a later test (see the report). */
    @Test
    public void ownerExportsFontThroughSheetAfterDownload() throws Exception {
        runDownloadService();
        int owner = signIn("5571004");
        String id = generatedFont(owner, "导出体");
        FontDetailActivity a = open(id, "导出体", owner);
        click(a.findViewById(R.id.activity_font_detail_manage));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.font_detail_manager_dialog_file_export));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_open_more) != null));
        assertTrue(new File(StoragePaths.getDownloadTtfDir() + "导出体.ttf").length() > 1000);
        assertNotNull(LocalFontDao.getInstance().getFont("" + owner, id));
        assertTrue(waitFor(() -> post0("font/getFontDetailByFontId.json", "userId=" + owner + "&fontId=" + id).contains("\"downloadCount\":\"1\"")));

        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_share_email)); // no address yet
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null));
        assertEquals(ActivityEditInfoChangeEmail.class.getName(), screenOf(shadowOf(a).getNextStartedActivityForResult().intent));
        post("mobile.php?c=Users&a=updateemail", "user_id=" + owner + "&user_email=me@mail.example");
        click(a.findViewById(R.id.activity_font_detail_manage));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.font_detail_manager_dialog_file_export));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_share_email));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_close) != null && ShadowDialog.getLatestDialog().isShowing()));

        click(a.findViewById(R.id.activity_font_detail_manage));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.font_detail_manager_dialog_file_export));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_open_more));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/octet-stream", view.getType());

        click(a.findViewById(R.id.activity_font_detail_product_edit)); // use in a production: the file is there now
        Intent edit = nextStarted();
        assertEquals(ProductEditActivity.class.getName(), screenOf(edit));
        assertEquals(id, ((MainMyFontsWrittenItem) edit.getSerializableExtra("font")).getZiku_id());
    }

    public static String post0(String path, String form) {
        try { return post(path, form); } catch (Exception e) { return ""; }
    }
}
