/*
 * A RecyclerView adapter for font cards. It keeps its own copy of the item list and works out,
 * once in the constructor, image and badge sizes from the screen width that every view holder then
 * reads. Binding fills the author row, cover, follow icon, like state and counts, and sets click
 * handlers that open the author page or the font detail screen. A like goes through
 * `FontApiClient` and updates the bound item, while follow changes go through `FriendManager` and
 * are only announced as `MessageEventRefresh` posts on EventBus. One adapter-wide flag lets only
 * one like request be in flight at a time.
 */
package com.dalnezo.makefont.main.olddeprecated;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.FavorStateBean;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.api.FollowCallback;
import com.dalnezo.makefont.main.api.FriendManager;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HotFontAdapter extends RecyclerView.Adapter<HotFontAdapter.HotFontViewHolder> {

    /**
     * A private copy, so later changes to the caller's list show up only through `setItems`.
     */
    private List<FontListItem> items = new ArrayList<>();
    private Context context;
    private int screenWidth, imageHeight;
    /**
     * Shared by every row: while one like request is pending, taps on the like button of any row
     * are ignored. Both callbacks reset it.
     */
    private boolean zanInProgress = false;
    private int tagRightMargin;
    private int tagTopMargin;
    private boolean isNewTab;
    private int nameMaxWidth;

    HotFontAdapter(List<FontListItem> items, boolean isNewTab) {
        this.items.clear();
        this.items.addAll(items);
        screenWidth = MainApplication.getInstance().getScreenWidth();
        // The cover height is the width less 48 dp, divided by 1.7263158. For example, a 1080 px
        // screen at density 3 gives (1080 - 144) / 1.7263158 ≈ 542.2, truncated to 542 px.
        imageHeight = (int) ((screenWidth - DensityUtil.dp2px(48)) / 1.7263158d);
        // The badge right margin is worked out in dp: the width in dp minus 48, times 10/328,
        // rounded, plus 24. A 360 dp screen gives 312 * 10 / 328 ≈ 9.51, rounding to 10, so 34 dp.
        tagRightMargin = DensityUtil.dp2px(Math.round((screenWidth / MainApplication.getInstance().getResources().getDisplayMetrics().density - 48) * 10 / 328) + 24);
        // The integer division happens before the 6 dp is subtracted. At density 3, where 34 dp is
        // 102 px, this gives 34 - 18 = 16 px.
        tagTopMargin = (int) (tagRightMargin / 3 - ScreenUtil.dp2px(6.0f));
        this.isNewTab = isNewTab;

        // Leaves 184 dp of the row for the avatar, icons and other views beside the name.
        nameMaxWidth = MainApplication.getInstance().getScreenWidth() - DensityUtil.dp2px(184);
    }

    /**
     * Replaces the contents and the tab mode but notifies no observers, so the caller must trigger
     * the redraw.
     */
    void setItems(List<FontListItem> items, boolean isNewTab) {
        this.items.clear();
        this.items.addAll(items);
        this.isNewTab = isNewTab;
    }

    @Override
    public HotFontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first parent's context is kept and used by every later bind, dialog, toast and
        // activity launch. `updateFollowState` casts it to `Activity`.
        if (context == null) {
            context = parent.getContext();
        }
        View v = LayoutInflater.from(context).inflate(R.layout.font_hot_item, parent, false);
        HotFontViewHolder holder = new HotFontViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(HotFontViewHolder holder, final int position) {
        final FontListItem item = items.get(position);
        // The tag lets `requestDianZan` find which item a holder shows when the request starts,
        // and whether it still shows that item when the reply arrives.
        holder.itemView.setTag(R.id.adapter_item_object, item);
        LinearLayout.LayoutParams llParam = (LinearLayout.LayoutParams) holder.userLayout.getLayoutParams();
        // Only the first row gets the smaller top gap.
        if (position == 0) {
            llParam.topMargin = context.getResources().getDimensionPixelSize(R.dimen.width_10);
        } else {
            llParam.topMargin = context.getResources().getDimensionPixelSize(R.dimen.width_24);
        }
        holder.userLayout.setLayoutParams(llParam);
        ImageLoadUtils.displayImageWithResId(context, holder.headImage, item.user_img_url,
                R.drawable.font_owner_avatar_default);
        if (item.user_name != null && item.user_name.length() > 0) {
            holder.userNameText.setText(item.user_name);
        } else {
            holder.userNameText.setText("");
        }
        holder.ownerDateText.setText(TimeUtil.formatDate(Long.valueOf(item.date)));

        // The publish date shows only in the hot list; the new list hides it.
        holder.ownerDateText.setVisibility(isNewTab ? View.GONE : View.VISIBLE);

        ImageLoadUtils.displayImageWithResId(context, holder.fontFaceImage, item.newpic_url, R.drawable.font_bg_discovery_default);

        final int uid = Integer.parseInt(item.user_id);
        // No follow button on the user's own fonts.
        if (uid == UserInfo.getInstance().getUserId()) {
            holder.relationIcon.setVisibility(View.GONE);
        } else {
            holder.relationIcon.setVisibility(View.VISIBLE);
        }
        // State 0 and state 2 have their own icons, and every other value shows the follow icon.
        if (item.gz_state == 0) {
            holder.relationIcon.setImageResource(R.drawable.concern_favor_pic);
        } else if (item.gz_state == 2) {
            holder.relationIcon.setImageResource(R.drawable.mutul_concern_pic);
        } else {
            holder.relationIcon.setImageResource(R.drawable.add_favor_pic);
        }
        holder.relationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the item's state at click time. State 1 sends opt "0"
                // to follow at once. Every other state asks for confirmation and then sends opt
                // "1" to unfollow. The item's own state is not changed here.
                int state = item.gz_state;
                if (1 == state) {
                    updateFollowState(item.user_id + "", "0");
                    EventReporter.reportEvent(context, null, 172);
                } else {
                    new ConfirmDialog.ConfirmDialogBuilder(context)
                            .setMessage("您确定取消关注吗？", Gravity.CENTER_HORIZONTAL)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            updateFollowState(item.user_id + "", "1");
                        }
                    }).setCancelable(false).setDismissOnBack(false).build().show();
                }
            }
        });
        holder.officialIcon.setVisibility(item.is_show == 1 ? View.VISIBLE : View.GONE);
        holder.recommendIcon.setVisibility(item.is_sign == 1 ? View.VISIBLE : View.GONE);
        // An `is_zan` of "0" marks an item the user already liked; a null or other value shows it
        // as not liked.
        if (item.is_zan != null && item.is_zan.equalsIgnoreCase("0")) {
            holder.dianZanIcon.setSelected(true);
        } else {
            holder.dianZanIcon.setSelected(false);
        }
        if (item.zan_count != null) {
            // The counts must be numeric strings, since `Integer.parseInt` throws on anything
            // else.
            holder.dianZanCountText.setText(NumberFormatUtil.formatCount(Integer.parseInt(item.zan_count)));
        } else {
            holder.dianZanCountText.setText("");
        }
        if (item.view_count != null) {
            holder.downloadCountText.setText(NumberFormatUtil.formatCount(Integer.parseInt(item.view_count)));
        } else {
            holder.downloadCountText.setText("");
        }
        holder.dianZanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // already liked
                if ("0".equalsIgnoreCase(item.is_zan)) {
                    return;
                }
                if (zanInProgress) {
                    return;
                }
                // Set before the request is sent, so a second tap on any row before a reply
                // arrives is dropped.
                zanInProgress = true;
                String userId = UserInfo.getInstance().getUserId() + "";
                // holder and position are captured at bind time. The callback writes to the item
                // bound at click time and touches the views only if the holder still shows it.
                requestDianZan(holder, item.ziku_id, userId, position);
            }
        });
        holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against opening the profile twice from a quick double tap.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // The profile opens in self mode when the item's author is the signed-in user.
                context.startActivity(new Intent(context, ActivityHomePage.class)
                        .putExtra("isSelf", Integer.parseInt(item.user_id) == UserInfo.getInstance().getUserId())
                        .putExtra("targetUserId", Integer.parseInt(item.user_id)));
            }
        });
        holder.fontFaceLayout.setTag(R.id.adapter_item_object, item);
        holder.fontFaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFontDetail(item);
            }
        });
        holder.downloadNumLayout.setTag(R.id.adapter_item_object, item);
        holder.downloadNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.reportEvent(context, null, 226);
                openFontDetail(item);
            }
        });
    }

    /**
     * Both the cover and the download area lead here. The detail launch is skipped when
     * `isRapidClick(2000)` reports a rapid click, and the event id depends on the tab: 116 for the
     * new tab and 117 for the hot one.
     */
    private void openFontDetail(FontListItem item) {
        if (AppUtil.isRapidClick(2000))
            return;
        if (isNewTab) {
            EventReporter.reportEvent(context, null, 116);
        } else {
            EventReporter.reportEvent(context, null, 117);
        }
        FontDetailActivity.launch(context, item.ziku_id, item.ziku_name,
                item.user_id, item.user_name, item.act_id, item.act_name);
    }

    private void requestDianZan(final HotFontViewHolder holder, String zikuId, String userId, final int position) {
        // The item is taken from the holder's tag at request time, so the reply updates that item
        // even if the holder is rebound to another row meanwhile.
        final FontListItem zanItem = (FontListItem) holder.itemView.getTag(R.id.adapter_item_object);
        FontApiClient.getInstance().submitDianZan(zikuId, userId, new ResultCallback<DianZanBean>() {
            @Override
            public void onSuccess(DianZanBean dianZanInfo) {
                zanItem.is_zan = dianZanInfo.is_good;
                zanItem.zan_count = dianZanInfo.good_count + "";
                // The views are touched only when the holder still shows the same item, so a
                // recycled row never gets another font's count or icon.
                if (holder.itemView.getTag(R.id.adapter_item_object) == zanItem) {
                    holder.dianZanCountText.setText(NumberFormatUtil.formatCount(dianZanInfo.good_count));
                    holder.dianZanIcon.setSelected(true);
                    playScaleAnimation(holder.dianZanIcon);
                }
                // Event type 2 carries the font id and new count so other screens can update.
                EventBus.getDefault().post(new MessageEventRefresh(2, dianZanInfo.ziku_id, null, dianZanInfo.good_count));
                zanInProgress = false;
            }

            @Override
            public void onFailure(String errMsg) {
                ToastUtil.showRes(R.string.network_bad);
                zanInProgress = false;
            }
        });
    }

    private void updateFollowState(String userId, String opt) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            String hostUserId = UserInfo.getInstance().getUserId() + "";
            FriendManager.getInstance().updateRelationShip(hostUserId, userId, opt, new FollowCallback() {
                @Override
                public void onFavorStateResult(boolean success, final FavorStateBean favorStateBean) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs both a delivered bean and a `result` of 0. Only then
                            // is the new `gz_state` posted as event type 3 for the lists to
                            // redraw, since this adapter changes no item itself. The failure toast
                            // wording follows `opt`: "0" for follow and otherwise unfollow.
                            if (success && favorStateBean != null && favorStateBean.result == 0) {
                                EventBus.getDefault().post(new MessageEventRefresh(3, userId, favorStateBean.gz_state));
                            } else {
                                if ("0".equalsIgnoreCase(opt)) {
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

    /**
     * Pulses the icon to 1.3x and back on both axes together over 300 ms.
     */
    private void playScaleAnimation(ImageView imageView) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animatorx = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 1.3f, 1.0f);
        ObjectAnimator animatory = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 1.3f, 1.0f);
        set.setDuration(300);
        set.setInterpolator(new AccelerateInterpolator());
        set.play(animatorx).with(animatory);
        set.start();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner, non-static class, so it can read the sizes the adapter worked out in its
     * constructor.
     */
    public class HotFontViewHolder extends RecyclerView.ViewHolder {
        private View userLayout, userInfoLayout;
        private ImageView headImage;
        private TextView userNameText;
        private TextView ownerDateText;
        private View fontFaceLayout;
        private ImageView fontFaceImage;
        private ImageView officialIcon;
        private ImageView relationIcon;
        private ImageView recommendIcon;
        private LinearLayout tagLayout;
        private LinearLayout downloadNumLayout;
        private LinearLayout dianZanLayout;
        private ImageView dianZanIcon;
        private TextView dianZanCountText;
        private TextView downloadCountText;

        HotFontViewHolder(View view) {
            super(view);
            userLayout = view.findViewById(R.id.hot_user_layout);
            userInfoLayout = view.findViewById(R.id.hot_user_info_layout);
            headImage = (ImageView) view.findViewById(R.id.hot_head_iv);
            userNameText = (TextView) view.findViewById(R.id.hot_user_name_tv);
            ownerDateText = (TextView) view.findViewById(R.id.hot_font_owner_date);
            userNameText.setMaxWidth(nameMaxWidth);
            fontFaceLayout = view.findViewById(R.id.hot_font_face_layout);
            fontFaceImage = (ImageView) view.findViewById(R.id.hot_font_face_iv);
            // The cover spans the full screen width and may grow in height only up to
            // `imageHeight`.
            int itemWidth = screenWidth;
            ViewGroup.LayoutParams params = fontFaceImage.getLayoutParams();
            params.width = itemWidth;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            fontFaceImage.setLayoutParams(params);
            fontFaceImage.setMaxWidth(itemWidth);
            fontFaceImage.setMaxHeight(imageHeight);
            relationIcon = (ImageView) view.findViewById(R.id.relation_iv);
            officialIcon = (ImageView) view.findViewById(R.id.hot_iv_official);
            recommendIcon = (ImageView) view.findViewById(R.id.hot_iv_recommend);
            tagLayout = (LinearLayout) view.findViewById(R.id.hot_iv_tag_layout);
            // The badge margins are set once per holder, not per bind, because they depend only on
            // the screen width.
            RelativeLayout.LayoutParams tagParam = (RelativeLayout.LayoutParams) tagLayout.getLayoutParams();
            tagParam.setMargins(0, tagTopMargin, tagRightMargin, 0);
            tagLayout.setLayoutParams(tagParam);
            downloadNumLayout = (LinearLayout) view.findViewById(R.id.hot_download_num_layout);
            dianZanLayout = (LinearLayout) view.findViewById(R.id.hot_ll_dian_zan);
            dianZanIcon = (ImageView) view.findViewById(R.id.hot_dian_zan_iv);
            dianZanCountText = (TextView) view.findViewById(R.id.hot_dian_zan_num_tv);
            downloadCountText = (TextView) view.findViewById(R.id.hot_down_load_num_tv);
        }
    }

}
