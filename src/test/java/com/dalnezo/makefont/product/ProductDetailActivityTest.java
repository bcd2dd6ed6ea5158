/*
 * Tests of the product detail screen, driven through Robolectric. Each test signs in one user,
 * publishes a product with ProductPublishTest.publish and reads its id from the returned intent's
 * "product" extra. It then opens ProductDetailActivity with that id under "production_id", usually
 * after signing in as a second user so the screen shows a visitor's controls rather than the
 * owner's. Taps go through tap, and screen state is awaited with waitFor rather than asserted at
 * once, because texts such as the user name are filled in after setup returns. open and tap are
 * public static so other test classes can reuse them.
 */
package com.dalnezo.makefont.product;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.dalnezo.makefont.AppTestBase;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductDetailActivityTest extends AppTestBase {

    /** The screen ignores taps less than a second apart (by the wall clock), as a user's are not. */
    public static void tap(android.app.Activity d, int id) throws InterruptedException {
        // 1100 ms leaves a margin over the one-second gap; a second tap sooner than that would be
        // dropped, and the following waitFor would fail.
        Thread.sleep(1100);
        d.findViewById(id).performClick();
    }

    /** Another user opens a published product: sees "want font" and likes it. */
    @Test
    public void viewerLikes() throws Exception {
        signIn("5553001");
        // publish returns the intent of the screen started after publishing; the Product in its
        // "product" extra carries the id the detail screen is opened with.
        String id = ((Product) ProductPublishTest.publish("夏夜").getSerializableExtra("product")).getProductId();
        // Changing user before opening makes the screen show the visitor's "want font" label
        // instead of the owner's "管理".
        signIn("5553002");
        ProductDetailActivity d = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("production_id", id)).setup().get();
        TextView likes = d.findViewById(R.id.tv_dian_zan_num_production);
        // A non-empty user name marks the detail as loaded; reading the label before then could
        // see it unset.
        assertTrue(waitFor(() -> ((TextView) d.findViewById(R.id.tv_production_user_name)).getText().length() > 0));
        assertEquals("想要字体", ((TextView) d.findViewById(R.id.tv_wanted_font)).getText().toString());
        tap(d, R.id.ll_dian_zan_production);
        // The product is new, so a single like takes the count from nothing to "1".
        assertTrue(waitFor(() -> "1".equals(likes.getText().toString())));
    }

    /** Another user follows the owner (the server now holds it: a reopened detail says "已关注") and reports the product. */
    @Test
    public void viewerFollowsAndReports() throws Exception {
        signIn("5553003");
        String id = ((Product) ProductPublishTest.publish("秋风").getSerializableExtra("product")).getProductId();
        signIn("5553004");
        ProductDetailActivity d = open(id);
        tap(d, R.id.ll_relation);
        TextView rel = d.findViewById(R.id.tv_relation);
        // Follow and report are tapped separately, each through tap, because they are less than a
        // second apart.
        assertTrue(waitFor(() -> "已关注".equals(rel.getText().toString())));
        tap(d, R.id.ll_report);
        assertTrue(waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
        // A fresh activity loads the follow state anew, so "已关注" here shows the server kept the
        // follow, not just the first screen's text.
        ProductDetailActivity again = open(id);
        assertEquals("已关注", ((TextView) again.findViewById(R.id.tv_relation)).getText().toString());
    }

    /** The owner's "管理": edit downloads the product's pack and reopens it in the editor; delete (confirmed) removes it. */
    @Test
    public void ownerEditsAndDeletes() throws Exception {
        signIn("5553005");
        // Choosing edit downloads the product's pack with FileDownloader, which needs its service
        // bound in this process first.
        ProductEditActivityTest.runDownloadService();
        String id = ((Product) ProductPublishTest.publish("冬雪").getSerializableExtra("product")).getProductId();
        ProductDetailActivity d = open(id);
        // For the owner, the "want font" slot opens the manage dialog carrying edit and delete.
        tap(d, R.id.ll_wanted_font);
        ShadowDialog.getLatestDialog().findViewById(R.id.product_detail_manager_dialog_edit).performClick();
        Intent edit = nextStarted();
        assertEquals(ProductEditActivity.class.getName(), screenOf(edit));
        assertEquals(id, ((Product) edit.getSerializableExtra("product")).getProductId());
        // The second tap also waits out the one-second gap before the manage dialog is opened
        // again.
        tap(d, R.id.ll_wanted_font);
        ShadowDialog.getLatestDialog().findViewById(R.id.product_detail_manager_dialog_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // "确认"
        assertTrue(waitFor(() -> "字说已删除".equals(ShadowToast.getTextOfLatestToast())));
        ProductDetailActivity again = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("production_id", id)).setup().get();
        // After deletion, a newly built detail screen for the same id is expected to show the
        // deleted-product panel.
        assertTrue(waitFor(() -> again.findViewById(R.id.rl_product_deleted).getVisibility() == android.view.View.VISIBLE));
    }

    /** Signed out, a product's detail sends the user to sign in and fetches nothing. */
    @Test
    public void signedOutGoesToSignIn() throws Exception {
        Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("production_id", "1")).setup();
        // No user is signed in, so the first screen started is the login screen.
        assertEquals(com.dalnezo.makefont.login.LoginMainActivity.class.getName(), screenOf(nextStarted()));
    }

    /**
     * Builds the detail screen for id and returns only once the user name has loaded; the
     * assertion fails the calling test if it never does.
     */
    public static ProductDetailActivity open(String id) throws InterruptedException {
        ProductDetailActivity d = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("production_id", id)).setup().get();
        assertTrue(waitFor(() -> ((TextView) d.findViewById(R.id.tv_production_user_name)).getText().length() > 0));
        return d;
    }
}
