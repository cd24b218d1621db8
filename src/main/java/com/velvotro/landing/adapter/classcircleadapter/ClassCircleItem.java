/*
 * Models one class-circle list row as a type code plus an optional ClazzShare, and maps the six
 * type codes to adapter view-type indexes. getCacheType and getCacheTypeCount both read the same
 * static map, so a row's view type always lies below the reported count.
 */
package com.velvotro.landing.adapter.classcircleadapter;

import android.annotation.SuppressLint;

import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ClassCircleItem {
	
	//共6种列表item类型 公告、作业、风采、心情、成绩、考勤
	public static final int TYPE_NOTICE  = 0; //0

	public static final int TYPE_HOMEWORK = 1; //1

	public static final int TYPE_FENGCAI   = 2;//2

	public static final int TYPE_EXPRESSION  = 3;//3

	public static final int TYPE_GRADE  = 4;//4

	public static final int TYPE_ATTENDANCE = 5; //5

	/***
	 * type 到缓存视图类型的映射，从0开始递增。
	 * ***/
	@SuppressLint("UseSparseArrays")
	private static final Map<Integer, Integer> type2CacheMap = new HashMap<Integer, Integer>();
	static {
		// Each type maps to its own index from 0 to 5, so the map holds 6 entries and
		// getCacheTypeCount returns 6.
		type2CacheMap.put(TYPE_NOTICE, 0);
		type2CacheMap.put(TYPE_HOMEWORK, 1);
		type2CacheMap.put(TYPE_FENGCAI, 2);
		type2CacheMap.put(TYPE_EXPRESSION, 3);
		type2CacheMap.put(TYPE_GRADE, 4);
		type2CacheMap.put(TYPE_ATTENDANCE, 5);

	}

	private int type;

	private ClazzShare classShare;

	public ClassCircleItem(){

	}

	public ClassCircleItem(final int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ClazzShare getClassShare() {
		return classShare;
	}

	public void setClassShare(ClazzShare classShare) {
		this.classShare = classShare;
	}

	public int getCacheType() {
		// A type that is not in the map, such as 7, gets null here and falls back to 0, the notice
		// view type.
		final Integer cacheType = type2CacheMap.get(type);
		return cacheType == null ? 0 : cacheType;
	}

	public static int getCacheTypeCount() {
		// Logs the size on every call before returning it.
		LogUtils.debug("CacheTypeCount", String.valueOf(type2CacheMap.size()));
		return type2CacheMap.size();
	}

}
