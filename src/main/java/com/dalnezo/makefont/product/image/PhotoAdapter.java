/*
 * Shows a list of photos in a RecyclerView grid where at most one photo is marked selected.
 * setPhotos copies entries into the adapter's own list, and the RecyclerView callbacks delegate to
 * createPhotoViewHolder and bindPhotoItem. Tapping an unselected photo clears every other
 * selection flag, marks the tapped one, redraws the whole list, then reports it to the listener.
 * Entries flagged isCanmera show a fixed placeholder image without a selection icon, and they
 * never become selected.
 */
package com.dalnezo.makefont.product.image;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Owned by the adapter, so replacing the caller's list later has no effect here. The PhotoInfo
     * objects themselves are shared, so selection flags set on tap are visible to the caller.
     */
    private ArrayList<PhotoInfo> photos = new ArrayList<>();

    private OnPhotoClickListener listener;

    public interface OnPhotoClickListener {
        void onPhotoClick(PhotoInfo photoInfo);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the RecyclerView, so the caller must refresh the list after calling this.
     */
    public void setPhotos(ArrayList<PhotoInfo> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoItem((PhotoViewHolder) holder, position);
    }

    /**
     * 创建ViewHolder
     *
     * @param viewType 按类型
     * @return ViewHolder
     */
    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the first parent seen and is reused by bindPhotoItem for image
        // loading.
        if (context == null) {
            context = parent.getContext();
        }
        View itemRoot = LayoutInflater.from(context).inflate(R.layout.item_albums_list, parent, false);
        return new PhotoViewHolder(itemRoot);
    }

    /**
     * 绑定ViewHolder
     *
     * @param holder   Holder
     * @param position 索引
     */
    public void bindPhotoItem(PhotoViewHolder holder, int position) {
        // Captured as final so the click listener below acts on this exact entry even after the
        // view is recycled and rebound.
        final PhotoInfo photo = photos.get(position);
        if (photo.isCanmera()) {
            ImageLoadUtils.displayResourceImage(context, holder.photoImage, R.drawable.albums_photo_default);
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        } else {
            String photoPath = photo.getPhotoPath();
            ImageLoadUtils.displayImageWithResId(context, holder.photoImage, photoPath, R.drawable.ic_gf_default_photo);
            holder.selectedIcon.setVisibility(View.VISIBLE);
            if (photo.isSelected()) {
                holder.selectedIcon.setBackgroundResource(R.drawable.item_albums_list_selected);
            } else {
                holder.selectedIcon.setBackgroundResource(R.drawable.item_albums_list_unselected);
            }
        }
        // A fresh listener is set on every bind, replacing the one from the view's previous
        // position.
        holder.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already-selected photo does nothing, and the listener is not called.
                if (photo.isSelected()) {
                    return;
                }
                // A camera entry skips the selection change, but the listener is still called for
                // it below.
                if (!photo.isCanmera()) {
                    for (PhotoInfo info : photos) {
                        if (info.isSelected()) {
                            info.setSelected(false);
                        }
                    }
                    photo.setSelected(true);
                    // A full refresh is used because the position of the previously selected item
                    // is not tracked.
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onPhotoClick(photo);
                }
            }
        });
    }


    class PhotoViewHolder extends RecyclerView.ViewHolder {
        Context context;
        View itemView;
        ImageView photoImage;
        ImageView selectedIcon;

        PhotoViewHolder(View itemRoot) {
            super(itemRoot);
            itemView = itemRoot;
            // The holder's own context field is still null at this point, so it is always taken
            // from the item view here.
            if (context == null) {
                context = itemRoot.getContext();
            }
            photoImage = (ImageView) itemRoot.findViewById(R.id.item_albums_list_iv);
            selectedIcon = (ImageView) itemRoot.findViewById(R.id.item_albums_list_selected_icon);

            // Fits three square columns into the screen width after subtracting six 3 dp gaps. For
            // example, on a 1080 px screen where 3 dp is 9 px, the result is (1080 - 54) / 3 = 342
            // px.
            int dpColumnWidth = (int) (((float) ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 3.0F) * 6) / 3.0F);

            // The cast requires the image's parent in item_albums_list to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoImage.getLayoutParams();
            layoutParams.width = dpColumnWidth;
            layoutParams.height = dpColumnWidth;
            photoImage.setLayoutParams(layoutParams);
        }
    }
}
