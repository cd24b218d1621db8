/*
 * Builds a plain Dialog, with the Dialog style, whose content is a ListView fed by a
 * ChooseListViewDialogAdapter. The adapter is also given the dialog, so its items can act on it.
 * The Builder has to be given an adapter through setItems before createNew is called.
 */
package com.velvotro.landing.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velvotro.landing.R;
import com.velvotro.landing.adapter.ChooseListViewDialogAdapter;

public class ChooseListViewDialog extends Dialog {
    public ChooseListViewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ChooseListViewDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private Context context;
        /**
         * Set only through setItems; createNew dereferences it, so it must not be null by then.
         */
        private ChooseListViewDialogAdapter adapter;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the adapter that supplies the list items of the Dialog.
         *
         * @param adapter
         */
        public void setItems(ChooseListViewDialogAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * The result is a new android.app.Dialog, not a ChooseListViewDialog, so that class's
         * constructors are not used on this path. Each call makes a new dialog and layout, but
         * reuses the same adapter.
         */
        public Dialog createNew() {
            // instantiate the dialog with the custom Theme
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.dialog_long_press, null);
            final ListView listView = (ListView) layout
                    .findViewById(R.id.listView);
            // The adapter receives the dialog before it is attached to the list, so it holds its
            // reference by the time any row is shown.
            adapter.setDialog(dialog);
            listView.setAdapter(adapter);

            dialog.setContentView(layout);

            return dialog;
        }
    }
}
