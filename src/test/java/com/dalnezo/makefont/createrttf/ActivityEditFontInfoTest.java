/*
 * Renames a font that exists only on the server and has no TTF yet. createFont from the
 * writing-pad test makes the font, and the edit screen is opened with the extras the main screen's
 * font card passes. After the edit is saved, the screen must finish with RESULT_OK, carry the new
 * name and description back, and the server record must hold the new name.
 */
package com.dalnezo.makefont.createrttf;

import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.click;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.createFont;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.serverFont;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.javaBean.FontItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityEditFontInfoTest extends AppTestBase {

    /** Renames a font that has no TTF yet, opened as the main screen's font card opens it. */
    @Test
    public void renameAndDescribeFont() throws Exception {
        signIn("5558301");
        // createFont returns the intent that opened the pad. Its font_bean extra carries the new
        // font's id.
        FontItem font = (FontItem) createFont("旧名字").getSerializableExtra("font_bean");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditFontInfo.class);
        intent.putExtra("fontName", "旧名字");
        intent.putExtra("fontDesc", "");
        intent.putExtra("fontID", font.fontId);
        // hasTTF is passed as the string "0", not as a boolean.
        intent.putExtra("hasTTF", "0");
        ActivityEditFontInfo a = Robolectric.buildActivity(ActivityEditFontInfo.class, intent).setup().get();
        EditText name = a.findViewById(R.id.create_font_name_et);
        // The name field may fill in after setup, so the test waits for the old name before typing
        // over it.
        assertTrue(waitFor(() -> "旧名字".equals(name.getText().toString())));
        name.setText("新名字");
        ((EditText) a.findViewById(R.id.font_desc_et)).setText("写给自己");
        click(a.findViewById(R.id.create_font_bt));
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("新名字", shadowOf(a).getResultIntent().getStringExtra("fontName"));
        assertEquals("写给自己", shadowOf(a).getResultIntent().getStringExtra("fontDesc"));
        // serverFont reads the font back from the server, showing the rename was saved remotely
        // and not only returned to the caller.
        assertEquals("新名字", serverFont(font.fontId).fontName);
    }
}
