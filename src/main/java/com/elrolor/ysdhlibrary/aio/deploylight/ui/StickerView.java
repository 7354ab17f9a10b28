package com.elrolor.ysdhlibrary.aio.deploylight.ui;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The first product sticker of the deploy-light composer (StickerView1 is the one on screen): it only
 * keeps its brightness, the light it adds to the scene (scale) and its colour matrix.
 */
public class StickerView extends AppCompatImageView {

    private float scale;
    private int lastScale;

    public StickerView(Context context) {
        super(context);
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
}
