/*
 * Binds finished fonts to swipeable rows that show a preview image, open the font's detail screen
 * on tap, and open the font info editor from the edit action. Each row's open state is stored on
 * its item, so setAllOpen writes the flag into every item and getView rebuilds the swipe menu from
 * it. The context must be an ActivityMainMyFonts, since the edit action starts the editor through
 * it.
 */
package com.dalnezo.makefont.main.myfont;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commview.swipeDelMenu.SwipeMenuLayout;
import com.dalnezo.makefont.createrttf.ActivityEditFontInfo;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import java.util.List;

public class MyFontsWrittenAdapter extends BaseAdapter {
    private Context context;
    private List<MainMyFontsWrittenItem> items;
    /**
     * True while every row is held open; the edit action then leaves menus open instead of closing
     * them.
     */
    private boolean allOpen = false;
    /**
     * Half the screen density, passed to the image loader; a density of 3.0 gives 1.5.
     */
    private float density;

    MyFontsWrittenAdapter(Context context, List<MainMyFontsWrittenItem> items) {
        this.context = context;
        this.items = items;
        density = context.getResources().getDisplayMetrics().density / 2f;
    }

    /**
     * Does not redraw. The fragment follows it with setAllOpen, which does.
     */
    public void setItems(List<MainMyFontsWrittenItem> items) {
        this.items = items;
    }

    public void updateItems(List<MainMyFontsWrittenItem> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    public void setAllOpen(boolean allOpen) {
        this.allOpen = allOpen;
        if(items != null && items.size() > 0) {
            for(int i = 0; i < items.size(); i++) {
                items.get(i).setOpen(allOpen);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (null == items || items.size() <= 0) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Returns the position, not the item, so callers must index the list themselves.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_my_fonts_written, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_layout);
            viewHolder.editLayout = (RelativeLayout) convertView.findViewById(R.id.edit_font_info_edrl);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MainMyFontsWrittenItem item = items.get(position);

        viewHolder.swipeLayout.setSwipeMode(false);

        // Open rows are expanded with swipe disabled. Closed rows regain swipe, and a recycled
        // view left expanded by its previous row is collapsed.
        if (item.isOpen() == true) {
            viewHolder.swipeLayout.setSwipeEnable(false);
            viewHolder.swipeLayout.expandMenu();
        } else {
            viewHolder.swipeLayout.setSwipeEnable(true);
            if (viewHolder.swipeLayout.isExpanded()) {
                viewHolder.swipeLayout.collapse();
            }
        }

        // The default image is set first so a recycled row does not keep the previous font's
        // preview while the new one loads.
        viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_onlineimg_default_normal));
        ImageLoadUtils.displayScaledImage(context, viewHolder.image, item.getTmpic(), R.drawable.ic_bar, density,0L);

        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignored while a menu is open anywhere, in managing mode, or on a rapid repeat.
                if (SwipeMenuLayout.hasOpenMenu() || ActivityMainMyFonts.isManaging) {
                    return;
                }

                if (AppUtil.isRapidClick()) {
                    return;
                }

                boolean hasOpen = false;

                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).isOpen() == true) {
                            hasOpen = true;
                            items.get(i).setOpen(false);
                        }
                    }
                }

                // A tap while any item is open only closes them all. Otherwise the detail screen
                // opens, and ziku_id is parsed as an int, so a non-numeric id throws
                // NumberFormatException.
                if (hasOpen == true) {
                    notifyDataSetChanged();
                } else {
                    openFontDetail(context, Integer.parseInt(item.getZiku_id()), item.getZiku_name(), item.getAct_id(), item.getAct_name());
                }
            }
        });

        viewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!allOpen) {
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setOpen(false);
                        }
                    }
                    MyFontsWrittenAdapter.this.notifyDataSetChanged();
                }
                Intent intent = new Intent(context, ActivityEditFontInfo.class);
                intent.putExtra("fontName", item.getZiku_name());
                intent.putExtra("fontBgNum", item.getBg_num());
                intent.putExtra("fontDesc", item.getZiku_desc());
                intent.putExtra("fontID", item.getZiku_id());
                // Finished fonts always pass hasTTF "1", while the writing adapter derives it from
                // ttf_level.
                intent.putExtra("hasTTF", "1");
                ((ActivityMainMyFonts)MyFontsWrittenAdapter.this.context).startActivityForResult(intent, 10000);
                EventReporter.reportEvent(context, null, 110);
            }
        });

        return convertView;
    }

    /**
     * Turns the id back into a string and adds the current user's id and phone number from
     * UserInfo.
     */
    private void openFontDetail(Context context, int ziku_id, String ziku_name, int actid, String actname) {
        FontDetailActivity.launch(context, String.valueOf(ziku_id), ziku_name, String.valueOf(UserInfo.getInstance().getUserId()), UserInfo.getInstance().getPhoneNumber(),actid,actname);
    }

    protected static class ViewHolder {
        ImageView image;
        SwipeMenuLayout swipeLayout;
        RelativeLayout editLayout;
        RelativeLayout contentLayout;
    }
}
