/*
 * Checks OrderListActivity against the server's orders for a freshly signed-in user: a row opens
 * that order's detail, a refresh during a load-more ends with the full list and no spinner, and a
 * user with no orders sees the no-data view. Orders come either from the payment flow helpers of
 * ActivityPaymentTest or straight from the server's createOrder URL, which skips the app. Rows are
 * found by their visible text with findText, and itemOf climbs from that text to the row view that
 * takes the click.
 */
package com.dalnezo.makefont.alipay;

import static com.dalnezo.makefont.alipay.ActivityPaymentTest.FONT;
import static com.dalnezo.makefont.alipay.ActivityPaymentTest.findText;
import static com.dalnezo.makefont.alipay.ActivityPaymentTest.orders;
import static com.dalnezo.makefont.alipay.ActivityPaymentTest.payFromDetail;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.click;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

public class OrderListActivityTest extends AppTestBase {

    @Test
    public void orderRowOpensItsDetail() throws Exception {
        int uid = signIn("5579001");
        click(payFromDetail(open(FONT, "示例行书", 0)).findViewById(R.id.tv_alipay_pay));
        assertTrue(waitFor(() -> orders(uid).contains("ordernum")));
        String no = orders(uid).replaceAll(".*\"ordernum\":\"([^\"]+)\".*", "$1");

        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        // The list loads asynchronously, so the test waits for the order number before looking for
        // the row.
        assertTrue(waitFor(() -> findText(root, no) != null));
        // Clicks the whole row holding the font name, since the row view, not its inner text,
        // carries the click.
        click(itemOf(findText(root, "示例行书")));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(no, detail.getStringExtra("order_num"));
    }

    @Test
    public void refreshDuringLoadMoreStopsSpinning() throws Exception {
        int uid = signIn("5579003");
        // 21 orders go in through the server URL, one more than a page, so the list has a second
        // page to load.
        for (int k = 0; k < 21; k++) { // one more than a page
            new URL(server.baseUrl() + "/font/order/createOrder.json?userId=" + uid + "&fontId=" + FONT + "&payType=1").openStream().readAllBytes();
        }
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        XRecyclerView rv = a.findViewById(R.id.activity_order_list_rv);
        assertTrue(waitFor(() -> rv.getVisibility() == View.VISIBLE));
        // Scrolling to position 21 and then reporting the scroll as idle makes the list reach its
        // end and ask for page 2.
        rv.scrollToPosition(21);
        waitFor(() -> false);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); // the end of the list loads page 2
        // A refresh pulled while page 2 is still loading must not leave the list stuck. The test
        // expects all 21 orders and the refresh spinner stopped.
        rv.refresh(); // pulled while page 2 is loading
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 21));
        assertTrue(waitFor(() -> !rv.isRefreshing()));
    }

    /** The row view of the list that holds v. */
    static View itemOf(View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        // The loop climbs parents until the parent is a RecyclerView, including any subclass,
        // because instanceof matches subclasses. So v must sit inside one.
        return v;
    }

    /**
     * A user with no orders sees the no-data view and no list.
     */
    @Test
    public void userWithoutOrdersSeesNoData() throws Exception {
        signIn("5579002");
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        assertTrue(waitFor(() -> a.findViewById(R.id.activity_order_list_no_data).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.activity_order_list_rv).getVisibility());
    }
}
