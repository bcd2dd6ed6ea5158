/*
 * Shows the price and service type for a font order, lets the user pick WeChat or Alipay, and asks
 * the server to create a pay order when the pay button is tapped. The server reply either marks
 * the order as already settled, or names the channel to launch. Alipay reports back through the
 * map returned by payV2, and WeChat through a PayResultEvent matched by prepayId. A successful
 * payment leads to queryOrderStatus, which re-reads the order from the server and finishes with
 * RESULT_OK only when the server reports success. payLaunched decides whether a cancelling exit
 * hands the order extras back to the caller.
 */
package com.dalnezo.makefont.createrttf.commpaylogic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.commview.ProgressDialogHelper;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.PayOrderBean;
import com.dalnezo.makefont.main.eventbus.PayEvents;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityCreateFontPay extends BaseActivity implements View.OnClickListener, BaseActivity.PanelOpenListener {
    /**
     * Price text from the launching intent, shown as is and echoed back by finishWithResult. It
     * starts empty, but bundle.getString replaces it with null when the bundle exists and lacks
     * the extra.
     */
    private String price = "";
    /**
     * Optional earlier price, read only when the "price_pre" extra exists and returned to the
     * caller only when non-empty.
     */
    private String pricePre;
    private String fontId;   //该操作作用于哪个字体

    /**
     * Value 1 labels the order as a font-creation service and any other value as a modification.
     * It is sent to the server as a string and put into every result intent.
     */
    private int orderType;
    /**
     * Last order returned by createPayOrder. It stays null until that call succeeds, so WeChat
     * events arriving earlier are ignored by onEventMainThread.
     */
    private PayOrderBean payOrder;
    private ImageView wxCheckView, aliCheckView;
    /**
     * This is only the user's choice; the channel actually launched comes from payType in the
     * server reply.
     */
    private int payChannel = 1; //1:WeChat, 0:Alipay
    /**
     * Set once a payment app has been started. After that, leaving through finishWithResult
     * returns RESULT_CANCELED together with type, price and the optional price_pre.
     */
    private boolean payLaunched;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        setViewMarginBottomToFixNavigationBar(findViewById(R.id.lv_main));
        TextView headName = (TextView) findViewById(R.id.head_name_text);
        headName.setText("订单支付");
        // Without extras, price stays empty, orderType stays 0 (shown as a modification) and
        // fontId stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            price = bundle.getString("price");
            orderType = bundle.getInt("type");
            fontId = bundle.getString("font_id");
            if (bundle.containsKey("price_pre")) {
                pricePre = bundle.getString("price_pre");
            }
        }
        TextView tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        TextView tv_price = (TextView) findViewById(R.id.tv_price);
        if (orderType == 1) {
            tv_pay_type.setText("造字服务");
        } else {
            tv_pay_type.setText("修改服务");
        }
        tv_price.setText(price);

        wxCheckView = (ImageView) findViewById(R.id.iv_check_wx);
        aliCheckView = (ImageView) findViewById(R.id.iv_check_ali);

        findViewById(R.id.head_left_layout).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        findViewById(R.id.lv_wx_pay).setOnClickListener(this);
        findViewById(R.id.lv_ali_pay).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProgressDialogHelper.getInstance().setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                // Drops taps that isRapidClick flags as too quick, so one press does not send
                // several order requests.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                if (NetworkUtil.isNetworkConnected(MainApplication.getInstance()) == false) {
                    ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.longDuration);
                    return;
                }
                setupSlidingPane();
                break;
            case R.id.head_left_layout:
                finishWithResult();
                break;
            // Only the local choice and the check icons change here; nothing is sent until the pay
            // button is tapped.
            case R.id.lv_wx_pay:
                payChannel = 1;
                wxCheckView.setImageResource(R.drawable.ic_check_on);
                aliCheckView.setImageResource(R.drawable.ic_check_off);
                break;
            case R.id.lv_ali_pay:
                payChannel = 0;
                wxCheckView.setImageResource(R.drawable.ic_check_off);
                aliCheckView.setImageResource(R.drawable.ic_check_on);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the pay order on the server while a progress dialog covers the page. The dialog
     * stays up while the payment app is launched and is dismissed by whichever branch ends the
     * flow.
     */
    private void setupSlidingPane() {
        ProgressDialogHelper.getInstance().show(this, "请稍后...", false, false, null, null);
        FontApiClient.getInstance().createPayOrder(fontId, String.valueOf(payChannel), String.valueOf(orderType), new ResultCallback<PayOrderBean>() {
            @Override
            public void onSuccess(PayOrderBean result) {
                payOrder = result;
                // An order the server already reports as successful needs no payment. With no
                // order number it finishes as paid at once; otherwise its status is confirmed with
                // the server first.
                if (result.isOrderSuccess()) {
                    if (StringUtil.isEmpty(payOrder.orderNumber)) {
                        finishAsPaid();
                    } else {
                        queryOrderStatus(payOrder.orderNumber);
                    }

                } else {
                    // payType 1 launches WeChat and 0 launches Alipay, the same encoding as
                    // payChannel. Any other value ends the flow with an error toast.
                    switch (payOrder.payType) {
                        case 1:
                            payWithWeChat(result);
                            break;
                        case 0:
                            payWithAlipay(result);
                            break;
                        default:
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.showIn(ActivityCreateFontPay.this, "支付方式获取异常", ToastUtil.longDuration);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(String reason) {
                ProgressDialogHelper.getInstance().dismiss();
                ToastUtil.showIn(ActivityCreateFontPay.this, "订单创建失败", ToastUtil.defaultDuration);
            }
        });
    }

    /**
     * Passes the server's order string to the Alipay SDK's payV2, which returns only when the
     * Alipay flow ends. The result map is then handled inside runOnUiThread, so the dialog and
     * toasts are updated on the UI thread.
     */
    public void payWithAlipay(final PayOrderBean result) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                PayTask aliPay = new PayTask(ActivityCreateFontPay.this);
                final Map<String, String> alipayMap = aliPay.payV2(result.aliPayInformation, true);
                // Marked after payV2 returns, whatever the outcome.
                payLaunched = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logInfo("msp", alipayMap.toString());
                        String resultStatus = alipayMap.get("result");
                        String resultCode = alipayMap.get("resultStatus");
                        // Only result code "9000" counts as a client-side success, and even then
                        // the order is confirmed with the server before finishing as paid. Any
                        // other code keeps the page open after a failure toast.
                        if ("9000".equals(resultCode)) {
                            queryOrderStatus(result.orderNumber);
                        } else {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.showIn(ActivityCreateFontPay.this, "支付失败", ToastUtil.longDuration);
                        }
                    }
                });
            }
        });
    }

    /**
     * Requires the WeChat app, then builds a PayReq from the server's signed fields and sends it.
     * The outcome arrives later as a PayResultEvent, so on success the progress dialog stays up
     * until onEventMainThread handles that event.
     */
    public void payWithWeChat(PayOrderBean result) {
        if (!AppUtil.isPackageInstalled("com.tencent.mm")) {
            ProgressDialogHelper.getInstance().dismiss();
            ToastUtil.showIn(this, "支付异常，请先安装微信", ToastUtil.longDuration);
        } else {
            try {
                IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, null);
                // The request is sent only if registration succeeds, and the same app id goes into
                // req.appId.
                boolean registered = wxAPI.registerApp("YOUR_WECHAT_APP_ID");
                if (registered) {
                    PayReq req = new PayReq();
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = result.partnerId;
                    req.prepayId = result.prepayId;
                    req.packageValue = result.packageStr;
                    req.nonceStr = result.nonceStr;
                    req.timeStamp = result.timeStamp;
                    req.sign = result.sign;
                    wxAPI.sendReq(req);
                    // Set only after sendReq, so a failed registration or an exception leaves
                    // payLaunched unchanged.
                    payLaunched = true;
                } else {
                    ProgressDialogHelper.getInstance().dismiss();
                    ToastUtil.showIn(this, "支付异常", ToastUtil.longDuration);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ProgressDialogHelper.getInstance().dismiss();
                ToastUtil.showIn(this, "支付异常", ToastUtil.longDuration);
            }
        }
    }

    /**
     * Asks the server for the order's real state. Every outcome closes the page: success goes
     * through finishAsPaid, and a failure or an error goes through finishWithResult.
     */
    private void queryOrderStatus(String orderNumber) {
        FontApiClient.getInstance().getPayOrder(orderNumber, new ResultCallback<PayOrderBean>() {
            @Override
            public void onSuccess(PayOrderBean result) {
                ProgressDialogHelper.getInstance().dismiss();
                if (result.isOrderSuccess()) {
                    ToastUtil.showIn(ActivityCreateFontPay.this, "支付成功", ToastUtil.longDuration);
                    finishAsPaid();
                } else {
                    ToastUtil.showIn(ActivityCreateFontPay.this, "支付失败", ToastUtil.longDuration);
                    finishWithResult();
                }
            }

            @Override
            public void onFailure(String reason) {
                ProgressDialogHelper.getInstance().dismiss();
                ToastUtil.showIn(ActivityCreateFontPay.this, "支付失败", ToastUtil.longDuration);
                finishWithResult();
            }
        });
    }

    /**
     * Handles WeChat results only when the response's prepayId equals the current order's. errCode
     * 0 is the sole success value and leads to the server check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayEvents.PayResultEvent event) {
        if (payOrder != null && payOrder.prepayId.equals(event.resp.prepayId)) {
            if (event.resp.errCode == 0) {
                queryOrderStatus(payOrder.orderNumber);
            } else {
                ProgressDialogHelper.getInstance().dismiss();
                ToastUtil.showIn(ActivityCreateFontPay.this, "支付失败", ToastUtil.longDuration);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_font_create_pay;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onPanelOpen() {
        finishWithResult();
    }

    /**
     * Without a launched payment no result is set, so the caller gets the default RESULT_CANCELED
     * with no data. After a launch it also gets RESULT_CANCELED, but with type, price and, if
     * non-empty, price_pre.
     */
    private void finishWithResult() {
        if (payLaunched) {
            Intent intent = new Intent();
            intent.putExtra("type", orderType);
            intent.putExtra("price", price);
            if (!StringUtil.isEmpty(pricePre)) {
                intent.putExtra("price_pre", pricePre);
            }
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * The success result carries only the order type.
     */
    private void finishAsPaid() {
        Intent intent = new Intent();
        intent.putExtra("type", orderType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }
}
