/*
 * RecyclerView adapter for purchased-font orders, with every row inflated from
 * item_personal_order. OrdersListFragment passes its accumulated list to setItems and then calls
 * notifyDataSetChanged, and the adapter keeps its own copy of the entries. Each bind builds a
 * title from the font name, turns the purchase status into one of three labels, and fills in the
 * order number, date and price.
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
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;

import java.util.ArrayList;

/**
 * 个人中心 - 订单列表
 *
 */
public class PurchaseOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    /**
     * This is the adapter's own copy, filled only through setItems.
     */
    private ArrayList<MainMyFontsWrittenItem> items = new ArrayList<>();

    /**
     * 设置列表数据
     * @param itemObjs
     */
    public void setItems(ArrayList<MainMyFontsWrittenItem> itemObjs){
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
        return new PurchaseOrderViewHolder(mInflater.inflate(R.layout.item_personal_order, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        try {
            PurchaseOrderViewHolder viewHolder = (PurchaseOrderViewHolder) holder;
            MainMyFontsWrittenItem itemData = (MainMyFontsWrittenItem) items.get(i);

            // Only the first row shows v_empty, and every other row hides it, which also resets
            // recycled holders.
            viewHolder.emptyView.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            // For a font named X, the text reads 购买字体“X”.
            viewHolder.fontNameText.setText(String.format("购买字体“%s”", itemData.getZiku_name()));
            viewHolder.orderNumText.setText(String.valueOf(itemData.getOrdernum()));
            // Success is checked first and then failure. Any status that is neither keeps the
            // default label 交易关闭.
            String desc = "交易关闭";
            if (itemData.purchaseSucceeds()) {
                desc = "交易成功";
            } else if (itemData.purchaseFailed()) {
                desc = "交易失败";
            }
            viewHolder.orderTypeText.setText(desc);
            // Any exception here skips the price below, so a recycled row keeps its previous price
            // text.
            viewHolder.dateText.setText(TimeUtil.formatDate(Long.valueOf(itemData.getOrder_date())));
            viewHolder.priceText.setText(String.valueOf(itemData.getPay_amount()));
        } catch (Exception ex) {
            // A single catch covers the whole bind, so the first failing field stops every field
            // after it from being set.
            ex.printStackTrace();
        }
    }

    class PurchaseOrderViewHolder extends RecyclerView.ViewHolder {
        View mainLayout;
        View emptyView;
        TextView orderNumText;
        TextView orderTypeText;
        TextView fontNameText;
        TextView dateText;
        TextView priceText;

        PurchaseOrderViewHolder(View view) {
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
