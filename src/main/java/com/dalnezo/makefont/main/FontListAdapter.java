/*
 * Binds font items to list rows, showing each item's name, list image, signed marker and like
 * icon. A tap on a row goes to the listener with action type 1, and a tap on the like icon submits
 * a like through FontApiClient. Each holder's view is tagged with its bound item, so both the row
 * click handler and the asynchronous like callback can tell which item the holder currently shows.
 * After a successful like, the adapter updates the shared item and posts a MessageEventRefresh of
 * type 2, which subscribers such as BottomFontListFragment use to sync their own copies.
 */
package com.dalnezo.makefont.main;

import android.content.Context;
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
import com.dalnezo.makefont.commutil.AnimationHelper;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.javaBean.JavaFontListHotNew.JavaFontListHotNewItem;
import com.dalnezo.makefont.main.eventbus.MessageEventRefresh;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds references to the caller's item objects, not copies, so edits to an item here or in
     * the caller are seen by both.
     */
    private ArrayList<JavaFontListHotNewItem> items = new ArrayList<>();
    private OnItemClickListener itemListener;
    public interface OnItemClickListener {
        void onItemClick(JavaFontListHotNewItem item, int actionType);
    }

    /**
     * Copies the references into the adapter's own list, so later changes to the caller's list
     * itself do not reach the adapter until setItems is called again. The caller must also call
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<JavaFontListHotNewItem> list) {
        items.clear();
        items.addAll(list);
    }

    public void setItemListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the first parent and is reused. It must be set before
        // ItemViewHolder is built, because the holder's constructor reads resources through it.
        if (context == null) {
            context = parent.getContext();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.item_main_fonts_bottom, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final JavaFontListHotNewItem item = items.get(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Only the first row shows the top background.
        itemHolder.topBackground.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        itemHolder.itemView.setTag(R.id.adapter_item_object, item);
        itemHolder.favourIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already-liked items ignore taps, so a like cannot be undone from this list.
                if (item.isZan())
                    return;
                // One flag covers all rows, so only one like request can be in flight at a time
                // across the whole list. Both callbacks clear it.
                if(isZanPending) return;
                isZanPending = true;
                String userId = "" + UserInfo.getInstance().getUserId();
                sendZan(itemHolder, item.fontId, userId, position);
            }
        });

        try {
            itemHolder.nameView.setText(item.fontName);
            itemHolder.showImage.setImageResource(R.drawable.font_bg_fontlist_default_one);
            if (!StringUtil.isEmpty(item.showImageUrlInList)) {
                ImageLoadUtils.displayImageWithResId(context, itemHolder.showImage, item.showImageUrlInList,
                        R.drawable.font_bg_fontlist_default_one);
            }
            itemHolder.favourIcon.setImageResource(item.isZan() ? R.drawable.ic_fontitem_favour : R.drawable.ic_fontitem_unfavour);
            itemHolder.signedIcon.setVisibility(item.isSigned() ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared, unsynchronized state; it is read and written from click handlers and request
     * callbacks.
     */
    private boolean isZanPending;
    private void sendZan(final ItemViewHolder holder, final String zikuId, String toUserId, final int position) {
        // The item is looked up by the position captured when the row was bound.
        final JavaFontListHotNewItem zanItem = items.get(position);
        FontApiClient.getInstance().submitDianZan(zikuId, toUserId, new ResultCallback<DianZanBean>() {
            @Override
            public void onSuccess(DianZanBean result) {
                Logger.logError("test", "DianZanBean   result.is_good=" + result.is_good);
                // A result is_good of "0" marks the item liked ("1"); any other value marks it not
                // liked ("0").
                zanItem.isZan = "0".equals(result.is_good) ? "1" : "0";
                zanItem.zanCount = "" + result.good_count;
                // The holder may have been rebound to another item while the request ran. The icon
                // and animation are updated only if the holder still shows this item; otherwise
                // the next bind draws the new state.
                if (holder.itemView.getTag(R.id.adapter_item_object) == zanItem) {
                    holder.favourIcon.setImageResource(zanItem.isZan() ? R.drawable.ic_fontitem_favour : R.drawable.ic_fontitem_unfavour);
                    AnimationHelper.bounceScale(holder.favourIcon);
                }
                // Type 2 with the returned id and count is what
                // BottomFontListFragment.updateZanState consumes.
                MessageEventRefresh event = new MessageEventRefresh(2, result.ziku_id, null, result.good_count);
                EventBus.getDefault().post(event);//发送消息
                isZanPending = false;
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showRes(R.string.network_bad);
                isZanPending = false;
            }
        });
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView signedIcon, favourIcon, showImage;
        View topBackground;

        ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) return;
                    JavaFontListHotNewItem item = (JavaFontListHotNewItem) v.getTag(R.id.adapter_item_object);
                    if (item != null && itemListener != null) {
                        itemListener.onItemClick(item, 1);
                    }
                }
            });
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            signedIcon = (ImageView) itemView.findViewById(R.id.iv_signed);
            favourIcon = (ImageView) itemView.findViewById(R.id.iv_favour);
            showImage = (ImageView) itemView.findViewById(R.id.iv_show);
            topBackground = itemView.findViewById(R.id.v_top_bg);

            // The image keeps a 626:152 ratio across the available width. For example, a 1080 px
            // screen with the dimension resolving to 176 px gives a width of 904 and a height of
            // 904 × 152 / 626 = 219 px after integer division.
            int imageWidth = MainApplication.getInstance().getScreenWidth() -
                    (int) context.getResources().getDimension(R.dimen.width_88);
            showImage.getLayoutParams().height = imageWidth * 152 / 626;
            showImage.requestLayout();
        }
    }
}
