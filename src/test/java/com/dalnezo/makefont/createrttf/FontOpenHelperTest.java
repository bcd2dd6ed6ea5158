/*
 * Tests the file sheet that the camera font's state screen opens from its download button. The
 * test builds a finished camera font through the server's handwriting endpoints, opens the state
 * screen with the extras its page list passes, and opens the sheet. Sharing to WeChat must refuse
 * with a toast while WeChat is absent. Once installWechat runs, the same entry must hand the TTF
 * to ShareSDK, checked through ShareSDK's log lines. The first opening of the sheet downloads the
 * TTF, and the second reuses the file.
 */
package com.dalnezo.makefont.createrttf;

import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.click;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.createrttf.camera.ActivityFontCreateCameraGetFont;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The font file sheet (FontOpenHelper) of the camera font's state screen. */
public class FontOpenHelperTest extends AppTestBase {

    /**
     * Runs the shared download-service cleanup after every test.
     */
    @After
    public void releaseDownloadService() { new FontDetailActivityTest().releaseDownloadService(); }

    /**
     * Taps the download button and waits until the latest dialog is showing and has the WeChat
     * entry. That separates the file sheet from any other dialog shown on the way, such as one
     * shown during the download.
     */
    static Dialog fileSheet(ActivityFontCreateCameraGetFont screen) throws Exception {
        click(screen.findViewById(R.id.down_load_ttf_bt));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_share_wechat) != null));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ttfGoesToWechatOnlyWhenWechatIsInstalled() throws Exception {
        FontDetailActivityTest.runDownloadService();
        int uid = signIn("5577001");
        // Creates the font on the server and keeps only the digits of ziku_id from the reply.
        String id = post("mobile.php/Handziku/s_addfont", "user_id=" + uid + "&ziku_name=微信体").replaceAll(".*\"ziku_id\":\"(\\d+)\".*", "$1");
        // A complete count of 10 matches the target and had_write_num of 10 below, so the screen
        // treats the font as fully written.
        post("mobile.php/Handziku/update_dzziku", "user_id=" + uid + "&ziku_id=" + id + "&complete_count=10");
        post("mobile.php/Handziku/update_state", "user_id=" + uid + "&ziku_id=" + id);
        Intent generate = new Intent(RuntimeEnvironment.getApplication(), ActivityFontCreateCameraGetFont.class); // as the camera font's page list opens it
        generate.putExtra("font_id", Integer.parseInt(id));
        generate.putExtra("target", 10);
        generate.putExtra("font_name", "微信体");
        generate.putExtra("had_write_num", 10);
        ActivityFontCreateCameraGetFont screen = Robolectric.buildActivity(ActivityFontCreateCameraGetFont.class, generate).setup().get();
        // Drains the looper for the whole timeout, so the screen's own loading is done before the
        // download tap.
        waitFor(() -> false);

        Dialog sheet = fileSheet(screen);
        click(sheet.findViewById(R.id.layout_popmenus_share_wechat));
        assertEquals("要不您先装上咱再分享？", ShadowToast.getTextOfLatestToast());
        // The refusal also closes the sheet.
        assertFalse(sheet.isShowing());

        FontDetailActivityTest.installWechat();
        sheet = fileSheet(screen); // the file is there now: the sheet opens without a second download
        click(sheet.findViewById(R.id.layout_popmenus_share_wechat));
        assertFalse(sheet.isShowing());
        // The share must reach ShareSDK with the TTF's file name as title, a filePath ending in
        // /微信体.ttf, and shareType=8.
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").stream().anyMatch(l -> l.msg.startsWith("share Wechat")
                && l.msg.contains("title=微信体.ttf") && l.msg.matches(".*filePath=[^,}]*/微信体\\.ttf[,}].*") && l.msg.contains("shareType=8")));
    }
}
