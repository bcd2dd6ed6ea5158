/*
 * Robolectric tests for the my-fonts screen, with one tab for fonts being written and one for
 * generated fonts. Fonts are created by posting to the test server through
 * FontDetailActivityTest's helpers, and the screen is then opened and inspected. The tests cover
 * deleting a font in manage mode, opening the detail and editor screens from a generated font, and
 * leaving manage mode when the activity is recreated. list and name read the rows of the fragment
 * behind a tab and return null until that fragment's view exists.
 */
package com.dalnezo.makefont.main.myfont;

import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.click;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.generatedFont;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.post;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.postOrEmpty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.createrttf.ActivityEditFontInfo;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivityMainMyFontsTest extends AppTestBase {

    static ListView list(ActivityMainMyFonts a, int tab) {
        // Tab 0 reads writingFragment; any other value reads writtenFragment.
        View v = (tab == 0 ? a.writingFragment : a.writtenFragment).getView();
        return v == null ? null : v.findViewById(R.id.listview);
    }

    /**
     * row indexes the list's attached children, not adapter positions.
     */
    static TextView name(ListView l, int row) { return l.getChildAt(row).findViewById(R.id.text_item_fontname); }

    @Test
    public void writingFontIsDeletedInManageMode() throws Exception {
        int uid = signIn("5574001");
        String r = post("mobile.php/Handziku/s_ziku", "user_id=" + uid + "&ziku_name=书写中体");
        // The id is taken from the "ziku_id" digits in the response. If the pattern does not
        // match, replaceAll returns the whole response and the later check cannot find it.
        String id = r.replaceAll(".*\"ziku_id\":\"(\\d+)\".*", "$1");
        ActivityMainMyFonts a = Robolectric.buildActivity(ActivityMainMyFonts.class).setup().get();
        // The null check comes first because the fragment's view may not exist yet.
        assertTrue(waitFor(() -> list(a, 0) != null && list(a, 0).getChildCount() == 1));
        assertEquals("书写中体", name(list(a, 0), 0).getText().toString());

        click(a.findViewById(R.id.head_admin));
        // Entering manage mode turns the header button into a cancel button.
        assertEquals("取消", ((TextView) a.findViewById(R.id.head_admin)).getText().toString());
        click(list(a, 0).getChildAt(0).findViewById(R.id.edit_font_info_derl));
        // The delete icon opens a confirm dialog, and its positive button sends the delete.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        // The server's font list for the user must no longer contain the deleted id.
        assertFalse(postOrEmpty("font/getUserFontList.json", "userId=" + uid).contains("\"fontId\":\"" + id + "\""));
    }

    @Test
    public void generatedFontOpensDetailAndEditor() throws Exception {
        int uid = signIn("5574002");
        String id = generatedFont(uid, "已生成体");
        ActivityMainMyFonts a = Robolectric.buildActivity(ActivityMainMyFonts.class).setup().get();
        click(a.findViewById(R.id.fonts_writen_bt));
        assertTrue(waitFor(() -> list(a, 1) != null && list(a, 1).getChildCount() == 1));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        click(list(a, 1).getChildAt(0).findViewById(R.id.content));
        Intent detail = nextStarted();
        assertEquals(FontDetailActivity.class.getName(), screenOf(detail));

        click(list(a, 1).getChildAt(0).findViewById(R.id.edit_font_info_edrl));
        // The editor is started for a result, so its intent is read from the results queue instead
        // of the plain started list.
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActivityEditFontInfo.class.getName(), screenOf(edit));
        assertEquals(id, edit.getStringExtra("fontID"));
        // A generated font reaches the editor with its id and hasTTF set to "1".
        assertEquals("1", edit.getStringExtra("hasTTF"));
    }

    @Test
    public void tabsSwitchAfterRecreatingInManageMode() throws Exception {
        int uid = signIn("5574003");
        post("mobile.php/Handziku/s_ziku", "user_id=" + uid + "&ziku_name=重建体");
        // The controller is kept so the same activity can be recreated later.
        ActivityController<ActivityMainMyFonts> c = Robolectric.buildActivity(ActivityMainMyFonts.class).setup();
        assertTrue(waitFor(() -> list(c.get(), 0) != null && list(c.get(), 0).getChildCount() == 1));
        click(c.get().findViewById(R.id.head_admin));
        assertEquals("取消", ((TextView) c.get().findViewById(R.id.head_admin)).getText().toString());

        ActivityMainMyFonts b = c.recreate().get();
        assertTrue(waitFor(() -> list(b, 0) != null && list(b, 0).getChildCount() == 1));
        // Manage mode is not kept across recreation, so the header shows its manage label again.
        assertEquals("管理", ((TextView) b.findViewById(R.id.head_admin)).getText().toString());
        click(b.findViewById(R.id.fonts_writen_bt));
        // Tab switching still works on the recreated instance.
        assertTrue(b.findViewById(R.id.fonts_writen_bt).isSelected());
    }
}
