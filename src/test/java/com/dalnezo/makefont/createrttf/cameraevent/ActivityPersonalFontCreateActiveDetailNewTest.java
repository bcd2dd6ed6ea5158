/*
 * Exercises the event-template font detail screen. createEventFont asks the server, as the camera
 * flow would, for a font on event 1's template 101, and open builds
 * ActivityPersonalFontCreateActiveDetailNew with that font and template in its intent. One test
 * marks the template's page taken in the local database, passes the agreement screen and checks
 * the server's font status. The other leaves the page untaken and expects the generate button off.
 */
package com.dalnezo.makefont.createrttf.cameraevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.PersonalFontCameraLogic;
import com.dalnezo.makefont.api.ResponseCallback;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;
import com.dalnezo.makefont.createrttf.database.FontDbManager;
import com.dalnezo.makefont.htmlshow.ActivityAgreementJumpPhoneNumberH5Show;
import com.dalnezo.makefont.javaBean.FontStateBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

public class ActivityPersonalFontCreateActiveDetailNewTest extends AppTestBase {

    /** Creates a font on event 1's template 101 as the event camera screen does after reading the template's barcode. */
    private int createEventFont(int uid, String name) throws Exception {
        // The callback fills made. A result of "0" is taken as success, and ziku_id is parsed as
        // the new font id, so a non-numeric id fails the test with NumberFormatException.
        CreatePersonalFontRequestResponse[] made = new CreatePersonalFontRequestResponse[1];
        PersonalFontCameraLogic.getInstance().createPersonalFont("", "101", "1", "这款字，我为何而写？", "1", 3, name, uid, "1",
                new ResponseCallback() {
                    @Override
                    public void onCreateFontResult(boolean ok, CreatePersonalFontRequestResponse r) { made[0] = r; }
                });
        assertTrue(waitFor(() -> made[0] != null));
        assertEquals("0", made[0].result);
        return Integer.parseInt(made[0].ziku_id);
    }

    private ActivityController<ActivityPersonalFontCreateActiveDetailNew> open(int fontId, String name) {
        // The extras name the same template 101 and event 1 as createEventFont, so the screen
        // looks up pages of the font just made.
        Intent intent = new Intent().putExtra("font_id", fontId).putExtra("font_name", name).putExtra("modelID", 101)
                .putExtra("actID", 1).putExtra("modelName", "春日模板").putExtra("actName", "春日书写活动");
        return Robolectric.buildActivity(ActivityPersonalFontCreateActiveDetailNew.class, intent).setup();
    }

    @Test
    public void completedTemplateGoesThroughTheAgreementToGeneration() throws Exception {
        int uid = signIn("5559401");
        int fontId = createEventFont(uid, "春拍体");
        ActivityController<ActivityPersonalFontCreateActiveDetailNew> c = open(fontId, "春拍体");
        ActivityPersonalFontCreateActiveDetailNew screen = c.get();
        Button generate = screen.findViewById(R.id.generate_font_bt);
        waitFor(() -> false);
        // Marks page 001 of template 101 with status 4 in the local database. The pause and resume
        // that follow give the screen a lifecycle pass in which to read the page state again.
        FontDbManager.getInstance().updatePageStatus(uid, fontId, 101, 4, new ArrayList<>(Collections.singletonList("file:///pages/001.jpg")));
        c.pause().resume();
        assertTrue(waitFor(generate::isEnabled));
        generate.performClick();
        assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        Intent agreement = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivityAgreementJumpPhoneNumberH5Show.class.getName(), screenOf(agreement));
        // Feeding result code 10001 back, as if the agreement screen had returned it, lets the
        // screen go on to submit the font.
        shadowOf(screen).receiveResult(agreement, 10001, null);
        FontStateBean[] state = new FontStateBean[1];
        // Each poll sends a fresh getFontState request, since the submission may reach the server
        // after the first reply. The wait ends once a reply shows status 1 or more.
        assertTrue(waitFor(() -> {
            FontApiClient.getInstance().getFontState(fontId, new ResultCallback<FontStateBean>() {
                @Override public void onSuccess(FontStateBean s) { state[0] = s; }
                @Override public void onFailure(String m) { }
            });
            return state[0] != null && state[0].getStatus() >= 1;
        }));
    }

    /**
     * A freshly created font has no page marked, so the button exists but is disabled.
     */
    @Test
    public void untakenTemplatePagesKeepGenerationShut() throws Exception {
        int uid = signIn("5559402");
        int fontId = createEventFont(uid, "夏拍体");
        ActivityPersonalFontCreateActiveDetailNew screen = open(fontId, "夏拍体").get();
        waitFor(() -> false);
        assertNotNull(screen.findViewById(R.id.generate_font_bt));
        assertFalse(screen.findViewById(R.id.generate_font_bt).isEnabled());
    }
}
