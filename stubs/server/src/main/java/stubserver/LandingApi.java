// Stand-in for the servers of the school app com.velvotro.landing: its mp and open HTTP APIs (sign-in,
// account, settings, tabs, channels, push binding, tokens), the OCR API, pages and icons, all under
// /landing/, with data kept in memory. Classes: LandingClassApi; class circle: LandingCircleApi.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.util.SecurityUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LandingApi implements Http.Route {
    private static final Logger logger = LoggerFactory.getLogger(LandingApi.class);
    /** The key the app signs mp requests with (landing utils.SecurityUtils): sign = MD5(data JSON + key). */
    static final String SIGN_KEY = "YOUR_API_SECRET_KEY";
    /** The AES keys the app encrypts passwords with: to log in or reset, after SMS sign-up, to change or set. */
    static final String[] PWD_KEYS = {"YOUR_ENCRYPT_KEY", "YOUR_AES_KEY_16B", "YOUR_PWD_KEY_HER"};
    static final String BUCKET = "weikefile";
    private static final long MINUTE = 60 * 1000L;
    private static final Pattern SIGNED = Pattern.compile("^\\{(?:\"sign\":\"(\\w*)\",)?\"data\":(.*?)(?:,\"sign\":\"(\\w*)\")?\\}$", Pattern.DOTALL);
    private static final String[][] TABS = {{"banji", "班级"}, {"xiaoxi", "消息"}, {"paiyipai", "拍一拍"}, {"xiaoxiliu", "动态"}, {"wode", "我的"}, {"wangye", "网页"}};
    /** Message-flow channels by the push tags this server sends: {id, name, tag code, tag name}. */
    private static final String[][] CHANNELS = {{"1", "班级消息", "classAudit", "入班申请"}, {"2", "蓝叮助手", "assistant", "蓝叮助手"}};
    private static final int[] GB2312_LETTERS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
            0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};

    interface Call {
        Object run(Ctx c) throws Exception;
    }

    /** A refused call: its message goes back to the app (code for the OCR API). */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String message) {
            this("0", message);
        }

        Fail(String code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    /** One call: its parameters, the server's own base URL, and the signed-in user (userId or mapId), if any. */
    static class Ctx {
        Http.Request req;
        JSONObject p;
        String base;
        User user;
    }

    static class User {
        long id;
        int sex;
        String phone, password, nickName, icon = "", unionId;
        JSONObject push;
    }

    static class School {
        long id;
        String city, name;
    }

    static class Clazz {
        long id, creatorId, managerPid;
        String code, name, logo = "";
        School school;
        final List<Member> members = new ArrayList<>();
        final List<Post> posts = new ArrayList<>();
        final List<Event> events = new ArrayList<>();
    }

    /** A class member: pid is the membership id; type 1 student, 2 teacher, 3 parent (of student spid). */
    static class Member {
        long pid, uid, spid;
        int type = 2, fnum, relation;
        String name = "", subject = "";
    }

    static class Apply {
        long id, cid, uid;
        String subject;
        int status;
    }

    /** A class-circle post: type 2 notice, 3 homework, 4 elegance, 5 performance, 6 exam scores. */
    static class Post {
        long id, cid, fromPid, fromUid, ctime;
        int type;
        String title, content, pictures, picSize, voices;
        /** Notice recipients by pid; null = the whole class. */
        Set<Long> to;
        final Set<Long> signed = new HashSet<>(), likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        JSONObject params;
    }

    static class Comment {
        long id, pid, toPid;
        String content;
    }

    /** Something that happened to a member's post or comment: type 1 signed, 2 liked, 3 commented, 4 replied. */
    static class Event {
        long id, mid, fromPid, toPid, time;
        int type;
        String content;
    }

    final Store store;
    final WpcfServer socket;
    final Map<String, Call> calls = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();

    /** The push channel a user bound through /push/bind.htm, or null. */
    public JSONObject pushBinding(long uid) {
        User u = users.get(uid);
        return u == null ? null : u.push;
    }
    final Map<Long, School> schools = new LinkedHashMap<>();
    final Map<Long, Clazz> classes = new LinkedHashMap<>();
    final Map<Long, Apply> applies = new LinkedHashMap<>();
    final Map<Long, Post> posts = new HashMap<>();
    final Map<String, String> subjects = new LinkedHashMap<>();
    final String[] cities = ("北京 上海 天津 重庆 广州 深圳 杭州 南京 苏州 武汉 成都 西安 长沙 郑州 青岛 济南 沈阳 大连 哈尔滨 长春 "
            + "合肥 福州 厦门 南昌 南宁 昆明 贵阳 太原 石家庄 兰州").split(" ");
    /** Tokens (OCR and web pages) to {userId, expiry ms}. */
    private final Map<String, long[]> tokens = new HashMap<>();
    /** Phones that passed /login/checkSmsCode.htm, to the time. */
    private final Map<String, Long> verified = new HashMap<>();
    /** Pushes not yet delivered, by user: sent on the user's next call once the socket is logged in. */
    private final Map<Long, List<String>> outbox = new HashMap<>();
    private final String upyunSecret = UUID.randomUUID().toString().replace("-", "");
    /** The app version offered by /admin/appVersion; empty: none newer. */
    private final JSONObject offered = new JSONObject();
    private long lastId = 10000, lastTime;

    public LandingApi(Store store, WpcfServer socket) {
        this.store = store;
        this.socket = socket;
        for (String s : "语文 数学 英语 物理 化学 生物 历史 地理 政治 科学 音乐 美术 体育 信息技术".split(" ")) {
            subjects.put(String.valueOf(subjects.size() + 1), s);
        }
        calls.put("/mp/sys/getSysConfig.htm", c -> obj("fileUrl", c.base + "/landing/static"));
        calls.put("/mp/sys/getAppInfo.htm", c -> obj("verInfo", offered.isEmpty() ? obj("versionNo", c.p.getString("version"), "innerVerNo", 0,
                "needUpdate", 0, "content", "", "downloadUrl", "", "md5", "") : offered, "upYunOption", obj("apiDomain", c.base + "/upyun",
                "apiSecret", upyunSecret, "bucket", BUCKET, "fileDomain", c.base + "/files/" + BUCKET)));
        // The version the server offers from now on: versionNo, innerVerNo, needUpdate (1 compulsory), content, downloadUrl, md5.
        calls.put("/admin/appVersion", c -> {
            offered.putAll(c.p);
            return offered;
        });
        calls.put("/mp/login/getSmsCode.htm", this::smsCode);
        calls.put("/mp/login/checkSmsCode.htm", c -> {
            checkSms(c, c.p.getString("phone"));
            verified.put(c.p.getString("phone"), now());
            return null;
        });
        calls.put("/mp/login/login.htm", this::login);
        calls.put("/mp/login/modifyPwd.htm", c -> {
            User u = me(c);
            if (c.p.getIntValue("needPassword") == 1 && !matches(u, c.p.getString("password"))) {
                throw new Fail("原密码错误");
            }
            u.password = plain(c.p.getString("newPassword"), PWD_KEYS[c.p.getIntValue("needPassword") == 1 ? 2 : 1]);
            return null;
        });
        calls.put("/mp/login/modifyInfoByPhone.htm", c -> {
            User u = me(c);
            String phone = c.p.getString("phone");
            checkSms(c, phone);
            if ("phone".equals(c.p.getString("key"))) {
                if (byPhone(phone) != null) {
                    throw new Fail("该手机号已被绑定");
                }
                u.phone = phone;
            } else if ("password".equals(c.p.getString("key"))) {
                u.password = plain(c.p.getString("keyValue"), PWD_KEYS[2]);
            } else {
                throw new Fail("不支持的修改项");
            }
            return null;
        });
        // The WeChat app id and secret the app hands to opensdk (stub values unless set).
        calls.put("/mp/login/getWeiXinConfig.htm", c -> obj("configList", arr(
                obj("code", "appId", "value", System.getProperty("weixin.appId", "wx-stub-app-id")),
                obj("code", "appSecret", "value", System.getProperty("weixin.appSecret", "wx-stub-app-secret")))));
        calls.put("/mp/login/bindWeixin.htm", c -> {
            User u = me(c);
            String unionId = c.p.getString("unionId");
            for (User o : users.values()) {
                if (unionId == null || o != u && unionId.equals(o.unionId)) {
                    throw new Fail(unionId == null ? "微信授权失败" : "该微信已绑定其他账号");
                }
            }
            u.unionId = unionId;
            return null;
        });
        calls.put("/mp/user/userInfoModify.htm", c -> {
            User u = me(c);
            String value = c.p.getString("keyValue");
            if ("icon".equals(c.p.getString("key"))) {
                u.icon = fileUrl(c, value);
            } else if ("nickName".equals(c.p.getString("key")) && value != null && !value.trim().isEmpty()) {
                u.nickName = value.trim();
            } else {
                throw new Fail("不支持的修改项");
            }
            return obj("pinyin", pinyin(u.nickName));
        });
        calls.put("/mp/api/getXlsToken.htm", c -> obj("token", token(me(c), 120)));
        calls.put("/mp/api/getAccessToken.htm", c -> {
            String token = token(me(c), 120);
            return obj("accessToken", token, "expiresIn", 120 * 60);
        });
        calls.put("/open/tab/getAppTabList.htm", this::tabs);
        calls.put("/open/channel/getChannelList.htm", c -> {
            me(c);
            JSONArray list = new JSONArray();
            for (String[] ch : CHANNELS) {
                list.add(obj("channelId", Long.parseLong(ch[0]), "channelName", ch[1], "displayOrder", list.size() + 1,
                        "tagList", arr(obj("tagCode", ch[2], "tagValue", ch[3]))));
            }
            return obj("version", 1, "channelList", list);
        });
        calls.put("/open/push/bind.htm", c -> {
            me(c).push = c.p;
            return null;
        });
        calls.put("/open/push/unBind.htm", c -> {
            me(c).push = null;
            return null;
        });
        calls.put("/ocr/api/ocr/general", this::ocr);
        calls.put("/ocr/api/ocr/hand-writing", this::ocr);
        calls.put("/ocr/api/ocr/table", this::ocr);
        new LandingClassApi(this);
        new LandingCircleApi(this);
    }

    /** Answers /landing/...: mp, open and /q/ calls in the app's envelope {success "1"|"0", message, data}; the rest as they are. */
    @Override
    public synchronized Object handle(Http.Request req) throws Exception {
        // The seed's weixin_url (/landing/weixin) holds the /wx/ pages: summary, statistics, tutorial.
        String path = req.path.substring("/landing".length()).replaceFirst("^/weixin/", "/wx/");
        Call call = calls.get(path.startsWith("/q/") ? "/q/" : path);
        if (call == null) {
            return page(path);
        }
        boolean envelope = path.startsWith("/mp/") || path.startsWith("/open/") || path.startsWith("/q/");
        Ctx c = new Ctx();
        c.req = req;
        c.base = "http://" + req.headers.getFirst("Host");
        try {
            c.p = params(req);
            String uid = c.p.containsKey("mapId") ? c.p.getString("mapId") : c.p.getString("userId");
            c.user = uid == null || !uid.matches("\\d{1,18}") ? null : users.get(Long.parseLong(uid));
            if (c.user != null) {
                flush(c.user.id);
            }
            Object data = call.run(c);
            return envelope ? reply("1", "", data == null ? new JSONObject() : data) : data;
        } catch (Fail f) {
            if (envelope) {
                return reply("0", f.getMessage(), null);
            }
            return path.startsWith("/ocr/") ? obj("success", false, "errorCode", f.code, "errorMsg", f.getMessage(), "timestamp", now())
                    : html("出错了", esc(f.getMessage()));
        }
    }

    private static JSONObject reply(String success, String message, Object data) {
        return obj("success", success, "message", message, "data", data);
    }

    /** mp calls: one field data={"data":{...},"sign":MD5(data JSON + key)}, checked on the exact text sent; open calls: plain fields. */
    private static JSONObject params(Http.Request req) {
        String signed = req.params.get("data");
        Matcher m = signed == null ? null : SIGNED.matcher(signed);
        if (m == null || !m.matches()) {
            return new JSONObject(new LinkedHashMap<String, Object>(req.params));
        }
        String sign = m.group(1) != null ? m.group(1) : m.group(3);
        if (!SecurityUtils.encodeByMD5(m.group(2) + SIGN_KEY).equalsIgnoreCase(String.valueOf(sign))) {
            throw new Fail("签名错误");
        }
        return JSON.parseObject(m.group(2));
    }

    /** Pages under /landing/: /static/icon/{rrggbb}.png is drawn, *.html pages come from the resources. */
    private Object page(String path) throws Exception {
        Matcher icon = Pattern.compile("/static/icon/([0-9a-fA-F]{6})\\.png").matcher(path);
        if (icon.matches()) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Integer.parseInt(icon.group(1), 16)));
            g.fillOval(4, 4, 40, 40);
            g.dispose();
            return png(img);
        }
        InputStream in = path.endsWith(".html") && !path.contains("..") ? getClass().getResourceAsStream("/landing" + path) : null;
        if (in == null) {
            return null;
        }
        try (Scanner s = new Scanner(in, "UTF-8")) {
            return new Http.Raw("text/html;charset=UTF-8", s.useDelimiter("\\A").next().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A picture answered as a PNG. */
    static Http.Raw png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Http.Raw("image/png", out.toByteArray());
    }

    static Http.Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Http.Raw("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- sign-in and account

    /** Types: 0 reset password, 1 log in, 2 change phone, 3 bind phone, 4 set password. */
    private Object smsCode(Ctx c) {
        String phone = c.p.getString("phone");
        int type = c.p.getIntValue("type");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        User owner = byPhone(phone);
        if (type == 0 && owner == null) {
            throw new Fail("该手机号未注册");
        }
        if ((type == 2 || type == 3) && owner != null) {
            throw new Fail("该手机号已被绑定");
        }
        if (type == 4 && (owner == null || owner != me(c))) {
            throw new Fail("手机号与账号不符");
        }
        // The app takes 4-digit codes.
        String code = String.format("%04d", random.nextInt(10000));
        store.smsCodes.add(obj("phone", phone, "code", code, "type", type, "time", System.currentTimeMillis()));
        // The code is only stored and written to the log, where a tester reads it; unlike a real
        // sign-in service, no text message is sent to the phone.
        logger.info("SMS code for {} (type {}): {}", phone, type, code);
        return null;
    }

    /** The newest code sent to the phone for the call's type, within 10 minutes; used up by a match. */
    private void checkSms(Ctx c, String phone) {
        for (int i = store.smsCodes.size() - 1; i >= 0; i--) {
            JSONObject row = store.smsCodes.get(i);
            if (row.getString("phone").equals(phone) && c.p.getIntValue("type") == row.getIntValue("type")
                    && row.getLongValue("time") > System.currentTimeMillis() - 10 * MINUTE) {
                if (!row.getString("code").equals(c.p.getString("smsCode"))) {
                    break;
                }
                store.smsCodes.remove(i);
                return;
            }
        }
        throw new Fail("验证码错误或已过期");
    }

    /** Modes: 0 phone + password, 1 phone + SMS code (a new phone signs up), 2 WeChat unionId, 3 new password after checkSmsCode. */
    private Object login(Ctx c) {
        String phone = c.p.getString("phone");
        User u = byPhone(phone);
        boolean isReg = false;
        switch (c.p.getIntValue("loginMode")) {
            case 0:
                if (u == null || !matches(u, c.p.getString("password"))) {
                    throw new Fail("手机号或密码错误");
                }
                break;
            case 1:
                c.p.put("type", 1);
                checkSms(c, phone);
                if (u == null) {
                    u = newUser();
                    u.phone = phone;
                    u.nickName = "用户" + phone.substring(phone.length() - 4);
                    isReg = true;
                }
                break;
            case 2:
                String unionId = c.p.getString("unionId");
                if (unionId == null) {
                    throw new Fail("微信授权失败");
                }
                u = null;
                for (User o : users.values()) {
                    u = unionId.equals(o.unionId) ? o : u;
                }
                if (u == null) {
                    u = newUser();
                    u.unionId = unionId;
                    u.nickName = c.p.getString("nickName");
                    u.icon = c.p.getString("headIcon");
                    u.sex = c.p.getIntValue("sex");
                    isReg = true;
                }
                break;
            case 3:
                Long at = verified.remove(phone);
                if (u == null || at == null || at < now() - 10 * MINUTE) {
                    throw new Fail("请先验证手机号");
                }
                u.password = plain(c.p.getString("password"), PWD_KEYS[0]);
                break;
            default:
                throw new Fail("不支持的登录方式");
        }
        return obj("userId", u.id, "nickName", u.nickName, "headIcon", u.icon, "password", encrypt(u.password, PWD_KEYS[0]),
                "phone", u.phone, "bindWeixin", u.unionId == null ? 0 : 1, "sex", u.sex, "isReg", isReg ? 1 : 0);
    }

    private User newUser() {
        User u = new User();
        u.id = id();
        u.password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        users.put(u.id, u);
        return u;
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    User me(Ctx c) {
        if (c.user == null) {
            throw new Fail("请先登录");
        }
        return c.user;
    }

    /** A password the app sent, encrypted with any of its keys, against the stored one. */
    private static boolean matches(User u, String sent) {
        for (String key : PWD_KEYS) {
            if (sent != null && encrypt(u.password, key).equals(sent)) {
                return true;
            }
        }
        return false;
    }

    private static String encrypt(String text, String key) {
        try {
            return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String plain(String sent, String key) {
        try {
            String text = new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
            if (text.isEmpty()) {
                throw new Fail("密码不能为空");
            }
            return text;
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail("密码格式错误");
        }
    }

    private static Cipher aes(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    private String token(User u, int minutes) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new long[] {u.id, System.currentTimeMillis() + minutes * MINUTE});
        return token;
    }

    /** The user a live token was given to. */
    User tokenUser(String token) {
        long[] t = token == null ? null : tokens.get(token);
        return t == null || t[1] < System.currentTimeMillis() ? null : users.get(t[0]);
    }

    // ---- main screen

    /** The tabs of the app, and the user id the socket client logs in with (the same id here). */
    private Object tabs(Ctx c) {
        User u = me(c);
        JSONArray list = new JSONArray();
        for (String[] tab : TABS) {
            list.add(obj("tabNo", tab[0], "displayOrder", list.size(), "propertieList", arr(
                    obj("jsonCode", "icon_word", "jsonValue", tab[1]),
                    obj("jsonCode", "icon_color", "jsonValue", "#999999"),
                    obj("jsonCode", "icon_color_select", "jsonValue", "#2196F3"),
                    obj("jsonCode", "icon_pic_url", "jsonValue", c.base + "/landing/static/icon/999999.png"),
                    obj("jsonCode", "icon_pic_url_select", "jsonValue", c.base + "/landing/static/icon/2196f3.png"),
                    obj("jsonCode", "webview_url", "jsonValue", "wangye".equals(tab[0]) ? c.base + "/landing/static/protocol/index.html" : ""))));
        }
        return obj("userId", String.valueOf(u.id), "tabList", list);
    }

    // ---- OCR

    /**
     * Stands in for the OCR service: keeps the uploaded picture under files/ocr/ and has Tesseract read it. A table
     * request gets an xls of its own with a row per recognised line, its cells the line split on whitespace; the
     * general and hand-writing ones get the lines as items. Nothing read: an empty xls, or no items.
     */
    private Object ocr(Ctx c) throws Exception {
        if (tokenUser(c.req.headers.getFirst("token")) == null) {
            throw new Fail("10006", "token invalid");
        }
        if (c.req.files.get("uploadFile") == null) {
            throw new Fail("10001", "uploadFile is required");
        }
        String name = "ocr/" + UUID.randomUUID();
        Files.createDirectories(store.filesDir.resolve("ocr"));
        Path picture = Files.write(store.filesDir.resolve(name + ".jpg"), c.req.files.get("uploadFile").data);
        List<String> lines = tesseract(picture);
        if (!c.req.path.endsWith("/table")) {
            JSONArray items = new JSONArray();
            for (String line : lines) {
                items.add(obj("text", line));
            }
            return obj("success", true, "timestamp", now(), "data", obj("rotation", 0, "items", items));
        }
        try (HSSFWorkbook book = new HSSFWorkbook(); OutputStream out = Files.newOutputStream(store.filesDir.resolve(name + ".xls"))) {
            Sheet sheet = book.createSheet("成绩");
            for (String line : lines) {
                Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
                for (String cell : line.split("\\s+")) {
                    row.createCell(row.getPhysicalNumberOfCells()).setCellValue(cell);
                }
            }
            book.write(out);
        }
        return obj("success", true, "timestamp", now(), "data", c.base + "/files/" + name + ".xls");
    }

    /** The non-empty lines Tesseract reads in a picture as one block of Chinese and English text; its stdout and stderr are kept beside it. */
    private static List<String> tesseract(Path picture) throws Exception {
        File text = new File(picture + ".txt");
        Process tesseract = new ProcessBuilder("tesseract", picture.toString(), "stdout", "-l", "chi_sim+eng", "--psm", "6")
                .redirectOutput(text).redirectError(new File(picture + ".log")).start();
        if (!tesseract.waitFor(30, TimeUnit.SECONDS)) {
            tesseract.destroyForcibly();
            throw new Fail("10002", "recognition timed out");
        }
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(text.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    // ---- helpers shared by the landing APIs

    long id() {
        return ++lastId;
    }

    /** Now in ms, strictly increasing, so times also order and page the posts. */
    long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** A file path the app uploaded to the UpYun stand-in, as the URL it is served at. */
    static String fileUrl(Ctx c, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : c.base + "/files/" + BUCKET + path;
    }

    /** Pinyin initials of a name (GB2312 level-1 characters and ASCII letters and digits), lower case. */
    static String pinyin(String name) {
        StringBuilder sb = new StringBuilder();
        Charset gb = Charset.forName("GB2312");
        for (char ch : String.valueOf(name).toCharArray()) {
            byte[] b = String.valueOf(ch).getBytes(gb);
            int code = b.length < 2 ? 0 : (b[0] & 0xff) << 8 | (b[1] & 0xff);
            if (ch < 128 && Character.isLetterOrDigit(ch)) {
                sb.append(Character.toLowerCase(ch));
            }
            for (int i = 0; i < GB2312_LETTERS.length - 1; i++) {
                if (code >= GB2312_LETTERS[i] && code < GB2312_LETTERS[i + 1]) {
                    sb.append("abcdefghjklmnopqrstwxyz".charAt(i));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Pushes a message-flow message to a user over the socket ({msgId, externalMsgId, sendName, sendTime,
     * sendObjId, tagList, extJson}); kept until the user's next call when not logged in.
     */
    void push(long uid, String tag, String sendName, Object externalId, Object objId, JSONObject ext) {
        outbox.computeIfAbsent(uid, k -> new ArrayList<>()).add(obj("msgId", UUID.randomUUID().toString().replace("-", ""),
                "externalMsgId", String.valueOf(externalId), "sendName", sendName, "sendTime", now(), "sendObjId", String.valueOf(objId),
                "sendObjType", 1, "tagList", arr(tag), "extJson", ext).toJSONString());
        flush(uid);
    }

    private void flush(long uid) {
        List<String> waiting = outbox.get(uid);
        for (Iterator<String> it = waiting == null ? null : waiting.iterator(); it != null && it.hasNext(); ) {
            if (socket.push(String.valueOf(uid), it.next()) == null) {
                return;
            }
            it.remove();
        }
    }

    Clazz clazz(long cid) {
        Clazz k = classes.get(cid);
        if (k == null) {
            throw new Fail("班级不存在");
        }
        return k;
    }

    static Member member(Clazz k, long pid) {
        for (Member m : k.members) {
            if (m.pid == pid) {
                return m;
            }
        }
        return null;
    }

    /** The signed-in user's membership in the class. */
    Member mine(Ctx c, Clazz k) {
        User u = me(c);
        for (Member m : k.members) {
            if (m.uid == u.id) {
                return m;
            }
        }
        throw new Fail("您不是该班级的成员");
    }

    Member manager(Ctx c, Clazz k) {
        Member m = mine(c, k);
        if (m.pid != k.managerPid) {
            throw new Fail("只有班主任可以操作");
        }
        return m;
    }

    /** A member's user (null for a member without an account). */
    User user(Member m) {
        return m == null ? null : users.get(m.uid);
    }

    String name(Member m) {
        return user(m) != null ? user(m).nickName : m == null ? "" : m.name;
    }

    String icon(Member m) {
        return user(m) != null ? user(m).icon : "";
    }

    /** "班主任" for the class manager, else the teacher's subject. */
    static String role(Clazz k, Member m) {
        return m == null ? "" : m.pid == k.managerPid ? "班主任" : m.subject;
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object item : items) {
            a.add(item);
        }
        return a;
    }
}
