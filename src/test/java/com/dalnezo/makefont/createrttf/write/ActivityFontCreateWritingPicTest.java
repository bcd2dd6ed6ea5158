package com.dalnezo.makefont.createrttf.write;

import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.assertToast;
import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.click;
import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.openCreate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.createrttf.write.handView.HandWriteView;
import com.dalnezo.makefont.javaBean.FontItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class ActivityFontCreateWritingPicTest extends AppTestBase {

    /** Creates a writing-mode font through the create screen and returns the pad intent it starts. */
    public static Intent createFont(String name) throws Exception {
        click(openCreate(name, "").findViewById(R.id.lv_screen_writing));
        return nextStarted();
    }

    public static ActivityFontCreateWritingPic openPad(Intent intent) {
        return Robolectric.buildActivity(ActivityFontCreateWritingPic.class, intent).setup().visible().get();
    }

    /** One stroke drawn across the pad with touch events; waits for the pad to take it. */
    public static void drawStroke(HandWriteView pad, float from) throws Exception {
        int before = pad.getStrokeCount();
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, from, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + i * 15, from + i * 12, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, from + 150, from + 120, 0));
        assertTrue(waitFor(() -> pad.getStrokeCount() > before));
    }

    @Test
    public void writtenCharacterIsSavedAsPngAndMarkedWritten() throws Exception {
        int uid = signIn("5558101");
        ActivityFontCreateWritingPic pad = openPad(createFont("一笔字"));
        FontItem font = (FontItem) pad.getIntent().getSerializableExtra("font_bean");
        int fontId = Integer.parseInt(font.fontId);
        String first = ((TextView) pad.findViewById(R.id.writing_pic_char)).getText().toString();
        String code = Integer.toHexString(first.codePointAt(0)).toUpperCase();
        HandWriteView hand = pad.findViewById(R.id.writing_pic_hand);

        drawStroke(hand, 40);
        click(pad.findViewById(R.id.writing_pic_next));
        File png = new File(ActivityFontCreateWritingPic.buildCharImagePath(fontId, code));
        assertTrue(png.getPath(), png.length() > 0);
        assertTrue(TtfDatabase.getInstance().isCharWritten(uid, fontId, code));
        assertEquals(1, TtfDatabase.getInstance().countWrittenCharsInTable(uid, fontId));
        assertFalse(first.equals(((TextView) pad.findViewById(R.id.writing_pic_char)).getText().toString()));

        click(pad.findViewById(R.id.writing_pic_prev));
        assertEquals(first, ((TextView) pad.findViewById(R.id.writing_pic_char)).getText().toString());
        assertTrue(hand.isShowWrittenImage());
    }

    @Test
    public void undoTakesBackStrokesUntilNoneLeft() throws Exception {
        signIn("5558102");
        ActivityFontCreateWritingPic pad = openPad(createFont("撤销字"));
        HandWriteView hand = pad.findViewById(R.id.writing_pic_hand);
        drawStroke(hand, 40);
        drawStroke(hand, 80);
        click(pad.findViewById(R.id.writing_pic_undo));
        assertEquals(1, hand.getStrokeCount());
        click(pad.findViewById(R.id.writing_pic_undo));
        assertEquals(0, hand.getStrokeCount());
        click(pad.findViewById(R.id.writing_pic_undo));
        assertToast(pad.getString(R.string.writing_pic_no_undo));
        // Nothing is left on the pad, so moving on saves nothing.
        click(pad.findViewById(R.id.writing_pic_next));
        FontItem font = (FontItem) pad.getIntent().getSerializableExtra("font_bean");
        assertEquals(0, TtfDatabase.getInstance().countWrittenCharsInTable(UserInfo.getInstance().getUserId(), Integer.parseInt(font.fontId)));
    }
}
