package com.dalnezo.makefont.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class ProductDetailActivityTest extends AppTestBase {

    /** The screen ignores taps less than a second apart, as a user's are not. */
    private static void tap(ProductDetailActivity d, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        d.findViewById(id).performClick();
    }

    /** Another user opens a published product: sees "want font" and likes it. */
    @Test
    public void viewerLikes() throws Exception {
        signIn("5553001");
        String id = ((Product) ProductPublishTest.publish("夏夜").getSerializableExtra("product")).getProductId();
        signIn("5553002");
        ProductDetailActivity d = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("production_id", id)).setup().get();
        TextView likes = d.findViewById(R.id.tv_dian_zan_num_production);
        assertTrue(waitFor(() -> ((TextView) d.findViewById(R.id.tv_production_user_name)).getText().length() > 0));
        assertEquals("想要字体", ((TextView) d.findViewById(R.id.tv_wanted_font)).getText().toString());
        tap(d, R.id.ll_dian_zan_production);
        assertTrue(waitFor(() -> "1".equals(likes.getText().toString())));
    }
}
