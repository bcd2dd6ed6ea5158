/*
 * Checks the personal screen opened from the main screen. Two users are signed in, and the second
 * renames itself and gains the first as a follower through post calls. The personal screen is then
 * built from the intent the main screen started, and its name and counts are checked. Each entry
 * is tapped to check that the screen it maps to was started, and the fans entry's extras are
 * checked too.
 */
package com.dalnezo.makefont.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.main.applysign.ActivityMainApplySign;
import com.dalnezo.makefont.main.message.ActivityMessage;
import com.dalnezo.makefont.main.myfont.ActivityMainMyFonts;
import com.dalnezo.makefont.main.myproduct.ActivityMyProduct;
import com.dalnezo.makefont.personal.ActivityFavorAndFansMvvm;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.personal.orders.ActivityOrdersList;
import com.dalnezo.makefont.settings.ActivityLocalFont;
import com.dalnezo.makefont.settings.ActivitySettings;
import com.dalnezo.makefont.settings.ActivitySettingsAbout;
import com.dalnezo.makefont.settings.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityMainMineTest extends MainTestBase {

    @Test
    public void showsTheProfileAndOpensEachEntry() throws Exception {
        int fan = signIn("5555001");
        // The second signIn leaves me as the current user; fan exists only to follow me.
        int me = signIn("5555002");
        post("Users/update_info", "user_id", me, "user_name", "我的名字");
        // fan follows me with state 0, so the fans count is expected to be 1 and the follow count
        // 0.
        post("Friend/follow", "user_id", fan, "target_id", me, "state", 0);
        ActivityMainNew main = openMain(mainIntent());
        // The personal screen is opened from the icon in the MakeFontFragment tab.
        tap(tab(main, MakeFontFragment.class).getView().findViewById(R.id.iv_main_mine));
        Intent opened = started(ActivityMainMine.class);
        assertNotNull(opened);
        ActivityMainMine mine = Robolectric.buildActivity(ActivityMainMine.class, opened).setup().get();
        TextView name = mine.findViewById(R.id.text_mine_name);
        // The name is filled in after loading, so the test waits for it.
        assertTrue(waitFor(() -> "我的名字".contentEquals(name.getText())));
        assertEquals("1", ((TextView) mine.findViewById(R.id.tv_main_mine_fans_num)).getText().toString());
        assertEquals("0", ((TextView) mine.findViewById(R.id.tv_main_mine_follow_num)).getText().toString());

        // Each row pairs a view id with the screen its tap must start; a new entry on the screen
        // needs a row here.
        Object[][] entries = {{R.id.layout_mine_setting, ActivitySettings.class}, {R.id.layout_mine_font, ActivityMainMyFonts.class},
                {R.id.layout_my_production, ActivityMyProduct.class}, {R.id.layout_my_order, ActivityOrdersList.class},
                {R.id.layout_others_font, ActivityLocalFont.class}, {R.id.layout_mine_about, ActivitySettingsAbout.class},
                {R.id.iv_main_mine_message, ActivityMessage.class}, {R.id.layout_apply_sign, ActivityMainApplySign.class},
                {R.id.img_mine_head, ActivityHomePage.class}, {R.id.iv_clock_in, SignInActivity.class}};
        for (Object[] e : entries) {
            tap(mine.findViewById((Integer) e[0]));
            // The class name is the failure message, so a failing row names its screen.
            assertNotNull(((Class<?>) e[1]).getSimpleName(), started((Class<?>) e[1]));
        }
        tap(mine.findViewById(R.id.tv_main_mine_fans));
        Intent fans = started(ActivityFavorAndFansMvvm.class);
        // The fans entry opens the fans list for me, marked by isFans true and me as targetUserId.
        assertTrue(fans.getBooleanExtra("isFans", false));
        assertEquals(me, fans.getIntExtra("targetUserId", 0));
    }
}
