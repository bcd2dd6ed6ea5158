package com.dalnezo.makefont.main.event;

import static com.dalnezo.makefont.main.event.ActivityBannerEventTest.installPackage;
import static com.dalnezo.makefont.main.event.ActivityProductEventTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.main.event.view.CardFontsDialog;
import com.dalnezo.makefont.main.event.view.GenerateCompleteDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityBannerCardTest extends AppTestBase {

    @Test
    public void cardIsWrittenInAFontSavedAndShared() throws Exception {
        signIn("5551401");
        installPackage("com.tencent.mm");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBannerCard.class)
                .putExtra("shareUrl", "https://www.fontapp.example/h5/card.html").putExtra("content", "送你一张贺卡").putExtra("title", "新年贺卡");
        ActivityBannerCard a = Robolectric.buildActivity(ActivityBannerCard.class, intent).setup().get();

        tap(a.findViewById(R.id.bt_card_select_font));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CardFontsDialog));
        Dialog fonts = ShadowDialog.getLatestDialog();
        assertTrue(fonts.findViewById(R.id.rl_card_recommend).isShown());
        ListView list = fonts.findViewById(R.id.listview_card_fonts);
        View first = list.getAdapter().getView(0, null, list);
        tap(first.findViewById(R.id.card_fonts_layout));
        assertTrue(waitFor(() -> a.findViewById(R.id.rl_card_generate_card).isShown()));
        assertTrue(!fonts.isShowing());

        ((EditText) a.findViewById(R.id.et_card_called)).setText("亲爱的妈妈：");
        ((EditText) a.findViewById(R.id.et_card_content)).setText("新年快乐");
        File dir = new File(FontDraftDetailActivity.savePicDir + "/card");
        List<String> before = dir.list() == null ? new ArrayList<>() : Arrays.asList(dir.list());
        tap(a.findViewById(R.id.bt_card_generate));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof GenerateCompleteDialog));
        File[] cards = dir.listFiles(f -> !before.contains(f.getName()));
        assertEquals(1, cards.length);
        assertTrue(cards[0].getName().endsWith(".png") && cards[0].length() > 0);
        assertEquals("From：旺财", ((EditText) a.findViewById(R.id.et_card_from)).getText().toString());

        tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_ll));
        assertTrue(waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ActivityBannerEventTest.shared(cards[0].getName()));
    }
}
