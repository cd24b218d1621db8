/*
 * NewWhiteProgressDialog uses the loadingDialog style and the progress_toast layout in place of
 * the standard ProgressDialog content. It shows a single message, which defaults to a loading text
 * and can be replaced through setTitle after creation.
 */
package com.velvotro.landing.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velvotro.landing.R;

public class NewWhiteProgressDialog extends ProgressDialog {
    private TextView define_progress_msg;
    private String message;

    public NewWhiteProgressDialog(Context context) {
        super(context, R.style.loadingDialog);
        message = "正在载入...";
    }

    public NewWhiteProgressDialog(Context context, String message) {
        super(context, R.style.loadingDialog);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.progress_toast);
        define_progress_msg = (TextView) findViewById(R.id.toastText);
        // Until onCreate runs, the message is only stored, because the TextView does not exist
        // yet.
        define_progress_msg.setText(message);

    }

    /**
     * It takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence). It
     * updates the toast text and may only be called after onCreate has found the view.
     */
    public void setTitle(String message) {
        this.message = message;
        define_progress_msg.setText(this.message);
    }
}
