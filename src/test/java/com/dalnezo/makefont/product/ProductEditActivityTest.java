/*
 * Tests of the product editor. open builds ProductEditActivity from a font item; the tests then
 * fill its section list through edit, press bottom-menu buttons and leave with onBackPressed. They
 * read back what the editor stored through ProductManager.getInstance().loadDraft(). Sections are
 * addressed by adapter position: 0 holds the title and 2 the body text. runDownloadService binds
 * FileDownloader's service inside the process, and the tests that download a template or a font
 * call it before opening the editor. open, edit and runDownloadService are public static and are
 * used by other test classes as well.
 */
package com.dalnezo.makefont.product;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.commbean.Product;
import com.dalnezo.makefont.commbean.ProductSection;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;

import com.liulishuo.filedownloader.services.FileDownloadService;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProductEditActivityTest extends AppTestBase {

    /**
     * Opens the editor with a font item passed as the "font" extra and returns it once its setup
     * has had time to run.
     */
    public static ProductEditActivity open() throws InterruptedException {
        MainMyFontsWrittenItem font = new MainMyFontsWrittenItem();
        font.setZiku_id("-1");
        font.setZiku_name("不仅仅是喜欢");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ProductEditActivity.class).putExtra("font", font);
        ProductEditActivity a = Robolectric.buildActivity(ProductEditActivity.class, it).setup().get();
        // The condition never holds, so the result is ignored; the call serves only as a pause
        // before the caller touches the editor's views.
        waitFor(() -> false);
        return a;
    }

    /**
     * Static, so it lives as long as the JVM's class and is shared by every test that binds it.
     */
    private static FileDownloadService.SeparateProcessService downloadService;

    /**
     * Lets FileDownloader bind its own download service, run in this process (Robolectric starts no services by itself).
     * One service for the JVM: the library's statics (its message flow, the client's binding) outlive a test.
     */
    public static void runDownloadService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Created only on the first call; later calls reuse the same service instance.
        if (downloadService == null) downloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // Registered on every call against the current application, so a bindService for this
        // component receives the existing service's binder.
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, FileDownloadService.SeparateProcessService.class), downloadService.onBind(new Intent()));
    }

    /**
     * Returns the first EditText inside the item at adapter position pos; if that position has no
     * laid-out holder, the holder lookup returns null and this throws NullPointerException.
     */
    public static EditText edit(ProductEditActivity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.activity_note_edit_section_list_rv);
        return firstEdit(rv.findViewHolderForAdapterPosition(pos).itemView);
    }

    /**
     * Depth-first, pre-order search: a view that is itself an EditText wins over its children;
     * returns null when the subtree holds none.
     */
    private static EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Writes a title and a text, makes the text bold and centred, leaves: the draft holds it and reopens. */
    @Test
    public void editSectionsAndSaveDraft() throws Exception {
        signIn("5551001");
        ProductEditActivity a = open();
        edit(a, 0).setText("春天的信");
        // Position 2 is the body text, which the later asserts read back as sections.get(2).
        EditText text = edit(a, 2);
        text.setText("你好世界");
        text.requestFocus();
        waitFor(() -> false);
        // willNotDraw being false means the text's parent view draws, which is where the dashed
        // border of the focused section comes from.
        assertFalse(((View) text.getParent()).willNotDraw()); // its dashed border is drawn
        a.findViewById(R.id.activity_note_edit_bottom_menu_text_bold).performClick();
        a.findViewById(R.id.activity_note_edit_bottom_menu_text_align).performClick();
        // One press of the size button leaves the body at 24, as asserted below.
        a.findViewById(R.id.activity_note_edit_bottom_menu_text_size).performClick();
        a.findViewById(R.id.activity_note_edit_bottom_menu_keyboard_hide).performClick();
        // Leaving the editor is what saves the draft; the asserts below wait until it is finishing
        // before loading it.
        a.onBackPressed();
        assertTrue(waitFor(a::isFinishing));
        Product draft = ProductManager.getInstance().loadDraft();
        assertNotNull(draft);
        ProductSection title = draft.getSections().get(0), body = draft.getSections().get(2);
        assertEquals("春天的信", title.getTextInfo());
        assertEquals("你好世界", body.getTextInfo());
        assertEquals(1, body.getIsBold());
        // Only a change from 0 is checked, not which alignment the button picked.
        assertNotEquals(0, body.getAlignType());
        assertEquals(24f, body.getFontSize(), 0.01);
        // Opened without a "font" extra, the editor is still expected to restore the saved body
        // into position 2.
        ProductEditActivity again = Robolectric.buildActivity(ProductEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductEditActivity.class)).setup().get();
        waitFor(() -> false);
        assertEquals("你好世界", edit(again, 2).getText().toString());
    }

    /** Opens the template panel, taps the first template: its zip comes from the server, unpacks, and the product takes it. */
    @Test
    public void pickTemplate() throws Exception {
        signIn("5551002");
        runDownloadService();
        ProductEditActivity a = open();
        // Focus goes to the body text before the template button is pressed.
        edit(a, 2).requestFocus();
        waitFor(() -> false);
        a.findViewById(R.id.activity_note_edit_bottom_menu_note_template).performClick();
        // A one-element array lets the lambda store the list it found for use after the wait.
        RecyclerView[] rv = new RecyclerView[1];
        assertTrue(waitFor(() -> (rv[0] = a.findViewById(R.id.fragment_note_edit_template_rv)) != null
                && rv[0].getAdapter() != null && rv[0].getAdapter().getItemCount() > 1 && rv[0].findViewHolderForAdapterPosition(1) != null));
        rv[0].findViewHolderForAdapterPosition(1).itemView.performClick();
        // The template's zip is downloaded and unpacked; the unpacked mould.ini under templateDir
        // + "201/" marks it as ready.
        assertTrue(waitFor(() -> new java.io.File(com.dalnezo.makefont.AppConfig.templateDir + "201/mould.ini").exists()));
        waitFor(() -> false);
        // A second tap on the same item, now that the files exist, makes the product take the
        // template; it is skipped if the holder is no longer laid out.
        if (rv[0].findViewHolderForAdapterPosition(1) != null) rv[0].findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> false);
        edit(a, 2).setText("模板");
        a.findViewById(R.id.activity_note_edit_bottom_menu_keyboard_hide).performClick();
        a.onBackPressed();
        assertTrue(waitFor(a::isFinishing));
        // The draft's template id must be the one whose files were unpacked above.
        assertEquals("201", ProductManager.getInstance().loadDraft().getTemplate().getId());
    }

    /** In a focused text: the font panel lists the user's own font; a tap downloads it, a second tap uses it; a touch on the colour bar colours the text. The draft keeps both. */
    @Test
    public void chooseFontAndColour() throws Exception {
        // signIn returns the user id, which generatedFont needs to create a font owned by this
        // user.
        int uid = signIn("5551003");
        String fontId = com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.generatedFont(uid, "自写体");
        runDownloadService();
        ProductEditActivity a = open();
        edit(a, 2).setText("换字体");
        edit(a, 2).requestFocus();
        waitFor(() -> false);
        org.robolectric.Shadows.shadowOf(a).setCurrentFocus(edit(a, 2)); // Robolectric's activity reports no focus unless told
        a.findViewById(R.id.activity_note_edit_bottom_menu_text_font).performClick();
        RecyclerView[] rv = new RecyclerView[1];
        assertTrue(waitFor(() -> (rv[0] = a.findViewById(R.id.fragment_note_edit_font_mine_rv)) != null && rv[0].findViewHolderForAdapterPosition(0) != null));
        // Each item view keeps its font item as a tag, so the test can read the same object the
        // adapter changes.
        MainMyFontsWrittenItem mine = (MainMyFontsWrittenItem) rv[0].findViewHolderForAdapterPosition(0).itemView.getTag(R.id.item_product_edit_font);
        assertEquals(fontId, mine.getZiku_id());
        rv[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        // The wait ends when the item's status reaches 2; the next tap on it is the one that
        // applies the font.
        assertTrue(waitFor(() -> mine.getStatus() == 2 && rv[0].findViewHolderForAdapterPosition(0) != null));
        rv[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> false);
        // Focus is set again before the colour panel, which acts on the focused text.
        org.robolectric.Shadows.shadowOf(a).setCurrentFocus(edit(a, 2));
        a.findViewById(R.id.activity_note_edit_bottom_menu_text_color).performClick();
        waitFor(() -> false);
        View bar = a.findViewById(R.id.view_note_edit_color_picker_color_line_layout);
        // A single ACTION_DOWN at 80% of the bar's width and 5 px down picks a colour away from
        // the bar's start.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() * 0.8f, 5, 0));
        a.findViewById(R.id.activity_note_edit_bottom_menu_keyboard_hide).performClick();
        a.onBackPressed();
        assertTrue(waitFor(a::isFinishing));
        ProductSection body = ProductManager.getInstance().loadDraft().getSections().get(2);
        assertEquals(fontId, body.getFontId());
        assertNotEquals("#FF000000", body.getTextColor()); // black is the default
    }
}
