/*
 * Robolectric tests for the "my products" screen. Each test signs in, creates products through
 * publishing helpers from other test classes, opens the screen and waits for the list request to
 * fill the count title. One test then drives a row's edit and delete controls and checks the
 * editor intent, the confirmation dialog and toast, and the list after reopening. The other checks
 * that a user with no products gets the empty view.
 */
package com.dalnezo.makefont.main.myproduct;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.Product;
import com.dalnezo.makefont.product.ProductEditActivity;
import com.dalnezo.makefont.product.ProductEditActivityTest;
import com.dalnezo.makefont.product.ProductPublishTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivityMyProductTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume, so the product list request has
     * started when this returns.
     */
    private static ActivityMyProduct open() {
        return Robolectric.buildActivity(ActivityMyProduct.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMyProduct.class)).setup().get();
    }

    private static View row(ActivityMyProduct a, int pos) {
        ListView lv = a.findViewById(R.id.lv_my_production);
        // The list's adapter is a HeaderViewListAdapter, so the ProductionAdapter is unwrapped
        // from it and asked for a new row view at pos. That row does not depend on what is laid
        // out on screen.
        return ((ProductionAdapter) ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getView(pos, null, lv);
    }

    /** Two published products are listed; edit downloads the newest one's pack and reopens it in the editor; delete (confirmed) removes it here and on the server. */
    @Test
    public void listEditAndDelete() throws Exception {
        signIn("5554001");
        // This is prepared before any publish, because the edit step later downloads the product's
        // pack.
        ProductEditActivityTest.runDownloadService();
        ProductPublishTest.publish("第一篇");
        // The intent returned by the second publish carries the Product whose id the editor must
        // later receive.
        String id = ((Product) ProductPublishTest.publish("第二篇").getSerializableExtra("product")).getProductId();
        ActivityMyProduct a = open();
        TextView title = a.findViewById(R.id.activity_my_production_title_warn);
        assertTrue(waitFor(() -> "共2个作品".equals(title.getText().toString())));
        // Position 0 holds the newest product, so the second publish is listed first.
        View row = row(a, 0);
        assertEquals("第二篇", ((TextView) row.findViewById(R.id.item_my_production_name)).getText().toString());
        // Keeps this click more than a second after the previous action.
        Thread.sleep(1100);
        row.findViewById(R.id.item_my_production_edit_layout).performClick();
        Intent edit = nextStarted();
        assertEquals(ProductEditActivity.class.getName(), screenOf(edit));
        assertEquals(id, ((Product) edit.getSerializableExtra("product")).getProductId());
        Thread.sleep(1100);
        row.findViewById(R.id.item_my_production_delete_layout).performClick();
        // In this confirmation dialog the delete is confirmed through its negativeButton.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertTrue(waitFor(() -> "字说已删除".equals(ShadowToast.getTextOfLatestToast())));
        // Once the toast has shown, the title count on the same screen has already dropped from 2
        // to 1.
        assertEquals("共1个作品", title.getText().toString());
        // A fresh instance loads the list again, so this shows the product is gone on the server
        // too.
        ActivityMyProduct again = open();
        TextView t2 = again.findViewById(R.id.activity_my_production_title_warn);
        assertTrue(waitFor(() -> "共1个作品".equals(t2.getText().toString())));
        assertEquals("第一篇", ((TextView) row(again, 0).findViewById(R.id.item_my_production_name)).getText().toString());
    }

    /** A user with no products sees the "nothing" view. */
    @Test
    public void noProductsShowsNothing() throws Exception {
        signIn("5554002");
        ActivityMyProduct a = open();
        assertTrue(waitFor(() -> a.findViewById(R.id.activity_my_production_nothing).getVisibility() == View.VISIBLE));
    }
}
