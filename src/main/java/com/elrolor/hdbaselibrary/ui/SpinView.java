package com.elrolor.hdbaselibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning wheel shown while work is under way.
 */
public class SpinView extends ProgressBar {

    public SpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
