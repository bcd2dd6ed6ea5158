/*
 * Tests the font pay screen. openPay builds ActivityCreateFontPay with a type, a price and a font
 * id. Two tests check that an unpaid order is refused and that the preselected wx choice fails
 * when its app is missing; both leave the screen open. The third writes and generates a first
 * font, which takes the free generation, so the second font's generate goes through
 * PayConfirmDialog to the pay screen. After one refused try the test marks the order paid on the
 * test server, pays again and hands the result back to the pad.
 */
package com.dalnezo.makefont.createrttf.commpaylogic;

import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.assertToast;
import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.click;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.createFont;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.answerDialog;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.onWifi;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.openPad;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.serverFont;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.writeChars;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPic;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivityCreateFontPayTest extends AppTestBase {

    /** A new font's pay screen, opened as FontCreatePayLogic.startPayActivity opens it. */
    private static ActivityCreateFontPay openPay(String name, int type, String price) throws Exception {
        // createFont returns an intent, and the font bean in it gives the id the pay screen
        // charges for.
        FontItem font = (FontItem) createFont(name).getSerializableExtra("font_bean");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCreateFontPay.class);
        intent.putExtra("type", type);
        intent.putExtra("price", price);
        intent.putExtra("font_id", font.fontId);
        return Robolectric.buildActivity(ActivityCreateFontPay.class, intent).setup().get();
    }

    /** The Alipay stand-in answers unpaid, so nothing is paid. */
    @Test
    public void unpaidAlipayOrderIsRefused() throws Exception {
        signIn("5558401");
        ActivityCreateFontPay pay = openPay("付费体", 1, "30.00");
        pay.findViewById(R.id.lv_ali_pay).performClick();
        // Once the ali row is chosen, paying is refused with a toast and the screen stays open for
        // another try.
        click(pay.findViewById(R.id.tv_pay));
        assertToast("支付失败");
        assertFalse(pay.isFinishing());
    }
    /** The modification service paid by WeChat (the default) needs WeChat on the device. */
    @Test
    public void weChatPayNeedsWeChatInstalled() throws Exception {
        signIn("5558403");
        ActivityCreateFontPay pay = openPay("修改体", 2, "15.00");
        assertEquals("修改服务", ((TextView) pay.findViewById(R.id.tv_pay_type)).getText().toString());
        // getCreatedFromResId tells which drawable each check mark came from. The wx mark on and
        // the ali mark off show that wx is preselected.
        assertEquals(R.drawable.ic_check_on, shadowOf(((ImageView) pay.findViewById(R.id.iv_check_wx)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_check_off, shadowOf(((ImageView) pay.findViewById(R.id.iv_check_ali)).getDrawable()).getCreatedFromResId());
        click(pay.findViewById(R.id.tv_pay));
        assertToast("支付异常，请先安装微信");
        assertFalse(pay.isFinishing());
    }

    /** Generation of a second font must be bought: once the test marks the order paid, the pay screen returns paid and the pad goes on to generate. */
    @Test
    public void paidOrderMovesOnToGeneration() throws Exception {
        int uid = signIn("5558402");
        onWifi();
        ActivityFontCreateWritingPic first = openPad(createFont("免费体"));
        writeChars(first, 100);
        click(first.findViewById(R.id.writing_pic_generate));
        // Confirming the wait-queue dialog for the first font's 100 characters completes its free
        // generation, so this user's later fonts need a paid order.
        answerDialog(first, FontCreatePayLogic.buildWaitQueueMessage(null, 100), R.id.tv_positive);

        ActivityFontCreateWritingPic pad = openPad(createFont("付费二体"));
        String fontId = ((FontItem) pad.getIntent().getSerializableExtra("font_bean")).fontId;
        writeChars(pad, 100);
        click(pad.findViewById(R.id.writing_pic_generate));
        // The dialog is a fragment added after the click. The poll scans the fragment list until a
        // PayConfirmDialog has a view, which is needed to read its message and press its button.
        PayConfirmDialog[] d = new PayConfirmDialog[1];
        assertTrue(waitFor(() -> {
            for (Fragment f : pad.getSupportFragmentManager().getFragments())
                if (f instanceof PayConfirmDialog && f.getView() != null) d[0] = (PayConfirmDialog) f;
            return d[0] != null;
        }));
        assertEquals("是否现在生成字体？", ((TextView) d[0].getView().findViewById(R.id.tv_message)).getText().toString());
        d[0].getView().findViewById(R.id.tv_positive).performClick();
        // The pad asks for type 1, the same type the first test's refused order used.
        Intent payIntent = shadowOf(pad).getNextStartedActivityForResult().intent;
        assertEquals(1, payIntent.getIntExtra("type", 0));
        ActivityCreateFontPay pay = Robolectric.buildActivity(ActivityCreateFontPay.class, payIntent).setup().get();
        pay.findViewById(R.id.lv_ali_pay).performClick();
        click(pay.findViewById(R.id.tv_pay));
        // The refused attempt still leaves an order for get_myorders to return below.
        assertToast("支付失败");

        // Takes an ordernum from the first page of the user's orders. With several orders in the
        // text, the greedy leading .* makes the regex keep the last ordernum in it.
        String no = FontDetailActivityTest.postOrEmpty("mobile.php?c=Paybasic&a=get_myorders", "user_id=" + uid + "&page=1")
                .replaceAll(".*\"ordernum\":\"([^\"]+)\".*", "$1");
        assertTrue(server.markOrderPaid(no));
        click(pay.findViewById(R.id.tv_pay));
        assertTrue(waitFor(pay::isFinishing));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // Robolectric does not carry a result between activities built separately, so the pay
        // screen's code and intent are handed to the pad here.
        shadowOf(pad).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        answerDialog(pad, FontCreatePayLogic.buildWaitQueueMessage(null, 100), R.id.tv_positive);
        FontItem font = serverFont(fontId);
        // The server font then holds all 100 characters with isPay "1".
        assertEquals("100", font.getCompleteCount());
        assertEquals("1", font.isPay);
    }
}
