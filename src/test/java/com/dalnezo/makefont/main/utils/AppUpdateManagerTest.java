/*
 * Robolectric tests for the update check that runs when the main screen opens. updateDialogOn sets
 * the installed versionName, turns on Wi-Fi, clears the reminder counters, signs in, opens main
 * and returns the update dialog if one is shown. Each test then acts on that dialog. Accepting an
 * update downloads the apk into the handwriting directory and starts an install intent. Closing it
 * on Wi-Fi starts UpdateService, which the test runs by hand, and the latest version shows no
 * dialog. A version that is too old cannot close the dialog and, without a network, ends with the
 * process killed. The @Before step binds the download library's services so its downloads can
 * connect.
 */
package com.dalnezo.makefont.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commservice.UpdateService;
import com.dalnezo.makefont.commview.OneButtonCancelDialog;
import com.dalnezo.makefont.main.MainTestBase;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class AppUpdateManagerTest extends MainTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device runs the download library's service, as Android would when it is bound. */
    @Before
    public void downloadServiceRuns() {
        // For each of the library's two service classes, a binder taken from a real created
        // instance is registered, so bindService to that component connects.
        for (Class<? extends android.app.Service> c : java.util.List.of(FileDownloadService.SeparateProcessService.class, FileDownloadService.SharedMainProcessService.class))
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), Robolectric.buildService(c).create().get().onBind(new Intent()));
    }

    /**
     * A negative type clears the active network, which simulates having no connection. Any other
     * value sets a connected network of that type.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Signs in on an installed version, opens the main screen on Wi-Fi and returns the update dialog it shows (or null). */
    private Dialog updateDialogOn(String installedVersion, String phone) throws Exception {
        // Changes the versionName in the package info the app reads for its own version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = installedVersion;
        network(ConnectivityManager.TYPE_WIFI);
        FontConfig.getInstance().setUpdateTipNum("1.0.0", 0); // never reminded yet
        FontConfig.getInstance().setUpdateTipTime("1.0.0", 0);
        signIn(phone);
        openMain(mainIntent());
        waitFor(() -> false); // the check runs on resume; a new account also gets the privacy dialog
        // Both dialogs may be showing, so the update dialog is selected by type. The result is
        // null when none is found.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof OneButtonCancelDialog).findFirst().orElse(null);
    }

    /**
     * The downloaded apk is named after the app and version 1.0.0, which the last checks treat as
     * the latest version.
     */
    private File apk() { return new File(AppConfig.handwritingDir, app.getString(R.string.app_name) + "_1.0.0.apk"); }

    @Test
    public void newVersionIsDownloadedAndInstalled() throws Exception {
        Dialog dialog = updateDialogOn("0.9.0", "5557001");
        assertNotNull(dialog);
        assertEquals("修复已知问题", ((android.widget.TextView) dialog.findViewById(R.id.dialog_content_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_ensure_button).performClick();
        Intent[] install = new Intent[1];
        // Each poll takes the next started activity and keeps only the first ACTION_VIEW one, so
        // other starts are skipped.
        waitFor(() -> { Intent i = shadowOf(app).getNextStartedActivity(); if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i; return install[0] != null; });
        assertNotNull(install[0]);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(apk().length() > 0);
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // After an optional update succeeds, the process stays alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void closingOnWifiDownloadsInTheBackgroundAndTheLatestVersionAsksNothing() throws Exception {
        Dialog dialog = updateDialogOn("0.9.0", "5557002");
        // Closing the dialog on Wi-Fi dismisses it and starts a background download.
        dialog.findViewById(R.id.dialog_font_close).performClick();
        assertFalse(dialog.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // The started service does not run by itself here, so it is built from the captured intent
        // and given one start command with flags 0 and startId 1.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        assertTrue(waitFor(() -> apk().length() > 0));

        // Clears the shown dialogs so the earlier update dialog cannot be found again.
        ShadowDialog.reset();
        // When the installed version equals 1.0.0, no update dialog is shown.
        assertEquals(null, updateDialogOn("1.0.0", "5557003"));
    }

    @Test
    public void tooOldAVersionMustUpdate() throws Exception {
        Dialog dialog = updateDialogOn("0.1.0", "5557004");
        dialog.findViewById(R.id.dialog_font_close).performClick();
        // At 0.1.0 the close control leaves the dialog showing, so the update is forced.
        assertTrue(dialog.isShowing());
        network(-1);
        dialog.findViewById(R.id.dialog_ensure_button).performClick();
        assertEquals(app.getString(R.string.network_bad), ShadowToast.getTextOfLatestToast());
        // After 1.5 s of idling with no network, the forced update has killed the process.
        idle(1500);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
