/*
 * Tests the sign-in screen and holds the static helpers the other login tests import. openLogin
 * walks from launcher to splash to sign-in, and start builds whatever screen an intent names.
 * drainStarted empties the queue of started screens, pause waits out the tap guard, pickCountry
 * drives the country picker and smsCode reads a code from the SMSSDK log tag. The tests cover SMS
 * and password sign-in, refusals, WeChat and QQ sign-in, agreement pages, the missing-SMS help and
 * a deep link whose target reaches the main screen.
 */
package com.dalnezo.makefont.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ApiManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.SplashBean;
import com.dalnezo.makefont.commbean.PhoneRegisterResponse;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.main.ActivityMainNew;
import com.dalnezo.makefont.main.SplashActivity;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginMainActivityTest extends AppTestBase {

    /** Launcher → splash → the sign-in screen, as the app opens it. */
    public static LoginMainActivity openLogin() throws InterruptedException {
        // The package manager's launch intent makes the splash screen start as the launcher would
        // start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = nextStarted();
        // The test fails here if the splash screen starts anything other than the sign-in screen
        // first.
        assertEquals(LoginMainActivity.class.getName(), screenOf(next));
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, next).setup().get();
        // Clears starts made while the sign-in screen was set up, so a caller's nextStarted sees
        // only what its own taps start.
        drainStarted();
        return login;
    }

    /** Starts the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws InterruptedException {
        try {
            // The class is loaded from the component name, so the intent must be explicit; with no
            // component, getComponent returns null and this throws NullPointerException.
            T a = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            // The condition is already true, so this only gives waitFor its chance to process
            // pending work before returning.
            waitFor(() -> true);
            return a;
        } catch (ClassNotFoundException e) {
            // A missing class becomes a test failure, so callers declare only
            // InterruptedException.
            throw new AssertionError(e);
        }
    }

    public static void drainStarted() {
        // Each call removes one queued intent, and the loop stops at the first null, leaving the
        // queue empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    /** Lets the app's one-second double-tap guard (wall clock) pass before the next tap. */
    public static void pause() throws InterruptedException {
        // Sleeping 1050 ms moves the wall clock past the one-second guard, and idleFor moves the
        // main looper 1100 ms ahead so delayed posts also run.
        Thread.sleep(1050);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Opens the picker the way the screen does, taps the row showing that code, hands the choice back. */
    public static void pickCountry(Activity opener, View codeView, String code) throws InterruptedException {
        codeView.performClick();
        // The same request intent is used to start the picker and later to route its result back
        // to opener.
        Intent req = shadowOf(opener).getNextStartedActivityForResult().intent;
        Activity picker = start(req);
        RecyclerView rv = picker.findViewById(R.id.activity_country_code_rv);
        View row = null;
        // Scrolls in steps of five rows for up to 60 steps (positions 0 to 295), checking the
        // visible rows after each step, and stops once a step finds the row.
        for (int i = 0; i < 60 && row == null; i++) {
            rv.scrollToPosition(i * 5);
            waitFor(() -> true);
            for (int c = 0; c < rv.getChildCount(); c++) {
                TextView n = rv.getChildAt(c).findViewById(R.id.item_country_code_number);
                // Rows are matched on their number text with a leading plus, so code "852" matches
                // a row showing "+852".
                if (n != null && n.getText().toString().equals("+" + code)) row = rv.getChildAt(c);
            }
        }
        // Fails if no row within the scanned range showed the code.
        assertNotNull(row);
        row.performClick();
        assertTrue(picker.isFinishing());
        drainStarted();
        // receiveResult delivers the picker's result code and intent to the opener's
        // onActivityResult for this request.
        shadowOf(opener).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Reads the code the SMS stand-in wrote to the log for that phone, as the user reads the SMS. */
    public static String smsCode(String phone) throws InterruptedException {
        // Matches a message ending in a space, the phone, a colon, a space and digits; for phone
        // 61234567, a message ending " 61234567: 4821" yields "4821".
        Pattern p = Pattern.compile(" " + phone + ": (\\d+)$");
        String[] code = new String[1];
        // Every SMSSDK line is scanned on each check, so when a phone was sent more than one code,
        // the last match in the log list wins.
        waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
                Matcher m = p.matcher(item.msg);
                if (m.find()) code[0] = m.group(1);
            }
            return code[0] != null;
        });
        // Null if waitFor returns before a matching line appears.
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
        assertNotNull(code);
        // The sent-code toast may come after the log line, so the test waits for it before typing
        // the code.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The send tap was just made, so the guard must pass before the sign-in tap.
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
        // This number is refused before any code is sent, with the oauth_phone_error string.
        assertEquals(login.getString(R.string.oauth_phone_error), ShadowToast.getTextOfLatestToast());
        pause();
        pickCountry(login, login.findViewById(R.id.activity_login_phone_country_code), "1");
        phone.setText("5550100");
        // With the code field empty, the sign-in tap is refused with no wait.
        login.findViewById(R.id.login_ensure_tv).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        pause();
        login.findViewById(R.id.register_send_fix_num_tv).performClick();
        String code = smsCode("5550100");
        pause();
        ((EditText) login.findViewById(R.id.register_fix_num_et)).setText(code.equals("0000") ? "1111" : "0000");
        // The code typed just above is 1111 when the sent code is 0000 and 0000 otherwise, so it
        // never matches.
        login.findViewById(R.id.login_ensure_tv).performClick();
        assertTrue(waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast())));
        // The refusal leaves nobody signed in and the screen open.
        assertEquals(UserInfo.NO_USER_ID, UserInfo.getInstance().getUserId());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void passwordSignInRefusedOnScreenAndResultCodesOfTheCall() throws Exception {
        LoginMainActivity login = openLogin();
        // Switches the screen to password sign-in before the phone and password are typed.
        login.findViewById(R.id.login_by_password_tv).performClick();
        pickCountry(login, login.findViewById(R.id.activity_login_phone_country_code), "1");
        ((EditText) login.findViewById(R.id.login_phone_num_et)).setText("5550200");
        ((EditText) login.findViewById(R.id.login_pwd_num_et)).setText("abc123");
        pause();
        login.findViewById(R.id.login_ensure_tv).performClick();
        // The pattern check refuses abc123 on the screen with no wait.
        assertEquals(login.getString(R.string.login_pwd_wrong), ShadowToast.getTextOfLatestToast());

        // Calls LoginLogic's password sign-in directly; -2 is expected while the phone has no
        // account yet.
        assertEquals(-2, plogin("5550200", "abc123").getCode());
        int id = signIn("5550200");
        Integer[] changed = new Integer[1];
        // Sets the password through the API. 0 is the expected success value, and a failure is
        // recorded as 99 so the wait ends and the assert fails.
        ApiManager.getInstance().changePassword("1", "5550200", HashUtil.hashPassword("abc123"), new ResultCallback<Integer>() {
            @Override public void onSuccess(Integer r) { changed[0] = r; }
            @Override public void onFailure(String m) { changed[0] = 99; }
        });
        waitFor(() -> changed[0] != null);
        assertEquals(0, (int) changed[0]);
        // Once a password is set, a wrong one gives -1 and the right one gives 0 and the account's
        // id.
        assertEquals(-1, plogin("5550200", "abc124").getCode());
        PhoneRegisterResponse ok = plogin("5550200", "abc123");
        assertEquals(0, ok.getCode());
        assertEquals("" + id, ok.getData().user_id);
    }

    private static PhoneRegisterResponse plogin(String phone, String pwd) throws InterruptedException {
        PhoneRegisterResponse[] out = new PhoneRegisterResponse[1];
        // Country code "1" is fixed here, so plogin suits only the +1 test numbers.
        LoginLogic.getInstance().doPhoneRegister(phone, HashUtil.hash(pwd), "1", new LoginCallback() {
            @Override
            public void onPhoneRegister(boolean ok, PhoneRegisterResponse r) { out[0] = r; }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    private static void installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "8.0";
        // Adds a package record named pkg to Robolectric's package manager, so a check for that
        // app's presence finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void weChatSignInNeedsTheAppThenSignsItsAccountIn() throws Exception {
        LoginMainActivity login = openLogin();
        login.findViewById(R.id.weixin_login_ll).performClick();
        // Without the app a dialog shows and nobody is signed in.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(UserInfo.NO_USER_ID, UserInfo.getInstance().getUserId());
        ShadowDialog.getLatestDialog().dismiss();
        installApp("com.tencent.mm");
        // The first tap was under a second ago, so the guard must pass before tapping again.
        pause();
        login.findViewById(R.id.weixin_login_ll).performClick();
        assertEquals(ActivityMainNew.class.getName(), screenOf(nextStarted()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        int id = UserInfo.getInstance().getUserId();
        assertTrue(id > 0);
        // The account name ShareSDK holds for WeChat becomes the stored nickname, which is read
        // through getPhoneNumber.
        assertEquals(ShareSDK.getPlatform(Wechat.NAME).getDb().getUserName(), UserInfo.getInstance().getPhoneNumber());
    }

    @Test
    public void qqSignInSignsTheSameAccountInTwice() throws Exception {
        installApp("com.tencent.mobileqq");
        int first = 0;
        for (int round = 0; round < 2; round++) {
            // Each round starts signed out, so openLogin reaches the sign-in screen both times.
            UserInfo.getInstance().setUserId(UserInfo.NO_USER_ID);
            LoginMainActivity login = openLogin();
            login.findViewById(R.id.qq_login_ll).performClick();
            // The QQ sign-in screen is started for a result, and its result is handed back to the
            // sign-in screen by hand.
            Intent req = shadowOf(login).getNextStartedActivityForResult().intent;
            Activity qq = start(req);
            drainStarted();
            shadowOf(login).receiveResult(req, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
            assertEquals(ActivityMainNew.class.getName(), screenOf(nextStarted()));
            assertTrue(UserInfo.getInstance().getUserId() > 0);
            assertTrue(UserInfo.getInstance().getPhoneNumber().startsWith("QQ用户"));
            // The first round's id is kept, and the second round must sign the same account in
            // again rather than create a new one.
            if (round == 0) first = UserInfo.getInstance().getUserId();
            else assertEquals(first, UserInfo.getInstance().getUserId());
            pause();
        }
    }

    @Test
    public void agreementsShowTheReplacementsPages() throws Exception {
        LoginMainActivity login = openLogin();
        login.findViewById(R.id.text_privacy_agreement).performClick();
        Intent req = shadowOf(login).getNextStartedActivityForResult().intent;
        // The privacy link requests protocol type 2.
        assertEquals(2, req.getIntExtra("protocol_type", -1));
        ActivityLoginAgreementH5Show page = start(req);
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.head_name_text)).getText().toString());
        // The web view is the first child of this layout.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.activity_font_detail_web_view_layout)).getChildAt(0);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        // The privacy page URL is built on the test server's base URL.
        assertEquals(server.baseUrl() + "/help/proto/sjzzprac.htm", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.head_left_layout).performClick();
        // Leaving through the header's back button sets result code 10000.
        assertEquals(10000, shadowOf(page).getResultCode());
        pause();
        login.findViewById(R.id.text_loginmain_agreement).performClick();
        ActivityLoginAgreementH5Show terms = start(shadowOf(login).getNextStartedActivityForResult().intent);
        assertEquals("手迹造字用户服务协议", ((TextView) terms.findViewById(R.id.head_name_text)).getText().toString());
    }

    @Test
    public void noSmsHelpLinksToTheQqGroup() throws Exception {
        LoginMainActivity login = openLogin();
        login.findViewById(R.id.login_cannot_receive_tv).performClick();
        ActivityVerificationTip tip = start(nextStarted());
        assertEquals("为什么收不到短信验证码？", ((TextView) tip.findViewById(R.id.head_name_text)).getText().toString());
        android.text.Spanned text = (android.text.Spanned) ((TextView) tip.findViewById(R.id.tv_verification_tip_two)).getText();
        android.text.style.ClickableSpan[] link = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        // The first clickable span in the second tip text must cover the QQ group link text.
        assertEquals("加入官方QQ客服群", text.subSequence(text.getSpanStart(link[0]), text.getSpanEnd(link[0])).toString());
        pause();
        link[0].onClick(tip.findViewById(R.id.tv_verification_tip_two));
        // The link starts a screen whose data is a QQ open-SDK group URI.
        assertTrue(nextStarted().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?"));
        tip.findViewById(R.id.lv_back).performClick();
        assertTrue(tip.isFinishing());
    }

    /** A link that opens the sign-in screen keeps its target: after signing in, the main screen gets it. */
    @Test
    public void linkTargetReachesTheMainScreenAfterSignIn() throws Exception {
        // A deep link carrying n_type=3 and act_id=77 opens the sign-in screen directly, without
        // the splash screen.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LoginMainActivity.class)
                .setData(Uri.parse("makefont://open?n_type=3&act_id=77"));
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, link).setup().get();
        drainStarted();
        pickCountry(login, login.findViewById(R.id.activity_login_phone_country_code), "1");
        ((EditText) login.findViewById(R.id.login_phone_num_et)).setText("5550301");
        login.findViewById(R.id.register_send_fix_num_tv).performClick();
        String code = smsCode("5550301");
        pause();
        ((EditText) login.findViewById(R.id.register_fix_num_et)).setText(code);
        login.findViewById(R.id.login_ensure_tv).performClick();
        Intent main = nextStarted();
        assertEquals(ActivityMainNew.class.getName(), screenOf(main));
        SplashBean target = (SplashBean) main.getSerializableExtra("splashBean");
        assertNotNull(target);
        // act_id is carried as the SplashBean's adurl and n_type as its type, in the splashBean
        // extra of the main screen's intent.
        assertEquals("77", target.getAdurl());
        assertEquals(3, target.getN_type());
    }
}
