/*
 * Backs a list inside a dialog with one plain text row per name; tapping row i calls listener i
 * with the dialog and i, then dismisses the dialog. The two lists are matched by index, so the
 * listener list needs at least as many entries as the name list. setDialog must be called before
 * the first tap.
 */
package com.selmelia.jyt.tool.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a choice dialog: the name at index i runs the listener at index i, then the dialog
 * closes.
 */
public class ChooseListViewDialogAdapter extends MBaseAdapter {

    private final Context context;
    private final List<String> itemNameList;
    private final List<DialogInterface.OnClickListener> itemClickList;
    private Dialog dialog;

    public ChooseListViewDialogAdapter(Context context, List<String> itemNameList, List<DialogInterface.OnClickListener> itemClickList) {
        this.context = context;
        this.itemNameList = itemNameList;
        this.itemClickList = itemClickList;
    }

    /** The dialog the rows close; set before a row is clicked. */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return itemNameList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row = new TextView(context);
        // 16 dp turned into pixels: at density 2.0 the padding is 32 px on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setText(itemNameList.get(position));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is read when the row is tapped, not when the row is built, so
                // setDialog may come after the adapter is attached. The listener runs before the
                // dialog closes.
                itemClickList.get(position).onClick(dialog, position);
                dialog.dismiss();
            }
        });
        return row;
    }
}
