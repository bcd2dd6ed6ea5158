/*
 * Binds ProductionBean rows to swipeable list items, each with a tap area that opens
 * ProductDetailActivity and edit and delete buttons. The adapter keeps its own copy of the rows,
 * which setProductions fills and removeProduction trims, and it reports button taps to the
 * OnProductionActionListener its owner sets. Row views are recycled through ViewHolder, so every
 * bind resets the swipe state from the bean.
 */
package com.dalnezo.makefont.main.myproduct;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.ProductionBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.TimeUtil;
import com.dalnezo.makefont.commview.swipeDelMenu.SwipeMenuLayout;
import com.dalnezo.makefont.main.myfont.ActivityMainMyFonts;
import com.dalnezo.makefont.product.ProductDetailActivity;

import java.util.ArrayList;

public class ProductionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Never null. The owner's rows are copied in, so later changes to the caller's list are not
     * seen until setProductions runs again.
     */
    private ArrayList<ProductionBean> productions = new ArrayList<>();
    private OnProductionActionListener actionListener;

    ProductionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the references into this adapter's list. Callers must call notifyDataSetChanged
     * afterwards, because this method does not.
     */
    public void setProductions(ArrayList<ProductionBean> productions) {
        this.productions.clear();
        this.productions.addAll(productions);
    }

    /**
     * Drops the first row with a matching id and redraws. An empty list changes nothing, while an
     * unknown id in a non-empty list still triggers a redraw.
     */
    public void removeProduction(String productionId) {
        if (productions != null && productions.size() > 0) {
            int idx = -1;
            for (int i = 0; i < productions.size(); i++) {
                if (productions.get(i).getProductionId().equals(productionId)) {
                    idx = i;
                    break;
                }
            }
            if (idx >= 0) {
                productions.remove(idx);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Must be set before any edit or delete button is tapped, because getView calls the listener
     * without a null check.
     */
    void setActionListener(OnProductionActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return (productions != null && productions.size() > 0) ? productions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return productions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates the row and caches its child views once per new view; a recycled view reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_production, null);
            viewHolder = new ViewHolder();
            viewHolder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_layout);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_my_production_image);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_my_production_name);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.item_my_production_date);
            viewHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.item_my_production_edit_layout);
            viewHolder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.item_my_production_delete_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ProductionBean production = productions.get(position);

        // Recycled views carry the previous row's swipe state, so it is reset here. A bean marked
        // open is shown expanded and cannot be swiped, and any other row is made swipeable and
        // closed if it was left open.
        viewHolder.swipeLayout.setMenuLocked(false);
        if (production.isOpen()) {
            viewHolder.swipeLayout.setSwipeEnable(false);
            viewHolder.swipeLayout.quickExpand();
        } else {
            viewHolder.swipeLayout.setSwipeEnable(true);
            if (viewHolder.swipeLayout.isExpanded()) {
                viewHolder.swipeLayout.quickClose();
            }
        }

        // Passes the production date as the signature argument, along with the square picture and
        // a placeholder drawable.
        ImageLoadUtils.displayImageWithSignature(context, viewHolder.imageView, production.s_square_pic, R.drawable.production_bg_square, production.date);
        // A null name or date shows as empty text, so a recycled row never keeps old values.
        if (production.getSName() != null) {
            viewHolder.nameView.setText(production.getSName());
        } else {
            viewHolder.nameView.setText("");
        }
        if (production.getDate() != null) {
            viewHolder.dateView.setText(TimeUtil.formatDate(production.getDate()));
        } else {
            viewHolder.dateView.setText("");
        }

        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the details only when no swipe menu is open,
                // ActivityMainMyFonts.isManaging is false and the tap is not a rapid repeat.
                if (SwipeMenuLayout.isAnyMenuOpen()) {
                    return;
                }
                if (ActivityMainMyFonts.isManaging) {
                    return;
                }
                if (AppUtil.isRapidClick()) {
                    return;
                }
                context.startActivity(new Intent(context, ProductDetailActivity.class)
                        .putExtra("production_id", production.getProductionId()));
            }
        });

        // A final copy, so the click listener can reach this row's swipe layout.
        final ViewHolder finalHolder = viewHolder;

        viewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit closes an open menu before reporting type 1, while delete reports type 2
                // and leaves the menu as it is.
                if (finalHolder.swipeLayout.isExpanded()) {
                    finalHolder.swipeLayout.smoothClose();
                }
                actionListener.onProductionAction(production, 1);
            }
        });

        viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onProductionAction(production, 2);
            }
        });

        return convertView;
    }

    class ViewHolder {
        SwipeMenuLayout swipeLayout;
        RelativeLayout contentLayout;
        ImageView imageView;
        TextView nameView;
        TextView dateView;
        RelativeLayout editLayout;
        RelativeLayout deleteLayout;
    }

    /**
     * Type 1 means edit and type 2 means delete; ActivityMyProduct handles both.
     */
    public interface OnProductionActionListener {
        void onProductionAction(final ProductionBean bean, int type);
    }

}
