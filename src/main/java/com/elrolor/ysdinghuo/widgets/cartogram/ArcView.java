/*
 * setData stores the list and sums its values into total, which every later step checks: describe
 * and onDraw show per-item values only when total is above zero, and nullDataString otherwise. The
 * ring takes the left half of the view, and the legend rows start at its middle, one row per item
 * in list order with matching colours.
 */
package com.elrolor.ysdinghuo.widgets.cartogram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elrolor.ysdhlibrary.provider.home.bean.CustomerOrderBean;
import com.elrolor.yunshllibrary.utils.NumberUtil;

import java.util.List;

/**
 * Ring chart of a ranking's shares with a legend (name and value) beside it; with no data, or only
 * zeros, it shows the empty text instead.
 */
public class ArcView extends View {

    /**
     * Six colours, reused in order when there are more items, so the seventh item shares the first
     * item's colour.
     */
    private static final int[] COLORS = {Color.parseColor("#20ADE5"), Color.parseColor("#F5A623"),
            Color.parseColor("#7ED321"), Color.parseColor("#D0021B"), Color.parseColor("#9013FE"),
            Color.parseColor("#50E3C2")};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private List<CustomerOrderBean> datas;
    /**
     * Sum of all values; it also guards that datas is non-null and has something to draw.
     */
    private double total;
    private String nullDataString = "";

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(List<CustomerOrderBean> datas) {
        this.datas = datas;
        // Reset before summing, so a null list leaves total at zero and the empty text shows.
        total = 0;
        if (datas != null) {
            for (CustomerOrderBean bean : datas) {
                total += bean.getValue_();
            }
        }
        describe();
        invalidate();
    }

    public void setNullDataString(String nullDataString) {
        this.nullDataString = nullDataString;
        // The description is rebuilt too, since the empty text is part of it when there is no
        // data.
        describe();
        invalidate();
    }

    /** Says what the chart shows, for screen readers: each share, or the empty text. */
    private void describe() {
        StringBuilder text = new StringBuilder();
        // total is above zero only after a non-null list was summed, so datas is non-null when
        // walked here.
        if (total > 0) {
            for (CustomerOrderBean bean : datas) {
                text.append(bean.getName_()).append(' ').append(NumberUtil.double2String(bean.getValue_())).append('\n');
            }
        } else {
            text.append(nullDataString);
        }
        // Trimming drops the newline after the last item.
        setContentDescription(text.toString().trim());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 12dp; the sizes below are also multiplied by density.
        paint.setTextSize(12 * density);
        if (total <= 0) {
            paint.setColor(Color.parseColor("#999999"));
            paint.setStyle(Paint.Style.FILL);
            // Centred horizontally by its measured width; y is the baseline at half the height.
            canvas.drawText(nullDataString, (getWidth() - paint.measureText(nullDataString)) / 2, getHeight() / 2f, paint);
            return;
        }
        float ring = 16 * density;
        // The ring's diameter fits in the smaller of the height and half the width, less two ring
        // widths; with width 400, height 200 and density 2, ring is 32 and size is 200 - 64 = 136.
        float size = Math.min(getHeight(), getWidth() / 2f) - ring * 2;
        // The stroke is centred on this oval, so half of its width reaches outside. The oval is
        // vertically centred and starts one ring width from the left, spanning 32 to 168 both ways
        // in the example above.
        RectF oval = new RectF(ring, (getHeight() - size) / 2, ring + size, (getHeight() + size) / 2);
        // Angles start at the top and run clockwise.
        float start = -90;
        float lineHeight = 20 * density;
        // Centres the block of rows vertically: for three rows at line height 40 on height 200,
        // the first baseline is (200 - 120) / 2 + 20 = 60, then 100 and 140.
        float legendTop = (getHeight() - lineHeight * datas.size()) / 2 + lineHeight / 2;
        for (int i = 0; i < datas.size(); i++) {
            CustomerOrderBean bean = datas.get(i);
            // Each slice's share of 360 degrees: values 30 and 10 give a total of 40 and sweeps of
            // 270 and 90.
            float sweep = (float) (bean.getValue_() * 360 / total);
            paint.setColor(COLORS[i % COLORS.length]);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
            paint.setStyle(Paint.Style.FILL);
            float y = legendTop + lineHeight * i;
            // An 8dp square in the slice colour, its bottom on the row's baseline at the view's
            // horizontal middle.
            canvas.drawRect(getWidth() / 2f, y - 8 * density, getWidth() / 2f + 8 * density, y, paint);
            // Set after the square so only the text takes this colour; the next item sets its own
            // colour again.
            paint.setColor(Color.parseColor("#666666"));
            canvas.drawText(bean.getName_() + "  " + NumberUtil.double2String(bean.getValue_()),
                    getWidth() / 2f + 14 * density, y, paint);
        }
    }
}
