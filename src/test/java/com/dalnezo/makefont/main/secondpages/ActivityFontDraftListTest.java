package com.dalnezo.makefont.main.secondpages;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.main.MainTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityFontDraftListTest extends MainTestBase {

    /** The row half (left or right item) holding a text. */
    static View item(View t) {
        while (t.getId() != R.id.lv_main_one && t.getId() != R.id.lv_main_two) t = (View) t.getParent();
        return t;
    }

    /** Another user's public font draft is listed under "最热字稿"; the heart likes it (the server counts it); a tap opens its page. */
    @Test
    public void listLikeAndOpen() throws Exception {
        int author = signIn("5555001");
        String name = "字稿" + author, id = makeFont(author, name, false);
        signIn("5555002");
        ActivityFontDraftList a = Robolectric.buildActivity(ActivityFontDraftList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFontDraftList.class)).setup().get();
        View page = a.findViewById(R.id.view_pager);
        String info = "#" + name + "##屏幕手写#";
        assertTrue(waitFor(() -> text(page, info) != null));
        View item = item(text(page, info));
        (item.getId() == R.id.lv_main_one ? item.findViewById(R.id.iv_favour_one) : item.findViewById(R.id.iv_favour_two)).performClick();
        assertTrue(waitFor(() -> likes(id) == 1));
        tap(text(page, info));
        Intent open = started(FontDraftDetailActivity.class);
        assertNotNull(open);
        assertEquals(Integer.parseInt(id), open.getIntExtra("fontid", 0));
        assertEquals(name, open.getStringExtra("fontname"));
    }

    /** More than a page of public drafts: loading more adds the last, shorter page to the list. */
    @Test
    public void loadMoreAddsTheLastPage() throws Exception {
        for (String phone : new String[]{"5555003", "5555004"}) {
            int author = signIn(phone);
            for (int i = 0; i < 13; i++) makeFont(author, "字稿" + author + "_" + i, false); // a user keeps at most 20 fonts
        }
        signIn("5555005");
        ActivityFontDraftList a = Robolectric.buildActivity(ActivityFontDraftList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFontDraftList.class)).setup().get();
        DraftListFragment list = (DraftListFragment) a.getSupportFragmentManager().getFragments().get(0);
        RecyclerView.Adapter<?> rows = ((RecyclerView) list.getView().findViewById(R.id.rv_list)).getAdapter();
        assertTrue(waitFor(() -> rows.getItemCount() == 10)); // a page of 20, two a row
        list.loadData(false, false);
        assertTrue(waitFor(() -> rows.getItemCount() > 10));
    }

    static int likes(String zikuId) {
        try { return post("Handziku/g_getzanstate", "ziku_id", zikuId, "user_id", 0).get("good_count").getAsInt(); } catch (Exception e) { return -1; }
    }
}
