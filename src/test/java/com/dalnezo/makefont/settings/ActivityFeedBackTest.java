/*
 * Tests of the feedback screen: the message box drives a character counter out of 500, and saving
 * either sends the feedback and closes the screen or, for a blank message, shows a toast and stays
 * open.
 */
package com.dalnezo.makefont.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivityFeedBackTest extends AppTestBase {

    private ActivityFeedBack open() {
        return Robolectric.buildActivity(ActivityFeedBack.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFeedBack.class)).setup().get();
    }

    @Test
    public void sendsFeedbackAndCloses() throws Exception {
        signIn("5556003");
        ActivityFeedBack feedback = open();
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("  字太小了  ");
        // The counter counts the spaces too: 2 spaces + 4 characters + 2 spaces gives 8 out of
        // 500.
        assertEquals("8/500", ((TextView) feedback.findViewById(R.id.text_feedback_countleft)).getText().toString());
        feedback.findViewById(R.id.text_editinfo_save).performClick();
        assertTrue(waitFor(feedback::isFinishing));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankMessageIsRefused() throws Exception {
        signIn("5556004");
        ActivityFeedBack feedback = open();
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("   ");
        feedback.findViewById(R.id.text_editinfo_save).performClick();
        // A pause only, since the condition never holds, so the refusal toast has time to appear.
        waitFor(() -> false);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // The screen stays open for a blank message, so nothing has been sent.
        assertFalse(feedback.isFinishing());
    }
}
