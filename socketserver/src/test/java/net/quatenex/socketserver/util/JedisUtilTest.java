/*
 * Exercises JedisUtil's static wrappers against a live Redis: strings with and without expiry,
 * counters, batch and pipelined writes, key search and delete, hashes, lists with alpha sort,
 * sets, sorted-set increments and connection handling. Every key sits under prefix K, and
 * cleanKeys deletes all keys matching it after each test, so tests don't see each other's data.
 * The last test checks that a returned connection is handed out again, that one which failed is
 * not, and that many calls in a row don't exhaust the pool.
 */
package net.quatenex.socketserver.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** Needs redis-server on 127.0.0.1:6379 (see redis.properties); every key starts with "t14:". */
public class JedisUtilTest {

	private static final String K = "t14:";

	@After
	public void cleanKeys() {
		Jedis j = JedisUtil.getJedis();
		// KEYS with the "t14:*" pattern finds every test key. The connection goes back through
		// closeJedis, the same way the code under test returns it.
		for (String key : j.keys(K + "*")) {
			j.del(key);
		}
		JedisUtil.closeJedis(j);
	}

	@Test
	public void stringsExpireCountAndBatch() {
		JedisUtil.set(K + "a", "1", 100);
		JedisUtil.set(K + "b", "2");
		Jedis j = JedisUtil.getJedis();
		long ttl = j.ttl(K + "a");
		// A key set with 100 seconds must have a TTL in (0, 100]. A plain set has no expiry, which
		// Redis reports as -1.
		assertTrue(ttl > 0 && ttl <= 100);
		assertEquals(-1L, (long) j.ttl(K + "b"));
		JedisUtil.closeJedis(j);
		// Counter worked through: "1" + 5 = 6, then 6 - 2 = 4.
		JedisUtil.incrby(K + "a", 5);
		JedisUtil.decrby(K + "a", 2);
		assertEquals("4", JedisUtil.get(K + "a"));
		Map<String, String> map = new HashMap<String, String>();
		map.put(K + "c", "3");
		map.put(K + "d", "4");
		JedisUtil.setBatch(map);
		// keySearch(K) finds a, b, c and d, which is four keys.
		assertEquals(4, JedisUtil.keySearch(K).size());
		// remove returns how many keys were actually deleted, and t14:none doesn't exist, so 1.
		assertEquals(1, JedisUtil.remove(K + "c", K + "none"));
		assertNull(JedisUtil.get(K + "c"));
	}

	@Test
	public void hashes() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("f1", "v1");
		map.put("n", "1");
		JedisUtil.setHash(K + "h", map);
		JedisUtil.setHashField(K + "h", "f2", "v2");
		// Field n starts as "1", and adding 4 gives "5".
		JedisUtil.hincrby(K + "h", "n", 4);
		assertEquals("5", JedisUtil.getHashField(K + "h", "n"));
		// Values come back in argument order, with null for a missing field.
		assertEquals(Arrays.asList("v1", null, "v2"), JedisUtil.getHashFields(K + "h", "f1", "none", "f2"));
		JedisUtil.batchRemoveHashField(K + "h", new String[] { "f1", "n" });
		assertFalse(JedisUtil.checkHExists(K + "h", "f1"));
		assertTrue(JedisUtil.checkHExists(K + "h", "f2"));
		// Once f1 and n are removed, only f2 remains.
		assertEquals(1, JedisUtil.hgetall(K + "h").size());
	}

	@Test
	public void listsAndAlphaSort() {
		JedisUtil.rpush(K + "l", "b", "c");
		// rpush b, c then lpush a gives a, b, c.
		JedisUtil.lpush(K + "l", "a");
		assertEquals(Arrays.asList("a", "b", "c"), JedisUtil.getList(K + "l"));
		assertEquals(3, JedisUtil.llen(K + "l"));
		assertEquals("a", JedisUtil.lpop(K + "l"));
		assertEquals("c", JedisUtil.rpop(K + "l"));
		JedisUtil.rpush(K + "s", "pear", "apple", "fig");
		// pear, apple, fig sorted alphabetically gives apple, fig, pear. A count of 2 keeps the
		// first two, and 0 returns all three.
		assertEquals(Arrays.asList("apple", "fig"), JedisUtil.sortListByAlpha(K + "s", 2));
		assertEquals(Arrays.asList("apple", "fig", "pear"), JedisUtil.sortListByAlpha(K + "s", 0));
	}

	@Test
	public void setsAndSortedSet() {
		// A key that doesn't exist counts as an empty set.
		assertTrue(JedisUtil.sempty(K + "set"));
		JedisUtil.sadd(K + "set", "x", "y", "z");
		JedisUtil.srem(K + "set", "y");
		assertEquals(2, JedisUtil.slen(K + "set"));
		assertEquals(JedisUtil.getSet(K + "set"), JedisUtil.smembers(K + "set"));
		assertTrue(JedisUtil.smembers(K + "set").contains("z"));
		assertFalse(JedisUtil.sempty(K + "set"));
		// Each zIncre adds 1 to the member's score, so two calls give 2.0.
		JedisUtil.zIncre(K + "z", "m");
		JedisUtil.zIncre(K + "z", "m");
		Jedis j = JedisUtil.getJedis();
		assertEquals(2.0, j.zscore(K + "z", "m"), 0);
		JedisUtil.closeJedis(j);
	}

	@Test
	public void pipeSetWritesEveryEntry() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(K + "p1", "1");
		map.put(K + "p2", "2");
		JedisUtil.pipeSet(map);
		assertEquals("1", JedisUtil.get(K + "p1"));
		assertEquals("2", JedisUtil.get(K + "p2"));
	}

	@Test
	public void connectionsGoBackAndBrokenOnesAreDropped() {
		JedisUtil.set(K + "s", "v");
		JedisUtil.setHashField(K + "h", "f", "1");
		Jedis j = JedisUtil.getJedis();
		JedisUtil.closeJedis(j);
		assertEquals("v", JedisUtil.get(K + "s"));
		Jedis again = JedisUtil.getJedis();
		// The connection just returned is the one handed out next.
		assertSame(j, again);
		JedisUtil.closeJedis(again);
		// GET on a hash fails with WRONGTYPE: null, and that connection is not handed out again.
		assertNull(JedisUtil.get(K + "h"));
		Jedis fresh = JedisUtil.getJedis();
		// A connection that failed is not pooled again, so the next one differs.
		assertNotSame(j, fresh);
		JedisUtil.closeJedis(fresh);
		// More calls than jedis.pool.maxActive: a connection kept back would exhaust the pool.
		for (int i = 0; i < 60; i++) {
			assertEquals("v", JedisUtil.get(K + "s"));
		}
	}

}
