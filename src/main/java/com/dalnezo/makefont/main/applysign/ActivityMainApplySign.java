/*
 * Shows the current user's fonts in a list where each row has an apply button; the list is loaded
 * once when the screen is created. The fonts list backs the adapter: the load callback replaces
 * its contents, and the empty text shows when nothing came back or the load failed. Tapping a
 * row's button calls apply for that position. apply uses the applying flag to block overlapping
 * requests and, on success, marks the font as applied locally so its row becomes disabled.
 */
package com.dalnezo.makefont.main.applysign;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commview.ToastUtil;

import java.util.ArrayList;

/**
 * 申请签约: lists the user's fonts (g_usersignlist) and applies one for signing (apply_sign).
 * is_sign 1 marks a font already applied.
 */
public class ActivityMainApplySign extends BaseActivity implements View.OnClickListener {

    private final ArrayList<FontListItem> fonts = new ArrayList<>();
    private TextView emptyText;
    /**
     * True while an apply request is in flight. It is set before the request and cleared in both
     * callbacks, so further taps are ignored until a result arrives.
     */
    private boolean applying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_apply_sign);
        findViewById(R.id.iv_apply_sign_back).setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.tv_apply_sign_empty);
        ((ListView) findViewById(R.id.lv_apply_sign)).setAdapter(adapter);
        FontApiClient.getInstance().getUserFontList(UserInfo.getInstance().getUserId(), new ResultCallback<ArrayList<FontListItem>>() {
            @Override
            public void onSuccess(ArrayList<FontListItem> list) {
                // Clearing before adding means a repeated load replaces the list instead of
                // appending to it.
                fonts.clear();
                fonts.addAll(list);
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(fonts.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String errorMsg) {
                emptyText.setVisibility(View.VISIBLE);
                ToastUtil.showRes(R.string.network_bad);
            }
        });
    }

    private void apply(final int position) {
        if (applying) return;
        applying = true;
        FontApiClient.getInstance().getFontListItem(UserInfo.getInstance().getUserId(), fonts.get(position).ziku_id, new ResultCallback<FontListItem>() {
            @Override
            public void onSuccess(FontListItem item) {
                applying = false;
                // Only the local copy changes. The row redraws as applied without reloading the
                // list.
                fonts.get(position).is_sign = 1;
                adapter.notifyDataSetChanged();
                ToastUtil.show("申请已提交");
            }

            @Override
            public void onFailure(String errorMsg) {
                applying = false;
                ToastUtil.show("申请失败，请稍后再试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * This is a field initializer, so the adapter already exists when onCreate attaches it to the
     * ListView.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return fonts.size();
        }

        @Override
        public Object getItem(int position) {
            return fonts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_apply_sign, parent, false);
            }
            FontListItem item = fonts.get(position);
            ((TextView) convertView.findViewById(R.id.tv_apply_sign_name)).setText(item.ziku_name);
            TextView stateText = (TextView) convertView.findViewById(R.id.tv_apply_sign_state);
            boolean applied = item.is_sign == 1;
            stateText.setText(applied ? "已申请" : "申请签约");
            stateText.setEnabled(!applied);
            // Rows are recycled, so a new listener is set on every bind; capturing position ties
            // the tap to the font shown in that row. AppUtil.isRapidClick must return false before
            // apply is called.
            stateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtil.isRapidClick()) apply(position);
                }
            });
            return convertView;
        }
    };
}
