/*
 * Shows font search results in a list whose first row is always a header card and whose other rows
 * are font thumbnails with names. The owner sets the keyword, user name and font list, and the
 * list's first element must be a placeholder whose showNoFontTip and isNormalData flags drive the
 * header text. The header shortens long keywords using a fixed per-character width, and the font
 * rows cap the name width at the screen width minus a fixed margin. Tapping a thumbnail opens the
 * detail screen for that font.
 */
package com.dalnezo.makefont.main.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.ScreenUtil;
import com.dalnezo.makefont.commutil.http.StringUtil;
import com.dalnezo.makefont.javaBean.SearchResultFonts;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import java.util.List;

public class SearchFontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private String keyword;
    private List<SearchResultFonts.SearchResultFont> fonts;

    private final int TYPE_HEADER = 1;
    private final int TYPE_FONT = 2;
    /**
     * Taken as the width of one character of the no-result text, so that text length times this
     * value estimates the rendered width.
     */
    private int charWidth;
    private int screenWidth;
    /**
     * The screen width less a fixed margin; every FontViewHolder sets its name view to exactly
     * this width.
     */
    private int maxNameWidth;
    private String userName;

    SearchFontAdapter(Context context) {
        this.context = context;
        charWidth = (int) context.getResources().getDimension(R.dimen.size_16);
        screenWidth = ScreenUtil.getScreenWidth(context);
        maxNameWidth = screenWidth - (int) context.getResources().getDimension(R.dimen.width_180);
    }

    void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    void setUserName(String userName) {
        this.userName = userName;
    }

    void setFonts(List<SearchResultFonts.SearchResultFont> fonts) {
        this.fonts = fonts;
    }


    @Override
    public int getItemCount() {
        if (fonts == null) {
            return 0;
        }
        return fonts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context when none was supplied, so the inflater below always
        // has one.
        if (context == null) context = parent.getContext();
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_HEADER:
                holder = new HeaderViewHolder(inflater.inflate(R.layout.search_header_item, parent, false));
                break;
            case TYPE_FONT:
                holder = new FontViewHolder(inflater.inflate(R.layout.search_font_item, parent, false));
                break;
            default:

                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row reads its flags from the list element at position 0, so the list needs a
        // placeholder there and real fonts start at index 1.
        final SearchResultFonts.SearchResultFont font = fonts.get(position);
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headHolder = (HeaderViewHolder) holder;
            if (font.showNoFontTip) {
                headHolder.noDataText.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();

                // 关键字过长时截断显示
                String text = keyword;
                // With screenWidth 1080 and charWidth 48, a keyword of 11 or more characters (48 ×
                // 23 = 1104 > 1080) is cut to 1080 / 48 − 13 = 9 characters plus "...".
                if (screenWidth < charWidth * (keyword.length() + 12)) {
                    int len = (screenWidth / charWidth) - 13;
                    text = keyword.substring(0, len) + "...";
                }

                builder.append(context.getString(R.string.search_no_data_tips, text, "字体"));
                headHolder.noDataText.setText(builder.toString());
            } else {
                headHolder.noDataText.setVisibility(View.GONE);
            }

            // The hint shows only when there is at least one row besides the header.
            headHolder.tipsText.setVisibility(getItemCount() != 1 ? View.VISIBLE : View.GONE);
            // Search results get the text that includes the user name, and recommendations get the
            // recommend text.
            if (font.isNormalData) {
                headHolder.tipsText.setText(context.getString(R.string.search_font_data_tips, "字体", userName));
            } else {
                headHolder.tipsText.setText(context.getString(R.string.search__data_recommend_tips));
            }
        } else if (holder instanceof FontViewHolder) {
            FontViewHolder fontHolder = (FontViewHolder) holder;
            if (!StringUtil.isEmpty(font.fontName)) {
                fontHolder.nameText.setText(font.fontName);
            } else {
                fontHolder.nameText.setText("");
            }

            // Shows a default drawable in the image view when there is no image to load.
            ImageLoadUtils.displayImageWithResId(context, fontHolder.fontImage, font.fontImage, R.drawable.font_bg_fontlist_default_one);
            fontHolder.fontImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps that come too close together, so that one quick double tap does
                    // not open the detail screen twice.
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    FontDetailActivity.launch(context, String.valueOf(font.fontId), font.fontName, "", "", 0, null);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The position alone picks the type, so row 0 is a header whatever its data holds.
        return position == 0 ? TYPE_HEADER : TYPE_FONT;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView noDataText;
        TextView tipsText;

        HeaderViewHolder(View view) {
            super(view);
            noDataText = (TextView) view.findViewById(R.id.tv_no_data);
            tipsText = (TextView) view.findViewById(R.id.tv_list_data_tips);
        }
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        ImageView fontImage;
        TextView nameText;

        FontViewHolder(View view) {
            super(view);
            fontImage = (ImageView) view.findViewById(R.id.iv_font_face);
            nameText = (TextView) view.findViewById(R.id.tv_user_name);
            // Fixes the name width when the holder is created rather than at bind time, because
            // the width does not depend on the row.
            ViewGroup.LayoutParams params = nameText.getLayoutParams();
            params.width = maxNameWidth;
            nameText.setLayoutParams(params);
        }
    }
}
