/*
 * Robolectric test for the forced phone binding screen after a third-party login. The login call's
 * response supplies the user id. The test opens the screen, picks country code "1", requests an
 * SMS code and enters it with a password, then submits. The password is refused with the
 * wrong-password toast, the font creation flag stays false and the page stays open.
 */
package com.dalnezo.makefont.personal;

import static com.dalnezo.makefont.login.LoginMainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.LoginThirdResponse;
import com.dalnezo.makefont.createrttf.cameraevent.ActivityPersonalFontCreateActiveTakePic;
import com.dalnezo.makefont.login.LoginCallback;
import com.dalnezo.makefont.login.LoginLogic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivityForcedPhoneNumBindingTest extends AppTestBase {

    @Test
    public void codeIsVerifiedThenThePasswordIsRefusedAndNothingIsBound() throws Exception {
        // A one-element array lets the callback hand the response out of the anonymous class.
        LoginThirdResponse[] wx = new LoginThirdResponse[1];
        LoginLogic.getInstance().checkThirdAccountLogin("2", "wx_open_9", "微信用户", "", "union_wx_9", new LoginCallback() {
            @Override
            public void onLoginThird(boolean ok, LoginThirdResponse r) { wx[0] = r; }
        });
        // The callback comes back asynchronously, so the test waits for the response before
        // reading its user id.
        waitFor(() -> wx[0] != null);
        // The response's user_id is a string and is parsed to set the current user.
        UserInfo.getInstance().setUserId(Integer.parseInt(wx[0].user_id));
        ActivityForcedPhoneNumBinding bind = start(new Intent(RuntimeEnvironment.getApplication(), ActivityForcedPhoneNumBinding.class));
        pickCountry(bind, bind.findViewById(R.id.activity_login_phone_country_code_layout), "1");
        ((EditText) bind.findViewById(R.id.binding_phone_num_et)).setText("5550910");
        // The code is requested before smsCode reads it back for the same number.
        bind.findViewById(R.id.binding_send_fix_num_tv).performClick();
        ((EditText) bind.findViewById(R.id.binding_fix_num_et)).setText(smsCode("5550910"));
        ((EditText) bind.findViewById(R.id.binding_pwd_et)).setText("abc123");
        pause();
        bind.findViewById(R.id.binding_finish_rl).performClick();
        assertTrue(waitFor(() -> bind.getString(R.string.login_pwd_wrong).equals(ShadowToast.getTextOfLatestToast())));
        // The flag stays false and the page stays open, so nothing moved on after the refusal.
        assertFalse(ActivityPersonalFontCreateActiveTakePic.fontCreateFlag);
        assertFalse(bind.isFinishing());
    }
}
