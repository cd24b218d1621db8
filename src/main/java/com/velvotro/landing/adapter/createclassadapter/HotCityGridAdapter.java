/*
 * Fills the hot-city grid and returns a tapped city to the caller. It finishes the host activity
 * with RESULT_OK and a "selected_city_name" extra, the same result AllCityListAdapter's rows
 * produce.
 */
package com.velvotro.landing.adapter.createclassadapter;

import android.app.Activity;
import android.content.Intent;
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
 * 热点城市GridView
 */
public class HotCityGridAdapter extends MBaseAdapter {
	
	/**
	 * This must be an Activity, since the click handler sets its result and finishes it.
	 */
	private final Activity context;
	private List<City> hotCityList;
	
	public HotCityGridAdapter(Activity context, List<City> hotCityList) {
		super();
		this.context = context;
		this.hotCityList = hotCityList;
	}
	

	@Override
	public int getCount() {
		return Validators.isEmpty(hotCityList) ? 0 : hotCityList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Cells are inflated once and then reused through the Holder stored in the view tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.class_c_hotcity_item, null);
			holder = new Holder();
			holder.cityText = (TextView) convertView.findViewById(R.id.cityText);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		final City city = hotCityList.get(position);
		holder.cityText.setText(city.getName());
		// The listener is rebound on every getView, so a recycled cell returns the city at its
		// current position.
		holder.cityText.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("selected_city_name", city.getName());
				context.setResult(Activity.RESULT_OK, intent);
				context.finish();
			}
		});
		
		return convertView;
	}
	
	
	private static class Holder{
		TextView cityText;
	}
	
	
}
