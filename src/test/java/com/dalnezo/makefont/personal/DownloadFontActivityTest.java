/*
 * Robolectric tests of a production's font sheet, which lists each font with either a price or a
 * download button. A test either builds a production by hand with font() and opens the sheet with
 * it, or creates the production on the test server and reaches the sheet through the detail
 * screen's wanted-font tap, so the sheet gets exactly what that screen sends. The tests follow a
 * priced font to the payment screen and back, follow a free font into the local font store and the
 * server's download count, and rebind one row from a missing font to an existing one.
 */
package com.dalnezo.makefont.personal;

import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.click;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.generatedFont;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.post;
import static com.dalnezo.makefont.settings.myfonts.FontDetailActivityTest.postOrEmpty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.alipay.ActivityPayment;
import com.dalnezo.makefont.commbean.TypefaceBean;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.javaBean.ProductionItem;
import com.dalnezo.makefont.product.ProductDetailActivity;
import com.dalnezo.makefont.product.ProductDetailActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

public class DownloadFontActivityTest extends AppTestBase {

    static ProductionItem.ProductionItemFontInfo font(String id, String name, String price, String type, String isPay) {
        ProductionItem.ProductionItemFontInfo f = new ProductionItem.ProductionItemFontInfo();
        // The image address is built from the test server's base URL and the id, so each font gets
        // its own picture path.
        f.fontId = id; f.fontName = name; f.price = price; f.commodityType = type; f.isPay = isPay; f.date = "1700000000"; f.fontImage = server.baseUrl() + "/img/fontname_" + id + ".png";
        return f;
    }

    /** Opened as a production's detail opens it, with the production's fonts. */
    private static DownloadFontActivity open(ProductionItem p) {
        // setup() runs create, start and resume, so the list can be waited on straight away.
        return Robolectric.buildActivity(DownloadFontActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadFontActivity.class).putExtra("productionBean", p)).setup().get();
    }

    /** A production's fonts as a viewer gets them: its detail's "想要字体" opens the sheet with the production the server sent. */
    private static DownloadFontActivity openFromProduction(String productionId) throws Exception {
        ProductDetailActivity d = ProductDetailActivityTest.open(productionId);
        ProductDetailActivityTest.tap(d, R.id.ll_wanted_font);
        // The Intent that the tap started is used unchanged, so the sheet receives what the detail
        // screen really sends.
        Intent sheet = nextStarted();
        assertEquals(DownloadFontActivity.class.getName(), screenOf(sheet));
        return Robolectric.buildActivity(DownloadFontActivity.class, sheet).setup().get();
    }

    @Test
    public void saleFontPromptsPaymentAndFreeFontDownloads() throws Exception {
        int owner = signIn("5573001");
        String id = generatedFont(owner, "作品体");
        // The greedy leading .* makes the regex keep the last "id":"digits" pair in the raw JSON
        // reply.
        String prod = post("mobile.php/Sjproduction/s_production", "user_id=" + owner).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        // Two fonts are attached: 90002, which the sheet then shows priced at 6, and the owner's
        // generated free font.
        post("mobile.php/Sjproduction/update_production", "user_id=" + owner + "&production_id=" + prod + "&s_name=用字作品&ziku_list=90002," + id);
        // A second account views the production, so neither font already belongs to the viewer.
        int uid = signIn("5573002");
        DownloadFontActivity a = openFromProduction(prod);
        RecyclerView list = a.findViewById(R.id.rv_font_list);
        // The wait is not asserted; if the rows never appear, getChildAt below fails instead.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(a.getString(R.string.downlaod_price, "6"), ((TextView) list.getChildAt(0).findViewById(R.id.iv_download)).getText().toString());

        click(list.getChildAt(0).findViewById(R.id.fl_download));
        // A sale font asks for confirmation first; confirming starts payment for a result,
        // carrying the font as a TypefaceBean.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure_button));
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPayment.class.getName(), screenOf(pay));
        assertEquals("90002", ((TypefaceBean) pay.getSerializableExtra("typefaceBean")).getZikuId());
        // Paying with Alipay fails here, so reopening the sheet must still show the font as for
        // sale.
        click(Robolectric.buildActivity(ActivityPayment.class, pay).setup().get().findViewById(R.id.tv_alipay_pay));
        assertTrue(waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        RecyclerView again = openFromProduction(prod).findViewById(R.id.rv_font_list);
        waitFor(() -> again.getChildCount() == 2);
        assertEquals(a.getString(R.string.downlaod_price, "6"), ((TextView) again.getChildAt(0).findViewById(R.id.iv_download)).getText().toString());

        // This goes back to the first sheet's list, where the second row is the free font; it
        // downloads without any dialog.
        click(list.getChildAt(1).findViewById(R.id.fl_download));
        assertTrue(waitFor(() -> LocalFontDao.getInstance().getFont("" + uid, id) != null));
        // A finished download shows up twice: as a local record for this user and as a server
        // count of 1.
        assertTrue(waitFor(() -> postOrEmpty("font/getFontDetailByFontId.json", "userId=" + uid + "&fontId=" + id).contains("\"downloadCount\":\"1\"")));
    }

    /**
     * "Use" of a downloaded font: the adapter looks for the file under the font name and a suffix the
     * first commit leaves blank, finds none, drops the font's record and asks to download it again,
     * which the sheet does: nothing opens, and the font is downloaded and recorded a second time.
     */
    @Test
    public void useOfDownloadedFontOpensNoEditor() throws Exception {
        int owner = signIn("5573003");
        String id = generatedFont(owner, "使用体");
        int uid = signIn("5573004");
        ProductionItem p = new ProductionItem();
        p.fontList = new ArrayList<>();
        // A hand-built free font, with price "0", commodityType "0" and isPay "1".
        p.fontList.add(font(id, "使用体", "0", "0", "1"));
        DownloadFontActivity a = open(p);
        RecyclerView list = a.findViewById(R.id.rv_font_list);
        waitFor(() -> list.getChildCount() == 1);
        click(list.getChildAt(0).findViewById(R.id.fl_download));
        TextView button = list.getChildAt(0).findViewById(R.id.iv_download);
        // After the download the button reads 使用, and the file sits in the download folder under
        // the font's name.
        assertTrue(waitFor(() -> "使用".equals(button.getText().toString())));
        assertTrue(new File(StoragePaths.getDownloadTtfDir() + "使用体.ttf").exists());

        click(list.getChildAt(0).findViewById(R.id.fl_download));
        assertTrue(waitFor(() -> postOrEmpty("font/getFontDetailByFontId.json", "userId=" + uid + "&fontId=" + id).contains("\"downloadCount\":\"2\"")));
        // No screen was started by the second tap, even though the server counted a second
        // download and the record is back.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(LocalFontDao.getInstance().getFont("" + uid, id) != null);
    }

    /** A row that showed a missing font, given a font that exists, shows its picture and button again. */
    @Test
    public void rowOfAMissingFontShowsTheNextFontInFull() throws Exception {
        signIn("5573005");
        ProductionItem p = new ProductionItem();
        p.fontList = new ArrayList<>();
        p.fontList.add(font("-2", "缺失体", "0", "0", "1"));
        p.fontList.add(font("90002", "售卖体", "6", "1", "0"));
        RecyclerView list = open(p).findViewById(R.id.rv_font_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder bound to two positions copies how RecyclerView reuses a row, without needing
        // to scroll.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_font_not_found).getVisibility());
        adapter.onBindViewHolder(row, 1);
        // Binding the existing font must reset every view that the missing font's binding had
        // changed.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_font_not_found).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.fl_download).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.iv_font_pic).getVisibility());
    }
}
