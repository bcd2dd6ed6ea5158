/*
 * Sells one font through Alipay: it shows the font's preview and price, and only places an order
 * while the agreement box is ticked. Tapping pay asks the server for an order. An order the server
 * already marks as paid closes the screen at once with result 10000 and the ziku_id. Otherwise the
 * order's Alipay data goes to PayTask on a worker thread, and its result comes back to the main
 * thread through handler. A 9000 status starts polling the server up to five times, then opens
 * OrderDetailActivity, whose 10000 result is passed back to this screen's caller. The destroyed
 * flag and the clearing of handler in onDestroy stop polling once the screen is gone.
 */
package com.dalnezo.makefont.alipay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.PayResult;
import com.dalnezo.makefont.commbean.TypefaceBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.PdfProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.PayOrderBean;
import com.dalnezo.makefont.login.ActivityLoginAgreementH5Show;

import java.util.Map;

public class ActivityPayment extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "typefaceBean" extra; initViews and submitOrder use it without a null check.
     */
    private TypefaceBean typeface;
    private int userId;
    private TextView payButton;
    private CheckBox agreementCheck;
    private TextView agreementText;
    /**
     * Set when order creation succeeds; queryPayResult and openOrderDetail read its orderNumber,
     * so they can only run after submitOrder's success callback.
     */
    private PayOrderBean payOrder;
    /**
     * Set in onDestroy and checked before each poll and inside each poll callback, because a
     * network reply can arrive after the handler has been cleared.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.adaptDensity(this);
        setupSlidingPane();
        initViews();
        bindListeners();
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    private void setupSlidingPane() {
        if (getIntent().getExtras() != null) {
            typeface = (TypefaceBean) getIntent().getSerializableExtra("typefaceBean");
        } else {
            finish();
        }
        // Cached at creation; this screen's code does not read it again.
        userId = UserInfo.getInstance().getUserId();
    }

    private void initViews() {
        setContentView(R.layout.activity_payment);
        findViewById(R.id.activity_clock_in_back).setOnClickListener(this);
        ImageView iv_font_pic = (ImageView) findViewById(R.id.iv_font_pic);
        // The scale factor is half the display density, so a density-3 screen uses 1.5.
        ImageLoadUtils.displayScaledImage(this, iv_font_pic, typeface.getZikuBigPic(), 0, getResources().getDisplayMetrics().density / 2f, System.currentTimeMillis());

        TextView tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPrice.setText(this.getString(R.string.font_price, typeface.getFontPrice()));
        payButton = (TextView) findViewById(R.id.tv_alipay_pay);
        agreementCheck = (CheckBox) findViewById(R.id.cb_agreement);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
    }

    private void bindListeners() {
        payButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        // Paints the pay button blue with white text while the box is checked, and grey otherwise.
        // It also clears the selected state that onClick sets to highlight an unticked box.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.logError("qHp", "checked changed");
                agreementCheck.setSelected(false);
                if (isChecked) {
                    GradientDrawable drawableBlue = (GradientDrawable) getResources().getDrawable(R.drawable.bg_payment_pay);
                    drawableBlue.setColor(getResources().getColor(R.color.blue_5796CC));
                    payButton.setBackground(drawableBlue);
                    payButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    GradientDrawable drawableGrey = (GradientDrawable) getResources().getDrawable(R.drawable.bg_payment_pay);
                    drawableGrey.setColor(getResources().getColor(R.color.progress_first_color_update));
                    payButton.setBackground(drawableGrey);
                    payButton.setTextColor(getResources().getColor(R.color.comm_grey));
                }
            }
        });
        // The listener is registered before setChecked so that, if this call changes the state,
        // the button is painted to match; the box starts out ticked.
        agreementCheck.setSelected(false);
        agreementCheck.setChecked(true);

    }

    /**
     * Does nothing but show a toast when offline. Otherwise it shows a non-cancelable progress
     * dialog and requests an order for the font's ziku id; both callbacks dismiss the dialog
     * first.
     */
    private void submitOrder() {

        if (NetworkUtil.isConnected(ActivityPayment.this)) {
            PdfProgressDialogHelper.getInstance().show(this, "请稍候…", false, false, null, null);
            FontApiClient.getInstance().createPayOrder(typeface.getZikuId(), "0", "0", new ResultCallback<PayOrderBean>() {
                @Override
                public void onSuccess(PayOrderBean order) {
                    PdfProgressDialogHelper.getInstance().dismiss();
                    payOrder = order;
                    // An order the server reports as already paid needs no Alipay step, so the
                    // caller gets result 10000 with the ziku_id.
                    if (payOrder.isOrderSuccess()) {
                        ToastUtil.show("支付成功");
                        setResult(10000, new Intent().putExtra("ziku_id", typeface.getZikuId()));
                        finish();
                    } else {
                        // An unpaid order hands its Alipay payload to the SDK.
                        payWithAlipay(order.aliPayInformation);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    PdfProgressDialogHelper.getInstance().dismiss();
                    ToastUtil.showIn(ActivityPayment.this, "订单创建失败", ToastUtil.defaultDuration);
                }
            });
        } else {
            ToastUtil.showResIn(ActivityPayment.this, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }

    /**
     * The what code that links messages from the pay thread to the case in handleMessage.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 向服务端查询订单是否真实支付成功
                        queryPayResult(1, 0);
                    } else {
                        // Any status other than 9000, such as a cancel, shows the failure toast
                        // without asking the server.
                        ToastUtil.show("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is sent to handler as a message so the UI work stays on the main thread.
     */
    public void payWithAlipay(final String payInfo) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ActivityPayment.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * attempt runs from 1 to 5. Each unpaid reply or failed request schedules the next attempt
     * 1000 ms later. Starting at attempt 1 with no delay, the fifth query goes out about 4 s after
     * the first, plus request time. After the fifth, the detail screen opens whatever the outcome.
     */
    private void queryPayResult(final int attempt, final int delayMillis) {
        if (destroyed) {
            return;
        }
        // The waiting dialog is shown only once; retries keep the same dialog up.
        if (attempt == 1) {
            PdfProgressDialogHelper.getInstance().show(this, "等待支付结果…", false, false, null, null);
        }
        // Posted through handler rather than run inline, so pending retries are dropped by
        // onDestroy's removeCallbacksAndMessages.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FontApiClient.getInstance().getPayOrder(payOrder.orderNumber, new ResultCallback<PayOrderBean>() {
                    @Override
                    public void onSuccess(PayOrderBean order) {
                        if (destroyed) {
                            return;
                        }
                        if (order.isOrderSuccess()) {
                            ToastUtil.show("支付成功");
                            PdfProgressDialogHelper.getInstance().dismiss();
                            openOrderDetail();
                        } else {
                            // After five unpaid replies the detail screen is opened anyway, so it
                            // can show the order's real state.
                            if (attempt == 5) {
                                PdfProgressDialogHelper.getInstance().dismiss();
                                openOrderDetail();
                            } else {
                                queryPayResult(attempt + 1, 1000);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (destroyed) {
                            return;
                        }
                        if (attempt == 5) {
                            PdfProgressDialogHelper.getInstance().dismiss();
                            openOrderDetail();
                        } else {
                            queryPayResult(attempt + 1, 1000);
                        }
                    }
                });
            }
        }, delayMillis);
    }

    /**
     * Request code 10000 is matched in onActivityResult. Only order_num is passed, so
     * OrderDetailActivity's show_entrance stays false.
     */
    private void openOrderDetail() {
        startActivityForResult(new Intent(this, OrderDetailActivity.class).putExtra("order_num", payOrder.orderNumber), 10000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logError("qHp", "ActivityPayment  + requestCode = " + requestCode + "   resultCode = " + resultCode);
        // OrderDetailActivity sets result 10000 with the ziku_id when it goes back after loading a
        // font. That intent is forwarded and this screen closes; any other result leaves it open.
        if (requestCode == 10000) {
            if (resultCode == 10000) {
                setResult(10000, data);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_clock_in_back:
                onBackPressed();
                break;
            case R.id.tv_alipay_pay:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                boolean isChecked = agreementCheck.isChecked();
                // Marks the unticked box as selected to highlight it, then returns before the
                // report, so event 181 is counted only when an order is submitted.
                if (!isChecked) {
                    agreementCheck.setSelected(true);
                    ToastUtil.showIn(this, "请阅读协议并同意", ToastUtil.defaultDuration);
                    Logger.logError("qHp", "设置选择");
                    return;
                } else {
                    submitOrder();
                }
                EventReporter.reportEvent(this, null, 181);
                break;
            case R.id.tv_agreement:
                EventReporter.reportEvent(this, null, 180);
                Intent intent = new Intent(this, ActivityLoginAgreementH5Show.class);
                startActivity(intent);
                break;


        }

    }


    @Override
    protected void onDestroy() {
        // Set before the handler is cleared, so network callbacks still in flight see it and stop.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
