/*
 * Lays out one TextView per string from setData in rows that wrap at the available width.
 * onMeasure measures each view at its natural size, stores row positions in its Item record and
 * records the last item that fits in rowNum rows. onLayout then places the views from those
 * positions, so it relies on onMeasure having run with the current items. setData reuses existing
 * views in order before creating new ones. setTextColor and setItemPadding affect only views
 * created later, while text size, tag and background are also reapplied to reused views.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Flows text items left to right and wraps them into new rows, showing at most rowNum rows. Items
 * past the cut-off are laid out with zero size.
 */
public class AutoChangeLineLayout extends FrameLayout {

    /**
     * position is the item's index in the list last passed to setData, read back from the view's
     * tag.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private List<Item> items;
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Counts rows including the first; values below 1 behave like 1, since the limit is checked
     * only when a row wraps.
     */
    private int rowNum;
    /**
     * The last index placed by onMeasure; onLayout collapses items past it.
     */
    private int lastVisibleIndex;
    private float textSize;
    private int textColor;
    /**
     * A single value pads all four sides; otherwise the values are taken as left, top, right and
     * bottom, with missing ones set to 0.
     */
    private int[] itemPadding;

    // 横坐标，纵坐标，宽度，高度
    private class Item {
        /**
         * Coordinates are in this layout's space and already include its padding; onLayout
         * truncates them to int.
         */
        int index;
        TextView view;
        float left;
        float top;
        float width;
        float height;

        Item(int index, TextView view, float left, float top, float width, float height) {
            this.index = index;
            this.view = view;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "index=" + index +
                    ", left=" + left +
                    ", top=" + top +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * Background resource per item index; getBackgroundId handles indices past the end.
     */
    private int[] itemBackgroundIds;

    public AutoChangeLineLayout(Context context) {
        super(context);
        init();
    }

    public AutoChangeLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoChangeLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * textSize 14 is passed to TextView.setTextSize, which treats it as scaled pixels.
     */
    private void init() {
        items = new ArrayList<>();
        textSize = 14;
        rowNum = 5;
        lastVisibleIndex = 0;
    }

    private OnItemClickListener itemClickListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With no items the FrameLayout default measure is used, and onLayout has nothing to
        // place.
        if(items.isEmpty()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);

        int totalHeight = 0;

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // 减去整个布局的左右内边距之后，实际可用的布局宽度
        float realTotalWidth = totalWidth - paddingLeft - paddingRight;

        // 如果给整个布局设置 layout_width 属性值为 wrap_content, getSize(widthMeasureSpec) 返回一个不可靠的值
        if(realTotalWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        totalHeight += (paddingTop + paddingBottom);


        // 纵坐标的增量，累计多行的总高度
        float shiftY = paddingTop;
        // 横坐标的增量，在一行中累计不超过最大宽度,累计的越大，说明该行已经容纳了多个子控件
        float shiftX = paddingLeft;

        // 当前行剩余的布局宽度
        float realTotalWidth2 = realTotalWidth;
        int size = items.size();

        int lineNum = 0;
        for (int i = 0; i < size; i++) {
            // 此时 item.width 和 item.height 还是默认值 0
            Item item = items.get(i);
            // measure() 的参数 widthMeasureSpec 和 heightMeasureSpec 与该 item 的设定有关，与整个容器无关
            item.view.measure(0, 0);
            item.width = item.view.getMeasuredWidth();
            item.height = item.view.getMeasuredHeight();

            // Set before the fit test, so when the loop ends without a break every item counts as
            // visible.
            lastVisibleIndex = i;

            // Only the first row's height is added here; each later row adds its own height in the
            // wrap branch.
            if(i == 0) {
                // 加上第一行 TextView 的高度
                totalHeight += item.height;
            }

            // 横坐标有余地存放该子View, 所有的子 View 之间水平间距相等
            if(realTotalWidth2 > item.width || shiftX == paddingLeft) {
                item.left = shiftX;
                item.top = shiftY;

                // 水平方向累计长度(一行中)
                shiftX += item.width + horizontalSpacing;

                // 减去一个 item 占用的实际布局宽度
                realTotalWidth2 -= (item.width + horizontalSpacing);

            } else {
                // lineNum is the zero-based row of the item. With rowNum 5 the break happens on
                // the fifth wrap, when a sixth row would start, so five rows stay visible.
                lineNum++;
                if(lineNum >= rowNum) {
                    // The item that would start the hidden row is not positioned; it and every
                    // later item get a zero rect in onLayout.
                    lastVisibleIndex = i - 1;
                    break;
                }
                // 开始该行，起始横坐标重新开始
                shiftX = paddingLeft;
                // 加上垂直方向的间隔
                shiftY += (item.height + verticalSpacing);

                item.left = shiftX;
                item.top = shiftY;

                // 已经占用了一些布局宽度
                shiftX = item.width + horizontalSpacing + paddingLeft;

                // 剩余的布局宽度
                realTotalWidth2 = (realTotalWidth - item.width - horizontalSpacing);

                totalHeight += (item.height + verticalSpacing);
            }
        }
        // The width keeps the parent's spec; the height becomes EXACTLY the computed total,
        // ignoring the incoming height spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Items past lastVisibleIndex are laid out at 0,0 with zero size instead of being removed,
        // so they stay children and keep their views for reuse.
        for(int i = 0; i < items.size(); i++ ) {
            Item item = items.get(i);
            if(i > lastVisibleIndex) {
                item.view.layout(0, 0, 0, 0);
                continue;
            }
            item.view.layout(
                    (int)item.left,
                    (int)item.top,
                    (int)(item.left + item.width),
                    (int)(item.top + item.height)
            );
        }
    }

    /**
     * Existing Item records and views are reused from the front; extra data creates and adds new
     * views, and leftover old views are removed. A reused view gets new text, text size, tag and
     * background, but keeps its old text color and padding, and also keeps its old background when
     * the new id is 0.
     */
    public void setData(List<String> data) {
        ArrayList<Item> origins = new ArrayList<>(this.items);
        this.items.clear();

        if(data != null && !data.isEmpty()) {
            final int size = data.size();
            for(int i = 0 ; i < size; i++) {
                Item item;
                if(!origins.isEmpty()) {
                    item = origins.remove(0);
                    bindItemView(item, i, data.get(i));
                } else {
                    item = createItemView(i, data.get(i));
                    addView(item.view);
                }
                items.add(item);
            }
        }
        for(Item item : origins) {
            removeView(item.view);
        }
        requestLayout();
    }


    /**
     * Removing every current view first means all items are rebuilt by createItemView with the
     * current color and padding.
     */
    public void replaceData(List<String> data) {
        for(Item item : items) {
            removeView(item.view);
        }
        this.items.clear();
        setData(data);
    }

    /**
     * No relayout is requested, so the new limit applies on the next measure pass.
     */
    public void setRowNum(int num) {
        this.rowNum = num;
    }

    /**
     * The ids are read only when items are created or rebound, so views already shown keep their
     * backgrounds until the next setData.
     */
    public void setItemBackgroundIds(int...backgroundIds) {
        this.itemBackgroundIds = backgroundIds;
        requestLayout();
    }

    /**
     * The size reaches views only in createItemView or bindItemView, so the relayout alone does
     * not resize existing text.
     */
    public void setTextSize(float textSize) {
        if(this.textSize != textSize) {
            this.textSize = textSize;
            requestLayout();
        }
    }

    /**
     * Applied only in createItemView, so it affects views created later, and no relayout is
     * requested.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;

    }

    /**
     * Read only in createItemView, so reused views keep the padding they were built with.
     */
    public void setItemPadding(int... padding) {
        this.itemPadding = padding;

        requestLayout();
    }

    private Item createItemView(int index, String data) {
        TextView tv = new TextView(this.getContext());
        tv.setText(data);
        tv.setTextSize(textSize);
        tv.setTextColor(textColor);
        if(getBackgroundId(index) > 0) {
            tv.setBackgroundResource(getBackgroundId(index));
        }
        if(itemPadding != null) {
            if(itemPadding.length == 1) {
                tv.setPadding(
                        itemPadding[0], itemPadding[0], itemPadding[0], itemPadding[0]
                );
            } else {
                tv.setPadding(
                        itemPadding.length > 0 ? itemPadding[0] : 0,
                        itemPadding.length > 1 ? itemPadding[1] : 0,
                        itemPadding.length > 2 ? itemPadding[2] : 0,
                        itemPadding.length > 3 ? itemPadding[3] : 0
                );
            }
        }
        tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The click listener reads the position back from this tag, so bindItemView only needs to
        // update the tag for clicks to report the new index.
        tv.setTag(index);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    Integer index = (Integer)v.getTag();
                    itemClickListener.onItemClick(index);
                }
            }
        });
        return new Item(index, tv, 0, 0, 0, 0);
    }

    private void bindItemView(Item item, int newIndex, String data) {
        item.index = newIndex;
        // Positions are cleared so nothing from the old layout survives until onMeasure fills them
        // again.
        item.left = item. top = item.width = item.height = 0;

        item.view.setText(data);
        item.view.setTextSize(textSize);
        item.view.setTag(newIndex);

        if(getBackgroundId(newIndex) > 0) {
            item.view.setBackgroundResource(getBackgroundId(newIndex));
        }
    }

    /**
     * An index past the array reuses the last id, so with ids {a, b} index 5 gives b; a result of
     * 0 means no background is set.
     */
    private int getBackgroundId(int index) {
        if(this.itemBackgroundIds == null) {
            return 0;
        }

        if(index < itemBackgroundIds.length) {
            return itemBackgroundIds[index];
        } else {
            return itemBackgroundIds[itemBackgroundIds.length - 1];
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSpacing(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        requestLayout();
    }
}
