/*
 * Backs a dialog's list of text choices: row i shows the i-th name and, when tapped, calls the
 * i-th listener from a parallel list and then dismisses the dialog. The dialog reference arrives
 * later through setDialog, so it has to be set before any row can be tapped, because the click
 * handler passes it to the listener and then dismisses it.
 */
package com.velvotro.landing.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;

import java.util.List;

public class ChooseListViewDialogAdapter extends BaseAdapter {

	/** 上下文 */
	private Context context;
	/** 文本项名称列表 */
	private List<String> itemNameList;
	/** 单击回调列表 */
	private List<DialogInterface.OnClickListener> itemClickList;
	/** 对话框 */
	private Dialog dialog;

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public ChooseListViewDialogAdapter(Context context, List<String> itemNameList, List<DialogInterface.OnClickListener> itemClickList) {
		this.context = context;
		this.itemNameList = itemNameList;
		this.itemClickList = itemClickList;
	}

	@Override
	public int getCount() {
		// The row count comes from the name list alone, so the listener list needs at least as
		// many entries or getView fails at that index.
		return itemNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_long_press_item, null);
			holder = new ViewHolder();
			holder.rootView = (RelativeLayout) convertView.findViewById(R.id.rootView);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.line = (View) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		}

		String ietmName = itemNameList.get(position);
		final DialogInterface.OnClickListener onClickListener = itemClickList.get(position);
		holder.nameTv.setText(ietmName);

		// Every row but the last shows its separator line, so the list ends without a trailing
		// divider.
		if (position != itemNameList.size() - 1) {
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.GONE);
		}

		holder.rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The listener receives the dialog and the row position as its which argument, and
				// the dialog closes only after the listener returns.
				onClickListener.onClick(dialog, position);
				dialog.dismiss();
			}
		});

		return convertView;
	}

	private static class ViewHolder {

		TextView nameTv;
		View line;
		RelativeLayout rootView;
	}
}
