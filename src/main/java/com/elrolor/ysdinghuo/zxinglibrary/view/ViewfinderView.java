/*
 * Draws the scan overlay over a camera preview: a translucent mask outside the scan rectangle, a
 * one-dp frame line, L-shaped corner marks and a horizontal line that steps down the frame. The
 * scan rectangle comes from the CameraManager and the colours from the ZxingConfig, and nothing is
 * drawn until both setters have been called. Each onDraw moves the scan line and schedules a
 * redraw of the frame area 20 ms later, so the animation keeps itself running for as long as the
 * view draws.
 */
package com.elrolor.ysdinghuo.zxinglibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elrolor.ysdinghuo.zxinglibrary.bean.ZxingConfig;
import com.elrolor.ysdinghuo.zxinglibrary.camera.CameraManager;

/**
 * 盖在相机预览上的取景框：框外半透明遮罩，框线、四角和上下移动的扫描线
 */
public final class ViewfinderView extends View {

    /**
     * ARGB with alpha 0x60 (96 of 255), so the preview still shows through the mask.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final long ANIMATION_DELAY_MS = 20L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, used to scale the line width, the corner sizes and the scan-line step to the
     * screen.
     */
    private final float density;
    private CameraManager cameraManager;
    private ZxingConfig config;
    /**
     * Y of the scan line, carried from one draw to the next; values outside the frame restart it
     * at frame.top.
     */
    private int scanLineTop;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setZxingConfig(ZxingConfig config) {
        this.config = config;
        invalidate();
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    /**
     * A resource id of 0 falls back to white instead of being looked up.
     */
    private int color(int colorRes) {
        return colorRes != 0 ? ContextCompat.getColor(getContext(), colorRes) : Color.WHITE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null || config == null) {
            return;
        }
        Rect frame = cameraManager.getScanRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four rectangles cover everything outside frame: full-width bands above and below it, and
        // side pieces between frame.top and frame.bottom, so no area is painted twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        float line = density;
        paint.setColor(color(config.getFrameLineColor()));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line);
        canvas.drawRect(frame, paint);

        // Each corner mark is two filled bars, 15 dp long and 4 dp thick; at density 2 that is 30
        // by 8 pixels.
        float corner = 15 * density;
        float thick = 4 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color(config.getReactColor()));
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        // 扫描线在框内从上往下循环移动
        if (scanLineTop < frame.top || scanLineTop > frame.bottom - thick) {
            // With frame.top 100, frame.bottom 400 and density 2, the line steps 6 px from 100 up
            // to 388, and the next value, 394, is past 392, so it wraps after 49 draws, roughly a
            // second at 20 ms each.
            scanLineTop = frame.top;
        }
        // Inset by the corner thickness and two dp tall; it still uses the corner colour set on
        // paint above.
        canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + line * 2, paint);
        scanLineTop += (int) (3 * density);
        // Only the frame's area is invalidated for the next animation step.
        postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }
}
