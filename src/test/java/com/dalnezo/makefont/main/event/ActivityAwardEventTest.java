/*
 * Robolectric tests for the award event screen. Each test signs in as a seeded user, sometimes
 * creates a font in the event first, and then launches ActivityAwardEvent with the event id in its
 * intent. The tests check voting, the rank list, the countdown, the rules page, the create-font
 * route and the ended-event case. The helpers open and firstRow hold the shared steps: open starts
 * the screen, and firstRow finds the fragment behind a tab by its sort_type argument and lays out
 * its list so that rows can be read.
 */
package com.dalnezo.makefont.main.event;

import static com.dalnezo.makefont.main.event.ActivityBannerEventTest.createFontInEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.createrttf.ActivityCreateFont;
import com.dalnezo.makefont.htmlshow.EventShowActivty;
import com.dalnezo.makefont.main.view.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivityAwardEventTest extends AppTestBase {


    /** Opens the award event as the banner of type 6 does. */
    private static ActivityAwardEvent open(String actId) {
        // The id is put in as a String extra. Leaving actID out makes the screen finish during
        // setup, as the last test shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAwardEvent.class)
                .putExtra("actID", actId).putExtra("actName", "大赛");
        // setup() runs the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(ActivityAwardEvent.class, intent).setup().get();
    }

    /** The first row of the list on tab i, once it shows. */
    private static View firstRow(ActivityAwardEvent a, int tab) throws InterruptedException {
        // A one-element array lets the lambda pass the found row out, because a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        // The result of waitFor is not checked here, so a row that never appears comes back as
        // null and the caller fails on it.
        waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().getFragments().stream()
                    .filter(x -> x.getArguments() != null && x.getArguments().getInt("sort_type") == new int[]{1, 3, 2}[tab]).findFirst().orElse(null);
            // The fragment may not be added yet, or its view may not be inflated yet; returning
            // false makes waitFor try again.
            if (f == null || f.getView() == null) return false;
            RecyclerView rv = f.getView().findViewById(R.id.xrv_data_list);
            // The list is measured and laid out by hand at 720 wide and at most 4000 tall so that
            // the RecyclerView attaches child rows to read.
            rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 720, 4000);
            for (int i = 0; i < rv.getChildCount(); i++)
                if (rv.getChildAt(i).findViewById(R.id.ll_vote) != null) return (row[0] = rv.getChildAt(i)) != null;
            return false;
        });
        return row[0];
    }

    @Test
    public void entryIsVotedOnceAndTheRankListShowsWrittenCount() throws Exception {
        // One user creates the entry in event 3, and a second user then opens the event to vote on
        // it.
        signIn("5551201");
        createFontInEvent("秋日疾书", "3");
        signIn("5551202");
        ActivityAwardEvent a = open("3");
        View row = firstRow(a, 0);
        // A fresh entry shows zero votes before anyone taps.
        assertEquals("0票", ((TextView) row.findViewById(R.id.tv_vote)).getText().toString());
        row.findViewById(R.id.ll_vote).performClick();
        // The count changes only after the vote request returns, so the check waits for it.
        assertTrue(waitFor(() -> "1票".equals(((TextView) row.findViewById(R.id.tv_vote)).getText().toString())));
        ((TabLayout) a.findViewById(R.id.award_index_tab)).getTabAt(2).select();
        // Tab 2 maps to sort_type 2, the list that firstRow reads after the tab is selected.
        View rank = firstRow(a, 2);
        // Rows on this tab hide the vote area and show a written-count line instead. A freshly
        // created font has written zero characters.
        assertEquals(View.GONE, rank.findViewById(R.id.rl_vote).getVisibility());
        assertEquals("已写0字", ((TextView) rank.findViewById(R.id.tv_award_written)).getText().toString());
    }

    @Test
    public void countdownRulesAndCreateOpeningTheEditorWithTheTarget() throws Exception {
        signIn("5551203");
        ActivityAwardEvent a = open("3");
        // This user has no font in event 3, so the no-font prompt is shown.
        assertTrue(waitFor(() -> a.findViewById(R.id.tv_no_font).isShown()));
        // Whole days left use integer division: for example, 100000 seconds remaining / 86400
        // gives 1.
        long days = (4102444800L - System.currentTimeMillis() / 1000) / 86400; // to the seed's deadline of event 3
        TextView countdown = a.findViewById(R.id.award_event_header_time_text);
        // The countdown text is passed as the failure message, so a mismatch shows what was
        // actually displayed.
        assertTrue(countdown.getText().toString(), waitFor(() -> countdown.getText().toString().startsWith(days + "天")));
        assertEquals("- 距离创作字体结束 -", ((TextView) a.findViewById(R.id.award_event_header_period_text)).getText().toString());
        a.findViewById(R.id.award_event_header_regular).performClick();
        Intent rules = nextStarted();
        assertEquals(EventShowActivty.class.getName(), screenOf(rules));
        // The rules page is opened with the event id carried as act_id.
        assertTrue(rules.getStringExtra("url").endsWith("/h5/fontCollection/tip.html?act_id=3"));
        Thread.sleep(1100); // the screen ignores a second tap within a second
        a.findViewById(R.id.tv_no_font).performClick();
        Intent next = nextStarted();
        assertEquals(ActivityCreateFont.class.getName(), screenOf(next));
        // actID arrives here as an int extra, even though the screen was opened with a String
        // extra.
        assertEquals(3, next.getIntExtra("actID", -1));
        assertEquals(898, next.getIntExtra("event_target", -1));
    }

    @Test
    public void endedEventRefusesVotes() throws Exception {
        signIn("5551204");
        createFontInEvent("往届手书", "5");
        signIn("5551205");
        ActivityAwardEvent a = open("5");
        View row = firstRow(a, 0);
        // For an ended event, the no-font view shows the ended notice instead of a prompt to
        // create.
        assertEquals("活动已结束", ((TextView) a.findViewById(R.id.tv_no_font)).getText().toString());
        row.findViewById(R.id.ll_vote).performClick();
        // The vote tap is refused with a toast, and the count stays at zero.
        assertTrue(waitFor(() -> "无法投票，活动已结束".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0票", ((TextView) row.findViewById(R.id.tv_vote)).getText().toString());
    }

    @Test
    public void bannerWithoutAnIdClosesTheScreen() throws Exception {
        signIn("5551206");
        // actName is given but actID is not.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAwardEvent.class).putExtra("actName", "大赛");
        ActivityAwardEvent a = Robolectric.buildActivity(ActivityAwardEvent.class, intent).setup().get();
        assertTrue(a.isFinishing());
    }
}
