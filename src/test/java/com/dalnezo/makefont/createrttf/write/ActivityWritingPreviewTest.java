package com.dalnezo.makefont.createrttf.write;

import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.assertToast;
import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.click;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.createFont;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.openPad;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.writeChars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityWritingPreviewTest extends AppTestBase {

    /** Opens the draft grid from the pad's preview button after writing two characters. */
    @Test
    public void draftGridSearchAndRewrite() throws Exception {
        signIn("5558201");
        ActivityFontCreateWritingPic pad = openPad(createFont("字稿体"));
        writeChars(pad, 2);
        String second = charOf(pad);
        pad.findViewById(R.id.writing_pic_preview).performClick();
        Intent open = nextStarted();
        assertEquals(ActivityWritingPreview.class.getName(), screenOf(open));
        ActivityWritingPreview preview = Robolectric.buildActivity(ActivityWritingPreview.class, open).setup().visible().get();
        RecyclerView grid = preview.findViewById(R.id.activity_writing_preview_list);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 100 && grid.getChildCount() > 2));

        EditText search = preview.findViewById(R.id.activity_writing_preview_search_edit);
        search.setText("鑫");
        searchKey(search);
        assertToast("您查找的内容不在书写范围内");
        search.setText("一");
        searchKey(search);
        assertEquals(View.VISIBLE, grid.getVisibility());

        click(grid.getChildAt(1));
        Intent rewrite = nextStarted();
        assertEquals(ActivityFontCreateWritingPic.class.getName(), screenOf(rewrite));
        assertEquals(1, rewrite.getIntExtra("char_index", -1));
        ActivityFontCreateWritingPic again = openPad(rewrite);
        assertTrue(((com.dalnezo.makefont.createrttf.write.handView.HandWriteView) again.findViewById(R.id.writing_pic_hand)).isShowWrittenImage());
    }

    private static String charOf(ActivityFontCreateWritingPic pad) {
        return ((TextView) pad.findViewById(R.id.writing_pic_char)).getText().toString();
    }

    private static void searchKey(EditText search) {
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
