package com.dalnezo.makefont.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityMainNewTest extends AppTestBase {

    private ActivityMainNew open(Intent intent) {
        return Robolectric.buildActivity(ActivityMainNew.class, intent).setup().get();
    }

    @Test
    public void bottomButtonsSwitchTabs() throws Exception {
        signIn("5551001");
        ActivityMainNew main = open(new Intent(RuntimeEnvironment.getApplication(), ActivityMainNew.class));
        waitFor(() -> false);
        main.findViewById(R.id.activity_main_tab_use_font).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.activity_main_viewpager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.activity_main_tab_use_font).isSelected());
    }
}
