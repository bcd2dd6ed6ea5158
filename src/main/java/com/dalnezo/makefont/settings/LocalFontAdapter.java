/*
 * Backs a RecyclerView list of locally stored fonts, where each row is a swipe menu layout showing
 * a font name and a preview image. setFontList copies the entries into the adapter's own list, and
 * onBindViewHolder wires each row's taps to the ItemActionListener with an action code. Each
 * item's edit flag switches its row between a selection mode with swiping off and a normal mode
 * with a delete control. A confirmed delete removes the entry from the adapter's list before the
 * listener hears of it.
 */
package com.dalnezo.makefont.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.FontDetailItem;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.commview.ConfirmDialog;
import com.dalnezo.makefont.commview.swipeDelMenu.SwipeMenuLayout;

import java.util.ArrayList;

public class LocalFontAdapter extends RecyclerView.Adapter<LocalFontAdapter.LocalFontViewHolder> {

    /**
     * Taken from the first parent seen in onCreateViewHolder and then reused for image loading and
     * for the delete dialog.
     */
    private Context context;
    private ArrayList<FontDetailItem> fontList = new ArrayList<>();
    /**
     * Half the screen density, recomputed on every new holder and passed as the scale argument to
     * the image loader.
     */
    private float density;
    private ItemActionListener itemActionListener;

    /**
     * Replaces the contents rather than the list reference, so the caller's list object is not
     * held, though the item objects are shared with it. No notify is issued here, so the caller
     * refreshes the view afterwards.
     */
    public void setFontList(ArrayList<FontDetailItem> fontShowList) {
        fontList.clear();
        fontList.addAll(fontShowList);
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    @Override
    public LocalFontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_local_font, parent, false);
        // For example a display density of 3.0 gives 1.5.
        density = context.getResources().getDisplayMetrics().density / 2;
        return new LocalFontViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LocalFontViewHolder holder, int position) {
        final FontDetailItem item = fontList.get(position);
        holder.nameText.setText(item.getZiku_name());
        if (StringUtil.isEmpty(item.getFontNameImageUrl()) || !item.getFontNameImageUrl().startsWith("http")) {
            ImageLoadUtils.displayScaledImage(context, holder.imageView, "file://" + item.getFontNameImageUrl(), 0, density, 0L);
        } else {
            ImageLoadUtils.displayScaledImage(context, holder.imageView, item.getFontNameImageUrl(), 0, density, 0L);
        }
        Logger.logError("test", "item.getFontNameImageUrl()=" + item.getFontNameImageUrl() + "    item.getTmpic()=" + item.getTmpic());
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only counts as a click when no swipe menu is open anywhere and this row is
                // not expanded, so a tap that dismisses an open menu does not also open the font.
                if (!SwipeMenuLayout.hasOpenMenu() && !holder.swipeMenu.isExpanded()) {
                    if (itemActionListener != null) {
                        itemActionListener.onItemAction(item, 3);
                    }
                }
            }
        });
        holder.selectLayout.setSelected(item.isSelected());
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the shared item itself, so the choice survives rebinding, and
                // mirrors it onto the view before reporting action 1.
                item.setSelected(!item.isSelected());
                holder.selectLayout.setSelected(item.isSelected());
                if (itemActionListener != null) {
                    itemActionListener.onItemAction(item, 1);
                }
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button only dismisses; the red negative button carries out the
                // delete.
                new ConfirmDialog.ConfirmDialogBuilder(context)
                        .setTitleRes(R.string.tip_dlg_title)
                        .setMessage("确认删除这个字体么?", Gravity.CENTER)
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButtonRed("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Without a listener the dialog just closes and the row stays in
                                // the list.
                                if (itemActionListener != null) {
                                    // Removal and notifyItemRemoved come first, so the listener
                                    // receives action 2 for an item the adapter no longer holds.
                                    fontList.remove(item);
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    itemActionListener.onItemAction(item, 2);
                                }
                            }
                        }, true)
                        .setCancelable(true)
                        .build()
                        .show();
            }
        });

        holder.swipeMenu.setInterceptMode(false);

        // Edit mode shows the selection control, hides delete, disables swiping and shuts the menu
        // at once; normal mode does the reverse and smoothly closes a menu left expanded on a
        // recycled holder.
        if (item.isEdit()) {
            holder.selectLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setVisibility(View.GONE);

            holder.swipeMenu.setMenuEnabled(false);
            holder.swipeMenu.setSwipeEnable(false);
            holder.swipeMenu.closeImmediately();
        } else {
            holder.selectLayout.setVisibility(View.GONE);
            holder.deleteLayout.setVisibility(View.VISIBLE);

            holder.swipeMenu.setMenuEnabled(true);
            holder.swipeMenu.setSwipeEnable(true);
            if (holder.swipeMenu.isExpanded())
                holder.swipeMenu.closeSmoothly();
        }
    }

    @Override
    public int getItemCount() {
        return fontList.size();
    }

    class LocalFontViewHolder extends RecyclerView.ViewHolder {
        View contentView, selectLayout, deleteLayout;
        ImageView imageView;
        TextView nameText;
        SwipeMenuLayout swipeMenu;

        LocalFontViewHolder(View itemView) {
            super(itemView);
            // The inflated root must itself be a SwipeMenuLayout, or this cast throws.
            swipeMenu = (SwipeMenuLayout) itemView;
            contentView = itemView.findViewById(R.id.content);
            nameText = (TextView) itemView.findViewById(R.id.item_local_font_name);
            imageView = (ImageView) itemView.findViewById(R.id.item_local_font_image);
            selectLayout = itemView.findViewById(R.id.item_local_font_select_layout);
            deleteLayout = itemView.findViewById(R.id.item_local_font_delete_layout);
        }
    }

    /**
     * Only the delete action also changes the adapter's own list.
     */
    public interface ItemActionListener {
        // action: 1 select, 2 delete, 3 click
        void onItemAction(FontDetailItem item, int action);
    }
}
