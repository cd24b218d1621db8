/*
 * Keeps one static Jedis pool, shared through getPool, and a get that borrows a connection, reads
 * one key and hands the connection back in finally.
 */
package net.quatenex.socketserver.util;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisException;

/**
 * wpcf 用户在线信息的 redis，连接池读自 redis-wpcf.properties（键同 redis.properties）。
 */
public abstract class WpcfJedisUtil {

	private static Logger logger = Logger.getLogger(WpcfJedisUtil.class);
	private static JedisPool pool = JedisUtil.newPool("redis-wpcf");

	public static JedisPool getPool() {
		return pool;
	}

	public static String get(String key) {
		Jedis jedis = null;
		// Cleared on JedisException, so finally returns the connection as broken instead of for
		// reuse.
		boolean isExist = true;
		try {
			jedis = pool.getResource();
			String value = jedis.get(key);
			jedis.disconnect();
			return value;
		} catch (JedisException e) {
			isExist = false;
			logger.error("jedis get error,key=" + key, e);
			// A failure is logged and returns null, the same result as a missing key.
			return null;
		} finally {
			if (jedis != null) {
				if (isExist) {
					pool.returnResource(jedis);
				} else {
					pool.returnBrokenResource(jedis);
				}
			}
		}
	}

}
