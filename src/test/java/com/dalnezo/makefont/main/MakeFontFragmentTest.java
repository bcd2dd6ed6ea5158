/*
 * Robolectric tests of the make-font tab. The first shows one font still being written and one
 * already generated, and follows where each card's controls lead. The second checks that creating
 * a font is refused once the user owns 20 fonts. Fonts are set up on the server with
 * MainTestBase.makeFont. card then finds each font's view by the FontCreatingItem tag that the
 * tab's adapter puts on it.
 */
package com.dalnezo.makefont.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.createrttf.ActivityCreateFont;
import com.dalnezo.makefont.createrttf.write.ActivityFontCreateWritingPic;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.commbean.FontCreatingItem;
import com.dalnezo.makefont.createrttf.ActivityEditFontInfo;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MakeFontFragmentTest extends MainTestBase {

    /** The card the tab shows for a font: the view that carries the font as its adapter item. */
    private static View card(View root, String fontId) {
        // Depth-first search: the first view whose tag is a FontCreatingItem with the wanted id,
        // or null.
        Object tag = root.getTag(R.id.adapter_item_object);
        if (tag instanceof FontCreatingItem && fontId.equals(((FontCreatingItem) tag).getZiku_id())) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View v = card(((ViewGroup) root).getChildAt(i), fontId);
            if (v != null) return v;
        }
        return null;
    }

    @Test
    public void showsFontsBeingWrittenAndMadeWithTheirActions() throws Exception {
        int me = signIn("5552001");
        // makeFont with false leaves a font in writing; with true it is generated.
        String writing = makeFont(me, "书写中" + me, false), made = makeFont(me, "已生成" + me, true);
        ActivityMainNew main = openMain(mainIntent());
        View tab = tab(main, MakeFontFragment.class).getView();
        assertNotNull(waitFor(() -> card(tab, made) != null) ? card(tab, made) : null);
        View madeCard = card(tab, made), writingCard = card(tab, writing);
        assertNotNull(writingCard);
        // The two kinds of card use different layouts: the generated card has no header name view,
        // and the writing card shows its type in a header view.
        assertNull(madeCard.findViewById(R.id.item_main_make_font_header_name));
        assertEquals("屏幕手写", ((TextView) madeCard.findViewById(R.id.item_main_make_font_type)).getText().toString());
        assertEquals("屏幕手写", ((TextView) writingCard.findViewById(R.id.item_main_make_font_header_type)).getText().toString());

        tap(madeCard.findViewById(R.id.item_main_make_font_image));
        assertNotNull(started(FontDetailActivity.class));
        tap(madeCard.findViewById(R.id.iv_my_font_setting));
        assertEquals(made, started(ActivityEditFontInfo.class).getStringExtra("fontID"));
        // Tapping the whole writing card opens the writing pad for that font, passed as a FontItem
        // under "font_bean".
        tap(writingCard);
        Intent pad = started(ActivityFontCreateWritingPic.class);
        assertEquals(writing, ((FontItem) pad.getSerializableExtra("font_bean")).getFontId());
    }

    @Test
    public void createOpensCreationUntilTwentyFonts() throws Exception {
        int me = signIn("5552002");
        ActivityMainNew main = openMain(mainIntent());
        View create = tab(main, MakeFontFragment.class).getView().findViewById(R.id.fragment_main_make_font_create);
        tap(create);
        // started consumes this first creation intent, so the later check sees only what the
        // refused tap started.
        assertNotNull(started(ActivityCreateFont.class));
        // Twenty more fonts bring the user to the limit.
        for (int i = 0; i < 20; i++) makeFont(me, "第" + i + "款" + me, false);
        tap(create);
        waitFor(() -> "您的字体数已达到上限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您的字体数已达到上限", ShadowToast.getTextOfLatestToast());
        Intent next;
        // Drains every started screen and checks that none of them is the creation screen.
        while ((next = org.robolectric.Shadows.shadowOf(main.getApplication()).getNextStartedActivity()) != null)
            assertEquals(false, ActivityCreateFont.class.getName().equals(next.getComponent().getClassName()));
    }
}
