/*
 * Feeds a RecyclerView with user search results: position 0 is always a header row and every later
 * position is a user row, both read from the single list passed to setUsers. The first element
 * therefore serves only to carry the header flags showNoFontTip and isNormalData. The caller sets
 * the search text, tip keyword and list before binding. Tapping a row opens that user's home page.
 * Tapping the relation icon follows at once, or unfollows after a confirmation dialog, through
 * followUser, which sends the request via FriendManager and on success posts a MessageEventRefresh
 * on EventBus instead of editing the list.
 */
package com.dalnezo.makefont.main.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FavorStateBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.SearchResultUsers;
import com.dalnezo.makefont.main.api.FollowCallback;
import com.dalnezo.makefont.main.api.FriendManager;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityHomePage;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

public class SearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shown only in the header's no-result tip, where it may be cut to fit the screen. It must be
     * set before a header with showNoFontTip is bound.
     */
    private String searchText;
    private List<SearchResultUsers.SearchResultUser> users;
    private Context context;
    /**
     * True while a follow or unfollow request is pending. followUser returns early while it is
     * set, and the UI-thread callback clears it.
     */
    private boolean loading;
    private int screenWidth;
    /**
     * The size_16 dimension in pixels, used in the header as the estimated width of one character.
     */
    private int padding;
    /**
     * Screen width less the width_250 dimension, applied as the fixed width of every user name
     * view when its holder is built.
     */
    private int nameWidth;

    SearchUserAdapter(Context context) {
        this.context = context;
        loading = false;
        padding = (int) context.getResources().getDimension(R.dimen.size_16);
        screenWidth = ScreenUtil.getScreenWidth(context);
        nameWidth = screenWidth - (int) context.getResources().getDimension(R.dimen.width_250);
    }

    void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Inserted into the header's list tip when the first element has isNormalData set.
     */
    private String tipKeyword;

    void setTipKeyword(String tipKeyword) {
        this.tipKeyword = tipKeyword;
    }

    /**
     * Keeps the given list itself and does not notify the RecyclerView, so the caller triggers the
     * refresh after this call.
     */
    void setUsers(List<SearchResultUsers.SearchResultUser> users) {
        this.users = users;
    }

    @Override
    public int getItemCount() {
        // The count includes the header, because the header occupies users.get(0); a one-element
        // list shows only the header. The list must be set before the RecyclerView asks for the
        // count.
        return users.size();
    }

    private final int TYPE_HEADER = 1;
    private final int TYPE_USER = 2;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whatever the data holds.
        return position == 0 ? TYPE_HEADER : TYPE_USER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_HEADER:
                View userHeaderView = inflater.inflate(R.layout.search_header_item, parent, false);
                holder = new HeaderViewHolder(userHeaderView);
                break;
            case TYPE_USER:
                View userItemView = inflater.inflate(R.layout.search_user_item, parent, false);
                holder = new UserViewHolder(userItemView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For the header this is the first list element, read only for its flags.
        final SearchResultUsers.SearchResultUser user = users.get(position);

        if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            if (user.showNoFontTip) {
                headerViewHolder.noDataText.setVisibility(View.VISIBLE);
                String keyword = searchText;
                // Treats each character as padding pixels wide and reserves 12 characters for the
                // text around the keyword. With screenWidth 1080 and padding 48, a keyword of 11
                // or more characters is cut: 1080 / 48 - 13 gives 9 by integer division, so the
                // first 9 characters plus "..." are shown.
                if (screenWidth < padding * (searchText.length() + 12)) {
                    int index = screenWidth / padding - 13;
                    keyword = searchText.substring(0, index) + "...";
                }
                headerViewHolder.noDataText.setText(context.getString(R.string.search_no_data_tips, keyword, "用户"));
            } else {
                headerViewHolder.noDataText.setVisibility(View.GONE);
            }
            // With no user rows after the header, the list tip is hidden.
            headerViewHolder.listTipText.setVisibility(getItemCount() == 1 ? View.GONE : View.VISIBLE);
            // isNormalData picks between the tip naming tipKeyword and the recommendation tip.
            if (user.isNormalData) {
                headerViewHolder.listTipText.setText(context.getString(R.string.search_font_data_tips, "用户", tipKeyword));
            } else {
                headerViewHolder.listTipText.setText(context.getString(R.string.search__data_recommend_tips));
            }
        } else if (holder instanceof UserViewHolder) {
            final UserViewHolder userViewHolder = (UserViewHolder) holder;
            ImageLoadUtils.displayImageWithResId(context, userViewHolder.avatarImage, user.userHeadImage, R.drawable.font_owner_avatar_default);

            userViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps that AppUtil reports as rapid repeats.
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    // userId is a string parsed to an int, both for the target extra and to decide
                    // isSelf against the logged-in user's id.
                    Intent intent = new Intent(context, ActivityHomePage.class)
                            .putExtra("isSelf", Integer.parseInt(user.userId) == UserInfo.getInstance().getUserId())
                            .putExtra("targetUserId", Integer.parseInt(user.userId));
                    context.startActivity(intent);
                }
            });

            // An empty name is still written as "" so a recycled holder does not keep the previous
            // user's name.
            if (!StringUtil.isEmpty(user.userName)) {
                userViewHolder.userNameText.setText(user.userName);
            } else {
                userViewHolder.userNameText.setText("");
            }
            // The count is turned into a string and parsed back by formatFontCount, which prefixes
            // a fixed label.
            String fontCount = formatFontCount("" + user.fontCount);
            userViewHolder.fontCountText.setText(fontCount);
            String fansCount = formatFanCount("" + user.userFollowCount);
            userViewHolder.fansCountText.setText(fansCount);

            // An empty result means no signature or the fixed default text, and the sign view is
            // then hidden.
            String signData = filterSign(user.userSign);
            if (signData.equalsIgnoreCase("")) {
                userViewHolder.signText.setVisibility(View.GONE);
            } else {
                userViewHolder.signText.setVisibility(View.VISIBLE);
                userViewHolder.signText.setText(signData);
            }

            // The logged-in user's own row gets no relation icon.
            if (!(Integer.parseInt(user.userId) == UserInfo.getInstance().getUserId())) {
                userViewHolder.relationIcon.setVisibility(View.VISIBLE);
            } else {
                userViewHolder.relationIcon.setVisibility(View.GONE);
            }

            // States "1" and "2" each get their own icon. Any other value, null included, is
            // rewritten to "0" on the list item, so the click handler below treats it as not
            // followed.
            if ("1".equals(user.followState)) {
                userViewHolder.relationIcon.setImageResource(R.drawable.concern_favor_pic);
            } else if ("2".equals(user.followState)) {
                userViewHolder.relationIcon.setImageResource(R.drawable.mutul_concern_pic);
            } else {
                user.followState = "0";
                userViewHolder.relationIcon.setImageResource(R.drawable.add_favor_pic);
            }

            // Reads user.followState at click time. "0" sends a follow request at once; any other
            // state asks for confirmation and then calls followUser with "1". The state passed is
            // the one before the change.
            userViewHolder.relationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) return;
                    if ("0".equals(user.followState)) {
                        followUser(user.userId + "", "0");
                    } else {
                        new ConfirmDialog.ConfirmDialogBuilder(context)
                                .setMessage("您确定取消关注吗？", Gravity.CENTER_HORIZONTAL)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        followUser(user.userId + "", "1");
                                    }
                                })
                                .setCancelable(false)
                                .setDismissOnBack(false)
                                .build().show();
                    }
                }
            });
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView noDataText;
        TextView listTipText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            noDataText = (TextView) itemView.findViewById(R.id.tv_no_data);
            listTipText = (TextView) itemView.findViewById(R.id.tv_list_data_tips);
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        ImageView avatarImage;
        TextView userNameText;
        TextView fontCountText;
        TextView fansCountText;
        TextView signText;
        ImageView relationIcon;

        UserViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.lv_item);
            avatarImage = (ImageView) itemView.findViewById(R.id.img_portrait);
            userNameText = (TextView) itemView.findViewById(R.id.tv_user_name);
            ViewGroup.LayoutParams params = userNameText.getLayoutParams();
            params.width = nameWidth;
            userNameText.setLayoutParams(params);
            relationIcon = (ImageView) itemView.findViewById(R.id.relation_iv);
            fontCountText = (TextView) itemView.findViewById(R.id.item_search_font_count);
            fansCountText = (TextView) itemView.findViewById(R.id.item_search_fans_count);
            signText = (TextView) itemView.findViewById(R.id.tv_search_sign);
        }
    }

    /**
     * An empty string gives 0; otherwise the value is parsed as an int and prefixed with a fixed
     * label.
     */
    private String formatFontCount(String count) {
        int countNum = !StringUtil.isEmpty(count) ? Integer.valueOf(count) : 0;
        return "字体 " + countNum;
    }

    /**
     * Counts of 100000 and up are shown in units of ten thousand with one decimal and a "W"
     * suffix; smaller counts are shown whole. 123456 gives "12.3" and then "12.3W". 150000 gives
     * "15.0", loses its zero and then its dot, and ends as "15W".
     */
    private String formatFanCount(String count) {
        int countNum = !TextUtils.isEmpty(count) ? Integer.valueOf(count) : 0;
        if (countNum >= 100000) {
            String result = String.format(Locale.getDefault(), "%.1f", countNum / 10000.0);
            // Stripping runs only when the formatted text holds a dot after its first character.
            if (result.indexOf(".") > 0) {
                result = result.replaceAll("0+?$", "");//去掉多余的0
                result = result.replaceAll("[.]$", "");//如最后一位是.则去掉
            }
            return "粉丝 " + result + "W";
        } else {
            return "粉丝 " + countNum;
        }
    }

    /**
     * Returns an empty string for an empty signature and for one fixed default text, so the caller
     * can hide the view.
     */
    private String filterSign(String sign) {
        if (StringUtil.isEmpty(sign) || "我不想说话，我只想写字".equals(sign)) {
            return "";
        }
        return sign;
    }

    /**
     * Sends a follow change for userId on behalf of the logged-in user, or shows a network toast
     * when offline. followState is the state before the change and chooses which failure toast
     * appears.
     */
    private void followUser(final String userId, final String followState) {
        if (NetworkUtil.isNetworkConnected(context)) {
            // A second call while a request is pending is dropped without a message.
            if (loading) return;
            loading = true;
            int selfId = UserInfo.getInstance().getUserId();
            FriendManager.getInstance().updateRelationShip(selfId + "", userId, followState, new FollowCallback() {
                @Override
                public void onFavorStateResult(final boolean success, final FavorStateBean result) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                            // Success needs the success flag, a non-null result and result code 0.
                            // The new state in gz_state goes out on EventBus with code 3 and the
                            // user id; the adapter does not change the item's followState here.
                            if (success && result != null && result.result == 0) {
                                Logger.logError("qHp", "result.gz_state = " + result.gz_state);
                                EventBus.getDefault().post(new MessageEventRefresh(3, userId, result.gz_state));
                            } else {
                                // "0" means a follow was attempted, so the follow failure toast
                                // appears; otherwise the unfollow failure toast.
                                if ("0".equalsIgnoreCase(followState)) {
                                    ToastUtil.showIn(context, "关注失败，请稍后再试", ToastUtil.defaultDuration);
                                } else {
                                    ToastUtil.showIn(context, "取消关注失败，请稍后再试", ToastUtil.defaultDuration);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtil.showResIn(context, R.string.network_bad, ToastUtil.defaultDuration);
        }
    }
}
