/*
 * Binds a list of FontListItem entries to rows inflated from font_lib_item, keeping each row's
 * avatar, name and preview views in a ViewHolder stored as the row's tag so recycled rows skip the
 * lookups. Each bind loads the author avatar and the font preview image, with default drawables as
 * placeholders. Tapping the avatar opens the author's home page; tapping the row reports an
 * analytics event and opens the font detail screen. Both taps are ignored while
 * AppUtil.isRapidClick() reports a rapid click.
 */
package com.dalnezo.makefont.main.event;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.personal.ActivityHomePage;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class FontListAdapter extends BaseAdapter {
    private Context context;
    private List<FontListItem> items;
    /**
     * Passed in as from; it is appended to the analytics click label and forwarded to
     * FontDetailActivity.launch.
     */
    private String source;

    public FontListAdapter(Context context, List<FontListItem> items, String from) {
        super();
        this.context = context;
        this.items = items;
        this.source = from;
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
        // The position doubles as the id, so ids change whenever entries are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View itemView;
        // A null convertView means there is no row to recycle, so a fresh one is inflated and its
        // child views cached; otherwise the holder saved on the recycled row is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = View.inflate(context, R.layout.font_lib_item, null);

            holder.avatarImage = (ImageView) itemView.findViewById(R.id.owner_head_iv);
            holder.nameText = (TextView) itemView.findViewById(R.id.owner_user_name_tv);
            holder.bigPicImage = (ImageView) itemView.findViewById(R.id.font_face_iv);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        final FontListItem item = items.get(position);
        // 设置头像
        ImageLoadUtils.displayImageWithResId(context, holder.avatarImage, item.user_img_url, R.drawable.font_owner_avatar_default);
        // Listeners are set again on every bind because a recycled row would otherwise keep a
        // listener that captured the item it showed before.
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtil.isRapidClick()) {
                    return;
                }
                // user_id is a string here and is parsed to an int twice, for the target id and
                // for the isSelf comparison with the signed-in user; a non-numeric id makes
                // parseInt throw NumberFormatException.
                context.startActivity(new Intent(context, ActivityHomePage.class)
                        .putExtra("isSelf", Integer.parseInt(item.user_id) == UserInfo.getInstance().getUserId())
                        .putExtra("targetUserId", Integer.parseInt(item.user_id)));
            }
        });

        // 设置作者名称
        if (item.user_name != null && item.user_name.length() > 0) {
            holder.nameText.setText(item.user_name);
        } else {
            // Cleared explicitly so a recycled row does not keep the previous item's author name.
            holder.nameText.setText("");
        }

        // 设置具体字体
        ImageLoadUtils.displayImageWithResId(context, holder.bigPicImage, item.ziku_bigpic, R.drawable.font_bg_main_default);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtil.isRapidClick()) {
                    return;
                }
                // The analytics label is 字体活动- followed by source, sent before the detail screen
                // is launched.
                HashMap<String, String> mapOnEvent = new HashMap<String, String>();
                mapOnEvent.put("on_click", "字体活动-" + source);
                MobclickAgent.onEvent(context, EventReporter.eventNames[204], mapOnEvent);
                FontDetailActivity.launch(context, item.ziku_id, item.ziku_name, item.user_id, item.user_name, item.act_id, source);
            }
        });
        return itemView;
    }

    class ViewHolder {
        ImageView avatarImage;
        TextView nameText;
        ImageView bigPicImage;
    }
}
