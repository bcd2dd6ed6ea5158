package com.dalnezo.makefont.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.network.ApiClient;
import com.dalnezo.makefont.api.ApiService;
import com.dalnezo.makefont.javaBean.ModelSignCheckedInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

public class SignInActivityTest extends AppTestBase {

    private SignInActivity open() throws Exception {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)).setup().get();
        TextView button = a.findViewById(R.id.tv_sign_in);
        assertTrue(waitFor(() -> button.getText().length() > 0));
        return a;
    }

    @Test
    public void checkInUploadsCardAndIsRecorded() throws Exception {
        signIn("5556010");
        SignInActivity a = open();
        assertEquals("签到", ((TextView) a.findViewById(R.id.tv_sign_in)).getText().toString());
        a.findViewById(R.id.vg_sign_in).performClick();
        TextView title = a.findViewById(R.id.tv_share_dlg_title);
        assertTrue(waitFor(() -> "签到成功！修改字体次数+1".contentEquals(title.getText())));
        assertEquals("分享", ((TextView) a.findViewById(R.id.tv_sign_in)).getText().toString());

        ModelSignCheckedInfo state = ApiClient.executeSync(ApiClient.createService(ApiService.class).getSignState());
        assertTrue(state.hasSigned());
        byte[] png = new byte[4];
        try (InputStream in = new URL(state.OssSignPicUrl).openStream()) {
            assertEquals(4, in.read(png));
        }
        assertEquals("PNG", new String(png, 1, 3));
    }
}
