/*
 * Renders a mixed city-picker list whose row layout depends on each entry's runtime class. A
 * SplitMenuDto gives a letter header, a ComplexMenuDto with tag 1 gives the located-city row, tag
 * 2 nests a hot-city grid through HotCityGridAdapter, and an ItemMenuDto gives a plain city row.
 * Choosing a city puts its name under "selected_city_name" in a result intent, sets RESULT_OK on
 * the host activity and finishes it.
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
import com.velvotro.landing.entity.BaseMenuDto;
import com.velvotro.landing.entity.City;
import com.velvotro.landing.entity.ComplexMenuDto;
import com.velvotro.landing.entity.ItemMenuDto;
import com.velvotro.landing.entity.SplitMenuDto;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.MyGridView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

/**
 * 城市列表
 */
public class AllCityListAdapter extends MBaseAdapter {
	
	private final Activity context;
	private List<BaseMenuDto> baseMenuDtoList;
	
	public AllCityListAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList) {
		super();
		this.context = context;
		this.baseMenuDtoList = baseMenuDtoList;
	}
	

	@Override
	public int getCount() {
		return Validators.isEmpty(baseMenuDtoList) ? 0 : baseMenuDtoList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null entry yields an empty row view.
		BaseMenuDto temp = baseMenuDtoList.get(position);
		if (temp == null) {
			return new View(context);
		}
		
		if (temp instanceof SplitMenuDto) {
			// Each row is inflated fresh because entry classes need different layouts, so
			// convertView is overwritten rather than reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.address_split_letter_item, null);
			TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			SplitMenuDto splitMenuDto = (SplitMenuDto) temp;
			nameTv.setText(splitMenuDto.getName());
			return convertView;
		}else if (temp instanceof ComplexMenuDto) {
			if (((ComplexMenuDto)temp).getTag() == 1) {//定位到的城市
				convertView = LayoutInflater.from(context).inflate(R.layout.class_c_select_city_dang, null);
				TextView itemTv = (TextView) convertView.findViewById(R.id.itemTv);
				final String name = ((ComplexMenuDto)temp).getName();
				itemTv.setText(name);//定位到的城市
				// The located city is returned only when a real name is present; an empty name or
				// the "未获取到位置" placeholder just shows a toast and keeps the picker open.
				itemTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//定位当前城市
						if (Validators.isEmpty(name) || "未获取到位置".equals(name)) {
							ToastUtils.displayTextShort(context, "未定位到城市，请直接选择城市");
						}else {
							Intent intent = new Intent();
							intent.putExtra("selected_city_name", name);
							context.setResult(Activity.RESULT_OK, intent);
							context.finish();
						}
						
					}
				});
				
				return convertView;
			}else if (((ComplexMenuDto) temp).getTag() == 2) {// 热点城市列表
				convertView = LayoutInflater.from(context).inflate(R.layout.class_c_select_city_re, null);
				MyGridView hotCityGV = (MyGridView) convertView.findViewById(R.id.hotCityGV);
				List<City> hotCitys = ((ComplexMenuDto)temp).getCitys();
				// Hot cities get their own adapter, whose taps finish this activity with the same
				// result key.
				HotCityGridAdapter hotCityGridAdapter = new HotCityGridAdapter(context, hotCitys);
				hotCityGV.setAdapter(hotCityGridAdapter);
				return convertView;
			}
		}else if (temp instanceof ItemMenuDto) {
			convertView = LayoutInflater.from(context).inflate(R.layout.class_c_citylist_item, null);
			TextView cityItemText = (TextView) convertView.findViewById(R.id.cityItemText);
			final String name = ((ItemMenuDto)temp).getName();
			cityItemText.setText(name);
			cityItemText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//选择市
					Intent intent = new Intent();
					intent.putExtra("selected_city_name", name);
					context.setResult(Activity.RESULT_OK, intent);
					context.finish();
				}
			});
			return convertView;
		}
		// Reached for a ComplexMenuDto whose tag is neither 1 nor 2, or for any other entry class;
		// an empty View keeps the row count intact.
		return new View(context);
	}
	
	
	/**
	 * Replaces the list reference and refreshes; getCount treats null as zero rows.
	 */
	public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList) {
		this.baseMenuDtoList = baseMenuDtoList;
		notifyDataSetChanged();
	}

	
}
