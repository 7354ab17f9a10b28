package com.elrolor.testsupport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** For tests and the start command: finds a view on a screen or dialog by the text it shows, as a user would. */
public final class Views {

    private Views() {
    }

    /** The first TextView (button, label) under view whose text is text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
