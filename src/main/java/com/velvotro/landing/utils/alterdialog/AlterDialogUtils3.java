/*
 * Shows a one-button notice dialog from the contacts_verify3 layout, plus a platform list dialog
 * for picking one item. The Builder keeps a title, a button text and a listener, and create() puts
 * only the non-empty texts into the layout and wires the button. show() returns early for a null
 * or finishing activity, then creates, shows and sizes the dialog. getDialog() only creates it and
 * leaves showing to the caller. displayAlert4SingleChoice builds an AlertDialog from an item array
 * and closes it after each pick.
 */
package com.velvotro.landing.utils.alterdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.utils.DisplayUtils;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

public class AlterDialogUtils3 extends AlertDialogUtils {

    public interface OkOnclickListner {
        public void onClick(View view, DialogInterface dialog, int which);
    }

    public static class Builder {
        private Context context;

        private OkOnclickListner positiveButtonClickListener;
        
        private String title;
        
        private String btnText;

        public Builder(Context context) {
            this.context = context;
        }

        public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getBtnText() {
			return btnText;
		}

		public void setBtnText(String btnText) {
			this.btnText = btnText;
		}

		public OkOnclickListner getPositiveButtonClickListener() {
            return positiveButtonClickListener;
        }

        public void setPositiveButtonClickListener(OkOnclickListner positiveButtonClickListener) {
            this.positiveButtonClickListener = positiveButtonClickListener;
        }

        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.contacts_verify3, null);
            TextView contacts3 = (TextView)layout.findViewById(R.id.contacts3);
            TextView okBtn = (TextView)layout.findViewById(R.id.veriftBtn);
            // A null or empty title keeps the layout's own text; the button text below follows the
            // same rule.
            if (!Validators.isEmpty(title)) {
            	 contacts3.setText(title);
			}
            
            if (!Validators.isEmpty(btnText)) {
           	 	okBtn.setText(btnText);
			}
           
            okBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// With no listener the button just dismisses; with one, closing is left to the
                	// listener, which receives the layout, the dialog and BUTTON_POSITIVE.
                	if (positiveButtonClickListener != null) {
                		positiveButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_POSITIVE);
    				}
                    else{
                    	dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }

    /**
     * Unlike show(), this does no finishing check, sets no button text or width, and does not show
     * the dialog.
     */
    public static Dialog getDialog(Activity context ,String title,OkOnclickListner okLister) {
        Builder builder = new Builder(context);
        builder.setPositiveButtonClickListener(okLister);
        builder.setTitle(title);
        Dialog dialog = builder.create();
        return dialog;
    }
    
    /**
     * Passes no button text and no listener, so the button keeps the layout's text and a click
     * only dismisses the dialog.
     */
    public static void show(Activity context, String title) {
        if (context == null || context.isFinishing()) {
            return;
        }
        show(context, title, null, null);
    }
    public static void show(Activity context, String title,String okBtnText, OkOnclickListner okLister) {
        if (context == null || context.isFinishing()) {
            return;
        }
        Builder builder = new Builder(context);
        builder.setPositiveButtonClickListener(okLister);
        builder.setTitle(title);
        builder.setBtnText(okBtnText);
        Dialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) DisplayUtils.getRealPx(600);
        dialog.getWindow().setAttributes(lp);
    }
    
    public static void displayAlert4SingleChoice(Context context, String title, boolean cancelable, String[] items, final DialogInterface.OnClickListener listener) {
        // Only an Activity is accepted because its finishing state is checked before showing and
        // on each click; any other context returns with nothing shown.
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        final Activity activity = (Activity) context;
        // The second argument is passed through as the builder's theme value.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, 3);
        AlertDialog alertDialog = builder.setTitle(title).setCancelable(cancelable).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The caller's listener runs first with the chosen index, for example which = 2
                // for the third item, and the dialog is dismissed only while the activity is still
                // alive.
                if (listener != null) {
                    listener.onClick(dialog, which);
                }

                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }).create();
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }

}
