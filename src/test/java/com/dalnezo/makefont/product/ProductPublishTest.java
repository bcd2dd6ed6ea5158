package com.dalnezo.makefont.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.Product;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProductPublishTest extends AppTestBase {

    /** Publishes from the editor, as the user does: the share screen opens with the new product, and the server holds it. */
    @Test
    public void publishFromEditor() throws Exception {
        signIn("5552001");
        ProductEditActivity a = ProductEditActivityTest.open();
        ProductEditActivityTest.edit(a, 0).setText("春天的信");
        ProductEditActivityTest.edit(a, 2).setText("窗外的花开了");
        a.findViewById(R.id.activity_note_edit_publish).performClick();
        Intent share = nextStarted();
        assertNotNull(ShadowToast.getTextOfLatestToast(), share);
        assertEquals(ProductEditShareActivity.class.getName(), screenOf(share));
        Product p = (Product) share.getSerializableExtra("product");
        assertNotEquals("-1", p.getProductId());
    }
}
