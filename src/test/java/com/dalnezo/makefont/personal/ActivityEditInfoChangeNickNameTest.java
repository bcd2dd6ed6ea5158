/*
 * Robolectric tests for the nickname editor. It is opened with no extras, as the profile screen
 * opens it, and the current name is taken from UserInfo. The first test saves a new name and
 * checks the success toast, the finished page, the RESULT_OK result with "newlabel", UserInfo and
 * the name on the server-backed homepage. The second test checks that blank, unchanged and
 * server-rejected names each get their own toast and leave the page and the stored name as they
 * were.
 */
package com.dalnezo.makefont.personal;

import static com.dalnezo.makefont.login.LoginMainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivityEditInfoChangeNickNameTest extends AppTestBase {

    /** Opened as ActivityPersonal's nickname row opens it: no extras, the name comes from UserInfo. */
    private static ActivityEditInfoChangeNickName open(String name) throws InterruptedException {
        // The page takes its starting text from the value stored with setPhoneNumber, so the name
        // is placed there first.
        UserInfo.getInstance().setPhoneNumber(name);
        return start(new Intent(RuntimeEnvironment.getApplication(), ActivityEditInfoChangeNickName.class));
    }

    private static void save(ActivityEditInfoChangeNickName page, String name) {
        ((EditText) page.findViewById(R.id.edit_settings_change_nickname)).setText(name);
        // The save control runs the checks and, when they pass, the server update.
        page.findViewById(R.id.text_editinfo_save).performClick();
    }

    @Test
    public void newNicknameIsSavedAndHandedBack() throws Exception {
        int me = signIn("5550850");
        ActivityEditInfoChangeNickName page = open("用户" + me);
        assertEquals("修改昵称", ((TextView) page.findViewById(R.id.head_name_text)).getText().toString());
        assertEquals("用户" + me, ((EditText) page.findViewById(R.id.edit_settings_change_nickname)).getText().toString());
        save(page, "新名" + me);
        // A successful save finishes the page, and the toast, the result and UserInfo are checked
        // after that.
        assertTrue(waitFor(page::isFinishing));
        assertEquals(page.getString(R.string.persinal_change_nickname_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("新名" + me, shadowOf(page).getResultIntent().getStringExtra("newlabel"));
        assertEquals("新名" + me, UserInfo.getInstance().getPhoneNumber());
        // Reopening the user's homepage reads the name from the server, so this shows the change
        // was stored there.
        assertEquals("新名" + me, ((TextView) ActivityHomePageTest.openHome(me, true).findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void emptySameAndSensitiveNamesAreRefused() throws Exception {
        int me = signIn("5550851");
        ActivityEditInfoChangeNickName page = open("用户" + me);
        // A name of spaces only counts as empty, and the refusal comes at once without a request.
        save(page, "  ");
        assertEquals(page.getString(R.string.persinal_change_nickname_inputnull), ShadowToast.getTextOfLatestToast());
        // Saving the name already in use is refused locally with its own message.
        save(page, "用户" + me);
        assertEquals(page.getString(R.string.persinal_change_nickname_inputsame), ShadowToast.getTextOfLatestToast());
        // The server rejects this name, so the toast comes only after the request and has to be
        // waited for.
        save(page, "违禁词");
        assertTrue(waitFor(() -> page.getString(R.string.check_info).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(page.isFinishing());
        // After all three refusals the page is still open and the server still has the old name.
        assertEquals("用户" + me, ((TextView) ActivityHomePageTest.openHome(me, true).findViewById(R.id.tv_user_name)).getText().toString());
    }
}
