/*
 * Holds string keys for the apply type, the selected city and school, class data and class-circle
 * ids, plus the int request codes 1 to 6. The codes cover city and school selection and search,
 * city change and class creation. The codes are all distinct, so a result handler can tell which
 * of these operations a returned result answers.
 */
package com.velvotro.landing.common;

public class RequestCodeInfo {

	/**
	 * 开班/修班，申请类型[1开班;2修班]
	 */
	public static final String APPLY_TYPE = "apply_type";

	/**
	 * 当前选择的城市名称
	 */
	public static final String SELECTED_CITY_NAME = "selected_city_name";

	/**
	 * 当前选择的学校信息
	 */
	public static final String SELECTED_SCHOOL = "selected_school";

	/**
	 * 班级信息
	 */
	public static final String CLAZZ_INFO = "class_info";

	/**
	 * 创建的班级信息
	 */
	public static final String CREATED_CLASS = "created_class";

	/**
	 * 创建班级所在学校名称
	 */
	public static final String CREATED_SCHOOL_NAME = "created_school_name";

	/**
	 * 城市选择
	 */
	public static final int CITY_SELECT_CODE = 1;

	/**
	 * 城市搜索
	 */
	public static final int CITY_SEARCH_CODE = 2;

	/**
	 * 学校选择
	 */
	public static final int SCHOOL_SELECT_CODE = 3;

	/**
	 * 学校搜索
	 */
	public static final int SCHOOL_SEARCH_CODE = 4;

	/**
	 * 城市修改
	 */
	public static final int CITY_CHANGE_CODE = 5;

	/**
	 * 班级创建
	 */
	public static final int CREATE_CLASS_CODE = 6;

	/**
	 * 班级圈详情
	 */
	public static final String CLASSCIRCLE_CLASSID = "classcircle_classid";

	/**
	 * 班级圈详情
	 */
	public static final String CLASSCIRCLE_STUDENTID = "classcircle_studentid";
}
