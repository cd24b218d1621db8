// Example (not part of the library): the socketserver's Redis helpers used as a socket server uses them.
// Run against the redis-server on 127.0.0.1:6379 with the README's command.
import net.quatenex.socketserver.message.LoginReadyMessage;
import net.quatenex.socketserver.util.JedisUtil;
import net.quatenex.socketserver.util.LogJedisUtil;
import net.quatenex.socketserver.util.RedisConstant;
import net.quatenex.socketserver.util.RedisWork;

import redis.clients.jedis.Jedis;

/**
 * Runs against a live Redis: two users come online for one school, both leave, then one message's
 * log state is written and cleared.
 */
public class OnlineSchools {

    public static void main(String[] args) {
        String school = "example-school";
        String[] users = {"example-user-1", "example-user-2"};
        for (String user : users) {
            // A session opens on this server; its login-ready message arrives as bytes and is recorded.
            JedisUtil.set("ws_connect_id_" + user, "socket-server-1");
            byte[] body = new LoginReadyMessage("{\"sId\":\"" + school + "\",\"ver\":\"2.1\"}").getBytes();
            // The message is encoded to bytes and decoded again with valueOf, so RedisWork gets
            // the params JSON that survived the round trip.
            RedisWork.redisOnLoginReadyMessage(user, ((LoginReadyMessage) new LoginReadyMessage().valueOf(body)).getParamsJson());
            System.out.println(user + " online: " + RedisWork.isUserOnline(user) + ", on " + RedisWork.redisGetServerId(user));
        }
        // KEY_ONLINE_SCHOOL_USER is formatted with the school id to name that school's user set.
        System.out.println("users of " + school + ": " + JedisUtil.smembers(String.format(RedisConstant.KEY_ONLINE_SCHOOL_USER, school)));
        System.out.println("school online: " + JedisUtil.smembers(RedisConstant.KEY_ONLINE_SCHOOL).contains(school));

        for (String user : users) {
            // The school drops out of the online set only when its last user's session closes.
            RedisWork.redisOnUserSessionClose(user);
            JedisUtil.remove("ws_connect_id_" + user);
        }
        System.out.println("after both sessions closed, school online: " + JedisUtil.smembers(RedisConstant.KEY_ONLINE_SCHOOL).contains(school));

        String uuid = "example-message-1";
        RedisWork.logSocketMessageState(uuid, RedisWork.SEND_READY);
        Jedis log = LogJedisUtil.getJedis();
        System.out.println("message " + uuid + " state: " + log.get(uuid));
        // SEND_READY stores the state with an expiry unless the msg.log property is false.
        // SEND_SUCCESS deletes the key, so exists prints false.
        RedisWork.logSocketMessageState(uuid, RedisWork.SEND_SUCCESS);
        System.out.println("after success, state kept: " + log.exists(uuid));
        LogJedisUtil.closeJedis(log);
    }
}
