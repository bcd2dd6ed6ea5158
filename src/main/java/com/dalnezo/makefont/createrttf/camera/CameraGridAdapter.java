/*
 * Fills one page of a camera-capture grid with square cells, one per character item. Each cell
 * shows either a sample image or the character drawn through a TTF view, plus a marker when the
 * character matches the highlight text. getView picks the image from a saved local file first,
 * then from a URL built from a base path, then from the item's own URL. Tapping a cell opens the
 * single-character capture screen. The first cell's view is kept between calls until
 * notifyDataSetChanged drops it.
 */
package com.dalnezo.makefont.createrttf.camera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.ImageLoaderManager;
import com.dalnezo.makefont.commutil.StoragePaths;
import com.dalnezo.makefont.commview.TtfCameraTextView;
import com.dalnezo.makefont.createrttf.camera.model.CharItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class CameraGridAdapter extends BaseAdapter
{
    private Activity activity;
    private int zikuId;
    /**
     * While loaded is false the TTF view stays hidden. Once it is true, items without an image
     * render their character through the TTF view.
     */
    private boolean newZiku, loaded;
    private ArrayList<CharItem> items;
    private LinearLayout.LayoutParams layoutParams;
    private String ttfUrl;
    private String highlightText;
    private String samplePrefix;
    private String imageBaseUrl;
    /**
     * View built for position 0, reused while set and cleared by notifyDataSetChanged.
     */
    private View cachedView;

    /**
     * The zoom suffix and small-image path are read once from ActivityCameraDetail's static
     * fields, with null turned into an empty string. Later changes to those fields do not reach an
     * existing adapter.
     */
    CameraGridAdapter(Activity activity, boolean newZiku, ArrayList<CharItem> items, int zikuId, LinearLayout.LayoutParams layoutParams, boolean loaded, String ttfUrl, String keyword)
    {
        this.activity = activity;
        this.newZiku = newZiku;
        this.items = items;
        this.zikuId = zikuId;
        this.layoutParams = layoutParams;
        this.loaded = loaded;
        this.ttfUrl = ttfUrl;
        this.highlightText = keyword;
        this.samplePrefix = ActivityCameraDetail.zoom != null ? ActivityCameraDetail.zoom : "";
        this.imageBaseUrl = ActivityCameraDetail.smallImagePath != null ? ActivityCameraDetail.smallImagePath : "";
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Dropping the stored first cell makes the next getView rebuild it from the current
        // fields.
        cachedView = null;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A full build happens when the position equals the parent's current child count or
        // nothing is stored. Even then, position 0 gets the stored view straight away if one
        // exists. Any other call made while a view is stored also returns that first cell.
        if (parent.getChildCount() == position || cachedView == null)
        {
            if (cachedView != null && position == 0)
            {
                return cachedView;
            }
            GridViewHolder holder;
            // A view without a tag gets a fresh inflated layout and holder; a tagged view reuses
            // the holder from its tag.
            if (convertView == null || convertView.getTag() == null)
            {
                holder = new GridViewHolder();
                convertView = View.inflate(activity, R.layout.font_camera_ttf_grid_item, null);
                holder.sampleImage = (ImageView) convertView.findViewById(R.id.font_sample_image);
                holder.charText = (TextView) convertView.findViewById(R.id.text_char);
                holder.ttfView = (TtfCameraTextView) convertView.findViewById(R.id.ttf_load_ttv);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected_iv_1);
            }
            else
            {
                holder = (GridViewHolder) convertView.getTag();
            }
            // Every cell's image frame takes the shared square size passed in by the pager
            // adapter.
            convertView.findViewById(R.id.rl_font_sample_image).setLayoutParams(layoutParams);

            holder.charText.setText(items.get(position).getPath());
            // The title is parsed as hexadecimal, so "4e00" gives "19968.png", followed by the
            // sample prefix and a millisecond query; a non-hex title throws NumberFormatException.
            // The changing query makes every URL distinct, so the loader's URL-keyed cache never
            // matches an earlier one.
            String smallName = Integer.valueOf(items.get(position).getTitle(), 16) + ".png" + samplePrefix + "?" + System.currentTimeMillis();
            String charImageUrl = StoragePaths.getCameraCharFile(zikuId + "", items.get(position).getTitle());
            String cloudUrl = items.get(position).getContent();
            // The item's height picks the mode: non-zero means the cell shows an image, zero means
            // it has none.
            int imageWidth = items.get(position).getHeight();
            if (loaded)
            {
                if (imageWidth != 0)//显示图片
                {
                    holder.ttfView.setVisibility(View.GONE);
                    holder.sampleImage.setVisibility(View.VISIBLE);

                    // A file already saved for this font and character wins. Otherwise, before
                    // AppConfig is initialized, the base path plus the hex-derived name is used,
                    // and after that the item's content URL. An empty choice leaves the image view
                    // unset.
                    if (new File(charImageUrl).exists())//缓存图片
                    {
                        ImageLoader.getInstance().displayImage("file://" + charImageUrl, holder.sampleImage, ImageLoaderManager.getInstance().getDefaultOptions());
                    }
                    else
                    {
                        if (!AppConfig.isInitialized)
                        {
                            if (imageBaseUrl != null && imageBaseUrl.length() > 0)
                            {
                                ImageLoader.getInstance().displayImage(imageBaseUrl + smallName, holder.sampleImage, ImageLoaderManager.getInstance().getDefaultOptions());
                            }
                        }
                        else
                        {
                            if (cloudUrl != null && cloudUrl.length() > 0)
                            {
                                ImageLoader.getInstance().displayImage(cloudUrl, holder.sampleImage, ImageLoaderManager.getInstance().getDefaultOptions());
                            }
                        }
                    }
                }
                else//显示ttf
                {
                    // With the font loaded and no image, the character is drawn from the current
                    // ttfUrl.
                    holder.ttfView.setVisibility(View.VISIBLE);
                    holder.sampleImage.setVisibility(View.GONE);

                    holder.ttfView.setTtfURL(ttfUrl);
                    holder.ttfView.setText(items.get(position).getPath());
                }
            }
            else
            {
                // Before loading, items with zero height get a visible but unfilled image view.
                holder.ttfView.setVisibility(View.GONE);
                holder.sampleImage.setVisibility(View.VISIBLE);

                if (imageWidth != 0)
                {
                    if (new File(charImageUrl).exists())//缓存图片
                    {
                        ImageLoader.getInstance().displayImage("file://" + charImageUrl, holder.sampleImage, ImageLoaderManager.getInstance().getDefaultOptions());
                    }
                    else
                    {
                        if (!AppConfig.isInitialized)
                        {
                            if (imageBaseUrl != null && imageBaseUrl.length() > 0)
                            {
                                ImageLoader.getInstance().displayImage(imageBaseUrl + smallName, holder.sampleImage, ImageLoaderManager.getInstance().getDefaultOptions());
                            }
                        }
                        else
                        {
                            if (cloudUrl != null && cloudUrl.length() > 0)
                            {
                                ImageLoader.getInstance().displayImage(cloudUrl, holder.sampleImage, ImageLoaderManager.getInstance().getDefaultOptions());
                            }
                        }
                    }
                }

            }

            // A null highlight marks no cell.
            if (highlightText != null && highlightText.equals(items.get(position).getPath()))
            {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.selectedIcon.setVisibility(View.GONE);
            }
            // Both views open the same detail; position is final so each listener captures its own
            // cell.
            holder.sampleImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openDetail(position);
                }
            });
            holder.ttfView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openDetail(position);
                }
            });
            if(position == 0) {
                cachedView = convertView;
            }
            return convertView;
        }
        return cachedView;
    }

    /**
     * Passes the font id, hex code, character, page number (the item's width as a string) and the
     * new-font flag. It then calls dismissSingleFix, so the hosting activity must be an
     * ActivityCameraDetail or the cast fails.
     */
    private void openDetail(int pos)
    {
        CharItem charItem = items.get(pos);
        Intent intent = new Intent(activity, ActivityCameraTakeSinglePic.class);
        intent.putExtra("ziku_id", zikuId);
        intent.putExtra("font_code", charItem.getTitle());
        intent.putExtra("font_char", charItem.getPath());
        intent.putExtra("page_num", charItem.getWidth() + "");
        intent.putExtra("new_ziku", newZiku);
        activity.startActivity(intent);
        ((ActivityCameraDetail) activity).dismissSingleFix();
    }


    public class GridViewHolder
    {
        ImageView sampleImage, selectedIcon;
        TextView charText;
        TtfCameraTextView ttfView;
    }

    /**
     * Only stores the URL. Cells pick it up on their next getView, which nothing here triggers;
     * markLoaded below behaves the same way.
     */
    void setTtfUrl(String ttfUrl)
    {
        this.ttfUrl = ttfUrl;
    }

    void markLoaded()
    {
        this.loaded = true;
    }
}
