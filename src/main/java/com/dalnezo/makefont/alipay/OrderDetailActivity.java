/*
 * Shows one order fetched from the server by its order number, switching among the waiting,
 * no-network, load-failed and content panels. The order number and the show_entrance flag come
 * from the launching intent or from onNewIntent, and onResume reloads the order each time the
 * screen comes to the front. A successful purchase is posted on EventBus. With show_entrance it
 * also reveals two entrances: one opens the font's detail page, the other starts product editing
 * for that font, first offering to resume or discard a saved draft. Going back returns result
 * 10000 with the ziku_id once an order with a font id has loaded.
 */
package com.dalnezo.makefont.alipay;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.login.LoginMainActivity;
import com.dalnezo.makefont.product.ProductEditActivity;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only visible while the content panel is shown; every show* method sets it together with the
     * panels.
     */
    private RelativeLayout contactLayout;
    private LinearLayout fontDetailEntrance;
    private TextView payOrEditButton;

    private View waitingView;
    private View noNetView;
    private View deletedView;

    private View dataBadView;
    private View contentView;
    private TextView stateText, priceText, dateText, orderNumText;
    private ImageView fontPic;
    private int userId;
    private String orderNum;
    /**
     * Null until a fetch succeeds. The edit and font-detail clicks use it without a check, which
     * relies on their buttons staying hidden until bindOrder runs.
     */
    private MainMyFontsWrittenItem font;
    /**
     * getBoolean yields false when the extra is absent, so the entrances stay hidden unless the
     * launcher asks for them.
     */
    private boolean showEntrance = false;

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.adaptDensity(this);
        setupSlidingPane();
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including after returning from login or editing, and after
        // onNewIntent, since onResume follows it.
        loadOrder();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            orderNum = intent.getExtras().getString("order_num");
            showEntrance = intent.getExtras().getBoolean("show_entrance");
        }
    }

    private void setupSlidingPane() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            orderNum = extras.getString("order_num");
            showEntrance = extras.getBoolean("show_entrance");
        } else {
            finish();
        }
        userId = UserInfo.getInstance().getUserId();
    }

    private void initViews() {
        setContentView(R.layout.activity_order_detail);
        findViewById(R.id.activity_production_back).setOnClickListener(this);
        waitingView = findViewById(R.id.layout_waiting);
        noNetView = findViewById(R.id.no_net_rl);
        deletedView = findViewById(R.id.rl_product_deleted);
        dataBadView = findViewById(R.id.data_bad_rl);
        contentView = findViewById(R.id.ll_content);
        fontPic = (ImageView) findViewById(R.id.iv_font_pic);
        fontDetailEntrance = (LinearLayout) findViewById(R.id.ll_font_detail_entrance);
        stateText = (TextView) findViewById(R.id.tv_order_state);
        priceText = (TextView) findViewById(R.id.tv_order_price);
        dateText = (TextView) findViewById(R.id.tv_order_date);
        orderNumText = (TextView) findViewById(R.id.tv_order_num);
        payOrEditButton = (TextView) findViewById(R.id.tv_pay_or_edit);
        contactLayout = (RelativeLayout) findViewById(R.id.rl_contact_information);
    }

    private void bindListeners() {
        noNetView.setOnClickListener(this);
        dataBadView.setOnClickListener(this);
        payOrEditButton.setOnClickListener(this);
        fontDetailEntrance.setOnClickListener(this);
        // Closing by swiping goes through onBackPressed, so it returns the same result as the back
        // button.
        setPanelOpenListener(new PanelOpenListener() {
            @Override
            public void onPanelOpen() {
                onBackPressed();
            }
        });
    }

    private void loadOrder() {
        if (!NetworkUtil.isConnected(OrderDetailActivity.this)) {
            showNoNet();
        } else {
            fetchOrder();
        }
    }

    private void fetchOrder() {
        showWaiting();
        // Read again here so that logging in while this screen is in the background takes effect
        // on the next load.
        userId = UserInfo.getInstance().getUserId();
        // A non-positive id opens the login screen and leaves the waiting panel up; the onResume
        // after login retries the fetch.
        if (userId > 0) {

            ProductManager.getInstance().fetchOrderDetail(userId + "", orderNum, new ResultCallback<MainMyFontsWrittenItem>() {
                @Override
                public void onSuccess(MainMyFontsWrittenItem item) {
                    // The reply is ignored unless ActivityStack.containsSameActivity returns true
                    // for this activity.
                    if (!ActivityStack.containsSameActivity(OrderDetailActivity.this)) {
                        return;
                    }
                    font = item;
                    bindOrder(item);
                    showContent();
                }

                @Override
                public void onFailure(String msg) {
                    if (!ActivityStack.containsSameActivity(OrderDetailActivity.this)) {
                        return;
                    }
                    showDataBad();
                }
            });
        } else {
            startActivity(new Intent(this, LoginMainActivity.class));
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void bindOrder(MainMyFontsWrittenItem item) {
        ImageLoadUtils.displayScaledImage(OrderDetailActivity.this, fontPic, item.getTmpic(), 0, getResources().getDisplayMetrics().density / 2f, System.currentTimeMillis());

        // Any order that is neither succeeded nor failed is shown as closed. The success post
        // repeats on every reload, so subscribers can get the same item more than once.
        if (item.purchaseSucceeds()) {
            EventBus.getDefault().post(item);
            stateText.setText("交易完成");
        } else if (item.purchaseFailed()) {
            stateText.setText("交易失败");
        } else {
            stateText.setText("交易关闭");
        }
        // Both entrances need the flag and a successful purchase; otherwise they are hidden, since
        // an earlier load may have shown them.
        if (showEntrance && item.purchaseSucceeds()) {
            fontDetailEntrance.setVisibility(View.VISIBLE);
            payOrEditButton.setVisibility(View.VISIBLE);
        } else {
            fontDetailEntrance.setVisibility(View.GONE);
            payOrEditButton.setVisibility(View.GONE);
        }

        // A null amount or ordernum, or an order_date of 0, leaves that field as it was: the
        // layout's text or the value from an earlier load.
        if (item.pay_amount != null) {
            priceText.setText(this.getString(R.string.font_price, item.pay_amount));
        }
        if (item.order_date != 0) {
            dateText.setText(TimeUtil.formatDate(item.order_date));
        }
        if (item.ordernum != null) {
            orderNumText.setText(item.ordernum);
        }

    }

    @Override
    public void onBackPressed() {
        // Sets the result only when a font id has loaded; ActivityPayment reacts to request and
        // result code 10000.
        if (font != null && font.getZiku_id() != null) {
            setResult(10000, new Intent().putExtra("ziku_id", font.getZiku_id()));
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.fast_alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onClick(View view) {
        // The rapid-click guard covers every button here, including back.
        if (AppUtil.isRapidClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_production_back:
                onBackPressed();
                break;
            case R.id.data_bad_rl:
            case R.id.no_net_rl:
                // When still offline, the waiting panel shows for 500 ms before the no-network
                // panel returns, so the tap has visible feedback.
                if (NetworkUtil.isConnected(OrderDetailActivity.this)) {
                    fetchOrder();
                } else {
                    showWaiting();
                    waitingView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showNoNet();
                        }
                    }, 500);
                }
                break;
            case R.id.tv_pay_or_edit:

                // A non-null draft means earlier unsaved edits exist, so the user chooses between
                // resuming them and starting over.
                if (ProductManager.getInstance().loadDraft() != null) {
                    ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(this).setTitleRes(R.string.tip_dlg_title)
                            .setMessage("你上次编辑的内容\n未发布，是否继续编辑？", Gravity.CENTER)
                            .setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent;
                                    intent = new Intent(OrderDetailActivity.this, ProductEditActivity.class);
                                    startActivity(intent);
                                }
                            }).setNegativeButtonRed("哦NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // 放弃草稿：删除草稿目录后重新编辑
                                    String draft_path = AppConfig.productDir + UserInfo.getInstance().getUserId() + File.separator + "draft" + File.separator;
                                    // For user 42 this deletes productDir + "42/draft/" before a
                                    // fresh edit starts.
                                    FileUtil.deleteFiles(new File(draft_path));
                                    // The editor gets a new item with only the ziku id and name
                                    // copied from the loaded order, not the order item itself.
                                    MainMyFontsWrittenItem font = new MainMyFontsWrittenItem();
                                    font.setZiku_id(OrderDetailActivity.this.font.getZiku_id());
                                    font.setZiku_name(OrderDetailActivity.this.font.getZiku_name());
                                    startActivity(new Intent(OrderDetailActivity.this, ProductEditActivity.class).putExtra("font", font));
                                }
                            }, true)
                            .setCancelable(true).build();
                    dialog.show();
                } else {
                    // With no draft, editing starts directly with the same two fields.
                    MainMyFontsWrittenItem font = new MainMyFontsWrittenItem();
                    font.setZiku_id(this.font.getZiku_id());
                    font.setZiku_name(this.font.getZiku_name());
                    startActivity(new Intent(this, ProductEditActivity.class).putExtra("font", font));
                }
                break;
            case R.id.ll_font_detail_entrance:
                // Opens the font's page using the owner's id and name from the loaded order.
                FontDetailActivity.launch(this, font.getZiku_id(), font.getZiku_name(), font.user_id, font.user_name, 0, null);
                break;
        }
    }


    private void showWaiting() {
        // All four show* methods switch the same six views, so exactly one of the waiting,
        // no-network, load-failed and content panels is visible, while the deleted panel stays
        // hidden. Exceptions are printed rather than thrown.
        try {
            noNetView.setVisibility(View.GONE);
            dataBadView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            contactLayout.setVisibility(View.GONE);
            waitingView.setVisibility(View.VISIBLE);
            deletedView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNoNet() {
        try {
            noNetView.setVisibility(View.VISIBLE);
            dataBadView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            contactLayout.setVisibility(View.GONE);
            waitingView.setVisibility(View.GONE);
            deletedView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDataBad() {
        try {
            noNetView.setVisibility(View.GONE);
            dataBadView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            contactLayout.setVisibility(View.GONE);
            waitingView.setVisibility(View.GONE);
            deletedView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showContent() {
        try {
            noNetView.setVisibility(View.GONE);
            dataBadView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            contactLayout.setVisibility(View.VISIBLE);
            waitingView.setVisibility(View.GONE);
            deletedView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
