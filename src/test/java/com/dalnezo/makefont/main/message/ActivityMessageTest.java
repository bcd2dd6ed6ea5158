/*
 * Robolectric test of the message screen. It builds one user's history through the app's API
 * calls: a font is created, its result uploaded and its item fetched, then a second user likes the
 * font and follows the first. The first user then opens ActivityMessage. The test walks four tabs
 * (the default list, font, like and follow), checks each list's rows and text, and checks the
 * screen each row opens. Helpers wait on callbacks, lay out the list to read rows, and space taps
 * out for the rapid-click guard.
 */
package com.dalnezo.makefont.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.CreatePersonalFontRequestResponse;
import com.dalnezo.makefont.commbean.FavorStateBean;
import com.dalnezo.makefont.main.api.FollowCallback;
import com.dalnezo.makefont.main.api.FriendManager;
import com.dalnezo.makefont.main.event.ActivityBannerEvent;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ActivityMessageTest extends AppTestBase {

    /** Waits for a call of the app's that reports to a ResultCallback. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void await(java.util.function.Consumer<ResultCallback> call) throws InterruptedException {
        // The raw ResultCallback lets one helper wait on calls whatever their result type, and
        // both success and failure end the wait.
        boolean[] done = new boolean[1];
        call.accept(new ResultCallback() {
            @Override
            public void onSuccess(Object t) { done[0] = true; }

            @Override
            public void onFailure(String msg) { done[0] = true; }
        });
        waitFor(() -> done[0]);
    }

    /** The rows the list shows, in order. */
    private static List<View> rows(ActivityMessage a) {
        RecyclerView rv = a.findViewById(R.id.rv_message);
        // The list is measured and laid out by hand so that the RecyclerView attaches its rows.
        // Only children that have a message text view are collected.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 720, 4000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            if (rv.getChildAt(i).findViewById(R.id.text_item_message_msg) != null) out.add(rv.getChildAt(i));
        return out;
    }

    /** A user's taps come more than a second apart (the app's rapid-click guard). */
    private static void tap(View v) throws InterruptedException {
        // The real sleep and the main looper's clock both move 1.1 seconds, so the rapid-click
        // guard lets the click through.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
    }

    private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    /**
     * This clicks the tab, waits until exactly count rows show and returns the first; a list of
     * any other size fails the assertion.
     */
    private static View shown(ActivityMessage a, int tab, int count) throws InterruptedException {
        a.findViewById(tab).performClick();
        assertTrue(waitFor(() -> rows(a).size() == count));
        return rows(a).get(0);
    }

    @Test
    public void theFourListsShowWhatHappenedAndRowsOpenIt() throws Exception {
        int me = signIn("5551501");
        String[] font = new String[1];
        // On failure font[0] becomes empty, which ends the wait, but parseInt on the next call
        // then throws and fails the test.
        FontApiClient.getInstance().createPersonalFont(1, "留言字体", "", "-1", new ResultCallback<CreatePersonalFontRequestResponse>() {
            @Override
            public void onSuccess(CreatePersonalFontRequestResponse r) { font[0] = r.ziku_id; }

            @Override
            public void onFailure(String msg) { font[0] = ""; }
        });
        waitFor(() -> font[0] != null);
        await(cb -> FontApiClient.getInstance().uploadPersonalFontResult(me, Integer.parseInt(font[0]), "", 10, 1, 10, cb));
        await(cb -> FontApiClient.getInstance().getPaidFontItem(font[0], cb));
        // The second user's id goes into the like and the follow, and appears in the like message
        // text.
        int fan = signIn("5551502");
        await(cb -> FontApiClient.getInstance().submitDianZan(font[0], "" + fan, cb));
        boolean[] followed = new boolean[1];
        FriendManager.getInstance().updateRelationShip("" + fan, "" + me, "0", new FollowCallback() {
            @Override
            public void onFavorStateResult(boolean ok, FavorStateBean bean) { followed[0] = true; }
        });
        waitFor(() -> followed[0]);
        // Signing back in as the font's owner makes the message screen load that user's messages.
        signIn("5551501");

        ActivityMessage a = Robolectric.buildActivity(ActivityMessage.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMessage.class)).setup().get();
        // The default tab lists two rows, and the event notice comes first.
        assertTrue(waitFor(() -> rows(a).size() == 2));
        assertEquals("春日书写活动开始啦，写满目标字数即可参与评选。", text(rows(a).get(0), R.id.text_item_message_msg));
        tap(rows(a).get(0));
        Intent event = nextStarted();
        assertEquals(ActivityBannerEvent.class.getName(), screenOf(event));
        // The banner event screen receives the event id as a String.
        assertEquals("1", event.getStringExtra("actID"));

        View made = shown(a, R.id.tv_message_tab_font, 1);
        assertEquals("你的字体已生成", text(made, R.id.text_item_message_msg));
        tap(made);
        assertEquals(FontDetailActivity.class.getName(), screenOf(nextStarted()));

        View liked = shown(a, R.id.tv_message_tab_like, 1);
        assertEquals("用户" + fan + " 赞了你的字体「留言字体」", text(liked, R.id.text_item_message_msg));
        tap(liked);
        assertEquals(FontDetailActivity.class.getName(), screenOf(nextStarted()));

        // The follow tab shows a follow button on the follower's row, and tapping it follows back.
        View follower = shown(a, R.id.tv_message_tab_follow, 1);
        assertEquals("关注", text(follower, R.id.tv_relation));
        tap(follower.findViewById(R.id.ll_relation));
        // The condition is never true, so this lasts as long as waitFor allows, which gives the
        // follow request time to complete.
        waitFor(() -> false);
        // Switching to another tab and back reloads the follow list, which then shows that the
        // follow is mutual.
        a.findViewById(R.id.tv_message_tab_like).performClick();
        assertEquals("互相关注", text(shown(a, R.id.tv_message_tab_follow, 1), R.id.tv_relation));
    }
}
