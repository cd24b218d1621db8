/*
 * Reads and writes user presence and message delivery state in Redis through three helpers:
 * WpcfJedisUtil for presence lookups, JedisUtil for login and disconnect bookkeeping, and
 * LogJedisUtil for delivery states. Login adds the user to its unit's online set and adds the unit
 * to the online-units set. Close reads the unit id back from the user's hash and undoes both, so
 * it depends on the login write. Each method that borrows a connection disconnects it on success
 * and returns it in finally, or returns it as broken from the catch.
 */
package net.quatenex.socketserver.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.quatenex.keel.util.Validators;
import net.quatenex.socketserver.helper.ApplicationConfigHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * redis获取用户信息
 */
public class RedisWork {

    /**
     * 消息准备发送
     */
    public static final int SEND_READY = 10;

    /**
     * 消息全部发送完毕
     */
    public static final int SEND_DONE = 2;

    /**
     * 消息发送成功
     */
    public static final int SEND_SUCCESS = 3;

    /**
     * 60*60*24*7 = 604800 seconds, set as the expiry on each state key that is not a success.
     */
    private static final int EXPIRE_TIME = 60 * 60 * 24 * 7; // 消息记录在redis的有效期，这里设为1周

    private static final Logger log = LoggerFactory.getLogger(RedisWork.class);

    /**
     * 判断用户是否在线
     */
    public static boolean isUserOnline(final String userId) {
        boolean result = false;
        Jedis jedis = null;
        // Cleared in the catch so that finally skips the normal return of a connection already
        // returned as broken.
        boolean isOk = true;
        try {
            jedis = WpcfJedisUtil.getPool().getResource();
            // wpcfUsers maps a user id to a value whose part before '|' is a set prefix; for
            // "s1|x" the set checked is "s1-usersSet". A value that splits into fewer than two
            // parts, such as "s1" or "s1|", is used whole, which gives "s1|-usersSet" in the
            // second case.
            String key = jedis.hget("wpcfUsers", userId);
            if (key != null) {
                String[] keys = key.split("\\|");
                if (keys.length >= 2) {
                    key = keys[0];
                }

                key = key + "-usersSet";
                result = jedis.sismember(key, userId);
            }

            // Fallback: a non-empty ws_connect_id_ key for the user (the key redisGetServerId
            // reads) also counts as online.
            if (result == false) {
                String loginSocketServerId = jedis.get("ws_connect_id_" + userId);
                if (Validators.isEmpty(loginSocketServerId) == false) {
                    result = true;
                }
            }

            jedis.disconnect();
        } catch (Exception e) {
            isOk = false;
            e.printStackTrace();
            if (jedis != null) {
                WpcfJedisUtil.getPool().returnBrokenResource(jedis);
            }
        } finally {
            if (isOk && jedis != null) {
                WpcfJedisUtil.getPool().returnResource(jedis);
            }
        }

        return result;
    }

    /**
     * 获取LoginId存储的ServerId
     *
     * @param loginId 登录用户的Id
     * @return loginSocketServerId 连接上的服务器
     */
    public static String redisGetServerId(final String loginId) {
        String loginSocketServerId = null;
        // An empty loginId returns null without touching Redis.
        if (Validators.isEmpty(loginId) == false) {
            loginSocketServerId = WpcfJedisUtil.get("ws_connect_id_" + loginId);
        }

        return loginSocketServerId;
    }

    /**
     * 用户登陆后，获取登陆信息，并存入到redis
     */
    public static void redisOnLoginReadyMessage(String loginId, String paramsJson) {
        log.debug("登陆发送LoginReady||||||||||:" + paramsJson);
        // Empty params skip every write; invalid JSON or a Redis failure is caught and printed.
        if (!Validators.isEmpty(paramsJson)) {
            Jedis jedis = null;
            boolean isOk = true;
            try {
                jedis = JedisUtil.getJedis();
                JSONObject params = JSON.parseObject(paramsJson);
                String appversion = params.getString("ver");
                String sId = params.getString("sId");
                jedis.hset(loginId, "client_version", appversion);
                // Without sId only client_version is written, so the user joins no unit set and a
                // later close finds no unit id.
                if (!Validators.isEmpty(sId)) {
                    jedis.hset(loginId, RedisConstant.HASH_FIELD_USER_SCHOOL_ID, sId);

                    // 用户所在学校的在线用户集合
                    String schoolUserIdSetKey = String.format(RedisConstant.KEY_ONLINE_SCHOOL_USER, sId);
                    jedis.sadd(schoolUserIdSetKey, loginId); // 在线用户id,存入sId做key
                    jedis.sadd(RedisConstant.KEY_ONLINE_SCHOOL, sId); // 在线单位id
                }
                jedis.disconnect();
            } catch (Exception e) {
                isOk = false;
                e.printStackTrace();
                if (jedis != null) {
                    JedisUtil.getPool().returnBrokenResource(jedis);
                }
            } finally {
                if (isOk && jedis != null) {
                    JedisUtil.getPool().returnResource(jedis);
                }
            }
        }
    }

    /**
     * 用户断开socket连接。把用户所在单位id从队列里删除。
     */
    public static void redisOnUserSessionClose(final String loginId) {
        Jedis jedis = null;
        boolean isOk = true;
        try {
            jedis = JedisUtil.getJedis();
            // If the field was never set, hget yields null and String.format builds
            // "online.school.user:null", which is the key the removal then uses.
            String schoolId = jedis.hget(loginId, RedisConstant.HASH_FIELD_USER_SCHOOL_ID);// 用户学校主键
            String schoolUserIdSetKey = String.format(RedisConstant.KEY_ONLINE_SCHOOL_USER, schoolId);

            jedis.srem(schoolUserIdSetKey, loginId);
            // 是否该学校所有用户都已下线
            if (jedis.scard(schoolUserIdSetKey) == 0 && !Validators.isEmpty(schoolId)) {
                jedis.srem(RedisConstant.KEY_ONLINE_SCHOOL, schoolId);
            }

            log.debug("用户断开连接，loginId：" + loginId + ";schoolId:" + schoolId + ";schoolKey:" + schoolUserIdSetKey);
            jedis.disconnect();
        } catch (Exception e) {
            isOk = false;
            e.printStackTrace();
            if (jedis != null) {
                JedisUtil.getPool().returnBrokenResource(jedis);
            }
        } finally {
            if (isOk && jedis != null) {
                JedisUtil.getPool().returnResource(jedis);
            }
        }
    }

    /**
     * 存储消息传输状态和重要信息
     */
    public static void logSocketMessageState(final String uuid, int state) {
        // With message logging off in the config, nothing is read or written.
        if (!ApplicationConfigHelper.isMsgLog()) {
            return;
        }

        Jedis jedis = null;
        boolean isOk = true;
        try {
            jedis = LogJedisUtil.getJedis();
            // Success deletes the uuid key; any other state is stored as decimal text, for example
            // SEND_READY as "10", and expires after a week.
            if (state == SEND_SUCCESS) {// 发送成功，则从redis中删除
                jedis.del(uuid);
            } else {
                jedis.set(uuid, state + "");
                // 记录1周消息记录
                jedis.expire(uuid, EXPIRE_TIME);
            }
            jedis.disconnect();

        } catch (Exception e) {
            isOk = false;
            e.printStackTrace();
            if (jedis != null) {
                LogJedisUtil.closeBrokenJedis(jedis);
            }
        } finally {
            if (isOk && jedis != null) {
                LogJedisUtil.closeJedis(jedis);
            }
        }
    }

}
