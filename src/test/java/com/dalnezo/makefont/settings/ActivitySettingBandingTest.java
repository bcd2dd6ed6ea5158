/*
 * Covers the account-security screen opened from settings: showing the bound phone and email,
 * changing each through its child screen, the password row's set mode, binding a phone to an
 * account that has none, and logging out. Child screens are built from the intents the parent
 * starts for a result and are driven by taps. Their result code and intent are then handed back
 * with receiveResult, since nothing routes results between built activities. Reopening the screen
 * after a change checks that the change came back from the stored account, not only from the open
 * view.
 */
package com.dalnezo.makefont.settings;

import static com.dalnezo.makefont.login.LoginMainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.LoginThirdResponse;
import com.dalnezo.makefont.login.ActivityPhoneNumBinding;
import com.dalnezo.makefont.login.LoginCallback;
import com.dalnezo.makefont.login.LoginLogic;
import com.dalnezo.makefont.personal.ActivityChangeBinding;
import com.dalnezo.makefont.personal.ActivityEditInfoChangeEmail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ActivitySettingBandingTest extends AppTestBase {
    /** Settings → account security, as the settings screen opens it. */
    private ActivitySettingBanding openSecurity() throws InterruptedException {
        // drainStarted runs before the tap, so the started intent read next comes from the banding
        // row.
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        drainStarted();
        settings.findViewById(R.id.layout_settings_banding).performClick();
        ActivitySettingBanding banding = start(shadowOf(settings).getNextStartedActivity());
        // The condition never holds, so this call only gives the screen time to finish loading;
        // its result is ignored.
        waitFor(() -> false);
        return banding;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ShadowActivity.IntentForResult nextFor(android.app.Activity a) throws InterruptedException {
        // A one-slot array lets the lambda keep the intent it polls for, since a lambda cannot
        // assign a local variable; if none arrives the slot stays null and null is returned.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    @Test
    public void showsBindingChangesPhoneAndEmail() throws Exception {
        signIn("5550400");
        ActivitySettingBanding banding = openSecurity();
        // The row shows the country code and the number with a space between them, for example "+1
        // 5550400" for the signed-in number.
        assertEquals("+1 5550400", text(banding, R.id.banding_phone_tv));
        assertEquals(View.VISIBLE, banding.findViewById(R.id.activity_setting_banding_password).getVisibility());
        assertEquals("设置密码", text(banding, R.id.activity_setting_banding_password_title));

        banding.findViewById(R.id.phone_banding_rl).performClick();
        ShadowActivity.IntentForResult req = nextFor(banding);
        ActivityChangeBinding change = start(req.intent);
        // Country code 1 is picked before the number is typed, matching the code shown for the
        // bound phone.
        pickCountry(change, change.findViewById(R.id.activity_login_phone_country_code_layout), "1");
        ((EditText) change.findViewById(R.id.binding_phone_num_et)).setText("5550400");
        change.findViewById(R.id.binding_send_fix_num_tv).performClick();
        // Sending a code to the number already bound is refused with a toast, so the number is
        // changed and the send is tapped again.
        assertEquals("新手机号与当前绑定的手机号相同", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.binding_phone_num_et)).setText("5550401");
        change.findViewById(R.id.binding_send_fix_num_tv).performClick();
        ((EditText) change.findViewById(R.id.binding_fix_num_et)).setText(smsCode("5550401"));
        pause();
        change.findViewById(R.id.binding_finish_rl).performClick();
        assertTrue(waitFor(change::isFinishing));
        assertEquals("手机号更换成功", ShadowToast.getTextOfLatestToast());
        // Passes the change screen's result back by hand; without it the phone row would keep the
        // old number.
        shadowOf(banding).receiveResult(req.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("+1 5550401", text(banding, R.id.banding_phone_tv));
        // A freshly opened security screen must show the new number too, so the change reached
        // stored state, not just this view.
        assertEquals("+1 5550401", text(openSecurity(), R.id.banding_phone_tv));

        banding.findViewById(R.id.email_banding_rl).performClick();
        req = nextFor(banding);
        ActivityEditInfoChangeEmail email = start(req.intent);
        ((EditText) email.findViewById(R.id.edit_change_email_new)).setText("me@mail.example");
        email.findViewById(R.id.email_change_save_tv).performClick();
        assertTrue(waitFor(email::isFinishing));
        shadowOf(banding).receiveResult(req.intent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
        // Same pattern as the phone: the result is handed back, then both this view and a new
        // security screen must show the address.
        assertEquals("me@mail.example", text(banding, R.id.banding_email_tv));
        assertEquals("me@mail.example", text(openSecurity(), R.id.banding_email_tv));
    }

    @Test
    public void changedPhoneKeepsThePasswordRowInSetMode() throws Exception {
        signIn("5550440");
        ActivitySettingBanding banding = openSecurity();
        assertEquals("设置密码", text(banding, R.id.activity_setting_banding_password_title));
        banding.findViewById(R.id.phone_banding_rl).performClick();
        ShadowActivity.IntentForResult req = nextFor(banding);
        // For an account that has a phone, the phone row opens the change screen, not the bind
        // screen used by the no-phone test below.
        assertEquals(ActivityChangeBinding.class.getName(), screenOf(req.intent));
        // The result is supplied directly with the extras the banding screen reads ("phone",
        // "countryCode"), so the row updates without driving the change screen.
        shadowOf(banding).receiveResult(req.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("phone", "5550441").putExtra("countryCode", "1"));
        assertEquals("+1 5550441", text(banding, R.id.banding_phone_tv));
        // Changing the phone must leave the password row in set mode.
        assertEquals("设置密码", text(banding, R.id.activity_setting_banding_password_title));
    }

    @Test
    public void passwordRowVerifiesThePhoneThenRefusesThePassword() throws Exception {
        signIn("5550410");
        ActivitySettingBanding banding = openSecurity();
        banding.findViewById(R.id.activity_setting_banding_password).performClick();
        ActivityPhoneVerify verify = start(nextFor(banding).intent);
        // The verify screen joins the code and number without a space, unlike the banding row.
        assertEquals("+15550410", text(verify, R.id.activity_phone_verify_number));
        ((EditText) verify.findViewById(R.id.activity_phone_verify_edit)).setText(smsCode("5550410"));
        verify.findViewById(R.id.activity_phone_verify_next).performClick();
        Intent set = nextFor(verify).intent;
        // The default of true makes this fail if the extra is missing, so it proves the extra is
        // present and false.
        assertEquals(false, set.getBooleanExtra("hasPassword", true));
        ActivitySetPassword page = start(set);
        assertEquals("设置密码", text(page, R.id.activity_set_password_title));
        ((EditText) page.findViewById(R.id.activity_set_password_edit)).setText("abc123");
        page.findViewById(R.id.activity_set_password_confirm).performClick();
        // The password is refused with the login_pwd_wrong toast, and a fresh security screen
        // still shows the row in set mode.
        assertEquals(page.getString(R.string.login_pwd_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("设置密码", text(openSecurity(), R.id.activity_setting_banding_password_title));
    }

    @Test
    public void accountWithoutPhoneBindsAfterCodeButPasswordIsRefused() throws Exception {
        LoginThirdResponse[] wx = new LoginThirdResponse[1];
        // Creates an account through the third-party login call, so it has no bound phone; the
        // callback stores the reply in a one-slot array for polling.
        LoginLogic.getInstance().checkThirdAccountLogin("2", "wx_open_1", "微信用户", "", "union_wx_1", new LoginCallback() {
            @Override
            public void onLoginThird(boolean ok, LoginThirdResponse r) { wx[0] = r; }
        });
        waitFor(() -> wx[0] != null);
        // user_id arrives as a string; Integer.parseInt throws if it is not numeric, which fails
        // the test here.
        UserInfo.getInstance().setUserId(Integer.parseInt(wx[0].user_id));
        ActivitySettingBanding banding = openSecurity();
        // With no phone bound, the password row is hidden.
        assertEquals(View.GONE, banding.findViewById(R.id.activity_setting_banding_password).getVisibility());
        banding.findViewById(R.id.phone_banding_rl).performClick();
        Intent req = nextFor(banding).intent;
        // The default of false means this holds only when the screen set the extra to true.
        assertTrue(req.getBooleanExtra("fromSettingBanding", false));
        ActivityPhoneNumBinding bind = start(req);
        pickCountry(bind, bind.findViewById(R.id.activity_login_phone_country_code_layout), "1");
        ((EditText) bind.findViewById(R.id.binding_phone_num_et)).setText("5550420");
        bind.findViewById(R.id.binding_send_fix_num_tv).performClick();
        ((EditText) bind.findViewById(R.id.binding_fix_num_et)).setText(smsCode("5550420"));
        ((EditText) bind.findViewById(R.id.binding_pwd_et)).setText("abc123");
        pause();
        bind.findViewById(R.id.binding_finish_rl).performClick();
        // Polled rather than read at once, since the toast may come after the tap returns.
        assertTrue(waitFor(() -> bind.getString(R.string.login_pwd_wrong).equals(ShadowToast.getTextOfLatestToast())));
        // A fresh security screen still hides the password row after the bind attempt.
        assertEquals(View.GONE, openSecurity().findViewById(R.id.activity_setting_banding_password).getVisibility());
    }

    @Test
    public void logOutReturnsToTheSignInScreen() throws Exception {
        signIn("5550430");
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        drainStarted();
        pause();
        settings.findViewById(R.id.setting_login_out_rl).performClick();
        // The logout row shows a confirmation dialog, and positiveButton confirms it.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.positiveButton).performClick();
        // Confirming starts the sign-in screen, resets the user id to NO_USER_ID and finishes the
        // settings screen.
        assertEquals(com.dalnezo.makefont.login.LoginMainActivity.class.getName(), screenOf(nextStarted()));
        assertEquals(UserInfo.NO_USER_ID, UserInfo.getInstance().getUserId());
        assertTrue(waitFor(settings::isFinishing));
    }
}
