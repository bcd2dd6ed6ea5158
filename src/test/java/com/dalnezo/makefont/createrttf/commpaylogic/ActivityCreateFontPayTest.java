package com.dalnezo.makefont.createrttf.commpaylogic;

import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.assertToast;
import static com.dalnezo.makefont.createrttf.ActivityCreateFontTest.click;
import static com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPicTest.createFont;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.javaBean.FontItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityCreateFontPayTest extends AppTestBase {

    /** Opened as FontCreatePayLogic.startPayActivity opens it; the Alipay stand-in answers unpaid, so nothing is paid. */
    @Test
    public void unpaidAlipayOrderIsRefused() throws Exception {
        signIn("5558401");
        FontItem font = (FontItem) createFont("付费体").getSerializableExtra("font_bean");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCreateFontPay.class);
        intent.putExtra("type", 1);
        intent.putExtra("price", "30.00");
        intent.putExtra("font_id", font.fontId);
        ActivityCreateFontPay pay = Robolectric.buildActivity(ActivityCreateFontPay.class, intent).setup().get();
        pay.findViewById(R.id.lv_ali_pay).performClick();
        click(pay.findViewById(R.id.tv_pay));
        assertToast("支付失败");
        assertFalse(pay.isFinishing());
    }
}
