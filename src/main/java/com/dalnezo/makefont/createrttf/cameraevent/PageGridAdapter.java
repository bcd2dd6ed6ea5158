/*
 * Supplies the numbered page cells for the camera detail grid, marks the selected cell and colors
 * the other cells by each page's status. The cell count is fixed at construction rather than taken
 * from pageItems, and mode shifts which page entry a cell reads. setPageItems and
 * setSelectedPosition both trigger a redraw.
 */
package com.dalnezo.makefont.createrttf.cameraevent;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.createrttf.camera.model.CameraPageItem;

import java.util.ArrayList;

public class PageGridAdapter extends BaseAdapter {
    /**
     * Cell index drawn in the highlighted style; it is compared with the cell position, not with
     * the data index.
     */
    private int selectedPosition;
    private Context context;
    /**
     * Cell count fixed by the constructor; setPageItems does not change it.
     */
    private int count;
    /**
     * Chooses the data offset used in getView: 1 adds nothing, 2 adds 57, and any other value adds
     * 117.
     */
    private int mode;
    public ArrayList<CameraPageItem> pageItems;


    public void setPageItems(ArrayList<CameraPageItem> pageItems){
        this.pageItems = pageItems;
        notifyDataSetChanged();
    }


    public PageGridAdapter(int selectedPosition, Context context, int count, int mode, ArrayList<CameraPageItem> pageItems) {
        this.selectedPosition = selectedPosition;
        this.context = context;
        this.count = count;
        this.mode = mode;
        this.pageItems = pageItems;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A negative count shows an empty grid instead of failing.
        if(count >= 0){
            return count;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null; cells are drawn from their position and pageItems, not from getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class PageGridViewHolder{
        TextView number;
        ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no page data, the recycled view (or a fresh one) is handed back as is, with no rebinding.
        if (pageItems == null || pageItems.size() == 0) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_personalfont_camera_detail_page_grid, null);
            }
            return convertView;
        }

        // A view coming from the empty-data path carries no holder tag, so it is rebuilt below
        // rather than reused.
        PageGridViewHolder holder;
        String number;
        //给GridItem编号
        if (convertView == null || convertView.getTag() == null) {
            holder = new PageGridViewHolder();
            convertView = View.inflate(context, R.layout.item_personalfont_camera_detail_page_grid, null);
            holder.number = (TextView) convertView.findViewById(R.id.text_pageNum);
            holder.image = (ImageView) convertView.findViewById(R.id.img_gridItem);
            convertView.setTag(holder);
        } else {
            holder = (PageGridViewHolder) convertView.getTag();
        }
        // Labels are 1-based: position 0 shows "1".
        number = position + 1 + "";
        holder.number.setText(number);

        if (position == this.selectedPosition){
            //被选中
            holder.image.setImageResource(R.drawable.camera_detail_grid_page_select);
            holder.number.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.size_18));
            holder.number.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            // 按模式偏移到页面数据中的位置
            int pageDataPosition = 0;
            // Example: position 3 reads entry 3 in mode 1, entry 60 in mode 2 and entry 120
            // otherwise, so pageItems must be at least that long.
            switch (mode){
                case 1:
                    pageDataPosition = position + 1 -1;
                    break;
                case 2:
                    pageDataPosition = position + 1 -1 + 57;
                    break;
                default:
                    pageDataPosition = position + 1 -1 + 117;
                    break;

            }

            int pageState = pageItems.get(pageDataPosition).getStatus();
            // Statuses 0 to 3 draw the undone style and 4 draws the done style. Any other value
            // leaves the recycled cell's previous image and text style in place.
            switch (pageState) {
                case 0:
                case 1:
                case 2:
                case 3:
                    holder.image.setImageResource(R.drawable.camera_detail_grid_page_undone);
                    holder.number.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.size_14));
                    holder.number.setTextColor(context.getResources().getColor(R.color.input_normal_color));

                    break;
                case 4:
                    holder.image.setImageResource(R.drawable.camera_detail_grid_page_done);
                    holder.number.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.size_14));
                    holder.number.setTextColor(context.getResources().getColor(R.color.comm_red));
                    break;
            }
        }
        return convertView;
    }
}
