/*
 * Backs a list of user productions, one homepage_item row per ProductionBean. getView inflates a
 * row or reuses one, keeps its views in a ProductViewHolder, and fills in the cover image, the tag
 * line, the date and the like and share counts. A tap on the image opens ProductDetailActivity,
 * and a tap on share goes to the OnShareListener set through setOnShareListener. A tap on like
 * calls likeProduct, which asks ProductManager to record the like, updates the bean, refreshes the
 * row if it still shows that bean, and posts a MessageEventRefresh on EventBus. One liking flag,
 * shared by every row, keeps this adapter to one like request at a time.
 */
package com.dalnezo.makefont.personal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.DianZanBean;
import com.dalnezo.makefont.commbean.ProductionBean;
import com.dalnezo.makefont.commbean.TypefaceBean;
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.product.ProductDetailActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, so getCount and getView always read the caller's current
     * contents.
     */
    private List<ProductionBean> products;
    private int itemWidth;
    private int itemHeight;
    /**
     * Shared by all rows; set when a like request starts and cleared in both callbacks of
     * likeProduct, so a second like tap anywhere is ignored while one is pending.
     */
    private boolean liking;
    /**
     * Must be set before any share tap, because the share click calls it without a null check.
     */
    private OnShareListener shareListener;

    ProductListAdapter(Context context, List<ProductionBean> products) {
        this.context = context;
        this.products = products;
        int padding = 24 * 2;
        // Screen width minus 24dp on each side. For example, a 1080px screen at density 3 gives
        // 1080 - 144 = 936px, and getView scales image heights from this value.
        itemWidth = MainApplication.getInstance().getScreenWidth() - DensityUtil.dp2px(padding);
        itemHeight = (int) ((double) itemWidth / 1.7263158);
        liking = false;
    }

    void setOnShareListener(OnShareListener listener) {
        shareListener = listener;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder;

        // Views are looked up only when a row is first inflated; recycled rows get their holder
        // back from the view tag.
        if (convertView == null) {
            holder = new ProductViewHolder();
            convertView = View.inflate(context, R.layout.homepage_item, null);
            holder.imageLayout = convertView.findViewById(R.id.homepage_item_image_layout);
            holder.productLayout = (FrameLayout) convertView.findViewById(R.id.ll_font_product);
            // homepage_item also holds the typeface image used by TypefaceListAdapter, so this
            // adapter shows the production frame explicitly.
            holder.productLayout.setVisibility(View.VISIBLE);
            holder.productImage = (ImageView) convertView.findViewById(R.id.font_generate_font_product_iv);
            holder.usedFont = (TextView) convertView.findViewById(R.id.tv_used_font);
            holder.releaseTime = (TextView) convertView.findViewById(R.id.tv_release_time);

            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.ll_dian_zan_homepage);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.ll_share_homepage);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_dian_zan_homepage);
            holder.likeCount = (TextView) convertView.findViewById(R.id.tv_dian_zan_num_homepage);
            holder.shareCount = (TextView) convertView.findViewById(R.id.tv_num_share_homepage);

            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        // A null entry leaves a recycled row's earlier content and listeners untouched.
        if (products.get(position) != null) {
            final ProductionBean production = products.get(position);
            // Records which bean the row shows now, so the like callback can tell whether the row
            // was recycled to another item meanwhile.
            holder.boundProduction = production;
            // Set image height proportional to width.
            ViewGroup.LayoutParams layoutParams = holder.productImage.getLayoutParams();
            // surface_size is read as "width_height". A null or empty value lets the image take
            // its natural height.
            if (TextUtils.isEmpty(production.surface_size) || production.surface_size.equalsIgnoreCase("")) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                String[] split = production.surface_size.split("_");
                // A non-numeric part throws NumberFormatException, and a value without "_" fails
                // at split[1] once the width is non-zero.
                int width = Integer.parseInt(split[0]);
                if (width != 0) {
                    int height = Integer.parseInt(split[1]);
                    // Multiplying before dividing keeps the integer result precise. For example,
                    // with itemWidth 936 and "600_900", the height is 936 * 900 / 600 = 1404.
                    layoutParams.height = itemWidth * height / width;
                    Logger.logError("qHp", "height = " + layoutParams.height);
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
            // The layout params were changed in place, so a new layout pass is requested to apply
            // the height.
            holder.productImage.requestLayout();
            ImageLoadUtils.displayImageWithSignature(context, holder.productImage, production.getProductionPic(), R.drawable.font_bg_discovery_default, production.date);

            StringBuilder sb = new StringBuilder();
            // Builds the tag line from the name and each used font. For example, s_name "Spring"
            // with fonts A and B gives "#Spring##A##B#".
            if (!(production.s_name == null || production.s_name.equalsIgnoreCase(""))) {
                sb.append("#").append(production.s_name).append("#");
            }
            if (production.zikulist != null && production.zikulist.size() > 0) {
                for (TypefaceBean used : production.zikulist) {
                    sb.append("#").append(used.getZikuName()).append("#");
                }
            }
            if (sb.toString().length() > 0) {
                holder.usedFont.setText(sb.toString());
            } else {
                holder.usedFont.setText("");
            }
            if (production.getDate() != null) {
                holder.releaseTime.setText(TimeUtil.formatDate(production.getDate()));
            } else {
                holder.releaseTime.setText("");
            }

            // An is-good value of "0" is shown as already liked. Null or any other value shows the
            // icon unselected.
            if (production.getIsGood() != null && production.getIsGood().equalsIgnoreCase("0")) {
                holder.likeIcon.setSelected(true);
            } else {
                holder.likeIcon.setSelected(false);
            }
            holder.likeCount.setText(NumberFormatUtil.formatCount(production.getGoodCount()));
            holder.shareCount.setText(NumberFormatUtil.formatCount(production.getShareCount()));

            // A final copy of the holder, so the click listener can hand it to likeProduct.
            final ProductViewHolder clickedHolder = holder;
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }

                    // A like is sent only when is-good is present and not "0". Taps on
                    // already-liked items, or on items with a null value, do nothing.
                    if (production.getIsGood() != null && !production.getIsGood().equalsIgnoreCase("0")) {
                        if (!liking) {
                            liking = true;
                            // The bean itself is passed along, so the callback updates this object
                            // even if the list changes while the request is pending.
                            likeProduct(clickedHolder, production.getProductionId(), production);
                        }
                    }
                }
            });
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    shareListener.onShare(production);
                }
            });
            holder.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    // Failures while starting the detail screen are only printed, so a bad tap
                    // does not crash the list.
                    try {
                        openProductDetail(context, production.getProductionId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Likes the product for the current user. On success, the liked bean is updated, and so is the
     * holder captured at click time if it still shows that bean.
     */
    private void likeProduct(final ProductViewHolder holder, final String productionId, final ProductionBean liked) {
        // The current user id is sent as a string together with the production id.
        ProductManager.getInstance().requestLikeStatus(productionId, String.valueOf(UserInfo.getInstance().getUserId()), new ResultCallback<DianZanBean>() {

            @Override
            public void onSuccess(DianZanBean dianZanBean) {
                liked.setIsGood(dianZanBean.is_good);
                liked.setGoodCount(dianZanBean.good_count);

                // Refresh UI.
                if (holder.boundProduction == liked) {
                    holder.likeCount.setText(NumberFormatUtil.formatCount(dianZanBean.good_count));
                    // The icon is set to selected whatever value is_good carries in the response.
                    holder.likeIcon.setSelected(true);
                    AnimationHelper.bounceScale(holder.likeIcon);
                }

                // Carries the production id in the third argument with null in the second;
                // TypefaceListAdapter fills the second with the typeface id instead.
                EventBus.getDefault().post(new MessageEventRefresh(2, null, productionId, dianZanBean.good_count));
                liking = false;
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtil.showRes(R.string.network_bad);
                // Clearing the flag on failure too lets the user try again after the network error
                // toast.
                liking = false;
            }
        });
    }

    private void openProductDetail(Context context, String productId) {
        try {
            // The detail screen gets "from" = "product_list" and the id under "production_id".
            context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("from", "product_list").putExtra("production_id", productId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host; it receives the bean of the row whose share area was tapped.
     */
    public interface OnShareListener {
        void onShare(ProductionBean production);
    }

    // 作品列表
    class ProductViewHolder {
        /**
         * Set in getView each time the row is bound; compared by identity in likeProduct's success
         * callback.
         */
        private ProductionBean boundProduction;
        private View imageLayout;
        private FrameLayout productLayout;
        private ImageView productImage;
        private TextView usedFont;
        private TextView releaseTime;

        private LinearLayout likeLayout;
        private LinearLayout shareLayout;

        public ImageView likeIcon;
        public TextView likeCount;
        private TextView shareCount;
    }
}
