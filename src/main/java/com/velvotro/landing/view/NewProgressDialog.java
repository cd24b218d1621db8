/*
 * NewProgressDialog replaces the ProgressDialog content with the loading_dialog layout, which
 * shows a single message. The message defaults to a loading text and can be changed through
 * setTitle once the dialog has been created.
 */
package com.velvotro.landing.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velvotro.landing.R;

public class NewProgressDialog extends ProgressDialog {
    private TextView define_progress_msg;
    private String message;

    public NewProgressDialog(Context context) {
        super(context);
        message = "正在载入...";
    }

    public NewProgressDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.loading_dialog);
        define_progress_msg = (TextView) findViewById(R.id.loading_tip);
        // The message stored by the constructor is only shown here, once the layout exists.
        define_progress_msg.setText(message);

    }

    /**
     * An overload taking a String, separate from Dialog.setTitle(CharSequence). It sets the
     * loading text, not a window title, and needs onCreate to have run first.
     */
    public void setTitle(String message) {
        this.message = message;
        define_progress_msg.setText(this.message);
    }
}
