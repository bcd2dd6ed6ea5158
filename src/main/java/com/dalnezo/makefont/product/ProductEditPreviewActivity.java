/*
 * Previews a composed product, passed in the "product" extra, and publishes it. The product's
 * screenshot is shown in a SubsamplingScaleImageView with zoom turned off. Behind it goes either
 * the product's background image, tiled down the scroll view, or its background colour. Publishing
 * checks that the content is not empty and that the network is up, shows a progress dialog, and
 * calls ProductManager.publishProduct with an idle product id. That id is taken from the product
 * or from ProductConfigStore, keyed by the current user id. onFailure stores the id it is given
 * for reuse. Success clears the stored id, opens the share screen, finishes with RESULT_OK and
 * posts a refresh event.
 */
package com.dalnezo.makefont.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.Product;
import com.dalnezo.makefont.commbean.ProductContent;
import com.dalnezo.makefont.commbean.ProductImage;
import com.dalnezo.makefont.commbean.ProductSection;
import com.dalnezo.makefont.commbean.ProductionBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.ProductConfigStore;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commview.PdfProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;

import org.greenrobot.eventbus.EventBus;

/**
 * 字说预览
 */
public class ProductEditPreviewActivity extends BaseActivity implements View.OnClickListener{

    private View contentLayout;
    private View scrollView;
    private SubsamplingScaleImageView previewImageView;
    private Product product;
    /**
     * Keeps the per-user idle product id across publish attempts. It is read when the product has
     * no id, written on failure, and cleared on success or on error code 6.
     */
    private ProductConfigStore draftManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSlidingPane();
        initViews();
        showBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the image view's decoded bitmaps once the screen is gone.
        previewImageView.recycle();
    }

    /**
     * Must run before showBackground, which dereferences product without a null check.
     */
    private void setupSlidingPane() {
        draftManager = new ProductConfigStore(this);
        product = (Product) getIntent().getSerializableExtra("product");
    }

    private void initViews() {
        setContentView(R.layout.activity_product_edit_preview);
        findViewById(R.id.activity_note_edit_preview_back).setOnClickListener(this);
        findViewById(R.id.activity_note_edit_preview_publish).setOnClickListener(this);
        contentLayout = findViewById(R.id.activity_note_edit_preview_layout);
        scrollView = findViewById(R.id.activity_note_edit_preview_sv);
        previewImageView = (SubsamplingScaleImageView) findViewById(R.id.activity_note_edit_preview_iv);
    }

    private void showBackground() {
        ProductImage bgImage = product.getBgImage();
        if (bgImage != null) {
            Point point = ScreenUtil.getScreenSize(this);
            // The background image is applied only when the screenshot is shorter than the screen.
            // For example, on a 1920 px high screen a 1500 px screenshot gets the tiled
            // background, while a 2500 px screenshot gets no background at all, because the colour
            // branch is skipped whenever an image exists.
            if (product.getScreenshot().getImageHeight() < point.y) {
                Bitmap bitmap = BitmapFactory.decodeFile(bgImage.getImageUrl());
                bitmap = BitmapUtils.scaleByRatio(bitmap, (float) point.x, (float) point.y);

                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                // CLAMP stretches the edge pixels horizontally, and REPEAT tiles the image
                // vertically so the background fills the scroll view however tall it grows.
                drawable.setTileModeXY(Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
                drawable.setDither(true);
                scrollView.setBackgroundDrawable(drawable);
            }
        } else {
            String bgColor = product.getBgColor();
            // Color.parseColor throws IllegalArgumentException if the stored colour string cannot
            // be parsed.
            contentLayout.setBackgroundColor(Color.parseColor(bgColor));
        }
        previewImageView.setImage(ImageSource.uri(product.getScreenshot().getImageUrl()),
                new ImageViewState(1, new PointF(0, 0), 0));
        previewImageView.setZoomEnabled(false);
        previewImageView.setQuickScaleEnabled(false);
    }

    private void publishProduct() {
        // The content counts as non-empty if any section of type 1 or 3 has non-blank text, or any
        // section of type 4 exists regardless of its text. For example, one type-1 section holding
        // only spaces plus one type-2 section gives a toast and an early return.
        boolean isContentEmpty = true;
        for(ProductSection section: product.getSections()){
            String textInfo = section.getTextInfo();
            if (section.getSectionType() == 1) {
                if (!TextUtils.isEmpty(textInfo) && !TextUtils.isEmpty(textInfo.trim())) {
                    isContentEmpty = false;
                }
            } else if (section.getSectionType() == 3) {
                if (!TextUtils.isEmpty(textInfo) && !TextUtils.isEmpty(textInfo.trim())) {
                    isContentEmpty = false;
                }
            } else if (section.getSectionType() == 4) {
                isContentEmpty = false;
            }
        }
        if(isContentEmpty){
            ToastUtil.show("正文不能为空");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            ToastUtil.showResIn(this, R.string.network_not_available,
                    ToastUtil.longDuration);
            return;
        }
        PdfProgressDialogHelper.getInstance().show(this, "正在发布字说", false, false, null, null);
        // When the product id is non-empty and not "-1", it is reused. When it is empty, the
        // stored idle id for the current user is used. When it is exactly "-1", null is passed.
        String idleProductId = null;
        if(!TextUtils.isEmpty(product.getProductId()) && !"-1".equals(product.getProductId())){
            idleProductId = product.getProductId();
        }
        if(TextUtils.isEmpty(product.getProductId())){
            idleProductId = draftManager.getIdleProductId(UserInfo.getInstance().getUserId());
        }
        ProductManager.getInstance().publishProduct(product, idleProductId, new ProductManager.PublishCallback() {
            @Override
            public void onSuccess(final ProductContent productContent) {
                // The dialog, toasts and navigation are posted through runOnUiThread so they run
                // on the main thread whichever thread calls back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PdfProgressDialogHelper.getInstance().dismiss();
                        ToastUtil.show("发布成功");
                        // The new id is set before the product is handed to the share screen and
                        // copied into the refresh event.
                        product.setProductId(productContent.getId());
                        // Clears the stored idle id so the next new product does not reuse the one
                        // just published.
                        draftManager.saveIdleProductId(UserInfo.getInstance().getUserId(), null);
                        Intent intent = new Intent(ProductEditPreviewActivity.this, ProductEditShareActivity.class);
                        intent.putExtra("product", product);
                        startActivity(intent);
                        finishWithResult();
                        ProductionBean productionBean = new ProductionBean();
                        productionBean.setProductionId(product.getProductId());
                        productionBean.actId = product.getActId();
                        // The event carries only the production id. actId is set on the bean but
                        // is not passed along.
                        EventBus.getDefault().post(new MessageEventRefresh(5, productionBean.production_id));
                    }
                });
            }
            @Override
            public void onError(final int code, final String error) {
                Log.e("cyl", "publishNote error:" + error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PdfProgressDialogHelper.getInstance().dismiss();
                        // Codes 3 and 7 show the server's message. Code 6 also clears the stored
                        // idle id before showing a generic retry text. Code 4 shows a server-error
                        // text. Any other code shows the generic retry text.
                        if(code == 3){
                            ToastUtil.show(error);
                        }else if(code == 7){
                            ToastUtil.show(error);
                        }else if(code == 6){
                            draftManager.saveIdleProductId(UserInfo.getInstance().getUserId(), null);
                            ToastUtil.show("发布失败,请重试");
                        }else if (code == 4){
                            ToastUtil.show("服务器异常，发布失败");
                        }
                        else {
                            ToastUtil.show("发布失败,请重试");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String id) {
                // Stores the id the manager reports for the current user. A later publish of a
                // product with an empty id then sends it again through getIdleProductId.
                draftManager.saveIdleProductId(UserInfo.getInstance().getUserId(), id);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_note_edit_preview_back:
                onBackPressed();
                break;
            case R.id.activity_note_edit_preview_publish:
                // Ignores rapid repeat taps so a double tap cannot start two publish requests.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // The event is reported before validation, so a tap that fails the content or
                // network check is still counted.
                EventReporter.reportEvent(ProductEditPreviewActivity.this, null, 149);
                publishProduct();
                break;
        }
    }

    private void finishWithResult() {
        // RESULT_OK tells the calling screen that the product was published.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
