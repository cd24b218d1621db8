/*
 * Builds dialogs that list actions as stacked rows, or show a grid of pictures. The static methods
 * fill a Builder, call create or createSystemIcon, and then adjust the window. They set full
 * width, content height, the popup animation and a vertical offset of half the screen height.
 * create stacks an optional title row, one row per name with dividers, and an optional cancel row.
 * createLine puts a coloured strip above that cancel row. A clicked row runs its listener and then
 * dismisses the dialog.
 */
package com.velvotro.landing.utils.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.adapter.ClassPicImageAdapter;
import com.velvotro.landing.interfaces.Callback2;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.view.MyGridView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

public class PopupWindowUtils {

	/**
	 * A row's action; the Builder dismisses the dialog after calling it.
	 */
	public static interface OnPopupItemClick {
		public void onClick();
	}


    /**
     * Passes null colors, so every row keeps its layout's default text colour.
     */
    public static Dialog show(Context context, String[] itemNames, List<OnPopupItemClick> clickListeners,
                              String topText, OnPopupItemClick topClickListener, boolean isShowCancel) {
        return show(context, itemNames, null, clickListeners, topText, topClickListener, isShowCancel);
    }

	public static Dialog show(final Context context, String[] itemNames, String[] itemColors, List<OnPopupItemClick> clickListeners,
			String topText, OnPopupItemClick topClickListener, boolean isShowCancel) {
		Builder builder = new Builder(context);
		builder.setNames(itemNames);
		builder.setColors(itemColors);
		builder.setClickListeners(clickListeners);
		builder.setTopText(topText);
		builder.setTopClickListener(topClickListener);
		builder.setHasCancelArea(isShowCancel);
		// create needs non-null names and clickListeners, with at least as many listeners as
		// names. Otherwise it throws NullPointerException or IndexOutOfBoundsException.
		Dialog dialog = builder.create();
		
		Window window = dialog.getWindow(); // 得到对话框
		window.setWindowAnimations(R.style.anim_popupwindow); // 设置窗口弹出动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.x = 0;
		// The offset is half the screen height; for example, 1920 pixels gives 960. How it places
		// the window depends on the dialog style's gravity.
		wl.y = DisplayUtils.getDisplayMetrics().heightPixels / 2;
		
		// Pushes the edited attributes back to the window so the size and offset apply.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true); // 点击对话框以外的区域可取消
		return dialog;
	}

    public static Dialog showSystemIcon(final Context context, List<String> picsUrl,
                              boolean isShowCancel, Callback2 callback2) {
        // No cancel listener is set here, so the cancel row only dismisses.
        Builder builder = new Builder(context);
        builder.setPicsUrl(picsUrl);
        builder.setHasCancelArea(isShowCancel);
        builder.setCallback2(callback2);
        Dialog dialog = builder.createSystemIcon();

        Window window = dialog.getWindow(); // 得到对话框
        window.setWindowAnimations(R.style.anim_popupwindow); // 设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.x = 0;
        wl.y = DisplayUtils.getDisplayMetrics().heightPixels / 2;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true); // 点击对话框以外的区域可取消
        return dialog;
    }

	/**
	 * Builds a dialog with no title row and default colours; cancelClickListener runs before the
	 * cancel row dismisses.
	 */
	public static Dialog show(final Context context, String[] itemNames, List<OnPopupItemClick> clickListeners,
                              boolean isShowCancel, OnPopupItemClick cancelClickListener,boolean isCanceledOnTouchOutside) {
		Builder builder = new Builder(context);
		builder.setNames(itemNames);
		builder.setClickListeners(clickListeners);
		builder.setHasCancelArea(isShowCancel);
		builder.setCancelListener(cancelClickListener);
		Dialog dialog = builder.create();
		
		Window window = dialog.getWindow(); // 得到对话框
		window.setWindowAnimations(R.style.anim_popupwindow); // 设置窗口弹出动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.x = 0;
		wl.y = DisplayUtils.getDisplayMetrics().heightPixels / 2;
		
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside); // 设置点击对话框以外的区域是否可取消
        // The same flag also controls the back key: false makes the dialog impossible to cancel
        // except through its own rows.
        dialog.setCancelable(isCanceledOnTouchOutside);
		return dialog;
	}

	/**
	 * Holds dialog options in plain fields. Setters return void, so calls cannot be chained, and
	 * anything never set stays null or false.
	 */
	public static class Builder {
		private Context context;
		private String[] names;
        private String[] colors;
		private List<OnPopupItemClick> clickListeners;
		private String topText;
		private OnPopupItemClick topClickListener;
		private OnPopupItemClick cancelListener;
		private boolean hasCancelArea;
        private List<String> picsUrl;
        private Callback2 callback2;

		public Builder(Context context) {
			this.context = context;
		}

		@SuppressWarnings("unused")
        public void setContext(Context context) {
			this.context = context;
		}
	
		public void setNames(String[] names) {
			this.names = names;
		}
	
        public void setColors(String[] colors) {
            this.colors = colors;
        }
        public void setClickListeners(List<OnPopupItemClick> clickListeners) {
			this.clickListeners = clickListeners;
		}
	
		public void setTopText(String topText) {
			this.topText = topText;
		}
	
		public void setTopClickListener(OnPopupItemClick topClickListener) {
			this.topClickListener = topClickListener;
		}
	
		public void setCancelListener(OnPopupItemClick cancelListener) {
			this.cancelListener = cancelListener;
		}
	
		public void setHasCancelArea(boolean hasCancelArea) {
			this.hasCancelArea = hasCancelArea;
		}

        public void setPicsUrl(List<String> picsUrl) {
            this.picsUrl = picsUrl;
        }

        public void setCallback2(Callback2 callback2) {
            this.callback2 = callback2;
        }

        /**
         * 创建系统图标显示
         */
        public Dialog createSystemIcon() {
            // 获取LayoutInflater对象
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 创建Dialog对象，创建对话框风格
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            // Inflated without a parent; the dialog becomes its parent in setContentView.
            View layout = inflater.inflate(R.layout.common_popup_system_icon, null);
            MyGridView imageGridView = (MyGridView) layout.findViewById(R.id.imageGridView);
            LinearLayout addArea = (LinearLayout) layout.findViewById(R.id.addArea);

            imageGridView.setVisibility(View.VISIBLE);

            // The adapter gets the dialog, so it can close the dialog itself when an item is
            // picked.
            ClassPicImageAdapter gridAdapter = new ClassPicImageAdapter(context,picsUrl,callback2,dialog);
            imageGridView.setAdapter(gridAdapter);
            // The cancel row follows a strip 10 pixels high in the member background colour.
            if(hasCancelArea){
                PopupWindowUtils.createLine(addArea,context,context.getResources().getColor(R.color.color_member_bg),10);
                LinearLayout layoutItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_popup_item, null);
                TextView tvItem = (TextView) layoutItem.findViewById(R.id.popup_item_text);
                tvItem.setText(R.string.cancel);
                addArea.addView(layoutItem);
                tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancelListener is optional, but the dialog is dismissed either way.
                        if(cancelListener != null){
                            cancelListener.onClick();
                        }
                        dialog.dismiss();
                    }
                });
            }
            dialog.setContentView(layout);
            return dialog;
        }
		/**
		 * 创建Dialog
		 */
		public Dialog create() {
			// 获取LayoutInflater对象
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 创建Dialog对象，创建对话框风格
			final Dialog dialog = new Dialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.common_popup, null);
			LinearLayout addArea = (LinearLayout) layout.findViewById(R.id.addArea);
			// The title row appears only for non-empty text. It always shows its divider line.
			if (!Validators.isEmpty(topText)) {// 有标题的
				LinearLayout layoutItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_popup_item, null);
				TextView tvItem = (TextView) layoutItem.findViewById(R.id.popup_item_text);
				tvItem.setText(topText);
				tvItem.setTextAppearance(context,R.style.common_popup_top_text);
				// Without a listener, the title gets a white background and no click handler, so
				// tapping it neither acts nor dismisses.
				if (topClickListener != null) {// 有点击事件
					tvItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							topClickListener.onClick();
							dialog.dismiss();
						}
					});
				} else {
				    tvItem.setBackgroundColor(Color.WHITE);
				}
				layoutItem.findViewById(R.id.popup_item_line).setVisibility(View.VISIBLE);
				addArea.addView(layoutItem);
			}

			// Rows are added in array order below the title.
			for (int i = 0; i < names.length; i++) {
				LinearLayout layoutItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_popup_item, null);
				final TextView tvItem = (TextView) layoutItem.findViewById(R.id.popup_item_text);
				tvItem.setText(names[i]);
                // Colours apply only when the array length matches names exactly; Color.parseColor
                // throws on a string it cannot parse.
                if(colors != null && colors.length == names.length){
                    tvItem.setTextColor(Color.parseColor(colors[i]));
                }
				// A null entry makes a row that neither acts nor dismisses when clicked.
				final OnPopupItemClick click = clickListeners.get(i);
				tvItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (click != null) {
							click.onClick();
							dialog.dismiss();
						}
					}
				});
				// Every row but the last shows its divider; for example, with three names, rows 0
				// and 1 show one.
				if (i != names.length - 1) {
					layoutItem.findViewById(R.id.popup_item_line).setVisibility(View.VISIBLE);
				}
				addArea.addView(layoutItem);
			}

			// The cancel row is added after all named rows, so it is always last.
			if (hasCancelArea) {
				PopupWindowUtils.createLine(addArea,context,context.getResources().getColor(R.color.color_member_bg),10);
				LinearLayout layoutItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_popup_item, null);
				TextView tvItem = (TextView) layoutItem.findViewById(R.id.popup_item_text);
				tvItem.setText(R.string.cancel);
				addArea.addView(layoutItem);
			
				tvItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cancelListener != null) {
							cancelListener.onClick();
						}
						dialog.dismiss();
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}

	}

    /**
     * height is in pixels, because LinearLayout.LayoutParams takes raw pixel sizes.
     */
    public static  void createLine(LinearLayout addArea, Context context,int color, int height){
	    View view = new View(context);
	    view.setBackgroundColor(color);
	    addArea.addView(view);

	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
	    // Set after addView; the new params replace the default ones the parent gave the view.
	    view.setLayoutParams(params);

    }
}
