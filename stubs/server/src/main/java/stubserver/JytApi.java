// Stand-in for the jyt chat SDK's open API (its openApi and open hosts): system config, id mapping,
// channel list, user profiles and push binding, answered from what this server stores.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.util.SecurityUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests come as a JSON body, as a form field "data" holding JSON, or as a plain form; answers are
 * {success: 1, message, data}. Ids are made from what they map (so they survive a restart of this
 * server) and kept: app user id to jyt user id, (group type, app group id) to jyt group id. The
 * channel list is the stored channels; its version changes with its content.
 */
public class JytApi {
    /** Jyt user id by app user id. */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** Profile by jyt user id: {userId, name, fullPinyinName, headIcon}. */
    private final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();
    /** Jyt group id by "groupType:appGroupId". */
    private final Map<String, String> groups = new ConcurrentHashMap<>();
    /** Push binding by jyt user id: the bind request's fields. */
    private final Map<String, JSONObject> pushBindings = new ConcurrentHashMap<>();
    /** Channels: {channelId, channelName, code, displayOrder, picUrl, tagList[{tagCode, tagValue}]}. */
    private final JSONArray channels = new JSONArray();

    public JytApi() {
        // Seed rows: the assistant channels (codes 2, 3) and the chat channel (code 5) the SDK knows.
        channel(1, "Notices", "2", "msgNotice", "Notice", "remindNotice", "Reminder", "assistant", "Assistant");
        channel(2, "School", "3", "xytz", "School notice", "examInfo", "Exams");
        channel(3, "Chats", "5", "jytSingleChat", "Single chat", "groupChat", "Group chat");
    }

    private void channel(long id, String name, String code, String... tags) {
        JSONObject c = new JSONObject(true);
        c.put("channelId", id);
        c.put("channelName", name);
        c.put("code", code);
        c.put("displayOrder", channels.size());
        c.put("picUrl", "");
        JSONArray tagList = new JSONArray();
        for (int i = 0; i < tags.length; i += 2) {
            JSONObject t = new JSONObject(true);
            t.put("tagCode", tags[i]);
            t.put("tagValue", tags[i + 1]);
            tagList.add(t);
        }
        c.put("tagList", tagList);
        channels.add(c);
    }

    public void register(Map<String, Http.Route> routes) {
        routes.put("/sys/getSystemConfigInfo.htm", this::config);
        routes.put("/externalUser/getJytUserIdByUserId.htm", req -> jytUserId(params(req).getString("userId")));
        routes.put("/msg/getJytGroupId.htm", this::jytGroupId);
        routes.put("/channel/getChannelList.htm", this::channelList);
        routes.put("/externalUser/getUsers.htm", this::users);
        routes.put("/push/bind.htm", this::bind);
        routes.put("/push/unBind.htm", this::unbind);
    }

    /** Hosts of this server: open and mp APIs, files, upload host (no scheme: Qiniu adds it), socket entry (stub.socket.port, as main reads it). */
    private Object config(Http.Request req) {
        String host = req.headers.getFirst("Host");
        String base = "http://" + host;
        JSONObject d = new JSONObject();
        d.put("jytOpenUrl", base);
        d.put("mpUrl", base);
        // The socket entry handed out is always the loopback address, so only a client on this
        // machine reaches the socket; the open API imitated here gives clients a host they can
        // reach over the network.
        d.put("entryServer", "127.0.0.1");
        d.put("entryPort", Integer.getInteger("stub.socket.port", 19090));
        d.put("upyunFileDomain", base + "/files");
        d.put("upDomain", host + "/qiniu");
        d.put("classH5Domain", base);
        return ok("", d);
    }

    private Object jytUserId(String appUserId) {
        if (appUserId == null || appUserId.isEmpty()) {
            return fail("userId is required");
        }
        String id = users.computeIfAbsent(appUserId, k -> {
            String jytId = "u" + SecurityUtils.encodeByMD5(k).substring(0, 10);
            JSONObject p = new JSONObject();
            p.put("userId", jytId);
            p.put("name", k);
            p.put("fullPinyinName", k.toLowerCase());
            p.put("headIcon", "");
            profiles.put(jytId, p);
            return jytId;
        });
        JSONObject d = new JSONObject();
        d.put("jytUserId", id);
        return ok("", d);
    }

    private Object jytGroupId(Http.Request req) {
        JSONObject p = params(req);
        String appGroupId = p.getString("apGroupId");
        if (appGroupId == null || appGroupId.isEmpty()) {
            return fail("apGroupId is required");
        }
        JSONObject d = new JSONObject();
        d.put("jytGroupId", groups.computeIfAbsent(p.getIntValue("apGroupType") + ":" + appGroupId, k -> "g" + SecurityUtils.encodeByMD5(k).substring(0, 10)));
        return ok("", d);
    }

    private Object channelList(Http.Request req) {
        JSONObject d = new JSONObject();
        String list = channels.toJSONString();
        d.put("version", list.hashCode() & 0xffffffffL);
        d.put("channelList", JSON.parseArray(list));
        return ok("", d);
    }

    private Object users(Http.Request req) {
        JSONArray userList = new JSONArray();
        JSONArray ids = params(req).getJSONArray("userIds");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject p = profiles.get(ids.getString(i));
            if (p != null) {
                userList.add(p);
            }
        }
        JSONObject d = new JSONObject();
        d.put("userList", userList);
        return ok("", d);
    }

    private Object bind(Http.Request req) {
        JSONObject p = params(req);
        String userId = p.getString("userId");
        if (userId == null || userId.isEmpty() || p.getString("puserId") == null) {
            return fail("userId and puserId are required");
        }
        pushBindings.put(userId, p);
        return ok("push bound", null);
    }

    private Object unbind(Http.Request req) {
        String userId = params(req).getString("userId");
        return pushBindings.remove(userId == null ? "" : userId) == null ? fail("no push binding for " + userId) : ok("push unbound", null);
    }

    private static JSONObject params(Http.Request req) {
        if (req.json != null) {
            return req.json;
        }
        String data = req.params.get("data");
        return data != null ? JSON.parseObject(data) : new JSONObject(new HashMap<String, Object>(req.params));
    }

    private static JSONObject ok(String message, Object data) {
        JSONObject r = new JSONObject();
        r.put("success", 1);
        r.put("message", message);
        r.put("data", data);
        return r;
    }

    private static JSONObject fail(String message) {
        JSONObject r = new JSONObject();
        r.put("success", 0);
        r.put("message", message);
        return r;
    }
}
