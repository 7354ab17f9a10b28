/*
 * Builds simple dialogs in code without a layout file. Builder collects settings, and create()
 * assembles either the caller's whole view or a rounded white column of title, message and a
 * button row. show() then gives the window a transparent background at 85% of the screen width.
 * Each button reports its DialogInterface constant to the single listener and then dismisses the
 * dialog. The setters only store values, so their order does not matter; only create() reads them.
 */
package com.elrolor.hdbaselibrary.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 通用对话框：标题、内容 View、左右两个按钮（左键报 BUTTON_NEGATIVE，右键报 BUTTON_POSITIVE，点后关闭）；
 * 或整块自定义 View（setView）
 */
public class YunBaseDialog extends Dialog {

    /**
     * Colour of the right button when TYPE_RIGHT_BLUE is chosen and no colour resource is set.
     */
    private static final int BLUE = Color.parseColor("#20ADE5");

    private static final int GRAY = Color.parseColor("#666666");

    private YunBaseDialog(Context context) {
        super(context);
        // Must come before any content is set; the dialog draws its own title row instead of the
        // window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 设置点外面能否关闭，然后显示
     */
    public void showCanceledOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        show();
    }

    @Override
    public void show() {
        // Window settings are applied after super.show(), so they are set again on every show();
        // the transparent background lets the content's rounded corners show.
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is 85% of the display width in pixels, e.g. 1080 px gives 918 px; the height
            // wraps the content.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder {

        public enum DialogType {
            /**
             * 右键蓝色
             */
            TYPE_RIGHT_BLUE
        }

        private final Context context;
        private boolean haveTitle = true;
        private boolean cancelable = true;
        private View messageView;
        private String message;
        /**
         * Colour resource ids; 0 means unset, and create() then falls back to GRAY or BLUE.
         */
        private int leftButtonColor;
        private int rightButtonColor;
        /**
         * When set, it replaces the whole built layout, and every other content setting is
         * ignored.
         */
        private View view;
        private String title;
        private int titleColor = Color.BLACK;
        private int titleBgColor = Color.WHITE;
        private String leftButtonText;
        private String rightButtonText;
        /**
         * Only read for the right button, and only when rightButtonColor is 0.
         */
        private DialogType buttonType;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder haveTitle(boolean haveTitle) {
            this.haveTitle = haveTitle;
            return this;
        }

        public Builder setCancleable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Takes precedence over setMessage; create() pads it and adds it under the title.
         */
        public Builder setMessageView(View messageView) {
            this.messageView = messageView;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 左右按钮文字颜色（颜色资源 id）
         */
        public Builder setLeftButtonColor(int colorRes) {
            this.leftButtonColor = colorRes;
            return this;
        }

        public Builder setRightButtonColor(int colorRes) {
            this.rightButtonColor = colorRes;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder setLeftButtonText(String leftButtonText) {
            this.leftButtonText = leftButtonText;
            return this;
        }

        public Builder setRightButtonText(String rightButtonText) {
            this.rightButtonText = rightButtonText;
            return this;
        }

        public Builder setButtonType(DialogType buttonType) {
            this.buttonType = buttonType;
            return this;
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public YunBaseDialog create() {
            final YunBaseDialog dialog = new YunBaseDialog(context);
            // Cancelable is applied before the custom-view branch, so it holds for custom views
            // too.
            dialog.setCancelable(cancelable);
            // A custom view returns early, with no title, message, buttons or rounded background
            // added.
            if (view != null) {
                dialog.setContentView(view);
                return dialog;
            }
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            // Corners are 8 dp; dp() converts with the screen density, e.g. density 3 gives 24 px.
            background.setCornerRadius(dp(8));
            root.setBackground(background);
            if (haveTitle) {
                TextView titleView = new TextView(context);
                // The title row is added whenever haveTitle is true, even if title is null, which
                // gives an empty padded row.
                titleView.setText(title);
                titleView.setTextColor(titleColor);
                titleView.setBackgroundColor(titleBgColor);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(0, dp(16), 0, dp(8));
                root.addView(titleView);
            }
            // A plain string is wrapped in a centred TextView only when no messageView was given,
            // and the new view is stored back into the field.
            if (messageView == null && message != null) {
                TextView messageText = new TextView(context);
                messageText.setText(message);
                messageText.setGravity(Gravity.CENTER);
                messageView = messageText;
            }
            if (messageView != null) {
                // This padding replaces any padding the caller set on their own messageView.
                messageView.setPadding(dp(20), dp(12), dp(20), dp(12));
                root.addView(messageView);
            }
            // The button row is always added, even when both button texts are null; in that case
            // it is empty.
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            if (leftButtonText != null) {
                int color = leftButtonColor != 0 ? ContextCompat.getColor(context, leftButtonColor) : GRAY;
                buttons.addView(button(dialog, leftButtonText, color, DialogInterface.BUTTON_NEGATIVE));
            }
            if (rightButtonText != null) {
                // Colour priority is the explicit resource first, then BLUE for TYPE_RIGHT_BLUE,
                // then GRAY.
                int color = rightButtonColor != 0 ? ContextCompat.getColor(context, rightButtonColor)
                        : buttonType == DialogType.TYPE_RIGHT_BLUE ? BLUE : GRAY;
                buttons.addView(button(dialog, rightButtonText, color, DialogInterface.BUTTON_POSITIVE));
            }
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        private Button button(final YunBaseDialog dialog, String text, int color, final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setTextColor(color);
            button.setBackgroundColor(Color.TRANSPARENT);
            // Width 0 with weight 1 makes the buttons share the row equally, each 48 dp tall.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, dp(48), 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss and gets NEGATIVE for the left button and
                    // POSITIVE for the right; with no listener the click only closes the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
            return button;
        }

        private int dp(int value) {
            // Truncates toward zero, e.g. 20 dp at density 2.625 is 52.5 and becomes 52 px.
            return (int) (value * context.getResources().getDisplayMetrics().density);
        }
    }
}
