/*
 * Lists downloadable templates, one row per MovableTemplateBean showing its name, author and
 * content text. Each row's gain button checks whether both local database tables for that template
 * exist. If they do, it asks ActivityMovableTemplate to show its share dialog; otherwise it asks
 * the activity to download the template.
 */
package com.dalnezo.makefont.createrttf.cameraevent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.MovableTemplateBean;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commview.MoreTextView;
import com.dalnezo.makefont.createrttf.database.FontCharDatabase;

import java.util.List;

public class MovableTemplateAdapter extends BaseAdapter {
    /**
     * Must not be null, since getCount and getView use it directly.
     */
    private List<MovableTemplateBean> items;
    private Context context;
    private ActivityMovableTemplate activity;

    public MovableTemplateAdapter(ActivityMovableTemplate activity, Context context, List<MovableTemplateBean> items){
        this.context  = context;
        this.items = items;
        this.activity = activity;
    }

    /**
     * Replaces the list reference, without copying it, and redraws.
     */
    public void setItems(List<MovableTemplateBean> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class TemplateItemViewHolder {
        TextView titleView;
        TextView authorView;
        MoreTextView contentView;
        TextView gainView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TemplateItemViewHolder holder;
        View view;
        // A fresh row is inflated with its views cached in a holder tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            holder = new TemplateItemViewHolder();
            view = View.inflate(context, R.layout.movable_template_adapter_layout, null);
            holder.titleView = (TextView) view.findViewById(R.id.model_title_tv);
            holder.authorView = (TextView) view.findViewById(R.id.model_author_tv);
            holder.contentView = (MoreTextView) view.findViewById(R.id.model_content_mtv);
            holder.gainView = (TextView) view.findViewById(R.id.model_gain_tv);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TemplateItemViewHolder) view.getTag();
        }

        final MovableTemplateBean bean = items.get(position);

        holder.titleView.setText(bean.model_name);
        holder.authorView.setText(bean.model_author);
        // Turns the server's <br/> markers into CRLF line breaks for display; a null content would
        // throw here.
        String showText = bean.content.replace("<br/>","\r\n");
        holder.contentView.setText(showText);

        // A new listener is set on every bind, so a click acts on this row's bean and not on the
        // bean of the row the view was recycled from.
        holder.gainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtil.isRapidClick()){
                    return;
                }

                //判断模板的表是否都已存在
                String altable = "tb_acitve_"+bean.model_id;
                // Table names are built from model_id, for example id 12 gives tb_acitve_12 and
                // tb_active_page_info_12. The template counts as already present only when both
                // tables exist.
                String pitable = "tb_active_page_info_"+bean.model_id;
                if(FontCharDatabase.getInstance().isTableExist(altable) && FontCharDatabase.getInstance().isTableExist(pitable)){
                    activity.showShareDialog(bean.model_url, bean.model_id, bean.model_name);
                }else{
                    activity.downloadTemplate(bean);
                }
            }
        });

        return view;
    }

}
