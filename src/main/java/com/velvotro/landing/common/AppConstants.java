/*
 * Process-wide runtime values in mutable static fields; until assigned they hold null or 0.
 */
package com.velvotro.landing.common;

/**
 * 运行时信息，应用启动时赋值
 */
public abstract class AppConstants {

	/** 版本名称 */
	public static String appVersion;
	/** 当前网络类型编号（NetTypeEnums） */
	public static String netType;
	public static int screenWidth;
	public static int screenHeight;
	public static float scaledDensity;
}
