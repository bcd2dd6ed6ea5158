/*
 * Robolectric test of the greeting-card screen with native graphics. It picks a font from the
 * card-font dialog and checks that the called-name field enforces a 20-character limit. It then
 * generates the card and reads the saved PNG back pixel by pixel, and finally shares it through
 * the complete dialog. Taps go through ActivityProductEventTest.tap so that the app's rapid-click
 * guard lets each one through.
 */
package com.dalnezo.makefont.main.event;

import static com.dalnezo.makefont.main.event.ActivityBannerEventTest.installPackage;
import static com.dalnezo.makefont.main.event.ActivityProductEventTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityBannerCardTest extends AppTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the card's pixels are read back
    public void cardIsWrittenInAFontSavedAndShared() throws Exception {
        signIn("5551401");
        // The messenger package must be present for the later share to report success.
        installPackage("com.tencent.mm");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBannerCard.class)
                .putExtra("shareUrl", "https://www.fontapp.example/h5/card.html").putExtra("content", "送你一张贺卡").putExtra("title", "新年贺卡");
        ActivityBannerCard a = Robolectric.buildActivity(ActivityBannerCard.class, intent).setup().get();

        tap(a.findViewById(R.id.bt_card_select_font));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CardFontsDialog));
        Dialog fonts = ShadowDialog.getLatestDialog();
        // The font dialog opens with its recommend section visible.
        assertTrue(fonts.findViewById(R.id.rl_card_recommend).isShown());
        ListView list = fonts.findViewById(R.id.listview_card_fonts);
        // The adapter builds row 0 directly instead of taking it from a laid-out list, and tapping
        // its card_fonts_layout picks that font.
        View first = list.getAdapter().getView(0, null, list);
        tap(first.findViewById(R.id.card_fonts_layout));
        assertTrue(waitFor(() -> a.findViewById(R.id.rl_card_generate_card).isShown()));
        // Picking a font closes the dialog and shows the card-generation area.
        assertTrue(!fonts.isShowing());

        EditText called = a.findViewById(R.id.et_card_called);
        // This text is 21 characters; the screen keeps 20 and shows the over-limit toast.
        called.setText("一二三四五六七八九十一二三四五六七八九十一");
        assertTrue(waitFor(() -> "内容超出字数或行数限制".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(20, called.length());
        called.setText("亲爱的妈妈：");
        ((EditText) a.findViewById(R.id.et_card_content)).setText("新年快乐\n万事如意");
        // Saved cards go under savePicDir/card. The names present before generating are recorded
        // so that the new file can be found by difference.
        File dir = new File(FontDraftDetailActivity.savePicDir + "/card");
        // dir.list() is null when the directory does not exist yet, which is treated as an empty
        // list.
        List<String> before = dir.list() == null ? new ArrayList<>() : Arrays.asList(dir.list());
        tap(a.findViewById(R.id.bt_card_generate));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof GenerateCompleteDialog));
        File[] cards = dir.listFiles(f -> !before.contains(f.getName()));
        assertEquals(1, cards.length);
        assertTrue(cards[0].getName().endsWith(".png") && cards[0].length() > 0);
        Bitmap card = BitmapFactory.decodeStream(new FileInputStream(cards[0]));
        View area = a.findViewById(R.id.rl_card_writing_area);
        // Width and height are compared as one "WxH" string, so a failure shows both sizes of the
        // area and of the image.
        assertEquals(area.getWidth() + "x" + area.getHeight(), card.getWidth() + "x" + card.getHeight());
        // The top-left pixel is taken as the background, and every pixel that differs from it
        // counts as writing.
        int background = card.getPixel(0, 0), written = 0;
        for (int y = 0; y < card.getHeight(); y++) for (int x = 0; x < card.getWidth(); x++) if (card.getPixel(x, y) != background) written++;
        // The background must be fully opaque, with alpha 0xFF.
        assertEquals(0xFF, Color.alpha(background));
        assertTrue("pixels of the writing: " + written, written > 500);
        // The sign-off field is expected to hold this text once the card has been generated.
        assertEquals("From：旺财", ((EditText) a.findViewById(R.id.et_card_from)).getText().toString());

        tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_ll));
        assertTrue(waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
        // The share log must mention the saved card's file name.
        assertTrue(ActivityBannerEventTest.shared(cards[0].getName()));
    }
}
