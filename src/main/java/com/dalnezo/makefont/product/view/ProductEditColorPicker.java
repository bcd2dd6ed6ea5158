/*
 * Color strip picker: a touch on the strip snaps to the color cell under the finger, moves a bar
 * over that cell, and tells the listener whenever the chosen index changes. Cell width and offsets
 * can only be computed once the strip has a width, so a global layout listener calculates them on
 * the first pass where the width is non-zero. Until then, setInitColor only stores the color as
 * pendingColor, and the layout pass then shows it.
 */
package com.dalnezo.makefont.product.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.R;

/**
 * 颜色选择器
 */
public class ProductEditColorPicker extends LinearLayout {

    /**
     * Receives the color string exactly as it appears in the array. It fires only when the index
     * changes, not on every touch move.
     */
    public interface ColorChangeListener {
        void onColorChanged(String color);
    }

    /**
     * Integer division drops the remainder. With a strip 1000 px wide and 12 colors, each cell is
     * 83 px, totalWidth is 996, and the last 4 px belong to no cell.
     */
    private int itemWidth; // 每个颜色所占的宽度，彩色条宽度/颜色总数
    private int totalWidth; // 全部颜色加起来的宽度
    private int startOffset; // 第一个颜色距左边的距离
    private int selectedIndex; // 当前选中的颜色index
    /**
     * The previously reported index. Comparing against it stops repeated callbacks while the
     * finger stays inside one cell.
     */
    private int lastIndex;
    private int barContainerWidth;// 中间bar所在容器的宽度
    /**
     * Starts as the first color, so the bar has a cell to show even if setInitColor is never
     * called.
     */
    private String pendingColor;

    private ImageView colorLineView; // 彩色条
    private LinearLayout barLayout; // 选中框所在容器
    private ImageView barColorView; // 选中框中颜色
    private View pickerView; // 整个pickerView
    private ColorChangeListener colorListener; // 颜色变化监听器

    /**
     * Static, so all instances share it. Each constructor reloads it from resources.
     */
    private static String[] colorNames; // 颜色列表

    public void setColorPickerListener(ColorChangeListener listener) {
        this.colorListener = listener;
    }

    public ProductEditColorPicker(Context context) {
        this(context, null);
    }

    public ProductEditColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // While the strip still has width 0, the listener returns early and stays registered
            // for the next layout pass.
            if (itemWidth == 0) {
                int w = colorLineView.getWidth();
                if (w == 0) {
                    return;
                }

                // Removed once the width is known, so the geometry is computed only once.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);

                itemWidth = w / colorNames.length;
                totalWidth = itemWidth * colorNames.length;

                barContainerWidth = barLayout.getWidth();

                // 彩色条左边到pickerView左边的距离
                startOffset = (pickerView.getWidth() - w) / 2;

                setShowColor(pendingColor);
            }
        }
    };

    /**
     * 初始化color
     */
    public void setInitColor(String selected) {
        if(itemWidth == 0) {
            pendingColor = selected;
        } else {
            setShowColor(selected);
        }
    }

    private void setShowColor(String selected) {
        // A color that is not in the list, or null, falls back to index 0.
        int position = 0;
        for (int i = 0; i < colorNames.length; i++) {
            String color = colorNames[i];
            if (color.equalsIgnoreCase(selected)) {
                position = i;
                break;
            }
        }

        selectedIndex = position;
        // Setting lastIndex before moveBarTo means showing an initial color never fires
        // onColorChanged.
        lastIndex = selectedIndex;
        moveBarTo(itemWidth * position);
    }

    /**
     * 移动选中框到指定位置
     *
     * @param moved 移动位置
     */
    private void moveBarTo(int moved) {
        // Java's remainder keeps the dividend's sign, so a negative x that is not on a cell
        // boundary returns with no change. An x of exactly -83 passes and is clamped to 0.
        if (moved % itemWidth < 0) {
            return;
        }

        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) barLayout.getLayoutParams();

        // Rounds down to the start of the cell. With 83 px cells, x = 200 becomes 166, which is
        // index 2.
        moved = moved / itemWidth * itemWidth;// 让左边取整

        //越界处理
        if (moved < 0) {
            moved = 0;
        } else if (moved > totalWidth - itemWidth) {
            moved = totalWidth - itemWidth;
        }

        int left = startOffset + moved;// 计算要放到的位置(bar最左边距离屏幕的位置)
        // Centers the bar container over the cell. A 120 px container over an 83 px cell shifts
        // left by 18 px.
        left -= (barContainerWidth - itemWidth) / 2; // 再减去多余长度，使颜色居中

        barParams.setMargins(left, 0, 0, 0);
        barLayout.setLayoutParams(barParams);

        selectedIndex = moved / itemWidth;// 算出当前颜色对应index，用来改变颜色

        // The bar's swatch is repainted on every touch, even when the index has not changed.
        barColorView.setBackgroundColor(Color.parseColor(colorNames[selectedIndex]));
        if (lastIndex != selectedIndex) {
            lastIndex = selectedIndex;
            if (colorListener != null) {
                colorListener.onColorChanged(colorNames[selectedIndex]);
            }
        }
    }

    /**
     * 初始化界面和颜色手势
     */
	private void initViews(Context context) {
        // Each entry is passed to Color.parseColor, so it must use a format that method accepts,
        // such as #RRGGBB.
        colorNames = getResources().getStringArray(R.array.note_edit_color);

        pendingColor = colorNames[0];

        pickerView = LayoutInflater.from(context).inflate(R.layout.view_product_edit_color_picker, null);

        LinearLayout colorLineLayout = (LinearLayout) pickerView.findViewById(R.id.view_note_edit_color_picker_color_line_layout);
        colorLineView = (ImageView) pickerView.findViewById(R.id.view_note_edit_color_picker_color_line);
        barLayout = (LinearLayout) pickerView.findViewById(R.id.view_note_edit_color_picker_bar_layout);
        barColorView = (ImageView) pickerView.findViewById(R.id.view_note_edit_color_picker_bar_color);

        // Returning true for every event keeps the MOVE events coming. DOWN and MOVE both snap to
        // a cell, and on UP the bar stays where it was.
        colorLineLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moveBarTo((int) (event.getX()));
                        break;

                    case MotionEvent.ACTION_MOVE:
                        moveBarTo((int) event.getX());
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        addView(pickerView);
        // Registered after the views are added, so the geometry is computed on the first layout
        // where the strip has a width.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}
