/*
 * Shows class students as a grid of name cells and highlights those whose pid is in the
 * selected-id list. The adapter never changes the selection itself: a tap passes the student's pid
 * to StudentSelectCallBack. The highlight changes only when a new id list is handed in through
 * notifyDataSetChanged(List<Long>).
 */
package com.velvotro.landing.adapter.createclassadapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.adapter.MBaseAdapter;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

/**
 * 学生列表
 */
public class StudentGridAdapter extends MBaseAdapter {
	
	private final Activity context;
	List<ClazzMember> studentMemberList;
	
	/**
	 * Ids of selected students, matched against ClazzMember.getPid(); null or empty means that
	 * none are selected.
	 */
	List<Long> selectStudntIds;
	
	private StudentSelectCallBack selectCallBack;
	
	public StudentGridAdapter(Activity context, List<ClazzMember> studentMemberList, List<Long> selectStudntIds, StudentSelectCallBack selectCallBack) {
		super();
		this.context = context;
		this.studentMemberList = studentMemberList;
		this.selectStudntIds = selectStudntIds;
		this.selectCallBack = selectCallBack;
	}
	

	@Override
	public int getCount() {
		return Validators.isEmpty(studentMemberList) ? 0 : studentMemberList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.class_student_grid_item, null);
			holder = new Holder();
			holder.snameText = (TextView) convertView.findViewById(R.id.snameText);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		final ClazzMember clazzMember = studentMemberList.get(position);
		holder.snameText.setText(clazzMember.getName());
		
		// Both branches set the background and the text colour, so a recycled cell never keeps the
		// previous student's highlight. For example, with ids [12], only the member whose pid is
		// 12 gets the blue background and white text.
		if (Validators.isEmpty(selectStudntIds) || (!selectStudntIds.contains(clazzMember.getPid()))) {
			//未选
			holder.snameText.setBackgroundResource(R.drawable.shape_rectangle_gray_bg2);
			holder.snameText.setTextColor(Color.parseColor("#333333"));//字体颜色
		}else {
			//已选
			holder.snameText.setBackgroundResource(R.drawable.shape_rectangle_blue_bg);
			holder.snameText.setTextColor(Color.parseColor("#FFFFFF"));//字体颜色
		}
		holder.snameText.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				if (selectCallBack != null) {
					// Only the pid is reported; adding or removing it from the selection is up to
					// the callback.
					selectCallBack.selectOneStudent(clazzMember.getPid());
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Replaces only the selection, not the member list, and then refreshes the grid.
	 */
	public void notifyDataSetChanged(List<Long> selectStudntIds) {
		this.selectStudntIds = selectStudntIds;
		notifyDataSetChanged();
	}
	
	public interface StudentSelectCallBack{
		public void selectOneStudent(long userId);
	}
	
	private static class Holder{
		TextView snameText;
	}
	
}
