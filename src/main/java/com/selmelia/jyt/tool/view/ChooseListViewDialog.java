/*
 * A builder that wraps a choice adapter in a title-less dialog holding a single list view.
 */
package com.selmelia.jyt.tool.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ListView;

import com.selmelia.jyt.tool.adapter.ChooseListViewDialogAdapter;

/**
 * A dialog listing choices.
 */
public class ChooseListViewDialog {

    public static class Builder {
        private final Context context;
        private ChooseListViewDialogAdapter adapter;

        public Builder(Context context) {
            this.context = context;
        }

        public void setItems(ChooseListViewDialogAdapter adapter) {
            this.adapter = adapter;
        }

        /** A new dialog of the adapter's rows; setItems comes first. */
        public Dialog createNew() {
            // Each call makes a new dialog. Without setItems first, adapter is null and the call
            // throws.
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ListView listView = new ListView(context);
            // The adapter gets the dialog it is shown in; after repeated calls it holds only the
            // newest one.
            adapter.setDialog(dialog);
            listView.setAdapter(adapter);
            dialog.setContentView(listView);
            return dialog;
        }
    }
}
