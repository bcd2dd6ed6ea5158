/*
 * Robolectric tests for the works-event screen. publish creates and names a work in the event
 * through a Retrofit client built on the test server's URL. open starts ActivityProductEvent with
 * the event id, and firstRow lays out the first fragment's list to find a row with a like button.
 * One test drives a row through like, follow, share and open; the other checks that joining opens
 * the editor. tap waits out the rapid-click guard before each click and is also used by
 * ActivityBannerCardTest.
 */
package com.dalnezo.makefont.main.event;

import static com.dalnezo.makefont.main.event.ActivityBannerEventTest.installPackage;
import static com.dalnezo.makefont.main.event.ActivityBannerEventTest.shared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ApiService2;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.product.ProductDetailActivity;
import com.dalnezo.makefont.product.ProductEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivityProductEventTest extends AppTestBase {


    /** Saves and publishes a work in the event through the app's two production calls (ApiService2); returns its id. */
    private static String publish(int userId, String actId, String name) throws Exception {
        // Retrofit requires its base URL to end in "/", so the slash is added.
        ApiService2 api = new Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService2.class);
        // One map serves both calls, so the update also sends user_id and act_id along with
        // production_id and s_name.
        Map<String, Object> p = new HashMap<>();
        p.put("user_id", userId);
        p.put("act_id", actId);
        // An error response leaves body() null, so this line throws and the test fails at the
        // save.
        String id = api.saveProduction(p).execute().body().getId();
        p.put("production_id", id);
        p.put("s_name", name);
        // The update response is not checked; the later title assertion shows whether the name
        // took effect.
        api.updateProduction(p).execute();
        return id;
    }

    private static ActivityProductEvent open(String actId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProductEvent.class)
                .putExtra("actID", actId).putExtra("actName", "字说活动");
        return Robolectric.buildActivity(ActivityProductEvent.class, intent).setup().get();
    }

    private static View firstRow(ActivityProductEvent a) throws InterruptedException {
        View[] row = new View[1];
        waitFor(() -> {
            // The first fragment is the one whose list is read; its view may still be null, so the
            // check is retried.
            Fragment f = a.getSupportFragmentManager().getFragments().get(0);
            if (f.getView() == null) return false;
            RecyclerView rv = f.getView().findViewById(R.id.xrv_data_list);
            // Measuring and laying out by hand at 720 by at most 4000 makes the RecyclerView
            // attach its rows.
            rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 720, 4000);
            for (int i = 0; i < rv.getChildCount(); i++)
                if (rv.getChildAt(i).findViewById(R.id.dian_zan_rl) != null) return (row[0] = rv.getChildAt(i)) != null;
            return false;
        });
        return row[0];
    }

    /** A user's taps come more than a second apart (the app's rapid-click guard). */
    static void tap(View v) throws InterruptedException {
        // The thread sleep advances the wall clock, and idleFor advances the main looper's clock
        // by the same 1.1 seconds and runs tasks that are due. A guard timed by either clock then
        // sees more than a second.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
    }

    @Test
    public void worksAreLikedFollowedSharedAndOpened() throws Exception {
        // The author's user id from signIn is used to publish, and a second user then views the
        // event.
        int author = signIn("5551301");
        String id = publish(author, "4", "冬日随笔");
        signIn("5551302");
        installPackage("com.tencent.mm");
        ActivityProductEvent a = open("4");
        View row = firstRow(a);
        // The title comes from the event's data, not from the actName extra given in open.
        assertEquals("冬日字说设计赛", ((TextView) a.findViewById(R.id.tv_product_event_title)).getText().toString());
        // The row shows the work's name wrapped in # signs.
        assertEquals("#冬日随笔#", ((TextView) row.findViewById(R.id.font_font_desc)).getText().toString());

        tap(row.findViewById(R.id.dian_zan_rl));
        // The like count becomes 1 once the like request returns.
        assertTrue(waitFor(() -> "1".equals(((TextView) row.findViewById(R.id.dian_zan_num_tv)).getText().toString())));

        tap(row.findViewById(R.id.dynamic_relation_iv));
        // The row's tag holds its DynamicBean, whose gz_state is expected to become 0 after the
        // follow tap.
        DynamicBean work = (DynamicBean) row.getTag(R.id.adapter_item_object);
        assertTrue(waitFor(() -> work.gz_state == 0));

        tap(row.findViewById(R.id.rl_favor_share));
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_ll).performClick();
        assertTrue(waitFor(() -> shared("冬日随笔")));

        tap(row.findViewById(R.id.item_font_draft_image_layout));
        Intent detail = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), screenOf(detail));
        // The detail screen receives the id that publish returned.
        assertEquals(id, detail.getStringExtra("production_id"));
    }

    @Test
    public void joinOpensTheEditorForTheEvent() throws Exception {
        signIn("5551303");
        ActivityProductEvent a = open("4");
        a.findViewById(R.id.btn_product_event_join).performClick();
        Intent next = nextStarted();
        assertEquals(ProductEditActivity.class.getName(), screenOf(next));
        // The editor receives the event id as a String extra named act_id.
        assertEquals("4", next.getStringExtra("act_id"));
    }
}
