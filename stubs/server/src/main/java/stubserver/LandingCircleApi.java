// Stand-in for the class-circle calls of the school app com.velvotro.landing (mp /message/*) and the
// web pages it opens on the weixin URL (exam summary, performance statistics), from LandingApi's memory.
package stubserver;

import static stubserver.LandingApi.esc;
import static stubserver.LandingApi.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.LandingApi.Clazz;
import stubserver.LandingApi.Comment;
import stubserver.LandingApi.Ctx;
import stubserver.LandingApi.Event;
import stubserver.LandingApi.Fail;
import stubserver.LandingApi.Member;
import stubserver.LandingApi.Post;
import stubserver.LandingApi.User;

class LandingCircleApi {
    private static final int PAGE = 10;
    /** Delete calls by post type 2..6. */
    private static final String[] DELETE = {"deleteNotice", "deleteHomework", "deleteClassscene", "delPerformance", "removeExamScore"};
    private final LandingApi api;
    /** Up to when each member (pid) has seen the news about their posts. */
    private final Map<Long, Long> seen = new HashMap<>();

    LandingCircleApi(LandingApi api) {
        this.api = api;
        api.calls.put("/mp/message/addNotice.htm", c -> {
            for (JSONObject to : list(c, "cList", JSONObject.class)) {
                Post x = post(c, api.clazz(to.getLongValue("cId")), 2);
                if (to.getIntValue("isAll") != 1) {
                    x.to = new HashSet<>();
                    for (String key : new String[] {"sList", "tList"}) {
                        x.to.addAll(to.containsKey(key) ? to.getJSONArray(key).toJavaList(Long.class) : new ArrayList<>());
                    }
                }
            }
            return null;
        });
        api.calls.put("/mp/message/addHomework.htm", c -> posts(c, 3));
        api.calls.put("/mp/message/addClassscene.htm", c -> posts(c, 4));
        api.calls.put("/mp/message/addPerformance.htm", c -> {
            Clazz k = api.clazz(c.p.getLongValue("cId"));
            List<Long> ids = c.p.getIntValue("isAll") == 1 ? null : list(c, "studentIds", Long.class);
            JSONArray names = new JSONArray();
            for (Member m : k.members) {
                if (m.type == 1 && (ids == null || ids.contains(m.pid))) {
                    names.add(m.name);
                }
            }
            int score = c.p.getIntValue("score");
            c.p.put("stuList", names);
            c.p.put("score", String.valueOf(c.p.getIntValue("status") == 1 ? score : -score));
            post(c, k, 5);
            return null;
        });
        api.calls.put("/mp/message/addExamScore.htm", c -> {
            JSONArray scores = c.p.getJSONArray("scoreList") == null ? new JSONArray() : c.p.getJSONArray("scoreList");
            c.p.put("examNum", scores.stream().map(s -> ((JSONObject) s).getString("stuName")).distinct().count());
            c.p.put("examTime", new SimpleDateFormat("yyyy-MM-dd").parse(c.p.getString("examTime")).getTime());
            post(c, api.clazz(c.p.getLongValue("cId")), 6);
            return null;
        });
        api.calls.put("/mp/message/messageList.htm", this::list);
        api.calls.put("/mp/message/count4Me.htm", c -> {
            Member v = api.mine(c, api.clazz(c.p.getLongValue("cId")));
            long since = seen.getOrDefault(v.pid, 0L);
            return obj("count", news(c, v, since, 0).size(), "lastTime", since);
        });
        api.calls.put("/mp/message/list4Me.htm", this::newsList);
        api.calls.put("/mp/message/getNotice.htm", c -> {
            Clazz k = api.clazz(c.p.getLongValue("cId"));
            Member v = api.mine(c, k);
            Post x = find(k, c.p.getLongValue("mId"), 2, v);
            JSONArray signed = new JSONArray(), unsigned = new JSONArray();
            for (Member m : recipients(k, x)) {
                (x.signed.contains(m.pid) ? signed : unsigned).add(obj("stuName", api.name(m)));
            }
            return obj("isSign", x.signed.contains(v.pid) ? 1 : 0, "signList", signed, "unsignList", unsigned, "info", info(k, x));
        });
        api.calls.put("/mp/message/signNotice.htm", c -> {
            Clazz k = api.clazz(c.p.getLongValue("cId"));
            Member v = api.mine(c, k);
            Post x = find(k, c.p.getLongValue("mId"), 2, v);
            if (recipients(k, x).contains(v) && x.signed.add(v.pid)) {
                event(k, x, v.pid, x.fromPid, 1, "已签收");
            }
            return null;
        });
        api.calls.put("/mp/message/remindNotice.htm", c -> {
            Clazz k = api.clazz(c.p.getLongValue("cId"));
            Member v = api.mine(c, k);
            Post x = find(k, c.p.getLongValue("mId"), 2, v);
            if (x.fromPid != v.pid) {
                throw new Fail("只有发布者可以提醒签收");
            }
            for (Member m : recipients(k, x)) {
                if (!x.signed.contains(m.pid) && api.user(m) != null) {
                    api.push(m.uid, "assistant", api.name(v), x.id, k.id, obj("title", "请查看并签收班级通知：" + k.name, "detail", x.content));
                }
            }
            return null;
        });
        api.calls.put("/mp/message/getClassscene.htm", c -> {
            Clazz k = api.clazz(c.p.getLongValue("cId"));
            Member v = api.mine(c, k);
            Post x = find(k, c.p.getLongValue("mId"), 4, v);
            JSONArray comments = new JSONArray(), likes = new JSONArray();
            for (Comment cm : x.comments) {
                comments.add(obj("id", cm.id, "content", cm.content, "pid", cm.pid, "pname", api.name(LandingApi.member(k, cm.pid)),
                        "ptype", type(k, cm.pid), "toPid", cm.toPid, "toPtype", cm.toPid == 0 ? 0 : type(k, cm.toPid)));
            }
            for (long pid : x.likes) {
                likes.add(obj("pid", pid, "ptype", type(k, pid)));
            }
            return obj("allowComment", x.params.getIntValue("allowComment"), "isZan", x.likes.contains(v.pid) ? 1 : 0,
                    "commentList", comments, "zanList", likes, "info", info(k, x));
        });
        api.calls.put("/mp/message/addLike.htm", c -> {
            Post x = byId(c.p.getLongValue("receiveId"));
            Clazz k = api.clazz(x.cid);
            Member v = api.mine(c, k);
            if (c.p.getIntValue("type") != 1) {
                x.likes.remove(v.pid);
            } else if (x.likes.add(v.pid)) {
                event(k, x, v.pid, x.fromPid, 2, "");
            }
            return obj("zanNum", x.likes.size());
        });
        api.calls.put("/mp/message/addComment.htm", c -> {
            Post x = byId(c.p.getLongValue("receiveId"));
            Clazz k = api.clazz(x.cid);
            Member v = api.mine(c, k);
            String content = c.p.getString("content");
            if (content == null || content.trim().isEmpty() || x.type == 4 && x.params.getIntValue("allowComment") != 1) {
                throw new Fail(content == null || content.trim().isEmpty() ? "请输入评论内容" : "该内容不允许评论");
            }
            Comment cm = new Comment();
            cm.id = api.id();
            cm.pid = v.pid;
            cm.content = content;
            for (Comment r : x.comments) {
                cm.toPid = r.id == c.p.getLongValue("replyCommentId") ? r.pid : cm.toPid;
            }
            x.comments.add(cm);
            event(k, x, v.pid, cm.toPid == 0 ? x.fromPid : cm.toPid, cm.toPid == 0 ? 3 : 4, content);
            return obj("commentId", cm.id);
        });
        api.calls.put("/mp/message/removeComment.htm", c -> {
            for (Post x : api.posts.values()) {
                for (Comment cm : x.comments) {
                    if (cm.id == c.p.getLongValue("commentId")) {
                        Clazz k = api.clazz(x.cid);
                        Member v = api.mine(c, k);
                        if (cm.pid != v.pid && x.fromPid != v.pid && k.managerPid != v.pid) {
                            throw new Fail("无权删除该评论");
                        }
                        x.comments.remove(cm);
                        return null;
                    }
                }
            }
            throw new Fail("评论不存在");
        });
        for (int i = 0; i < DELETE.length; i++) {
            int type = i + 2;
            api.calls.put("/mp/message/" + DELETE[i] + ".htm", c -> {
                Clazz k = api.clazz(c.p.getLongValue("cId"));
                Member v = api.mine(c, k);
                Post x = find(k, c.p.getLongValue("mId"), type, v);
                if (x.fromPid != v.pid && k.managerPid != v.pid) {
                    throw new Fail("只有发布者或班主任可以删除");
                }
                k.posts.remove(x);
                k.events.removeIf(e -> e.mid == x.id);
                api.posts.remove(x.id);
                return null;
            });
        }
        // Admin: a student without an account (students come from the parents' app), for reviews to name.
        api.calls.put("/admin/student", c -> {
            Member m = new Member();
            m.pid = api.id();
            m.type = 1;
            m.name = c.p.getString("name");
            api.clazz(c.p.getLongValue("cId")).members.add(m);
            return obj("pid", m.pid);
        });
        api.calls.put("/wx/examscore/summary.htm", this::examSummary);
        api.calls.put("/wx/performance/classStat.htm", this::performanceStat);
    }

    private <T> List<T> list(Ctx c, String key, Class<T> type) {
        JSONArray a = c.p.getJSONArray(key);
        if (a == null || a.isEmpty()) {
            throw new Fail("请选择班级或成员");
        }
        return a.toJavaList(type);
    }

    private Object posts(Ctx c, int type) {
        for (long cid : list(c, "cIds", Long.class)) {
            post(c, api.clazz(cid), type);
        }
        return null;
    }

    /** A teacher's post in one class, from the call's fields (uploaded paths become file URLs). */
    private Post post(Ctx c, Clazz k, int type) {
        Member m = api.mine(c, k);
        if (m.type != 2) {
            throw new Fail("只有老师可以发布");
        }
        Post x = new Post();
        x.id = api.id();
        x.cid = k.id;
        x.type = type;
        x.fromPid = m.pid;
        x.fromUid = m.uid;
        x.ctime = api.now();
        x.title = c.p.getString(type == 6 ? "name" : "title");
        x.content = c.p.getString("content");
        JSONArray pictures = new JSONArray();
        for (Object path : c.p.containsKey("pictures") ? c.p.getJSONArray("pictures") : new JSONArray()) {
            pictures.add(LandingApi.fileUrl(c, String.valueOf(path)));
        }
        x.pictures = pictures.toJSONString();
        x.picSize = c.p.getString("picSize");
        x.voices = LandingApi.fileUrl(c, c.p.getString("voices"));
        x.params = c.p;
        k.posts.add(x);
        api.posts.put(x.id, x);
        return x;
    }

    private Post byId(long id) {
        Post x = api.posts.get(id);
        if (x == null) {
            throw new Fail("内容不存在或已删除");
        }
        return x;
    }

    /** A post of the class the member may see (a notice only by its author and recipients). */
    private Post find(Clazz k, long mid, int type, Member v) {
        Post x = byId(mid);
        if (x.cid != k.id || x.type != type || !visible(k, x, v)) {
            throw new Fail("内容不存在或已删除");
        }
        return x;
    }

    private boolean visible(Clazz k, Post x, Member v) {
        return x.type != 2 || x.fromPid == v.pid || recipients(k, x).contains(v);
    }

    /** Who a notice is for: the chosen members, or the whole class, without its author. */
    private static List<Member> recipients(Clazz k, Post x) {
        List<Member> list = new ArrayList<>();
        for (Member m : k.members) {
            if (m.pid != x.fromPid && (x.to == null || x.to.contains(m.pid))) {
                list.add(m);
            }
        }
        return list;
    }

    private static int type(Clazz k, long pid) {
        Member m = LandingApi.member(k, pid);
        return m == null ? 2 : m.type;
    }

    /** The class circle, newest first, 10 before cTime (0 = from the top), of one type (mType, 0 = all). */
    private Object list(Ctx c) {
        Clazz k = api.clazz(c.p.getLongValue("cId"));
        Member v = api.mine(c, k);
        long before = c.p.getLongValue("cTime");
        JSONArray list = new JSONArray();
        for (int i = k.posts.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            Post x = k.posts.get(i);
            if ((before == 0 || x.ctime < before) && (c.p.getIntValue("mType") == 0 || x.type == c.p.getIntValue("mType")) && visible(k, x, v)) {
                list.add(item(k, x, v));
            }
        }
        return obj("mList", list);
    }

    private JSONObject item(Clazz k, Post x, Member v) {
        User from = api.users.get(x.fromUid);
        int unread = 0;
        for (Member m : x.type == 2 && x.fromPid == v.pid ? recipients(k, x) : new ArrayList<Member>()) {
            unread += x.signed.contains(m.pid) ? 0 : 1;
        }
        JSONObject o = obj("mid", x.id, "id", x.id, "pid", v.pid, "mtype", x.type, "fromId", x.fromUid, "fromName", from.nickName,
                "fromIcon", from.icon, "fromRole", LandingApi.role(k, LandingApi.member(k, x.fromPid)), "ctime", x.ctime,
                "allowComent", x.params.getIntValue("allowComment"), "commentNum", x.comments.size(), "content", x.content,
                "isSign", x.signed.contains(v.pid) ? 1 : 0, "isZan", x.likes.contains(v.pid) ? 1 : 0, "picSize", x.picSize,
                "pictures", x.pictures, "title", x.title, "unRead", unread, "voiceSecond", x.params.getIntValue("voiceSencond"),
                "voices", x.voices, "zanNum", x.likes.size(), "msgState", 1, "examNum", x.params.getIntValue("examNum"),
                "examTime", x.params.getLongValue("examTime"));
        if (x.type == 5) {
            o.put("perforType", x.params.getIntValue("perType"));
            o.put("stuList", x.params.get("stuList"));
            o.put("score", x.params.get("score"));
        }
        return o;
    }

    private JSONObject info(Clazz k, Post x) {
        User from = api.users.get(x.fromUid);
        return obj("content", x.content, "ctime", x.ctime, "fromId", x.fromUid, "fromName", from.nickName, "icon", from.icon,
                "picSize", x.picSize, "pictures", x.pictures, "rid", x.id, "subject", LandingApi.role(k, LandingApi.member(k, x.fromPid)),
                "voiceSencond", x.params.getIntValue("voiceSencond"), "voices", x.voices);
    }

    private void event(Clazz k, Post x, long fromPid, long toPid, int type, String content) {
        if (fromPid != toPid) {
            Event e = new Event();
            e.id = api.id();
            e.mid = x.id;
            e.fromPid = fromPid;
            e.toPid = toPid;
            e.type = type;
            e.content = content;
            e.time = api.now();
            k.events.add(e);
        }
    }

    /** News for the member after `since` and (unless 0) before `before`, newest first. */
    private List<Event> news(Ctx c, Member v, long since, long before) {
        List<Event> list = new ArrayList<>();
        for (Event e : api.clazz(c.p.getLongValue("cId")).events) {
            if (e.toPid == v.pid && e.time > since && (before == 0 || e.time < before)) {
                list.add(0, e);
            }
        }
        return list;
    }

    /** News about the member's posts and comments since lastTime, 10 before beforeTime; the first page marks them seen. */
    private Object newsList(Ctx c) {
        Clazz k = api.clazz(c.p.getLongValue("cId"));
        Member v = api.mine(c, k);
        long before = c.p.getLongValue("beforeTime");
        List<Event> events = news(c, v, c.p.getLongValue("lastTime"), before);
        if (before == 0) {
            seen.put(v.pid, api.now());
        }
        JSONArray list = new JSONArray();
        for (Event e : events.subList(0, Math.min(PAGE, events.size()))) {
            Post x = api.posts.get(e.mid);
            Member from = LandingApi.member(k, e.fromPid);
            JSONArray pictures = JSONArray.parseArray(x.pictures);
            list.add(obj("id", e.id, "mid", e.mid, "mtype", x.type, "type", e.type, "time", e.time, "content", e.content,
                    "fromName", api.name(from), "fromIcon", api.icon(from), "fromRole", LandingApi.role(k, from),
                    "pic", pictures.isEmpty() ? "" : pictures.getString(0), "msgWord", x.content == null ? x.title : x.content));
        }
        return obj("mList", list);
    }

    /** The member of the post's class the page's access token was given to. */
    private Member reader(Ctx c, Clazz k) {
        User u = api.tokenUser(c.p.getString("accessToken"));
        if (u == null) {
            throw new Fail("访问令牌无效或已过期，请返回后重新打开");
        }
        c.user = u;
        return api.mine(c, k);
    }

    /** Page: the scores of an exam post, a row per student with the total, ranked when the teacher chose so. */
    private Object examSummary(Ctx c) {
        Post x = byId(c.p.getLongValue("mId"));
        Clazz k = api.clazz(x.type == 6 ? x.cid : 0);
        reader(c, k);
        Map<String, String> subjects = new LinkedHashMap<>();
        for (Object s : x.params.getJSONArray("examSubject") == null ? new JSONArray() : x.params.getJSONArray("examSubject")) {
            String id = ((JSONObject) s).getString("subjectId");
            subjects.put(id, api.subjects.getOrDefault(id, "成绩"));
        }
        Map<String, Map<String, Double>> rows = new LinkedHashMap<>();
        for (Object s : x.params.getJSONArray("scoreList") == null ? new JSONArray() : x.params.getJSONArray("scoreList")) {
            JSONObject score = (JSONObject) s;
            subjects.putIfAbsent(score.getString("subjectId"), api.subjects.getOrDefault(score.getString("subjectId"), "成绩"));
            rows.computeIfAbsent(score.getString("stuName"), n -> new HashMap<>()).put(score.getString("subjectId"), score.getDoubleValue("score"));
        }
        List<Map.Entry<String, Map<String, Double>>> sorted = new ArrayList<>(rows.entrySet());
        boolean rank = x.params.getIntValue("showRank") == 1;
        if (rank) {
            sorted.sort((a, b) -> Double.compare(total(b.getValue()), total(a.getValue())));
        }
        StringBuilder table = new StringBuilder("<p>考试时间：" + esc(new SimpleDateFormat("yyyy-MM-dd").format(x.params.getLongValue("examTime")))
                + "，考试人数：" + rows.size() + "</p><table border=\"1\"><tr>" + (rank ? "<th>名次</th>" : "") + "<th>姓名</th>");
        for (String name : subjects.values()) {
            table.append("<th>").append(esc(name)).append("</th>");
        }
        table.append("<th>总分</th></tr>");
        for (int i = 0; i < sorted.size(); i++) {
            table.append("<tr>").append(rank ? "<td>" + (i + 1) + "</td>" : "").append("<td>").append(esc(sorted.get(i).getKey())).append("</td>");
            for (String id : subjects.keySet()) {
                table.append("<td>").append(sorted.get(i).getValue().getOrDefault(id, 0d)).append("</td>");
            }
            table.append("<td>").append(total(sorted.get(i).getValue())).append("</td></tr>");
        }
        return LandingApi.html(x.title, table.append("</table>").toString());
    }

    private static double total(Map<String, Double> scores) {
        return scores.values().stream().mapToDouble(Double::doubleValue).sum();
    }

    /** Page: each student's performance reviews in the class, count and points. */
    private Object performanceStat(Ctx c) {
        Clazz k = api.clazz(c.p.getLongValue("cId"));
        reader(c, k);
        Map<String, int[]> stats = new LinkedHashMap<>();
        for (Member m : k.members) {
            if (m.type == 1) {
                stats.put(m.name, new int[2]);
            }
        }
        for (Post x : k.posts) {
            for (Object name : x.type == 5 ? x.params.getJSONArray("stuList") : new JSONArray()) {
                int[] s = stats.computeIfAbsent(String.valueOf(name), n -> new int[2]);
                s[0]++;
                s[1] += x.params.getIntValue("score");
            }
        }
        StringBuilder table = new StringBuilder("<table border=\"1\"><tr><th>学生</th><th>点评次数</th><th>得分</th></tr>");
        for (Map.Entry<String, int[]> s : stats.entrySet()) {
            table.append("<tr><td>").append(esc(s.getKey())).append("</td><td>").append(s.getValue()[0]).append("</td><td>")
                    .append(s.getValue()[1]).append("</td></tr>");
        }
        return LandingApi.html(k.name + " 表现统计", table.append("</table>").toString());
    }
}
