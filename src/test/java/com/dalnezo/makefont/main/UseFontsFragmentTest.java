/*
 * Robolectric tests of the use-fonts tab. One author creates a font draft and a product on the
 * server, and a second user opens the tab. That user likes the draft and the product and follows
 * the two "more" links. Draft cards are found by their shown text, and likes are checked either on
 * the item object or through likes on the server.
 */
package com.dalnezo.makefont.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.javaBean.JavaUseFontPageData;
import com.dalnezo.makefont.main.secondpages.ActivityFontDraftList;
import com.dalnezo.makefont.main.secondpages.ActivityFontProductList;

import org.junit.Test;

public class UseFontsFragmentTest extends MainTestBase {

    /** The card around a view: the nearest ancestor holding a like button. */
    private static View card(View v) {
        while (v != null && v.findViewById(R.id.iv_favour) == null) v = (View) v.getParent();
        return v;
    }

    private static int likes(String prod) {
        // Any failed call returns -1 instead of throwing, so a waitFor polling this keeps trying.
        try { return post("Sjproduction/get_prozanstate", "production_id", prod, "user_id", 0).get("good_count").getAsInt(); } catch (Exception e) { return -1; }
    }

    @Test
    public void showsDraftsAndProductsWithLikesAndMoreLinks() throws Exception {
        int author = signIn("5554001");
        String fontName = "字稿" + author, userName = "作者" + author;
        // Gives the author a known name, checked later on the product card.
        post("Users/update_info", "user_id", author, "user_name", userName);
        makeFont(author, fontName, false);
        String prod = post("Sjproduction/s_production", "user_id", author).get("id").getAsString();
        post("Sjproduction/update_production", "user_id", author, "production_id", prod, "s_name", "字说" + author, "surface_size", "600_800");
        signIn("5554002");
        ActivityMainNew main = openMain(mainIntent());
        main.findViewById(R.id.activity_main_tab_use_font).performClick();
        View tab = tab(main, UseFontsFragment.class).getView();
        // The draft card shows the font name and its kind as "#name##屏幕手写#".
        String info = "#" + fontName + "##屏幕手写#";
        assertTrue(waitFor(() -> text(tab, info) != null));

        View draft = card(text(tab, info));
        // The draft's data object is the adapter tag on its lv_main view.
        JavaUseFontPageData.FontDraftInfo draftItem = (JavaUseFontPageData.FontDraftInfo) views(draft, R.id.lv_main).get(0).getTag(R.id.adapter_item_object);
        draft.findViewById(R.id.iv_favour).performClick();
        assertTrue(waitFor(draftItem::isZan));

        RecyclerView rv = tab.findViewById(R.id.fragment_main_use_font_list);
        // Products sit further down the list, so it scrolls to positions 1, 2 and 3 until a
        // product image is laid out.
        for (int i = 1; i < 4 && views(tab, R.id.iv_show).isEmpty(); i++) {
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            idle(300);
        }
        View product = views(tab, R.id.iv_show).get(0);
        while (product.findViewById(R.id.iv_favour) == null) product = (View) product.getParent();
        assertEquals(userName, ((android.widget.TextView) product.findViewById(R.id.tv_name)).getText().toString());
        product.findViewById(R.id.iv_favour).performClick();
        // The product's like is checked on the server, where its count goes from 0 to 1.
        assertTrue(waitFor(() -> likes(prod) == 1));

        tap(tab.findViewById(R.id.tv_font_more_draft));
        assertNotNull(started(ActivityFontDraftList.class));
        tap(views(tab, R.id.tv_footer_more_product).get(0));
        assertNotNull(started(ActivityFontProductList.class));
    }
}
