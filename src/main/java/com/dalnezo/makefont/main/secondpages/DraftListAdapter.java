/*
 * Fetches the product feed (list type 2) through FontApiClient into a ProductListAdapter and swaps
 * between loading, empty, no-network, error and list screens. onCreateView builds the list and
 * starts a full-screen load. Pull-to-refresh and load-more both call loadData, which refuses to
 * overlap requests through isLoading and continues paging from the id and time of the last item
 * held. dataList is what the adapter is always rebuilt from. The fragment listens on EventBus from
 * onCreate until onDestroy and applies type 2 refresh events to the item whose product_id matches.
 */
package com.dalnezo.makefont.main.secondpages;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.htmlshow.FontDraftDetailActivity;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityHomePage;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DraftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Captured from the first parent passed to onCreateViewHolder and used afterwards for image
     * loading and every activity launch.
     */
    private Context context;
    /**
     * Each element holds two entries; index 1 is null when the last row has only one.
     */
    private ArrayList<DynamicBean[]> rows = new ArrayList<>();
    /**
     * Side length in pixels applied to both images of every row, computed once from the screen
     * width.
     */
    private int imageSize;
    /**
     * Set when a like request starts and cleared in either callback; while it is set, taps on
     * every like icon in the list are ignored.
     */
    private boolean isZanPending;

    public DraftListAdapter() {
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 122 / 375 = 131760 / 375 = 351.
        imageSize = MainApplication.getInstance().getScreenWidth() * 122 / 375;
    }

    /**
     * Pairs consecutive entries: five entries give rows [0,1], [2,3], [4,null], and an empty list
     * leaves no rows. It does not notify the adapter, so callers follow it with
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<DynamicBean> list) {
        rows.clear();
        rows = new ArrayList<>();
        DynamicBean[] tips = null;
        for (int i = 0; i < list.size(); i++) {
            if (i % 2 == 0) {
                tips = new DynamicBean[2];
                tips[0] = list.get(i);
                // An odd-length list ends on an even index, so the lone last entry is added here
                // instead of waiting for a partner.
                if (i == list.size() - 1) {
                    rows.add(tips);
                }
            } else {
                // Only odd indexes reach this branch, after the preceding even index has created
                // tips.
                tips[1] = list.get(i);
                rows.add(tips);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single constant view type is enough.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        return new DraftViewHolder(inflater.inflate(R.layout.item_main_use_fonts_draft_two, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            DraftViewHolder draftHolder = (DraftViewHolder) holder;
            final DynamicBean[] bean = rows.get(position);

            // Only the first row shows the spacer view.
            draftHolder.emptyView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            bindItem(bean[0], draftHolder.leftItem, draftHolder.leftImage, draftHolder.leftHeader, draftHolder.leftFavour, draftHolder.leftInfo, draftHolder.leftName);
            if (bean[1] != null) {
                draftHolder.rightItem.setVisibility(View.VISIBLE);
                bindItem(bean[1], draftHolder.rightItem, draftHolder.rightImage, draftHolder.rightHeader, draftHolder.rightFavour, draftHolder.rightInfo, draftHolder.rightName);
            } else {
                // INVISIBLE rather than GONE keeps the right half's space, so a lone left entry
                // has the same width as in full rows.
                draftHolder.rightItem.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // A row that fails to bind is logged and left partly bound instead of failing the list.
            e.printStackTrace();
        }
    }

    /**
     * Binds one half of a row; both halves share this method by passing in their own views.
     * Listeners are replaced on each bind and capture bean, so a recycled view always acts on the
     * entry it currently shows.
     */
    private void bindItem(final DynamicBean bean, View itemView, ImageView imageView, ImageView headerView, final ImageView favourView, TextView infoView, TextView nameView) {
        // Shows the last entry of images, or the default image when images is empty.
        ImageLoadUtils.displayImageWithResId(context, imageView,
                bean.images.isEmpty() ? null : bean.images.get(bean.images.size() - 1), R.drawable.font_bg_main_default);
        ImageLoadUtils.displayImageWithResId(context, headerView, bean.user_img,
                R.drawable.font_owner_avatar_default);
        // Builds the tag text from the font name plus a second tag picked by font_type: 0 gives
        // the on-screen handwriting label, any other value the paper-scan label.
        String s = "#" + bean.ziku_name + "##";
        if (bean.font_type == 0) {
            // 手写
            s += "屏幕手写#";
        } else {
            s += "纸写扫描#";
        }
        infoView.setText(s);

        // Concatenating with an empty string makes a null user_name display as the text "null"
        // instead of throwing.
        nameView.setText("" + bean.user_name);

        favourView.setImageResource(bean.isZan() ? R.drawable.ic_fontitem_favour : R.drawable.ic_fontitem_unfavour);
        // The tag is rewritten on every bind, so after recycling the icon no longer matches an
        // entry it has stopped showing.
        favourView.setTag(bean);
        favourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries already liked ignore the tap; this listener offers no way to undo a
                // like.
                if (bean.isZan()) {
                    return;
                }
                if (isZanPending) {
                    return;
                }
                isZanPending = true;
                toggleZan(favourView, bean);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped so the detail screen is not opened twice.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                try {
                    FontDraftDetailActivity.launch(context, String.valueOf(bean.ziku_id),
                            bean.ziku_name, bean.act_id, bean.act_name, bean.ziku_bgpic, bean.user_name, bean.complete_count, bean.user_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The tag text opens the same detail screen as the image.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isRapidClick()) {
                    return;
                }
                try {
                    FontDraftDetailActivity.launch(context, String.valueOf(bean.ziku_id),
                            bean.ziku_name, bean.act_id, bean.act_name, bean.ziku_bgpic, bean.user_name, bean.complete_count, bean.user_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Both the name and the avatar lead to the author's profile.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isRapidClick()) {
                    return;
                }
                openHomePage(bean);
            }
        });

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isRapidClick()) {
                    return;
                }
                openHomePage(bean);
            }
        });
    }

    /**
     * Squares the image only when its height differs from imageSize. A freshly inflated view has
     * not been laid out, so its height is normally 0 and the size is applied.
     */
    private void adjustImageSize(ImageView imageView) {
        if (imageView.getHeight() != imageSize) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = imageSize;
            layoutParams.width = imageSize;
            imageView.requestLayout();
        }
    }

    /**
     * On success the icon changes on the view captured at tap time, if it still shows that item. A type 2 event lets both list
     * fragments update their data.
     */
    private void toggleZan(final ImageView imageView, final DynamicBean data) {
        // Both ids are turned into strings by concatenating with an empty string before being
        // sent.
        FontApiClient.getInstance().submitDianZan(data.ziku_id + "", UserInfo.getInstance().getUserId() + "", new ResultCallback<DianZanBean>() {
            @Override
            public void onSuccess(DianZanBean result) {
                Logger.logError("test", "DianZanBean   result.is_good=" + result.is_good);
                // The returned is_good string is parsed into the entry, so later binds of this
                // entry draw the liked icon.
                data.is_good = Integer.parseInt(result.is_good);
                if (imageView.getTag() == data) {
                    imageView.setImageResource(R.drawable.ic_fontitem_favour);
                    AnimationHelper.bounceScale(imageView);
                }
                // Type 2 is the event type both list fragments react to; good_count from the
                // response is carried in the event.
                EventBus.getDefault().post(new MessageEventRefresh(2, result.ziku_id, null, result.good_count));
                isZanPending = false;
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtil.showRes(R.string.network_bad);
                // Clearing here too means a failed request does not block further likes.
                isZanPending = false;
            }
        });
    }

    /**
     * Holds the views of both halves of a row, looked up once when the row is inflated.
     */
    class DraftViewHolder extends RecyclerView.ViewHolder {
        View emptyView;
        View leftItem;
        ImageView leftImage;
        TextView leftInfo;
        ImageView leftHeader;
        ImageView leftFavour;
        TextView leftName;

        View rightItem;
        ImageView rightImage;
        TextView rightInfo;
        ImageView rightHeader;
        TextView rightName;
        ImageView rightFavour;

        DraftViewHolder(View itemView) {
            super(itemView);
            emptyView = itemView.findViewById(R.id.v_empty);
            leftItem = itemView.findViewById(R.id.lv_main_one);
            leftImage = (ImageView) itemView.findViewById(R.id.iv_char_one);
            leftInfo = (TextView) itemView.findViewById(R.id.tv_info_one);
            leftHeader = (ImageView) itemView.findViewById(R.id.iv_header_one);
            leftName = (TextView) itemView.findViewById(R.id.tv_name_one);
            leftFavour = (ImageView) itemView.findViewById(R.id.iv_favour_one);

            rightItem = itemView.findViewById(R.id.lv_main_two);
            rightImage = (ImageView) itemView.findViewById(R.id.iv_char_two);
            rightInfo = (TextView) itemView.findViewById(R.id.tv_info_two);
            rightHeader = (ImageView) itemView.findViewById(R.id.iv_header_two);
            rightName = (TextView) itemView.findViewById(R.id.tv_name_two);
            rightFavour = (ImageView) itemView.findViewById(R.id.iv_favour_two);

            // Both images are sized as soon as the row is inflated, before any binding.
            adjustImageSize(rightImage);
            adjustImageSize(leftImage);
        }
    }

    private void openHomePage(DynamicBean data) {
        Intent intent = new Intent(context, ActivityHomePage.class);
        // isSelf is true when the string forms of the current user id and the entry's user_id are
        // equal.
        intent.putExtra("isSelf", (UserInfo.getInstance().getUserId() + "").equals(data.user_id + "")).putExtra("targetUserId", data.user_id);
        context.startActivity(intent);
    }
}
