/*
 * Robolectric tests of the profile-editing screen, reached the way a user reaches it: each test
 * signs in its own account, opens that account's homepage, taps the edit link and waits until the
 * server's profile fills the account field. Edits are saved with the save button and checked by
 * opening the screen again, so every value makes a round trip through the test server. Refused
 * saves are checked by the toast they leave. The public static helpers play the photo menu, the
 * gallery and the crop app, and read the homepage's avatar address, so other tests can reuse them.
 */
package com.dalnezo.makefont.personal;

import static com.dalnezo.makefont.login.LoginMainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import javax.imageio.ImageIO;

public class ActivityPersonalTest extends AppTestBase {

    /** Own homepage → 编辑资料, as the homepage opens it; waits for the server's profile to be shown. */
    private ActivityPersonal open(int me) throws InterruptedException {
        ActivityPersonal.needRefresh = false; // as in a new process: an earlier test's save leaves this static set, and its reload would undo edits
        ActivityHomePage home = ActivityHomePageTest.openHome(me, true);
        pause();
        home.findViewById(R.id.tv_edit_info).performClick();
        // The edit tap only records an Intent; start builds the screen from that Intent, so the
        // screen gets exactly the extras the homepage sends.
        ActivityPersonal page = start(shadowOf(home).getNextStartedActivity());
        // The result of waitFor is not asserted here; if the profile never arrives, a later
        // assertion in the test fails instead.
        waitFor(() -> ((TextView) page.findViewById(R.id.text_personal_account)).getText().length() > 0);
        return page;
    }

    /**
     * Replaces the field's whole text in one step rather than typing it key by key.
     */
    private static void type(ActivityPersonal p, int id, String s) {
        ((EditText) p.findViewById(id)).setText(s);
    }

    /**
     * Works for EditText too, and returns a String so that assertEquals compares contents.
     */
    private static String text(ActivityPersonal p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void editNicknameBirthdayHometownAndIntro() throws Exception {
        int me = signIn("5550800");
        ActivityPersonal page = open(me);
        // Tapping the birthday opens a date picker dialog; finishing it without scrolling keeps
        // the picker's starting value, which the next line expects to be 1990-01-01.
        page.findViewById(R.id.text_personal_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.tv_finish).performClick();
        assertEquals("1990-01-01", text(page, R.id.text_personal_birthday));
        type(page, R.id.text_personal_nickename, "写字的小明");
        type(page, R.id.text_personal_homwtown, "杭州");
        type(page, R.id.mine_introduce_et, "每天写一页字");
        pause();
        page.findViewById(R.id.personal_right_save_rl).performClick();
        // A successful save closes the screen, and the toast confirms that the server accepted the
        // update.
        assertTrue(waitFor(page::isFinishing));
        assertEquals("更新用户信息成功", ShadowToast.getTextOfLatestToast());

        // A fresh open fills the fields from the server again, so these checks prove the save
        // persisted rather than reading the old views.
        ActivityPersonal again = open(me);
        assertEquals("写字的小明", text(again, R.id.text_personal_nickename));
        assertEquals("1990-01-01", text(again, R.id.text_personal_birthday));
        assertEquals("杭州", text(again, R.id.text_personal_homwtown));
        assertEquals("每天写一页字", text(again, R.id.mine_introduce_et));
    }

    /** An introduction typed but not yet saved is still there when the screen comes back from the background. */
    @Test
    public void unsavedIntroSurvivesTheBackground() throws Exception {
        int me = signIn("5550840");
        ActivityPersonal page = open(me);
        type(page, R.id.mine_introduce_et, "还没保存的介绍");
        // Only the pause and resume callbacks run, not a recreate, so this checks that resuming
        // does not reload the profile over text that has not been saved.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(page);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(page);
        assertEquals("还没保存的介绍", text(page, R.id.mine_introduce_et));
    }

    @Test
    public void emptyNicknameAndSensitiveWordsAreRefused() throws Exception {
        int me = signIn("5550810");
        ActivityPersonal page = open(me);
        // The loaded nickname is kept so it can be restored, letting the later saves get past the
        // nickname rule.
        String name = text(page, R.id.text_personal_nickename);
        type(page, R.id.text_personal_nickename, " ");
        pause();
        page.findViewById(R.id.personal_right_save_rl).performClick();
        // The toast is checked without waiting, so the blank-name refusal must happen at once; a
        // nickname of only a space counts as empty.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(page, R.id.text_personal_nickename, name);
        type(page, R.id.mine_introduce_et, "这里有敏感词");
        pause();
        page.findViewById(R.id.personal_right_save_rl).performClick();
        assertTrue(waitFor(() -> "保存失败，个人介绍包含敏感词".equals(ShadowToast.getTextOfLatestToast())));
        // The introduction is cleared so that the next refusal can only come from the hometown.
        type(page, R.id.mine_introduce_et, "");
        type(page, R.id.text_personal_homwtown, "违禁词村");
        pause();
        page.findViewById(R.id.personal_right_save_rl).performClick();
        assertTrue(waitFor(() -> "保存失败，家乡包含敏感词".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!page.isFinishing());
    }

    /** Taps the item showing this text in the photo menu (a PopupMenu) once it is up. */
    public static void menuItem(String text) throws InterruptedException {
        // One-element arrays let the wait condition hand out the popup and the matched view,
        // because a lambda can only capture effectively final locals; the condition holds once the
        // latest popup is showing and contains the text.
        PopupWindow[] menu = new PopupWindow[1];
        View[] item = new View[1];
        assertTrue(waitFor(() -> (menu[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && menu[0].isShowing() && (item[0] = find(menu[0].getContentView(), text)) != null));
        item[0].performClick();
    }

    /**
     * A depth-first search that returns the first TextView, in child order, whose text equals the
     * given string exactly, or null if there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Plays the gallery (hands back a picture) and the crop app (writes a 500x500 PNG where asked) the screen starts. */
    public static void galleryAndCrop(Activity a) throws Exception {
        // The screen must start the pick first; its answer is a file Uri to an 800x600 image
        // written into the external cache.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File pic = new File(a.getExternalCacheDir(), "gallery.png");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", pic);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        // Once the pick is handed back, the screen must start a crop on that same Uri.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(pic), crop.intent.getData());
        BufferedImage square = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
        square.setRGB(10, 10, 0xFF0000);
        // The cropped square is written to the path the crop Intent names in EXTRA_OUTPUT, and the
        // result Intent is null, so the screen has to read the picture from the file it asked for.
        ImageIO.write(square, "png", new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        drainStarted();
    }

    /** The avatar the homepage shows: the address its avatar tap opens full screen. */
    public static String avatarUrl(int me) throws InterruptedException {
        return avatarTap(me).getStringExtra("imgUrl");
    }

    /**
     * Each call opens a new homepage, so the address reflects the server's current profile.
     */
    private static Intent avatarTap(int me) throws InterruptedException {
        ActivityPersonal.needRefresh = false; // as in a new process: an earlier test's save leaves this static set, and its reload would undo edits
        ActivityHomePage home = ActivityHomePageTest.openHome(me, true);
        pause();
        home.findViewById(R.id.iv_user_img).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void changeAvatarFromGalleryUploadsTheCroppedPicture() throws Exception {
        int me = signIn("5550820");
        // The address from before the change is kept to prove that the save produced a new one.
        String before = avatarUrl(me);
        ActivityPersonal page = open(me);
        pause();
        page.findViewById(R.id.img_personal_head).performClick();
        // Tapping the head image opens the photo menu; the gallery entry starts the pick that
        // galleryAndCrop answers.
        menuItem("相册");
        galleryAndCrop(page);
        pause();
        page.findViewById(R.id.personal_right_save_rl).performClick();
        assertTrue(waitFor(page::isFinishing));
        assertEquals("更新用户信息成功", ShadowToast.getTextOfLatestToast());
        Intent tap = avatarTap(me);
        String after = tap.getStringExtra("imgUrl");
        assertTrue(!after.equals(before) && after.startsWith(server.baseUrl()));
        // The stored picture is fetched over HTTP; a size of 500x500 shows that the cropped file
        // was uploaded and not the 800x600 gallery image.
        BufferedImage stored = ImageIO.read(new URL(after));
        assertEquals(500, stored.getWidth());
        assertEquals(500, stored.getHeight());
        SpaceImageDetailActivity full = start(tap);
        // Glide fits the loaded square to the view and fades it in; a failed load would show the plain default avatar.
        assertTrue(waitFor(() -> full.imageView.getDrawable() instanceof android.graphics.drawable.TransitionDrawable
                && full.imageView.getDrawable().getIntrinsicWidth() == full.imageView.getDrawable().getIntrinsicHeight()));
        // Tapping the full-screen picture closes the viewer.
        full.imageView.performClick();
        assertTrue(full.isFinishing());
    }
}
