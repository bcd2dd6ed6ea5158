/*
 * Binds a list of FontCreatingItem entries into a RecyclerView with two row kinds, chosen by each
 * item's getItemType. Type 1 is a placeholder row with text, an image and an optional create
 * action. Type 2 is a font row with a state tag, name and effect images, a method label and a
 * completed/goal count. setItems copies the caller's list into the adapter's own list, and context
 * is captured from the first parent passed to onCreateViewHolder, then reused by binding and by
 * updateNumberText. Row buttons report actions through one ItemActionListener as an integer tag,
 * reading the bound item from the row view's tag at click time.
 */
package com.dalnezo.makefont.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commbean.FontCreatingItem;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commutil.StringUtil;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;

import java.util.ArrayList;

public class MakeFontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the first parent seen in onCreateViewHolder and null until then, so image loading
     * and updateNumberText rely on a holder having been created first.
     */
    private Context context;

    private ItemActionListener listener;

    private ArrayList<FontCreatingItem> items = new ArrayList<>();

    /**
     * Clears and then copies, so later changes to the caller's list don't reach the adapter. It
     * does not notify the RecyclerView, so the caller must call a notify method afterwards.
     * Passing null throws from addAll after the old items were already cleared.
     */
    public void setItems(ArrayList<FontCreatingItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item, so holder creation and the casts in onBindViewHolder both
        // follow the item's own type.
        return items.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        switch (viewType) {
            case 2:
                viewHolder = new WrittenViewHolder(layoutInflater.inflate(R.layout.item_main_make_font, parent, false));
                break;
            case 1:
                viewHolder = new EmptyViewHolder(layoutInflater.inflate(R.layout.item_main_make_font_empty, parent, false));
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
        final FontCreatingItem item = items.get(position);
        WrittenViewHolder writtenViewHolder;
        switch (itemType) {
            case 1:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                // Blank text leaves the view's current text in place.
                if (!TextUtils.isEmpty(item.showEmptyText)) {
                    emptyViewHolder.emptyText.setText(item.showEmptyText);
                }
                // Clears any listener left by an earlier bind, since holders are recycled; the row
                // stays inert unless the checks below pass.
                emptyViewHolder.emptyContent.setOnClickListener(null);
                if (item.showEmptyImageResId > 0) {
                    emptyViewHolder.emptyImage.setImageResource(item.showEmptyImageResId);
                    // The click is wired only when an image resource is set, jumpCreate is true
                    // and a listener exists; it sends action tag 4.
                    if (item.jumpCreate && listener != null) {
                        emptyViewHolder.emptyContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (item.jumpCreate) {
                                    listener.onItemAction(item, 4);
                                }
                            }
                        });
                    }
                }
                break;
            case 2:
                writtenViewHolder = (WrittenViewHolder) holder;
                // Links the row to its item. The click handlers and updateNumberText read this tag
                // back, so it must be set before updateNumberText runs below.
                writtenViewHolder.itemView.setTag(R.id.adapter_item_object, item);
                // Reset to visible because a recycled row may have been hidden by an earlier bind.
                // State "3" shows the fail tag, "1" the wait tag, and any other value, including
                // null, hides it.
                writtenViewHolder.tagImage.setVisibility(View.VISIBLE);
                if ("3".equals(item.ttf_state)) {
                    writtenViewHolder.tagImage.setImageResource(R.drawable.tag_list_font_fail);
                } else if ("1".equals(item.ttf_state)) {
                    writtenViewHolder.tagImage.setImageResource(R.drawable.tag_list_font_wait);
                } else {
                    writtenViewHolder.tagImage.setVisibility(View.GONE);
                }
                ImageLoadUtils.displayImageWithOptionalCrop(this.context, writtenViewHolder.nameImage,
                        item.getTmpic(), R.drawable.bg_main_make_font_name, false);
                // Method 0 shows the screen-handwriting label; any other value shows the
                // paper-scan label.
                writtenViewHolder.typeText.setText(item.getMethod() == 0 ? "屏幕手写" : "纸写扫描");
                ImageLoadUtils.displayImageWithOptionalCrop(this.context, writtenViewHolder.fontImage,
                        item.getFontEffctImage(), R.drawable.bg_main_make_font_pic, false);
                updateNumberText(item, writtenViewHolder.itemView);
                break;
        }
    }

    /**
     * Refreshes one row's count text given only the row view, and is callable from the package. It
     * writes only when the view's tagged item has the same ziku_id as item, so a view recycled for
     * another font is left untouched. Once completeCount reaches the goal, the shown goal becomes
     * 6886: complete 300 of goal 300 shows 300 against 6886, while 120 of 300 stays 120 against
     * 300.
     */
    void updateNumberText(FontCreatingItem item, View view) {
        FontCreatingItem itemTag = (FontCreatingItem) view.getTag(R.id.adapter_item_object);
        if (itemTag != null && itemTag.getZiku_id().equals(item.getZiku_id())) {
            int completeCount = StringUtil.parseIntSafe(item.getComplete_count());
            int goalNumber = StringUtil.parseIntSafe(item.getGoalNum());
            goalNumber = completeCount >= goalNumber ? 6886 : goalNumber;
            TextView testCount = view.findViewById(R.id.item_main_make_font_number);
            String textContent = context.getString(R.string.main_font_progress2, completeCount, goalNumber);
            testCount.setText(textContent);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        TextView emptyText;
        ImageView emptyImage;
        View emptyContent;

        EmptyViewHolder(View convertView) {
            super(convertView);
            emptyText = convertView.findViewById(R.id.tv_empty_des);
            emptyImage = convertView.findViewById(R.id.img_empty);
            emptyContent = convertView.findViewById(R.id.item_main);
        }
    }

    class WrittenViewHolder extends RecyclerView.ViewHolder {

        ViewGroup writtenContainer;
        ImageView tagImage;
        ImageView nameImage;
        TextView typeText;
        ImageView fontImage;
        TextView numberText;

        WrittenViewHolder(final View itemView) {
            super(itemView);
            writtenContainer = itemView.findViewById(R.id.cl_main_make_font_written);
            // The width is 71/75 of the screen width in integer math; a 1080 px screen gives
            // 1080*71/75 = 1022.
            writtenContainer.getLayoutParams().width = MainApplication.getInstance().getScreenWidth() * 71 / 75;
            writtenContainer.requestLayout();
            tagImage = itemView.findViewById(R.id.item_main_make_font_tag);
            nameImage = itemView.findViewById(R.id.item_main_make_font_name);
            typeText = itemView.findViewById(R.id.item_main_make_font_type);
            fontImage = itemView.findViewById(R.id.item_main_make_font_image);
            numberText = itemView.findViewById(R.id.item_main_make_font_number);
            itemView.findViewById(R.id.iv_my_font_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that AppUtil.isRapidClick flags are dropped; each row button has the
                    // same guard.
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    // Reads the item bound last, so the action follows the row's current contents
                    // after recycling; the settings button sends tag 2.
                    FontCreatingItem itemTag = (FontCreatingItem) itemView.getTag(R.id.adapter_item_object);
                    if (itemTag != null && listener != null) {
                        listener.onItemAction(itemTag, 2);
                    }
                }
            });

            itemView.findViewById(R.id.tv_my_font_continue_write).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    // The continue-writing button sends tag 1 with the currently bound item.
                    FontCreatingItem itemTag = (FontCreatingItem) itemView.getTag(R.id.adapter_item_object);
                    if (itemTag != null && listener != null) {
                        listener.onItemAction(itemTag, 1);
                    }
                }
            });

            itemView.findViewById(R.id.item_main_make_font_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) {
                        return;
                    }
                    FontCreatingItem itemTag = (FontCreatingItem) itemView.getTag(R.id.adapter_item_object);
                    // Opens FontDetailActivity directly instead of going through the listener,
                    // passing an empty string as the third argument.
                    FontDetailActivity.launch(context, itemTag.getZiku_id(), itemTag.getZiku_name(), "", itemTag.getUser_name(),
                            itemTag.getAct_id(), itemTag.getAct_name());
                }
            });
        }
    }

    /**
     * Callback for row actions. The tags used by both adapters are 1 (continue writing or header
     * tap), 2 (settings), 3 (empty header tap, with a null item) and 4 (empty-row create).
     */
    public interface ItemActionListener {

        void onItemAction(FontCreatingItem item, int tag);
    }
}
