/*
 * Lists fonts by showing each MovableFontBean's ziku_name in one TextView per row, reusing
 * recycled rows through a ViewHolder tag; getItem returns the bean and the item id is its
 * position.
 */
package com.dalnezo.makefont.createrttf.cameraevent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.MovableFontBean;

import java.util.List;

public class FontChooserAdapter extends BaseAdapter {

    /**
     * Held as given, not copied; getCount throws NullPointerException if it is null.
     */
    List<MovableFontBean> fonts;
    private Context context;

    public FontChooserAdapter(Context context, List<MovableFontBean> fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.choose_font_adapter_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.fontNameView = (TextView) convertView.findViewById(R.id.font_name_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fontNameView.setText(fonts.get(position).ziku_name);
        return convertView;
    }

    class ViewHolder {
        TextView fontNameView;
    }

}
