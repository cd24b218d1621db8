/*
 * Wraps the framework's two in-memory caches, one for objects and one for bitmaps, behind static
 * helpers that check their input. Reads and writes ignore an empty key, and writes also ignore a
 * null value, so neither cache gets such an entry through these methods. Home page data is kept as
 * one map stored under a single object-cache key, so clearing the object cache drops it too.
 * clearAll also empties the local image loader's cache.
 */
package com.velvotro.landing.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velvotro.landing.utils.bitmaploader.LocalImageLoaderFace;
import com.selmelia.andframe.bigapple.cache.AnCacheUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class CacheUtils {

	/**
	 * Durations in minutes, the unit setObjectToCacheExpiryTime expects.
	 */
	public static final int ONE_HOUR = 60;
	public static final int HALF_HOUR = 30;
	public static final int TEN_MINUTES = 10;
	public static final int FIVE_MINUTES = 5;

	/**
	 * 从缓存中取一个东西
	 * 
	 * @param cacheKey
	 * @return
	 */
	public static Object getObjectFromCache(String cacheKey) {
		Object result = null;
		if (!TextUtils.isEmpty(cacheKey)) {
			result = AnCacheUtils.getObjectMemoryCache().get(cacheKey);
		}
		return result;
	}

	/**
	 * 放一个东西到缓存
	 * 
	 * @param cacheKey
	 * @param obj
	 */
	public static void setObjectToCache(String cacheKey, Object obj) {
		if (!TextUtils.isEmpty(cacheKey) && obj != null) {
			AnCacheUtils.getObjectMemoryCache().put(cacheKey, obj);
		}
	}

	/**
	 * 首页缓存
	 * 
	 * @param cacheKey
	 * @param obj
	 */
	public static void setHomePageCache(String cacheKey, Object obj) {
		// Read-modify-write on one shared map: a map already in the cache is changed in place and
		// stored again, and a new one is made only when none exists. A null value is accepted here
		// and kept in the map, unlike setObjectToCache.
		Map<String, Object> map;
		Object object = getObjectFromCache("cache.in.homepage");
		if (object == null) {
			map = new HashMap<String, Object>();
		} else {
			map = (Map<String, Object>) object;
		}
		map.put(cacheKey, obj);
		setObjectToCache("cache.in.homepage", map);
	}

	/**
	 * 首页缓存
	 * 
	 * @param cacheKey
	 * 
	 */
	public static Object getHomePageCache(String cacheKey) {
		Object result = null;
		Object object = getObjectFromCache("cache.in.homepage");
		if (object != null) {
			// A missing home page map and a missing key both give null.
			Map<String, Object> map = (Map<String, Object>) object;
			result = map.get(cacheKey);
		}
		return result;
	}

	/**
	 * 放一个东西到缓存
	 * 
	 * @param cacheKey
	 * @param obj
	 * @param cacheExpiryTime
	 *            过期时间（分钟）
	 */
	public static void setObjectToCacheExpiryTime(String cacheKey, Object obj, int cacheExpiryTime) {
		if (!TextUtils.isEmpty(cacheKey) && obj != null) {
			// Turns minutes into an absolute deadline in milliseconds: for 10 minutes it adds 10 *
			// 60 * 1000 = 600000 to the current time.
			long timePoint = System.currentTimeMillis() + (cacheExpiryTime * 60 * 1000);
			AnCacheUtils.getObjectMemoryCache().put(cacheKey, obj, timePoint);
		}
	}

	/**
	 * 从缓存中取一个图片
	 * 
	 * @param cacheKey
	 * @return
	 */
	public static Bitmap getBitmapFromCache(String cacheKey) {
		Bitmap result = null;
		if (!TextUtils.isEmpty(cacheKey)) {
			result = (Bitmap) AnCacheUtils.getBitmapMemoryCache().get(cacheKey);
		}
		return result;
	}

	/**
	 * 放一个图片到缓存
	 * 
	 * @param cacheKey
	 * @param bitmap
	 */
	public static void setBitmapToCache(String cacheKey, Bitmap bitmap) {
		if (!TextUtils.isEmpty(cacheKey) && bitmap != null) {
			AnCacheUtils.getBitmapMemoryCache().put(cacheKey, bitmap);
		}
	}

	/**
	 * 清除全部缓存
	 */
	public static void clearAll() {
		AnCacheUtils.getObjectMemoryCache().removeAll();

		AnCacheUtils.getBitmapMemoryCache().removeAll();

		LocalImageLoaderFace.clearCacheAll();
	}

	/**
	 * 清除对象缓存
	 */
	public static void clearObjectMemoryCache() {
		AnCacheUtils.getObjectMemoryCache().removeAll();
	}

	/**
	 * 清除位图缓存
	 */
	public static void clearBitmapMemoryCache() {
		AnCacheUtils.getBitmapMemoryCache().removeAll();
	}

	/**
	 * 清除全部缓存
	 * 
	 * @param cacheKey
	 */
	public static void clearAll(String cacheKey) {
		// Removes the key from both caches but, unlike clearAll(), leaves the local image loader
		// alone.
		AnCacheUtils.getObjectMemoryCache().remove(cacheKey);

		AnCacheUtils.getBitmapMemoryCache().remove(cacheKey);
	}

	/**
	 * 清除对象缓存
	 * 
	 * @param cacheKey
	 */
	public static void clearObjectMemoryCache(String cacheKey) {
		AnCacheUtils.getObjectMemoryCache().remove(cacheKey);
	}

	/**
	 * 清除位图缓存
	 * 
	 * @param cacheKey
	 */
	public static void clearBitmapMemoryCache(String cacheKey) {
		AnCacheUtils.getBitmapMemoryCache().remove(cacheKey);
	}

}
