package com.dalnezo.makefont.personal;

import static com.dalnezo.makefont.login.LoginMainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivityPersonalTest extends AppTestBase {

    /** Own homepage → 编辑资料, as the homepage opens it; waits for the profile to load. */
    private ActivityPersonal open(int me) throws InterruptedException {
        ActivityHomePage home = ActivityHomePageTest.openHome(me, true);
        pause();
        home.findViewById(R.id.tv_edit_info).performClick();
        ActivityPersonal page = start(shadowOf(home).getNextStartedActivity());
        waitFor(() -> ((TextView) page.findViewById(R.id.text_personal_nickename)).getText().length() > 0);
        return page;
    }

    private static void type(ActivityPersonal p, int id, String s) {
        ((EditText) p.findViewById(id)).setText(s);
    }

    private static String text(ActivityPersonal p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void editNicknameBirthdayHometownAndIntro() throws Exception {
        int me = signIn("5550800");
        ActivityPersonal page = open(me);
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
        assertTrue(waitFor(page::isFinishing));
        assertEquals("更新用户信息成功", ShadowToast.getTextOfLatestToast());

        ActivityPersonal again = open(me);
        assertEquals("写字的小明", text(again, R.id.text_personal_nickename));
        assertEquals("1990-01-01", text(again, R.id.text_personal_birthday));
        assertEquals("杭州", text(again, R.id.text_personal_homwtown));
        assertEquals("每天写一页字", text(again, R.id.mine_introduce_et));
    }

    @Test
    public void emptyNicknameAndSensitiveWordsAreRefused() throws Exception {
        int me = signIn("5550810");
        ActivityPersonal page = open(me);
        String name = text(page, R.id.text_personal_nickename);
        type(page, R.id.text_personal_nickename, " ");
        pause();
        page.findViewById(R.id.personal_right_save_rl).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(page, R.id.text_personal_nickename, name);
        type(page, R.id.mine_introduce_et, "这里有敏感词");
        pause();
        page.findViewById(R.id.personal_right_save_rl).performClick();
        assertTrue(waitFor(() -> "保存失败，个人介绍包含敏感词".equals(ShadowToast.getTextOfLatestToast())));
        type(page, R.id.mine_introduce_et, "");
        type(page, R.id.text_personal_homwtown, "违禁词村");
        pause();
        page.findViewById(R.id.personal_right_save_rl).performClick();
        assertTrue(waitFor(() -> "保存失败，家乡包含敏感词".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!page.isFinishing());
    }
}
