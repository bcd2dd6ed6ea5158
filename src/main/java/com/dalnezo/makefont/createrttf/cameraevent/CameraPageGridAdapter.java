/*
 * Fills one page of a character grid: each cell shows an item's getPath() text and its sample
 * image, and a tap on a written character opens that image zoomed. The image comes from the local
 * file for this font id and the item's title when it exists; otherwise from the item's content URL
 * if AppConfig.isInitialized, or else from ActivityPersonalFontCreateActiveDetailNew.splitPicUrl
 * plus a name built from the title. Every cell uses the one LayoutParams passed in, so all cells
 * share a size.
 */
package com.dalnezo.makefont.createrttf.cameraevent;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commview.PhotoZoomDialogs;
import com.dalnezo.makefont.createrttf.camera.model.CharItem;
import com.dalnezo.makefont.createrttf.database.FontDbManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class CameraPageGridAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<CharItem> charList;
    /**
     * Selects the local image folder and is passed, with pageNumber, to the written check made on
     * tap.
     */
    private int fontId;
    private LinearLayout.LayoutParams itemLayoutParams;
    private int pageNumber;

    public CameraPageGridAdapter(Activity activity, ArrayList<CharItem> charList, int id,LinearLayout.LayoutParams layoutParams, int pageNumber) {
        this.activity = activity;
        this.charList = charList;
        this.fontId = id;
        this.itemLayoutParams = layoutParams;
        this.pageNumber = pageNumber;
    }

    @Override
    public int getCount() {
        return charList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder{
        ImageView sampleImage;
        TextView charText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new cell is inflated unless the recycled view carries a ViewHolder tag.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.fontcreate_camera_page_prev_grid_item, null);

            holder.sampleImage = (ImageView) convertView.findViewById(R.id.font_sample_image);
            holder.charText = (TextView) convertView.findViewById(R.id.text_char);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        View v = convertView.findViewById(R.id.rl_font_sample_image);
        v.setLayoutParams(itemLayoutParams);
        holder.charText.setText(charList.get(position).getPath());
        // The title is read as hexadecimal: a title of "4e00" gives 19968.png. A title that is not
        // hex throws NumberFormatException.
        final String picName = Integer.valueOf(charList.get(position).getTitle(), 16) + ".png";
        // Adds zoomParam and a current-time query so each bind asks for a new URL; only the grid
        // fallback uses this name, while the zoom view uses the plain picName.
        final String name = Integer.valueOf(charList.get(position).getTitle(), 16) + ".png" + ActivityPersonalFontCreateActiveDetailNew.zoomParam +"?"+System.currentTimeMillis();
        final String filePath = StoragePaths.getCameraCharFile(fontId + "", charList.get(position).getTitle());
        final String picUrl = charList.get(position).getContent();
        // If no source applies, no image request is made for this cell.
        if (new File(filePath).exists()) {
            ImageLoader.getInstance().displayImage("file://" + filePath, holder.sampleImage, ImageLoaderManager.getInstance().getDefaultOptions());
        } else {
            if (AppConfig.isInitialized) {
                if (picUrl != null && picUrl.length() > 0) {
                    ImageLoader.getInstance().displayImage(picUrl, holder.sampleImage, ImageLoaderManager.getInstance().getDefaultOptions());
                }
            } else {
                if (ActivityPersonalFontCreateActiveDetailNew.splitPicUrl != null && ActivityPersonalFontCreateActiveDetailNew.splitPicUrl.length() > 0) {
                    ImageLoader.getInstance().displayImage(ActivityPersonalFontCreateActiveDetailNew.splitPicUrl + name, holder.sampleImage, ImageLoaderManager.getInstance().getDefaultOptions());
                }
            }
        }

        holder.sampleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The written check runs at tap time, so a tap on an unwritten character does
                // nothing even when an image is shown.
                boolean isWriten = FontDbManager.getInstance().isCharWritten(UserInfo.getInstance().getUserId(), fontId, pageNumber, charList.get(position).getTitle());
                if (isWriten) {
                    if (new File(filePath).exists()) {
                        PhotoZoomDialogs.showZoomDialog(activity, "", "", "file://" + filePath);
                    } else {
                        if (AppConfig.isInitialized) {
                            if (picUrl != null && picUrl.length() > 0) {
                                PhotoZoomDialogs.showZoomDialog(activity, "", "", picUrl);
                            }
                        } else {
                            if (ActivityPersonalFontCreateActiveDetailNew.splitPicUrl != null && ActivityPersonalFontCreateActiveDetailNew.splitPicUrl.length() > 0) {
                                PhotoZoomDialogs.showZoomDialog(activity, "", "", ActivityPersonalFontCreateActiveDetailNew.splitPicUrl + picName);
                            }
                        }
                    }
                }
            }
        });
        return convertView;
    }

}
