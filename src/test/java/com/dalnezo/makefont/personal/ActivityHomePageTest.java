package com.dalnezo.makefont.personal;

import static com.dalnezo.makefont.login.LoginMainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ActivityHomePageTest extends AppTestBase {
    static ActivityHomePage openHome(int target, boolean self) throws InterruptedException {
        ActivityHomePage home = start(new Intent(RuntimeEnvironment.getApplication(), ActivityHomePage.class)
                .putExtra("isSelf", self).putExtra("targetUserId", target));
        waitFor(() -> home.findViewById(R.id.home_page_header).getVisibility() == View.VISIBLE);
        drainStarted();
        return home;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void followAndUnfollowAnotherUserFromTheirHomepage() throws Exception {
        int other = signIn("5550600");
        signIn("5550601");
        ActivityHomePage home = openHome(other, false);
        assertEquals("关注", text(home, R.id.tv_relation));
        String fansBefore = text(home, R.id.tv_fans);
        pause();
        home.findViewById(R.id.ll_relation).performClick();
        assertTrue(waitFor(() -> "已关注".equals(text(home, R.id.tv_relation))));
        assertTrue(!fansBefore.equals(text(home, R.id.tv_fans)));
        assertEquals("已关注", text(openHome(other, false), R.id.tv_relation));

        pause();
        home.findViewById(R.id.ll_relation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(waitFor(() -> "关注".equals(text(home, R.id.tv_relation))));
        assertEquals(fansBefore, text(home, R.id.tv_fans));
        assertEquals("关注", text(openHome(other, false), R.id.tv_relation));
    }

    @Test
    public void ownHomepageOpensProfileAvatarAndLists() throws Exception {
        int me = signIn("5550610");
        ActivityHomePage home = openHome(me, true);
        pause();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_edit_info).getVisibility());
        home.findViewById(R.id.tv_edit_info).performClick();
        assertEquals(ActivityPersonal.class.getName(), screenOf(shadowOf(home).getNextStartedActivity()));
        pause();
        home.findViewById(R.id.iv_user_img).performClick();
        Intent img = shadowOf(home).getNextStartedActivity();
        assertEquals(SpaceImageDetailActivity.class.getName(), screenOf(img));
        assertTrue(img.getStringExtra("imgUrl").startsWith(server.baseUrl()));
        start(img);
        pause();
        home.findViewById(R.id.tv_fans).performClick();
        Intent fans = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityFavorAndFansMvvm.class.getName(), screenOf(fans));
        assertTrue(fans.getBooleanExtra("isFans", false));
        assertEquals(me, fans.getIntExtra("targetUserId", 0));
    }
}
