/*
 * Shows one page of up to four font items in fixed layout slots, each with a preview image, a
 * selected mark, a download icon and a ring progress bar. The slot views sit in parallel
 * four-element arrays filled by createView, so index i in every array and in items means the same
 * slot. refreshItems draws all slots, and updateItem redraws one slot by font id. Both go through
 * updateItemState, which maps an item's status to the indicator that is visible. Tapping a slot
 * that holds an item passes that item to the listener.
 */
package com.dalnezo.makefont.settings.typeface;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.base.fragment.BaseFragment;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.javaBean.MainMyFontsWrittenItem;
import com.dalnezo.makefont.settings.view.ItemSelectCallback;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public class TypefacePageFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_typeface_page;
    }

    /**
     * Up to four items, one per slot; null entries leave a slot blank. Set only by newInstance.
     */
    private MainMyFontsWrittenItem[] items;

    private ItemSelectCallback listener;

    /**
     * Parallel slot arrays: position i across all six arrays belongs to slot i.
     */
    private View[] itemViews = new View[4];
    private ImageView[] fontImages = new ImageView[4];
    private ImageView[] selectedIcons = new ImageView[4];
    private ViewGroup[] downloadContainers = new ViewGroup[4];
    private RingProgressBar[] progressBars = new RingProgressBar[4];
    private View[] downloadIcons = new View[4];

    @Override
    protected View createView(LayoutInflater inflater) {
        View contentView = super.createView(inflater);
        bindViews(contentView, itemViews, R.id.vg_0, R.id.vg_1, R.id.vg_2, R.id.vg_3);
        bindViews(contentView, fontImages, R.id.iv_font_image_0, R.id.iv_font_image_1, R.id.iv_font_image_2, R.id.iv_font_image_3);
        bindViews(contentView, selectedIcons, R.id.iv_selected_0, R.id.iv_selected_1, R.id.iv_selected_2, R.id.iv_selected_3);
        bindViews(contentView, downloadContainers, R.id.vg_download_0, R.id.vg_download_1, R.id.vg_download_2, R.id.vg_download_3);
        bindViews(contentView, progressBars, R.id.pb_download_0, R.id.pb_download_1, R.id.pb_download_2, R.id.pb_download_3);
        bindViews(contentView, downloadIcons, R.id.iv_download_0, R.id.iv_download_1, R.id.iv_download_2, R.id.iv_download_3);

        // Each click handler captures its slot index and reads items at click time, so a null,
        // shorter or null-holding array makes the tap do nothing.
        for (int i=0; i<itemViews.length; i++) {
            final int index = i;
            itemViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (items != null && items.length > index && items[index] != null) {
                        if (listener != null) {
                            listener.onItemSelected(items[index]);
                        }
                    }
                }
            });
        }

        return contentView;
    }

    /**
     * Stores views in the order of the ids given, so the first id fills index 0; it needs no more
     * ids than the array length.
     */
    private void bindViews(View rootView, View[] viewArray, int ...viewIds) {
        for (int i=0; i<viewIds.length; i++) {
            viewArray[i] = rootView.findViewById(viewIds[i]);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        refreshItems();
    }

    /**
     * Redraws every slot from items and skips slots whose views are not yet bound. A null item
     * hides its slot with INVISIBLE, which keeps the slot's space in the layout.
     */
    public void refreshItems() {
        if(items == null)
            return;
        for (int i = 0; i < items.length; i++) {
            MainMyFontsWrittenItem item = items[i];
            View itemView = itemViews[i];
            if (itemView == null) {
                continue;
            }
            if (item == null) {
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);

                ImageView imageView = fontImages[i];
                MainApplication context = MainApplication.getInstance();

                // The image source depends on the font id. An id of "-1" uses a bundled drawable.
                // Ids starting with import_font_ load tmpic as a local file. Any other id loads
                // tmpic as a URL when it starts with http, and as a local file otherwise.
                if ("-1".equals(item.getZiku_id())) {
                    ImageLoadUtils.displayResourceImage(context, imageView, R.drawable.product_edit_default_ttf_bg);
                } else if (item.getZiku_id().startsWith("import_font_")) {
                    ImageLoadUtils.displayProductImage(context, imageView, "file://" + item.getTmpic(), 1);
                } else {
                    if (!StringUtil.isEmpty(item.getTmpic()) && item.getTmpic().startsWith("http")) {
                        ImageLoadUtils.displayProductImage(context, imageView, item.getTmpic(), 1);
                    } else {
                        ImageLoadUtils.displayProductImage(context, imageView, "file://" + item.getTmpic(), 1);
                    }
                }

                updateItemState(item, i);
            }
        }
    }

    /**
     * Status 1 shows only the download icon. Status 2 shows the selected mark when the item is
     * selected. Status 3 shows the progress ring at the item's progress. Status 4 shows the ring
     * reset to 0. Any other status leaves the slot's indicators as they were.
     */
    private void updateItemState(MainMyFontsWrittenItem item, int position) {
        ImageView selIcon = selectedIcons[position];
        ViewGroup progressContainer = downloadContainers[position];
        RingProgressBar progressBar = progressBars[position];
        View downloadIcon = downloadIcons[position];

        switch (item.getStatus()) {
            case 1:
                setVisibilityIfChanged(selIcon, View.INVISIBLE);
                setVisibilityIfChanged(downloadIcon, View.VISIBLE);
                setVisibilityIfChanged(progressContainer, View.INVISIBLE);
                break;
            case 2:
                int selIconVisibility = item.isSelected() ? View.VISIBLE : View.INVISIBLE;
                setVisibilityIfChanged(selIcon, selIconVisibility);
                setVisibilityIfChanged(downloadIcon, View.INVISIBLE);
                setVisibilityIfChanged(progressContainer, View.INVISIBLE);
                break;
            case 3:
                setVisibilityIfChanged(selIcon, View.INVISIBLE);
                setVisibilityIfChanged(downloadIcon, View.INVISIBLE);
                setVisibilityIfChanged(progressContainer, View.VISIBLE);
                progressBar.setProgress(item.getProgress());
                break;
            case 4:
                setVisibilityIfChanged(selIcon, View.INVISIBLE);
                setVisibilityIfChanged(downloadIcon, View.INVISIBLE);
                setVisibilityIfChanged(progressContainer, View.VISIBLE);
                progressBar.setProgress(0);
                break;
        }
    }

    /**
     * Skips setVisibility when the view already has that value, which matters when status updates
     * repeat.
     */
    private void setVisibilityIfChanged(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Stores the given array and listener as they are. The array is read on every refresh, so
     * later changes to its item objects show on the next refreshItems.
     */
    public static TypefacePageFragment newInstance(MainMyFontsWrittenItem[] items,
                                                   ItemSelectCallback listener) {
        TypefacePageFragment fragment = new TypefacePageFragment();
        fragment.items = items;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Redraws the first slot whose stored item has the same font id, using the passed item's
     * status, progress and selection. The entry in items is not replaced, so a later refreshItems
     * draws from the stored object again.
     */
    public void updateItem(MainMyFontsWrittenItem item) {
        if (item == null || item.getZiku_id() == null || items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            MainMyFontsWrittenItem selItem = items[i];
            if (selItem == null) {
                continue;
            }
            if (item.getZiku_id().equals(selItem.getZiku_id())) {
                // Skipped while the slot views are not bound yet; refreshItems redraws them later.
                if (itemViews[i] != null) {
                    updateItemState(item, i);
                }
                break;
            }
        }
    }

    @Override
    public boolean isStateEnabled() {
        return false;
    }
}
