/*
 * A horizontal row built in code from XML attributes: a name label on the left and a value view
 * filling the rest. The value view is an EditText when nnvi_edit is true and a plain TextView
 * otherwise. getContent and setContent read and write that view, so callers handle both kinds the
 * same way.
 */
package com.elrolor.hdbaselibrary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrolor.hdbaselibrary.R;

/**
 * 名称-值一行：左边名称，右边的值可输入（nnvi_edit）或只显示（点整行去选）
 */
public class NormalNameValueItem extends LinearLayout {

    private final TextView valueView;

    public NormalNameValueItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp converted to pixels; it is also reused so the name label is at least 8 times that
        // wide, i.e. 96 dp.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NormalNameValueItem);
        boolean edit = array.getBoolean(R.styleable.NormalNameValueItem_nnvi_edit, false);
        TextView nameView = new TextView(context);
        nameView.setText(array.getString(R.styleable.NormalNameValueItem_nnvi_name));
        nameView.setTextColor(ContextCompat.getColor(context, R.color.normal_name_value_name));
        nameView.setMinWidth(pad * 8);
        addView(nameView);
        valueView = edit ? new EditText(context) : new TextView(context);
        valueView.setHint(array.getString(R.styleable.NormalNameValueItem_nnvi_hint));
        valueView.setBackground(null);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueView.setTextColor(ContextCompat.getColor(context, R.color.normal_name_value_name));
        valueView.setSingleLine(true);
        valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 lets the value take all the space the name leaves.
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        array.recycle();
    }

    public String getContent() {
        // Trimmed, so leading and trailing spaces are dropped and a value made only of spaces
        // reads as empty.
        return valueView.getText().toString().trim();
    }

    public void setContent(String content) {
        valueView.setText(content);
    }
}
