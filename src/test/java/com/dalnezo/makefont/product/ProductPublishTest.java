package com.dalnezo.makefont.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ProductPublishTest extends AppTestBase {

    /** Writes a title and a text in the editor and taps publish; returns the intent of the screen that opens. */
    public static Intent publish(String title) throws InterruptedException {
        ProductEditActivity a = ProductEditActivityTest.open();
        ProductEditActivityTest.edit(a, 0).setText(title);
        ProductEditActivityTest.edit(a, 2).setText("窗外的花开了");
        a.findViewById(R.id.activity_note_edit_publish).performClick();
        return nextStarted();
    }

    /** Publishes from the editor, as the user does: the share screen opens, sharing to WeChat is counted, and "go to detail" shows it. */
    @Test
    public void publishShareAndOpenDetail() throws Exception {
        signIn("5552001");
        Intent share = publish("春天的信");
        assertNotNull(ShadowToast.getTextOfLatestToast(), share);
        assertEquals(ProductEditShareActivity.class.getName(), screenOf(share));
        String id = ((Product) share.getSerializableExtra("product")).getProductId();
        assertNotEquals("-1", id);
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ProductEditShareActivity s = Robolectric.buildActivity(ProductEditShareActivity.class, share).setup().get();
        File card = new File(((Product) share.getSerializableExtra("product")).getLocalPath() + "shareImage.jpeg");
        assertTrue(waitFor(card::exists));
        File drawing = new File(card.getPath() + ".part");
        assertTrue(card.renameTo(drawing)); // as while the card is still being drawn: asked to wait, nothing is shared
        s.findViewById(R.id.share_wechat_ll).performClick();
        assertTrue(waitFor(() -> "正在生成分享图片，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").stream().noneMatch(l -> l.msg.contains(card.getPath())));
        assertTrue(drawing.renameTo(card));
        Thread.sleep(1100);
        s.findViewById(R.id.share_wechat_ll).performClick();
        assertTrue(waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
        s.findViewById(R.id.activity_note_edit_share_goto_detail).performClick();
        Intent detail = nextStarted();
        assertEquals(id, detail.getStringExtra("production_id"));
        ProductDetailActivity d = Robolectric.buildActivity(ProductDetailActivity.class, detail).setup().get();
        TextView name = d.findViewById(R.id.tv_production_user_name);
        assertTrue(waitFor(() -> name.getText().length() > 0));
        assertEquals("管理", ((TextView) d.findViewById(R.id.tv_wanted_font)).getText().toString());
    }

    /** A title with a sensitive word is refused before anything is uploaded. */
    @Test
    public void sensitiveTitleIsRefused() throws Exception {
        signIn("5552002");
        assertNull(publish("敏感词"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("敏感词"));
    }
}
