/*
 * Builds a plain AlertDialog that lists string items. setItems must be called before createNew,
 * because createNew turns the items into an array.
 */
package com.selmelia.jyt.sdk.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * A dialog listing actions on a chat message (copy ...).
 */
public class ChooseDialog {

    public static class Builder {
        private final Context context;
        private List<String> items;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The listener gets the index of the chosen item. */
        public void setItems(List<String> items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        public Dialog createNew() {
            // Each call makes a new dialog; the listener receives the dialog and the index of the
            // tapped item.
            return new AlertDialog.Builder(context).setItems(items.toArray(new String[0]), listener).create();
        }
    }
}
