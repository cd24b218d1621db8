package net.quatenex.socketserver.util;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisException;

/**
 * wpcf 用户在线信息的 redis，连接池读自 redis-wpcf.properties（键同 redis.properties）。
 */
public abstract class WpcfJedisUtil {

	private static Logger logger = Logger.getLogger(WpcfJedisUtil.class);
	private static JedisPool pool = newPool("redis-wpcf");

	/**
	 * Builds a pool from the named bundle the way JedisUtil does; LogJedisUtil uses it too. Any
	 * missing key or bad number is logged and gives null.
	 */
	static JedisPool newPool(String bundle) {
		ResourceBundle rb = ResourceBundle.getBundle(bundle);
		try {
			JedisPoolConfig config = new JedisPoolConfig();
			config.setMaxActive(Integer.valueOf(rb.getString("jedis.pool.maxActive")));
			config.setMaxIdle(Integer.valueOf(rb.getString("jedis.pool.maxIdle")));
			config.setMaxWait(Long.valueOf(rb.getString("jedis.pool.maxWait")));
			config.setMinIdle(Integer.valueOf(rb.getString("jedis.pool.minIdle")));
			config.setMinEvictableIdleTimeMillis(Long.valueOf(rb.getString("jedis.pool.minEvictableIdleTimeMillis")));
			config.setTestOnBorrow(Boolean.valueOf(rb.getString("jedis.pool.testOnBorrow")));
			config.setTestOnReturn(Boolean.valueOf(rb.getString("jedis.pool.testOnReturn")));
			config.setTimeBetweenEvictionRunsMillis(
					Long.valueOf(rb.getString("jedis.pool.timeBetweenEvictionRunsMillis")));
			config.setTestWhileIdle(Boolean.valueOf(rb.getString("jedis.pool.testWhileIdle")));
			return new JedisPool(config, rb.getString("redis.ip"), Integer.valueOf(rb.getString("redis.port")), 10000);
		} catch (Exception e) {
			logger.error(bundle + " init pool error", e);
			return null;
		}
	}

	public static JedisPool getPool() {
		return pool;
	}

	public static String get(String key) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = pool.getResource();
			String value = jedis.get(key);
			jedis.disconnect();
			return value;
		} catch (JedisException e) {
			isExist = false;
			logger.error("jedis get error,key=" + key, e);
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
