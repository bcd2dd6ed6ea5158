/*
 * Robolectric tests of the screen for applying to sign a font. generatedFont makes a font through
 * the app's own FontApiClient calls, waiting for each callback before the next call. The first
 * test applies for signing from the row and reopens the screen to see the saved state. The second
 * checks the empty note for a user without fonts. row waits for exactly one list item and builds
 * its view directly from the adapter.
 */
package com.dalnezo.makefont.main.applysign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ActivityMainApplySignTest extends AppTestBase {

    /**
     * Makes a font of the signed-in user and has it generated through the app's own calls (create,
     * upload the writing progress, the generation request); returns its id.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static String generatedFont(int userId, String name) throws InterruptedException {
        // The callbacks fill these one-element arrays, so the asynchronous results can be read
        // after waitFor.
        String[] id = new String[1];
        FontApiClient.getInstance().createPersonalFont(1, name, "", "-1", new ResultCallback<CreatePersonalFontRequestResponse>() {
            @Override
            public void onSuccess(CreatePersonalFontRequestResponse r) { id[0] = r.ziku_id; }

            @Override
            public void onFailure(String msg) { id[0] = ""; }
        });
        waitFor(() -> id[0] != null);
        // Each callback sets its flag on success and on failure alike, so the waits always end.
        boolean[] done = new boolean[2];
        FontApiClient.getInstance().uploadPersonalFontResult(userId, Integer.parseInt(id[0]), "", 10, 1, 10, new ResultCallback() {
            @Override
            public void onSuccess(Object o) { done[0] = true; }

            @Override
            public void onFailure(String msg) { done[0] = true; }
        });
        waitFor(() -> done[0]);
        FontApiClient.getInstance().getPaidFontItem(id[0], new ResultCallback() {
            @Override
            public void onSuccess(Object o) { done[1] = true; }

            @Override
            public void onFailure(String msg) { done[1] = true; }
        });
        waitFor(() -> done[1]);
        return id[0];
    }

    /** Opens the screen as the Mine panel does. */
    private static ActivityMainApplySign open() {
        return Robolectric.buildActivity(ActivityMainApplySign.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMainApplySign.class)).setup().get();
    }

    private static View row(ActivityMainApplySign a) throws InterruptedException {
        ListView list = a.findViewById(R.id.lv_apply_sign);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        // Builds the first row's view fresh from the adapter, not attached to the list.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void aGeneratedFontIsAppliedForSigning() throws Exception {
        int me = signIn("5551601");
        generatedFont(me, "签约手书");
        ActivityMainApplySign a = open();
        View row = row(a);
        assertEquals("签约手书", ((TextView) row.findViewById(R.id.tv_apply_sign_name)).getText().toString());
        assertEquals("申请签约", ((TextView) row.findViewById(R.id.tv_apply_sign_state)).getText().toString());
        // One second passes on both the wall clock and the main looper before the click, so the
        // app does not drop it as too soon.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        row.findViewById(R.id.tv_apply_sign_state).performClick();
        assertTrue(waitFor(() -> "申请已提交".equals(ShadowToast.getTextOfLatestToast())));
        // Reopening the screen reads the state back from the server: the row now shows "已申请" and
        // cannot be tapped.
        TextView again = row(open()).findViewById(R.id.tv_apply_sign_state);
        assertEquals("已申请", again.getText().toString());
        assertTrue(!again.isEnabled());
    }

    @Test
    public void aUserWithoutFontsSeesTheEmptyNote() throws Exception {
        signIn("5551602");
        ActivityMainApplySign a = open();
        // With no fonts, the empty note is shown and the list has 0 rows.
        assertTrue(waitFor(() -> a.findViewById(R.id.tv_apply_sign_empty).isShown()));
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_apply_sign)).getAdapter().getCount());
    }
}
