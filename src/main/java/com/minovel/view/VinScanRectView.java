package com.minovel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The VIN scan frame: dims everything outside the part of the preview the VIN kernel reads and
 * outlines that part. Upright (vertical) it is the band from 37% to 51% of the height, as set by
 * MyEtopScanVinActivity.setIsVerticalRecog; otherwise the upright strip from 40% to 60% of the
 * width, between 12% and 82% of the height.
 */
public class VinScanRectView extends View {
    private boolean isVertical = true;
    private Paint paintShade = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintFrame = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VinScanRectView(Context context) {
        this(context, null);
    }

    public VinScanRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintShade.setColor(Color.parseColor("#66000000"));
        paintFrame.setColor(Color.WHITE);
        paintFrame.setStyle(Paint.Style.STROKE);
        paintFrame.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setIsVertical(boolean isVertical) {
        this.isVertical = isVertical;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        Rect frame = isVertical
                ? new Rect((int) (w * 0.05), (int) (h * 0.37), w - (int) (w * 0.05), (int) (h * 0.51))
                : new Rect((int) (w * 0.4), (int) (h * 0.12), (int) (w * 0.6), (int) (h * 0.82));
        canvas.drawRect(0, 0, w, frame.top, paintShade);
        canvas.drawRect(0, frame.bottom, w, h, paintShade);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paintShade);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, paintShade);
        canvas.drawRect(frame, paintFrame);
    }
}
