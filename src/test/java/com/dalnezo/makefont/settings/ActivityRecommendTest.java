/*
 * Drives the recommended-apps screen against the test server. One test checks that a loaded row
 * names the expected app and that its button opens the app page in a browser. The other points the
 * app at an address that refuses connections to get the error panel, then restores the server
 * before tapping retry.
 */
package com.dalnezo.makefont.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityRecommendTest extends AppTestBase {

    private static ActivityRecommend open() {
        return Robolectric.buildActivity(ActivityRecommend.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityRecommend.class)).setup().get();
    }

    @Test
    public void listsAppsAndOpensOneInBrowser() throws Exception {
        signIn("5556040");
        ActivityRecommend a = open();
        View list = a.findViewById(R.id.xlv_recommend);
        // The list becomes visible and its item button appears only once the reply is bound, so
        // both are polled rather than read at once.
        assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE && list.findViewById(R.id.mine_recommend_btn) != null));
        assertEquals("字体助手", ((TextView) list.findViewById(R.id.text_item_app_name)).getText().toString());
        list.findViewById(R.id.mine_recommend_btn).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://zz.fontapp.example/h5/app.html", browser.getDataString());
    }

    @Test
    public void serverFailureShowsErrorPanelAndRetryLoads() throws Exception {
        signIn("5556041");
        // Port 1 on the loopback address is expected to refuse the connection, so the first load
        // fails.
        System.setProperty("makefont.server", "http://127.0.0.1:1");
        ActivityRecommend a;
        try {
            a = open();
            assertTrue(waitFor(() -> a.findViewById(R.id.data_bad_rl).getVisibility() == View.VISIBLE));
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests on the refusing
            // address; the retry tap below also needs the real server.
            System.setProperty("makefont.server", server.baseUrl());
        }
        a.findViewById(R.id.data_bad_iv).performClick();
        assertTrue(waitFor(() -> a.findViewById(R.id.xlv_recommend).getVisibility() == View.VISIBLE));
    }
}
