/*
 * Checks RedisWork's Redis bookkeeping against a live server. It covers what login-ready writes
 * (client version and school id in the user's hash, the school's user set, the online-school set),
 * how session close drops a school once its last user leaves, how online status and server id are
 * found, and message-state logging. cleanKeys clears msg.log and deletes every key containing
 * t14:. It also removes the shared entries kept under unprefixed keys: the school in
 * KEY_ONLINE_SCHOOL and the users in wpcfUsers.
 */
package net.quatenex.socketserver.util;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** Needs redis-server on 127.0.0.1:6379; every key or member it writes holds "t14:". */
public class RedisWorkTest {

	/**
	 * User ids serve as hash keys themselves, so they carry the prefix for cleanup to find.
	 */
	private static final String U1 = "t14:u1", U2 = "t14:u2", SCHOOL = "t14:s";

	@After
	public void cleanKeys() {
		System.clearProperty("msg.log");
		Jedis j = JedisUtil.getJedis();
		for (String key : j.keys("*t14:*")) {
			j.del(key);
		}
		j.srem(RedisConstant.KEY_ONLINE_SCHOOL, SCHOOL);
		j.hdel("wpcfUsers", U1, U2);
		JedisUtil.closeJedis(j);
	}

	private static Jedis jedis() {
		return JedisUtil.getJedis();
	}

	@Test
	public void loginReadyStoresVersionAndSchoolOnlineSets() {
		RedisWork.redisOnLoginReadyMessage(U1, "{\"sId\":\"" + SCHOOL + "\",\"ver\":\"2.1\"}");
		// Without sId, only the version is stored and no school field is written.
		RedisWork.redisOnLoginReadyMessage(U2, "{\"ver\":\"2.0\"}");
		Jedis j = jedis();
		assertEquals("2.1", j.hget(U1, "client_version"));
		assertEquals(SCHOOL, j.hget(U1, RedisConstant.HASH_FIELD_USER_SCHOOL_ID));
		assertTrue(j.sismember("online.school.user:" + SCHOOL, U1));
		assertTrue(j.sismember(RedisConstant.KEY_ONLINE_SCHOOL, SCHOOL));
		assertEquals("2.0", j.hget(U2, "client_version"));
		assertFalse(j.hexists(U2, RedisConstant.HASH_FIELD_USER_SCHOOL_ID));
		JedisUtil.closeJedis(j);
	}

	@Test
	public void sessionCloseDropsSchoolWhenItsLastUserLeaves() {
		String json = "{\"sId\":\"" + SCHOOL + "\",\"ver\":\"2.1\"}";
		RedisWork.redisOnLoginReadyMessage(U1, json);
		RedisWork.redisOnLoginReadyMessage(U2, json);
		// The school stays online after the first close because U2 remains; the second close
		// removes it.
		RedisWork.redisOnUserSessionClose(U1);
		Jedis j = jedis();
		assertFalse(j.sismember("online.school.user:" + SCHOOL, U1));
		assertTrue(j.sismember(RedisConstant.KEY_ONLINE_SCHOOL, SCHOOL));
		RedisWork.redisOnUserSessionClose(U2);
		assertFalse(j.sismember(RedisConstant.KEY_ONLINE_SCHOOL, SCHOOL));
		JedisUtil.closeJedis(j);
	}

	@Test
	public void userOnlineByServerSetOrConnectId() {
		Jedis j = jedis();
		// U1 is online through its wpcfUsers entry and the t14:srvA-usersSet set. U2 is online
		// through its ws_connect_id_ key alone, which also gives its server id.
		j.hset("wpcfUsers", U1, "t14:srvA|9");
		j.sadd("t14:srvA-usersSet", U1);
		j.set("ws_connect_id_" + U2, "t14:srvB");
		JedisUtil.closeJedis(j);
		assertTrue(RedisWork.isUserOnline(U1));
		assertTrue(RedisWork.isUserOnline(U2));
		assertEquals("t14:srvB", RedisWork.redisGetServerId(U2));
		assertFalse(RedisWork.isUserOnline("t14:nobody"));
		assertNull(RedisWork.redisGetServerId(""));
	}

	@Test
	public void userOnlineCheckFailingGivesFalse() {
		Jedis j = jedis();
		j.hset("wpcfUsers", U1, "t14:srvX");
		// The server's set key holds a string, so the membership check fails with a type error.
		// isUserOnline then gives false instead of throwing, and U2's check still works.
		j.set("t14:srvX-usersSet", "not a set");
		j.set("ws_connect_id_" + U2, "t14:srvB");
		JedisUtil.closeJedis(j);
		assertFalse(RedisWork.isUserOnline(U1));
		assertTrue(RedisWork.isUserOnline(U2));
	}

	@Test
	public void messageLogKeepsStateForAWeekUntilSuccess() {
		RedisWork.logSocketMessageState("t14:m1", RedisWork.SEND_READY);
		Jedis j = jedis();
		assertEquals("10", j.get("t14:m1"));
		// The TTL must exceed 604000 seconds, just under a week's 604800.
		assertTrue(j.ttl("t14:m1") > 604000);
		RedisWork.logSocketMessageState("t14:m1", RedisWork.SEND_SUCCESS);
		assertFalse(j.exists("t14:m1"));
		// With msg.log set to false, nothing is written at all.
		System.setProperty("msg.log", "false");
		RedisWork.logSocketMessageState("t14:m2", RedisWork.SEND_READY);
		assertFalse(j.exists("t14:m2"));
		JedisUtil.closeJedis(j);
	}

}
