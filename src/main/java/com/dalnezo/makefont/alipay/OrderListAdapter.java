/*
 * Renders each order as a row with font name, order number, status text, time and price, read from
 * the adapter's own list that setOrders fills. The host must call setOrders and then
 * notifyDataSetChanged. Taps on a row go to the OnOrderClickListener along with that row's item.
 */
package com.dalnezo.makefont.alipay;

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

public class OrderListAdapter extends RecyclerView.Adapter {
    /**
     * Taken from the first parent seen in inflateItem; bindItem reads resources through it, which
     * works because RecyclerView creates a holder before it binds one.
     */
    private Context context;
    private ArrayList<MainMyFontsWrittenItem> orders = new ArrayList<>();
    private OnOrderClickListener itemClickListener;

    public interface OnOrderClickListener {
        void onOrderClick(MainMyFontsWrittenItem item);
    }

    /**
     * Copies items into the adapter's own list, so later changes to the caller's list are not seen
     * until this is called again.
     */
    public void setOrders(ArrayList<MainMyFontsWrittenItem> items) {
        orders.clear();
        orders.addAll(items);
    }

    void setOnItemClickListener(OnOrderClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    public OrderViewHolder inflateItem(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false);
        OrderViewHolder holder = new OrderViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OrderViewHolder) holder, position);
    }

    public void bindItem(OrderViewHolder holder, int position) {
        final MainMyFontsWrittenItem item = orders.get(position);
        holder.itemView.setTag(R.id.adapter_item_object, item);
        // A new listener is set on every bind, so a recycled row reports the item it now shows;
        // with no listener set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onOrderClick(item);
                }
            }
        });

        holder.titleView.setText(context.getResources().getString(R.string.buy_font_name, item.getZiku_name()));
        holder.orderCodeView.setText(context.getResources().getString(R.string.buy_font_order_number, item.getOrdernum()));
        String status;
        // Success is checked before failure, so an item for which both hold shows as completed,
        // and one for which neither holds shows the closed text.
        if (item.purchaseSucceeds()) {
            status = "交易完成";
        } else if (item.purchaseFailed()) {
            status = "交易失败";
        } else {
            status = "交易关闭";
        }
        holder.statusView.setText(status);
        // order_date must be a numeric string, because Long.valueOf throws NumberFormatException
        // otherwise.
        holder.timeView.setText(TimeUtil.formatTime(Long.valueOf(item.getOrder_date())));
        holder.priceView.setText(context.getResources().getString(R.string.buy_font_order_price, item.getPay_amount()));
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Looks up the five text views once for each inflated row.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView orderCodeView;
        TextView statusView;
        TextView timeView;
        TextView priceView;

        OrderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_order_list_title);
            orderCodeView = (TextView) itemView.findViewById(R.id.item_order_list_order_code);
            statusView = (TextView) itemView.findViewById(R.id.item_order_list_order_status);
            timeView = (TextView) itemView.findViewById(R.id.item_order_list_order_time);
            priceView = (TextView) itemView.findViewById(R.id.item_order_list_order_price);
        }
    }
}
