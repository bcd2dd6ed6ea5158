/*
 * Tests of the draft page for a font, backed by the test server and post helpers of MainTestBase.
 * A page is launched as the draft list does: from a throwaway activity, then built from the intent
 * it started. It is ready once the like button shows, which the helper treats as a sign that the
 * font's info has loaded. The tests cover a viewer liking, opening and sharing a font, the owner's
 * re-edit, and re-editing a camera font that has no written pieces.
 */
package com.dalnezo.makefont.htmlshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPic;
import com.dalnezo.makefont.main.MainTestBase;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FontDraftDetailActivityTest extends MainTestBase {

    /** Opens a font's draft page as the draft list does (FontDraftDetailActivity.launch), waiting for the font's info. */
    private static FontDraftDetailActivity open(String id, String name, int author) throws Exception {
        // The preview image URL points at /font/<author>/<id>/preview.png on the test server.
        FontDraftDetailActivity.launch(Robolectric.buildActivity(android.app.Activity.class).setup().get(), id, name, 0, null,
                server.baseUrl() + "/font/" + author + "/" + id + "/preview.png", "作者", 10, author);
        FontDraftDetailActivity d = Robolectric.buildActivity(FontDraftDetailActivity.class, nextStarted()).setup().get();
        // The like button's visibility is the signal that the font's info has arrived.
        assertTrue(waitFor(() -> d.findViewById(R.id.activity_html_show_zan).getVisibility() == View.VISIBLE));
        return d;
    }

    private static int zan(String id, String key) {
        // This reads one field of the like state for the font with user_id 0. Any failure gives
        // -1, so an assertion fails instead of the test throwing.
        try { return post("Handziku/g_getzanstate", "ziku_id", id, "user_id", 0).get(key).getAsInt(); } catch (Exception e) { return -1; }
    }

    /** Another user likes the font (the count shows 1, the server holds it), opens the font, and shares the page to WeChat (the server counts it). */
    @Test
    public void viewerLikesOpensFontAndShares() throws Exception {
        int author = signIn("5557001");
        String id = makeFont(author, "稿页体", true);
        signIn("5557002");
        FontDraftDetailActivity d = open(id, "稿页体", author);
        // The edit entry stays hidden for someone who is not the owner.
        assertEquals(View.GONE, d.findViewById(R.id.activity_html_show_zan_edit).getVisibility());
        tap(d.findViewById(R.id.activity_html_show_zan));
        TextView count = d.findViewById(R.id.activity_html_show_zan_number);
        assertTrue(waitFor(() -> "1".equals(count.getText().toString())));
        assertEquals(1, zan(id, "good_count"));
        tap(d.findViewById(R.id.activity_html_show_font_detail));
        assertEquals(FontDetailActivity.class.getName(), screenOf(nextStarted()));
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        tap(d.findViewById(R.id.img_opera_htmlshare));
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_ll).performClick();
        // This polls the author's font list until its JSON text shows a share_count of "1".
        assertTrue(waitFor(() -> postOrEmpty("Homepage/get_ttflist", author).contains("\"share_count\":\"1\"")));
    }

    /** The owner's page offers "re-edit": it opens the writing screen on the font. */
    @Test
    public void ownerReEdits() throws Exception {
        int owner = signIn("5557003");
        String id = makeFont(owner, "重写体", true);
        // A one-line codes.ini, mapping 19968 to 0x4e00, is put on the test server for the font
        // before the page opens.
        HttpURLConnection put = (HttpURLConnection) new URL(server.baseUrl() + "/font/" + owner + "/" + id + "/codes.ini").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("19968=4e00\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getResponseCode());
        FontDraftDetailActivity d = open(id, "重写体", owner);
        tap(d.findViewById(R.id.activity_html_show_zan_edit));
        // started returns the intent for that screen, and null if none was started.
        Intent edit = started(ActivityFontCreateWritingPic.class);
        assertNotNull(edit);
    }

    /** The owner re-edits a camera font whose written pieces the server does not list: the wait ends with a message. */
    @Test
    public void ownerReEditOfACameraFontWithoutPiecesEndsTheWait() throws Exception {
        int owner = signIn("5557004");
        String id = post("Handziku/s_addfont", "user_id", owner, "ziku_name", "拍照体").get("ziku_id").getAsString();
        // The font is created through the API with complete_count 10 but no uploaded pieces.
        post("Handziku/update_dzziku", "user_id", owner, "ziku_id", id, "complete_count", 10);
        FontDraftDetailActivity d = open(id, "拍照体", owner);
        tap(d.findViewById(R.id.activity_html_show_zan_edit));
        assertTrue(waitFor(() -> "服务器或网络故障，请稍候再试".equals(ShadowToast.getTextOfLatestToast())));
        // The error toast appears and the loading dialog is closed, so the wait does not hang.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String postOrEmpty(String call, int uid) {
        // An error becomes "", which keeps the caller's contains check false while it polls.
        try { return post(call, "user_id", uid, "target_id", uid).toString(); } catch (Exception e) { return ""; }
    }
}
