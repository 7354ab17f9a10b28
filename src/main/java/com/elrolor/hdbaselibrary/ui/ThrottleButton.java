package com.elrolor.hdbaselibrary.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button whose throttled listener lets one tap through a second: taps that follow a passed one
 * sooner are dropped, so a double tap does not run the action twice.
 */
public class ThrottleButton extends AppCompatButton {

    private static final long INTERVAL = 1000;

    private long lastClick;

    public ThrottleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnThrottleClickListener(final View.OnClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (lastClick == 0 || now - lastClick >= INTERVAL) {
                    lastClick = now;
                    listener.onClick(v);
                }
            }
        });
    }
}
