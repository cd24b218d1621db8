/*
 * Holds public fields that bundle the logged-in user, a refresh layout, a class and its group id
 * into one parameter object.
 */
package com.velvotro.landing.adapter.classcircleadapter;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.LoginedUser;

public class ParamWraper {
	public LoginedUser loginedUser;
	public SmartRefreshLayout classCircleListView;
	public Clazz clazz;
	/**班级群组id*/
	public long groupId;
}
