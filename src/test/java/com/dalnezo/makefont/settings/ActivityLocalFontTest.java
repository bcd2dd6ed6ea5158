/*
 * Tests of the screen listing fonts downloaded from other users. downloaded inserts FontDetailItem
 * rows into LocalFontDao for the signed-in user, with creator "777", and optionally writes the
 * .ttf the row points to. ActivityLocalFont is then opened and its rows are driven by a tap, the
 * delete button, a swipe gesture and manage mode. Results are checked in the DAO, in files on disk
 * and in the adapter's item count.
 */
package com.dalnezo.makefont.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class ActivityLocalFontTest extends AppTestBase {

    /** A font of another user downloaded by this one, as the download screens leave it. */
    private static File downloaded(int uid, int fontId, String name, boolean withFile) throws Exception {
        // Named uid_fontId.ttf in the app's files dir, so each row has its own file.
        File ttf = new File(RuntimeEnvironment.getApplication().getFilesDir(), uid + "_" + fontId + ".ttf");
        if (withFile) try (FileOutputStream out = new FileOutputStream(ttf)) {
            // 64 zero bytes; only the file's existence is checked by the screen and the asserts.
            out.write(new byte[64]);
        }
        FontDetailItem item = new FontDetailItem();
        item.setDownloadUserId("" + uid);
        item.setCreateUserId("777");
        item.setOwner_name("作者");
        item.setZiku_id(fontId);
        item.setZiku_name(name);
        item.setFontLocalPath(ttf.getPath());
        // The download time is set to the font id, so later ids count as newer downloads; in
        // swipeDeleteRemovesOneFont, row 0 holds 81012 and deleting it removes the second file.
        item.setFontDownloadTime(fontId);
        LocalFontDao.getInstance().insertFont(item);
        return ttf;
    }

    private static ActivityLocalFont open() {
        return Robolectric.buildActivity(ActivityLocalFont.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityLocalFont.class)).setup().get();
    }

    private static View row(ActivityLocalFont a, int position) throws Exception {
        RecyclerView rv = a.findViewById(R.id.activity_local_font_rv);
        assertTrue(waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Expects a dialog to be showing, presses the given button in it, then pauses so the deletion
     * can take effect.
     */
    private static void confirm(int buttonId) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(buttonId).performClick();
        waitFor(() -> false);
    }

    @Test
    public void listsDownloadedFontsAndPrunesMissingFiles() throws Exception {
        int uid = signIn("5556020");
        downloaded(uid, 81001, "甲体", true);
        downloaded(uid, 81002, "乙体", false);
        ActivityLocalFont a = open();
        RecyclerView rv = a.findViewById(R.id.activity_local_font_rv);
        // Only 81001 is listed; 81002 was inserted without its file.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("甲体", ((TextView) row(a, 0).findViewById(R.id.item_local_font_name)).getText().toString());
        // The row whose file is missing is also removed from the DAO when the screen loads.
        assertNull(LocalFontDao.getInstance().getFont("" + uid, "81002"));

        // A tap on the row's content opens FontDetailActivity with that font under "fontInfo".
        row(a, 0).findViewById(R.id.content).performClick();
        Intent detail = nextStarted();
        assertEquals(FontDetailActivity.class.getName(), screenOf(detail));
        assertEquals(81001, ((FontDetailItem) detail.getSerializableExtra("fontInfo")).getZiku_id());
    }

    @Test
    public void swipeDeleteRemovesOneFont() throws Exception {
        int uid = signIn("5556021");
        File first = downloaded(uid, 81011, "丙体", true);
        File second = downloaded(uid, 81012, "丁体", true);
        ActivityLocalFont a = open();
        // Row 0 is 81012, the one with the later download time.
        row(a, 0).findViewById(R.id.item_local_font_delete_layout).performClick();
        // In this confirm dialog, negativeButton is the one that carries out the delete.
        confirm(R.id.negativeButton);
        assertFalse(second.exists());
        assertTrue(first.exists());
        // One font row stays in the DAO and one row in the list.
        assertEquals(1, LocalFontDao.getInstance().getOtherUsersFonts("" + uid).size());
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.activity_local_font_rv)).getAdapter().getItemCount());
    }

    private static void touch(View v, int action, float x) {
        // Down time and event time are the same; y is the row's vertical middle.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void aTapOnTheSwipedOpenDeleteButtonAsksToDelete() throws Exception {
        int uid = signIn("5556023");
        downloaded(uid, 81031, "庚体", true);
        ActivityLocalFont a = open();
        View row = row(a, 0);
        // The gesture starts 10 px inside the row's right edge.
        float right = row.getWidth() - 10;
        touch(row, MotionEvent.ACTION_DOWN, right);
        // Ten moves of 30 px each drag left, and the up lands 300 px from the start, enough to
        // hold the row swiped open.
        for (int i = 1; i <= 10; i++) touch(row, MotionEvent.ACTION_MOVE, right - i * 30);
        touch(row, MotionEvent.ACTION_UP, right - 300);
        waitFor(() -> false);
        // A tap at the starting point, where the revealed delete button now sits.
        touch(row, MotionEvent.ACTION_DOWN, right);
        touch(row, MotionEvent.ACTION_UP, right);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        confirm(R.id.negativeButton);
        assertTrue(LocalFontDao.getInstance().getOtherUsersFonts("" + uid).isEmpty());
    }

    @Test
    public void manageModeDeletesSelectedFonts() throws Exception {
        int uid = signIn("5556022");
        File first = downloaded(uid, 81021, "戊体", true);
        File second = downloaded(uid, 81022, "己体", true);
        ActivityLocalFont a = open();
        TextView delete = a.findViewById(R.id.activity_local_delete);
        a.findViewById(R.id.activity_local_font_manager).performClick();
        // Selecting the first row is enough to enable the delete button.
        row(a, 0).findViewById(R.id.item_local_font_select_layout).performClick();
        assertTrue(delete.isEnabled());
        row(a, 1).findViewById(R.id.item_local_font_select_layout).performClick();
        delete.performClick();
        // In this confirm dialog, positiveButton confirms, unlike the single-delete dialog above.
        confirm(R.id.positiveButton);
        assertFalse(first.exists() || second.exists());
        assertTrue(LocalFontDao.getInstance().getOtherUsersFonts("" + uid).isEmpty());
        // With every font gone, the empty-list view is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_local_nothing).getVisibility());
    }
}
