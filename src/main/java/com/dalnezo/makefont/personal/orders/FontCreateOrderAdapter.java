/*
 * RecyclerView adapter for font-creation orders, with every row inflated from item_personal_order.
 * OrdersListFragment passes its accumulated list to setItems and then calls notifyDataSetChanged.
 * The adapter copies the entries into its own list, so later changes to the caller's list appear
 * only after the next setItems. Each bind fills in the font name, order number, type label, price
 * and a formatted creation time.
 */
package com.dalnezo.makefont.personal.orders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.javaBean.FontCreateOrders;

import java.util.ArrayList;

/**
 * 个人中心 - 订单列表
 *
 */
public class FontCreateOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    /**
     * This is the adapter's own copy, so it is never the same list object as the fragment's
     * createOrderItems.
     */
    private ArrayList<FontCreateOrders.FontCreateOrdersItem> items = new ArrayList<FontCreateOrders.FontCreateOrdersItem>();

    /**
     * 设置列表数据
     * @param itemObjs
     */
    public void setItems(ArrayList<FontCreateOrders.FontCreateOrdersItem> itemObjs){
        // This does not notify the RecyclerView, so the caller must call notifyDataSetChanged
        // afterwards. A null argument makes addAll throw.
        items.clear();
        items.addAll(itemObjs);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int row) {
        // Every row uses the same view type, so any holder can be recycled for any position.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            // The context is cached from the first parent and reused for every later inflation.
            context = parent.getContext();
        }

        LayoutInflater mInflater = LayoutInflater.from(context);
        return new FontCreateOrderViewHolder(mInflater.inflate(R.layout.item_personal_order, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        try {
            FontCreateOrderViewHolder viewHolder = (FontCreateOrderViewHolder) holder;
            FontCreateOrders.FontCreateOrdersItem itemData = items.get(i);
            // Only the first row shows v_empty, and every other row hides it, which also resets
            // recycled holders.
            viewHolder.emptyView.setVisibility(i == 0 ? View.VISIBLE : View.GONE);

            // Field failures are caught here, so fields set before the failing one keep their new
            // text and later ones keep the recycled holder's old text.
            try {
                viewHolder.fontNameText.setText(String.valueOf(itemData.fontName));
                viewHolder.orderNumText.setText(String.valueOf(itemData.orderNum));
                // The type column shows whatever getPayCommodityType returns, not a raw field.
                viewHolder.orderTypeText.setText(itemData.getPayCommodityType());
                viewHolder.priceText.setText(String.valueOf(itemData.payAmount));
                // orderCreateTime must be numeric. Null or non-numeric text throws
                // NumberFormatException, and the date is then left empty.
                viewHolder.dateText.setText("");
                viewHolder.dateText.setText(TimeUtil.formatDate(Long.parseLong(itemData.orderCreateTime)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            // The outer catch covers a holder of the wrong class or an index outside items, so the
            // bind logs the error and leaves the row unchanged.
            ex.printStackTrace();
        }
    }

    class FontCreateOrderViewHolder extends RecyclerView.ViewHolder {
        View mainLayout;
        View emptyView;
        TextView orderNumText;
        TextView orderTypeText;
        TextView fontNameText;
        TextView dateText;
        TextView priceText;

        public FontCreateOrderViewHolder(View view) {
            super(view);
            emptyView = view.findViewById(R.id.v_empty);
            mainLayout = view.findViewById(R.id.lv_main);
            orderNumText = (TextView) view.findViewById(R.id.tv_order_num);
            orderTypeText = (TextView) view.findViewById(R.id.tv_order_type);
            fontNameText = (TextView) view.findViewById(R.id.tv_font_name);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            priceText = (TextView) view.findViewById(R.id.tv_price);
        }
    }
}
