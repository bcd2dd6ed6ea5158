/*
 * A RecyclerView adapter that shows a list of FontListItem rows, each with the owner's avatar and
 * name, a follow-relation icon, the font preview image, two badges, a like counter and a
 * view-or-download counter. setItems copies the rows and setDisplayMode picks which counter and
 * buttons appear; neither one notifies the RecyclerView, so the caller must refresh it afterwards.
 * Each tap on a row control first passes a rapid-click check and then goes to the one
 * HotFontActionListener with an integer action code. Each view holder works out its image and tag
 * sizes from the screen width once, when it is constructed.
 */
package com.dalnezo.makefont.main.olddeprecated;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.FontListItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.DensityUtil;
import com.dalnezo.makefont.commutil.EventReporter;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.NumberFormatUtil;
import com.dalnezo.makefont.commutil.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Because the adapter uses the raw type, onBindViewHolder gets a plain ViewHolder and casts it.
 * The cast holds because every holder is built by createHotFontViewHolder.
 */
public class HotFontAdapter2  extends RecyclerView.Adapter {

    /**
     * Taken from the first parent passed to createHotFontViewHolder and then reused for image
     * loading and event reporting during binding.
     */
    private Context context;
    /**
     * The values 1 and 2 show view counts, and only 2 also shows the sell button. Any other value
     * shows download counts.
     */
    private int displayMode;
    private List<FontListItem> items = new ArrayList<>();
    /**
     * Each click handler calls this without a null check, so it must be set before the user can
     * tap a row.
     */
    private HotFontActionListener actionListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HotFontViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHotFontViewHolder(parent, viewType);
    }

    /**
     * Action codes sent from bindViewHolder: 1 is the user info area, 2 the relation icon, 3 like,
     * 5 the font image or the download area, and 6 the sell button.
     */
    public interface HotFontActionListener {
        void onItemAction(FontListItem item, HotFontViewHolder viewHolder, int action);
    }

    /**
     * Copies the entries, so later changes to the caller's list are not seen. A null list makes
     * addAll throw a NullPointerException.
     */
    void setItems(List<FontListItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setActionListener(HotFontActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * viewType is ignored because every row uses the same font_hot_item layout.
     */
    public HotFontViewHolder createHotFontViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.font_hot_item, parent, false);
        HotFontViewHolder viewHolder = new HotFontViewHolder(view);

        return viewHolder;
    }


    public void bindViewHolder(final HotFontViewHolder viewHolder, int position) {
        final FontListItem item = items.get(position);
        // Stores the bound item on the row view, so code that holds only the view can read which
        // item it shows.
        viewHolder.itemView.setTag(R.id.adapter_item_object, item);
        ImageLoadUtils.displayImageWithResId(context, viewHolder.headImage, item.user_img_url, R.drawable.font_owner_avatar_default);
        // Listeners are created again on each bind so that they capture this position's item. A
        // recycled holder therefore never forwards the item it showed before.
        viewHolder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isRapidClick()) {
                    return;
                }
                actionListener.onItemAction(item, viewHolder, 1);
            }
        });

        if (item.user_name != null && item.user_name.length() > 0) {
            viewHolder.userNameText.setText(item.user_name);
        } else {
            // Clears text that a recycled holder may still show from its earlier item.
            viewHolder.userNameText.setText("");
        }

        viewHolder.ownerDateText.setVisibility(View.GONE);

        // Hides the relation icon when the item has no owner id or when the owner is the signed-in
        // user. For example, a user_id of "42" with getUserId() returning 42 hides it. A
        // non-numeric id makes parseInt throw.
        if (TextUtils.isEmpty(item.user_id) || Integer.parseInt(item.user_id) == UserInfo.getInstance().getUserId()) {
            viewHolder.relationIcon.setVisibility(View.GONE);
        } else {
            viewHolder.relationIcon.setVisibility(View.VISIBLE);
        }

        // A gz_state of 0 selects the favor icon, 2 selects the mutual icon and any other value,
        // such as 1, selects the add icon. The image is set even while the icon is hidden.
        if (item.gz_state == 0) {//我关注你关注
            viewHolder.relationIcon.setImageResource(R.drawable.concern_favor_pic);

        }else  if (item.gz_state == 2) {//相互关注
            viewHolder.relationIcon.setImageResource(R.drawable.mutul_concern_pic);
        } else {
            viewHolder.relationIcon.setImageResource(R.drawable.add_favor_pic);

        }
        viewHolder.relationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtil.isRapidClick()) {
                    return;
                }
                actionListener.onItemAction(item, viewHolder, 2);
            }
        });

        ImageLoadUtils.displayImageWithResId(context, viewHolder.fontFaceImage, item.newpic_url, R.drawable.font_bg_discovery_default);

        // Each badge is shown only when its flag is exactly 1.
        viewHolder.officialIcon.setVisibility(item.is_show == 1 ? View.VISIBLE : View.GONE);
        viewHolder.recommendIcon.setVisibility(item.is_sign == 1 ? View.VISIBLE : View.GONE);

        // The sell button's listener is attached in every mode but can only be tapped in mode 2,
        // where the button is visible.
        viewHolder.sellButton.setVisibility(displayMode == 2 ? View.VISIBLE : View.GONE);
        viewHolder.sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks rapid clicks with a 2000 interval keyed on this button's view id, so the
                // check is separate from the other controls.
                if (AppUtil.checkRapidClick(2000, v.getId())) {
                    return;
                }
                actionListener.onItemAction(item, viewHolder, 6);
            }
        });

        // An is_zan of "0", in any case, marks the item as already liked and turns on the selected
        // state. A null value counts as not liked.
        if (item.is_zan != null && item.is_zan.equalsIgnoreCase("0")) {//点过赞了
            viewHolder.likeIcon.setSelected(true);
        } else {
            viewHolder.likeIcon.setSelected(false);
        }
        if (item.zan_count != null) {
            // A null count leaves the text blank. A non-numeric string makes parseInt throw before
            // formatting.
            viewHolder.likeCountText.setText(NumberFormatUtil.formatCount(Integer.parseInt(item.zan_count)));
        } else {
            viewHolder.likeCountText.setText("");
        }
        viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtil.isRapidClick()) {
                    return;
                }

                // A tap on an item that is already liked does nothing, so action 3 is only sent
                // for items that are not yet liked.
                if ("0".equalsIgnoreCase(item.is_zan)) {
                    return;
                }

                actionListener.onItemAction(item, viewHolder, 3);
            }
        });

        // Modes 1 and 2 show the preview icon with view_count. Any other mode, such as 0, shows
        // the download icon with down_count.
        if (displayMode == 1 || displayMode == 2) {
            viewHolder.downloadIcon.setImageResource(R.drawable.icon_preview_num);
            if (item.view_count != null) {
                viewHolder.downloadCountText.setText(NumberFormatUtil.formatCount(Integer.parseInt(item.view_count)));
            } else {
                viewHolder.downloadCountText.setText("");
            }
        } else {
            viewHolder.downloadIcon.setImageResource(R.drawable.down_load_p);
            if (item.down_count != null) {
                viewHolder.downloadCountText.setText(NumberFormatUtil.formatCount(Integer.parseInt(item.down_count)));
            } else {
                viewHolder.downloadCountText.setText("");
            }
        }

        viewHolder.fontFaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The font image and the download area share one rapid-click key, so a tap on one
                // of them blocks the other for the same interval.
                if (AppUtil.checkRapidClick(2000, 10086)) {
                    return;
                }
                actionListener.onItemAction(item, viewHolder, 5);
            }
        });

        viewHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.checkRapidClick(2000, 10086)) {
                    return;
                }
                // A download tap also reports event 226 before it sends the same action 5 as a tap
                // on the font image.
                EventReporter.reportEvent(context, null, 226);
                actionListener.onItemAction(item, viewHolder, 5);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    public class HotFontViewHolder extends RecyclerView.ViewHolder {

        /**
         * Read when the field is initialised, before the constructor body runs and uses it.
         */
        private int screenWidth = MainApplication.getInstance().getScreenWidth();
        private int imageHeight;
        private int tagMargin;
        private int rightMargin;
        private int maxNameWidth;
        private View userInfoLayout;
        private ImageView headImage;
        private TextView userNameText;
        private TextView ownerDateText;
        private View fontFaceLayout;
        private ImageView fontFaceImage;

        private ImageView relationIcon;

        private ImageView officialIcon;
        private ImageView recommendIcon;
        private LinearLayout tagLayout;
        private View sellButton;
        private LinearLayout likeLayout;
        ImageView likeIcon;
        TextView likeCountText;
        private LinearLayout downloadLayout;

        private ImageView downloadIcon;
        private TextView downloadCountText;

        HotFontViewHolder(View view) {
            super(view);

            // The image height is the screen width minus 48dp, divided by 1.7263158. For a 1080 px
            // screen at density 3, with dp scaled by density, this is (1080 − 144) / 1.7263158 ≈
            // 542 px.
            imageHeight = (int) ((screenWidth - DensityUtil.dpToPx(48)) / 1.7263158);
            // Caps the user name at the screen width minus 184dp, which is 1080 − 552 = 528 px in
            // the same example.
            maxNameWidth = MainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(184);
            // Converts the screen width to dp: 1080 / 3 = 360.
            float leftMargin = screenWidth / MainApplication.getInstance().getResources().getDisplayMetrics().density;//相对dp的长度
            // Grows with screen width: round((360 − 48) × 10 / 328) = round(9.51) = 10.
            int tagLeftMargin = Math.round((leftMargin - 48) * 10 / 328);//逐渐增大
            // The right margin is dpToPx(24 + 10) = dpToPx(34), which is 102 px at density 3.
            rightMargin = DensityUtil.dpToPx(24 + tagLeftMargin);//右间距
            // The top margin of the tag row is a third of the right margin minus 6dp, which is 102
            // / 3 − 18 = 16 px in the example.
            tagMargin = rightMargin / 3 - ScreenUtil.dpToPx(6.0F);

            userInfoLayout = view.findViewById(R.id.hot_user_info_layout);
            headImage = (ImageView) view.findViewById(R.id.hot_head_iv);
            userNameText = (TextView) view.findViewById(R.id.hot_user_name_tv);
            ownerDateText = (TextView) view.findViewById(R.id.hot_font_owner_date);
            userNameText.setMaxWidth(maxNameWidth);

            fontFaceLayout = view.findViewById(R.id.hot_font_face_layout);
            fontFaceImage = (ImageView) view.findViewById(R.id.hot_font_face_iv);
            int leftMargin1 = screenWidth;
            // Makes the preview image span the full screen width with a wrap-content height,
            // capped at imageHeight below.
            ViewGroup.LayoutParams lp = fontFaceImage.getLayoutParams();
            lp.width = leftMargin1;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            fontFaceImage.setLayoutParams(lp);

            fontFaceImage.setMaxWidth(leftMargin1);
            fontFaceImage.setMaxHeight(imageHeight);

            relationIcon = (ImageView) view.findViewById(R.id.relation_iv);
            officialIcon = ((ImageView) view.findViewById(R.id.hot_iv_official));
            recommendIcon = ((ImageView) view.findViewById(R.id.hot_iv_recommend));
            tagLayout = ((LinearLayout) view.findViewById(R.id.hot_iv_tag_layout));
            // The cast needs the tag row's parent to be a RelativeLayout. The margins applied are
            // top = tagMargin and right = rightMargin.
            RelativeLayout.LayoutParams tagLp = (RelativeLayout.LayoutParams) tagLayout.getLayoutParams();//得到LayoutParams类型的布局参数
            tagLp.setMargins(0, tagMargin, rightMargin, 0);
            tagLayout.setLayoutParams(tagLp);//重新设置一下布局参数

            sellButton = view.findViewById(R.id.hot_ll_sell_button);
            likeLayout = ((LinearLayout) view.findViewById(R.id.hot_ll_dian_zan));
            likeIcon = ((ImageView) view.findViewById(R.id.hot_dian_zan_iv));
            likeCountText = ((TextView) view.findViewById(R.id.hot_dian_zan_num_tv));

            downloadLayout = ((LinearLayout) view.findViewById(R.id.hot_download_num_layout));

            downloadIcon = ((ImageView) view.findViewById(R.id.iv_view_or_download_count));
            downloadCountText = ((TextView) view.findViewById(R.id.hot_down_load_num_tv));
        }
    }
}
