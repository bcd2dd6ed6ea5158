/*
 * Drives the screen for adding personal info after sign-in. Each test signs a phone user in, opens
 * the screen with an explicit intent, edits the nickname field and taps the save button. It then
 * checks the toast, whether the screen finishes, the next started screen and the name the home
 * page shows. Avatar changes go through the head image's dialog and the shared galleryAndCrop
 * helper, and avatarUrl is compared before and after saving. signInWithName and homeName are
 * static helpers that other tests in the package can reuse.
 */
package com.dalnezo.makefont.login;

import static com.dalnezo.makefont.login.LoginMainActivityTest.*;
import static com.dalnezo.makefont.personal.ActivityPersonalTest.avatarUrl;
import static com.dalnezo.makefont.personal.ActivityPersonalTest.galleryAndCrop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.javaBean.UserItem;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.dalnezo.makefont.personal.ActivityHomePageTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivityLoginAddPersonalInfoTest extends AppTestBase {

    /** Signs in and keeps the nickname as the sign-in screen does after getUserInfo. */
    static int signInWithName(String phone) throws InterruptedException {
        int me = signIn(phone);
        boolean[] done = new boolean[1];
        // The user id is turned into a string by concatenation, so user 42 is requested as "42".
        // On success the user's name is stored through setPhoneNumber, which is the value the
        // first test expects the nickname field to start with.
        ApiManager.getInstance().getUserInfo("" + me, new ResultCallback<UserItem>() {
            @Override
            public void onSuccess(UserItem u) { UserInfo.getInstance().setPhoneNumber(u.userName); done[0] = true; }

            // A failure only ends the wait and leaves UserInfo as it was, so a later prefill check
            // would fail rather than hang.
            @Override
            public void onFailure(String msg) { done[0] = true; }
        });
        // done is a one-element array so the anonymous callback can set it, and the wait ends on
        // either outcome.
        waitFor(() -> done[0]);
        return me;
    }

    static String homeName(int me) throws InterruptedException {
        // Reads the name from the home page opened through ActivityHomePageTest, so saved names
        // are checked as another screen displays them.
        return ((TextView) ActivityHomePageTest.openHome(me, true).findViewById(R.id.tv_user_name)).getText().toString();
    }

    private static ActivityLoginAddPersonalInfo open() throws InterruptedException {
        return start(new Intent(RuntimeEnvironment.getApplication(), ActivityLoginAddPersonalInfo.class));
    }

    private static void save(ActivityLoginAddPersonalInfo page, String name) {
        ((EditText) page.findViewById(R.id.edit_login_nickname)).setText(name);
        // The tap sends whatever the field holds, so passing the current name is how the unchanged
        // case is tested.
        page.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void newNicknameAndAvatarAreSavedThenTheMainScreenOpens() throws Exception {
        int me = signInWithName("5550830");
        String before = avatarUrl(me);
        ActivityLoginAddPersonalInfo page = open();
        assertEquals(UserInfo.getInstance().getPhoneNumber(), ((EditText) page.findViewById(R.id.edit_login_nickname)).getText().toString());
        page.findViewById(R.id.img_personal_head).performClick();
        // The head image opens a dialog, and its positive button must be tapped before
        // galleryAndCrop can pick and crop an image.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        galleryAndCrop(page);
        // The user id is part of the nickname, so each account saves a name no other account
        // holds.
        save(page, "补全" + me);
        assertEquals(ActivityMainNew.class.getName(), screenOf(nextStarted()));
        assertEquals("修改个人信息成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals("补全" + me, homeName(me));
        // A changed avatar URL shows the cropped image was stored along with the name.
        assertFalse(avatarUrl(me).equals(before));
    }

    @Test
    public void sensitiveOrTakenNicknamesAreRefusedAndAnUnchangedOneSendsNothing() throws Exception {
        int other = signInWithName("5550831");
        // Gives the other account a name built from a fixed prefix plus its id, so the second save
        // below hits the taken-name refusal.
        ActivityHomePageTest.post("Users/update_info", "user_id", other, "user_name", "已有人" + other);
        int me = signInWithName("5550832");
        String name = UserInfo.getInstance().getPhoneNumber();
        ActivityLoginAddPersonalInfo page = open();
        // This nickname is expected to be caught by the sensitive-word check, which answers with
        // the check_info string.
        save(page, "敏感词昵称");
        // The refusal toast may arrive after the tap returns, so the check waits for it.
        assertTrue(waitFor(() -> page.getString(R.string.check_info).equals(ShadowToast.getTextOfLatestToast())));
        save(page, "已有人" + other);
        assertTrue(waitFor(() -> "该昵称已经被占用，请重新输入~".equals(ShadowToast.getTextOfLatestToast())));
        // After both refusals the screen is still open and the home page still shows the original
        // name, so neither refused name was stored.
        assertFalse(page.isFinishing());
        assertEquals(name, homeName(me));

        ActivityLoginAddPersonalInfo again = open();
        // Saving the prefilled name unchanged finishes the screen with no wait, and the main
        // screen is started next.
        save(again, name);
        assertTrue(again.isFinishing());
        assertEquals(ActivityMainNew.class.getName(), screenOf(nextStarted()));
    }

    @Test
    public void theCroppedAvatarShowsBeforeSaving() throws Exception {
        signInWithName("5550833");
        ActivityLoginAddPersonalInfo page = open();
        page.findViewById(R.id.img_personal_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        galleryAndCrop(page);
        ImageView head = page.findViewById(R.id.img_personal_head);
        assertTrue(head.getDrawable() instanceof BitmapDrawable);
        // The check expects a 500-pixel-wide bitmap, so a change to the crop output size breaks
        // this test.
        assertEquals(500, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
    }
}
