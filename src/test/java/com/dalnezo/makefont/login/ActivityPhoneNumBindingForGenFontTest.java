/*
 * Tests the phone-binding screen in the two modes chosen by the THIRD_BINDING extra. After a
 * third-party sign-in the phone field starts empty and a skip button is visible. For a phone user
 * the number is filled in and the skip button is gone. The third-party test gets its user id by
 * calling LoginLogic.checkThirdAccountLogin directly, fills in country, phone, SMS code and
 * password, then taps finish. Both tests end by checking result code 10000 on the binding screen.
 */
package com.dalnezo.makefont.login;

import static com.dalnezo.makefont.login.LoginMainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.LoginThirdResponse;
import com.dalnezo.makefont.main.ActivityMainNew;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivityPhoneNumBindingForGenFontTest extends AppTestBase {

    private static ActivityPhoneNumBindingForGenFont open(boolean third) throws InterruptedException {
        // third is passed as the boolean THIRD_BINDING extra and selects the mode.
        return start(new Intent(RuntimeEnvironment.getApplication(), ActivityPhoneNumBindingForGenFont.class).putExtra("THIRD_BINDING", third));
    }

    private static String phoneField(ActivityPhoneNumBindingForGenFont b) {
        return ((EditText) b.findViewById(R.id.binding_phone_num_et)).getText().toString();
    }

    @Test
    public void weChatUserGetsACodeThenThePasswordIsRefusedAndNothingIsBound() throws Exception {
        LoginThirdResponse[] wx = new LoginThirdResponse[1];
        // Creates or finds an account of type "2" through LoginLogic and keeps the response,
        // because its user_id is needed to act as that signed-in user.
        LoginLogic.getInstance().checkThirdAccountLogin("2", "wx_open_gen", "微信用户", "", "union_wx_gen", new LoginCallback() {
            @Override
            public void onLoginThird(boolean ok, LoginThirdResponse r) { wx[0] = r; }
        });
        waitFor(() -> wx[0] != null);
        // user_id arrives as a string; parseInt throws NumberFormatException if it is not numeric.
        UserInfo.getInstance().setUserId(Integer.parseInt(wx[0].user_id));
        ActivityPhoneNumBindingForGenFont bind = open(true);
        assertEquals("", phoneField(bind));
        pickCountry(bind, bind.findViewById(R.id.activity_login_phone_country_code_layout), "1");
        ((EditText) bind.findViewById(R.id.binding_phone_num_et)).setText("5550920");
        // Requests the code for the typed number; smsCode then reads it back from the log for that
        // number.
        bind.findViewById(R.id.binding_send_fix_num_tv).performClick();
        ((EditText) bind.findViewById(R.id.binding_fix_num_et)).setText(smsCode("5550920"));
        ((EditText) bind.findViewById(R.id.binding_pwd_et)).setText("abc123");
        // The send tap was under a second ago, so pause lets the screen's tap guard pass before
        // finish is tapped.
        pause();
        bind.findViewById(R.id.binding_finish_rl).performClick();
        // abc123 is refused by the password check, the same string the sign-in and set-password
        // screens show.
        assertTrue(waitFor(() -> bind.getString(R.string.login_pwd_wrong).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(bind.isFinishing());
        // A second screen opened in phone mode shows an empty field, so the refused attempt left
        // no number bound to this user.
        assertEquals("", phoneField(open(false)));

        assertEquals(View.VISIBLE, bind.findViewById(R.id.btn_jump).getVisibility());
        // Clears screens queued so far so that nextStarted returns the one the skip button opens.
        drainStarted();
        bind.findViewById(R.id.btn_jump).performClick();
        assertEquals(ActivityMainNew.class.getName(), screenOf(nextStarted()));
        assertEquals(10000, shadowOf(bind).getResultCode());
    }

    @Test
    public void aPhoneUsersNumberIsFilledInAndBackReturns10000() throws Exception {
        signIn("5550921");
        ActivityPhoneNumBindingForGenFont bind = open(false);
        // In phone mode the number is filled in after the screen opens, hence the wait.
        assertTrue(waitFor(() -> "5550921".equals(phoneField(bind))));
        assertEquals(View.GONE, bind.findViewById(R.id.btn_jump).getVisibility());
        bind.onBackPressed();
        assertTrue(bind.isFinishing());
        assertEquals(10000, shadowOf(bind).getResultCode());
    }
}
