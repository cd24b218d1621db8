/*
 * Builds and shows a general dialog from the common_dialog layout: a title, an optional caller
 * view, and either one neutral button or an ok/cancel pair. Each show and showLeft helper returns
 * early for a null or finishing activity, copies its arguments into a Builder and calls create().
 * It then sets touch-outside cancelling, attaches any dismiss listener, shows the dialog and sets
 * its width. The shorter helpers only add defaults and delegate. None of the buttons closes the
 * dialog on its own; each listener gets the inflated layout, the dialog and a DialogInterface
 * button constant.
 */
package com.velvotro.landing.utils.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DisplayUtils;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

public class CommonDialogUtils extends AlertDialogUtils {

    public interface NeutralOnclickListner {
        public void onClick(View view, DialogInterface dialog, int which);
    }

    public interface OkOnclickListner {
        public void onClick(View view, DialogInterface dialog, int which);
    }

    public interface CancelOnclickListner {
        public void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * Fields start as null or 0, and create() treats 0 for gravity and for both button colors as
     * not set.
     */
    public static class Builder {
        private Context context;

        private OkOnclickListner positiveButtonClickListener;

        private CancelOnclickListner negativeButtonClickListener;

        private NeutralOnclickListner neutralOnclickListner;

        private String title;
        /**
         * When nonzero it goes to the title's setGravity, for example Gravity.LEFT from showLeft;
         * 0 keeps the layout's gravity.
         */
        private int gravity;
        /**
         * Applied on every create(), even when 0, unlike gravity and the button colors.
         */
        private int titleColor;

        private View contentView;

        private String okBtnStr;

        private String cancelBtnStr;

        private String neutralBtnStr;

        /**
         * A nonzero value gives the ok button a white background and this text color.
         */
        private int okColor;

        private int cancelColor;


        public Builder(Context context) {
            this.context = context;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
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

        public NeutralOnclickListner getNeutralOnclickListner() {
            return neutralOnclickListner;
        }

        public void setNeutralOnclickListner(NeutralOnclickListner neutralOnclickListner) {
            this.neutralOnclickListner = neutralOnclickListner;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public void setContentView(View contentView) {
            this.contentView = contentView;
        }

        public void setCancelBtnStr(String cancelBtnStr) {
            this.cancelBtnStr = cancelBtnStr;
        }

        public void setNeutralBtnStr(String neutralBtnStr) {
            this.neutralBtnStr = neutralBtnStr;
        }

        public void setOkBtnStr(String okBtnStr) {
            this.okBtnStr = okBtnStr;
        }

        public void setOkColor(int okColor) {
            this.okColor = okColor;
        }

        public void setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
        }

        /**
         * Inflates common_dialog anew on each call, so every dialog has its own views. The click
         * handlers read the listener fields at click time, so listeners set after create() still
         * take effect.
         */
        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.common_dialog, null);

            TextView titleView = (TextView) layout.findViewById(R.id.title);
            titleView.setText(title);
            if (gravity != 0) {
                titleView.setGravity(gravity);
            }
            titleView.setTextColor(titleColor);

            LinearLayout addView = (LinearLayout) layout.findViewById(R.id.contentView);
            // The caller's view is added, and its container made visible, only when a view was
            // given. Because ViewGroup.addView rejects a view that already has a parent, the same
            // view cannot go into two dialogs at once.
            if (contentView != null) {
                addView.addView(contentView);
                addView.setVisibility(View.VISIBLE);
            }

            LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.two_buttons);

            Button okBtn = (Button) layout.findViewById(R.id.okBtn);

            Button cancelBtn = (Button) layout.findViewById(R.id.cancelBtn);

            Button neutralBtn = (Button) layout.findViewById(R.id.neutralBtn);
            
            // A non-empty neutral text switches to one-button mode: the two_buttons row is hidden,
            // and the ok/cancel texts, colors and listeners are never applied. For example,
            // neutralBtnText "Got it" with okBtnText "Yes" shows a single "Got it" button.
            if (!Validators.isEmpty(neutralBtnStr)) {
                neutralBtn.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
                neutralBtn.setText(neutralBtnStr);
                neutralBtn.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A neutral button with no listener does nothing when clicked, and the
                        // dialog stays open.
                        if (neutralOnclickListner != null) {
                            neutralOnclickListner.onClick(layout, dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    }
                });
            } else {
                // Two-button mode is used when the neutral text is null or empty.
                linearLayout.setVisibility(View.VISIBLE);
                neutralBtn.setVisibility(View.GONE);
                okBtn.setText(okBtnStr);
                // Example: okColor 0xFFFF0000 turns the ok background white and, below, its text
                // red; with okColor 0 neither the background nor the text color is touched.
                if (okColor != 0) {
                    okBtn.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                if (cancelColor != 0) {
                    cancelBtn.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                // Text colors are applied only when set; an unset color of 0 keeps the layout's
                // text color.
                if (okColor != 0) {
                    okBtn.setTextColor(okColor);
                }
                if (cancelColor != 0) {
                    cancelBtn.setTextColor(cancelColor);
                }
                cancelBtn.setText(cancelBtnStr);
                // The ok button goes through NoDoubleClickListener, so the positive listener is
                // called from onNoDoubleClick, while cancel and neutral use a plain onClick.
                okBtn.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    public void onNoDoubleClick(View v) {
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_POSITIVE);
                        }

                    }
                });

                cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A cancel listener that wants the dialog closed must call dismiss() on
                        // the dialog it receives.
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }

    /**
     * Defaults: touch-outside cancelling on, title color color_9b9b9b, title gravity and button
     * colors left unset, no dismiss listener.
     */
    public static void show(Activity context, String title, View contentView,
                            String okBtnText, OkOnclickListner okLister,
                            String cancelBtnText, CancelOnclickListner cancelLister, String neutralBtnText, NeutralOnclickListner neutralOnclickListner) {
        int color = context.getResources().getColor(R.color.color_9b9b9b);
        show(context, true, title, color, contentView, okBtnText, okLister, cancelBtnText, cancelLister, neutralBtnText, neutralOnclickListner, null);	
    }

    /**
     * Same defaults as the method above, except the caller chooses whether touching outside
     * cancels.
     */
    public static void show(Activity context, boolean cancelable, String title, View contentView,
                            String okBtnText, OkOnclickListner okLister,
                            String cancelBtnText, CancelOnclickListner cancelLister, String neutralBtnText, NeutralOnclickListner neutralOnclickListner) {
        int color = context.getResources().getColor(R.color.color_9b9b9b);
        show(context, cancelable, title, color, contentView, okBtnText, okLister, cancelBtnText, cancelLister, neutralBtnText, neutralOnclickListner, null);
    }
    /**
     * Same defaults, with the title aligned by Gravity.LEFT.
     */
    public static void showLeft(Activity context, String title, View contentView,
                                String okBtnText, OkOnclickListner okLister,
                                String cancelBtnText, CancelOnclickListner cancelLister, String neutralBtnText, NeutralOnclickListner neutralOnclickListner) {
        int color = context.getResources().getColor(R.color.color_9b9b9b);
        showLeft(context, true, title, Gravity.LEFT, color, contentView, okBtnText, okLister, cancelBtnText, cancelLister, neutralBtnText, neutralOnclickListner, null);
    }
    public static void showLeft(Activity context, boolean cancelable, String title,
                                int gravity, int titleColor, View contentView,
                                String okBtnText, OkOnclickListner okLister,
                                String cancelBtnText, CancelOnclickListner cancelLister, String neutralBtnText, NeutralOnclickListner neutralOnclickListner, DialogInterface.OnDismissListener dismissListener) {
        if (context == null || context.isFinishing()) {
            return;
        }
        // Sets the same fields as show() below, plus gravity; button colors stay 0.
        Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setGravity(gravity);
        builder.setContentView(contentView);
        builder.setTitleColor(titleColor);
        builder.setOkBtnStr(okBtnText);
        builder.setCancelBtnStr(cancelBtnText);
        builder.setNeutralBtnStr(neutralBtnText);
        builder.setPositiveButtonClickListener(okLister);
        builder.setNeutralOnclickListner(neutralOnclickListner);
        builder.setNegativeButtonClickListener(cancelLister);

        Dialog dialog = builder.create();
        // This only controls touching outside. setCancelable is never called and a Dialog is
        // cancelable by default, so the back key still cancels when cancelable is false.
        dialog.setCanceledOnTouchOutside(cancelable);
        // Set only when given, so a null argument leaves the dialog without a dismiss listener.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
        // The width is applied after show() by reading the window attributes, setting the width
        // from DisplayUtils.getRealPx(600) and writing them back; every full helper here does the
        // same.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) DisplayUtils.getRealPx(600);
        dialog.getWindow().setAttributes(lp);
    }
    /**
     * Title gravity is left at 0, so the layout's gravity applies. Button colors stay 0, so no
     * white background is set and ok/cancel text keeps the layout's color.
     */
    public static void show(Activity context, boolean cancelable, String title, int titleColor, View contentView,
                            String okBtnText, OkOnclickListner okLister,
                            String cancelBtnText, CancelOnclickListner cancelLister, String neutralBtnText, NeutralOnclickListner neutralOnclickListner, DialogInterface.OnDismissListener dismissListener) {
        if (context == null || context.isFinishing()) {
            return;
        }
        // Same steps as the full showLeft except that setGravity is never called.
        Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setContentView(contentView);
        builder.setTitleColor(titleColor);
        builder.setOkBtnStr(okBtnText);
        builder.setCancelBtnStr(cancelBtnText);
        builder.setNeutralBtnStr(neutralBtnText);
        builder.setPositiveButtonClickListener(okLister);
        builder.setNeutralOnclickListner(neutralOnclickListner);
        builder.setNegativeButtonClickListener(cancelLister);

        Dialog dialog = builder.create();
        // A tap outside cancels the dialog only when cancelable is true.
        dialog.setCanceledOnTouchOutside(cancelable);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) DisplayUtils.getRealPx(600);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * The only helper that passes button colors. Passing 0 for either color keeps that button's
     * layout background and text color.
     */
    public static void show(Activity context, boolean cancelable, String title, int titleColor, View contentView,
                            String okBtnText, int okColor, OkOnclickListner okLister,
                            String cancelBtnText, int cancelColor, CancelOnclickListner cancelLister, String neutralBtnText, NeutralOnclickListner neutralOnclickListner, DialogInterface.OnDismissListener dismissListener) {
        if (context == null || context.isFinishing()) {
            return;
        }
        Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setTitleColor(titleColor);
        builder.setContentView(contentView);
        builder.setOkBtnStr(okBtnText);
        // Both colors reach the builder, but they take effect only in two-button mode; a non-empty
        // neutralBtnText makes create() ignore them.
        builder.setOkColor(okColor);
        builder.setCancelColor(cancelColor);
        builder.setCancelBtnStr(cancelBtnText);
        builder.setNeutralBtnStr(neutralBtnText);
        builder.setPositiveButtonClickListener(okLister);
        builder.setNeutralOnclickListner(neutralOnclickListner);
        builder.setNegativeButtonClickListener(cancelLister);

        // Everything the builder holds must be set before this call. After it, only the dialog's
        // own settings (cancelling, dismiss listener, width) are applied.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) DisplayUtils.getRealPx(600);
        dialog.getWindow().setAttributes(lp);
    }
}
