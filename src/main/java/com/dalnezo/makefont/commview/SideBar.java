/*
 * A vertical letter index that splits its height into equal cells, one per entry in letters,
 * starting with A to Z. A touch maps its y position to a cell, highlights that cell and reports
 * the letter when it changes. Lifting or cancelling clears the highlight and reports the release.
 */
package com.dalnezo.makefont.commview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** 右侧字母索引栏 */
public class SideBar extends View {

    public interface OnLetterChangeListener {
        void onLetterChanged(String letter);

        void onLetterReleased();
    }

    /**
     * Public and mutable. setLetters inserts into it, and both drawing and touch read its current
     * size.
     */
    public List<String> letters = new ArrayList<>();
    private OnLetterChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no cell is highlighted.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (char c = 'A'; c <= 'Z'; c++) {
            letters.add(String.valueOf(c));
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** 在 index 处插入一个索引字母, 如开头的 "★" 或末尾的 "#" */
    public void setLetters(String letter, int index) {
        // The index follows List.add rules: 0 prepends, the current size appends, and anything
        // outside that range throws.
        letters.add(index, letter);
        invalidate();
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Taking the max with 1 avoids dividing by zero when the list is empty.
        float cell = getHeight() / (float) Math.max(letters.size(), 1);
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == chosen ? Color.parseColor("#FC9A3F") : Color.GRAY);
            // The baseline is moved a third of the text size below the cell centre to centre the
            // glyphs vertically.
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // E.g. height 520 with 26 letters: y 45 gives 45 / 520 * 26 = 2.25, so cell 2, letter C. A
        // touch below the view gives an index past the end, which the range check drops.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (listener != null) {
                listener.onLetterReleased();
            }
        } else if (index != chosen && index >= 0 && index < letters.size()) {
            chosen = index;
            if (listener != null) {
                listener.onLetterChanged(letters.get(index));
            }
        }
        invalidate();
        // Every touch is consumed so that the bar keeps receiving the whole gesture.
        return true;
    }
}
