/*
 * Draws the scan overlay. A translucent shade covers everything outside a tall frame, and red
 * brackets mark the frame's corners. A white line is drawn along each side that setLines has
 * flagged. The frame keeps 8% side margins, its height is its width divided by 0.6818, and its top
 * is 65dp plus the offset from setRectMarTop. onDraw schedules its own redraw every 200 ms, so
 * flag changes from setLines show up without an explicit invalidate.
 */
package com.minovel.vehicle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.minovel.vehicle.R;
import com.minovel.vehicle.utils.DensityUtil;

public class ScanRectView extends View {

    private boolean isLeftShow = false;
    private boolean isTopShow = false;
    private boolean isRightShow = false;
    private boolean isBottomShow = false;

    private Rect[] line = new Rect[4];
    private Rect rectTop;
    private Rect rectLeft;
    private Rect rectRight;
    private Rect rectBottom;
    private int lineLength;
    private Paint paintShade;
    private Paint paintLine;
    private int lineWidth;

    /**
     * The sum of these two values is the frame's top edge in view pixels. marViewTop is fixed at
     * 65dp in the constructor, and marRectTop defaults to 0.
     */
    private int marViewTop, marRectTop;

    public ScanRectView(Context context) {
        this(context, null);
    }

    public ScanRectView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScanRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        lineLength = (int) getResources().getDimension(R.dimen.camera_rect_line_length);
        lineWidth = (int) getResources().getDimension(R.dimen.camera_rect_lint_width);
        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(Color.parseColor("#DC3848"));
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(lineWidth);

        paintShade = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShade.setColor(Color.parseColor("#66000000"));

        marViewTop = DensityUtil.dip2px(getContext(),65f);

        for (int i = 0; i < 4; i++) {
            line[i] = new Rect(0, 0, 0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int screenWidth = getWidth();
        int screenHeight = getHeight();

        // 取景框左右各留8%宽度，高度按宽高比0.6818计算
        int left = (int) (screenWidth * 0.08);
        int right = screenWidth - left;
        int top = marViewTop + marRectTop;

        int width = right - left;
        // A 1080 px wide view gives left 86, right 994 and width 908. The height is then 908 /
        // 0.6818 = 1331 after truncation.
        int height = (int) (width / 0.6818);
        int bottom = top + height;

        // The four rectangles tile the area around the frame without overlapping. Top and bottom
        // span the full width, while left and right span only the frame's height, so no area is
        // shaded twice.
        rectTop = new Rect(0, 0, screenWidth, top);
        canvas.drawRect(rectTop, paintShade);

        rectBottom = new Rect(0, bottom, screenWidth, screenHeight);
        canvas.drawRect(rectBottom, paintShade);

        rectLeft = new Rect(0, top, left, bottom);
        canvas.drawRect(rectLeft, paintShade);

        rectRight = new Rect(right, top, screenWidth, bottom);
        canvas.drawRect(rectRight, paintShade);

        // The colour is reset to red on every pass because the edge lines below leave the paint
        // white.
        paintLine.setColor(Color.parseColor("#DC3848"));

        // l and r shift the frame edges outward by half the stroke width, and the horizontal
        // bracket segments shift back by the same half width.
        int l = left - lineWidth / 2;
        int r = right + lineWidth / 2;

        canvas.drawLine(l + lineWidth / 2, top, l + lineLength + lineWidth / 2, top, paintLine);
        // The vertical bracket segments sit 5 px inside l or r. Each corner draws one horizontal
        // and one vertical segment, each lineLength long.
        canvas.drawLine(l + 5, top, l + 5, top + lineLength, paintLine);
        canvas.drawLine(r - lineWidth / 2, top, r - lineLength - lineWidth / 2, top, paintLine);
        canvas.drawLine(r - 5, top, r - 5, top + lineLength, paintLine);
        canvas.drawLine(l + lineWidth / 2, bottom, l + lineLength + lineWidth / 2, bottom, paintLine);
        canvas.drawLine(l + 5, bottom, l + 5, bottom - lineLength, paintLine);
        canvas.drawLine(r - lineWidth / 2, bottom, r - lineLength - lineWidth / 2, bottom, paintLine);
        canvas.drawLine(r - 5, bottom, r - 5, bottom - lineLength, paintLine);


        paintLine.setColor(Color.WHITE);
        if (isLeftShow) {
            // The white edge lines span only the part between the corner brackets, so they do not
            // cover the red corners.
            canvas.drawLine(l + 5, top + lineLength, l + 5, bottom - lineLength, paintLine);
        }
        if (isTopShow) {
            canvas.drawLine(l + lineLength, top, r - lineLength, top, paintLine);
        }

        if (isRightShow) {
            canvas.drawLine(r - 5, top + lineLength, r - 5, bottom - lineLength, paintLine);
        }
        if (isBottomShow) {
            canvas.drawLine(l + lineLength, bottom, r - lineLength, bottom, paintLine);
        }
        // This keeps the view redrawing about five times a second for as long as it is drawn.
        postInvalidateDelayed(200);
    }

    /**
     * Rebuilds the frame in another coordinate space that is width by height. The top is scaled by
     * height / getHeight(), so this must run after layout, when getHeight() is not zero. The
     * bottom gets an extra 10% of height as margin. x and y need at least four entries. The flags
     * are only stored, and the next scheduled redraw shows them.
     */
    public void setLines(int width, int height, int[] x, int[] y) {
        int left = (int) (width * 0.08);
        int right = width - left;

        // The frame top is moved up by 20dp before scaling, so the top comparison gives way
        // slightly above the drawn frame.
        int previewTop = (marViewTop + marRectTop - DensityUtil.dip2px(getContext(), 20));
        int top = previewTop * height / getHeight();
        int frameWidth = right - left;
        int frameHeight = (int) (frameWidth / 0.6818);
        int bottom = (int) (frameHeight + top + height * 0.1);
        // 根据识别到的角点坐标判断各边是否显示
        if (x[0] > left && x[1] > left) {
            isLeftShow = true;
        } else {
            isLeftShow = false;
        }
        if (x[0] > top && x[3] > top) {
            isTopShow = true;
        } else {
            isTopShow = false;
        }
        // The right side also needs y[2] above 50, and the bottom side needs x[1] above 100. These
        // floors mean points near zero do not count as a detected edge.
        if (y[2] < right && y[3] < right && y[2] > 50) {
            isRightShow = true;
        } else {
            isRightShow = false;
        }
        if (x[1] < bottom && x[2] < bottom && x[1] > 100) {
            isBottomShow = true;
        } else {
            isBottomShow = false;
        }
    }

    public void setRectMarTop(int marRectTop) {
        this.marRectTop = marRectTop;
    }
}
