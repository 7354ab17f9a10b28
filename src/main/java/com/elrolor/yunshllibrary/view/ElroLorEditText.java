/*
 * EditText that can be paired with an ImageView eye to switch the input between masked and visible
 * password text. passShown remembers the current state so that each tap flips it.
 */
package com.elrolor.yunshllibrary.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框：取文字；可绑一个“小眼睛”切换密码显示/隐藏
 */
public class ElroLorEditText extends EditText {

    private boolean passShown;

    public ElroLorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextString() {
        return getText().toString();
    }

    /**
     * 密码先隐藏，眼睛显示 hideIconRes；点眼睛在显示（showIconRes）和隐藏之间切换
     */
    public void bindPassView(final ImageView eye, final int showIconRes, final int hideIconRes) {
        // Starts masked, so the field is hidden before the first tap.
        showPass(eye, false, showIconRes, hideIconRes);
        eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPass(eye, !passShown, showIconRes, hideIconRes);
            }
        });
    }

    private void showPass(ImageView eye, boolean shown, int showIconRes, int hideIconRes) {
        passShown = shown;
        // The password variation only takes effect when combined with TYPE_CLASS_TEXT.
        setInputType(InputType.TYPE_CLASS_TEXT | (shown
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Puts the cursor back after the last character once the input type has changed.
        setSelection(getText().length());
        eye.setImageResource(shown ? showIconRes : hideIconRes);
    }
}
