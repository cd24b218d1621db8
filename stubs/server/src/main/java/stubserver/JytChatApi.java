// Stand-in for the jyt chat SDK's chat API (its openApi host): sending single and group messages,
// which are stored and pushed to the receivers over the socket, history, group info and its change
// by the creator, members and pin, and Qiniu upload tokens.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Requests come as a JSON body or a form field "data" holding JSON; answers are {success: 1, message,
 * data}. A group is made when it is first named and each user who opens, reads or sends to it joins
 * it, the first one as its creator; its name is the sendName of its first message. Pushes carry the
 * message as the SDK's MsgClient reads it: msgId, externalMsgId (the sender's temporary id), sendName,
 * sendTime, sendObjId, receiveId, extJson and tagList (jytSingleChat or groupChat).
 */
public class JytChatApi {
    private final WpcfServer socket;
    private final AtomicLong nextId = new AtomicLong(1);
    /** Messages, oldest first: {id, tempMsgId, chatType (0 single, 1 group), fromUserId, receiveId, creationTime, extJson}. */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    /** Groups by jyt group id. */
    public final Map<String, Group> groups = new ConcurrentHashMap<>();
    /** Pin time by "userId:chatId". */
    public final Map<String, Long> tops = new ConcurrentHashMap<>();
    private Map<String, Http.Route> routes;

    public static class Group {
        public String name = "";
        public String brief = "";
        public String creatorId;
        public final long creationTime = System.currentTimeMillis();
        /** Join time by user id, in joining order. */
        public final Map<String, Long> members = Collections.synchronizedMap(new LinkedHashMap<String, Long>());
    }

    public JytChatApi(WpcfServer socket) {
        this.socket = socket;
    }

    public void register(Map<String, Http.Route> routes) {
        this.routes = routes;
        routes.put("/msg/sendSingleChatMessage.htm", req -> send(params(req), 0));
        routes.put("/msg/groupMsgSend.htm", req -> send(params(req), 1));
        routes.put("/msg/getMpMessage.htm", this::singleHistory);
        routes.put("/msg/getGroupMsgList.htm", this::groupHistory);
        routes.put("/msg/getGroupInfo.htm", this::groupInfo);
        routes.put("/msg/modifyGroupInfo.htm", this::modifyGroup);
        routes.put("/msg/getGroupMemberInfo.htm", this::members);
        routes.put("/msg/mpMsgTop.htm", this::top);
        routes.put("/api/getQiNiuToken.htm", req -> token());
        routes.put("/api/getQiNiuRefreshToken.htm", req -> token());
    }

    private Object send(JSONObject p, int chatType) {
        String from = p.getString("sendObjId");
        String to = p.getString("receiveId");
        if (isEmpty(from) || isEmpty(to)) {
            return fail("sendObjId and receiveId are required");
        }
        JSONObject ext = p.getJSONObject("extJson") == null ? new JSONObject() : p.getJSONObject("extJson");
        List<String> receivers = new ArrayList<>(Collections.singletonList(to));
        if (chatType == 1) {
            Group g = group(to, from);
            if (g.name.isEmpty() && !isEmpty(p.getString("sendName"))) {
                g.name = p.getString("sendName");
            }
            ext.put("groupId", to);
            synchronized (g.members) {
                receivers = new ArrayList<>(g.members.keySet());
            }
            receivers.remove(from);
        }
        JSONObject m = new JSONObject();
        m.put("id", "m" + nextId.getAndIncrement());
        m.put("tempMsgId", p.getString("tempMsgId"));
        m.put("chatType", chatType);
        m.put("fromUserId", from);
        m.put("receiveId", to);
        m.put("creationTime", System.currentTimeMillis());
        m.put("extJson", ext);
        messages.add(m);

        JSONObject push = new JSONObject();
        push.put("msgId", m.get("id"));
        push.put("externalMsgId", m.get("tempMsgId"));
        push.put("sendName", p.getString("sendName"));
        push.put("sendTime", m.get("creationTime"));
        push.put("sendObjId", from);
        push.put("sendObjType", 1);
        push.put("receiveId", to);
        push.put("extJson", ext);
        push.put("tagList", Collections.singletonList(chatType == 1 ? "groupChat" : "jytSingleChat"));
        for (String receiver : receivers) {
            socket.push(receiver, push.toJSONString());
        }
        JSONObject d = new JSONObject();
        d.put("msgId", m.get("id"));
        d.put("sendTime", m.get("creationTime"));
        return ok(d);
    }

    /** The num messages between userId and fromUserId before sendTime, newest first. */
    private Object singleHistory(Http.Request req) {
        JSONObject p = params(req);
        String user = p.getString("userId");
        String other = p.getString("fromUserId");
        return history(p, p.getLongValue("sendTime"), m -> m.getIntValue("chatType") == 0
                && (user.equals(m.getString("fromUserId")) && other.equals(m.getString("receiveId"))
                || other.equals(m.getString("fromUserId")) && user.equals(m.getString("receiveId"))));
    }

    /** The num messages of groupId before lastTime, newest first. */
    private Object groupHistory(Http.Request req) {
        JSONObject p = params(req);
        String groupId = p.getString("groupId");
        group(groupId, p.getString("userId"));
        return history(p, p.getLongValue("lastTime"), m -> m.getIntValue("chatType") == 1 && groupId.equals(m.getString("receiveId")));
    }

    private Object history(JSONObject p, long before, java.util.function.Predicate<JSONObject> inChat) {
        if (isEmpty(p.getString("userId"))) {
            return fail("userId is required");
        }
        JSONArray msgList = new JSONArray();
        for (int i = messages.size() - 1; i >= 0 && msgList.size() < p.getIntValue("num"); i--) {
            JSONObject m = messages.get(i);
            if (m.getLongValue("creationTime") < before && inChat.test(m)) {
                JSONObject row = new JSONObject();
                row.put("id", m.get("id"));
                row.put("isMySelf", p.getString("userId").equals(m.getString("fromUserId")) ? 1 : 0);
                row.put("creationTime", m.get("creationTime"));
                row.put("fromUserId", m.get("fromUserId"));
                row.put("content", Collections.singletonMap("extJson", m.get("extJson")));
                msgList.add(row);
            }
        }
        JSONObject d = new JSONObject();
        d.put("msgList", msgList);
        return ok(d);
    }

    private Object groupInfo(Http.Request req) {
        JSONObject p = params(req);
        String groupId = p.getString("groupId");
        String userId = p.getString("userId");
        if (isEmpty(groupId) || isEmpty(userId)) {
            return fail("groupId and userId are required");
        }
        Group g = group(groupId, userId);
        JSONObject mpGroup = new JSONObject();
        mpGroup.put("name", g.name);
        mpGroup.put("creatorId", g.creatorId);
        mpGroup.put("creationTime", g.creationTime);
        mpGroup.put("topTime", tops.getOrDefault(userId + ":" + groupId, 0L));
        mpGroup.put("memberNum", g.members.size());
        mpGroup.put("groupType", 0);
        mpGroup.put("brief", g.brief);
        mpGroup.put("icon", "");
        JSONObject d = new JSONObject();
        d.put("mpGroup", mpGroup);
        return ok(d);
    }

    /** The group's creator (jytUserId) sets its groupName and/or brief. */
    private Object modifyGroup(Http.Request req) {
        JSONObject p = params(req);
        String groupId = p.getString("groupId");
        Group g = groupId == null ? null : groups.get(groupId);
        if (g == null || !g.creatorId.equals(p.getString("jytUserId"))) {
            return fail("only the group's creator may change it");
        }
        if (p.containsKey("groupName")) {
            g.name = p.getString("groupName");
        }
        if (p.containsKey("brief")) {
            g.brief = p.getString("brief");
        }
        return ok(null);
    }

    private Object members(Http.Request req) throws Exception {
        String groupId = params(req).getString("groupId");
        Group g = groupId == null ? null : groups.get(groupId);
        if (g == null) {
            return fail("no group " + groupId);
        }
        Map<String, Long> members;
        synchronized (g.members) {
            members = new LinkedHashMap<>(g.members);
        }
        JSONArray memberList = new JSONArray();
        for (Map.Entry<String, Long> e : members.entrySet()) {
            JSONObject m = new JSONObject();
            m.put("userId", e.getKey());
            m.put("groupId", groupId);
            m.put("creationTime", e.getValue());
            m.put("name", name(e.getKey()));
            m.put("appUserId", "");
            memberList.add(m);
        }
        JSONObject d = new JSONObject();
        d.put("memberList", memberList);
        return ok(d);
    }

    /** top 1 pins the chat for jytUserId now, 0 unpins it; answers the topTime (0 when unpinned). */
    private Object top(Http.Request req) {
        JSONObject p = params(req);
        String key = p.getString("jytUserId") + ":" + p.getString("chatId");
        long topTime = p.getIntValue("top") == 1 ? System.currentTimeMillis() : 0L;
        if (topTime == 0) {
            tops.remove(key);
        } else {
            tops.put(key, topTime);
        }
        JSONObject d = new JSONObject();
        d.put("topTime", topTime);
        return ok(d);
    }

    private Object token() throws Exception {
        JSONObject d = new JSONObject();
        d.put("token", QiniuApi.token(3600));
        return ok(d);
    }

    /** The group, made on first use with userId as creator; userId joins it. */
    private Group group(String groupId, String userId) {
        Group g = groups.computeIfAbsent(groupId, k -> new Group());
        synchronized (g.members) {
            if (g.creatorId == null) {
                g.creatorId = userId;
            }
            g.members.putIfAbsent(userId, System.currentTimeMillis());
        }
        return g;
    }

    /** The user's name from the profiles the jyt open API serves (/externalUser/getUsers.htm), else the id. */
    private String name(String userId) throws Exception {
        Http.Route users = routes.get("/externalUser/getUsers.htm");
        Http.Request r = new Http.Request();
        r.json = new JSONObject();
        r.json.put("userIds", Collections.singletonList(userId));
        JSONObject data = users == null ? null : ((JSONObject) users.handle(r)).getJSONObject("data");
        JSONArray list = data == null ? null : data.getJSONArray("userList");
        return list == null || list.isEmpty() ? userId : list.getJSONObject(0).getString("name");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject params(Http.Request req) {
        if (req.json != null) {
            return req.json;
        }
        String data = req.params.get("data");
        return data != null ? JSON.parseObject(data) : new JSONObject(new HashMap<String, Object>(req.params));
    }

    private static JSONObject ok(Object data) {
        JSONObject r = new JSONObject();
        r.put("success", 1);
        r.put("message", "");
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
