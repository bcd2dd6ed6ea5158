/*
 * Covers the event writing create screen, reached as a user reaches it. openFromEvent opens the
 * banner page of event 1, shows its add menu, picks writing and builds
 * ActivityFontCreateWriteStep1 from the started intent. One test names a font and checks the pad
 * intent, the local character table, the event id stored on the server and the single character
 * shown. The other checks that a name with an unsupported character is refused without leaving the
 * screen.
 */
package com.dalnezo.makefont.createrttf.write;

import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.assertToast;
import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.click;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.openPad;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.serverFont;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.main.event.ActivityBannerActive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityFontCreateWriteStep1Test extends AppTestBase {

    /** The writing event's page, opened as its banner opens it, starts the event's create screen from its add menu. */
    private static ActivityFontCreateWriteStep1 openFromEvent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBannerActive.class)
                .putExtra("actID", "1").putExtra("actName", "春日书写活动");
        ActivityBannerActive event = Robolectric.buildActivity(ActivityBannerActive.class, intent).setup().get();
        // The join button is pressed only once run_in_rl is shown. The add menu likewise has to
        // appear before its writing entry is clicked.
        assertTrue(waitFor(() -> event.findViewById(R.id.run_in_rl).isShown()));
        event.findViewById(R.id.run_in_banner_bt).performClick();
        assertTrue(waitFor(() -> event.findViewById(R.id.layout_active_menu_add_font).isShown()));
        event.findViewById(R.id.layout_main_menu_add_writing).performClick();
        Intent step1 = nextStarted();
        assertEquals(ActivityFontCreateWriteStep1.class.getName(), screenOf(step1));
        return Robolectric.buildActivity(ActivityFontCreateWriteStep1.class, step1).setup().get();
    }

    @Test
    public void eventFontIsCreatedAndOpensThePad() throws Exception {
        int uid = signIn("5558501");
        ActivityFontCreateWriteStep1 a = openFromEvent();
        ((EditText) a.findViewById(R.id.create_font_name_et)).setText("春日体");
        click(a.findViewById(R.id.create_font_bt));
        Intent pad = nextStarted();
        assertEquals(ActivityFontCreateWritingPic.class.getName(), screenOf(pad));
        FontItem item = (FontItem) pad.getSerializableExtra("font_bean");
        assertEquals("春日体", item.fontName);
        // The table name joins the user id and the font id, so user 7 and font 12 give
        // tb_ttf_chars_info_7_12. Its presence shows the character list was set up before the pad
        // opened.
        assertTrue(TtfDatabase.getInstance().tableExists("tb_ttf_chars_info_" + uid + "_" + item.fontId));
        // actId "1" on the server ties the font to the event it was created from.
        assertEquals("1", serverFont(item.fontId).actId);
        ActivityFontCreateWritingPic p = openPad(pad);
        // The pad shows exactly one character at a time.
        assertEquals(1, ((TextView) p.findViewById(R.id.writing_pic_char)).getText().length());
    }

    @Test
    public void nameWithAnUnsupportedCharacterIsRefused() throws Exception {
        signIn("5558502");
        ActivityFontCreateWriteStep1 a = openFromEvent();
        ((EditText) a.findViewById(R.id.create_font_name_et)).setText("春龘");
        click(a.findViewById(R.id.create_font_bt));
        // The toast names the offending character, the name field stays enabled and no activity
        // start is queued.
        assertToast("字体名暂不支持“龘”字");
        assertTrue(a.findViewById(R.id.create_font_name_et).isEnabled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
