/*
 * Tests the sign-in check-in screen. A check-in uploads the rendered card, is recorded on the
 * server, and turns the button into a share button whose share is recorded too. Text the server
 * refuses leaves the day unsigned. Server state is read back through the app's own ApiClient,
 * outside the screen.
 */
package com.dalnezo.makefont.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.network.ApiClient;
import com.dalnezo.makefont.api.ApiService;
import com.dalnezo.makefont.network.ResultCallback;
import com.dalnezo.makefont.javaBean.ModelSignCheckedInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.InputStream;
import java.net.URL;

/**
 * Registers the shadow for every test in this class.
 */
@Config(shadows = SignInActivityTest.FrameworkViewAnimator.class)
public class SignInActivityTest extends AppTestBase {

    /** Robolectric's ViewAnimator shadow keeps an index of its own that never wraps; the framework's code runs instead. */
    @Implements(ViewAnimator.class)
    public static class FrameworkViewAnimator extends ShadowViewGroup {
    }

    private SignInActivity open() throws Exception {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)).setup().get();
        TextView button = a.findViewById(R.id.tv_sign_in);
        View card = a.findViewById(R.id.vg_share_content);
        // Waits for both the button text and a laid-out card with a height before any test taps.
        assertTrue(waitFor(() -> button.getText().length() > 0 && card.getHeight() > 0));
        return a;
    }

    private static ModelSignCheckedInfo signState() throws Exception {
        ModelSignCheckedInfo[] state = new ModelSignCheckedInfo[1];
        // onFailure leaves the slot null, so a failed request fails the waitFor assertion below.
        ApiClient.enqueueCommon(ApiClient.createService(ApiService.class).getSignState(), new ResultCallback<ModelSignCheckedInfo>() {
            @Override
            public void onSuccess(ModelSignCheckedInfo info) { state[0] = info; }

            @Override
            public void onFailure(String msg) { }
        });
        assertTrue(waitFor(() -> state[0] != null));
        return state[0];
    }

    @Test
    public void checkInUploadsCardAndIsRecorded() throws Exception {
        signIn("5556010");
        SignInActivity a = open();
        assertEquals("签到", ((TextView) a.findViewById(R.id.tv_sign_in)).getText().toString());
        a.findViewById(R.id.vg_sign_in).performClick();
        TextView title = a.findViewById(R.id.tv_share_dlg_title);
        // contentEquals compares against the CharSequence the TextView holds, without converting
        // it to a String.
        assertTrue(waitFor(() -> "签到成功！修改字体次数+1".contentEquals(title.getText())));
        assertEquals("分享", ((TextView) a.findViewById(R.id.tv_sign_in)).getText().toString());

        ModelSignCheckedInfo state = signState();
        assertTrue(state.hasSigned());
        // Reads the first four bytes of the uploaded picture; a PNG file starts with byte 0x89
        // followed by "PNG", so bytes 1 to 3 must spell PNG.
        byte[] png = new byte[4];
        try (InputStream in = new URL(state.OssSignPicUrl).openStream()) {
            assertEquals(4, in.read(png));
        }
        assertEquals("PNG", new String(png, 1, 3));

        // Registers a package under that name, so the share finds the target app installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        a.findViewById(R.id.iv_share_wechat).performClick();
        // The condition never holds, so this only lets the share run before the server is asked.
        waitFor(() -> false);
        assertTrue(signState().hasShared());
    }

    @Test
    public void sensitiveTextIsRefused() throws Exception {
        signIn("5556011");
        SignInActivity a = open();
        ((EditText) a.findViewById(R.id.et_input)).setText("今天 违禁 词");
        a.findViewById(R.id.vg_sign_in).performClick();
        waitFor(() -> false);
        // The button keeps its check-in label and the server records no check-in.
        assertEquals("签到", ((TextView) a.findViewById(R.id.tv_sign_in)).getText().toString());
        assertFalse(signState().hasSigned());
    }
}
