/*
 * PopupWindow whose setCommonConfig makes it focusable and closable by an outside tap, picks an
 * enter animation by direction, and dims the activity window to half opacity. The window is
 * restored to full opacity when the popup is dismissed.
 */
package com.elrolor.yunshllibrary.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出窗口：点外面关闭，弹出时界面变暗，按方向滑入
 */
public class ElroLorPopupWinow extends PopupWindow {

    public enum AnimaDirect {
        /**
         * 从下往上
         */
        DIRECT_BOTTOM_TOP,
        /**
         * 从右往左
         */
        DIRECT_RIGHT_LEFT
    }

    public ElroLorPopupWinow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setCommonConfig(final Activity activity, AnimaDirect direct) {
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is what lets outside taps dismiss the popup on older Android
        // releases.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Any direction other than bottom-to-top, null included, gets the translucent animation.
        if (direct == AnimaDirect.DIRECT_BOTTOM_TOP) {
            setAnimationStyle(android.R.style.Animation_InputMethod);
        } else {
            setAnimationStyle(android.R.style.Animation_Translucent);
        }
        // Dims immediately rather than at show time, so calling this long before showing darkens
        // the screen early.
        setBackgroundAlpha(activity, 0.5f);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(activity, 1f);
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 while the popup is up and 1 after it
     * closes.
     */
    private static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
