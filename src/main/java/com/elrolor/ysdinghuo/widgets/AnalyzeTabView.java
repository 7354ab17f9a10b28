/*
 * Builds the tabs as equal-width TextViews, and select colours and marks the tab at one position
 * while clearing the rest.
 */
package com.elrolor.ysdinghuo.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal tabs for a dashboard card; the first is selected at start, a tap selects that
 * tab and tells the listener its position.
 */
public class AnalyzeTabView extends LinearLayout {

    public interface OnTabClickListener {
        void onClick(View view, int position);
    }

    private static final int SELECTED = Color.parseColor("#20ADE5");
    private static final int NORMAL = Color.parseColor("#999999");

    /**
     * May be null; it is read at each tap.
     */
    private OnTabClickListener listener;

    public AnalyzeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(String[] tabs) {
        // Replaces any previous tabs, so setData can be called again with a new set.
        removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            // A final copy made on each pass, so each click handler keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs[i]);
            tab.setGravity(Gravity.CENTER);
            // Padding is in pixels, not dp.
            tab.setPadding(0, 16, 0, 16);
            // Zero width with weight 1 gives every tab the same share of the row; for example,
            // three tabs each take a third.
            tab.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is marked before the listener runs, so the listener sees the new
                    // selection already applied.
                    select(position);
                    if (listener != null) {
                        listener.onClick(v, position);
                    }
                }
            });
            addView(tab);
        }
        // With an empty array there are no children, so nothing is selected.
        select(0);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Sets both the selected state and the text colour; every child is cast to TextView.
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED : NORMAL);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }
}
