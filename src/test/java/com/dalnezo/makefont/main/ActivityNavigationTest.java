/*
 * Robolectric tests of the first-run screens the main screen opens: the four-page navigation guide
 * and the privacy dialog. Each test resets a FontConfig flag to look like a fresh install, signs
 * in a new phone number and opens the main screen through MainTestBase. It then checks what the
 * app started or showed, and what was saved locally or on the server. protocolFor is shared by
 * both dialog tests and keeps the opened activity in main so the decline test can check that it is
 * finishing.
 */
package com.dalnezo.makefont.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commview.ProtocolDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ActivityNavigationTest extends MainTestBase {

    @Test
    public void firstRunShowsTheFourPagesAndTheLastOneCloses() throws Exception {
        FontConfig.getInstance().setPersonalNavigationShowed(false); // a fresh install
        signIn("5556001");
        openMain(mainIntent());
        Intent first = started(ActivityNavigation.class);
        assertNotNull(first);
        ActivityNavigation nav = Robolectric.buildActivity(ActivityNavigation.class, first).setup().get();
        ViewPager pager = nav.findViewById(R.id.navigation_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, nav.findViewById(R.id.navigation_indicator_4).getVisibility());
        // Jumps straight to the fourth page (index 3) without animation; idle then lets the pager
        // settle its layout.
        pager.setCurrentItem(3, false);
        idle(200);
        View last = null;
        // The pager keeps neighbouring pages laid out as children too, so the shown page is the
        // child whose left edge equals the current horizontal scroll.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) last = pager.getChildAt(i);
        tap(last);
        assertTrue(nav.isFinishing());
        // A second start of the main screen must not open the guide again.
        openMain(mainIntent());
        assertEquals(null, started(ActivityNavigation.class));
    }

    private ActivityMainNew main;

    private Dialog protocolFor(String phone) throws Exception {
        FontConfig.getInstance().setPersonalPrivacyPolicyShowed(false); // a fresh install
        signIn(phone);
        main = openMain(mainIntent());
        // The dialog appears only after the main screen has loaded, so the helper polls until the
        // latest dialog is a ProtocolDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProtocolDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void acceptingThePrivacyDialogUpdatesTheTabState() throws Exception {
        Dialog dialog = protocolFor("5556002");
        assertTrue(dialog instanceof ProtocolDialog && dialog.isShowing());
        dialog.findViewById(R.id.tv_main_protocol_positive).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
        assertEquals("1", UserInfo.getInstance().getSessionId());
        assertTrue(FontConfig.getInstance().isPersonalPrivacyPolicyShowed());
        // Reads the user back from the server, as another device would, to see that user_tab
        // became "1".
        assertEquals("1", post("Users/g_persondetail", "user_id", UserInfo.getInstance().getUserId()).get("user_tab").getAsString());
    }

    @Test
    public void decliningThePrivacyDialogClosesTheApp() throws Exception {
        Dialog dialog = protocolFor("5556003");
        dialog.findViewById(R.id.tv_main_protocol_negative).performClick();
        assertFalse(FontConfig.getInstance().isPersonalPrivacyPolicyShowed());
        // Only the dialog's negative button was pressed, yet the main screen itself is finishing.
        assertTrue(main.isFinishing());
    }
}
