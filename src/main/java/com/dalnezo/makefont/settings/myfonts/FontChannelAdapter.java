/*
 * Binds a list of font channel records to rows of a RecyclerView, each row showing the channel
 * name and a font name. The list lives in one adapter-owned ArrayList. setChannels replaces its
 * contents and redraws. getChannels exposes that same list, and the fragment checks its size to
 * choose its behaviour. Rows are inflated from a fixed layout, and ChannelViewHolder caches their
 * text views.
 */
package com.dalnezo.makefont.settings.myfonts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.FontChannelBean;

import java.util.ArrayList;
import java.util.List;

public class FontChannelAdapter extends RecyclerView.Adapter {

    /**
     * May be null when constructed; createChannelViewHolder then fills it from the parent view
     * before any row is bound.
     */
    private Context context;
    /**
     * Never replaced after construction, so the list returned by getChannels stays the live
     * backing list.
     */
    private List<FontChannelBean> items;

    FontChannelAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Copies the given elements into the owned list rather than keeping the caller's list, then
     * redraws every row.
     */
    public void setChannels(List<FontChannelBean> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public List<FontChannelBean> getChannels(){
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChannelViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChannelViewHolder((ChannelViewHolder) holder, position);
    }

    /**
     * Takes the context from the parent on first use if none was given, because binding later
     * needs it to read string resources.
     */
    public ChannelViewHolder createChannelViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            this.context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_font_channel, parent, false);
        return new ChannelViewHolder(view);
    }


    /**
     * Every text view is set on every bind, including to empty values, so a recycled row never
     * keeps text from an earlier position.
     */
    public void bindChannelViewHolder(ChannelViewHolder holder, final int position) {
        FontChannelBean channelBean = items.get(position);
        // A null channel name clears the text the recycled row already had.
        if (channelBean.channel_name != null) {
            holder.shopText.setText(channelBean.channel_name);
        } else {
            holder.shopText.setText("");
        }
        if (channelBean.channel_zikuname != null) {
            // Names longer than 8 characters are cut to their first 8 plus an ellipsis; for
            // example a 10-character name ABCDEFGHIJ becomes ABCDEFGH... before it is formatted
            // into font_detail_name.
            if (channelBean.channel_zikuname.length() > 8) {
                holder.nameText.setText(context.getResources().getString(R.string.font_detail_name, channelBean.channel_zikuname.substring(0, 8) + "..."));
            } else {
                holder.nameText.setText(context.getResources().getString(R.string.font_detail_name, channelBean.channel_zikuname));
            }
        } else {
            // A missing font name still goes through the format string, so the row keeps its label
            // with an empty value.
            holder.nameText.setText(context.getResources().getString(R.string.font_detail_name, ""));
        }
    }

    /**
     * Returns the position itself, so an id belongs to a slot and not to a particular channel.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Looks up the three row views once per inflated row so binding does not search the view tree
     * again.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder{

        TextView shopText;
        TextView nameText;
        TextView jumpToChannelText;

        ChannelViewHolder(View itemView) {
            super(itemView);
            shopText = (TextView) itemView.findViewById(R.id.tv_channel_shop);
            nameText = (TextView) itemView.findViewById(R.id.tv_font_name);
            jumpToChannelText = (TextView) itemView.findViewById(R.id.tv_jump_to_channel);
        }
    }
}
