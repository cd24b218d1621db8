/*
 * Wraps one static Redis connection pool, built when the class loads from the "redis" properties
 * bundle, behind static helpers for strings, hashes, lists, sets, sorted-set counters, sorting and
 * a pipelined batch write. Each command helper borrows a Jedis from the pool, runs its command or
 * commands, disconnects, and in a finally block hands the instance back to the pool, flagged as
 * broken when a JedisException was caught. Those failures are logged and turned into a neutral
 * result (null, 0, false or an empty set) instead of being thrown. Two standalone methods convert
 * objects to and from Java-serialized byte arrays.
 */
package net.quatenex.socketserver.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.SortingParams;
import redis.clients.jedis.exceptions.JedisException;

/**
 * Jedis工具类
 */
public abstract class JedisUtil {

	/**
	 * Shared by every helper through getJedis and the close methods; assigned once in the static
	 * initializer, and null if newPool's catch block ran, in which case getJedis throws
	 * NullPointerException.
	 */
	private static JedisPool pool;
	private static Logger logger = Logger.getLogger(JedisUtil.class);

	static {
		// Runs at class load, so a missing bundle makes ResourceBundle.getBundle throw
		// MissingResourceException here, which surfaces as ExceptionInInitializerError on first
		// use of the class.
		initPool();
	}

	private static void initPool() {
		pool = newPool("redis");
	}

	/**
	 * Builds a pool from the named bundle (redis.properties' keys); WpcfJedisUtil and LogJedisUtil
	 * use it too. Any missing property key or unparseable number ends up in the catch below, which
	 * only logs, and gives null.
	 */
	static JedisPool newPool(String bundle) {

		// Looks the bundle up on the classpath by base name, so "redis" resolves to
		// redis.properties.
		ResourceBundle rb = ResourceBundle.getBundle(bundle);

		if (rb == null) {
			throw new IllegalArgumentException("[" + bundle + ".properties] is not found!");
		}

		try {
			JedisPoolConfig config = new JedisPoolConfig();
			config.setMaxActive(Integer.valueOf(rb.getString("jedis.pool.maxActive")));
			config.setMaxIdle(Integer.valueOf(rb.getString("jedis.pool.maxIdle")));
			config.setMaxWait(Long.valueOf(rb.getString("jedis.pool.maxWait")));
			config.setMinIdle(Integer.valueOf(rb.getString("jedis.pool.minIdle")));
			config.setMinEvictableIdleTimeMillis(Long.valueOf(rb.getString("jedis.pool.minEvictableIdleTimeMillis")));
			// Boolean.valueOf never throws; any value other than "true" (case ignored) gives
			// false, so only a missing key sends these boolean settings to the catch block.
			config.setTestOnBorrow(Boolean.valueOf(rb.getString("jedis.pool.testOnBorrow")));
			config.setTestOnReturn(Boolean.valueOf(rb.getString("jedis.pool.testOnReturn")));
			config.setTimeBetweenEvictionRunsMillis(
					Long.valueOf(rb.getString("jedis.pool.timeBetweenEvictionRunsMillis")));
			config.setTestWhileIdle(Boolean.valueOf(rb.getString("jedis.pool.testWhileIdle")));
			// The fourth argument is the connection timeout in milliseconds, here 10000 ms.
			return new JedisPool(config, rb.getString("redis.ip"), Integer.valueOf(rb.getString("redis.port")), 10000);

		} catch (Exception e) {
			logger.error(bundle + " init pool error");
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Callers that borrow from this pool directly must return each instance themselves, as
	 * closeJedis does.
	 */
	public static JedisPool getPool() {
		return pool;
	}

	/*以下为业务代码*/

	public static Set<String> keySearch(String key) {
		Jedis jedis = null;
		// Stays true unless a JedisException is caught; closeJedis uses it to choose between
		// returning the connection as healthy or as broken. Any other runtime exception propagates
		// with the flag still true, so the connection goes back as healthy.
		boolean isExist = true;
		try {
			jedis = getJedis();
			// The key is wrapped as a glob, e.g. "user" becomes "*user*" and matches "user:1" and
			// "olduser"; glob characters inside key pass through unescaped. KEYS walks the whole
			// keyspace in one command.
			Set<String> s = jedis.keys("*" + key + "*");
			jedis.disconnect();
			return s;
		} catch (JedisException e) {
			logger.error("jedis keySearch error,key=" + key, e);
			isExist = false;
			// Unlike the other readers, which give null on failure, this one gives an immutable
			// empty set.
			return Collections.emptySet();
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void set(String key, String value) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			jedis.set(key, value);
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis set error,key=" + key, e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void set(String key, String value, int outTime) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// SET and EXPIRE are separate commands, so a failure between them leaves the value
			// stored with no expiry; outTime is in seconds.
			jedis.set(key, value);
			jedis.expire(key, outTime);
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis set(String key, String value, int outTime) error,key=" + key, e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void setHash(String key, Map<String, String> hash) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			jedis.hmset(key, hash);
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis setHash error,key=" + key, e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void setHashField(String key, String field, String value) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			jedis.hset(key, field, value);
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis setHashField error,key=" + key, e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void batchRemoveHashField(String key, String[] field) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// Fields that are not in the hash are ignored; if no fields remain, Redis deletes the
			// key.
			jedis.hdel(key, field);
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis batchRemoveHashField error,key=" + key, e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void zIncre(String key, String member) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// ZINCRBY adds 1 to the member's score, creating the member with score 1 if it is
			// absent.
			jedis.zincrby(key, 1, member);
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis zIncre error,key=" + key, e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static String getHashField(String key, String field) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			String re = jedis.hget(key, field);
			jedis.disconnect();
			return re;
		} catch (JedisException e) {
			logger.error("jedis getHashField error,key=" + key, e);
			isExist = false;
			return null;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static boolean checkHExists(String key, String field) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			boolean re = jedis.hexists(key, field);
			jedis.disconnect();
			return re;
		} catch (JedisException e) {
			logger.error("jedis checkHExists error,key=" + key, e);
			isExist = false;
			return false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static List<String> getHashFields(String key, String... fields) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// The list lines up with fields by position and holds null for each field that is
			// missing, e.g. fields ("a","x") on hash {a=1} gives [1, null].
			List<String> re = jedis.hmget(key, fields);
			jedis.disconnect();
			return re;
		} catch (JedisException e) {
			logger.error("jedis getHashFields error,key=" + key, e);
			isExist = false;
			return null;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void hincrby(String key, String field, int value) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// A missing field counts as 0, so hincrby(k, "n", 5) on an empty hash leaves n = 5; a
			// negative value decrements.
			jedis.hincrBy(key, field, value);
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis hincrby error,key=" + key, e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void setBatch(Map<String, String> map) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// One SET per entry on the same connection, not atomic: a failure partway leaves the
			// earlier entries written.
			for (String key : map.keySet()) {
				jedis.set(key, map.get(key));
			}
			jedis.disconnect();
		} catch (JedisException e) {
			e.printStackTrace();
			logger.error("jedis setBatch error", e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static String get(String key) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			String value = jedis.get(key);
			jedis.disconnect();
			return value;
		} catch (JedisException e) {
			isExist = false;
			logger.error("jedis get error,key=" + key, e);
			return null;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static long remove(String... keys) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// Returns how many of the keys existed and were deleted; the 0 returned on failure
			// looks the same as "none existed".
			long value = jedis.del(keys);
			jedis.disconnect();
			return value;
		} catch (JedisException e) {
			isExist = false;
			logger.error("jedis remove error,keys=" + keys, e);
			return 0;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void incrby(String key, int value) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// A missing key counts as 0, and a non-integer value makes Redis reply with an error,
			// which ends in the catch block.
			jedis.incrBy(key, value);
			jedis.disconnect();
		} catch (JedisException e) {
			isExist = false;
			logger.error("jedis incrby error,key=" + key, e);
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void decrby(String key, int value) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// A missing key starts at 0, so decrby(k, 3) on a new key leaves -3.
			jedis.decrBy(key, value);
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis decrby error,key=" + key, e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static Set<String> getSet(String key) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// Yields an empty set for a missing key, so null means only that the command failed.
			Set<String> re = jedis.smembers(key);
			jedis.disconnect();
			return re;
		} catch (JedisException e) {
			logger.error("jedis getSet error,key=" + key, e);
			isExist = false;
			return null;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static long llen(String key) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			long re = jedis.llen(key);
			jedis.disconnect();
			return re;
		} catch (JedisException e) {
			logger.error("jedis llen error,key=" + key, e);
			isExist = false;
			// A missing key also gives 0, so 0 does not tell an empty list from a failure.
			return 0;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void lpush(String key, String... strings) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// Each string is pushed to the head in turn, so lpush(k, "a", "b") leaves "b" first.
			jedis.lpush(key, strings);
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis lpush error,key=" + key, e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static String lpop(String key) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// Yields null both for an empty or missing list and after a failure.
			String re = jedis.lpop(key);
			jedis.disconnect();
			return re;
		} catch (JedisException e) {
			logger.error("jedis lpop error,key=" + key, e);
			isExist = false;
			return null;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void rpush(String key, String... strings) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			jedis.rpush(key, strings);
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis rpush error,key=" + key, e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static String rpop(String key) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			String re = jedis.rpop(key);
			jedis.disconnect();
			return re;
		} catch (JedisException e) {
			logger.error("jedis rpop error,key=" + key, e);
			isExist = false;
			return null;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static List<String> sortListByAlpha(String key, int limit) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			SortingParams param = new SortingParams();
			// ALPHA compares elements as strings; without it SORT expects numbers and fails on
			// non-numeric elements.
			param.alpha();
			// limit <= 0 returns every element; e.g. list [b, a, c] with limit 2 gives [a, b].
			if (limit > 0) {
				param.limit(0, limit);
			}
			List<String> result = jedis.sort(key, param);
			jedis.disconnect();
			return result;
		} catch (JedisException e) {
			logger.error("jedis sortListByAlpha error,key=" + key, e);
			isExist = false;
			return null;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void pipeSet(Map<String, String> map) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			Pipeline pp = jedis.pipelined();
			// Commands are queued client-side between MULTI and EXEC, so all SETs run as one
			// transaction; nothing reaches the server until syncAndReturnAll flushes the pipeline,
			// and its replies are discarded.
			pp.multi();
			for (String key : map.keySet()) {
				pp.set(key, map.get(key));
			}
			pp.exec();
			pp.syncAndReturnAll();
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis pipeSet error", e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static List<String> getList(String key) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// Range 0 to -1 spans the whole list; a missing key gives an empty list.
			List<String> result = jedis.lrange(key, 0, -1);
			jedis.disconnect();
			return result;
		} catch (JedisException e) {
			logger.error("jedis getList error,key=" + key, e);
			isExist = false;
			return null;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void sadd(String key, String... members) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			jedis.sadd(key, members);
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis sadd error,key=" + key, e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static void srem(String key, String... members) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			jedis.srem(key, members);
			jedis.disconnect();
		} catch (JedisException e) {
			logger.error("jedis srem error,key=" + key, e);
			isExist = false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static long slen(String key) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			long re = jedis.scard(key);
			jedis.disconnect();
			return re;
		} catch (JedisException e) {
			logger.error("jedis slen error,key=" + key, e);
			isExist = false;
			return 0;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static boolean sempty(String key) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			long re = jedis.scard(key);
			jedis.disconnect();
			// SCARD is 0 for a missing key as well, so a nonexistent set counts as empty.
			return re == 0;
		} catch (JedisException e) {
			logger.error("jedis sempty error,key=" + key, e);
			isExist = false;
			// On failure the set is reported as not empty.
			return false;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static Set<String> smembers(String key) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// Same command and result as getSet.
			Set<String> re = jedis.smembers(key);
			jedis.disconnect();
			return re;
		} catch (JedisException e) {
			logger.error("jedis smembers error,key=" + key, e);
			isExist = false;
			return null;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	public static Map<String, String> hgetall(String key) {
		Jedis jedis = null;
		boolean isExist = true;
		try {
			jedis = getJedis();
			// A missing key gives an empty map, so null means only that the command failed.
			Map<String, String> result = jedis.hgetAll(key);
			jedis.disconnect();
			return result;
		} catch (JedisException e) {
			logger.error("jedis hgetall error,key=" + key, e);
			isExist = false;
			return null;
		} finally {
			closeJedis(jedis, isExist);
		}
	}

	/*以上为业务代码*/

	public static Jedis getJedis() {
		// Every instance taken here must go back through one of the close methods, or the pool's
		// active count never drops.
		return pool.getResource();
	}

	/**
	 * Returns the instance as healthy, to be reused by later borrowers.
	 */
	public static void closeJedis(final Jedis jedis) {
		if (jedis != null) {
			pool.returnResource(jedis);
		}
	}

	/**
	 * returnBrokenResource makes the pool discard the instance instead of handing it out again.
	 */
	public static void closeBrokenJedis(final Jedis jedis) {
		if (jedis != null) {
			pool.returnBrokenResource(jedis);
		}
	}

	/**
	 * normal comes from each helper's isExist flag: true returns the connection for reuse, false
	 * discards it.
	 */
	public static void closeJedis(final Jedis jedis, boolean normal) {
		if (jedis != null) {
			if (normal) {
				pool.returnResource(jedis);
			} else {
				pool.returnBrokenResource(jedis);
			}
		}
	}

	public static byte[] serialize(Object value) {
		// A null value short-circuits to null; a value that is not Serializable throws
		// NotSerializableException, an IOException, so it is logged and null is returned.
		if (value == null) {
			return null;
		}
		byte[] rv = null;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream os = null;
		try {
			bos = new ByteArrayOutputStream();
			os = new ObjectOutputStream(bos);
			os.writeObject(value);
			// Closing the ObjectOutputStream flushes its internal buffer into bos, so toByteArray
			// must come after it or the bytes would be incomplete.
			os.close();
			bos.close();
			rv = bos.toByteArray();
		} catch (IOException ioe) {
			logger.error("Cant't serialize null" + ioe);
		} finally {
			// Closing both streams again after the explicit closes above has no further effect on
			// these in-memory streams.
			try {
				os.close();
				bos.close();
			} catch (IOException e) {
				logger.error("Unable to close" + e);
			}
		}
		return rv;
	}

	public static Object deserialize(byte[] in) {
		Object rv = null;
		ByteArrayInputStream bis = null;
		ObjectInputStream is = null;
		try {
			// A null array skips decoding and returns null, the same result as a decoding failure,
			// so callers cannot tell a stored null from corrupt bytes.
			if (in != null) {
				bis = new ByteArrayInputStream(in);
				is = new ObjectInputStream(bis);
				rv = is.readObject();
				is.close();
				bis.close();
			}
		} catch (IOException e) {
			logger.error("Caught IOException decoding  bytes of data", e);
		} catch (ClassNotFoundException e) {
			logger.error("Caught CNFE decoding  bytes of data", e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				logger.error("close deserialize error", e);
			}
		}
		// Stays null when in is null or when reading threw IOException or ClassNotFoundException.
		return rv;
	}

}
