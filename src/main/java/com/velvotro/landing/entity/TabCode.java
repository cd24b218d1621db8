/*
 * Static lookup from a tab code string, taken from TabCodeEnum, to the fragment class that renders
 * it. A code with no entry has no fragment, so that tab is left out. The table is filled once by
 * the static initializer when the class is first used.
 */
package com.velvotro.landing.entity;

import com.velvotro.landing.activity.fragment.FragmentClass;
import com.velvotro.landing.activity.fragment.FragmentMe;
import com.velvotro.landing.activity.fragment.FragmentMsg;
import com.velvotro.landing.activity.fragment.FragmentNewMsg;
import com.velvotro.landing.activity.fragment.FragmentScore;
import com.velvotro.landing.activity.fragment.FragmentWeb;
import com.velvotro.landing.enums.TabCodeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器下发的tab编号对应的Fragment，不在表中的tab不显示
 */
public class TabCode {

	/**
	 * Public and mutable, so a put or remove anywhere changes the lookup for every caller; get on
	 * an unknown code returns null.
	 */
	public static final Map<String, Class<?>> tabMap = new HashMap<String, Class<?>>();

	static {
		tabMap.put(TabCodeEnum.BAN_JI.getCode(), FragmentClass.class);
		tabMap.put(TabCodeEnum.PAY_YI_PAI.getCode(), FragmentScore.class);
		tabMap.put(TabCodeEnum.XIAO_XI.getCode(), FragmentMsg.class);
		tabMap.put(TabCodeEnum.WO_DE.getCode(), FragmentMe.class);
		tabMap.put(TabCodeEnum.XIAO_XI_LIU.getCode(), FragmentNewMsg.class);
		tabMap.put(TabCodeEnum.WANG_YE.getCode(), FragmentWeb.class);
	}
}
