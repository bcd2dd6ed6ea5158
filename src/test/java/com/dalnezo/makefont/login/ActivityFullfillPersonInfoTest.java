/*
 * Tests of the profile-completion screen that follows sign-in, using helpers from the login and
 * personal tests to sign in, pick an avatar and read server state. The screen opens with an
 * optional "splashBean" extra that it passes on to the main screen. Submitting checks the nickname
 * and email before saving, while skipping opens the main screen without saving.
 */
package com.dalnezo.makefont.login;

import static com.dalnezo.makefont.login.ActivityLoginAddPersonalInfoTest.homeName;
import static com.dalnezo.makefont.login.ActivityLoginAddPersonalInfoTest.signInWithName;
import static com.dalnezo.makefont.login.LoginMainActivityTest.*;
import static com.dalnezo.makefont.personal.ActivityPersonalTest.avatarUrl;
import static com.dalnezo.makefont.personal.ActivityPersonalTest.galleryAndCrop;
import static com.dalnezo.makefont.personal.ActivityPersonalTest.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.SplashBean;
import com.dalnezo.makefont.main.ActivityMainNew;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivityFullfillPersonInfoTest extends AppTestBase {

    private static ActivityFullfillPersonInfo open(SplashBean splash) throws InterruptedException {
        // start launches the intent and returns the created screen.
        return start(new Intent(RuntimeEnvironment.getApplication(), ActivityFullfillPersonInfo.class).putExtra("splashBean", splash));
    }

    private static void type(ActivityFullfillPersonInfo page, int id, String s) {
        ((EditText) page.findViewById(id)).setText(s);
    }

    @Test
    public void nicknameEmailAndAvatarAreSavedThenTheMainScreenOpens() throws Exception {
        int me = signInWithName("5550840");
        String before = avatarUrl(me);
        SplashBean splash = new SplashBean();
        ActivityFullfillPersonInfo page = open(splash);
        page.findViewById(R.id.img_personal_iv).performClick();
        menuItem("相册");
        // Tapping the avatar and choosing the gallery item leads to galleryAndCrop, which supplies
        // a picked and cropped image.
        galleryAndCrop(page);
        type(page, R.id.nick_name_et, "完善" + me);
        type(page, R.id.mail_et, "me" + me + "@mail.example");
        page.findViewById(R.id.enter_main_bt).performClick();
        Intent main = nextStarted();
        assertEquals(ActivityMainNew.class.getName(), screenOf(main));
        // The splash bean given to this screen is passed on to the main screen.
        assertTrue(main.getSerializableExtra("splashBean") instanceof SplashBean);
        assertEquals(page.getString(R.string.full_fill_update_success), ShadowToast.getTextOfLatestToast());
        // The new nickname is read back through UserInfo's getPhoneNumber.
        assertEquals("完善" + me, UserInfo.getInstance().getPhoneNumber());
        assertEquals("完善" + me, homeName(me));
        // The avatar URL on the server changes once the new avatar is uploaded.
        assertFalse(avatarUrl(me).equals(before));
    }

    @Test
    public void longNicknameIsCutBadEmailAndSensitiveNameAreRefusedAndSkipSendsNothing() throws Exception {
        int me = signInWithName("5550841");
        String name = UserInfo.getInstance().getPhoneNumber();
        ActivityFullfillPersonInfo page = open(null);
        type(page, R.id.nick_name_et, "一二三四五六七八九十十一");
        // An 11-character nickname is not kept: the field ends up empty and a wrong-name toast
        // shows.
        assertEquals("", ((EditText) page.findViewById(R.id.nick_name_et)).getText().toString());
        assertEquals(page.getString(R.string.full_fill_nick_name_wrong), ShadowToast.getTextOfLatestToast());
        type(page, R.id.nick_name_et, "敏感词");
        type(page, R.id.mail_et, "not-an-address");
        page.findViewById(R.id.enter_main_bt).performClick();
        // The email format is checked first, so the bad address toasts before the name is looked
        // at.
        assertEquals(page.getString(R.string.persinal_change_email_errorformat), ShadowToast.getTextOfLatestToast());
        type(page, R.id.mail_et, "");
        page.findViewById(R.id.enter_main_bt).performClick();
        // With the email empty, the name is refused with the check-info toast and the screen stays
        // open.
        assertTrue(waitFor(() -> page.getString(R.string.check_info).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(page.isFinishing());
        // Intents started so far are dropped, so nextStarted returns the one the skip button
        // starts.
        drainStarted();
        page.findViewById(R.id.head_right_pwd_setting_jump).performClick();
        Intent main = nextStarted();
        assertEquals(ActivityMainNew.class.getName(), screenOf(main));
        assertNull(main.getSerializableExtra("splashBean"));
        // Skipping saves nothing: the name on the home page is unchanged and no splash bean is
        // passed.
        assertEquals(name, homeName(me));
    }
}
