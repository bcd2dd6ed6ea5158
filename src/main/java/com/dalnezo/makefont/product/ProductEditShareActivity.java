/*
 * Shows the share sheet for a finished product. It reads the Product from the launching intent and
 * builds the hashtag text, a signed share link and a path for a composed share image, then starts
 * a background thread that draws that image and writes it to disk. The button strip is two screens
 * wide: the left half holds the picture, link and save choices and the right half holds the four
 * channels. Choosing picture or link slides the strip to the channels and sets shareAsLink. Each
 * channel click checks the network, shares either the link with the square cover or the saved
 * image file, and on completion reports the share to the server.
 */
package com.dalnezo.makefont.product;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ShareCallback;
import com.dalnezo.makefont.api.ShareHelper;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commbean.Product;
import com.dalnezo.makefont.commbean.ProductImage;
import com.dalnezo.makefont.commutil.BitmapUtils;
import com.dalnezo.makefont.commutil.DeviceUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.HashUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.personal.PersonalCallback;
import com.dalnezo.makefont.personal.PersonalLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

/**
 * Handles every click on the sheet itself. The render thread writes bitmaps, the image file and
 * imageTooLarge, while the UI thread reads the file and the flag.
 */
public class ProductEditShareActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout buttonLayout;
    private ImageView showMoreView;

    private Product product;
    /**
     * Bitmaps that are alive only during one render pass. Each is recycled and set to null as soon
     * as the next step no longer needs it.
     */
    private Bitmap screenshotBitmap;
    private Bitmap avatarBitmap;
    private Bitmap shareBitmap;
    /**
     * Hashtag text built from the description and the font names, passed with every share call.
     */
    private String productDescText;
    /**
     * Product share URL plus user, product, time, system and token parameters. Used only in link
     * mode.
     */
    private String shareUrl;
    /**
     * Where the composed card is written as JPEG. Picture-mode sharing waits for this file to
     * exist.
     */
    private String shareImagePath;
    private String sourceText;
    /**
     * Starts false, so the channels share the picture until the link button is pressed.
     */
    private boolean shareAsLink;
    /**
     * Set from the render thread when the card cannot be built; after that, the picture button
     * only repeats the message.
     */
    private boolean imageTooLarge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the render thread started by createShareImage dereferences product and
        // shareImagePath, which setupSlidingPane fills in.
        setupSlidingPane();
        initViews();
        createShareImage();
    }

    private void setupSlidingPane() {
        Intent intent = getIntent();
        // The activity must be started with a Product under the "product" key; every later step
        // dereferences it without a null check.
        product = (Product) intent.getSerializableExtra("product");

        // Sender line: the literal prefix followed by the logged-in user's phone number.
        sourceText = "来自" + UserInfo.getInstance().getPhoneNumber();

        // Each part is wrapped in '#'. For a description "Hello" and one font "Kai", the text is
        // "#Hello##Kai#". The font order follows HashMap iteration, not insertion.
        StringBuilder sb = new StringBuilder();
        String productDescription = product.getProductDesc();
        if (!TextUtils.isEmpty(productDescription)) {

            sb.append("#");
            sb.append(productDescription);
            sb.append("#");
        }
        HashMap<String, FontDetailItem> fontDetailItems = product.getFonts();
        for (String key : fontDetailItems.keySet()) {
            FontDetailItem fontDetailItem = fontDetailItems.get(key);
            // The id is turned into a string by appending "", so the comparison works whatever its
            // numeric type; fonts with ziku_id -1 or -2 add no tag.
            if(!"-1".equals(fontDetailItem.getZiku_id()+"") && !"-2".equals(fontDetailItem.getZiku_id()+""))
            {
                sb.append("#");
                sb.append(fontDetailItem.getZiku_name());
                sb.append("#");
            }
        }
        productDescText = sb.toString();

        String t = TimeUtil.getTimestamp() + "";
        int user_id = UserInfo.getInstance().getUserId();
        String sys = DeviceUtil.getSystemType();
        // The token is hashed twice: hash(userId + hash(sys + t) + productId). For user 7, sys
        // "android", t 1000 and product 55, it is hash("7" + hash("android1000") + "55"). The same
        // t and sys values go into the URL next to it.
        String token = HashUtil.hash(String.valueOf(user_id) + HashUtil.hash(sys + t) + product.getProductId());
        // The parameters are joined with '&', so they extend whatever query string the product's
        // share URL already has.
        shareUrl = product.getShareUrl() + "&user_id=" + user_id +
                "&production_id=" + product.getProductId() +
                "&t=" + t + "&sys=" + sys + "&token=" + token;

        // The file name is appended directly, so getLocalPath must end with a separator for the
        // image to land inside that folder.
        shareImagePath = product.getLocalPath() + "shareImage.jpeg";
    }

    private void initViews() {

        // Must run before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_product_edit_share);

        findViewById(R.id.activity_note_edit_share_goto_detail).setOnClickListener(this);

        showMoreView = (ImageView) findViewById(R.id.activity_note_edit_share_show_more);
        showMoreView.setOnClickListener(this);

        buttonLayout = (LinearLayout) findViewById(R.id.activity_note_edit_share_button_layout);
        LinearLayout categoryLayout = (LinearLayout) findViewById(R.id.activity_note_edit_share_button_category_layout);

        findViewById(R.id.note_edit_share_picture).setOnClickListener(this);
        findViewById(R.id.note_edit_share_link).setOnClickListener(this);
        findViewById(R.id.note_edit_share_save_picture).setOnClickListener(this);

        LinearLayout channelLayout = (LinearLayout) findViewById(R.id.activity_note_edit_share_button_channel_layout);

        ((LinearLayout) findViewById(R.id.share_wechat_ll)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.share_friend_ll)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.share_qq_ll)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.share_qq_heaven_ll)).setOnClickListener(this);

        // The strip is two screen widths and each half is one screen width. Shifting translationX
        // by one screen width therefore shows exactly one half.
        ViewGroup.LayoutParams layoutParamsBL = buttonLayout.getLayoutParams();
        layoutParamsBL.width = MainApplication.getInstance().getScreenWidth() * 2;
        buttonLayout.setLayoutParams(layoutParamsBL);

        ViewGroup.LayoutParams layoutParamsCL = categoryLayout.getLayoutParams();
        layoutParamsCL.width = MainApplication.getInstance().getScreenWidth();
        categoryLayout.setLayoutParams(layoutParamsCL);

        ViewGroup.LayoutParams layoutParamsChannel = channelLayout.getLayoutParams();
        layoutParamsChannel.width = MainApplication.getInstance().getScreenWidth();
        channelLayout.setLayoutParams(layoutParamsChannel);

        findViewById(R.id.activity_note_edit_share_close).setOnClickListener(this);
    }

    private void createShareImage() {
        // Decoding and composing large bitmaps happens off the UI thread. The result is only the
        // file on disk; no view is updated except the toast on failure.
        new Thread() {
            @Override
            public void run() {

                // 清理内存
                System.gc();

                ProductImage productImage = product.getScreenshot();

                // ARGB
                double requiredMemory = productImage.getImageWidth() * productImage.getImageHeight() * 4 * 2 / 1024 / 1024;
                // If 80% of the reported memory figure is below the estimate, the card is never
                // drawn and the original is saved to the album instead.
                if (MainApplication.getInstance().getUsedMemoryMb() * 0.8 < requiredMemory) {
                    handleOversizedImage(productImage);
                    return;
                }

                try {
                    // The access-token value is used as the key for the avatar image, both in the
                    // disk cache and for a direct load.
                    String avatarUrl = UserInfo.getInstance().getAccessToken();
                    String userPhoneNumber = UserInfo.getInstance().getPhoneNumber();

                    if (!TextUtils.isEmpty(avatarUrl)) {
                        File avatarFile = ImageLoader.getInstance().getDiskCache().get(avatarUrl);

                        // A cached file is decoded locally. Otherwise loadImageSync fetches the
                        // image on this worker thread, which may leave avatarBitmap null.
                        if (!avatarFile.exists()) {
                            avatarBitmap = ImageLoader.getInstance().loadImageSync(avatarUrl);
                        } else {
                            avatarBitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                        }
                    }

                    // Falls back to the bundled default avatar when there is no key or loading
                    // produced nothing.
                    if (avatarBitmap == null) {
                        avatarBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.font_owner_avatar_default)).getBitmap();
                    }

                    avatarBitmap = BitmapUtils.toRoundedBitmap(avatarBitmap);
                    // The avatar is rounded first and then scaled to the width_42 dimension, so
                    // the card always gets an avatar of that width.
                    avatarBitmap = BitmapUtils.scaleToWidth(avatarBitmap, getResources().getDimensionPixelSize(R.dimen.width_42));

                    // getImageUrl holds a local file path here, because it is decoded with
                    // decodeFile.
                    screenshotBitmap = BitmapFactory.decodeFile(productImage.getImageUrl());
                    shareBitmap = BitmapUtils.composeShareCard(ProductEditShareActivity.this, screenshotBitmap, avatarBitmap, userPhoneNumber);
                    // The source bitmaps are freed before the JPEG is encoded, so only the
                    // composed card is held during the save.
                    avatarBitmap.recycle();
                    avatarBitmap = null;
                    screenshotBitmap.recycle();
                    screenshotBitmap = null;

                    System.gc();

                    // Once this file exists, the picture-mode share buttons go ahead; before that,
                    // they show the please-wait toast.
                    BitmapUtils.saveCompressedJpeg(shareBitmap, FileUtil.createFile(shareImagePath));

                    shareBitmap.recycle();
                    shareBitmap = null;
                } catch (Exception e) {
                    Logger.logError("dev", "createShareImage error");

                    System.gc();
                    handleOversizedImage(productImage);
                }
            }
        }.start();
    }

    /**
     * Runs on the render thread, so the toast is posted with runOnUiThread. The album copy is made
     * from the original screenshot file.
     */
    private void handleOversizedImage(ProductImage productImage) {
        imageTooLarge = true;

        // 保存原图
        BitmapUtils.copyFileToCameraAlbum(productImage.getImageUrl());

        // 告诉用户
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show("由于图片过大无法分享，已将图片保存到您的相册");
            }
        });
    }

    /**
     * true slides the strip back from -screenWidth to 0 (the choices) and hides the more button.
     * false slides it to -screenWidth (the channels) and shows the button for returning. Each
     * slide takes 300 ms.
     */
    public void toggleShareMenu(Boolean show, LinearLayout shareMenuLayout, View showMoreView) {
        if (show) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(shareMenuLayout, "translationX", -MainApplication.getInstance().getScreenWidth(), 0f);
            anim.setDuration(300);
            anim.start();

            showMoreView.setVisibility(View.GONE);
        } else {
            ObjectAnimator anim = ObjectAnimator.ofFloat(shareMenuLayout, "translationX", 0f, -MainApplication.getInstance().getScreenWidth());
            anim.setDuration(300);
            anim.start();

            showMoreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tells the server this product was shared. The callback ignores the result, so a failed
     * report is never shown to the user.
     */
    private void reportShare() {
        PersonalLogic.getInstance().shareProduction(product.getProductId(), new PersonalCallback() {
            @Override
            public void onShareFinished(boolean success, CommRequestResponse response) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the product detail with its id and then closes this sheet, so Back from the
            // detail does not return here.
            case R.id.activity_note_edit_share_goto_detail: {
                Intent productDetailIntent = new Intent(ProductEditShareActivity.this, ProductDetailActivity.class);
                productDetailIntent.putExtra("production_id", product.getProductId());
                startActivity(productDetailIntent);

                onBackPressed();
            }
            break;
            case R.id.activity_note_edit_share_close:
                onBackPressed();
                break;
            case R.id.activity_note_edit_share_show_more: {
                toggleShareMenu(true, buttonLayout, showMoreView);
            }
            break;

            // Copies the original screenshot, not the composed card, so this works even when the
            // card was never built.
            case R.id.note_edit_share_save_picture: {
                EventReporter.reportEvent(this, null, 151);
                BitmapUtils.copyFileToCameraAlbum(product.getScreenshot().getImageUrl());
                ToastUtil.show("保存成功");
            }
            break;
            case R.id.note_edit_share_picture:
                // Once the card has failed, picture mode is refused and the strip stays on the
                // choices.
                if (imageTooLarge) {
                    ToastUtil.showIn(this, "由于图片过大无法分享，已将图片保存到您的相册", ToastUtil.defaultDuration);
                    break;
                }
                toggleShareMenu(false, buttonLayout, showMoreView);
                shareAsLink = false;
                break;
            case R.id.note_edit_share_link:
                toggleShareMenu(false, buttonLayout, showMoreView);
                shareAsLink = true;
                break;

            // Moments channel. Link mode sends shareUrl with the square cover image. Picture mode
            // sends an empty link with the local card path. Each mode reports its own event id
            // before sharing.
            case R.id.share_friend_ll: {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
                    break;
                }
                if (shareAsLink) {
                    EventReporter.reportEvent(this, null, 158);
                    ShareHelper.getInstance().shareToWechat(ProductEditShareActivity.this, "WechatMoments", sourceText, productDescText, shareUrl, product.getSquareCover().getImageUrl(), true, true, true, new ShareCallback() {
                        @Override
                        public void onShareComplete(String id) {

                            reportShare();

                            ToastUtil.showIn(ProductEditShareActivity.this, "分享成功", ToastUtil.defaultDuration);
                        }
                    });
                } else {
                    EventReporter.reportEvent(this, null, 154);
                    // The file is written only at the end of the render thread, so a missing file
                    // means rendering has not finished yet or has failed.
                    if (!new File(shareImagePath).exists()) {
                        ToastUtil.show("正在生成分享图片，请稍后再试");
                        break;
                    }
                    ShareHelper.getInstance().shareToWechat(ProductEditShareActivity.this, "WechatMoments", sourceText, productDescText, "", shareImagePath, true, false, false, new ShareCallback() {
                        @Override
                        public void onShareComplete(String id) {

                            reportShare();

                            ToastUtil.showIn(ProductEditShareActivity.this, "分享成功", ToastUtil.defaultDuration);
                        }
                    });
                }
            }
            break;
            // Same as Moments but with the "Wechat" channel name. Exceptions thrown by the share
            // call are caught and only printed.
            case R.id.share_wechat_ll: {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
                    break;
                }
                try {
                    if (shareAsLink) {
                        EventReporter.reportEvent(this, null, 157);

                        ShareHelper.getInstance().shareToWechat(ProductEditShareActivity.this, "Wechat", sourceText, productDescText, shareUrl, product.getSquareCover().getImageUrl(), true, true, true, new ShareCallback() {
                            @Override
                            public void onShareComplete(String id) {

                                reportShare();

                                ToastUtil.showIn(ProductEditShareActivity.this, "分享成功", ToastUtil.defaultDuration);
                            }
                        });
                    } else {
                        EventReporter.reportEvent(this, null, 153);
                        if (!new File(shareImagePath).exists()) {
                            ToastUtil.show("正在生成分享图片，请稍后再试");
                            break;
                        }
                        ShareHelper.getInstance().shareToWechat(ProductEditShareActivity.this, "Wechat", sourceText, productDescText, "", shareImagePath, true, false, false, new ShareCallback() {
                            @Override
                            public void onShareComplete(String id) {

                                reportShare();

                                ToastUtil.showIn(ProductEditShareActivity.this, "分享成功", ToastUtil.defaultDuration);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            // QQ takes the image before the URL, the reverse of the WeChat call. Its first boolean
            // is true in link mode and false in picture mode.
            case R.id.share_qq_ll:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
                    break;
                }
                if (shareAsLink) {
                    EventReporter.reportEvent(this, null, 156);

                    ShareHelper.getInstance().shareToQQ(ProductEditShareActivity.this, true, sourceText, productDescText, product.getSquareCover().getImageUrl(), shareUrl, true, true, new ShareCallback() {
                        @Override
                        public void onShareComplete(String id) {

                            reportShare();

                            ToastUtil.showIn(ProductEditShareActivity.this, "分享成功", ToastUtil.defaultDuration);
                        }
                    });
                } else {
                    EventReporter.reportEvent(this, null, 152);
                    if (!new File(shareImagePath).exists()) {
                        ToastUtil.show("正在生成分享图片，请稍后再试");
                        break;
                    }
                    ShareHelper.getInstance().shareToQQ(ProductEditShareActivity.this, false, sourceText, productDescText, shareImagePath, "", true, false, new ShareCallback() {
                        @Override
                        public void onShareComplete(String id) {

                            reportShare();

                            ToastUtil.showIn(ProductEditShareActivity.this, "分享成功", ToastUtil.defaultDuration);
                        }
                    });
                }
                break;
            // QZone's first boolean is the inverse: false for link and true for picture. Otherwise
            // the arguments match the QQ call.
            case R.id.share_qq_heaven_ll:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
                    break;
                }
                if (shareAsLink) {
                    EventReporter.reportEvent(this, null, 159);

                    ShareHelper.getInstance().shareToQZone(false, false, sourceText, productDescText, product.getSquareCover().getImageUrl(), shareUrl, true, true, new ShareCallback() {
                        @Override
                        public void onShareComplete(String id) {

                            reportShare();

                            ToastUtil.showIn(ProductEditShareActivity.this, "分享成功", ToastUtil.defaultDuration);
                        }
                    });
                } else {
                    EventReporter.reportEvent(this, null, 155);
                    if (!new File(shareImagePath).exists()) {
                        ToastUtil.show("正在生成分享图片，请稍后再试");
                        break;
                    }
                    ShareHelper.getInstance().shareToQZone(true, false, sourceText, productDescText, shareImagePath, "", true, false, new ShareCallback() {
                        @Override
                        public void onShareComplete(String id) {

                            reportShare();

                            ToastUtil.showIn(ProductEditShareActivity.this, "分享成功", ToastUtil.defaultDuration);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

}
