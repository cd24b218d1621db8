/*
 * Feeds a grid of share images. The constructor turns the given paths into a display list, and
 * getView loads each entry with Glide or the local image loader and opens the image viewer when it
 * is tapped. A single image is shown on its own, sized from the share's picture size, while
 * several images are each loaded by position.
 */
package com.velvotro.landing.adapter.classcircleadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.ActivityHelper;
import com.velvotro.landing.adapter.MBaseAdapter;
import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.bitmaploader.LocalImageLoaderFace;
import com.velvotro.landing.view.imageview.ClassCircleImageView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GridView适配器:显示九宫格图片
 */
public class GridImageAdapter extends  MBaseAdapter {

	private final Context context;
	private ClazzShare share;

	/**
	 * Never null after construction, because empty input leaves an immutable empty list.
	 */
	private List<String> realImagePaths;

	public GridImageAdapter(Context context, ClazzShare share, List<String> imagePaths) {
		super();
		this.context = context;
		this.share=share;
		if(Validators.isEmpty(imagePaths)){
			realImagePaths = Collections.emptyList();
		}else if(imagePaths.size()>1){
			realImagePaths = new ArrayList<String>();
			for (int i = 0, n = imagePaths.size(); i < n; i++) {
				// Whether the first path contains "http" decides the branch for every index, so
				// the whole list is handled as local or as remote; remote paths are rewritten
				// through ImageUtils.getImageForType with "l".
				if (imagePaths.get(0).indexOf("http") == -1) {
					realImagePaths.add(i,imagePaths.get(i));
				} else {
					realImagePaths.add(i,ImageUtils.getImageForType(imagePaths.get(i), "l"));

				}
			}
		}else{
			// Exactly one path gets the same local or remote rule, applied to index 0.
			realImagePaths = new ArrayList<String>();
			if (imagePaths.get(0).indexOf("http") == -1) {
				realImagePaths.add(0,imagePaths.get(0));
			} else {
				realImagePaths.add(0,ImageUtils.getImageForType(imagePaths.get(0), "l"));
				
			}
		}
	}

	@Override
	public int getCount() {
		
		return realImagePaths.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View v = LayoutInflater.from(context).inflate(R.layout.gridview_share_item2, null);
		ClassCircleImageView  imageView = (ClassCircleImageView) v.findViewById(R.id.shareImage);

		
		int count=realImagePaths.size();
		// With one image, index 0 is shown whatever the position, and no click listener is
		// attached.
		if(count==1){
			imageView.setImageMode(1, share.getPicSize());
			GlideUtil.getInstance().loadImage(context ,imageView, realImagePaths.get(0));
			
		}else if(realImagePaths.get(position).indexOf("http") == -1){
			// Local paths go to the local loader, which receives the same path twice.
			LocalImageLoaderFace.display80ForDegree(context, ((ClassCircleImageView) imageView), realImagePaths.get(position), realImagePaths.get(position));
			//图片点击事件
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Passes the whole list and the tapped position; the viewer receives 3 from
					// this local branch and 2 from the remote branch below.
					ActivityHelper.gotoViewImageActivity(context, 3, position, realImagePaths.toArray(new String[realImagePaths.size()]));
				}
			});
		}else{
			GlideUtil.getInstance().loadImage(context,imageView, realImagePaths.get(position));
			//图片点击事件
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ActivityHelper.gotoViewImageActivity(context, 2, position, realImagePaths.toArray(new String[realImagePaths.size()]));
				}
			});
		}
		return v;
	}
}
