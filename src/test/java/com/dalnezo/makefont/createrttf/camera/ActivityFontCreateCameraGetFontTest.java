/*
 * Drives the camera-font generate screen in Robolectric against the test server. Each test signs
 * in, opens a new camera font through ActivityCameraDetailTest, may fake the template scans with
 * takeGoalCharacters, and then reaches ActivityFontCreateCameraGetFont through openFromDetail to
 * check its generate button. takeGoalCharacters has to run before openFromDetail, because the
 * detail screen's hadWritten must already reach the goal when the generate screen is opened. The
 * three cases are a font that reaches its goal and is submitted, an unpaid font after the free
 * generation went elsewhere, and a font short of its goal.
 */
package com.dalnezo.makefont.createrttf.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.PersonalFontCameraLogic;
import com.dalnezo.makefont.api.ResponseCallback;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.PersonalFontCameraSendAliyunUploadInfoResult;
import com.dalnezo.makefont.createrttf.camera.model.CharItem;
import com.dalnezo.makefont.createrttf.database.TtfDatabase;
import com.dalnezo.makefont.javaBean.FontStateBean;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class ActivityFontCreateCameraGetFontTest extends AppTestBase {

    /**
     * Clicks the detail screen's generate entry and checks that the started intent targets
     * ActivityFontCreateCameraGetFont. It then builds that activity from the same intent so it
     * gets the detail screen's extras. The closing wait has a condition that never holds, so it
     * only gives the screen's startup work time to settle; its result is ignored.
     */
    private ActivityFontCreateCameraGetFont openFromDetail(ActivityCameraDetail detail) throws Exception {
        detail.findViewById(R.id.camera_detail_generate).performClick();
        Intent generate = nextStarted();
        assertEquals(ActivityFontCreateCameraGetFont.class.getName(), screenOf(generate));
        ActivityFontCreateCameraGetFont screen = Robolectric.buildActivity(ActivityFontCreateCameraGetFont.class, generate).setup().get();
        waitFor(() -> false);
        return screen;
    }

    /** What the template scans leave behind: the goal's characters marked taken, and the server told of them. */
    private void takeGoalCharacters(ActivityCameraDetail detail) throws Exception {
        int uid = UserInfo.getInstance().getUserId();
        ArrayList<String> codes = new ArrayList<>();
        // listCharInfo is given goalCount, so codes holds the goal's characters; for the
        // 100-character goal asserted in the first test that is 100 codes.
        for (CharItem c : TtfDatabase.getInstance().listCharInfo(uid, detail.fontId, detail.goalCount)) codes.add(c.getTitle());
        // The codes move first to status 2 in one batch and then to status 3 one by one, in that
        // order, before the server is told.
        TtfDatabase.getInstance().updateCharsStatusBatch(uid, detail.fontId, 2, codes);
        for (String code : codes) TtfDatabase.getInstance().updateCharStatus(uid, detail.fontId, 3, code);
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read, since captured locals must be effectively final.
        boolean[] told = new boolean[1];
        // Reports the split-picture upload of page "007" to the server, with both counts set to
        // the number of codes. The assert fails the test unless the callback reports ok.
        PersonalFontCameraLogic.getInstance().postAliyunUploadSplitPicInfo("" + detail.fontId, "" + codes.size(), "" + codes.size(), "007", "", true,
                new ResponseCallback() {
                    @Override
                    public void onAliyunUploadResult(boolean ok, PersonalFontCameraSendAliyunUploadInfoResult r, boolean last) { told[0] = ok; }
                });
        assertTrue(waitFor(() -> told[0]));
        // The broadcast tells the open detail screen that page 007 was taken, so it can update the
        // hadWritten value asserted afterwards; the pause lets that happen.
        detail.sendBroadcast(new Intent("com.dalnezo.makefont.ON_PAGE_TAKEN").putExtra("pagenum", "007"));
        waitFor(() -> false);
    }

    /**
     * With all 100 characters taken the button is enabled. Clicking it turns the button off, and
     * the server's font state, read back through FontApiClient, reaches status 1 or higher.
     */
    @Test
    public void goalReachedFontIsSubmittedForGeneration() throws Exception {
        signIn("5559201");
        ActivityCameraDetail detail = ActivityCameraDetailTest.openNewCameraFont("生成体");
        waitFor(() -> false);
        takeGoalCharacters(detail);
        assertEquals(100, detail.hadWritten);
        ActivityFontCreateCameraGetFont screen = openFromDetail(detail);
        Button generate = screen.findViewById(R.id.font_status_desc_bt);
        assertEquals("生成字体", generate.getText().toString());
        assertTrue(generate.isEnabled());
        generate.performClick();
        waitFor(() -> false);
        assertFalse(generate.isEnabled());
        FontStateBean[] state = new FontStateBean[1];
        FontApiClient.getInstance().getFontState(detail.fontId, new ResultCallback<FontStateBean>() {
            @Override public void onSuccess(FontStateBean s) { state[0] = s; }
            @Override public void onFailure(String m) { }
        });
        assertTrue(waitFor(() -> state[0] != null));
        assertTrue(state[0].getStatus() >= 1);
    }

    /** Once the free generation went to another font, a font no order paid for gets no count and cannot be generated. */
    @Test
    public void unpaidFontAfterTheFreeOneGetsNoCount() throws Exception {
        int uid = signIn("5559203");
        // replaceAll keeps only the digits of a "ziku_id":"123" pair from the whole response,
        // giving first = "123". A response without that key comes back unchanged.
        String first = FontDetailActivityTest.post("mobile.php/Handziku/s_ziku", "user_id=" + uid + "&ziku_name=免费体").replaceAll(".*\"ziku_id\":\"(\\d+)\".*", "$1");
        // Sets complete_count to 10 and calls update_state on the first font, which uses the
        // user's free generation before the camera font is made.
        FontDetailActivityTest.post("mobile.php/Handziku/update_dzziku", "user_id=" + uid + "&ziku_id=" + first + "&complete_count=10");
        FontDetailActivityTest.post("mobile.php/Handziku/update_state", "user_id=" + uid + "&ziku_id=" + first);
        ActivityCameraDetail detail = ActivityCameraDetailTest.openNewCameraFont("付费体");
        waitFor(() -> false);
        takeGoalCharacters(detail);
        ActivityFontCreateCameraGetFont screen = openFromDetail(detail);
        Button generate = screen.findViewById(R.id.font_status_desc_bt);
        // The no-count label, a disabled button and 0 left generations show the font has nothing
        // to pay for its generation with.
        assertEquals("不可生成（无次数）", generate.getText().toString());
        assertFalse(generate.isEnabled());
        assertEquals("0", ((TextView) screen.findViewById(R.id.left_gen_num_tv)).getText().toString());
    }

    /**
     * Without takeGoalCharacters no character is taken, so the button keeps its normal label but
     * stays disabled.
     */
    @Test
    public void fontShortOfItsGoalCannotBeGenerated() throws Exception {
        signIn("5559202");
        ActivityCameraDetail detail = ActivityCameraDetailTest.openNewCameraFont("未满体");
        waitFor(() -> false);
        ActivityFontCreateCameraGetFont screen = openFromDetail(detail);
        Button generate = screen.findViewById(R.id.font_status_desc_bt);
        assertEquals("生成字体", generate.getText().toString());
        assertFalse(generate.isEnabled());
    }
}
