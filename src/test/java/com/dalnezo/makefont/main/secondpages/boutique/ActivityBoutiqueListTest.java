/*
 * Robolectric test for the boutique font list. A signed-in user generates a font and opens the
 * list. A forced measure and layout of the RecyclerView turns its adapter rows into child views,
 * and the first font row is picked out of them. The test checks the row's name and then clicks it,
 * expecting a font detail screen that carries the same font id.
 */
package com.dalnezo.makefont.main.secondpages.boutique;

import static com.dalnezo.makefont.main.applysign.ActivityMainApplySignTest.generatedFont;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class ActivityBoutiqueListTest extends AppTestBase {

    /** The list's first font row (the one holding a name text), once shown. */
    private static View firstFont(ActivityBoutiqueList a) throws InterruptedException {
        RecyclerView rv = a.findViewById(R.id.rv_boutique);
        View[] row = new View[1];
        // The waitFor result is not checked, so on timeout row[0] stays null and the test fails on
        // its first use.
        waitFor(() -> {
            // Measures at 720 px wide and at most 4000 px tall and lays out at that size on each
            // poll, so rows bound since the last poll become children.
            rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 720, 4000);
            // Only a ConstraintLayout child counts as a font row, and children of other types are
            // skipped.
            for (int i = 0; i < rv.getChildCount(); i++)
                if (rv.getChildAt(i) instanceof ConstraintLayout) return (row[0] = rv.getChildAt(i)) != null;
            return false;
        });
        return row[0];
    }

    @Test
    public void boutiqueFontsAreListedAndOpenTheirDetail() throws Exception {
        int me = signIn("5551701");
        // generatedFont returns the new font's id as a string.
        String id = generatedFont(me, "精品手书");
        ActivityBoutiqueList a = Robolectric.buildActivity(ActivityBoutiqueList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityBoutiqueList.class)).setup().get();
        View row = firstFont(a);
        // The font name is the first child of the row layout.
        assertEquals("精品手书", ((TextView) ((ConstraintLayout) row).getChildAt(0)).getText().toString());
        Thread.sleep(1100);
        // Advances the main looper's clock by 1.1 s as well as real time before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        row.performClick();
        Intent detail = nextStarted();
        assertEquals(FontDetailActivity.class.getName(), screenOf(detail));
        // The string id is parsed to compare it with the int ziku id in the FontDetailItem extra.
        assertEquals(Integer.parseInt(id), ((FontDetailItem) detail.getSerializableExtra("fontInfo")).getZiku_id());
    }
}
