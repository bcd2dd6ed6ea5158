/*
 * A BaseAdapter that shows image thumbnails for a list of path strings, capped at nine cells. Each
 * cell finds its ImageView once and keeps it in a holder stored in the view's tag, so recycled
 * views skip the lookup. Each image is loaded from its path with a default drawable.
 * setLargeImages enlarges and pads only the cells inflated after it is called.
 */
package com.dalnezo.makefont.main.olddeprecated;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.ImageLoadUtils;

import java.util.ArrayList;

public class UpdateStateImageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, not copied, so changes the caller makes appear after the next refresh.
     */
    private ArrayList<String> imagePaths;
    private int imagePadding;
    private boolean largeImages;

    public UpdateStateImageAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.imagePadding = (int) context.getResources().getDimension(R.dimen.width_6);
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 cells, and more than nine paths give 9. For example, 12
        // paths show 9 cells.
        if (imagePaths == null || imagePaths.size() <= 0) {
            return 0;
        } else {
            if (imagePaths.size() > 9) {
                return 9;
            } else {
                return imagePaths.size();
            }
        }
    }

    @Override
    public Object getItem(int i) {
        return imagePaths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Affects only views inflated afterwards; recycled views keep the size they were created with.
     */
    public void setLargeImages(boolean largeImages) {
        this.largeImages = largeImages;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = null;
        ImageViewHolder imageViewHolder;

        if (view == null) {
            imageViewHolder = new ImageViewHolder();
            v = View.inflate(context, R.layout.update_state_adapter_item, null);
            imageViewHolder.image = (ImageView) v.findViewById(R.id.item_iv);

            v.setTag(imageViewHolder);

            // The 85-dimension size and the padding are applied only when a view is first
            // inflated.
            if (largeImages) {
                ViewGroup.LayoutParams layoutParams = imageViewHolder.image.getLayoutParams();
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.width_85);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.width_85);
                imageViewHolder.image.requestLayout();
                imageViewHolder.image.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
            }
        } else {
            v = view;
            imageViewHolder = (ImageViewHolder) v.getTag();
        }
        // The default drawable is shown for a path that fails to load and while loading is still
        // pending.
        ImageLoadUtils.displayImageWithResId(context, imageViewHolder.image, imagePaths.get(position), R.drawable.bg_onlineimg_default_normal);
        return v;
    }

    class ImageViewHolder {
        ImageView image;
    }
}
