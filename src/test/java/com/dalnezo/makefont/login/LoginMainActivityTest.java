package com.dalnezo.makefont.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.dalnezo.makefont.main.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginMainActivityTest extends AppTestBase {
    static { System.setProperty("robolectric.logging", "stdout"); }

    /** The device's own id (Robolectric's device has none). */
    @Before
    public void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Launcher → splash → the sign-in screen, as the app opens it. */
    static LoginMainActivity openLogin() throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = nextStarted();
        assertEquals(LoginMainActivity.class.getName(), screenOf(next));
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, next).setup().get();
        drainStarted();
        return login;
    }

    /** Starts the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws InterruptedException {
        try {
            T a = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            waitFor(() -> true);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Opens the picker the way the screen does, taps the row showing that code, hands the choice back. */
    static void pickCountry(Activity opener, View codeView, String code) throws InterruptedException {
        codeView.performClick();
        Intent req = shadowOf(opener).getNextStartedActivityForResult().intent;
        Activity picker = start(req);
        RecyclerView rv = picker.findViewById(R.id.activity_country_code_rv);
        View row = null;
        for (int i = 0; i < 60 && row == null; i++) {
            rv.scrollToPosition(i * 5);
            waitFor(() -> true);
            for (int c = 0; c < rv.getChildCount(); c++) {
                TextView n = rv.getChildAt(c).findViewById(R.id.item_country_code_number);
                if (n != null && n.getText().toString().equals("+" + code)) row = rv.getChildAt(c);
            }
        }
        assertNotNull(row);
        row.performClick();
        assertTrue(picker.isFinishing());
        drainStarted();
        shadowOf(opener).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Reads the code the SMS stand-in wrote to the log for that phone, as the user reads the SMS. */
    static String smsCode(String phone) throws InterruptedException {
        Pattern p = Pattern.compile(" " + phone + ": (\\d+)$");
        String[] code = new String[1];
        waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
                Matcher m = p.matcher(item.msg);
                if (m.find()) code[0] = m.group(1);
            }
            return code[0] != null;
        });
        return code[0];
    }

    @Test
    public void signInWithForeignPhoneAndSmsCode() throws Exception {
        LoginMainActivity login = openLogin();
        pickCountry(login, login.findViewById(R.id.activity_login_phone_country_code), "852");
        assertEquals("+852", ((TextView) login.findViewById(R.id.activity_login_phone_country_code)).getText().toString());
        ((EditText) login.findViewById(R.id.login_phone_num_et)).setText("61234567");
        login.findViewById(R.id.register_send_fix_num_tv).performClick();
        String code = smsCode("61234567");
        for (ShadowLog.LogItem li : ShadowLog.getLogs()) System.out.println("LOG " + li.tag + " " + li.msg + " " + li.throwable);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        assertNotNull(code);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        pause();
        ((EditText) login.findViewById(R.id.register_fix_num_et)).setText(code);
        login.findViewById(R.id.login_ensure_tv).performClick();
        assertEquals(ActivityMainNew.class.getName(), screenOf(nextStarted()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserInfo.getInstance().getUserId() > 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongEmptyCodeAndChinaNumberAreRefused() throws Exception {
        LoginMainActivity login = openLogin();
        EditText phone = login.findViewById(R.id.login_phone_num_et);
        phone.setText("13800138000");
        login.findViewById(R.id.register_send_fix_num_tv).performClick();
        assertEquals(login.getString(R.string.oauth_phone_error), ShadowToast.getTextOfLatestToast());
        pause();
        pickCountry(login, login.findViewById(R.id.activity_login_phone_country_code), "1");
        phone.setText("5550100");
        login.findViewById(R.id.login_ensure_tv).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        pause();
        login.findViewById(R.id.register_send_fix_num_tv).performClick();
        String code = smsCode("5550100");
        for (ShadowLog.LogItem li : ShadowLog.getLogs()) System.out.println("LOG " + li.tag + " " + li.msg + " " + li.throwable);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        pause();
        ((EditText) login.findViewById(R.id.register_fix_num_et)).setText(code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.login_ensure_tv).performClick();
        assertTrue(waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(UserInfo.NO_USER_ID, UserInfo.getInstance().getUserId());
        assertTrue(!login.isFinishing());
    }
}
