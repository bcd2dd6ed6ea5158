// Stand-in for com.contrarywind:Android-PickerView (view.TimePickerView: a dialog of NumberPicker wheels).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private final TimePickerBuilder options;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private Dialog dialog;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
    }

    private void ensureDialog() {
        if (dialog != null) return;
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout wheelsBox;
        View content;
        int boxId = options.context.getResources().getIdentifier("timepicker", "id", options.context.getPackageName());
        if (options.layoutRes != 0) {
            content = LayoutInflater.from(options.context).inflate(options.layoutRes, null);
            View found = boxId != 0 ? content.findViewById(boxId) : null;
            wheelsBox = found instanceof LinearLayout ? (LinearLayout) found : new LinearLayout(options.context);
            if (found == null) ((ViewGroup) content).addView(wheelsBox);
            if (options.customListener != null) options.customListener.customLayout(content);
        } else {
            content = wheelsBox = new LinearLayout(options.context);
        }
        wheelsBox.setOrientation(LinearLayout.HORIZONTAL);
        wheelsBox.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) continue;
            final int field = i;
            wheels[i] = new NumberPicker(options.context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // With isCenterLabel true this stub shows no unit label at all, unlike
                    // Android-PickerView, which then draws the label beside the centre item only.
                    return (field == 1 ? value + 1 : value) + (options.isCenterLabel ? "" : LABELS[field]);
                }
            });
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updateRanges();
                }
            });
            wheelsBox.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(options.dividerColor);
        divider.setSize(1, 1);
        wheelsBox.setDividerDrawable(divider);
        wheelsBox.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        if (!options.isDialog && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    private Calendar current() {
        Calendar c = Calendar.getInstance();
        c.clear();
        Calendar base = options.date != null ? options.date : Calendar.getInstance();
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) v[i] = wheels[i] != null ? wheels[i].getValue() : base.get(FIELDS[i]);
        c.set(v[0], v[1], 1, v[3], v[4], v[5]);
        c.set(Calendar.DAY_OF_MONTH, Math.min(v[2], c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    private void updateRanges() {
        Calendar c = current();
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null) continue;
            int value = c.get(FIELDS[i]);
            Calendar probe = (Calendar) c.clone();
            int min = probe.getActualMinimum(FIELDS[i]), max = probe.getActualMaximum(FIELDS[i]);
            if (i == 0) {
                // Only the year wheel follows startDate and endDate in this stub, unlike
                // Android-PickerView, which also narrows months and days in the first and last
                // year; out-of-range picks are clamped in returnData instead.
                min = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
                max = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
            }
            wheels[i].setMinValue(min);
            wheels[i].setMaxValue(max);
            wheels[i].setValue(Math.max(min, Math.min(max, value)));
        }
    }

    public void setDate(Calendar date) {
        options.date = date;
        if (dialog == null) return;
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null) continue;
            wheels[i].setMinValue(0);
            wheels[i].setMaxValue(9999);
            wheels[i].setValue(date.get(FIELDS[i]));
        }
        updateRanges();
    }

    public void show() {
        ensureDialog();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /** Reports the date the wheels show to the OnTimeSelectListener. */
    public void returnData() {
        if (options.timeSelectListener == null || dialog == null) return;
        Calendar c = current();
        if (options.startDate != null && c.before(options.startDate)) c = options.startDate;
        if (options.endDate != null && c.after(options.endDate)) c = options.endDate;
        // This stub always passes a null view, where Android-PickerView passes the view that was
        // clicked, if any.
        options.timeSelectListener.onTimeSelect(c.getTime(), null);
    }
}
