package com.dalnezo.makefont.product;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProductDetailActivityTest extends AppTestBase {
    static { System.setProperty("java.vm.name", "Dalvik"); } // Retrofit calls back on the main thread, as on a device

    /** Another user opens a published product: likes it, follows its owner and reports it. */
    @Test
    public void viewerLikesFollowsAndReports() throws Exception {
        signIn("5553001");
        String id = ((Product) ProductPublishTest.publish("夏夜").getSerializableExtra("product")).getProductId();
        signIn("5553002");
        ProductDetailActivity d = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("production_id", id)).setup().get();
        TextView likes = d.findViewById(R.id.tv_dian_zan_num_production), relation = d.findViewById(R.id.tv_relation);
        assertTrue(waitFor(() -> ((TextView) d.findViewById(R.id.tv_production_user_name)).getText().length() > 0));
        assertEquals("想要字体", ((TextView) d.findViewById(R.id.tv_wanted_font)).getText().toString());
        d.findViewById(R.id.ll_dian_zan_production).performClick();
        waitFor(() -> "1".equals(likes.getText().toString())); System.out.println("DBG likes=" + likes.getText() + " toast=" + ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> "1".equals(likes.getText().toString())));
        d.findViewById(R.id.ll_relation).performClick();
        waitFor(() -> "已关注".equals(relation.getText().toString())); System.out.println("DBG rel=" + relation.getText() + " toast=" + ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> "已关注".equals(relation.getText().toString())));
        d.findViewById(R.id.ll_report).performClick();
        assertTrue(waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
    }
}
