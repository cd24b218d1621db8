/*
 * Shows a list of cities and reuses row views through a Holder kept in the view tag. A tapped city
 * is handed to the SelectCallBack given at construction, and the adapter does not act on it
 * itself. The caller swaps in new data with notifyDataSetChanged(List).
 */
package com.velvotro.landing.adapter.createclassadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.adapter.MBaseAdapter;
import com.velvotro.landing.entity.City;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

/**
 * 城市列表
 */
public class CityListAdapter extends MBaseAdapter {
	
	private final Context context;
	private List<City> cityList;
	private SelectCallBack selectCallBack;
	
	public CityListAdapter(Context context, List<City> cityList, SelectCallBack selectCallBack) {
		super();
		this.context = context;
		this.cityList = cityList;
		this.selectCallBack = selectCallBack;
	}
	

	@Override
	public int getCount() {
		return Validators.isEmpty(cityList) ? 0 : cityList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The first use inflates a row and stores its Holder in the tag, and recycled rows read it
		// back, so every row from this adapter carries a Holder.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.class_c_citylist_item, null);
			holder = new Holder();
			holder.cityText = (TextView) convertView.findViewById(R.id.cityItemText);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		final City city = cityList.get(position);
		holder.cityText.setText(city.getName());
		// A new listener is attached on each bind, so a recycled row reports the city now at its
		// position and not the one it was built for.
		holder.cityText.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				
				// With a null callback a tap does nothing.
				if (selectCallBack != null) {
					selectCallBack.select(city);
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
	public void notifyDataSetChanged(List<City> cityList) {
		this.cityList = cityList;
		notifyDataSetChanged();
	}
	
	public interface SelectCallBack{
		public void select(City city);
	}
	
}
