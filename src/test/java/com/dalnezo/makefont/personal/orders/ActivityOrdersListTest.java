/*
 * Robolectric tests of the orders screen. A make-font order created through the font pay screen
 * must appear under the second tab with its order number, font name and service label. An account
 * with no orders sees the no-data view on both tabs. Orders are created and read through the test
 * server, and makeFontOrders switches to tab 1 and returns that tab's fragment view.
 */
package com.dalnezo.makefont.personal.orders;

import static com.dalnezo.makefont.alipay.ActivityPaymentTest.findText;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.click;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.post;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.postOrEmpty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.createrttf.commpaylogic.ActivityCreateFontPay;
import com.dalnezo.makefont.main.view.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityOrdersListTest extends AppTestBase {

    /** The second tab's list (make-font orders), as the mine screen opens the orders screen. */
    static View makeFontOrders(ActivityOrdersList a) throws Exception {
        ((TabLayout) a.findViewById(R.id.tab)).getTabAt(1).select();
        // The condition never holds, so this wait only gives the tab switch time to add its
        // fragment.
        waitFor(() -> false);
        // Index 1 relies on the fragments being listed in tab order once the second tab has been
        // shown.
        return a.getSupportFragmentManager().getFragments().get(1).getView();
    }

    @Test
    public void unpaidMakeFontOrderIsListedUnderMakeFontOrders() throws Exception {
        int uid = signIn("5578001");
        // The greedy leading .* makes the regex take the last ziku_id in the reply as the new
        // font's id.
        String id = post("mobile.php/Handziku/s_ziku", "user_id=" + uid + "&ziku_name=订单体").replaceAll(".*\"ziku_id\":\"(\\d+)\".*", "$1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityCreateFontPay.class); // as FontCreatePayLogic opens it
        i.putExtra("type", 1);
        i.putExtra("price", "30.00");
        i.putExtra("font_id", id);
        ActivityCreateFontPay pay = Robolectric.buildActivity(ActivityCreateFontPay.class, i).setup().get();
        // The Alipay option is chosen first, then the pay button is pressed.
        pay.findViewById(R.id.lv_ali_pay).performClick();
        click(pay.findViewById(R.id.tv_pay));
        String orders = "";
        // Polls the order list up to 50 times until a reply contains ordernum, with waitFor(() ->
        // true) as a short pause between polls; if none ever does, the regex below finds no match
        // and leaves orders unchanged, and the list check then fails.
        for (int k = 0; k < 50 && !(orders = postOrEmpty("mobile.php?c=Paybasic&a=get_myorders", "user_id=" + uid + "&page=1")).contains("ordernum"); k++) waitFor(() -> true);
        String no = orders.replaceAll(".*\"ordernum\":\"([^\"]+)\".*", "$1");

        ActivityOrdersList a = Robolectric.buildActivity(ActivityOrdersList.class).setup().get();
        View list = makeFontOrders(a);
        assertTrue(waitFor(() -> findText(list, no) != null));
        assertNotNull(findText(list, "订单体"));
        assertNotNull(findText(list, "造字服务"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.rv_list).getVisibility());
    }

    @Test
    public void userWithoutOrdersSeesEmptyPages() throws Exception {
        signIn("5578002");
        ActivityOrdersList a = Robolectric.buildActivity(ActivityOrdersList.class).setup().get();
        // The first tab is read without switching to it, since it is the one shown on open.
        View fonts = a.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(waitFor(() -> fonts.findViewById(R.id.no_data_rl).getVisibility() == View.VISIBLE));
        View made = makeFontOrders(a);
        assertTrue(waitFor(() -> made.findViewById(R.id.no_data_rl).getVisibility() == View.VISIBLE));
        // With no orders, the list itself is hidden, not just left empty.
        assertEquals(View.GONE, made.findViewById(R.id.rv_list).getVisibility());
    }
}
