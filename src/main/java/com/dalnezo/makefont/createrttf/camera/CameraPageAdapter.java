/*
 * Fills the page grid with one tile per CameraPageItem, labelled with its 1-based position. The
 * tile at the selected position is always drawn highlighted. Every other tile is styled by its
 * item status: 0 to 3 share one look and 4 has another. The fragment supplies the list and
 * selection, and the tile views are reused through a PageViewHolder tag.
 */
package com.dalnezo.makefont.createrttf.camera;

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

/**
 * @description 字库详情页的页码显示Adapter
 */
public class CameraPageAdapter extends BaseAdapter {
	/**
	 * Zero-based index of the highlighted tile; it starts at whatever the constructor is given.
	 */
	private int selectedPosition;
	private Context context;
	private ArrayList<CameraPageItem> pageItems;

	/**
	 * Only swaps the list reference; callers must call notifyDataSetChanged themselves.
	 */
	void setPageItems(ArrayList<CameraPageItem> pageItems) {
		this.pageItems = pageItems;
	}

	CameraPageAdapter(int selectedPosition, Context context, ArrayList<CameraPageItem> pageItems) {
		this.selectedPosition = selectedPosition;
		this.context = context;
		this.pageItems = pageItems;
	}

	/**
	 * Unlike setPageItems, this redraws the grid at once.
	 */
	void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pageItems == null ? 0 : pageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With an empty or null list this hands back convertView, which can be null.
		if (pageItems == null || pageItems.size() == 0) {
			return convertView;
		}
        PageViewHolder viewHolder;
		// A recycled view without a holder tag is inflated anew, so a foreign convertView is never
		// cast.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new PageViewHolder();
			convertView = View.inflate(context, R.layout.item_personalfont_camera_detail_page_grid, null);
			viewHolder.pageNumberView = (TextView) convertView.findViewById(R.id.text_pageNum);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_gridItem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PageViewHolder) convertView.getTag();
		}

		viewHolder.pageNumberView.setText(String.valueOf(position + 1));
		// The selected tile returns before the status switch, so its status never affects its
		// look.
		if (position == selectedPosition) {
			viewHolder.imageView.setImageResource(R.drawable.camera_detail_grid_page_select);
			viewHolder.pageNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.size_18));
			viewHolder.pageNumberView.setTextColor(context.getResources().getColor(R.color.white));
			return convertView;
		}

		switch (pageItems.get(position).getStatus()) {
			case 0:
			case 1:
			case 2:
			case 3:
				viewHolder.imageView.setImageResource(R.drawable.camera_detail_grid_page_undone);
				viewHolder.pageNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.size_14));
				viewHolder.pageNumberView.setTextColor(context.getResources().getColor(R.color.input_normal_color));
				break;

			case 4:
				viewHolder.imageView.setImageResource(R.drawable.camera_detail_grid_page_done);
				viewHolder.pageNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.size_14));
				viewHolder.pageNumberView.setTextColor(context.getResources().getColor(R.color.comm_red));
				break;

			// Other status values leave the recycled view's previous image and text style in
			// place.
			default:
				break;
		}

		return convertView;
	}

	class PageViewHolder {
		ImageView imageView;
		TextView pageNumberView;
	}
}
