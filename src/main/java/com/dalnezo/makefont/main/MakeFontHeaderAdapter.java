/*
 * Binds a second list of FontCreatingItem entries into header cards. Type 1 is a placeholder card
 * whose tap reports action 3 with no item. Type 2 is a font card with a position-dependent
 * background and size, a state tag, name, method label, a styled completed/goal count and a
 * progress bar. It shares MakeFontAdapter.ItemActionListener, so one listener can receive actions
 * from both adapters. As in MakeFontAdapter, setItems copies into an owned list, context comes
 * from the first parent seen in onCreateViewHolder, and taps read the bound item back from the
 * card view's tag.
 */
package com.dalnezo.makefont.main;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.FontCreatingItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.StringUtil;

import java.util.ArrayList;

public class MakeFontHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private MakeFontAdapter.ItemActionListener listener;

    private ArrayList<FontCreatingItem> items = new ArrayList<>();

    /**
     * Copies into the owned list without notifying; callers notify the adapter themselves. A null
     * argument throws after the old items are cleared.
     */
    public void setItems(ArrayList<FontCreatingItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setListener(MakeFontAdapter.ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        switch (viewType) {
            case 1:
                viewHolder = new HeaderEmptyViewHolder(layoutInflater.inflate(R.layout.item_main_make_font_header_empty, parent, false));
                break;
            case 2:
                viewHolder = new HeaderViewHolder(layoutInflater.inflate(R.layout.item_main_make_font_header, parent, false));
                break;
            default:
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        FontCreatingItem item = items.get(position);
        switch (itemType) {
            case 1:
                HeaderEmptyViewHolder emptyViewHolder = (HeaderEmptyViewHolder) holder;
                // The height is 178/355 of the screen width and is set again on every bind; a 1080
                // px screen gives 192240/355 = 541 after integer division.
                emptyViewHolder.content.getLayoutParams().height = MainApplication.getInstance().getScreenWidth() * 178 / 355;
                emptyViewHolder.content.requestLayout();
                // haveFont picks between the two placeholder icons.
                emptyViewHolder.bgIcon.setImageResource(item.haveFont ? R.drawable.item_main_make_font_header_empty_icon_notonly : R.drawable.item_main_make_font_header_empty_icon);
                break;
            case 2:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                ViewGroup.LayoutParams layoutParams = headerViewHolder.itemView.getLayoutParams();
                ConstraintLayout.LayoutParams imageParams = (ConstraintLayout.LayoutParams) headerViewHolder.content.getLayoutParams();
                ConstraintLayout.LayoutParams dividerParams = (ConstraintLayout.LayoutParams) headerViewHolder.tagImage.getLayoutParams();
                // The inner content is 69/75 of the screen width; 1080 px gives 993.
                imageParams.width = MainApplication.getInstance().getScreenWidth() * 69 / 75;
                int bgRes = R.drawable.item_main_make_font_writing_middle_bg;
                // The first card gets the left background and 70/75 width (1008 px on a 1080 px
                // screen), and the last card gets the right background and the same width. Middle
                // cards keep the middle background and 69/75. Position 0 is tested first, so a
                // one-item list uses the left style. The content's left margin and the tag's right
                // margin also change per case.
                if (position == 0) {
                    bgRes = R.drawable.item_main_make_font_writing_left_bg;
                    layoutParams.width = MainApplication.getInstance().getScreenWidth() * 70 / 75;
                    layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.width_178);
                    imageParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.width_10);
                    dividerParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.width_3);
                } else if (position == items.size() - 1) {
                    bgRes = R.drawable.item_main_make_font_writing_right_bg;
                    layoutParams.width = MainApplication.getInstance().getScreenWidth() * 70 / 75;
                    layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.width_178);
                    imageParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.width_5);
                    dividerParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.width_8);
                } else {
                    layoutParams.width = MainApplication.getInstance().getScreenWidth() * 69 / 75;
                    layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.width_178);
                    imageParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.width_5);
                    dividerParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.width_3);
                }
                // All three views had their params changed in place, so each is asked to lay out
                // again.
                headerViewHolder.tagImage.requestLayout();
                headerViewHolder.content.requestLayout();
                headerViewHolder.itemView.requestLayout();
                headerViewHolder.itemView.setBackgroundResource(bgRes);
                // Positions 0 to 4 use icons 1 to 5, and every later position falls back to icon
                // 1. The icon is looked up by resource name at bind time; position 2 loads
                // item_main_make_font_writing_bg_icon_3.
                int imgRes = position < 5 ? (position + 1) : 1;
                headerViewHolder.bgIcon.setImageResource(context.getResources().getIdentifier(
                        "item_main_make_font_writing_bg_icon_" + imgRes, "drawable", context.getPackageName()));
                // Read back by the card's click handler.
                headerViewHolder.itemView.setTag(R.id.adapter_item_object, item);
                // Restored to visible because a recycled card may have been hidden. State "3"
                // shows fail, "1" wait and "2" available. State "0" shows available only when the
                // parsed complete count reaches the goal. Otherwise, and for any other state, the
                // tag is hidden.
                headerViewHolder.tagImage.setVisibility(View.VISIBLE);

                if ("3".equals(item.ttf_state)) {
                    headerViewHolder.tagImage.setImageResource(R.drawable.tag_header_font_fail);
                } else if ("1".equals(item.ttf_state)) {
                    headerViewHolder.tagImage.setImageResource(R.drawable.tag_header_font_wait);
                } else if ("2".equals(item.ttf_state)) {
                    headerViewHolder.tagImage.setImageResource(R.drawable.tag_header_font_available);
                } else if ("0".equals(item.ttf_state)) {
                    if (StringUtil.parseIntSafe(item.getComplete_count()) >= StringUtil.parseIntSafe(item.getGoalNum())) {
                        headerViewHolder.tagImage.setImageResource(R.drawable.tag_header_font_available);
                    } else {
                        headerViewHolder.tagImage.setVisibility(View.GONE);
                    }
                } else {
                    headerViewHolder.tagImage.setVisibility(View.GONE);
                }

                headerViewHolder.nameText.setText(item.getZiku_name());
                headerViewHolder.typeText.setText(item.getMethod() == 0 ? "屏幕手写" : "纸写扫描");
                int completeCount = StringUtil.parseIntSafe(item.getComplete_count());
                int goalNumber = StringUtil.parseIntSafe(item.getGoalNum());
                // Same rule as MakeFontAdapter.updateNumberText: once the goal is reached, the
                // shown goal becomes 6886.
                goalNumber = completeCount >= goalNumber ? 6886 : goalNumber;
                // The first N characters, where N is the digit count of completeCount, get the
                // size_30 dark style, and the rest get the size_12 lighter style. With
                // completeCount 123, characters 0 to 3 are styled large. This styles the count
                // itself only if the format string starts with it.
                SpannableString spanRnd = new SpannableString(context.getString(R.string.mian_font_progress1, completeCount, goalNumber));
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelOffset(R.dimen.size_30));
                spanRnd.setSpan(absoluteSizeSpan, 0, String.valueOf(completeCount).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#222222"));
                spanRnd.setSpan(foregroundColorSpan, 0, String.valueOf(completeCount).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(context.getResources().getDimensionPixelOffset(R.dimen.size_12));
                spanRnd.setSpan(absoluteSizeSpan1, String.valueOf(completeCount).length(), spanRnd.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#404040"));
                spanRnd.setSpan(foregroundColorSpan2, String.valueOf(completeCount).length(), spanRnd.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                headerViewHolder.numberText.setText(spanRnd);

                // The max follows the possibly replaced goal, so 300 of 300 draws as 300 out of
                // 6886.
                headerViewHolder.progressBar.setMax(goalNumber);
                headerViewHolder.progressBar.setProgress(completeCount);
                break;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        View content;
        View divider;
        ImageView bgIcon;
        ImageView tagImage;

        TextView typeText;
        TextView nameText;
        TextView numberText;

        ProgressBar progressBar;

        HeaderViewHolder(View itemView) {
            super(itemView);

            // Taps flagged by AppUtil.isRapidClick are ignored. Otherwise the bound item is sent
            // with action tag 1, and nothing is sent before a bind has set the tag.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    FontCreatingItem itemTag = (FontCreatingItem) v.getTag(R.id.adapter_item_object);
                    if (itemTag != null && listener != null) {
                        listener.onItemAction(itemTag, 1);
                    }
                }
            });
            content = itemView.findViewById(R.id.item_main_make_font_header_content);
            divider = itemView.findViewById(R.id.item_main_make_font_header_divider);
            bgIcon = itemView.findViewById(R.id.item_main_make_font_header_bg_icon);
            tagImage = itemView.findViewById(R.id.main_make_font_header_tag);

            nameText = itemView.findViewById(R.id.item_main_make_font_header_name);
            typeText = itemView.findViewById(R.id.item_main_make_font_header_type);
            numberText = itemView.findViewById(R.id.item_main_make_font_header_number);

            progressBar = itemView.findViewById(R.id.item_main_make_font_header_progress);
        }
    }

    class HeaderEmptyViewHolder extends RecyclerView.ViewHolder {
        View content;
        ImageView bgIcon;

        HeaderEmptyViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    // Sends action tag 3 with a null item, so the listener must accept null for
                    // that tag.
                    if (listener != null) {
                        listener.onItemAction(null, 3);
                    }
                }
            });
            content = itemView.findViewById(R.id.item_main_make_font_header_empty_content);
            bgIcon = itemView.findViewById(R.id.item_main_make_font_header_empty_bg_icon);
        }
    }
}
