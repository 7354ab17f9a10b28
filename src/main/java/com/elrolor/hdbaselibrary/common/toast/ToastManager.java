/*
 * Shows short toasts from any thread by posting each one to a Handler on the main looper, so the
 * caller never touches the UI itself. The variant without a Context takes the application Context
 * from YSContext and does nothing when the library has not been initialised. The rich variant
 * builds a centred view with the icon above the text.
 */
package com.elrolor.hdbaselibrary.common.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrolor.hdbaselibrary.YSContext;

/**
 * 提示：在主线程显示 Toast（可从任何线程调用）
 */
public class ToastManager {

    private static final ToastManager instance = new ToastManager();

    /**
     * Bound to the main looper when the class loads, so posts run on the UI thread whichever
     * thread calls.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ToastManager getInstance() {
        return instance;
    }

    public void showToast(final Context context, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(final String text) {
        final Context context;
        try {
            context = YSContext.getLibrary().getContext();
        } catch (IllegalAccessException e) {
            // No toast is shown when YSContext.init has not run; the check happens on the calling
            // thread, before anything is posted.
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 带图标的提示
     */
    public void showRichToast(final Context context, final String text, final int iconRes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                ImageView icon = new ImageView(context);
                icon.setImageResource(iconRes);
                TextView textView = new TextView(context);
                textView.setText(text);
                layout.addView(icon);
                layout.addView(textView);
                // The toast itself uses the application context, while its views use the Context
                // passed in.
                Toast toast = new Toast(context.getApplicationContext());
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
