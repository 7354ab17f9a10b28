/*
 * All geometry lives in one Matrix that maps bitmap pixels to view coordinates. place sets it once
 * both a bitmap and a size are known, gestures then change it, and drawing, handle positions and
 * hit tests all read it. A touch-down picks the gesture: a handle while in edit, the picture body
 * for a drag, and anything else is declined. The scale, lastScale and bright_product fields are
 * only stored here for callers to read back.
 */
package com.elrolor.ysdhlibrary.aio.deploylight.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsBean;

/**
 * A product picture laid over the deploy-light scene. It fills its parent and draws the picture
 * through its own matrix: a touch on the picture selects it (onEdit) and drags it; while selected it
 * shows a frame and four handles at the picture's corners: delete (top left), details (top right),
 * brightness (bottom left) and scale/rotate (bottom right, dragged around the picture's centre).
 * Touches outside the picture are left to the views below.
 */
public class StickerView1 extends AppCompatImageView {

    /**
     * Callbacks fired on touch-down: onEdit with true for a touch on the picture, and the others
     * from the delete, details (onTop) and brightness handles.
     */
    public interface OperationListener {
        void onDeleteClick(StickerView1 view);

        void onEdit(StickerView1 view, Boolean inEdit);

        void onTop(StickerView1 view);

        void onBrightness(StickerView1 view);
    }

    private static final int NONE = 0, DRAG = 1, ZOOM_ROTATE = 2;
    private static final int[] HANDLE_COLORS = {Color.parseColor("#E53935"), Color.parseColor("#1E88E5"),
            Color.parseColor("#FFB300"), Color.parseColor("#43A047")};
    private static final String[] HANDLE_WORDS = {"删", "详", "亮", "转"};

    private final Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix at the start of a scale/rotate drag. Each move rebuilds from it, so scale
     * and angle are measured from the start of the gesture and rounding errors do not pile up.
     */
    private final Matrix downMatrix = new Matrix();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    private Bitmap bitmap;
    /**
     * Set by place and cleared only by setBitmap, so a later size change keeps the user's moves
     * instead of recentring the picture.
     */
    private boolean placed;
    /** Starting width of the picture, in thirds of the view's width. */
    private float BITMAP_SCALE = 1f;
    /**
     * Only setInEdit changes this; a touch reports onEdit(true) but does not show the handles by
     * itself.
     */
    private boolean isInEdit;
    private OperationListener operationListener;
    private GoodsBean pdListBean;
    /** The light this product adds to the scene. */
    private float scale;
    /** Slider position the scene light was last shifted by. */
    private int lastScale;
    /** The product's brightness slider position. */
    private int bright_product;

    private int mode = NONE;
    private float lastX, lastY, centerX, centerY, downDistance, downAngle;

    /**
     * ScaleType.MATRIX makes the ImageView draw through setImageMatrix. Sizes are given in dp, so
     * at density 2 the handle radius is 24 px.
     */
    public StickerView1(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(density);
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextSize(12 * density);
        wordPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * place reads this value, so it only affects a picture that is not yet placed; it must be
     * called before setBitmap.
     */
    public void setBITMAP_SCALE(float BITMAP_SCALE) {
        this.BITMAP_SCALE = BITMAP_SCALE;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed recentres the new picture. If the view has no width yet, place returns,
        // and onSizeChanged places the picture later.
        placed = false;
        setImageBitmap(bitmap);
        place();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** Centres the picture, BITMAP_SCALE thirds of the view wide, once the view has a size. */
    private void place() {
        // The zero checks keep place from running before layout and from dividing by a zero bitmap
        // width.
        if (placed || bitmap == null || getWidth() == 0 || bitmap.getWidth() == 0) {
            return;
        }
        // Example: a 900 by 1200 view, BITMAP_SCALE 1 and a 600 by 400 bitmap give s = 0.5, so the
        // picture is drawn 300 by 200 and moved by (300, 500) to the centre.
        float s = getWidth() / 3f * BITMAP_SCALE / bitmap.getWidth();
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
        setImageMatrix(matrix);
        placed = true;
    }

    /** The picture's corners on the view: top left, top right, bottom left, bottom right (x, y pairs). */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, 0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEdit || bitmap == null) {
            return;
        }
        float[] c = corners();
        // The frame joins the corner pairs 0, 1, 3, 2 in turn around the picture; joining them in
        // index order would cross the diagonals.
        canvas.drawLine(c[0], c[1], c[2], c[3], framePaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], framePaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], framePaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], framePaint);
        for (int i = 0; i < 4; i++) {
            handlePaint.setColor(HANDLE_COLORS[i]);
            canvas.drawCircle(c[2 * i], c[2 * i + 1], handleRadius, handlePaint);
            canvas.drawText(HANDLE_WORDS[i], c[2 * i], c[2 * i + 1] + wordPaint.getTextSize() / 3, wordPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the body because they sit on the corners, and part of
                // each lies outside the picture.
                if (isInEdit) {
                    int handle = handleAt(x, y);
                    if (handle >= 0) {
                        return onHandle(handle, x, y);
                    }
                }
                // Declining the down event lets the views below take this touch, and the rest of
                // the gesture does not come here.
                if (!onPicture(x, y)) {
                    return false;
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                if (operationListener != null) {
                    operationListener.onEdit(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == ZOOM_ROTATE) {
                    float distance = (float) Math.hypot(x - centerX, y - centerY);
                    // Near the centre the distance ratio would shrink the picture toward nothing,
                    // so such moves are skipped.
                    if (distance < 1) {
                        return true;
                    }
                    // Example: grabbed 100 px from the centre at 0° and moved to 150 px at 90°,
                    // the picture becomes 1.5 times its start size and turns 90° about its centre.
                    matrix.set(downMatrix);
                    float s = distance / downDistance;
                    matrix.postScale(s, s, centerX, centerY);
                    matrix.postRotate(angle(x, y) - downAngle, centerX, centerY);
                }
                setImageMatrix(matrix);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return true;
    }

    private boolean onHandle(int handle, float x, float y) {
        if (handle == 3) {
            float[] c = corners();
            // The midpoint of the top-left to bottom-right diagonal stays the centre even after
            // rotation and scaling.
            centerX = (c[0] + c[6]) / 2;
            centerY = (c[1] + c[7]) / 2;
            // Kept at 1 or more so the ratio in ACTION_MOVE never divides by zero.
            downDistance = Math.max(1, (float) Math.hypot(x - centerX, y - centerY));
            downAngle = angle(x, y);
            downMatrix.set(matrix);
            mode = ZOOM_ROTATE;
        } else if (operationListener != null) {
            if (handle == 0) {
                operationListener.onDeleteClick(this);
            } else if (handle == 1) {
                operationListener.onTop(this);
            } else {
                operationListener.onBrightness(this);
            }
        }
        return true;
    }

    /**
     * Gives degrees in screen coordinates, where y grows downward, the same sense postRotate uses,
     * so differences can be passed straight to it.
     */
    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    /** The handle (0 delete, 1 details, 2 brightness, 3 scale/rotate) under the point, or -1. */
    private int handleAt(float x, float y) {
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            // The hit circle is 1.5 times the drawn radius. Handles are tried in order, so where
            // they overlap on a small picture, delete wins.
            if (Math.hypot(x - c[2 * i], y - c[2 * i + 1]) <= handleRadius * 1.5f) {
                return i;
            }
        }
        return -1;
    }

    private boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back through the inverse matrix tests a rotated picture exactly; a
        // matrix scaled to zero cannot be inverted and counts as a miss.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        isInEdit = inEdit;
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setScale(ColorMatrix matrix) {
        setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public int getLastScale() {
        return lastScale;
    }

    public void setLastScale(int lastScale) {
        this.lastScale = lastScale;
    }

    public int getBright_product() {
        return bright_product;
    }

    public void setBright_product(int bright_product) {
        this.bright_product = bright_product;
    }

    public GoodsBean getPdListBean() {
        return pdListBean;
    }

    public void setPdListBean(GoodsBean pdListBean) {
        this.pdListBean = pdListBean;
    }
}
