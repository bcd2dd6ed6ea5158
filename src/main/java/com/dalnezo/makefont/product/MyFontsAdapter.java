/*
 * Lists MainMyFontsWrittenItem fonts as half-screen-width tiles, each with a cover, a selected
 * mark and a download status icon with a progress ring. Tapping a tile at status 2 makes it the
 * single selected item and redraws the whole list; a tap at status 1 or 2 is also reported, with
 * the tile's view, to OnFontClickListener. Binding picks the cover source from the ziku id and the
 * tmpic path. It then either shows the selected mark or hands off to updateProgress, which checks
 * the row's tag before setting the status icon and ring.
 */
package com.dalnezo.makefont.product;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.ArrayList;

public class MyFontsAdapter extends RecyclerView.Adapter<MyFontsAdapter.MyFontsHolder> {

    private Context context;

    private ArrayList<MainMyFontsWrittenItem> items = new ArrayList<>();

    private OnFontClickListener listener;

    public interface OnFontClickListener {
        void onItemClick(MainMyFontsWrittenItem item, View itemView);
    }

    /**
     * Copies entries into the adapter's own list; a redraw needs a separate notify.
     */
    public void setItems(ArrayList<MainMyFontsWrittenItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    void setListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    class MyFontsHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        ImageView selectedMark;

        View progressLayout;

        MyFontsHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.item_note_edit_font_iv);
            selectedMark = (ImageView) itemView.findViewById(R.id.item_note_edit_font_selected);
            progressLayout = itemView.findViewById(R.id.item_note_edit_font_progress_layout);

            // The lv_itme view is sized once, when the holder is created, to half the screen
            // width, e.g. 540 px on a 1080 px screen.
            View lvItem = itemView.findViewById(R.id.lv_itme);
            ViewGroup.LayoutParams layoutParams = lvItem.getLayoutParams();
            layoutParams.width = MainApplication.getInstance().getScreenWidth()/2;
            lvItem.requestLayout();
        }
    }

    @Override
    public MyFontsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_edit_font, parent, false);
        return new MyFontsHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyFontsHolder holder, int position) {

        final MainMyFontsWrittenItem item = items.get(position);

        holder.itemView.setTag(R.id.item_product_edit_font, item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tile that is already selected does nothing, so it is neither
                // reselected nor reported again.
                if(item.isSelected()){
                    return;
                }
                if (item.getStatus() == 2) {
                    // Clearing every other selection first keeps at most one item selected;
                    // notifyDataSetChanged then rebinds all rows so the old mark disappears.
                    for (MainMyFontsWrittenItem f : items) {
                        if (f.isSelected()) {
                            f.setSelected(false);
                        }
                    }
                    item.setSelected(true);
                    notifyDataSetChanged();
                }
                // Status 1 is reported without being selected; statuses other than 1 and 2 are
                // ignored.
                if(item.getStatus()== 2 || item.getStatus() == 1){
                    listener.onItemClick(item, holder.itemView);
                }
            }
        });
        // The id "-1" gets a bundled drawable instead of a loaded image.
        if (item.getZiku_id().equals("-1")){
            ImageLoadUtils.displayResourceImage(context, holder.cover, R.drawable.product_edit_default_ttf_bg);
        }else {
            //判断文字图片是前缀为import_font_的文字图片，只再本地加载文字图片
            if(item.getZiku_id().startsWith("import_font_")){
                ImageLoadUtils.displayProductImage(context, holder.cover, "file://" + item.getTmpic(), 1);
                Logger.logError("test", "导入字体font.getTmpic()=" + item.getTmpic());
            }else{
                //判断图片是网络图片地址还是本地图片地址
                if(!StringUtil.isEmpty(item.getTmpic()) && item.getTmpic().startsWith("http")){
                    ImageLoadUtils.displayProductImage(context, holder.cover, item.getTmpic(), 1);
                }else{
                    ImageLoadUtils.displayProductImage(context, holder.cover, "file://" + item.getTmpic(), 1);
                }
                Logger.logError("test", "下载字体font.getTmpic()=" + item.getTmpic());
            }

        }
        // Both branches set the mark's visibility, so a reused tile never keeps a previous item's
        // mark.
        if (item.isSelected()) {
            holder.progressLayout.setVisibility(View.INVISIBLE);
            holder.itemView.findViewById(R.id.item_note_edit_font_status).setVisibility(View.INVISIBLE);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.INVISIBLE);
            updateProgress(holder.itemView, item.getProgress(), item.getStatus(), item.getZiku_id());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void updateProgress(View parentView, int state, int type, String ziku_id) {
        MainMyFontsWrittenItem item = (MainMyFontsWrittenItem) parentView.getTag(R.id.item_product_edit_font);
        // The tag check skips views that are now bound to a different item.
        if(ziku_id.equals(item.getZiku_id())){
            ImageView statusIV = (ImageView) parentView.findViewById(R.id.item_note_edit_font_status);
            View progressLayout = parentView.findViewById(R.id.item_note_edit_font_progress_layout);
            RingProgressBar progressBar = (RingProgressBar) parentView.findViewById(R.id.item_note_edit_font_progress);

            // The ring is set to 300 for statuses 1 and 4, 400 for status 2, and 300 plus the
            // progress for status 3, so a progress of 40 sets 340; any other type leaves the views
            // unchanged.
            switch (type) {

                case 1: // 未下载
                    statusIV.setVisibility(View.VISIBLE);
                    statusIV.setImageResource(R.drawable.item_product_edit_template_download);
                    progressLayout.setVisibility(View.INVISIBLE);

                    progressBar.setProgress(300);

                    break;

                case 2: // 立即使用
                    statusIV.setVisibility(View.INVISIBLE);
                    statusIV.setBackgroundResource(R.drawable.item_product_edit_template_selected);
                    progressLayout.setVisibility(View.INVISIBLE);

                    progressBar.setProgress(400);
                    break;

                case 3: // 正在下载
                    statusIV.setVisibility(View.INVISIBLE);
                    // Only a hidden layout is made visible, so repeated progress updates don't
                    // reset a layout that is already shown.
                    if (progressLayout.getVisibility() == View.INVISIBLE) {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(300+state);

                    break;

                case 4: // 开始下载
                    statusIV.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(300);
                    break;
            }
        }
    }
}
