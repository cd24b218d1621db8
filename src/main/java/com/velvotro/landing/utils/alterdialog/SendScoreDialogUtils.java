/*
 * Shows a fixed-size dialog whose confirm button hands the dialog to a caller-supplied listener.
 * show() skips a null or finishing activity, applies one cancel flag to both back-key and
 * outside-touch cancelling, attaches an optional dismiss listener, and sizes the window to 540 by
 * 328 scaled units after showing it. The confirm button never dismisses the dialog by itself; the
 * listener receives the dialog so it can decide.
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

import com.velvotro.landing.R;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DisplayUtils;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;

public class SendScoreDialogUtils extends AlertDialogUtils {

    // 显示
    public static void show(Activity context, boolean cancel, OkOnclickListner okLister, DialogInterface.OnDismissListener dismissListener) {
        if (context != null && !context.isFinishing()) {
            Builder builder = new Builder(context);
            builder.setOkClickListener(okLister);
            Dialog dialog = builder.create();
            // The single flag controls both ways of cancelling, so a false value leaves the
            // confirm listener or code as the only way to close the dialog.
            dialog.setCanceledOnTouchOutside(cancel);
            dialog.setCancelable(cancel);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            dialog.show();
            // 获取Dialog布局
            WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
            lParams.width = (int) DisplayUtils.getRealPx(540.0f);
            lParams.height = (int) DisplayUtils.getRealPx(328.0f);
            dialog.getWindow().setAttributes(lParams);
        }
    }

    // OK
    public interface OkOnclickListner {
        /**
         * Receives the dialog the button belongs to, so the implementation can dismiss it.
         */
        void onClick(DialogInterface dialog);
    }

    public static class Builder {
        private Context context;
        private OkOnclickListner okClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setOkClickListener(OkOnclickListner okClickListener) {
            this.okClickListener = okClickListener;
        }

        public Dialog create() {
            // 初始化
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.send_score_complete_dialog, null);

            Button confirmBtn = (Button) layout.findViewById(R.id.confirmBtn);

            confirmBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // With no listener set, a tap does nothing and the dialog stays open.
                    if (okClickListener != null) {
                        okClickListener.onClick(dialog);
                    }
                }
            });
            dialog.setContentView(layout);

            return dialog;
        }
    }
}
