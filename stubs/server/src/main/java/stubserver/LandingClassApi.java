// Stand-in for the class calls of the school app com.velvotro.landing (mp /class/*, class QR links and pictures):
// subjects, cities, schools, classes, members and join requests, kept in LandingApi's memory.
package stubserver;

import static stubserver.LandingApi.obj;
import static stubserver.LandingApi.pinyin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.LandingApi.Apply;
import stubserver.LandingApi.Clazz;
import stubserver.LandingApi.Ctx;
import stubserver.LandingApi.Fail;
import stubserver.LandingApi.Member;
import stubserver.LandingApi.School;
import stubserver.LandingApi.User;

class LandingClassApi {
    private final LandingApi api;

    LandingClassApi(LandingApi api) {
        this.api = api;
        api.calls.put("/mp/class/subjectList.htm", c -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> s : api.subjects.entrySet()) {
                list.add(obj("id", s.getKey(), "name", s.getValue()));
            }
            return obj("subjectList", list);
        });
        api.calls.put("/mp/class/selectRegion.htm", this::regions);
        api.calls.put("/mp/class/selectSchool.htm", this::schools);
        api.calls.put("/mp/class/addClass.htm", this::addClass);
        api.calls.put("/mp/class/classList.htm", this::classList);
        api.calls.put("/mp/class/classUser.htm", this::classUser);
        api.calls.put("/mp/class/info.htm", c -> {
            Clazz k = byCode(c.p.getString("cCode"));
            return obj("id", k.id, "cLogo", k.logo, "mName", api.name(LandingApi.member(k, k.managerPid)), "name", k.name, "schoolName", k.school.name);
        });
        api.calls.put("/q/", c -> {
            Clazz k = byCode(c.req.path.substring(c.req.path.lastIndexOf('/') + 1));
            return obj("cCode", k.code, "cId", k.id, "cLogo", k.logo, "cName", k.name, "schoolName", k.school.name,
                    "tName", api.name(LandingApi.member(k, k.managerPid)));
        });
        api.calls.put("/qr.png", this::qrPicture);
        api.calls.put("/mp/class/join.htm", this::join);
        api.calls.put("/mp/class/audit.htm", this::audit);
        api.calls.put("/mp/class/modifyClass.htm", c -> {
            Clazz k = api.clazz(c.p.getLongValue("cid"));
            api.manager(c, k);
            k.name = c.p.containsKey("cname") ? c.p.getString("cname") : k.name;
            k.logo = c.p.containsKey("cicon") ? LandingApi.fileUrl(c, c.p.getString("cicon")) : k.logo;
            return null;
        });
        api.calls.put("/mp/class/modifyStuName.htm", c -> {
            Clazz k = api.clazz(c.p.getLongValue("cid"));
            api.manager(c, k);
            Member s = LandingApi.member(k, c.p.getLongValue("spid"));
            if (s == null || s.type != 1) {
                throw new Fail("学生不存在");
            }
            s.name = c.p.getString("name");
            return obj("pinyin", pinyin(s.name));
        });
        api.calls.put("/mp/class/defaultIcon.htm", c -> {
            JSONArray list = new JSONArray();
            for (String color : "f44336 ff9800 4caf50 2196f3 9c27b0 607d8b".split(" ")) {
                list.add(c.base + "/landing/static/icon/" + color + ".png");
            }
            return obj("picList", list);
        });
        api.calls.put("/mp/class/exitClass.htm", c -> {
            Clazz k = api.clazz(c.p.getLongValue("cid"));
            Member m = api.mine(c, k);
            if (m.pid == k.managerPid) {
                throw new Fail("由于您是班主任角色，退出班级请先转让班主任");
            }
            k.members.remove(m);
            return null;
        });
        api.calls.put("/mp/class/modifyHeadTeacher.htm", this::changeManager);
        api.calls.put("/mp/class/removeMember.htm", c -> {
            Clazz k = api.clazz(c.p.getLongValue("cid"));
            api.manager(c, k);
            Member r = LandingApi.member(k, c.p.getLongValue("rpid"));
            if (r == null || r.pid == k.managerPid) {
                throw new Fail(r == null ? "成员不存在" : "不能删除班主任");
            }
            k.members.removeIf(m -> m == r || r.type == 1 && m.spid == r.pid);
            refresh(r.uid, "您已被移出班级：" + k.name, k);
            return null;
        });
    }

    /** All cities by pinyin with their letter, and the 8 with most classes (ties in list order). */
    private Object regions(Ctx c) {
        List<String> cities = new ArrayList<>(Arrays.asList(api.cities));
        cities.sort(Comparator.comparing(LandingApi::pinyin));
        JSONArray list = new JSONArray();
        for (String city : cities) {
            list.add(obj("rname", city, "pinyin", pinyin(city).substring(0, 1).toUpperCase()));
        }
        List<String> hot = new ArrayList<>(Arrays.asList(api.cities));
        hot.sort(Comparator.comparingInt(city -> -(int) api.classes.values().stream().filter(k -> k.school.city.equals(city)).count()));
        return obj("cList", list, "hotList", new JSONArray(new ArrayList<Object>(hot.subList(0, 8))));
    }

    /** Schools of a city (rName) whose name holds schoolName, most classes first. */
    private Object schools(Ctx c) {
        String text = c.p.getString("schoolName") == null ? "" : c.p.getString("schoolName");
        List<JSONObject> found = new ArrayList<>();
        for (School s : api.schools.values()) {
            if (s.city.equals(c.p.getString("rName")) && s.name.contains(text)) {
                found.add(obj("id", String.valueOf(s.id), "schoolName", s.name,
                        "hotLevel", (int) api.classes.values().stream().filter(k -> k.school == s).count()));
            }
        }
        found.sort(Comparator.comparingInt(s -> -s.getIntValue("hotLevel")));
        return obj("sList", found);
    }

    /** A new class with a 6-digit number in a chosen (sId) or new (rName, slName) school; its creator manages it. */
    private Object addClass(Ctx c) {
        User u = api.me(c);
        String name = c.p.getString("name") == null ? "" : c.p.getString("name").trim();
        String subject = api.subjects.get(c.p.getString("subjectId"));
        String schoolName = c.p.getString("slName") == null ? "" : c.p.getString("slName").trim();
        School school = api.schools.get(c.p.getLongValue("sId"));
        for (School s : api.schools.values()) {
            school = school == null && s.city.equals(c.p.getString("rName")) && s.name.equals(schoolName) ? s : school;
        }
        if (name.isEmpty() || subject == null || school == null && (schoolName.isEmpty() || c.p.getString("rName") == null)) {
            throw new Fail(name.isEmpty() ? "请输入班级名称" : subject == null ? "请选择科目" : "请选择学校");
        }
        if (school == null) {
            school = new School();
            school.id = api.id();
            school.city = c.p.getString("rName");
            school.name = schoolName;
            api.schools.put(school.id, school);
        }
        Clazz k = new Clazz();
        k.id = api.id();
        do {
            k.code = String.valueOf(100000 + api.random.nextInt(900000));
        } while (find(k.code) != null);
        k.name = name;
        k.school = school;
        k.creatorId = u.id;
        k.managerPid = add(k, u.id, subject).pid;
        api.classes.put(k.id, k);
        return obj("cId", k.id, "pId", k.managerPid, "cCode", k.code, "cqr", qr(c, k), "cqrUrl", joinUrl(c, k),
                "pinyin", pinyin(u.nickName));
    }

    private Object classList(Ctx c) {
        User u = api.me(c);
        JSONArray list = new JSONArray();
        for (Clazz k : api.classes.values()) {
            for (Member m : k.members) {
                if (m.uid == u.id) {
                    list.add(obj("ccode", k.code, "clogo", k.logo, "cqr", qr(c, k), "cqrUrl", joinUrl(c, k), "id", k.id,
                            "ownerId", LandingApi.member(k, k.managerPid).uid, "ownerPId", k.managerPid, "creatorId", k.creatorId,
                            "name", k.name, "pid", m.pid, "schoolName", k.school.name));
                }
            }
        }
        return obj("classList", list);
    }

    /** Members of a class the user is in: students (slist), teachers (tlist), parents (plist). */
    private Object classUser(Ctx c) {
        Clazz k = api.clazz(c.p.getLongValue("cId"));
        api.mine(c, k);
        JSONArray[] lists = {new JSONArray(), new JSONArray(), new JSONArray()};
        for (Member m : k.members) {
            String phone = api.user(m) == null ? "" : api.user(m).phone;
            lists[m.type - 1].add(obj("pid", m.pid, "uid", m.uid, "name", api.name(m), "pinyin", pinyin(api.name(m)), "icon", api.icon(m),
                    "phone", phone, "subject", m.subject, "fnum", m.fnum, "spid", m.spid, "relation", m.relation));
        }
        return obj("slist", lists[0], "tlist", lists[1], "plist", lists[2]);
    }

    /** A request to join a class, sent to its manager over the socket (tag classAudit). */
    private Object join(Ctx c) {
        User u = api.me(c);
        Clazz k = api.clazz(c.p.getLongValue("cId"));
        for (Member m : k.members) {
            if (m.uid == u.id) {
                throw new Fail("您已是该班级的成员");
            }
        }
        Apply a = null;
        for (Apply o : api.applies.values()) {
            a = o.cid == k.id && o.uid == u.id && o.status == 0 ? o : a;
        }
        if (a == null) {
            a = new Apply();
            a.id = api.id();
            a.cid = k.id;
            a.uid = u.id;
            api.applies.put(a.id, a);
        }
        a.subject = api.subjects.getOrDefault(c.p.getString("subjectId"), "");
        send(a, k);
        return obj("applyId", a.id);
    }

    private void send(Apply a, Clazz k) {
        User u = api.users.get(a.uid);
        api.push(LandingApi.member(k, k.managerPid).uid, "classAudit", u.nickName, a.id, k.id,
                obj("title", "申请加入" + k.name, "headIcon", u.icon, "subjectName", a.subject));
    }

    /** The manager passes (3) or refuses (2) join requests; the applicant is told over the socket. */
    private Object audit(Ctx c) {
        int result = c.p.getIntValue("result");
        JSONArray ids = c.p.getJSONArray("applyIds");
        if (result != 2 && result != 3 || ids == null) {
            throw new Fail("参数错误");
        }
        for (int i = 0; i < ids.size(); i++) {
            Apply a = api.applies.get(ids.getLongValue(i));
            if (a == null) {
                throw new Fail("申请不存在");
            }
            Clazz k = api.clazz(a.cid);
            api.manager(c, k);
            if (a.status == 0) {
                a.status = result;
                if (result == 3 && k.members.stream().noneMatch(m -> m.uid == a.uid)) {
                    add(k, a.uid, a.subject);
                }
                refresh(a.uid, (result == 3 ? "您已加入班级：" : "班主任未通过您加入班级的申请：") + k.name, k);
            }
        }
        return null;
    }

    /** Hands the class to another teacher; pending join requests go to the new manager, their ids back to the old one. */
    private Object changeManager(Ctx c) {
        Clazz k = api.clazz(c.p.getLongValue("cid"));
        Member from = api.manager(c, k);
        Member to = LandingApi.member(k, c.p.getLongValue("toPid"));
        if (to == null || to == from || to.type != 2 || from.pid != c.p.getLongValue("fromPid")) {
            throw new Fail("请选择班级中的其他老师");
        }
        k.managerPid = to.pid;
        refresh(to.uid, "您已成为班级的班主任：" + k.name, k);
        JSONArray ids = new JSONArray();
        for (Apply a : api.applies.values()) {
            if (a.cid == k.id && a.status == 0) {
                ids.add(String.valueOf(a.id));
                send(a, k);
            }
        }
        return obj("applyIds", ids);
    }

    /** Tells a user over the socket (tag assistant) and has the app reload its classes. */
    private void refresh(long uid, String text, Clazz k) {
        if (api.users.containsKey(uid)) {
            api.push(uid, "assistant", "", k.id, k.id, obj("title", text, "detail", text, "needRefresh", 1, "refreshInfo", "classInfo"));
        }
    }

    private Member add(Clazz k, long uid, String subject) {
        Member m = new Member();
        m.pid = api.id();
        m.uid = uid;
        m.subject = subject;
        k.members.add(m);
        return m;
    }

    private Clazz find(String code) {
        for (Clazz k : api.classes.values()) {
            if (k.code.equals(code)) {
                return k;
            }
        }
        return null;
    }

    private Clazz byCode(String code) {
        Clazz k = find(code);
        if (k == null) {
            throw new Fail("班级不存在，请检查班级号");
        }
        return k;
    }

    /** The class QR card's image: the PNG that /qr.png draws for the class. */
    private static String qr(Ctx c, Clazz k) {
        return c.base + "/landing/qr.png?cCode=" + k.code;
    }

    /** The QR code of a class's join link (cqrUrl), black on white. */
    private Object qrPicture(Ctx c) throws Exception {
        Clazz k = byCode(c.p.getString("cCode"));
        BitMatrix code = new QRCodeWriter().encode(joinUrl(c, k), BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                img.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        return LandingApi.png(img);
    }

    /** A class's join link: the cqrUrl its replies carry, and what its QR picture holds. */
    private static String joinUrl(Ctx c, Clazz k) {
        return c.base + "/landing/q/" + k.code;
    }
}
