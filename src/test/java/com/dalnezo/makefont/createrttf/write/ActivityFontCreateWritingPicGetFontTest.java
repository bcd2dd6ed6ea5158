/*
 * Tests the writing-font state screen ActivityFontCreateWritingPicGetFont, which openState builds
 * from a font bean and a written count. The first test writes 100 characters and uses the screen's
 * generate button, so the characters are uploaded, the font is submitted and a later state screen
 * shows the in-queue label. It then checks that a second, unpaid font gets no count and that the
 * server refuses it. The other tests cover a font below 100 characters and the offline view with
 * its retry.
 */
package com.dalnezo.makefont.createrttf.write;

import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.click;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.answerDialog;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.createFont;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.onWifi;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.openPad;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.serverFont;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.writeChars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commutil.ConfigUpdater;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityFontCreateWritingPicGetFontTest extends AppTestBase {

    /**
     * The written count travels as had_write_num beside the font bean; the tests pass 100, 37 or
     * 0.
     */
    static ActivityFontCreateWritingPicGetFont openState(FontItem font, int written) {
        Intent state = new Intent(RuntimeEnvironment.getApplication(), ActivityFontCreateWritingPicGetFont.class);
        state.putExtra("font_bean", font);
        state.putExtra("had_write_num", written);
        return Robolectric.buildActivity(ActivityFontCreateWritingPicGetFont.class, state).setup().get();
    }

    private static String text(ActivityFontCreateWritingPicGetFont a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Its own generate button uploads the pending characters, submits the font and then shows its place in the queue. */
    @Test
    public void generateButtonUploadsPendingCharsAndShowsQueue() throws Exception {
        int uid = signIn("5558601");
        ConfigUpdater.checkUpdate(true); // as the main screen does when it opens: the wait estimates come with the config
        ActivityFontCreateWritingPic pad = openPad(createFont("排队体"));
        FontItem font = (FontItem) pad.getIntent().getSerializableExtra("font_bean");
        writeChars(pad, 100);
        onWifi();
        ActivityFontCreateWritingPicGetFont a = openState(font, 100);
        Button gen = a.findViewById(R.id.font_status_desc_bt);
        // The button is polled rather than read at once, since it turns on only after the screen's
        // loads finish. Before any generation, 3 generations are left and the common count is 1.
        assertTrue(waitFor(gen::isEnabled));
        assertEquals("生成字体", gen.getText().toString());
        assertEquals("3", text(a, R.id.left_gen_num_tv));
        assertEquals("1", text(a, R.id.tv_common_num));
        assertEquals(View.GONE, a.findViewById(R.id.layout_bottom_guide_bar_rl).getVisibility());

        System.setProperty("makefont.genDelayMs", "600000"); // the replacement keeps the font in production
        try {
            click(gen);
            answerDialog(a, "您的字体已排队等待制作，即将开始制作，预计需要等待30分钟，制作结束将以消息通知您，请您及时关注进展。", R.id.tv_positive);
        } finally {
            System.clearProperty("makefont.genDelayMs");
        }
        // No finished characters remain locally, and the server holds all 100 with status "1".
        // Together these show that the upload and the submission both ran.
        assertEquals(0, TtfDatabase.getInstance().countFinishedChars(uid, Integer.parseInt(font.fontId)));
        FontItem now = serverFont(font.fontId);
        assertEquals("100", now.getCompleteCount());
        assertEquals("1", now.status);

        ActivityFontCreateWritingPicGetFont again = openState(now, 100);
        Button inQueue = again.findViewById(R.id.font_status_desc_bt);
        assertTrue(waitFor(() -> again.getString(R.string.get_font_in_the_generated_being).equals(inQueue.getText().toString())));
        assertFalse(inQueue.isEnabled());
        // The left count drops from 3 to 2 after the free generation.
        assertEquals("2", text(again, R.id.left_gen_num_tv));

        // That generation was the free one: a second font that no order paid for gets no count, and the server refuses it.
        FontItem unpaid = (FontItem) createFont("未付体").getSerializableExtra("font_bean");
        ActivityFontCreateWritingPicGetFont b = openState(unpaid, 100);
        Button none = b.findViewById(R.id.font_status_desc_bt);
        // The unpaid font gets the no-count label, a disabled button and 0 for both counts.
        assertTrue(waitFor(() -> "不可生成（无次数）".equals(none.getText().toString())));
        assertFalse(none.isEnabled());
        assertEquals("0", text(b, R.id.left_gen_num_tv));
        assertEquals("0", text(b, R.id.tv_common_num));
        // Sets complete_count to 100 directly on the server, so the refusal below can only come
        // from the missing payment and not from a short font.
        FontDetailActivityTest.post("mobile.php/Handziku/update_dzziku", "user_id=" + uid + "&ziku_id=" + unpaid.fontId + "&complete_count=100"); // as if written
        CommRequestResponse[] refused = new CommRequestResponse[1];
        // Both callbacks store the response, so the test sees it whichever way the client files
        // it. Result "5" and an unchanged status "0" mark the refusal.
        FontApiClient.getInstance().submitFontGoal(unpaid.fontId, "" + uid, "100", new FontApiClient.CommRequestCallback() {
            @Override public void onSuccess(CommRequestResponse r) { refused[0] = r; }
            @Override public void onFailure(CommRequestResponse r) { refused[0] = r; }
        });
        assertTrue(waitFor(() -> refused[0] != null));
        assertEquals("5", refused[0].result);
        assertEquals("0", serverFont(unpaid.fontId).status);
    }

    /** Below 100 written characters the button stays off and the gap shows. */
    @Test
    public void fewerThanHundredCharsCannotGenerate() throws Exception {
        signIn("5558602");
        FontItem font = (FontItem) createFont("未满体").getSerializableExtra("font_bean");
        ActivityFontCreateWritingPicGetFont a = openState(font, 37);
        Button gen = a.findViewById(R.id.font_status_desc_bt);
        // The poll waits for the count 3 to load before reading the rest. With 37 written, the gap
        // shown is 100 − 37 = 63.
        assertTrue(waitFor(() -> "3".equals(text(a, R.id.left_gen_num_tv))));
        assertEquals("生成字体", gen.getText().toString());
        assertFalse(gen.isEnabled());
        assertEquals("63字", text(a, R.id.gap_num_tv));
        assertEquals("37字", text(a, R.id.target_num_tv));
    }
    /** Offline, the screen shows the no-network view; a tap on it once online loads the state. */
    @Test
    public void offlineShowsNoNetAndRetries() throws Exception {
        signIn("5558603");
        FontItem font = (FontItem) createFont("断网体").getSerializableExtra("font_bean");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen find no connection when it is set up.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityFontCreateWritingPicGetFont a = openState(font, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_net_rl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.content_rl).getVisibility());
        onWifi();
        // After onWifi restores a network, tapping the no-net view retries. content_rl turning
        // visible and the font name being filled show that the state loaded.
        click(a.findViewById(R.id.no_net_rl));
        assertTrue(waitFor(() -> a.findViewById(R.id.content_rl).getVisibility() == View.VISIBLE));
        assertEquals("断网体", text(a, R.id.font_name_tv));
    }
}
