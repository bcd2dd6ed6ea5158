/*
 * Robolectric test for the fans and following list. A second account follows the first from the
 * first account's homepage. The current user is then switched back to the first account, which
 * opens its fans list from its own homepage, follows the fan back and opens the fan's homepage.
 * The first account's following list must then show the same person. Rows are read through their
 * data-binding objects, and a last check calls the view model directly to update the follow count.
 */
package com.dalnezo.makefont.personal;

import static com.dalnezo.makefont.login.LoginMainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FavouriteOrFansListItem;
import com.dalnezo.makefont.personal.viewmodel.FavorFansListViewModel;
import com.dalnezo.makefont.databinding.FavouriteItemBaseBinding;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityFavorAndFansMvvmTest extends AppTestBase {
    /**
     * Depth-first search for the first RecyclerView under v, or null if there is none.
     */
    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /**
     * Collects the row bindings of the RecyclerView's current children, so rows that are not laid
     * out are missing.
     */
    private static List<FavouriteItemBaseBinding> rows(ActivityFavorAndFansMvvm page) {
        RecyclerView rv = list(page.getWindow().getDecorView());
        List<FavouriteItemBaseBinding> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            Object b = DataBindingUtil.getBinding(rv.getChildAt(i));
            if (b instanceof FavouriteItemBaseBinding) out.add((FavouriteItemBaseBinding) b);
        }
        return out;
    }

    @Test
    public void fansListShowsFollowerFollowsBackAndOpensTheirHomepage() throws Exception {
        int me = signIn("5550700");
        // The fan signs in last and so is the current user when following the first account.
        int fan = signIn("5550701");
        ActivityHomePage theirs = ActivityHomePageTest.openHome(me, false);
        pause();
        theirs.findViewById(R.id.ll_relation).performClick();
        // This condition is never met, so the wait runs to its timeout and gives the follow
        // request time to finish.
        waitFor(() -> false);
        // Switches the current user id back to the first account without a new sign-in, so its own
        // homepage can be opened.
        UserInfo.getInstance().setUserId(me);
        ActivityHomePage home = ActivityHomePageTest.openHome(me, true);
        pause();
        home.findViewById(R.id.tv_fans).performClick();
        ActivityFavorAndFansMvvm page = start(shadowOf(home).getNextStartedActivity());
        assertTrue(waitFor(() -> rows(page).size() == 1));
        FavouriteItemBaseBinding row = rows(page).get(0);
        String name = row.statusText.getText().toString();
        assertTrue(name.length() > 0);
        int red = page.getResources().getColor(R.color.comm_red), grey = page.getResources().getColor(R.color.normal_text_color);
        // The follow text is red while the fan is not yet followed back.
        assertEquals(red, row.followText.getCurrentTextColor());
        pause();
        row.buttonsLayout.performClick();
        // Following back turns the row's follow text grey.
        assertTrue(waitFor(() -> rows(page).get(0).followText.getCurrentTextColor() == grey));
        pause();
        // A tap on the row opens the fan's homepage with the fan as targetUserId.
        rows(page).get(0).rootLayout.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityHomePage.class.getName(), screenOf(next));
        assertEquals(fan, next.getIntExtra("targetUserId", 0));

        pause();
        home.findViewById(R.id.tv_favourite).performClick();
        ActivityFavorAndFansMvvm following = start(shadowOf(home).getNextStartedActivity());
        // After the follow-back, the following list holds exactly the fan, under the same name.
        assertTrue(waitFor(() -> rows(following).size() == 1));
        assertEquals(name, rows(following).get(0).statusText.getText().toString());

        // A follow change in one's own list before the server sent a count counts from none.
        FavouriteOrFansListItem followed = new FavouriteOrFansListItem();
        // The id is set as a string equal to the one passed to updateFollowState.
        followed.user_id = "" + fan;
        new FavorFansListViewModel(following).updateFollowState(false, me, Collections.singletonList(followed), "" + fan, 0);
        assertEquals("1", UserInfo.getInstance().getFollowCount());
    }
}
