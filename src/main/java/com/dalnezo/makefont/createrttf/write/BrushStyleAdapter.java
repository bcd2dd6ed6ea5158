/*
 * Supplies the cells of a grid in which each cell pairs an icon resource with the title at the
 * same index and marks one cell as selected. The item count comes from the icon array, so the
 * title array must be at least as long. A change made through setSelectedPosition shows only when
 * getView runs again, so callers refresh the data set after changing it.
 */
package com.dalnezo.makefont.createrttf.write;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;

class BrushStyleAdapter extends BaseAdapter {
    private Context context;
    private int[] icons;
    private String[] titles;
    /**
     * Index of the highlighted cell; it starts at 0, so the first cell shows as selected until a
     * caller sets it.
     */
    private int selectedPosition;

    public BrushStyleAdapter(Context context, int[] icons, String[] titles) {
        this.context = context;
        this.icons = icons;
        this.titles = titles;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the icon resource id, not the title.
        return icons[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in its tag, so inflation and view lookups
        // happen only for rows created fresh.
        if (view == null) {
            view = View.inflate(context, R.layout.brush_style_item_write, null);
            holder = new ViewHolder();
            holder.imageView = ((ImageView) view.findViewById(R.id.brush_iv));
            holder.textView = ((TextView) view.findViewById(R.id.brush_tv));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.imageView.setImageResource(icons[i]);
        holder.textView.setText(titles[i]);
        // Both branches set the selected state explicitly because recycled rows keep the state of
        // the item they showed before.
        if (i == selectedPosition) {
            holder.imageView.setSelected(true);
            holder.textView.setSelected(true);
        } else {
            holder.imageView.setSelected(false);
            holder.textView.setSelected(false);
        }
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
