/*
 * Supplies the rows of an adapter-view list of recommended apps, each with an icon, name,
 * description and an action button. Rows reuse a ViewHolder kept in the view tag, and every button
 * tap routes through the adapter's own onClick to the ButtonClickListener given at construction,
 * with the row's app_url carried as the button's tag.
 */
package com.dalnezo.makefont.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.RecommendListItem;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.settings.recommend.ButtonClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommendAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<RecommendListItem> recommendList;
    private ButtonClickListener clickListener;

    public RecommendAdapter(Context context, List<RecommendListItem> recommendList,
                            ButtonClickListener clickListener) {
        this.context = context;
        this.recommendList = recommendList;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(this.context);
    }


    /**
     * Keeps the passed list itself rather than a copy and redraws at once; null is allowed and
     * shows no rows.
     */
    public void setRecommendList(List<RecommendListItem> recommendList) {
        this.recommendList = recommendList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (recommendList == null) {
            return 0;
        }
        return recommendList.size();
    }

    /**
     * Returns the position, not the list entry.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.logError("", "position=" + position);
        ViewHolder viewHolder = null;
        // A new row is built whenever there is no view to recycle or the recycled view carries no
        // holder tag.
        if (convertView == null) {
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder == null) {
            Logger.logDebug("", "why viewHolder is null ?, position=" + position);
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the layout params on the XML root are not applied.
            convertView = inflater.inflate(R.layout.item_recommend, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_item_icon);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.text_item_app_name);
            viewHolder.msgText = (TextView) convertView.findViewById(R.id.text_item_app_msg);
            viewHolder.actionButton = (Button) convertView.findViewById(R.id.mine_recommend_btn);
            convertView.setTag(viewHolder);
        }
        RecommendListItem rlItem = recommendList.get(position);
        // reload the icon only when its url changed
        if (!(viewHolder.icon.getTag() + "").equals(rlItem.app_pic + "")) {
            // Both sides are turned into strings first, so a recycled row already showing "a.png"
            // for an item with "a.png" skips the load, and a null url on a fresh holder matches
            // its untagged "null" and loads nothing.
            ImageLoader.getInstance().displayImage(rlItem.app_pic, viewHolder.icon,
                    ImageLoaderManager.getInstance().getNormalOptions());
            viewHolder.icon.setTag(rlItem.app_pic + "");
        }
        viewHolder.nameText.setText(rlItem.app_name + "");
        viewHolder.msgText.setText(rlItem.app_desc + "");
        // The adapter is the listener, and the url tag is set on every bind so a recycled button
        // never keeps a previous row's link.
        viewHolder.actionButton.setOnClickListener(this);
        viewHolder.actionButton.setTag(rlItem.app_url);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the action button id is forwarded; the view passed on carries the row's app_url as
        // its tag.
        int id = v.getId();
        if (id == R.id.mine_recommend_btn) {
            clickListener.buttonClick(v);
        }
    }

    protected static class ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView msgText;
        Button actionButton;
    }
}
