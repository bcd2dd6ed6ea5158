/*
 * Robolectric test for the hot products list. An author creates and names a product through direct
 * server calls, and a second user opens the list and waits for the product's name. The heart in
 * that row half is clicked, and the like is confirmed through the server's like count. A tap on
 * the name must then start the product detail screen with the product's id.
 */
package com.dalnezo.makefont.main.secondpages;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.main.MainTestBase;
import com.dalnezo.makefont.product.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityFontProductListTest extends MainTestBase {

    /** Another user's published product is listed under "最热字说"; the heart likes it (the server counts it); a tap opens its detail. */
    @Test
    public void listLikeAndOpen() throws Exception {
        int author = signIn("5556001");
        // The product is created empty first, and the following update gives it a name and a
        // surface size.
        String name = "字说" + author, prod = post("Sjproduction/s_production", "user_id", author).get("id").getAsString();
        post("Sjproduction/update_production", "user_id", author, "production_id", prod, "s_name", name, "surface_size", "600_800");
        signIn("5556002");
        ActivityFontProductList a = Robolectric.buildActivity(ActivityFontProductList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFontProductList.class)).setup().get();
        View page = a.findViewById(R.id.view_pager);
        assertTrue(waitFor(() -> text(page, name) != null));
        // Reuses the draft list helper to climb to the left or right half of the row, and the
        // heart's id depends on which half it is.
        View item = ActivityFontDraftListTest.item(text(page, name));
        (item.getId() == R.id.lv_main_one ? item.findViewById(R.id.iv_favour_one) : item.findViewById(R.id.iv_favour_two)).performClick();
        // Polls the server until the like count reads 1.
        assertTrue(waitFor(() -> likes(prod) == 1));
        tap(text(page, name));
        Intent open = started(ProductDetailActivity.class);
        assertNotNull(open);
        assertEquals(prod, open.getStringExtra("production_id"));
    }

    /**
     * Queries with user_id 0, and any failure gives -1 so a polling waitFor keeps trying instead
     * of failing at once.
     */
    static int likes(String prod) {
        try { return post("Sjproduction/get_prozanstate", "production_id", prod, "user_id", 0).get("good_count").getAsInt(); } catch (Exception e) { return -1; }
    }
}
