/*
 * Lists schools the way CityListAdapter lists cities. Rows reuse the class_c_citylist_item layout
 * and its cityItemText view, and a tap hands the School to the SelectCallBack without finishing
 * anything. The list is replaced through notifyDataSetChanged(List).
 */
package com.velvotro.landing.adapter.createclassadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.adapter.MBaseAdapter;
import com.velvotro.landing.entity.School;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

/**
 * 学校列表
 */
public class SchoolListAdapter extends MBaseAdapter {
	
	private final Context context;
	private List<School> schoolList;
	private SelectCallBack selectCallBack;
	
	public SchoolListAdapter(Context context, List<School> schoolList, SelectCallBack selectCallBack) {
		super();
		this.context = context;
		this.schoolList = schoolList;
		this.selectCallBack = selectCallBack;
	}
	

	@Override
	public int getCount() {
		return Validators.isEmpty(schoolList) ? 0 : schoolList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.class_c_citylist_item, null);
			holder = new Holder();
			// The view id comes from the city row layout, which is reused here to show school
			// names.
			holder.cityText = (TextView) convertView.findViewById(R.id.cityItemText);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		final School school = schoolList.get(position);
		holder.cityText.setText(school.getName());
		// Rebinding on every call keeps a recycled row tied to the school now at its position.
		holder.cityText.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				
				// With a null callback a tap does nothing.
				if (selectCallBack != null) {
					selectCallBack.select(school);
				}
			}
		});
		
		return convertView;
	}
	
	
	private static class Holder{
		TextView cityText;
	}
	
	/**
	 * A null or empty list shows no rows, because getCount returns 0.
	 */
	public void notifyDataSetChanged(List<School> schoolList) {
		this.schoolList = schoolList;
		notifyDataSetChanged();
	}
	
	public interface SelectCallBack{
		public void select(School school);
	}
	
}
