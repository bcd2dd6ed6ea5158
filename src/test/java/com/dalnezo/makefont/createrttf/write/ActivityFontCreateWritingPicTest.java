/*
 * Robolectric tests of the handwriting pad for a writing-mode font, with each test signed in as
 * its own user so that fonts and rows stay separate. A font is made by clicking the writing entry
 * on the create screen, and the pad is opened from the intent that click starts. Strokes are
 * synthetic touch events, and each one is awaited before the next character is requested. Results
 * are checked in saved PNGs, the local database, the server's copy of the font and the per-font
 * upload path. The public static helpers are also used by ActivityWritingPreviewTest, so changing
 * them affects both classes.
 */
package com.dalnezo.makefont.createrttf.write;

import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.assertToast;
import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.click;
import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.openCreate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.upload.UploadStarter;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.createrttf.write.handView.HandWriteView;
import com.dalnezo.makefont.javaBean.FontItem;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commview.dialog.CommonDialog;
import com.dalnezo.makefont.createrttf.commpaylogic.FontCreatePayLogic;

import org.junit.Test;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import com.dalnezo.makefont.commutil.StoragePaths;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ActivityFontCreateWritingPicTest extends AppTestBase {

    /** Creates a writing-mode font through the create screen and returns the pad intent it starts. */
    public static Intent createFont(String name) throws Exception {
        // Needs a signed-in user. The pad intent carries the new font as the "font_bean" extra,
        // and the tests read fontId from it.
        click(openCreate(name, "").findViewById(R.id.lv_screen_writing));
        return nextStarted();
    }

    public static ActivityFontCreateWritingPic openPad(Intent intent) {
        // setup() runs create, start and resume, and visible() attaches the window, so the pad
        // view is laid out and receives dispatched touches.
        return Robolectric.buildActivity(ActivityFontCreateWritingPic.class, intent).setup().visible().get();
    }

    /** One stroke drawn across the pad with touch events; waits for the pad to take it. */
    public static void drawStroke(HandWriteView pad, float from) throws Exception {
        // The count is taken before any event so that the wait below succeeds only once this
        // stroke is stored, not because of an earlier one.
        int before = pad.getStrokeCount();
        long t = SystemClock.uptimeMillis();
        // Every event shares the down time t, and event times rise by 10 ms so the view sees one
        // ordered gesture.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, from, 0));
        for (int i = 1; i <= 10; i++) {
            // With from = 30 the moves run from (45, 42) to (180, 150), and the up event below
            // lands on that last point.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + i * 15, from + i * 12, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, from + 150, from + 120, 0));
        // waitFor polls and reports whether the condition became true, which covers a stroke that
        // is committed after dispatch returns.
        assertTrue(waitFor(() -> pad.getStrokeCount() > before));
    }

    /** Writes n characters on the pad, one stroke each, moving on with the next button. */
    public static void writeChars(ActivityFontCreateWritingPic pad, int n) throws Exception {
        HandWriteView hand = pad.findViewById(R.id.writing_pic_hand);
        for (int i = 0; i < n; i++) {
            // i % 5 * 10 groups as (i % 5) * 10, so start points cycle through 30, 40, 50, 60 and
            // 70 and neighbouring characters differ.
            drawStroke(hand, 30 + i % 5 * 10);
            pad.findViewById(R.id.writing_pic_next).performClick();
        }
    }

    /** Taps the button `which` (R.id.tv_positive ...) of the CommonDialog the screen shows. */
    public static void answerDialog(FragmentActivity a, String message, int which) throws Exception {
        // A one-element array lets the lambda store the match, because a lambda can only capture
        // effectively final locals.
        CommonDialog[] d = new CommonDialog[1];
        boolean shown = waitFor(() -> {
            // Each poll rescans every fragment and takes only a CommonDialog whose view exists and
            // whose message matches exactly. The last match in list order wins.
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof CommonDialog && f.getView() != null
                        && message.equals(((TextView) f.getView().findViewById(R.id.tv_message)).getText().toString())) d[0] = (CommonDialog) f;
            return d[0] != null;
        });
        // The latest toast goes into the failure text, so a screen that toasted instead of asking
        // shows why.
        assertTrue(message + " / toast: " + ShadowToast.getTextOfLatestToast(), shown);
        d[0].getView().findViewById(which).performClick();
    }

    /** The pending characters upload without asking only on Wi-Fi. */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the network type, subtype 0, availability and the
        // state, which makes the active network a connected Wi-Fi link.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets FileDownloader bind its own download service, run in this process (Robolectric starts no services by itself). */
    static void runDownloadService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Any earlier binding is dropped first. The exception is ignored, which covers the case
        // where nothing was bound.
        try { FileDownloader.getImpl().unBindService(); } catch (RuntimeException e) { }
        // The created service's binder is registered for its ComponentName, so a later bindService
        // for that component receives it.
        FileDownloadService.SeparateProcessService svc = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, FileDownloadService.SeparateProcessService.class), svc.onBind(new Intent()));
    }

    public static FontItem serverFont(String fontId) throws Exception {
        FontItem[] item = new FontItem[1];
        // A failure stores an empty FontItem, so the wait ends and callers get a blank item rather
        // than a server value.
        FontApiClient.getInstance().getFontItem(fontId, new ResultCallback<FontItem>() {
            @Override
            public void onSuccess(FontItem r) { item[0] = r; }

            @Override
            public void onFailure(String msg) { item[0] = new FontItem(); }
        });
        // The wait's result is ignored: if neither callback runs in time, null is returned.
        waitFor(() -> item[0] != null);
        return item[0];
    }

    @Test
    public void generateFromPadUploadsAndQueuesTheFont() throws Exception {
        signIn("5558103");
        ActivityFontCreateWritingPic pad = openPad(createFont("百字体"));
        String fontId = ((FontItem) pad.getIntent().getSerializableExtra("font_bean")).fontId;
        // 99 characters is one short, so generating only shows the toast asking for one more.
        writeChars(pad, 99);
        click(pad.findViewById(R.id.writing_pic_generate));
        assertToast("距离可生成字体还剩1字");

        writeChars(pad, 1);
        // Wi-Fi is set before the second generate so the pending characters upload without a
        // prompt.
        onWifi();
        click(pad.findViewById(R.id.writing_pic_generate));
        // The dialog is found by the text that FontCreatePayLogic builds for 100 characters with a
        // null first argument, then confirmed.
        answerDialog(pad, FontCreatePayLogic.buildWaitQueueMessage(null, 100), R.id.tv_positive);
        FontItem font = serverFont(fontId);
        assertEquals("100", font.getCompleteCount());
        assertTrue(font.ttfPath, font.ttfPath != null && font.ttfPath.length() > 0);
        // After a successful upload, no finished characters remain counted locally for this font.
        assertEquals(0, TtfDatabase.getInstance().countFinishedChars(UserInfo.getInstance().getUserId(), Integer.parseInt(fontId)));
        // The codes file uploaded with the characters lists each one as name=code.
        java.util.List<String> ini = java.nio.file.Files.readAllLines(new File(StoragePaths.getConfigFile(fontId)).toPath());
        assertEquals(100, ini.size());
        // Each line must have a decimal left side equal to its hex right side: "19968=4e00" passes
        // because 0x4e00 is 19968.
        for (String line : ini) assertEquals(line, Integer.parseInt(line.split("=")[0]), Integer.parseInt(line.split("=")[1], 16));

        // The font's state screen, as the font detail screen opens it: download the font and open it.
        Intent state = new Intent(RuntimeEnvironment.getApplication(), ActivityFontCreateWritingPicGetFont.class);
        state.putExtra("font_bean", font);
        state.putExtra("had_write_num", 100);
        runDownloadService();
        ActivityFontCreateWritingPicGetFont getFont = Robolectric.buildActivity(ActivityFontCreateWritingPicGetFont.class, state).setup().get();
        // The condition is never true, so this only waits out waitFor's full timeout to let the
        // screen finish loading; its result is ignored.
        waitFor(() -> false);
        click(getFont.findViewById(R.id.down_load_ttf_bt));
        // The download has finished once the popup menu dialog with the open-more item appears.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_open_more) != null));
        // The file is named after the font name alone, under the download directory.
        File ttf = new File(StoragePaths.getDownloadTtfDir() + "百字体.ttf");
        assertTrue(ttf.getPath(), ttf.length() > 1000);

        // Opened with another app: the menu hands over the downloaded TTF itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_open_more).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/octet-stream", open.getType());
        assertEquals("com.dalnezo.makefont.AppFileProvider", open.getData().getAuthority());
        assertEquals(ttf.getName(), open.getData().getLastPathSegment());
        // The receiving app gets read access to the content URI through this flag.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Shared to WeChat (installed) from the same menu, opened again on the downloaded file.
        android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The fake package makes the device report WeChat as installed.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        click(getFont.findViewById(R.id.down_load_ttf_bt));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_share_wechat) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_share_wechat).performClick();
        // The share is confirmed through the "ShareSDK" log tag mentioning the downloaded file's
        // path.
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("ShareSDK").stream().anyMatch(l -> l.msg.contains(ttf.getPath()))));
    }

    @Test
    public void writtenCharacterIsSavedAsPngAndMarkedWritten() throws Exception {
        int uid = signIn("5558101");
        ActivityFontCreateWritingPic pad = openPad(createFont("一笔字"));
        FontItem font = (FontItem) pad.getIntent().getSerializableExtra("font_bean");
        int fontId = Integer.parseInt(font.fontId);
        String first = ((TextView) pad.findViewById(R.id.writing_pic_char)).getText().toString();
        // The code is the uppercase hex of the first code point; 一 (U+4E00) gives "4E00". It keys
        // both the PNG path and the database row.
        String code = Integer.toHexString(first.codePointAt(0)).toUpperCase();
        HandWriteView hand = pad.findViewById(R.id.writing_pic_hand);

        drawStroke(hand, 40);
        click(pad.findViewById(R.id.writing_pic_next));
        File png = new File(ActivityFontCreateWritingPic.buildCharImagePath(fontId, code));
        assertTrue(png.getPath(), png.length() > 0);
        assertTrue(TtfDatabase.getInstance().isCharWritten(uid, fontId, code));
        assertEquals(1, TtfDatabase.getInstance().countWrittenCharsInTable(uid, fontId));
        // The next click moves the pad on to a different character.
        assertFalse(first.equals(((TextView) pad.findViewById(R.id.writing_pic_char)).getText().toString()));

        click(pad.findViewById(R.id.writing_pic_prev));
        assertEquals(first, ((TextView) pad.findViewById(R.id.writing_pic_char)).getText().toString());
        // Going back shows the saved image of that character instead of an empty pad.
        assertTrue(hand.isShowWrittenImage());
    }

    @Test
    public void chosenBrushIsSentToTheServer() throws Exception {
        signIn("5558104");
        ActivityFontCreateWritingPic pad = openPad(createFont("笔刷体"));
        String fontId = ((FontItem) pad.getIntent().getSerializableExtra("font_bean")).fontId;
        click(pad.findViewById(R.id.writing_pic_setting));
        android.widget.GridView brushes = pad.findViewById(R.id.pen_head_style_gv);
        // This clicks the brush at position 5 with id 5, and the server is then expected to hold
        // brushType "0".
        brushes.performItemClick(null, 5, 5);
        click(pad.findViewById(R.id.save_settings_rl));
        // Saving hides the settings view. The wait lets the save finish before the server is
        // queried.
        assertTrue(waitFor(() -> pad.findViewById(R.id.writing_pic_setting_view).getVisibility() != android.view.View.VISIBLE));
        assertEquals("0", serverFont(fontId).brushType);
    }

    @Test
    public void undoTakesBackStrokesUntilNoneLeft() throws Exception {
        signIn("5558102");
        ActivityFontCreateWritingPic pad = openPad(createFont("撤销字"));
        HandWriteView hand = pad.findViewById(R.id.writing_pic_hand);
        drawStroke(hand, 40);
        drawStroke(hand, 80);
        click(pad.findViewById(R.id.writing_pic_undo));
        assertEquals(1, hand.getStrokeCount());
        click(pad.findViewById(R.id.writing_pic_undo));
        assertEquals(0, hand.getStrokeCount());
        click(pad.findViewById(R.id.writing_pic_undo));
        // A third undo on an empty pad only shows the nothing-to-undo toast.
        assertToast(pad.getString(R.string.writing_pic_no_undo));
        // Nothing is left on the pad, so moving on saves nothing.
        click(pad.findViewById(R.id.writing_pic_next));
        FontItem font = (FontItem) pad.getIntent().getSerializableExtra("font_bean");
        assertEquals(0, TtfDatabase.getInstance().countWrittenCharsInTable(UserInfo.getInstance().getUserId(), Integer.parseInt(font.fontId)));
    }

    @Test
    public void twoFontsAskingForUploadPathsTogetherEachKeepTheirOwn() throws Exception {
        int uid = signIn("5558105");
        // Both fonts are created without opening a pad; each creation yields its own fontId.
        int a = Integer.parseInt(((FontItem) createFont("甲字体").getSerializableExtra("font_bean")).fontId);
        int b = Integer.parseInt(((FontItem) createFont("乙字体").getSerializableExtra("font_bean")).fontId);
        // Both uploads start back to back, so the stored path requests overlap.
        UploadStarter.startUpload(a);
        UploadStarter.startUpload(b);
        assertTrue(waitFor(() -> FontConfig.getInstance().getWritingPicAliyunPath(uid, a).length() > 0
                && FontConfig.getInstance().getWritingPicAliyunPath(uid, b).length() > 0));
        // Each stored path must contain its own font id between slashes, so one font's answer
        // never lands in the other's slot.
        assertTrue(FontConfig.getInstance().getWritingPicAliyunPath(uid, a).contains("/" + a + "/"));
        assertTrue(FontConfig.getInstance().getWritingPicAliyunPath(uid, b).contains("/" + b + "/"));
    }
}
