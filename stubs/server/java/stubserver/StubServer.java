/*
 * Stand-in for the app's own backend, which cannot be had here: its API server (every RetrofitService call,
 * shared/API.md) and the Alibaba OSS file storage the app uploads to. One JDK HttpServer, Gson, in-memory
 * state seeded from stubs/server/seed.json (system property stub.seed overrides the path). Every answer is
 * computed from the request and the state. The SMS gateway is standard output: "SMS <mobile> <type> <code>".
 *
 * Start: java -cp <classes>:gson.jar stubserver.StubServer [port]   (default 8080)
 * In a test: StubServer s = new StubServer(8080); s.start(); ... s.lastCode(mobile, type) ... s.stop();
 *
 * OSS (SDK 2.9.5, endpoint http://localhost:<port>/): a host that is not an aliyuncs.com one counts as the
 * bucket's own domain, so PUT goes to /<key>; presignPublicObjectURL gives http://localhost/<key> (no port),
 * which the calls taking a URL turn back into this server's URL of the stored object (ownUrl).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    /** Items per page of every paged list. */
    static final int PAGE_SIZE = 10;
    /** How long an SMS code stays valid (5 minutes; system property stub.codeSeconds). */
    static final long CODE_MILLIS = Long.getLong("stub.codeSeconds", 300) * 1000;
    /** Total run time of a face-swap work, spread over its steps (system property stub.faceSeconds). */
    static final long FACE_MILLIS = Long.getLong("stub.faceSeconds", 6) * 1000;
    static final String[] FACE_STEPS = {"人脸检测", "模型训练", "视频合成"};
    static final String[] PLATFORMS = {"1", "2", "3"};
    static final String[] PLATFORM_NAMES = {"微信", "QQ", "微博"};
    static final String NOT_LOGGED_IN = "请先登录";
    /** Calls whose data is a list: a refusal still carries "data": [] (screens call data.size()). */
    static final Set<String> LIST_REPLIES = new HashSet<>(Arrays.asList("getVideoList", "getClassvideolist",
            "Searchvideolist", "getHotvideolist", "SearchHotvideolist", "getBainianVideo", "getDisplay_video",
            "getMyRelease", "getUnRelease", "getVideoClassList", "upRecommendVideo", "get_user_bind"));

    private final int requestedPort;
    private HttpServer http;
    private ExecutorService pool;
    private String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    // ---- state (guarded by this) ----
    private Seed seed;
    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final Map<Integer, Region> regions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();       // by username
    private final Map<String, String> tokens = new HashMap<>();          // token -> username
    private final Map<String, Code> codes = new HashMap<>();             // mobile|type -> code
    private final Map<String, Code> verified = new HashMap<>();          // session|type -> verified mobile
    private final Map<Integer, Work> works = new LinkedHashMap<>();
    private final Map<String, StoredObject> objects = new HashMap<>();   // OSS key -> bytes
    private final List<Map<String, Object>> embeds = new ArrayList<>();
    private final List<Map<String, Object>> recommendations = new ArrayList<>();
    private final Map<String, Map<String, Object>> vipApplications = new LinkedHashMap<>();
    private int nextUsername = 100001;
    private int nextWorkId = 1;

    public StubServer(int port) {
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("StubServer listening on " + server.baseUrl());
    }

    /** Binds the port, loads the seed and starts answering. */
    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(requestedPort), 0);
        int port = http.getAddress().getPort();
        base = "http://localhost:" + port + "/";
        try {
            loadSeed();
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            http = null;
            throw e;
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** "http://localhost:<port>/", the prefix of every URL this server hands out. */
    public String baseUrl() {
        return base;
    }

    /** The SMS code last "sent" to this mobile for this type ("1" login, "2" reset, "3" bind); null once used. */
    public synchronized String lastCode(String mobile, String type) {
        Code c = codes.get(mobile + "|" + type);
        return c == null ? null : c.value;
    }

    // ================================================================ transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/api/")) {
                if (!"POST".equals(method)) {
                    send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
                form.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                String token = ex.getRequestHeaders().getFirst("token");
                Req req = new Req(form, token == null ? "" : token.trim(),
                        ex.getRemoteAddress().getAddress().getHostAddress());
                Map<String, Object> reply;
                synchronized (this) {
                    reply = api(path.substring(5), req);
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if ("PUT".equals(method)) {
                putObject(ex, path);
            } else if ("GET".equals(method)) {
                StoredObject found;
                synchronized (this) {
                    found = media(path);
                }
                if (found == null) {
                    // A missing key gets a plain-text 404 here, whereas OSS answers a missing
                    // object with 404 and an XML error body whose code is NoSuchKey.
                    send(ex, 404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, found.type, found.bytes);
                }
            } else {
                // HEAD and DELETE get 405 here, whereas OSS answers them for an object as
                // HeadObject and DeleteObject.
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    /** One API request: its form fields, its token header and the caller's address. */
    static class Req {
        final Map<String, String> form;
        final String token;
        final String address;

        Req(Map<String, String> form, String token, String address) {
            this.form = form;
            this.token = token;
            this.address = address;
        }

        String p(String name) {
            String v = form.get(name);
            return v == null ? "" : v.trim();
        }
    }

    /** A refused request: becomes {code, msg}. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Fail bad(String msg) {
        return new Fail(1, msg);
    }

    static Map<String, Object> reply(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", msg);
        return m;
    }

    static Map<String, Object> reply(String msg, Object data) {
        Map<String, Object> m = reply(msg);
        m.put("data", data);
        return m;
    }

    // ================================================================ the calls

    private Map<String, Object> api(String name, Req r) {
        try {
            switch (name) {
                case "getCode": return getCode(r);
                case "SmSLogin": return smsLogin(r);
                case "Login": return login(r);
                case "Third_Login": return thirdLogin(r, "1", wechatOpenid(r.p("code")));
                case "Third_Login2": return thirdLogin(r, r.p("platform"), r.p("uid"));
                case "verify_mobile": return verifyMobile(r);
                case "reset_pwd": return resetPwd(r);
                case "change_mobile": return changeMobile(r);
                case "getUserInfo": return reply("ok", userData(user(r), r.token, false));
                case "updateName": return updateName(r);
                case "getOccupation": return reply("ok", mapOf("occupations", seed.occupations));
                case "getRegions": return getRegions(r);
                case "Logout": return logout(r);
                case "getVideoClassList": return reply("ok", seed.categories);
                case "getVideoList":
                case "getClassvideolist": return reply("ok", page(inCategory(r.p("cat"), byNewest()), r.p("page")));
                case "Searchvideolist": return reply("ok", page(matching(inCategory(r.p("cat"), byNewest()), r), r.p("page")));
                case "getHotvideolist": return reply("ok", page(byUse(), r.p("page")));
                case "SearchHotvideolist": return reply("ok", page(matching(byUse(), r), r.p("page")));
                case "getBainianVideo": return reply("ok", page(select(v -> v.bainian && !v.demo, byNewestComparator()), r.p("page")));
                case "getDisplay_video": return reply("ok", page(select(v -> v.demo, Comparator.comparing(v -> v.num())), r.p("page")));
                case "getVideoDetails": return reply("ok", video(r.p("video_id")));
                case "getMatchvideolist": return match(r);
                case "account_verify": return reply("ok", mapOf("is_verify", user(r).faceUrl == null ? 0 : 1));
                case "uploadTableSentiment": return uploadFace(r);
                case "changeface": return changeface(r);
                case "facetask": return facetask(r);
                case "getMyRelease": return releases(r, true);
                case "getUnRelease": return releases(r, false);
                case "uploadEmbedVideo": return embed(r);
                case "upRecommendVideo": return recommend(r);
                case "vip_Apply": return vipApply(r);
                case "get_user_bind": return getUserBind(r);
                case "checkBind": return checkBind(r);
                case "accountBind": return bind(r, "1", wechatOpenid(r.p("code")));
                case "accountBind2": return bind(r, r.p("platform"), r.p("uid"));
                case "unBind": return unBind(r);
                case "getSearchBooks": return searchBooks(r);
                default: throw new Fail(404, "未知接口: " + name);
            }
        } catch (Fail f) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", f.code);
            m.put("msg", f.getMessage());
            // list-shaped replies keep an empty list so that screens reading data.size() do not break
            if (LIST_REPLIES.contains(name)) {
                m.put("data", new ArrayList<>());
            } else if (name.equals("getRegions")) {
                m.put("data", mapOf("regions", new ArrayList<>()));
            } else if (name.equals("getOccupation")) {
                m.put("data", mapOf("occupations", new ArrayList<>()));
            } else if (name.equals("facetask")) {
                m.put("work", new ArrayList<>());
            }
            return m;
        }
    }

    // ---- SMS codes and logins

    private Map<String, Object> getCode(Req r) {
        String mobile = mobile(r.p("mobile"));
        String type = r.p("type");
        if (!Arrays.asList("1", "2", "3").contains(type)) {
            throw bad("验证码类型错误");
        }
        if ("2".equals(type) && byMobile(mobile) == null) {
            throw bad("该手机号未注册");
        }
        String value = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + type, new Code(value, mobile, System.currentTimeMillis() + CODE_MILLIS));
        System.out.println("SMS " + mobile + " " + type + " " + value);
        System.out.flush();
        return reply("验证码已发送");
    }

    /** Checks and uses up the code sent to mobile for type. */
    private void checkCode(String mobile, String type, String value) {
        Code c = codes.get(mobile + "|" + type);
        if (value.isEmpty()) {
            throw bad("请输入验证码");
        }
        if (c == null) {
            throw bad("请先获取验证码");
        }
        if (System.currentTimeMillis() > c.until) {
            codes.remove(mobile + "|" + type);
            throw bad("验证码已过期，请重新获取");
        }
        if (!c.value.equals(value)) {
            throw bad("验证码错误");
        }
        codes.remove(mobile + "|" + type);
    }

    private Map<String, Object> smsLogin(Req r) {
        String mobile = mobile(r.p("mobile"));
        String type = r.p("type").isEmpty() ? "1" : r.p("type");
        if (!"1".equals(type)) {
            throw bad("验证码类型错误");
        }
        checkCode(mobile, "1", r.p("code"));
        User u = byMobile(mobile);
        boolean isNew = u == null;
        if (isNew) {
            u = newUser("用户" + mobile.substring(7));
            u.mobile = mobile;
        }
        return reply("登录成功", userData(u, newToken(u), isNew));
    }

    private Map<String, Object> login(Req r) {
        String account = r.p("account");
        String pwd = r.form.getOrDefault("pwd", "");
        if (account.isEmpty() || pwd.isEmpty()) {
            throw bad("请输入账号和密码");
        }
        User u = byMobile(account);
        if (u == null) {
            u = users.get(account);
        }
        if (u == null || u.pwdHash == null || !u.pwdHash.equals(hash(pwd))) {
            throw bad("账号或密码错误");
        }
        return reply("登录成功", userData(u, newToken(u), false));
    }

    private static String wechatOpenid(String code) {
        return code.isEmpty() ? "" : "wx_" + code;
    }

    private Map<String, Object> thirdLogin(Req r, String platform, String openid) {
        int i = platformIndex(platform);
        if (openid.isEmpty()) {
            throw bad(PLATFORM_NAMES[i] + "授权失败");
        }
        User u = byOpenid(platform, openid);
        boolean isNew = u == null;
        if (isNew) {
            u = newUser(PLATFORM_NAMES[i] + "用户");
            u.nickname += u.username.substring(u.username.length() - 4);
            u.openids.put(platform, openid);
        }
        return reply("登录成功", userData(u, newToken(u), isNew));
    }

    private Map<String, Object> verifyMobile(Req r) {
        String mobile = mobile(r.p("mobile"));
        String type = r.p("type");
        User me = tokenUser(r);
        if ("3".equals(type)) {
            if (me == null) {
                throw new Fail(2, NOT_LOGGED_IN);
            }
            if (me.mobile.isEmpty()) {
                throw bad("当前账号未绑定手机号");
            }
            if (!me.mobile.equals(mobile)) {
                throw bad("不是当前绑定的手机号");
            }
        } else if ("2".equals(type)) {
            if (byMobile(mobile) == null) {
                throw bad("该手机号未注册");
            }
            if (me != null && !me.mobile.equals(mobile)) {
                throw bad("不是当前绑定的手机号");
            }
        } else {
            throw bad("验证码类型错误");
        }
        checkCode(mobile, type, r.p("code"));
        verified.put(session(r) + "|" + type, new Code("", mobile, System.currentTimeMillis() + CODE_MILLIS));
        return reply("验证成功");
    }

    /** Who a verification belongs to: the token's session, or for a caller without one, its address. */
    private String session(Req r) {
        return tokenUser(r) != null ? "token:" + r.token : "addr:" + r.address;
    }

    private Map<String, Object> resetPwd(Req r) {
        String key = session(r) + "|2";
        Code v = verified.get(key);
        if (v == null || System.currentTimeMillis() > v.until) {
            verified.remove(key);
            throw bad("请先验证手机号");
        }
        String pwd = r.form.getOrDefault("pwd", "");
        if (pwd.length() < 6) {
            throw bad("密码至少6位");
        }
        if (!pwd.equals(r.form.getOrDefault("raw_pwd", ""))) {
            throw bad("两次输入的密码不一致");
        }
        User u = byMobile(v.mobile);
        if (u == null) {
            throw bad("该手机号未注册");
        }
        verified.remove(key);
        u.pwdHash = hash(pwd);
        tokens.values().removeIf(name -> name.equals(u.username));   // every session must log in again
        return reply("重置成功,需要重新登陆");
    }

    private Map<String, Object> changeMobile(Req r) {
        User u = user(r);
        String mobile = mobile(r.p("mobile"));
        User owner = byMobile(mobile);
        if (owner != null && owner != u) {
            throw bad("该手机号已被其他账号绑定");
        }
        checkCode(mobile, "3", r.p("code"));
        u.mobile = mobile;
        return reply("绑定成功", userData(u, r.token, false));
    }

    private Map<String, Object> logout(Req r) {
        user(r);
        tokens.remove(r.token);
        return reply("已退出登录");
    }

    // ---- profile

    private Map<String, Object> updateName(Req r) {
        User u = user(r);
        String item = r.p("item");
        String val = r.p("val");
        switch (item) {
            case "nickname":
                if (val.isEmpty() || val.length() > 20) {
                    throw bad("昵称须为1到20个字");
                }
                u.nickname = val;
                break;
            case "slogan":
                if (val.length() > 60) {
                    throw bad("签名不能超过60个字");
                }
                u.slogan = val;
                break;
            case "gender":
                if (!Arrays.asList("0", "1", "2").contains(val)) {
                    throw bad("性别不正确");
                }
                u.gender = val;
                break;
            case "birthday":
                setBirthday(u, val);
                break;
            case "region":
                u.region = regionName(val);
                break;
            case "occupation":
                u.occupation = seed.occupations.stream().filter(o -> String.valueOf(o.id).equals(val))
                        .map(o -> o.name).findFirst().orElseThrow(() -> bad("职业不存在"));
                break;
            case "head_img":
                if (!val.startsWith("http://") && !val.startsWith("https://")) {
                    throw bad("头像地址无效");
                }
                u.head_img = ownUrl(val);
                break;
            default:
                throw bad("不能修改的资料项: " + item);
        }
        return reply("修改成功", userData(u, r.token, false));
    }

    static void setBirthday(User u, String val) {
        LocalDate d;
        try {
            d = LocalDate.parse(val);
        } catch (DateTimeParseException e) {
            throw bad("生日格式应为yyyy-MM-dd");
        }
        if (d.isAfter(LocalDate.now())) {
            throw bad("生日不能晚于今天");
        }
        u.birthday = val;
        u.age = String.valueOf(Period.between(d, LocalDate.now()).getYears());
        u.star_sign = starSign(d.getMonthValue(), d.getDayOfMonth());
    }

    static String starSign(int month, int day) {
        int[] firstDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        String[] signs = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
                "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        return signs[day < firstDay[month - 1] ? month - 1 : month];
    }

    /** "广东省 深圳市 南山区" for the id of 南山区 (a repeated name, as 北京市 北京市, is said once). */
    private String regionName(String id) {
        Region g;
        try {
            g = regions.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            g = null;
        }
        if (g == null) {
            throw bad("地区不存在");
        }
        List<String> names = new ArrayList<>();
        for (; g != null; g = regions.get(g.parent)) {
            if (names.isEmpty() || !names.get(0).equals(g.name)) {
                names.add(0, g.name);
            }
        }
        return String.join(" ", names);
    }

    private Map<String, Object> getRegions(Req r) {
        String id = r.p("cityid").isEmpty() ? "0" : r.p("cityid");
        List<Region> children;
        if ("0".equals(id)) {
            children = seed.regions;
        } else {
            Region g = null;
            try {
                g = regions.get(Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
                // stays null
            }
            if (g == null) {
                throw bad("地区不存在");
            }
            children = g.children == null ? new ArrayList<>() : g.children;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Region c : children) {
            out.add(mapOf("id", c.id, "name", c.name));
        }
        return reply("ok", mapOf("regions", out));
    }

    // ---- videos

    private List<Video> select(Predicate<Video> t, Comparator<Video> order) {
        List<Video> out = new ArrayList<>();
        for (Video v : videos.values()) {
            if (t.test(v)) {
                out.add(v);
            }
        }
        out.sort(order);
        return out;
    }

    private static Comparator<Video> byNewestComparator() {
        return Comparator.comparingInt((Video v) -> v.num()).reversed();
    }

    private List<Video> byNewest() {
        return select(v -> !v.demo, byNewestComparator());
    }

    private List<Video> byUse() {
        return select(v -> !v.demo, Comparator.comparingInt((Video v) -> v.use_sum).reversed()
                .thenComparing(byNewestComparator()));
    }

    private List<Video> inCategory(String cat, List<Video> list) {
        if (cat.isEmpty()) {
            throw bad("请选择分类");
        }
        if ("0".equals(cat)) {
            return list;
        }
        if (seed.categories.stream().noneMatch(c -> c.id.equals(cat))) {
            throw bad("分类不存在");
        }
        list.removeIf(v -> !cat.equals(v.cat));
        return list;
    }

    private static List<Video> matching(List<Video> list, Req r) {
        String words = r.p("words").toLowerCase();
        if (words.isEmpty()) {
            throw bad("请输入搜索内容");
        }
        list.removeIf(v -> !(v.title + "\n" + v.film + "\n" + v.role_name).toLowerCase().contains(words));
        return list;
    }

    private static <T> List<T> page(List<T> list, String page) {
        int n;
        try {
            n = page.isEmpty() ? 1 : Integer.parseInt(page);
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1) {
            throw bad("页码不正确");
        }
        int from = Math.min(list.size(), (n - 1) * PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    private Video video(String id) {
        Video v = videos.get(id);
        if (v == null) {
            throw bad(id.isEmpty() ? "缺少视频编号" : "视频不存在");
        }
        return v;
    }

    private Map<String, Object> match(Req r) {
        User u = user(r);
        if (!"1".equals(r.p("type"))) {
            throw bad("匹配类型错误");
        }
        List<Video> left = select(v -> v.usage == 1 && !v.demo && !u.shown.contains(v.video_id), byNewestComparator());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        if (left.isEmpty()) {
            u.shown.clear();   // the next request starts a new round
            m.put("msg", "没有更多可匹配的视频了");
            m.put("is_end", true);
            return m;
        }
        Video v = left.get(random.nextInt(left.size()));
        u.shown.add(v.video_id);
        m.put("msg", "ok");
        m.put("is_end", false);
        m.put("data", v);
        return m;
    }

    // ---- face material and face-swap works

    private Map<String, Object> uploadFace(Req r) {
        User u = user(r);
        String url = r.p("url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw bad("素材地址无效");
        }
        if (!r.p("video_id").isEmpty()) {
            video(r.p("video_id"));
        }
        u.faceUrl = ownUrl(url);
        return reply("上传成功", userData(u, r.token, false));
    }

    private Map<String, Object> changeface(Req r) {
        User u = user(r);
        String url = r.p("url");
        if (url.isEmpty()) {
            throw bad("缺少视频地址");
        }
        String wanted = pathOf(url);
        Video v = null;
        for (Video x : videos.values()) {
            if (x.video_file.equals(url) || pathOf(x.video_file).equals(wanted)) {
                v = x;
            }
        }
        if (v == null || v.demo) {
            throw bad("视频不存在");
        }
        if (v.usage != 1 && v.usage != 3) {
            throw bad("该视频不支持换脸");
        }
        if (u.faceUrl == null) {
            throw bad("请先录制人脸素材");
        }
        Work w = new Work();
        w.work_id = nextWorkId++;
        w.owner = u.username;
        w.video = v;
        w.faceUrl = u.faceUrl;
        w.started = System.currentTimeMillis();
        works.put(w.work_id, w);
        v.use_sum++;
        Map<String, Object> m = reply("换脸任务已提交");
        m.put("work_id", w.work_id);
        return m;
    }

    private Work myWork(Req r, User u) {
        Work w = null;
        try {
            w = works.get(Integer.parseInt(r.p("work_id")));
        } catch (NumberFormatException ignored) {
            // stays null
        }
        if (w == null || !w.owner.equals(u.username)) {
            throw bad("作品不存在");
        }
        return w;
    }

    private Map<String, Object> facetask(Req r) {
        User u = user(r);
        Work w = myWork(r, u);
        long now = System.currentTimeMillis();
        List<Map<String, Object>> steps = new ArrayList<>();
        for (int i = 0; i < FACE_STEPS.length; i++) {
            long end = w.stepEnd(i);
            boolean done = now >= end;
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("step", FACE_STEPS[i]);
            s.put("converted_file", done ? base + "media/work/" + w.work_id + "/step" + (i + 1) + ".png" : "");
            s.put("remaining_time", String.valueOf(done ? 0 : (end - now + 999) / 1000));
            s.put("train_status", done ? 1 : 0);
            steps.add(s);
        }
        Map<String, Object> m = reply("ok");
        m.put("work", page(steps, r.p("page")));
        return m;
    }

    private Map<String, Object> releases(Req r, boolean released) {
        User u = user(r);
        long now = System.currentTimeMillis();
        List<Map<String, Object>> out = new ArrayList<>();
        List<Work> mine = new ArrayList<>(works.values());
        mine.sort(Comparator.comparingInt((Work w) -> w.work_id).reversed());
        for (Work w : mine) {
            if (w.owner.equals(u.username) && w.done(now) == released) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("work_id", w.work_id);
                d.put("video_id", w.video.video_id);
                d.put("title", w.video.title);
                d.put("cover", w.video.cover);
                d.put("release_file", released ? base + "media/work/" + w.work_id + ".mp4" : "");
                d.put("brief", w.video.play_brief);
                d.put("play_num", w.playNum);
                d.put("video", mapOf("time_length", w.video.time_length, "role_name", w.video.role_name,
                        "use_sum", w.video.use_sum, "film", w.video.film));
                out.add(d);
            }
        }
        return reply("ok", page(out, r.p("page")));
    }

    private Map<String, Object> embed(Req r) {
        User u = user(r);
        if (!"2".equals(r.p("type"))) {
            throw bad("嵌入类型错误");
        }
        Video v = video(r.p("videoid"));
        if (v.usage != 2 && v.usage != 3) {
            throw bad("该视频不支持嵌入");
        }
        if (r.p("src").isEmpty()) {
            throw bad("请先上传素材");
        }
        if (!Arrays.asList("0", "1").contains(r.p("withaudio"))) {
            throw bad("withaudio 应为 0 或 1");
        }
        Map<String, Object> e = mapOf("embed_id", embeds.size() + 1, "username", u.username, "video_id", v.video_id,
                "src", ownUrl(r.p("src")), "withaudio", r.p("withaudio"));
        embeds.add(e);
        v.use_sum++;
        Map<String, Object> m = reply("嵌入请求已提交");
        m.put("embed_id", e.get("embed_id"));
        return m;
    }

    // ---- recommendations and VIP

    private Map<String, Object> recommend(Req r) {
        User u = tokenUser(r);
        if (r.p("name").isEmpty()) {
            throw bad("请先输入你心仪的剧名");
        }
        if (r.p("reason").isEmpty()) {
            throw bad("请先输入你推荐的理由");
        }
        int start;
        int end;
        try {
            start = Integer.parseInt(r.p("start"));
            end = Integer.parseInt(r.p("end"));
        } catch (NumberFormatException e) {
            throw bad("起止时间格式不正确");
        }
        if (start < 0 || end <= start) {
            throw bad("结束时间必须晚于开始时间");
        }
        String img = r.p("img");
        if (!img.isEmpty() && !img.startsWith("http://") && !img.startsWith("https://")) {
            throw bad("图片地址无效");
        }
        recommendations.add(mapOf("recommend_id", recommendations.size() + 1, "username", u == null ? "" : u.username,
                "name", r.p("name"), "reason", r.p("reason"), "start", start, "end", end, "img", ownUrl(img)));
        Map<String, Object> m = reply("推荐成功", new ArrayList<>());
        m.put("recommend_id", recommendations.size());
        return m;
    }

    private Map<String, Object> vipApply(Req r) {
        User u = user(r);
        String[][] need = {{"name", "请先输入你心仪的剧名"}, {"mobile", "请先输入你的手机号"},
                {"wechat", "请先输入你的微信号"}, {"reason", "请先输入你申请成为Vip的理由"}};
        for (String[] n : need) {
            if (r.p(n[0]).isEmpty()) {
                throw bad(n[1]);
            }
        }
        mobile(r.p("mobile"));
        if ("2".equals(u.user_level)) {
            throw bad("你已经是Vip了");
        }
        if (vipApplications.containsKey(u.username)) {
            throw bad("已提交过申请，请耐心等待审核");
        }
        vipApplications.put(u.username, mapOf("name", r.p("name"), "mobile", r.p("mobile"),
                "wechat", r.p("wechat"), "reason", r.p("reason")));
        return reply("提交申请成功");
    }

    // ---- third-party bindings

    private static int platformIndex(String platform) {
        int i = Arrays.asList(PLATFORMS).indexOf(platform);
        if (i < 0) {
            throw bad("不支持的第三方平台");
        }
        return i;
    }

    private Map<String, Object> getUserBind(Req r) {
        User u = user(r);
        List<Map<String, Object>> out = new ArrayList<>();
        for (String p : PLATFORMS) {
            String openid = u.openids.get(p);
            // as the app reads it: is_bound 1 = not bound
            out.add(mapOf("platform", p, "openid", openid == null ? "" : openid, "is_bound", openid == null ? 1 : 0));
        }
        return reply("ok", out);
    }

    private Map<String, Object> checkBind(Req r) {
        int i = platformIndex(r.p("platform"));
        User u = users.get(r.p("username"));
        if (u == null) {
            throw bad("用户不存在");
        }
        if (!u.openids.containsKey(r.p("platform"))) {
            throw bad("未绑定" + PLATFORM_NAMES[i]);
        }
        return reply("已绑定" + PLATFORM_NAMES[i]);
    }

    private Map<String, Object> bind(Req r, String platform, String openid) {
        User u = user(r);
        int i = platformIndex(platform);
        if (openid.isEmpty()) {
            throw bad(PLATFORM_NAMES[i] + "授权失败");
        }
        User owner = byOpenid(platform, openid);
        if (owner != null && owner != u) {
            throw bad("该" + PLATFORM_NAMES[i] + "已绑定其他账号");
        }
        String had = u.openids.get(platform);
        if (had != null && !had.equals(openid)) {
            throw bad("已绑定其他" + PLATFORM_NAMES[i] + "，请先解绑");
        }
        u.openids.put(platform, openid);
        return reply("绑定成功", userData(u, r.token, false));
    }

    private Map<String, Object> unBind(Req r) {
        User u = user(r);
        String platform = r.p("platform");
        int i = platformIndex(platform);
        String had = u.openids.get(platform);
        if (had == null) {
            throw bad("未绑定" + PLATFORM_NAMES[i]);
        }
        if (!had.equals(r.p("openid"))) {
            throw bad("绑定信息不符");
        }
        if (u.mobile.isEmpty() && u.openids.size() == 1) {
            throw bad("请先绑定手机号再解绑");
        }
        u.openids.remove(platform);
        return reply("解除绑定成功", userData(u, r.token, false));
    }

    // ---- DataManager.getSearchBooks: a title search with offset and count

    private Map<String, Object> searchBooks(Req r) {
        int start;
        int count;
        try {
            start = Integer.parseInt(r.p("start"));
            count = Integer.parseInt(r.p("count"));
        } catch (NumberFormatException e) {
            throw bad("start 和 count 应为整数");
        }
        if (start < 0 || count < 1) {
            throw bad("start 不能小于0，count 至少为1");
        }
        String name = r.p("name").toLowerCase();
        String tag = r.p("tag");
        List<Video> hits = byNewest();
        hits.removeIf(v -> !v.title.toLowerCase().contains(name)
                || !(tag.isEmpty() || tag.equals(v.cat) || tag.equals(categoryTitle(v.cat))));
        List<Map<String, Object>> books = new ArrayList<>();
        for (Video v : hits.subList(Math.min(start, hits.size()), Math.min(hits.size(), start + count))) {
            books.add(mapOf("id", v.video_id, "title", v.title));
        }
        Map<String, Object> m = reply("ok");
        m.put("count", books.size());
        m.put("total", hits.size());
        m.put("books", books);
        return m;
    }

    private String categoryTitle(String id) {
        return seed.categories.stream().filter(c -> c.id.equals(id)).map(c -> c.title).findFirst().orElse("");
    }

    // ---- users and tokens

    private User tokenUser(Req r) {
        String name = tokens.get(r.token);
        return name == null ? null : users.get(name);
    }

    private User user(Req r) {
        User u = tokenUser(r);
        if (u == null) {
            throw new Fail(2, NOT_LOGGED_IN);
        }
        return u;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private User byOpenid(String platform, String openid) {
        for (User u : users.values()) {
            if (openid.equals(u.openids.get(platform))) {
                return u;
            }
        }
        return null;
    }

    private User newUser(String nickname) {
        User u = new User();
        while (users.containsKey(String.valueOf(nextUsername))) {
            nextUsername++;
        }
        u.username = String.valueOf(nextUsername++);
        u.nickname = nickname;
        users.put(u.username, u);
        return u;
    }

    private String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String t = hex(b);
        tokens.put(t, u.username);
        return t;
    }

    private static String mobile(String m) {
        if (!m.matches("1\\d{10}")) {
            throw bad("手机号格式不正确");
        }
        return m;
    }

    static Map<String, Object> userData(User u, String token, boolean isNew) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("token", token);
        d.put("username", u.username);
        d.put("mobile", u.mobile);
        d.put("nickname", u.nickname);
        d.put("age", u.age);
        d.put("star_sign", u.star_sign);
        d.put("gender", u.gender);
        d.put("user_level", u.user_level);
        d.put("is_new", isNew);
        d.put("head_img", u.head_img);
        d.put("region", u.region);
        d.put("slogan", u.slogan);
        d.put("occupation", u.occupation);
        d.put("birthday", u.birthday);
        return d;
    }

    // ================================================================ files: placeholders and OSS storage

    /** What a GET of path answers: a placeholder cover, clip or work, or a stored upload; null if none. */
    private StoredObject media(String path) {
        String[] seg = path.split("/");
        if (path.matches("/media/cover/[^/]+\\.png") && videos.containsKey(stem(seg[3]))) {
            return new StoredObject(png(stem(seg[3])), "image/png");
        }
        if (path.matches("/media/clip/[^/]+\\.mp4") && videos.containsKey(stem(seg[3]))) {
            return new StoredObject(mp4("clip " + stem(seg[3])), "video/mp4");
        }
        if (path.matches("/media/work/\\d+\\.mp4")) {
            Work w = works.get(Integer.parseInt(stem(seg[3])));
            if (w == null || !w.done(System.currentTimeMillis())) {
                return null;
            }
            w.playNum++;
            return new StoredObject(mp4("work " + w.work_id + " " + w.video.video_id + " " + w.faceUrl), "video/mp4");
        }
        if (path.matches("/media/work/\\d+/step\\d+\\.png")) {
            Work w = works.get(Integer.parseInt(seg[3]));
            int step = Integer.parseInt(stem(seg[4]).substring(4));
            boolean ready = w != null && step >= 1 && step <= FACE_STEPS.length
                    && System.currentTimeMillis() >= w.stepEnd(step - 1);
            return ready ? new StoredObject(png("work" + w.work_id + "step" + step), "image/png") : null;
        }
        // A stored upload is served to any GET without a signature, unlike OSS, which refuses an
        // unsigned read of an object in a private bucket with 403.
        String key = findObject(path);
        return key == null ? null : objects.get(key);
    }

    private static String stem(String file) {
        int dot = file.lastIndexOf('.');
        return dot < 0 ? file : file.substring(0, dot);
    }

    /**
     * Stores a PUT from the OSS SDK. With a host-name endpoint such as http://localhost:8080/ the SDK 2.9.5
     * treats the host as the bucket's own domain (CNAME) and PUTs to /<key>. The object
     * is kept under the path it was PUT to and served back from it.
     */
    private void putObject(HttpExchange ex, String path) throws IOException {
        // Keys under media/ and the bare root are refused here with 405, while OSS accepts a PUT
        // of an object whose key begins with media/.
        if (path.startsWith("/media/") || path.equals("/")) {
            send(ex, 405, "text/plain", "read only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The body is stored without looking at any Authorization header or signature, unlike OSS,
        // which answers an unsigned PUT to a bucket that is not public-write with 403.
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        StoredObject o = new StoredObject(body, type == null || type.isEmpty() ? "application/octet-stream" : type);
        String md5;
        try {
            md5 = hex(MessageDigest.getInstance("MD5").digest(body)).toUpperCase();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        synchronized (this) {
            objects.put(path.replaceAll("^/+", ""), o);
        }
        byte[] id = new byte[12];
        random.nextBytes(id);
        ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", hex(id).toUpperCase());
        ex.sendResponseHeaders(200, -1);
        System.out.println("OSS PUT " + path + " (" + body.length + " bytes, Host " + ex.getRequestHeaders().getFirst("Host") + ")");
    }

    /** The stored key for a GET path: the path it was PUT to. */
    private String findObject(String path) {
        String key = path.replaceAll("^/+", "");
        return objects.containsKey(key) ? key : null;
    }

    /**
     * A URL the app sends back after an upload, made to load from this server: presignPublicObjectURL of SDK
     * 2.9.5 drops the endpoint's port ("http://localhost/<key>"), so a URL whose path names a stored object
     * becomes this server's own URL of it. Any other URL is kept as it is.
     */
    private String ownUrl(String url) {
        String key = url.isEmpty() ? null : findObject(pathOf(url));
        if (key == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(base);
        String[] parts = key.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            sb.append(i > 0 ? "/" : "").append(encode(parts[i]));
        }
        return sb.toString();
    }

    private static String pathOf(String url) {
        try {
            String p = new URI(url).getPath();
            return p == null ? "" : p;
        } catch (java.net.URISyntaxException e) {
            return "";
        }
    }

    /** A small solid-colour PNG (160x90), its colour taken from the name. */
    static byte[] png(String name) {
        int w = 160;
        int h = 90;
        int rgb = (name.hashCode() * 0x45d9f3b) | 0x404040;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /** Placeholder clip: an MP4 "ftyp" box followed by a "free" box naming what it stands for. */
    static byte[] mp4(String text) {
        byte[] note = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : new byte[][]{int4(24), "ftypisom".getBytes(StandardCharsets.US_ASCII), int4(0x200),
                "isommp41".getBytes(StandardCharsets.US_ASCII), int4(8 + note.length),
                "free".getBytes(StandardCharsets.US_ASCII), note}) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    // ================================================================ seed and model

    private void loadSeed() throws IOException {
        String where = System.getProperty("stub.seed");
        Path file = Paths.get(where != null ? where : "stubs/server/seed.json");
        if (where == null && !Files.exists(file)) {
            file = Paths.get("seed.json");
        }
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{host}", base);
        seed = gson.fromJson(text, Seed.class);
        for (Video v : seed.videos) {
            if (v.shi_id == null) {
                v.shi_id = v.video_id;
            }
            videos.put(v.video_id, v);
        }
        addRegions(seed.regions, 0);
        for (SeedUser s : seed.users) {
            User u = new User();
            u.username = s.username;
            u.mobile = s.mobile == null ? "" : s.mobile;
            u.nickname = s.nickname == null ? "用户" + s.username : s.nickname;
            u.gender = s.gender == null ? "0" : s.gender;
            u.pwdHash = s.pwd == null ? null : hash(s.pwd);
            if (s.birthday != null) {
                setBirthday(u, s.birthday);
            }
            users.put(u.username, u);
        }
    }

    private void addRegions(List<Region> list, int parent) {
        if (list == null) {
            return;
        }
        for (Region g : list) {
            g.parent = parent;
            regions.put(g.id, g);
            addRegions(g.children, g.id);
        }
    }

    static class Seed {
        List<Category> categories;
        List<Video> videos;
        List<Occupation> occupations;
        List<Region> regions;
        List<SeedUser> users = new ArrayList<>();
    }

    static class Category {
        String id;
        String title;
    }

    static class Occupation {
        int id;
        String name;
    }

    static class Region {
        int id;
        String name;
        List<Region> children;
        transient int parent;
    }

    static class SeedUser {
        String username;
        String mobile;
        String pwd;
        String nickname;
        String gender;
        String birthday;
    }

    /** One video; its fields are the reply's JSON keys (VideoItemBean.DataBean / RandomBean.DataBean), the last three extra. */
    static class Video {
        String video_id;
        String shi_id;
        String title;
        String cover;
        String video_file;
        String play_brief;
        String role_name;
        String film;
        String performer_name;
        int use_sum;
        int time_length;
        int usage;
        String cat;          // category id ("" for the demo clips)
        boolean bainian;     // a greeting video (getBainianVideo)
        boolean demo;        // a face-recording demo clip (getDisplay_video)

        int num() {
            return Integer.parseInt(video_id);
        }
    }

    static class User {
        String username;
        String mobile = "";
        String nickname = "";
        String age = "0";
        String star_sign = "未知";
        String gender = "0";
        String user_level = "0";
        String head_img = "";
        String region = "";
        String slogan = "";
        String occupation = "";
        String birthday = "";
        String pwdHash;
        String faceUrl;
        final Map<String, String> openids = new LinkedHashMap<>();   // platform -> openid
        final Set<String> shown = new HashSet<>();                   // random match: video ids already shown
    }

    static class Code {
        final String value;
        final String mobile;
        final long until;

        Code(String value, String mobile, long until) {
            this.value = value;
            this.mobile = mobile;
            this.until = until;
        }
    }

    static class Work {
        int work_id;
        String owner;
        Video video;
        String faceUrl;
        long started;
        int playNum;

        long stepEnd(int i) {
            return started + FACE_MILLIS * (i + 1) / FACE_STEPS.length;
        }

        boolean done(long now) {
            return now >= stepEnd(FACE_STEPS.length - 1);
        }
    }

    static class StoredObject {
        final byte[] bytes;
        final String type;

        StoredObject(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    // ================================================================ small helpers

    static Map<String, Object> mapOf(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String hash(String pwd) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
