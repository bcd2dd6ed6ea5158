/*
 * Binds font product cards into a RecyclerView. Each card shows a preview image sized from the
 * product's surfaceSize, the owner's avatar and name, and a like button, and only the first card
 * shows an extra top background. setProducts supplies the data, and a tap on the card goes to the
 * OnProductClickListener. Name and avatar taps open the owner's home page, and like taps run
 * likeProduct against the server. The likeInProgress flag is shared by all cards so only one like
 * request runs at a time, and the like view's tag holds the bound product so a reply can tell
 * whether its holder was recycled.
 */
package com.dalnezo.makefont.main;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.JavaUseFontPageData;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;
import com.dalnezo.makefont.personal.ActivityHomePage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class FontProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set from the first parent in onCreateViewHolder; image loading and starting the home page
     * need it.
     */
    private Context context;
    private ArrayList<JavaUseFontPageData.FontProductInfo> products = new ArrayList<>();
    /**
     * Preview width, 338/375 of screen width with integer division: a 1080-pixel screen gives 973.
     */
    private int itemWidth;
    /**
     * Upper bound on preview height, 250/375 of screen width: 720 on a 1080-pixel screen.
     */
    private int maxHeight;
    /**
     * Shared by every card; set on a like tap and cleared in both likeProduct callbacks.
     */
    private boolean likeInProgress;
    private OnProductClickListener clickListener;

    /**
     * Copies into the adapter's own list without notifying, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setProducts(ArrayList<JavaUseFontPageData.FontProductInfo> products) {
        this.products.clear();
        this.products.addAll(products);
    }

    public void setOnItemClickListener(OnProductClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public FontProductAdapter() {
        itemWidth = MainApplication.getInstance().getScreenWidth() * 338 / 375;
        maxHeight = MainApplication.getInstance().getScreenWidth() * 250 / 375;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter has no context until the first holder is created.
        if(context==null)
            context = parent.getContext();
        switch (viewType) {
            case 1:
                LayoutInflater inflater = LayoutInflater.from(context);
                return new ProductViewHolder(inflater.inflate(R.layout.item_main_use_font_product, parent, false));
            default:
                return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_use_font_product, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Always type 1, so onCreateViewHolder takes its first branch; both branches inflate the
        // same layout anyway.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Logs every bind at error level under the tag "test".
        Log.e("test","onBindViewHolder   p="+position);
        // products.get and the cast below sit outside the try, so an exception from either is not
        // caught in this method.
        final JavaUseFontPageData.FontProductInfo product = products.get(position);
        final ProductViewHolder h = (ProductViewHolder)holder;
        try {
            // Sizes the preview before loading so the card has its final height; the
            // userName:imagePath string is used only in the error log.
            adjustSurfaceSize(product.surfaceSize,h.showView, product.userName + ":" + product.imagePath);
            h.topBgView.setVisibility(position==0 ? View.VISIBLE:View.GONE);
            h.nameView.setText(product.userName);
            // Resetting to the placeholder first keeps a recycled holder from showing the previous
            // product's image while the new one loads.
            h.showView.setImageResource(R.drawable.font_bg_discovery_default);
            ImageLoadUtils.displayScaledBitmap(context, h.showView, product.imagePath, MainApplication.getInstance().getResources().getDrawable(R.drawable.font_bg_discovery_default));
            ImageLoadUtils.displayImageWithResId(context, h.headerView, product.userHeadImage, R.drawable.font_owner_avatar_default);
            h.favourView.setImageResource( product.isZan() ?R.drawable.ic_fontitem_favour:R.drawable.ic_fontitem_unfavour);
            // The tag is the bound product, compared by identity in likeProduct's success
            // callback.
            h.favourView.setTag(product);
            h. favourView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 已点过赞的无法赞第二次
                    if (product.isZan()){
                        return;
                    }
                    // Blocks a second like request while one is outstanding on any card.
                    if (likeInProgress){
                        return;
                    }
                    likeInProgress=true;
                    likeProduct(h,product);

                }
            });

            h.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AppUtil.isRapidClick()){
                        return;
                    }
                    if (clickListener!=null){
                        // Only the main layout reports clicks, always with type 1; name and avatar
                        // taps below are not filtered by isRapidClick.
                        clickListener.onProductClick(position,product,1);
                    }
                }
            });
            h.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserHomePage(product);
                }
            });
            h.headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserHomePage(product);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // surfaceSize is "width_height"; the image is scaled to itemWidth, its height capped at maxHeight
    private void adjustSurfaceSize(String surfaceSize, ImageView img, String log) {
        try {
            // Example: with itemWidth 973, "800_600" gives 973*600/800 = 729, which is not below
            // 720, so the height is capped at 720; "1000_500" gives 486 and is used as is.
            String[] pieces = surfaceSize.split("_");
            int width = Integer.parseInt(pieces[0]);
            int height = Integer.parseInt(pieces[1]);
            int retH = itemWidth * height / width;
            if (retH < maxHeight) {
                ViewGroup.LayoutParams params = img.getLayoutParams();
                params.height = retH;
                params.width = itemWidth;
                img.requestLayout();
            } else {
                ViewGroup.LayoutParams params = img.getLayoutParams();
                params.height = maxHeight;
                params.width = itemWidth;
                img.requestLayout();
            }
        } catch (Exception e) {
            // A null string, a missing "_", non-numeric parts or a width of 0 end here, and the
            // image gets the full itemWidth by maxHeight box.
            e.printStackTrace();
            Log.e("error", "surface_size error=" + surfaceSize + "   log=" + log);
            ViewGroup.LayoutParams params = img.getLayoutParams();
            params.height = maxHeight;
            params.width = itemWidth;
            img.requestLayout();
        }
    }

    private void likeProduct(ProductViewHolder h, JavaUseFontPageData.FontProductInfo product) {
        ProductManager.getInstance().requestLikeStatus(product.productionId, "" + UserInfo.getInstance().getUserId(), new ResultCallback<DianZanBean>() {
            @Override
            public void onSuccess(DianZanBean result) {
                // A reply with is_good "0" stores "1" in isZan, and any other value stores "0".
                product.isZan = "0".equals(result.is_good)?"1":"0";
                // If the holder has been rebound to another product, only the model and the event
                // are updated.
                if (h.favourView.getTag() == product) {
                    // The liked icon is set directly rather than read back from product.isZan.
                    h.favourView.setImageResource(R.drawable.ic_fontitem_favour);
                    AnimationHelper.bounceScale(h.favourView);
                }
                // Type 2 event with the returned production id and good_count; the font id slot is
                // null.
                EventBus.getDefault().post(new MessageEventRefresh(2,null,result.production_id,result.good_count));
                likeInProgress=false;
            }

            @Override
            public void onFailure(String errorMessage) {
                ToastUtil.showRes(R.string.network_bad);
                likeInProgress=false;
            }
        });
    }

    /**
     * Inner class so its constructor can read the adapter's itemWidth.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        View mainLayout;
        View bottomLayout;
        TextView nameView;
        ImageView headerView, favourView, showView;
        View topBgView;

        ProductViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.lv_main);
            bottomLayout = view.findViewById(R.id.lv_bottom);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            headerView = (ImageView) view.findViewById(R.id.iv_header);
            favourView = (ImageView) view.findViewById(R.id.iv_favour);
            showView = (ImageView) view.findViewById(R.id.iv_show);
            topBgView = view.findViewById(R.id.v_top_bg);

            // On a freshly inflated view getWidth is normally 0, so the bottom bar is set to
            // itemWidth to match the preview width.
            if ( bottomLayout.getWidth() != itemWidth){
                bottomLayout.getLayoutParams().width = itemWidth;
                bottomLayout.requestLayout();
            }
        }
    }

    private void openUserHomePage(JavaUseFontPageData.FontProductInfo product) {
        // isSelf is true only when the logged-in user id, turned into a string, exactly matches
        // product.userId.
        boolean thatIsMySelf = ("" + UserInfo.getInstance().getUserId()).equals(product.userId);
        Intent intent = new Intent(context, ActivityHomePage.class);
        // Integer.parseInt throws NumberFormatException when userId is null or not an integer.
        intent.putExtra("isSelf",thatIsMySelf).putExtra("targetUserId",Integer.parseInt(product.userId));
        context.startActivity(intent);
    }

    public interface OnProductClickListener{
        /**
         * type is always 1 from this adapter.
         */
        void onProductClick(int index, JavaUseFontPageData.FontProductInfo product,int type);
    }
}
