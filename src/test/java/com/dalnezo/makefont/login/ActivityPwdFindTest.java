/*
 * Covers the forgot-password flow reached from the sign-in screen. openFromLogin types a phone
 * there, taps the forgot link, starts the screen requested for a result and picks country +1. A
 * verified SMS code leads to the set-password screen, which gets the old country code in its
 * intent. Unregistered phones and wrong codes are refused by toast.
 */
package com.dalnezo.makefont.login;

import static com.dalnezo.makefont.login.LoginMainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.settings.ActivitySetPassword;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ActivityPwdFindTest extends AppTestBase {
    private ActivityPwdFind openFromLogin(String phone) throws InterruptedException {
        LoginMainActivity login = openLogin();
        ((EditText) login.findViewById(R.id.login_phone_num_et)).setText(phone);
        login.findViewById(R.id.login_forgot_pwd_tv).performClick();
        // The find screen is requested for a result from the sign-in screen, and drainStarted
        // clears other queued starts so later nextStarted calls see only new ones.
        ActivityPwdFind find = start(shadowOf(login).getNextStartedActivityForResult().intent);
        drainStarted();
        // The phone typed on the sign-in screen must be carried into the find screen's field.
        assertEquals(phone, ((EditText) find.findViewById(R.id.find_phone_num_et)).getText().toString());
        pickCountry(find, find.findViewById(R.id.activity_login_phone_country_code_layout), "1");
        return find;
    }

    @Test
    public void codeVerifiedThenNewPasswordRefusedByItsBlankPattern() throws Exception {
        signIn("5550300");
        // signIn creates the account, then the id is reset to NO_USER_ID so the flow runs signed
        // out for a registered phone.
        UserInfo.getInstance().setUserId(UserInfo.NO_USER_ID);
        ActivityPwdFind find = openFromLogin("5550300");
        find.findViewById(R.id.find_send_fix_num_tv).performClick();
        ((EditText) find.findViewById(R.id.find_fix_num_et)).setText(smsCode("5550300"));
        find.findViewById(R.id.find_finish_rl).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The condition stores each polled intent in next as a side effect, so the wait ends
        // holding the first started-for-result intent.
        waitFor(() -> (next[0] = shadowOf(find).getNextStartedActivityForResult()) != null);
        Intent set = next[0].intent;
        assertEquals(ActivitySetPassword.class.getName(), screenOf(set));
        // The +1 picked earlier is passed on as "1", without the plus sign.
        assertEquals("1", set.getStringExtra("oldCountryCode"));
        ActivitySetPassword page = start(set);
        ((EditText) page.findViewById(R.id.activity_set_password_edit)).setText("abc123");
        page.findViewById(R.id.activity_set_password_confirm).performClick();
        assertEquals(page.getString(R.string.login_pwd_wrong), ShadowToast.getTextOfLatestToast());
        // The refused password leaves nobody signed in.
        assertEquals(UserInfo.NO_USER_ID, UserInfo.getInstance().getUserId());
    }

    @Test
    public void unregisteredPhoneAndWrongCodeAreRefused() throws Exception {
        ActivityPwdFind find = openFromLogin("5550399");
        find.findViewById(R.id.find_send_fix_num_tv).performClick();
        // waitFor's result is not asserted here; the assertEquals that follows fails if the toast
        // never appeared.
        waitFor(() -> "该用户未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该用户未注册", ShadowToast.getTextOfLatestToast());
        ((EditText) find.findViewById(R.id.find_fix_num_et)).setText("1234");
        find.findViewById(R.id.find_finish_rl).performClick();
        waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
    }
}
