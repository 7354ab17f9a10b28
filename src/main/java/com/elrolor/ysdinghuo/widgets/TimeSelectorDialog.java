/*
 * show builds a new Dialog from code on each call: a label and date picker for the start and for
 * the end, a confirm button, all inside a scroll view. The pickers are kept in fields so the
 * confirm handler can read them, and millis turns each picked day into a timestamp. The listener
 * is read at confirm time, so it can be set before or after show.
 */
package com.elrolor.ysdinghuo.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 选起止日期的对话框：开始、结束两个日期，确定后把两天的 0 点（毫秒）交给 BindClickListener
 */
public class TimeSelectorDialog {

    public interface BindClickListener {
        void selectTime(long start, long end);
    }

    private final Activity activity;
    private BindClickListener bindClickListener;
    /**
     * Both pickers are replaced on each call to show and belong to the latest dialog.
     */
    private DatePicker startPicker;
    private DatePicker endPicker;

    public TimeSelectorDialog(Activity activity) {
        this.activity = activity;
    }

    public void setBindClickListener(BindClickListener bindClickListener) {
        this.bindClickListener = bindClickListener;
    }

    /**
     * parent：从哪里点开的；cancelOutside：点对话框外面是否关闭
     */
    public void show(Activity activity, View parent, boolean cancelOutside) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        startPicker = addPicker(layout, "开始日期");
        endPicker = addPicker(layout, "结束日期");
        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With no listener set, confirm only closes the dialog.
                if (bindClickListener != null) {
                    bindClickListener.selectTime(millis(startPicker), millis(endPicker));
                }
            }
        });
        layout.addView(confirm);
        // The scroll view lets both pickers and the button be reached on short screens.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        dialog.setContentView(scroll);
        // Only taps outside the dialog depend on this flag.
        dialog.setCanceledOnTouchOutside(cancelOutside);
        dialog.show();
    }

    private DatePicker addPicker(LinearLayout layout, String title) {
        TextView label = new TextView(activity);
        label.setText(title);
        layout.addView(label);
        DatePicker picker = new DatePicker(activity);
        // Hides the calendar view so only the day, month and year fields show.
        picker.setCalendarViewShown(false);
        layout.addView(picker);
        return picker;
    }

    private static long millis(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the hour, minute, second and millisecond, so the result is
        // midnight of the picked day in the default time zone.
        calendar.clear();
        // DatePicker and Calendar both count months from 0, so the month passes through unchanged.
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }
}
