/*
 * Tests font creation from ActivityCreateFont: the main screen's create button opens it, the
 * screen-writing entry makes the font's local table and opens the writing pad, and empty, repeated
 * or sensitive names and descriptions are refused with toasts. click and openCreate are shared
 * with other tests. click sleeps just over a second before each tap, because the app drops a tap
 * that comes within a second of the previous one. openCreate builds a fresh screen and fills in
 * the name and description fields.
 */
package com.dalnezo.makefont.createrttf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPic;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.main.ActivityMainNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


public class ActivityCreateFontTest extends AppTestBase {

    /** The app drops a second tap within a second of real time (AppUtil.isRapidClick). */
    public static void click(View v) throws InterruptedException {
        // 1010 ms clears the one-second rapid-tap window even when the previous tap came from
        // another test.
        Thread.sleep(1010);
        // Runs any work already posted to the main looper, so the tap lands on a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        v.performClick();
    }

    /**
     * The fields exist only after setup, so they are filled after it. Each call makes a new
     * activity, and earlier ones are left as they are.
     */
    public static ActivityCreateFont openCreate(String name, String desc) {
        ActivityCreateFont a = Robolectric.buildActivity(ActivityCreateFont.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCreateFont.class)).setup().get();
        ((EditText) a.findViewById(R.id.create_font_name_et)).setText(name);
        ((EditText) a.findViewById(R.id.font_desc_et)).setText(desc);
        return a;
    }

    @Test
    public void createFromMainScreenOpensPad() throws Exception {
        int uid = signIn("5558001");
        ActivityMainNew main = Robolectric.buildActivity(ActivityMainNew.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMainNew.class)).setup().get();
        // The create button belongs to content that appears after the screen is set up, so the
        // test waits for it.
        waitFor(() -> main.findViewById(R.id.fragment_main_make_font_create) != null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        click(main.findViewById(R.id.fragment_main_make_font_create));
        Intent create = nextStarted();
        assertEquals(ActivityCreateFont.class.getName(), screenOf(create));

        ActivityCreateFont a = openCreate("手写一号", "");
        click(a.findViewById(R.id.lv_screen_writing));
        Intent pad = nextStarted();
        assertEquals(ActivityFontCreateWritingPic.class.getName(), screenOf(pad));
        FontItem item = (FontItem) pad.getSerializableExtra("font_bean");
        assertEquals("手写一号", item.fontName);
        assertTrue(pad.getBooleanExtra("is_new_font", false));
        // The local character table is named from the user id and the new font's id. For example,
        // user 7 with font 12 gives tb_ttf_chars_info_7_12.
        assertTrue(TtfDatabase.getInstance().tableExists("tb_ttf_chars_info_" + uid + "_" + item.fontId));
    }

    @Test
    public void refusalsShowAsTheCodeSays() throws Exception {
        signIn("5558002");
        // An empty name is refused before any network call, so the toast is already there.
        ActivityCreateFont a = openCreate("", "");
        click(a.findViewById(R.id.lv_screen_writing));
        assertEquals(a.getString(R.string.personalfont_fontcreate_fontname_null), ShadowToast.getTextOfLatestToast());

        a = openCreate("重名字体", "");
        click(a.findViewById(R.id.lv_screen_writing));
        // The first "重名字体" succeeds and opens the pad. Waiting for that start means the name
        // exists on the server before the second attempt.
        waitFor(() -> nextStartedOrNull() != null);
        a = openCreate("重名字体", "");
        click(a.findViewById(R.id.lv_screen_writing));
        ActivityCreateFont b = a;
        assertToast(b.getString(R.string.create_font_name_repeated));

        // A sensitive word in either the name or the description gets its own toast.
        a = openCreate("敏感词体", "");
        click(a.findViewById(R.id.lv_screen_writing));
        assertToast("字体名含有敏感词");
        a = openCreate("好字", "这是违禁词");
        click(a.findViewById(R.id.lv_screen_writing));
        assertToast("字体简介含有敏感词");
        // After a refusal the name field stays editable, so the user can correct it.
        assertTrue(a.findViewById(R.id.create_font_name_et).isEnabled());
    }

    /**
     * Waits for the expected toast, then asserts it. On timeout the failure shows the toast that
     * actually appeared.
     */
    public static void assertToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * getNextStartedActivity removes the intent it returns from the queue.
     */
    private static Intent nextStartedOrNull() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
