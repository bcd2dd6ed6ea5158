/*
 * Shows one message list at a time, switched by four tab views. The chosen tab decides the adapter
 * and the message type sent to MessageApiClient. All tabs share the single items list, which
 * selectTab empties before a fresh load. loadMessages fetches a page; on a refresh it records the
 * newest item and zeroes the unread count in preferences, under keys that end with the user id,
 * then posts MessageEventRefresh so other screens can update. A serial number discards replies
 * from requests that a later request has replaced.
 */
package com.dalnezo.makefont.main.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commbean.MessageListItem;
import com.dalnezo.makefont.commutil.PreferencesUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Messages, in four tabs: 1 assistant, 2 font making, 3 likes, 4 follows. Viewing a tab stores its
 * newest item (the main screen sends it with the unread-count request) and clears its count.
 */
public class ActivityMessage extends BaseActivity implements View.OnClickListener {

    /**
     * Both key arrays are indexed by message type minus one and followed by the user id, so each
     * account keeps its own values.
     */
    private static final String[] FIRST_KEYS = {"msg_assistant_first_item_date", "msg_font_make_first_item_id",
            "msg_like_first_item_id", "msg_follow_first_item_date"};
    private static final String[] COUNT_KEYS = {"msg_assistant_new_count", "msg_font_make_new_count",
            "msg_like_new_count", "msg_follow_new_count"};
    private static final int[] TAB_IDS = {R.id.tv_message_tab_assistant, R.id.tv_message_tab_font,
            R.id.tv_message_tab_like, R.id.tv_message_tab_follow};

    private XRecyclerView listView;
    private View emptyView;
    private final ArrayList<MessageListItem> items = new ArrayList<>();
    private int msgType = 1;
    /**
     * Raised by every load. A callback whose captured serial no longer matches was overtaken by a
     * newer load or a tab switch, and it is ignored.
     */
    private int requestSerial;
    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        findViewById(R.id.iv_message_back).setOnClickListener(this);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        emptyView = findViewById(R.id.tv_message_empty);
        listView = (XRecyclerView) findViewById(R.id.rv_message);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadMessages(true);
            }

            @Override
            public void onLoadMore() {
                loadMessages(false);
            }
        });
        selectTab(1);
    }

    private void selectTab(int type) {
        msgType = type;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == type - 1);
        }
        switch (type) {
            case 2:
                MessageAdapter2 fontAdapter = new MessageAdapter2(this);
                fontAdapter.setItems(items);
                adapter = fontAdapter;
                break;
            case 3:
                LikeMessageAdapter likeAdapter = new LikeMessageAdapter(this);
                likeAdapter.setItems(items);
                adapter = likeAdapter;
                break;
            case 4:
                FollowMessageAdapter followAdapter = new FollowMessageAdapter(this);
                followAdapter.setItems(items);
                adapter = followAdapter;
                break;
            default:
                MessageAdapter assistantAdapter = new MessageAdapter(this);
                assistantAdapter.setItems(items);
                adapter = assistantAdapter;
                break;
        }
        // Cleared before the new adapter is attached, so the previous tab's rows never appear in
        // it.
        items.clear();
        listView.setAdapter(adapter);
        loadMessages(true);
    }

    /**
     * Pages 2 and 3 continue from the last item's id, page 4 from its date; the assistant list has
     * one page.
     */
    private void loadMessages(final boolean refresh) {
        final int type = msgType;
        // The type is captured as well, so the reply is stored under the tab that asked for it.
        final int serial = ++requestSerial;
        String cursor = "";
        // A refresh, or a load when nothing is listed yet, sends an empty cursor to fetch the
        // first page.
        if (!refresh && !items.isEmpty()) {
            MessageListItem last = items.get(items.size() - 1);
            cursor = type == 4 ? last.date : "" + last.id;
        }
        final String uid = "" + UserInfo.getInstance().getUserId();
        MessageApiClient.getInstance().getMessageList(uid, type, cursor, new ResultCallback<ArrayList<MessageListItem>>() {
            @Override
            public void onSuccess(ArrayList<MessageListItem> list) {
                if (serial != requestSerial || isFinishing()) return;
                // Both spinners are stopped, whichever kind of load this was.
                listView.refreshComplete();
                listView.loadMoreComplete();
                if (refresh) {
                    items.clear();
                    if (!list.isEmpty()) {
                        MessageListItem first = list.get(0);
                        // Tabs 1 and 4 store the newest item's date; tabs 2 and 3 store its id.
                        PreferencesUtil.putString(ActivityMessage.this, FIRST_KEYS[type - 1] + uid,
                                type == 1 || type == 4 ? first.date : "" + first.id);
                    }
                    PreferencesUtil.putInt(ActivityMessage.this, COUNT_KEYS[type - 1] + uid, 0);
                    EventBus.getDefault().post(new MessageEventRefresh(MessageEventRefresh.TYPE_UPDATE_MAIN_MESSAGE, type));
                }
                items.addAll(list);
                // A page shorter than 20 ends the list: 20 items allow another load-more, 13 do
                // not. The assistant tab is always treated as finished, so it never pages.
                listView.setNoMore(type == 1 || list.size() < 20);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String errorMsg) {
                // A failure keeps the current rows; only the empty view is updated.
                if (serial != requestSerial || isFinishing()) return;
                listView.refreshComplete();
                listView.loadMoreComplete();
                ToastUtil.showRes(R.string.network_bad);
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_message_back) {
            finish();
            return;
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Tapping the tab that is already shown does nothing, so its list is not reloaded.
            if (v.getId() == TAB_IDS[i] && msgType != i + 1) {
                selectTab(i + 1);
            }
        }
    }
}
