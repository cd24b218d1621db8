/*
 * Shows a confirmation dialog built from the contacts_verify2 layout, with a message, a confirm
 * button and a cancel button whose texts the caller supplies. show() returns early for a gone
 * activity, gives both listeners to a Builder, and lets create() inflate and wire the layout; it
 * then shows the dialog and sets its width. Neither button closes the dialog itself: each click
 * goes to the caller's listener with the inflated layout, the dialog and a DialogInterface button
 * constant, and that listener decides whether to dismiss.
 */
package com.velvotro.landing.utils.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.utils.DisplayUtils;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;

public abstract class AlterDialogUtils2 extends AlertDialogUtils {

    public interface OkOnclickListner {
        public void onClick(View view, DialogInterface dialog, int which);
    }

    public interface CancelOnclickListner {
        public void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * The click handlers made in create() read the listener fields when a button is clicked, so
     * setting a listener after create() still changes what the click calls.
     */
    public static class Builder {
        private Context context;

        private OkOnclickListner positiveButtonClickListener;

        private CancelOnclickListner negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public OkOnclickListner getPositiveButtonClickListener() {
            return positiveButtonClickListener;
        }

        public void setPositiveButtonClickListener(OkOnclickListner positiveButtonClickListener) {
            this.positiveButtonClickListener = positiveButtonClickListener;
        }

        public CancelOnclickListner getNegativeButtonClickListener() {
            return negativeButtonClickListener;
        }

        public void setNegativeButtonClickListener(CancelOnclickListner negativeButtonClickListener) {
            this.negativeButtonClickListener = negativeButtonClickListener;
        }

        /**
         * Each call makes a new dialog themed with R.style.Dialog; the three strings go straight
         * into the message view and the two buttons.
         */
        public Dialog create(final String showValue,final String btnValue,final String cancleValue) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.contacts_verify2, null);
            Button okBtn = (Button)layout.findViewById(R.id.veriftBtn);
            Button cancleBtn = (Button)layout.findViewById(R.id.cancleBtn);
            TextView context_value = (TextView)layout.findViewById(R.id.context_value);
            context_value.setText(showValue);
            okBtn.setText(btnValue);
            cancleBtn.setText(cancleValue);
            okBtn.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Called without a null check, so both listeners must be set before either
                    // button can be clicked.
                    positiveButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            Button cancle = (Button)layout.findViewById(R.id.cancleBtn);
            cancle.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }

    /**
     * Returns quietly when the activity is null or finishing, so nothing is shown over a closing
     * screen.
     */
    public static void show(Activity context, OkOnclickListner okLister, CancelOnclickListner cancelLister, String showValue,String btnValue,String cancleValue) {
        if (context == null || context.isFinishing()) {
            return;
        }
        Builder builder = new Builder(context);
        builder.setPositiveButtonClickListener(okLister);
        builder.setNegativeButtonClickListener(cancelLister);
        Dialog dialog = builder.create(showValue,btnValue,cancleValue);
        dialog.show();
        // After show(), the window attributes are read, given the width from
        // DisplayUtils.getRealPx(600) and written back; the height stays as the window set it.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) DisplayUtils.getRealPx(600);
        dialog.getWindow().setAttributes(lp);
    }
}
