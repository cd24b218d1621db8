/*
 * Builds a bottom-anchored, full-width dialog of text rows from item names and click callbacks,
 * with an optional top row and cancel row.
 */
package com.selmelia.jyt.tool.utils.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A menu sliding up from the bottom of the screen.
 */
public class PopupWindowUtils {

    /**
     * Callback of one row. It receives no arguments, so a listener shared between rows cannot tell
     * which row was clicked.
     */
    public interface OnPopupItemClick {
        void onClick();
    }

    /**
     * Returns an unshown dialog: topText (if any) over the items, then a cancel row when
     * isShowCancel. The item at index i runs clickListeners[i]; the listeners close the dialog
     * themselves.
     */
    public static Dialog show(Context context, String[] itemNames, List<OnPopupItemClick> clickListeners,
                              String topText, final OnPopupItemClick topClickListener, boolean isShowCancel) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, because Android only accepts window features before
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // A null or empty topText adds no top row; clicking the top row with a null
        // topClickListener does nothing.
        if (topText != null && topText.length() > 0) {
            TextView top = row(context, topText, Color.GRAY);
            top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topClickListener != null) {
                        topClickListener.onClick();
                    }
                }
            });
            layout.addView(top);
        }
        for (int i = 0; i < itemNames.length; i++) {
            // clickListeners must hold at least itemNames.length entries, in the same order, or
            // get throws; extra listeners are ignored.
            final OnPopupItemClick listener = clickListeners.get(i);
            TextView item = row(context, itemNames[i], Color.BLACK);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
            layout.addView(item);
        }
        if (isShowCancel) {
            TextView cancel = row(context, "取消", Color.BLACK);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the cancel row and a touch outside close the dialog by themselves.
                    dialog.dismiss();
                }
            });
            layout.addView(cancel);
        }
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // Bottom gravity with match-parent width makes the window a full-width sheet at the bottom
        // of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private static TextView row(Context context, String text, int color) {
        TextView row = new TextView(context);
        // 15 dp in pixels, e.g. 45 at density 3, on every side of each row.
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(color);
        row.setText(text);
        return row;
    }
}
