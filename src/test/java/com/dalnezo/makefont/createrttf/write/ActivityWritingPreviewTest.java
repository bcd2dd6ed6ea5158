/*
 * Robolectric tests of the draft grid screen that the pad's preview button opens, reusing the pad
 * helpers from ActivityFontCreateWritingPicTest to make fonts and write characters. They cover
 * searching and tapping a cell to rewrite, filling unwritten characters from the generated TTF,
 * and the written-only preview mode. The private helpers at the end locate an unwritten cell
 * through the tag each cell carries, read the pad's current character and press Enter in the
 * search field.
 */
package com.dalnezo.makefont.createrttf.write;

import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.assertToast;
import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.click;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.createFont;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.openPad;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.writeChars;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.answerDialog;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.onWifi;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.runDownloadService;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.serverFont;
import static org.junit.Assert.assertNotNull;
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

import com.dalnezo.makefont.alipay.ActivityPaymentTest;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.createrttf.commpaylogic.FontCreatePayLogic;
import com.dalnezo.makefont.javaBean.FontItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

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
        // The grid lists the font's 100 characters. More than two laid-out children guarantees
        // that getChildAt(1) exists for the tap below.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 100 && grid.getChildCount() > 2));

        EditText search = preview.findViewById(R.id.activity_writing_preview_search_edit);
        search.setText("鑫");
        searchKey(search);
        // A character outside the writing set gives this toast, while a character inside it leaves
        // the grid showing.
        assertToast("您查找的内容不在书写范围内");
        search.setText("一");
        searchKey(search);
        assertEquals(View.VISIBLE, grid.getVisibility());

        click(grid.getChildAt(1));
        Intent rewrite = nextStarted();
        assertEquals(ActivityFontCreateWritingPic.class.getName(), screenOf(rewrite));
        // Tapping the cell at index 1 starts the pad at that index through "char_index".
        assertEquals(1, rewrite.getIntExtra("char_index", -1));
        ActivityFontCreateWritingPic again = openPad(rewrite);
        // That character was written, so the reopened pad shows its saved image.
        assertTrue(((com.dalnezo.makefont.createrttf.write.handView.HandWriteView) again.findViewById(R.id.writing_pic_hand)).isShowWrittenImage());
    }

    /** After the font was generated, the preview's input button fills the unwritten characters from its TTF. */
    @Test
    public void fillFromGeneratedTtf() throws Exception {
        signIn("5558202");
        ActivityFontCreateWritingPic pad = openPad(createFont("补字体"));
        String fontId = ((FontItem) pad.getIntent().getSerializableExtra("font_bean")).fontId;
        writeChars(pad, 100);
        onWifi();
        click(pad.findViewById(R.id.writing_pic_generate));
        answerDialog(pad, FontCreatePayLogic.buildWaitQueueMessage(null, 100), R.id.tv_positive);

        // Reopened as FontCreator opens the pad, with the server's font.
        FontItem font = serverFont(fontId);
        // The pad is opened directly with the server's font object and index 0, not through
        // createFont.
        ActivityFontCreateWritingPic again = openPad(new Intent(RuntimeEnvironment.getApplication(), ActivityFontCreateWritingPic.class)
                .putExtra("font_bean", font).putExtra("char_index", 0));
        click(again.findViewById(R.id.writing_pic_preview));
        Intent open = nextStarted();
        // The download service is bound before the preview is built, because the input button
        // downloads the TTF.
        runDownloadService();
        ActivityWritingPreview preview = Robolectric.buildActivity(ActivityWritingPreview.class, open).setup().visible().get();
        RecyclerView grid = preview.findViewById(R.id.activity_writing_preview_list);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 100));
        // The input group shows only after the font has been generated.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.activity_writing_preview_input_group).getVisibility());

        click(preview.findViewById(R.id.activity_writing_preview_input));
        // Filling from the TTF grows the grid from 100 entries to 6886.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 6886));
        // This TTF is saved as name-id.ttf, unlike the pad test's name-only file.
        assertTrue(new File(StoragePaths.getDownloadTtfDir() + "补字体-" + fontId + ".ttf").length() > 1000);
        // The dialog confirms that the 100 handwritten characters are included.
        assertNotNull(ActivityPaymentTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "其中包括您书写的100字"));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.activity_writing_preview_eye).getVisibility());
        // Scrolled past the handwritten ones, the unwritten characters show in the TTF's typeface.
        grid.scrollToPosition(120);
        // The wait lets the scroll be laid out before cells are searched.
        assertTrue(waitFor(() -> unwrittenCell(grid) != null));
        TextView cell = unwrittenCell(grid);
        assertEquals(View.VISIBLE, cell.getVisibility());
        assertTrue(cell.getText().length() == 1);
        // The server is told the TTF was put in; the screen notes that it told it.
        assertTrue(waitFor(() -> PreferencesUtil.getBoolean(preview, fontId + "input_ttf_local_save", false)));
        assertEquals("1", serverFont(fontId).ttfIsInput);
    }

    /** Preview mode lists only the written characters; with none written it only asks for some. */
    @Test
    public void previewModeShowsOnlyWrittenChars() throws Exception {
        signIn("5558203");
        ActivityFontCreateWritingPic pad = openPad(createFont("预览体"));
        click(pad.findViewById(R.id.writing_pic_preview));
        ActivityWritingPreview empty = Robolectric.buildActivity(ActivityWritingPreview.class, nextStarted()).setup().visible().get();
        click(empty.findViewById(R.id.activity_writing_preview_mode));
        // With nothing written, the mode button only shows this toast and the grid stays
        // unchanged.
        assertToast("写了字的预览效果更好呦~");

        writeChars(pad, 3);
        click(pad.findViewById(R.id.writing_pic_preview));
        ActivityWritingPreview preview = Robolectric.buildActivity(ActivityWritingPreview.class, nextStarted()).setup().visible().get();
        RecyclerView grid = preview.findViewById(R.id.activity_writing_preview_list);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 100));
        click(preview.findViewById(R.id.activity_writing_preview_mode));
        // Preview mode cuts the grid from 100 entries to the 3 written ones.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 3));
        assertTrue(waitFor(() -> preview.findViewById(R.id.activity_writing_preview_preview_group).getVisibility() == View.VISIBLE));
        assertEquals("5", ((TextView) preview.findViewById(R.id.activity_writing_preview_mode_level)).getText().toString());
    }

    private static TextView unwrittenCell(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // Each cell carries its FileUtil.CharEntry as a tag under adapter_item_object, and
            // writeStatus 0 marks an unwritten character.
            FileUtil.CharEntry e = (FileUtil.CharEntry) item.getTag(R.id.adapter_item_object);
            if (e != null && e.writeStatus == 0) return item.findViewById(R.id.item_writing_draft_text);
        }
        // Null means no laid-out cell is unwritten yet, which keeps the caller's waitFor polling.
        return null;
    }

    private static String charOf(ActivityFontCreateWritingPic pad) {
        return ((TextView) pad.findViewById(R.id.writing_pic_char)).getText().toString();
    }

    private static void searchKey(EditText search) {
        // A full key press, down then up, is sent straight to the field.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
