/*
 * Lists fonts stored on the device that belong to users other than the current one, after removing
 * entries whose font file no longer exists from both the list and LocalFontDao. The list is shown
 * in a RecyclerView through LocalFontAdapter, which reports item actions back here: delete one
 * font, open its detail screen, or a change in selection. A manage toggle puts every item into
 * edit mode and shows a delete bar, which is enabled only while something is selected. Confirming
 * deletes each selected font's file and record. Without a network only a retry placeholder is
 * shown, and it rechecks after 500 ms.
 */
package com.dalnezo.makefont.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.createrttf.database.LocalFontDao;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import java.io.File;
import java.util.ArrayList;

public class ActivityLocalFont extends BaseActivity implements View.OnClickListener {

    private TextView managerText;
    private View titleWarnView;
    private TextView deleteText;
    private View progressLayout;
    private View contentView;
    private View emptyView;
    private View noNetworkView;

    private LocalFontAdapter fontAdapter;
    private ArrayList<FontDetailItem> fontList;
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initViews, because the adapter and the visibility logic there read
        // fontList.
        setupSlidingPane();
        initViews();
    }

    private void setupSlidingPane() {
        fontList = LocalFontDao.getInstance().getOtherUsersFonts(UserInfo.getInstance().getUserId() + "");
        // Walks from the end so that removing an entry doesn't shift the ones not yet visited. For
        // example, removing index 3 of 5 leaves indexes 0–2 unchanged for the next steps.
        for (int i = fontList.size() - 1; i >= 0; i--) {//排除删除文件不存在的数据
            FontDetailItem item = fontList.get(i);
            // Every loaded item is marked as not the viewer's own before it is shown.
            item.setSelf(false);
            File file = new File(item.getFontLocalPath());
            if (!file.exists()) {
                fontList.remove(item);
                LocalFontDao.getInstance().deleteFont(UserInfo.getInstance().getUserId() + "", item);
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_local_font);
        setViewMarginBottomToFixNavigationBar(findViewById(R.id.activity_local_font_content));
        findViewById(R.id.activity_local_font_back).setOnClickListener(this);
        titleWarnView = findViewById(R.id.activity_local_font_title_warn);
        managerText = (TextView) findViewById(R.id.activity_local_font_manager);
        managerText.setOnClickListener(this);
        deleteText = (TextView) findViewById(R.id.activity_local_delete);
        deleteText.setOnClickListener(this);
        progressLayout = findViewById(R.id.activity_local_font_progress_layout);
        contentView = findViewById(R.id.activity_local_font_content);
        emptyView = findViewById(R.id.activity_local_nothing);
        noNetworkView = findViewById(R.id.activity_local_font_no_network);
        noNetworkView.setOnClickListener(this);

        RecyclerView rv = (RecyclerView) findViewById(R.id.activity_local_font_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        fontAdapter = new LocalFontAdapter();
        fontAdapter.setFontList(fontList);
        fontAdapter.setItemActionListener(adapterListener);
        rv.setAdapter(fontAdapter);

        updateNetworkView();
    }

    /**
     * Offline, this hides the title warning, manage button, list and empty view, leaving only the
     * placeholder. Online, it hands off to updateEmptyState.
     */
    private void updateNetworkView() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            noNetworkView.setVisibility(View.VISIBLE);
            titleWarnView.setVisibility(View.GONE);
            managerText.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            updateEmptyState();
        }
    }

    private void updateEmptyState() {
        // An empty list hides everything but emptyView. Any entries show the list, the manage
        // button and the title warning instead.
        titleWarnView.setVisibility(fontList.size() == 0 ? View.GONE : View.VISIBLE);
        managerText.setVisibility(fontList.size() == 0 ? View.GONE : View.VISIBLE);
        contentView.setVisibility(fontList.size() == 0 ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(fontList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private LocalFontAdapter.ItemActionListener adapterListener = new LocalFontAdapter.ItemActionListener() {
        @Override
        public void onItemAction(FontDetailItem item, int action) {
            // Action 2 deletes this item, action 3 opens its FontDetailActivity, and action 1
            // recomputes the delete bar after a selection change.
            switch (action) {
                case 2:
                    deleteFont(item);
                    updateEmptyState();
                    break;
                case 3:
                    FontDetailActivity.launch(ActivityLocalFont.this, String.valueOf(item.getZiku_id()), item.getZiku_name(),
                            item.getCreateUserId(), item.getOwner_name(), item.getAct_id(), item.getAct_name());
                    break;
                case 1:
                    // The delete bar is enabled, white with red text, as soon as one item is
                    // selected. With none selected it is disabled and greyed out.
                    boolean select = false;
                    for (FontDetailItem fontItem : fontList) {
                        if (fontItem.isSelected()) {
                            select = true;
                            break;
                        }
                    }
                    if (!select) {
                        deleteText.setEnabled(false);
                        deleteText.setBackgroundColor(Color.parseColor("#EAEAEA"));
                        deleteText.setTextColor(Color.parseColor("#B2B2B2"));
                    } else {
                        deleteText.setEnabled(true);
                        deleteText.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        deleteText.setTextColor(Color.parseColor("#FA533D"));
                    }
                    break;
            }
        }
    };

    /**
     * The item leaves the list whether or not the file delete succeeds, but its LocalFontDao
     * record is removed only when File.delete returns true.
     */
    private void deleteFont(FontDetailItem item) {
        fontList.remove(item);

        File file = new File(item.getFontLocalPath());
        if (file.delete()) {
            LocalFontDao.getInstance().deleteFont(UserInfo.getInstance().getUserId() + "", item);
        } else {
            Log.e("cyl", "delete fail");
        }
    }

    private void showDeleteDialog() {
        // Cancel only dismisses. Confirm deletes every selected font, then refreshes the adapter
        // and the empty state.
        ConfirmDialog confirmDialog = new ConfirmDialog.ConfirmDialogBuilder(this)
                .setTitleRes(R.string.tip_dlg_title)
                .setMessage("确认删除这些字体么?", Gravity.CENTER)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                })
                .setPositiveButtonRed("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        // Iterates backwards because deleteFont removes entries from fontList
                        // during the loop.
                        for (int i = fontList.size() - 1; i >= 0; i--) {
                            FontDetailItem item = fontList.get(i);
                            if (item.isSelected()) {
                                deleteFont(item);
                            }
                        }
                        // The adapter is given the list again and fully refreshed, since several
                        // rows may have gone.
                        fontAdapter.setFontList(fontList);
                        fontAdapter.notifyDataSetChanged();
                        updateEmptyState();
                    }
                }, true)
                .setCancelable(true).build();
        confirmDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_local_font_back:
                onBackPressed();
                break;
            case R.id.activity_local_font_manager:
                // Each toggle clears every item's selection, so entering or leaving manage mode
                // starts with nothing selected.
                editMode = !editMode;
                managerText.setText(editMode ? "完成" : "管理");
                deleteText.setVisibility(editMode ? View.VISIBLE : View.GONE);
                for (FontDetailItem fontDetailItem : fontList) {
                    fontDetailItem.setEdit(editMode);
                    fontDetailItem.setSelected(false);
                }
                fontAdapter.setFontList(fontList);
                fontAdapter.notifyDataSetChanged();
                break;
            case R.id.activity_local_delete:
                showDeleteDialog();
                break;
            case R.id.activity_local_font_no_network:
                // Shows the progress layout, then after 500 ms hides it and rechecks connectivity
                // through updateNetworkView.
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                        updateNetworkView();
                    }
                }, 500);
                break;
        }
    }

    @Override
    protected boolean enableSlidingPane() {
        return true;
    }
}
