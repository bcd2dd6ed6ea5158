/*
 * Covers the main settings screen: the push checkbox, clearing the cache, checking for updates
 * with and without a newer release, and the rows that open account security and about. The update
 * test runs UpdateService by hand, because Robolectric only records a started service. It then
 * checks the install intent and the apk file the service writes. forgetFileProviderRoots is shared
 * with the about test.
 */
package com.dalnezo.makefont.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commservice.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

public class ActivitySettingsTest extends AppTestBase {

    /** FileProvider keeps the roots of the first test's sandbox in a static cache; each test has its own dirs. */
    static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field, so get(null) reads it without an instance; if the
        // library has no field by that name, getDeclaredField throws and the test fails here.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private ActivitySettings open(String phone) throws Exception {
        signIn(phone);
        return Robolectric.buildActivity(ActivitySettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySettings.class)).setup().get();
    }

    private static Dialog dialogShowing(int viewId) throws Exception {
        Dialog[] d = new Dialog[1];
        // Polls until the newest dialog is showing and holds the given view; checking the view
        // makes sure it is the expected dialog, not just any.
        assertTrue(waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing() && d[0].findViewById(viewId) != null));
        return d[0];
    }

    @Test
    public void pushToggleTurnsPushOff() throws Exception {
        ActivitySettings settings = open("5556001");
        CheckBox push = settings.findViewById(R.id.checkbox_settings_push_switch);
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(FontConfig.getInstance().isPushMsgsEnabled());
        assertFalse(push.isChecked());
    }

    @Test
    public void clearCacheEmptiesCacheDirs() throws Exception {
        // 4096 bytes put the cache size in the KB range, which the size label shows once it has
        // been computed.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        ActivitySettings settings = open("5556005");
        TextView size = settings.findViewById(R.id.text_settings_cache);
        // The size is computed after the screen opens, so the label is polled.
        assertTrue(waitFor(() -> size.getText().toString().endsWith("KB")));
        settings.findViewById(R.id.layout_settings_clear_cache).performClick();
        dialogShowing(R.id.positiveButton).findViewById(R.id.positiveButton).performClick();
        // After the confirm, the label must read 0B and the file must be gone.
        assertTrue(waitFor(() -> "0B".equals(size.getText().toString())));
        assertFalse(cached.exists());
    }

    @Test
    public void checkUpdateSaysNewestForCurrentVersion() throws Exception {
        ActivitySettings settings = open("5556006");
        settings.findViewById(R.id.layout_settings_checkupdate).performClick();
        Dialog d = dialogShowing(R.id.dialog_one_button_desc);
        assertEquals("已是最新版本", ((TextView) d.findViewById(R.id.dialog_one_button_desc)).getText().toString());
    }

    @Test
    public void updateDownloadsApkThroughUpdateService() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // As in the about test, version 0.9.0 makes the server's release newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "0.9.0";
        ActivitySettings settings = open("5556007");
        settings.findViewById(R.id.layout_settings_checkupdate).performClick();
        Dialog d = dialogShowing(R.id.dialog_ensure_button);
        assertEquals("修复已知问题", ((TextView) d.findViewById(R.id.dialog_content_tv)).getText().toString());
        d.findViewById(R.id.dialog_ensure_button).performClick();
        // The ensure button first starts a home-category intent, then starts UpdateService.
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // Storage is reported mounted and the provider roots are cleared before the service runs,
        // so it can write the apk and share it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        forgetFileProviderRoots();
        // Runs the recorded service intent in-process: create, then onStartCommand with flags 0
        // and start id 1.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // This path names the file with null where the about screen's download uses the offered
        // version.
        File apk = new File(AppConfig.handwritingDir, "手迹造字_null.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void entriesOpenAccountSecurityAndAbout() throws Exception {
        ActivitySettings settings = open("5556008");
        settings.findViewById(R.id.layout_settings_banding).performClick();
        assertEquals(ActivitySettingBanding.class.getName(), screenOf(nextStarted()));
        settings.findViewById(R.id.layout_settings_about).performClick();
        assertEquals(ActivitySettingsAbout.class.getName(), screenOf(nextStarted()));
    }
}
