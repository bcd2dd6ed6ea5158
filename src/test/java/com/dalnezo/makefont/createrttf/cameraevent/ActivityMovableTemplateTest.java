/*
 * Opens the template list of event 1 in Robolectric, waits for its single row and checks the row's
 * title. It then follows the row's gain button into the share dialog and its e-mail entry. The
 * signed-in user has no e-mail on file, so that entry starts the change-email screen instead of
 * sending.
 */
package com.dalnezo.makefont.createrttf.cameraevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.personal.ActivityEditInfoChangeEmail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ActivityMovableTemplateTest extends AppTestBase {

    @Test
    public void eventTemplatesAreListedAndSharedByEmail() throws Exception {
        signIn("5559301");
        ActivityMovableTemplate screen = Robolectric.buildActivity(ActivityMovableTemplate.class,
                new Intent().putExtra("actID", 1)).setup().get();
        ListView list = screen.findViewById(R.id.listview_mode);
        // The wait polls until the adapter exists and holds exactly one template, so getView(0)
        // below has a row to build.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("春日模板", ((TextView) row.findViewById(R.id.model_title_tv)).getText().toString());
        row.findViewById(R.id.model_gain_tv).performClick();
        // The dialog is matched by the share-email view inside it, so an earlier, unrelated dialog
        // is not taken for the share menu.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_share_email) != null));
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.layout_popmenus_share_email).performClick();
        // A user with no e-mail address on file is sent to enter one first.
        assertEquals(ActivityEditInfoChangeEmail.class.getName(), screenOf(nextStarted()));
    }
}
