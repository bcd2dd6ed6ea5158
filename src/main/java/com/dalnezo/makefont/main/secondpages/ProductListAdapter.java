/*
 * Shows products two to a row in a RecyclerView, each with a picture, name, author avatar and a
 * like heart. setData folds the flat product list into pairs, onCreateViewHolder captures the
 * Context that binding and clicks later use, and onBindViewHolder fills each half through
 * bindItem. Tapping the picture or name opens the product detail, and tapping the avatar or author
 * name opens that user's home page. The heart sends one like request through likeProduct, which
 * updates the bean and icon and posts a refresh event.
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

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.DynamicBean;
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.product.ProductDetailActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The product (字说) twin of DraftListAdapter: two items per row, a tap opens the product detail,
 * the heart likes it once.
 */
public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the first parent in onCreateViewHolder; bindItem and the click listeners use it,
     * so binding must follow view holder creation, as RecyclerView does.
     */
    private Context context;
    /**
     * Each entry is one row: the left bean, then the right bean or null.
     */
    private ArrayList<DynamicBean[]> rows = new ArrayList<>();
    /**
     * Side of the square product picture in pixels, fixed at construction.
     */
    private int imageSize;
    /**
     * Shared by every item, so only one like request runs at a time across the whole list; both
     * likeProduct callbacks clear it.
     */
    private boolean isZanPending;

    public ProductListAdapter() {
        // Scales 122 of a 375-wide screen to the real width with integer division, e.g. 1080 * 122
        // / 375 = 351.
        imageSize = MainApplication.getInstance().getScreenWidth() * 122 / 375;
    }

    public void setData(ArrayList<DynamicBean> list) {
        // A new list replaces the old rows; the RecyclerView shows them only after it is notified.
        rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i += 2) {
            // An odd count leaves the last right slot null: 5 beans give rows [0,1], [2,3],
            // [4,null]; an empty list gives no rows.
            rows.add(new DynamicBean[]{list.get(i), i + 1 < list.size() ? list.get(i + 1) : null});
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_use_fonts_draft_two, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder h = (ProductViewHolder) holder;
        DynamicBean[] row = rows.get(position);
        // The spacer appears above the first row only.
        h.emptyView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        bindItem(row[0], h.views[0]);
        // INVISIBLE rather than GONE keeps the empty right slot's space when the row has one bean.
        h.views[1][0].setVisibility(row[1] != null ? View.VISIBLE : View.INVISIBLE);
        if (row[1] != null) {
            bindItem(row[1], h.views[1]);
        }
    }

    /**
     * views: item, image, info, header, name, favour.
     */
    private void bindItem(final DynamicBean bean, View[] views) {
        // Prefers the last entry of images and falls back to product_pic when images is null or
        // empty.
        String image = bean.images != null && bean.images.size() > 0 ? bean.images.get(bean.images.size() - 1) : bean.product_pic;
        ImageLoadUtils.displayImageWithResId(context, (ImageView) views[1], image, R.drawable.font_bg_main_default);
        ImageLoadUtils.displayImageWithResId(context, (ImageView) views[3], bean.user_img, R.drawable.font_owner_avatar_default);
        ((TextView) views[2]).setText("" + bean.product_name);
        ((TextView) views[4]).setText("" + bean.user_name);
        final ImageView favourView = (ImageView) views[5];
        favourView.setImageResource(bean.isZan() ? R.drawable.ic_fontitem_favour : R.drawable.ic_fontitem_unfavour);
        // The tag records which bean this recycled heart currently shows; likeProduct compares it
        // before touching the icon.
        favourView.setTag(bean);
        favourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on an already-liked item, or while another like is in flight, are ignored.
                if (bean.isZan() || isZanPending) {
                    return;
                }
                isZanPending = true;
                likeProduct(favourView, bean);
            }
        });
        // One listener serves both picture and name, so they open the same detail screen keyed by
        // production_id.
        View.OnClickListener openDetail = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isRapidClick()) {
                    return;
                }
                context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("production_id", bean.product_id));
            }
        };
        views[1].setOnClickListener(openDetail);
        views[2].setOnClickListener(openDetail);
        View.OnClickListener openHome = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // isSelf is true when the author's id equals the logged-in user's id.
                context.startActivity(new Intent(context, ActivityHomePage.class)
                        .putExtra("isSelf", UserInfo.getInstance().getUserId() == bean.user_id).putExtra("targetUserId", bean.user_id));
            }
        };
        views[3].setOnClickListener(openHome);
        views[4].setOnClickListener(openHome);
    }

    private void likeProduct(final ImageView imageView, final DynamicBean data) {
        ProductManager.getInstance().requestLikeStatus(data.product_id, UserInfo.getInstance().getUserId() + "", new ResultCallback<DianZanBean>() {
            @Override
            public void onSuccess(DianZanBean result) {
                // Set before the icon and event, so the next bind of this bean shows the liked
                // state.
                data.is_good = 0;
                // The view may have been rebound to another bean while the request ran; only a
                // view still showing this bean is switched and animated.
                if (imageView.getTag() == data) {
                    imageView.setImageResource(R.drawable.ic_fontitem_favour);
                    AnimationHelper.bounceScale(imageView);
                }
                // Carries the product id and the server's new good_count to any screen listening
                // for the refresh.
                EventBus.getDefault().post(new MessageEventRefresh(2, null, data.product_id, result.good_count));
                isZanPending = false;
            }

            @Override
            public void onFailure(String errorMsg) {
                // The bean and icon stay unchanged, so the heart can be tapped again.
                ToastUtil.showRes(R.string.network_bad);
                isZanPending = false;
            }
        });
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        View emptyView;
        /**
         * Two groups of six views, left then right, in the order bindItem indexes them: item,
         * image, info, header, name, favour.
         */
        View[][] views;

        ProductViewHolder(View itemView) {
            super(itemView);
            emptyView = itemView.findViewById(R.id.v_empty);
            views = new View[][]{
                    {itemView.findViewById(R.id.lv_main_one), itemView.findViewById(R.id.iv_char_one), itemView.findViewById(R.id.tv_info_one),
                            itemView.findViewById(R.id.iv_header_one), itemView.findViewById(R.id.tv_name_one), itemView.findViewById(R.id.iv_favour_one)},
                    {itemView.findViewById(R.id.lv_main_two), itemView.findViewById(R.id.iv_char_two), itemView.findViewById(R.id.tv_info_two),
                            itemView.findViewById(R.id.iv_header_two), itemView.findViewById(R.id.tv_name_two), itemView.findViewById(R.id.iv_favour_two)}};
            for (View[] item : views) {
                // Only the picture, index 1, is sized to the square imageSize; the inner class
                // reads the adapter's field.
                item[1].getLayoutParams().width = imageSize;
                item[1].getLayoutParams().height = imageSize;
            }
        }
    }
}
