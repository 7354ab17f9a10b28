/*
 * Keeps at most one loading dialog in a static field. show() first dismisses whatever dialog the
 * field holds, then builds a non-cancellable dialog with a spinner and text and stores it.
 * dismissDialog() closes the dialog and clears the field. All of this creates and changes views,
 * so calls belong on the main thread.
 */
package com.elrolor.hdbaselibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The one waiting dialog of the app: LoadingDialog.Build(context).setContent("正在…").show() shows a
 * spinner with the text (replacing any dialog still open); LoadingDialog.dismissDialog() closes it.
 */
public class LoadingDialog {

    /**
     * Static, so the dialog is shared by every builder and stays referenced until dismissDialog
     * runs.
     */
    private static Dialog dialog;

    private final Context context;
    private String content;

    private LoadingDialog(Context context) {
        this.context = context;
    }

    public static LoadingDialog Build(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public void show() {
        dismissDialog();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(content);
        layout.addView(text);
        dialog = new Dialog(context);
        // Not cancellable, so the back key does not close it; only dismissDialog does.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its window has already gone with its activity
                }
            }
            // Cleared even when the dialog was not showing, so the next show starts fresh.
            dialog = null;
        }
    }
}
