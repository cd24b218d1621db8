/*
 * Keeps one static Jedis pool built when the class loads; a connection from getJedis must go back
 * through closeJedis, or through closeBrokenJedis after a connection error, and both ignore null.
 */
package net.quatenex.socketserver.util;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 消息传输日志的 redis，连接池读自 redis-log.properties（键同 redis.properties）。
 */
public abstract class LogJedisUtil {

	private static JedisPool pool = JedisUtil.newPool("redis-log");

	public static Jedis getJedis() {
		return pool.getResource();
	}

	public static void closeJedis(final Jedis jedis) {
		if (jedis != null) {
			pool.returnResource(jedis);
		}
	}

	public static void closeBrokenJedis(final Jedis jedis) {
		if (jedis != null) {
			pool.returnBrokenResource(jedis);
		}
	}

}
