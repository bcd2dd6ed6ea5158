/*
 * Exercises the about screen. Each entry row must start the expected screen or view intent with
 * the right address or agreement type, and the version row reveals channel info only on the fifth
 * tap. The update row is walked through the newer-version dialog, the mobile-data warning and the
 * download to an install intent. Taps go through tap(), which spaces them out so the screen's
 * rapid-click guard accepts each one.
 */
package com.dalnezo.makefont.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.htmlshow.HtmlShowActivty;
import com.dalnezo.makefont.login.ActivityLoginAgreementH5Show;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class ActivitySettingsAboutTest extends AppTestBase {

    /**
     * Set by open(), which every test calls first.
     */
    private ActivitySettingsAbout about;

    private void open(String phone) throws Exception {
        signIn(phone);
        about = Robolectric.buildActivity(ActivitySettingsAbout.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySettingsAbout.class)).setup().get();
    }

    /** A tap a second after the last one, so the rapid-click guard lets it through. */
    private Intent tap(int id) throws Exception {
        // Advances both the main looper's clock and the real clock by over a second, so the guard
        // sees a gap whichever clock it reads; returns the next intent the application started, or
        // null if the tap started none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1100);
        about.findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void entriesOpenMarketGuidesAgreementsAndRecommend() throws Exception {
        open("5556030");
        Intent rate = tap(R.id.about_judge_rl);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating goes through a market: address carrying the app's package id.
        assertEquals("market://details?id=com.dalnezo.makefont", rate.getDataString());
        Intent guide = tap(R.id.about_guide_rl);
        assertEquals(HtmlShowActivty.class.getName(), screenOf(guide));
        assertEquals("https://zz.fontapp.example/help/help/help.html", guide.getStringExtra("url"));
        assertEquals("https://zz.fontapp.example/help/usehelp/index.html", tap(R.id.about_font_manual_rl).getStringExtra("url"));
        // Pairs of view id and expected protocol_type, read with a step of 2: i=0 taps
        // fz_shouji_rule and expects 0, i=2 expects 2, and i=4 expects 1.
        int[] agreements = {R.id.fz_shouji_rule, 0, R.id.fz_shouji_privacy, 2, R.id.fz_ziku_rule, 1};
        for (int i = 0; i < agreements.length; i += 2) {
            Intent h5 = tap(agreements[i]);
            assertEquals(ActivityLoginAgreementH5Show.class.getName(), screenOf(h5));
            assertEquals(agreements[i + 1], h5.getIntExtra("protocol_type", -1));
        }
        assertEquals(ActivityRecommend.class.getName(), screenOf(tap(R.id.layout_recommend)));
    }

    @Test
    public void fifthTapOnVersionShowsChannels() throws Exception {
        open("5556031");
        for (int i = 0; i < 4; i++) tap(R.id.layout_settings_about_version);
        // After four taps no channel toast has appeared; the null check covers the case where no
        // toast was shown at all.
        assertTrue(ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().startsWith("内部渠道号"));
        tap(R.id.layout_settings_about_version);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("内部渠道号:"));
    }

    @Test
    public void newVersionOnMobileDataAsksThenDownloadsAndInstalls() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Lowering the installed version name to 0.9.0 makes the server's release newer, so the
        // update dialog appears.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "0.9.0";
        // Clears FileProvider's cached roots so the downloaded file gets a URI under this test's
        // directories.
        ActivitySettingsTest.forgetFileProviderRoots();
        open("5556032");
        tap(R.id.about_version_update_rl);
        Dialog[] d = new Dialog[1];
        assertTrue(waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].findViewById(R.id.dialog_ensure_button) != null));
        assertEquals("修复已知问题", ((TextView) d[0].findViewById(R.id.dialog_content_tv)).getText().toString());
        d[0].findViewById(R.id.dialog_ensure_button).performClick();
        // The warning dialog is polled because it appears only after the first dialog's button is
        // handled.
        assertTrue(waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()).findViewById(R.id.positiveButton) != null));
        assertEquals("您正在使用移动数据，建议在WiFi条件下更新", ((TextView) d[0].findViewById(R.id.message)).getText().toString());
        d[0].findViewById(R.id.positiveButton).performClick();
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // The apk is named with the version the server offered and must have content.
        assertTrue(new File(AppConfig.handwritingDir, "手迹造字_1.0.0.apk").length() > 0);
    }
}
