/*
 * Wraps each ClazzShare in a ClassCircleItem whose view type is the share type minus 2. A null or
 * empty input gives a new empty list, never null.
 */
package com.velvotro.landing.activity.classcircle;

import com.velvotro.landing.adapter.classcircleadapter.ClassCircleItem;
import com.velvotro.landing.entity.ClazzShare;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

public class ClassCircleHelper {
	public static List<ClassCircleItem> getClassCircleItemList(List<ClazzShare> clazzShareList){
		List<ClassCircleItem> classCircleItemList = new ArrayList<ClassCircleItem>();
		if(Validators.isEmpty(clazzShareList))
			return classCircleItemList;
		
		ClassCircleItem classCircleItem;
		for(ClazzShare clazzShare : clazzShareList){
			// For example, a share type of 3 gives item type 1.
			classCircleItem = new ClassCircleItem(clazzShare.getShareType() - 2);
			classCircleItem.setClassShare(clazzShare);
			classCircleItemList.add(classCircleItem);
		}
		return classCircleItemList;
	}
}
