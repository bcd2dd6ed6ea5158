/*
 * Tests ActivityCameraDetail, the page browser of a camera-mode font. openNewCameraFont creates
 * the font through ActivityCreateFont's camera entry and builds the screen from the intent that
 * entry starts. One test checks a new font's page count and label, and that taking a picture opens
 * the template camera for page 001. The other uses the head menu to jump by page number and by
 * character. getCurrentPage counts from 0 while the typed page number counts from 1.
 */
package com.dalnezo.makefont.createrttf.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.createrttf.ActivityCreateFont;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityCameraDetailTest extends AppTestBase {

    /** Creates a camera-mode font through ActivityCreateFont and opens the page browser it starts. */
    static ActivityCameraDetail openNewCameraFont(String name) throws Exception {
        // Built without an intent. The font name is the only input set before the camera entry is
        // tapped.
        ActivityCreateFont create = Robolectric.buildActivity(ActivityCreateFont.class).setup().get();
        ((EditText) create.findViewById(R.id.create_font_name_et)).setText(name);
        // performClick is used without the one-second wait in click, since this screen is new.
        create.findViewById(R.id.lv_camera).performClick();
        Intent detail = nextStarted();
        assertEquals(ActivityCameraDetail.class.getName(), screenOf(detail));
        return Robolectric.buildActivity(ActivityCameraDetail.class, detail).setup().get();
    }

    @Test
    public void newCameraFontShowsItsPagesAndOpensTheTemplateCamera() throws Exception {
        signIn("5559001");
        ActivityCameraDetail detail = openNewCameraFont("拍照体");
        waitFor(() -> false);
        // A new camera font spans 7 pages, and the label starts at 1/7.
        assertEquals(7, detail.getTotalPages());
        assertEquals("1/7", ((TextView) detail.findViewById(R.id.camera_detail_page_tv)).getText().toString());
        detail.findViewById(R.id.camera_detail_take_pic).performClick();
        Intent take = nextStarted();
        assertEquals(ActivityCameraTakeTemplatePic.class.getName(), screenOf(take));
        // The page number goes out zero-padded to three digits, and the font id goes out as a
        // string.
        assertEquals("001", take.getStringExtra("page_num"));
        assertEquals(String.valueOf(detail.fontId), take.getStringExtra("font_id"));
    }

    @Test
    public void menuFindsPagesByNumberAndByCharacter() throws Exception {
        signIn("5559002");
        ActivityCameraDetail detail = openNewCameraFont("寻字体");
        waitFor(() -> false);
        // Opens the head menu, which holds the page-number field and the two search modes.
        detail.findViewById(R.id.head_right_layout).performClick();
        waitFor(() -> false);
        EditText input = detail.findViewById(R.id.selected_page_num_et);
        assertNotNull(input);
        detail.findViewById(R.id.tv_search_by_page).performClick();
        // Gives the field focus, as a user's tap on it would, before text is typed and the search
        // mark is tapped.
        shadowOf(detail).setCurrentFocus(input);
        input.setText("3");
        detail.findViewById(R.id.search_mark_iv).performClick();
        waitFor(() -> false);
        // Typing page 3 moves to index 2, because the current page counts from 0.
        assertEquals(2, detail.getCurrentPage());
        shadowOf(detail).setCurrentFocus(input);
        input.setText("99");
        detail.findViewById(R.id.search_mark_iv).performClick();
        waitFor(() -> false);
        // Page 99 is past the 7 pages, so the current page stays at index 2.
        assertEquals(2, detail.getCurrentPage());
        // The character comes from the twenty-first row (index 20) of the font's first 100 local
        // character rows.
        String ch = TtfDatabase.getInstance().listCharInfo(UserInfo.getInstance().getUserId(), detail.fontId, 100).get(20).getPath();
        detail.findViewById(R.id.head_right_layout).performClick();
        detail.findViewById(R.id.tv_search_by_word).performClick();
        shadowOf(detail).setCurrentFocus(input);
        input.setText(ch);
        detail.findViewById(R.id.search_mark_iv).performClick();
        waitFor(() -> false);
        // Searching by that character moves to page index 1, the second page.
        assertEquals(1, detail.getCurrentPage());
    }
}
