/*
 * Robolectric tests for the search screen. An author account is given a name and a generated font,
 * and then a second account searches for it. The search field's IME search action fills a pager in
 * which page 0 holds font results and page 1 holds user results. The tests click into a font,
 * follow the author and confirm the follow on the server, and reopen the screen to see the saved
 * history. A search with no match falls back to listing hot fonts on page 0.
 */
package com.dalnezo.makefont.main.search;

import static com.dalnezo.makefont.alipay.ActivityPaymentTest.findText;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.click;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.generatedFont;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.post;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.postOrEmpty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivitySearchTest extends AppTestBase {

    /**
     * Finds the view showing text, then climbs its ancestors until one contains a view with the
     * given id, and returns that view. The result is null when the text is not found or no
     * ancestor holds the id.
     */
    static View find(View root, int id, String text) {
        View t = findText(root, text);
        while (t != null && t.findViewById(id) == null) t = (View) t.getParent();
        return t == null ? null : t.findViewById(id);
    }

    @Test
    public void searchFindsFontAndUserKeepsHistoryAndFollows() throws Exception {
        // signIn returns the new account's id. The name is then changed on the server so that the
        // user search can match it.
        int owner = signIn("5575001");
        post("mobile.php?c=Users&a=updatename", "user_id=" + owner + "&user_name=寻字作者");
        generatedFont(owner, "寻字一号");
        // Signing in again makes the searcher the current user, and the owner's data stays on the
        // server.
        int me = signIn("5575002");
        ActivitySearch a = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        View root = a.getWindow().getDecorView();
        assertTrue(waitFor(() -> findText(root, "寻字一号") != null)); // hot words

        EditText input = a.findViewById(R.id.search_key_words_et);
        input.setText("寻字");
        // Acts like pressing the keyboard's search key with "寻字" in the field.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ViewGroup pager = a.findViewById(R.id.search_viewpager);
        assertTrue(waitFor(() -> find(pager.getChildAt(0), R.id.iv_font_face, "寻字一号") != null));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        click(find(pager.getChildAt(0), R.id.iv_font_face, "寻字一号"));
        assertEquals(FontDetailActivity.class.getName(), screenOf(nextStarted()));

        ((ViewPager) pager).setCurrentItem(1);
        // Page 1 lists users, and the follow icon is looked up in the row that shows the author's
        // name.
        assertTrue(waitFor(() -> find(root, R.id.relation_iv, "寻字作者") != null));
        click(find(root, R.id.relation_iv, "寻字作者"));
        // The follow is confirmed from the server's user detail for this pair, not from the
        // screen.
        assertTrue(waitFor(() -> postOrEmpty("mobile.php/Homepage/get_userdetail", "user_id=" + me + "&target_id=" + owner).contains("\"follow_state\":\"1\"")));

        // A new instance shows the history section with the keyword, so the history outlives the
        // first activity.
        ActivitySearch again = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.cl_search_history).getVisibility());
        assertNotNull(findText(again.findViewById(R.id.search_history_acl), "寻字"));
    }

    @Test
    public void searchWithoutResultShowsHotFonts() throws Exception {
        // Another user's generated font supplies a hot font for the no-result fallback.
        generatedFont(signIn("5575003"), "热字一号");
        signIn("5575004");
        ActivitySearch a = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        EditText input = a.findViewById(R.id.search_key_words_et);
        input.setText("无此字体");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ViewGroup pager = a.findViewById(R.id.search_viewpager);
        assertTrue(waitFor(() -> find(pager.getChildAt(0), R.id.iv_font_face, "热字一号") != null));
    }
}
