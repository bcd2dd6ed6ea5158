/*
 * Checks that tapping the push row on its own settings screen flips both the checkbox and the
 * stored push flag, which starts enabled. A second tap turns push back on.
 */
package com.dalnezo.makefont.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivitySettingsPushTest extends AppTestBase {

    @Test
    public void rowTogglesPushOffAndOn() throws Exception {
        signIn("5556002");
        ActivitySettingsPush push = Robolectric.buildActivity(ActivitySettingsPush.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySettingsPush.class)).setup().get();
        // The header title must be filled in.
        assertTrue(((TextView) push.findViewById(R.id.head_name_text)).getText().length() > 0);
        CheckBox box = push.findViewById(R.id.checkbox_settings_push_switch);
        assertTrue(box.isChecked());
        push.findViewById(R.id.layout_settings_push_switch).performClick();
        assertFalse(box.isChecked());
        // The flag is read back from FontConfig, so the tap must have stored it and not just
        // ticked the box.
        assertFalse(FontConfig.getInstance().isPushMsgsEnabled());
        push.findViewById(R.id.layout_settings_push_switch).performClick();
        assertTrue(FontConfig.getInstance().isPushMsgsEnabled());
    }
}
