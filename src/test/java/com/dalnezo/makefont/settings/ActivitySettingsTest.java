package com.dalnezo.makefont.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivitySettingsTest extends AppTestBase {

    @Test
    public void pushToggleTurnsPushOff() throws Exception {
        signIn("5556001");
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySettings.class)).setup().get();
        CheckBox push = settings.findViewById(R.id.checkbox_settings_push_switch);
        assertTrue(push.isChecked());
        push.performClick();
        waitFor(() -> false);
        assertFalse(FontConfig.getInstance().isPushMsgsEnabled());
        assertFalse(push.isChecked());
    }
}
