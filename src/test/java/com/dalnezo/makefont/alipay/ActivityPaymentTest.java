/*
 * Drives the purchase of the seed font against the in-process server: a signed-in user opens the
 * font's detail screen, taps buy, confirms the dialog and reaches ActivityPayment through
 * payFromDetail. Tapping the Alipay button creates an order on the server, but the payment step
 * ends in a failure toast, so the order stays unpaid until a test calls server.markOrderPaid. Each
 * test then opens fresh screens to check that they follow the server's order state. orders returns
 * the user's order list as raw text, and tests pull an order number out of it with a regex. Every
 * test signs in with its own phone number, so orders from different tests never share a user.
 */
package com.dalnezo.makefont.alipay;

import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.click;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.open;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.postOrEmpty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.login.LoginMainActivity;
import com.dalnezo.makefont.personal.orders.ActivityOrdersList;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest;
import com.dalnezo.makefont.commutil.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ActivityPaymentTest extends AppTestBase {

    /** The font for sale in the seed: 6 yuan, commodity type 1. */
    static final String FONT = "90002";

    /**
     * Taps buy, then the confirm button of the dialog this opens, and takes the intent the detail
     * screen started for a result. After checking that it targets ActivityPayment, it builds that
     * activity with setup so the payment screen runs through its create and resume steps.
     */
    static ActivityPayment payFromDetail(FontDetailActivity detail) throws Exception {
        click(detail.findViewById(R.id.activity_font_detail_buy_layout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure_button));
        Intent pay = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPayment.class.getName(), screenOf(pay));
        return Robolectric.buildActivity(ActivityPayment.class, pay).setup().get();
    }

    /**
     * releaseDownloadService is an instance method of FontDetailActivityTest, so a throwaway
     * instance runs it after every test, including tests that never started the download service.
     */
    @After
    public void releaseDownloadService() { new FontDetailActivityTest().releaseDownloadService(); }

    /**
     * Returns page 1 of the user's orders as the server's reply text. Callers only use contains or
     * a regex on it. In the regex, the greedy leading .* picks the last "ordernum" in the text. If
     * nothing matches, replaceAll returns the text unchanged.
     */
    static String orders(int uid) { return postOrEmpty("mobile.php?c=Paybasic&a=get_myorders", "user_id=" + uid + "&page=1"); }

    @Test
    public void cancelledAlipayLeavesFontLockedUntilServerSaysPaid() throws Exception {
        // The final export step downloads the bought TTF, which needs the download service
        // running.
        FontDetailActivityTest.runDownloadService();
        int uid = signIn("5572001");
        FontDetailActivity detail = open(FONT, "示例行书", 0);
        // Unpaid: the buy bar shows and the export entry is hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_font_detail_buy_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.activity_font_detail_file_export).getVisibility());

        ActivityPayment pay = payFromDetail(detail);
        click(pay.findViewById(R.id.tv_alipay_pay));
        // The Alipay attempt fails in this environment, but the server already holds the order it
        // created.
        assertTrue(waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        // After a failed payment the payment screen stays open rather than finishing.
        assertFalse(pay.isFinishing());
        // A real order number starts with MF. If the text held no ordernum, replaceAll would
        // return the whole reply and this check would fail.
        String no = orders(uid).replaceAll(".*\"ordernum\":\"([^\"]+)\".*", "$1");
        assertTrue(no.startsWith("MF"));

        // A fresh detail screen still shows the font as locked, because nothing on the server
        // marks the order paid.
        FontDetailActivity again = open(FONT, "示例行书", 0);
        assertEquals(View.VISIBLE, again.findViewById(R.id.activity_font_detail_buy_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.activity_font_detail_file_export).getVisibility());
        click(again.findViewById(R.id.activity_font_detail_product_edit));
        // Editing an unpaid font finds no download address for its file.
        assertTrue(waitFor(() -> "没有找到下载地址".equals(ShadowToast.getTextOfLatestToast())));

        // Only the server's paid flag unlocks the font. markOrderPaid returns true here for an
        // order it knows.
        assertTrue(server.markOrderPaid(no));
        FontDetailActivity paid = open(FONT, "示例行书", 0);
        assertEquals(View.GONE, paid.findViewById(R.id.activity_font_detail_buy_layout).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.activity_font_detail_file_export).getVisibility());
        click(paid.findViewById(R.id.activity_font_detail_file_export)); // the bought file now downloads and the file sheet opens
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layout_popmenus_open_more) != null));
        // The download lands under the TTF download directory, named after the font. More than
        // 1000 bytes shows a real file arrived, not an empty one.
        assertTrue(new File(StoragePaths.getDownloadTtfDir() + "示例行书.ttf").length() > 1000);
    }

    /**
     * With the agreement unchecked, the refusal toast is checked at once, without waiting.
     * waitFor(() -> false) then drains the looper for its full timeout, so any order request the
     * tap had sent would reach the server before the check that none exists.
     */
    @Test
    public void payRefusedWithoutAgreement() throws Exception {
        int uid = signIn("5572002");
        ActivityPayment pay = payFromDetail(open(FONT, "示例行书", 0));
        ((CheckBox) pay.findViewById(R.id.cb_agreement)).setChecked(false);
        click(pay.findViewById(R.id.tv_alipay_pay));
        assertEquals("请阅读协议并同意", ShadowToast.getTextOfLatestToast());
        waitFor(() -> false);
        assertFalse(orders(uid).contains("ordernum"));
    }

    @Test
    public void orderDetailAndListsShowServerState() throws Exception {
        int uid = signIn("5572003");
        // The payment attempt fails, but it still leaves an order on the server.
        click(payFromDetail(open(FONT, "示例行书", 0)).findViewById(R.id.tv_alipay_pay));
        assertTrue(waitFor(() -> orders(uid).contains("ordernum")));
        String no = orders(uid).replaceAll(".*\"ordernum\":\"([^\"]+)\".*", "$1");
        // setClassName changes i in place, so the second detail screen reuses the same intent with
        // its class already set.
        Intent i = new Intent().putExtra("order_num", no).putExtra("show_entrance", true);
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, i.setClassName("com.dalnezo.makefont", OrderDetailActivity.class.getName())).setup().get();
        TextView state = d.findViewById(R.id.tv_order_state);
        // An order that was never paid shows as closed, and its pay-or-edit button is hidden.
        assertTrue(waitFor(() -> "交易关闭".equals(state.getText().toString())));
        assertEquals(View.GONE, d.findViewById(R.id.tv_pay_or_edit).getVisibility());

        server.markOrderPaid(no);
        // A new detail screen reloads from the server and now shows the completed state, the
        // pay-or-edit button and the order number.
        OrderDetailActivity d2 = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
        TextView state2 = d2.findViewById(R.id.tv_order_state);
        assertTrue(waitFor(() -> "交易完成".equals(state2.getText().toString())));
        assertEquals(View.VISIBLE, d2.findViewById(R.id.tv_pay_or_edit).getVisibility());
        assertEquals(no, ((TextView) d2.findViewById(R.id.tv_order_num)).getText().toString());

        // The orders list must show the same order number in some visible TextView.
        ActivityOrdersList list = Robolectric.buildActivity(ActivityOrdersList.class).setup().get();
        assertTrue(waitFor(() -> findText(list.getWindow().getDecorView(), no) != null));
    }

    /**
     * The detail screen, opened while signed out, must send the user to sign-in and then load the
     * order when it resumes.
     */
    @Test
    public void orderDetailLoadsOnceSignedInFromIt() throws Exception {
        int uid = signIn("5572004");
        click(payFromDetail(open(FONT, "示例行书", 0)).findViewById(R.id.tv_alipay_pay));
        assertTrue(waitFor(() -> orders(uid).contains("ordernum")));
        String no = orders(uid).replaceAll(".*\"ordernum\":\"([^\"]+)\".*", "$1");
        // Clearing the user id makes the detail screen act as if nobody is signed in.
        UserInfo.getInstance().setUserId(UserInfo.NO_USER_ID);
        Intent i = new Intent().putExtra("order_num", no).setClassName("com.dalnezo.makefont", OrderDetailActivity.class.getName());
        ActivityController<OrderDetailActivity> d = Robolectric.buildActivity(OrderDetailActivity.class, i).setup();
        // A signed-out detail screen starts LoginMainActivity.
        assertEquals(LoginMainActivity.class.getName(), screenOf(nextStarted()));

        UserInfo.getInstance().setUserId(uid); // signed in there, then back to the detail
        // Only the resume after this pause can load the order, so the detail must fetch on resume
        // and not only on create.
        d.pause().resume();
        TextView state = d.get().findViewById(R.id.tv_order_state);
        assertTrue(waitFor(() -> "交易关闭".equals(state.getText().toString())));
        assertEquals(no, ((TextView) d.get().findViewById(R.id.tv_order_num)).getText().toString());
    }

    /**
     * Depth-first search in child order. It returns the first TextView whose text contains the
     * given text and that isShown, meaning it and all its ancestors are visible. It returns null
     * if none matches.
     */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof android.view.ViewGroup) for (int k = 0; k < ((android.view.ViewGroup) root).getChildCount(); k++) {
            TextView t = findText(((android.view.ViewGroup) root).getChildAt(k), text);
            if (t != null) return t;
        }
        return null;
    }
}
