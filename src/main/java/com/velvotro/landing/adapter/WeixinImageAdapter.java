/*
 * Shows drawable resource ids as views inflated from weixin_tool, each with its image and, when a
 * names array was given, a visible caption. Items are the array entries, and item ids are their
 * positions.
 */
package com.velvotro.landing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvotro.landing.R;

public class WeixinImageAdapter extends BaseAdapter {
	private Integer[] currentImageIds = new Integer[] {};
	/**
	 * Stays empty when the one-argument constructor is used, which keeps captions hidden; when
	 * names are given, there must be one for every image id.
	 */
	private String[] names =new String[] {};
	private final Context context;
	
	public WeixinImageAdapter(Context context,Integer[] imageIds) {
		this.context = context;
		currentImageIds = imageIds;
	}
	
	public WeixinImageAdapter(Context context,Integer[] imageIds,String[] names) {
		this.context = context;
		currentImageIds = imageIds;
		this.names = names;
	}
	
	@Override
	public int getCount() {
		return currentImageIds.length;
	}
	
	@Override
	public Object getItem(int position) {
		return currentImageIds[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh view is inflated for every position; convertView is not reused.
		final View view = LayoutInflater.from(context).inflate(R.layout.weixin_tool, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.weixin_tool_image);
		imageView.setImageResource(currentImageIds[position]);
		// Tags the image view with its resource id, so a handler can tell from the view which
		// image was picked.
		imageView.setTag(currentImageIds[position]);
		
		if(names.length!=0){
			TextView textView = (TextView)view.findViewById(R.id.weixin_tool_text);
			textView.setVisibility(View.VISIBLE);
			textView.setText(names[position]);
		}
		
		return view;
	}
	
	public Integer[] getCurrentImageIds() {
		return currentImageIds;
	}
	
	/**
	 * Replaces the array without calling notifyDataSetChanged, so the new ids appear only after a
	 * refresh.
	 */
	public void setCurrentImageIds(Integer[] currentImageIds) {
		this.currentImageIds = currentImageIds;
	}
}
