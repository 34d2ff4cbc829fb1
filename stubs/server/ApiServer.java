/*
 * Stand-in for every server the app calls (api.*, sso.*, the two stats loggers, the ad server,
 * the update check and its APK): one small HTTP server, JDK only, state in memory. It routes by
 * path alone, whatever host the app named, and computes every reply from the request and its
 * state. Start it with `java stubs/server/ApiServer.java [port]` (default 8099): it prints its
 * base URL, which the app takes from the system property newsvideo.server. Tests start it
 * in-process on a free port with ApiServer.start(0).
 *
 * Paths:
 *   GET /logger.php   the stats loggers (co.stats and androidlog.stats hosts). A co log carries
 *                     its fields as URL-encoded JSON in "log"; an androidlog log carries them as
 *                     query parameters. Each log is kept by its ltype and printed. A request
 *                     line longer than 8192 characters is refused with 414, as a web server
 *                     would, and so is a "log" that is not JSON (400).
 *   GET /adclick.php  the ad click logger on the androidlog host: kept and printed like a log.
 *   GET /apk/NAME.apk[?size=N]  an APK download: N bytes (default 1 MiB) made from NAME, the same
 *                     for the same NAME and N. It honours Range (206 with Content-Range; an end
 *                     past the file is cut to its last byte; a start past it gives 416) and sends
 *                     Content-Length and Accept-Ranges, never gzip, at about 800 KB/s. Any other
 *                     name under /apk/ is missing (404).
 *   GET /track        an ad tracking ping: counted under its query.
 *   GET /Consultation/web.php?adlocation=P&...  the ad server: answers placement P as adSlots
 *                     says (by default an ad in the XML AdXmlParser reads), and keeps the request.
 *   GET /task/reward  a reward for a behavior (token, behavior, remark): each behavior pays its
 *                     golds a few times a day per user (status "2" once used up); result
 *                     {score, msg, do_next = rewards left today}.
 *   GET /normal/activity  the activity banner of a page (pageid) from the server's banner list;
 *                     no result when the page has none.
 *   GET /user/bindwx  binds the user (token) to the WeChat account of an auth code (code); the
 *                     first bind of a user pays result.get_golds 100, later binds 0.
 *   GET /channel/index  the home page's channels: result [{pageid, title}] from the server's
 *                     channel list.
 *   GET /task/index   the task page of the user (token): result [{type, ...}], the rows in order
 *                     (10 golds and balance, 20 a group title, 30 a task {title, desc, reward, done,
 *                     gotype, goid}, 40 a banner {title, gotype, goid}); a task is done once the
 *                     user's state says so.
 *   GET /related/disciplelist  the user's (token) apprentices ranked by the golds each earned
 *                     its master, ten a page (screen from 1): count, finish "1" on the last page.
 *   GET /share/help   the Q&A page (HTML).
 *   GET /user/bills   the user's gold (type 0) or money (type 1) bills, newest first, ten a
 *                     page older than maxid ("0": from the newest); result {golds, money,
 *                     gold_list | money_list}, maxid = the page's oldest id, finish "1" on the last.
 *   GET /pay/withdrawl  withdraws amount yuan to the user's WeChat: status 1 no user (token), 2
 *                     WeChat not bound, 3 not an amount, 4 more than the balance; 0 takes the
 *                     money and records the withdrawal and its money bill.
 *   GET /pay/history  the user's withdrawals, paged like /user/bills (maxid, finish); result
 *                     [{id, money, addtime, state}].
 *   GET /sns/oauth2/access_token, /sns/userinfo  WeChat's server: a code from the WeChat
 *                     stand-in ("<account>-<nonce>") gives the openid "o<account>", and the
 *                     openid its nickname.
 *   GET /new/api/get_imgcode  the sso captcha: a PNG of four digits (w, h, leftpadding) and a new
 *                     session cookie SSOSESSID that keeps it.
 *   GET /new/api/get_msgcode  an SMS code for mobile, once imgcode matches the session's captcha
 *                     (then used up) and sign is NetworkUtils.sign's: status "1" and msgid, or
 *                     status "0" and msgcode 102 (sign), 105 (mobile), 103 (captcha).
 *   GET /new/user/check_normal_login  username + msgid + vcode (the SMS code) log in, creating the
 *                     user on the first login: status "1", st (token), st_expire, userid; msgcode 10
 *                     for a wrong code.
 *   GET /new/thirdparty/authbind  WeChat login (third_uid = openid, third_uname): the user bound to
 *                     it or a new one; the same answer and mobile.
 *   GET /user/notify  after a login (token): result {invitecode, get_golds, task_show}; 100 golds
 *                     on the user's first notify, "" after.
 *   GET /user/index   the user (token): result {username, userimg, invitecode, golds, money (yuan),
 *                     phone, tudi_num, change_golds, weixin_banding "1"/"0"}; status "1" without
 *                     result for an unknown token.
 *   GET /user/avatar?id=ID  the user's avatar (PNG).
 *   GET /user/invite  an invite code (invitecode) for the user (token): the inviter gains an
 *                     apprentice, the user 200 golds; status "1" and msg otherwise.
 *   GET /update/check  the newest version: result {version, version_code, url (an APK under
 *                     /apk/), desc}.
 *   GET /stub/sms?mobile=M, /stub/captcha  the last SMS code sent to M and the last captcha, as
 *                     the user would read them.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    static final int MAX_REQUEST_LINE = 8192;

    private final HttpServer server;
    /** The logs received, by ltype. */
    public final Map<String, List<Map<String, Object>>> logs = new ConcurrentHashMap<>();
    /** How often each refused request line arrived. */
    public final Map<String, Integer> refused = new ConcurrentHashMap<>();
    /** The Range header of each APK request, in order ("" for none). */
    public final List<String> apkRanges = new CopyOnWriteArrayList<>();
    /** The tracking pings received, by their query. */
    public final Map<String, Integer> pings = new ConcurrentHashMap<>();
    /** The app's users, by id. */
    public final Map<String, User> users = new ConcurrentHashMap<>();

    /** A user as the server keeps one; its token is the session the app sends as "token". */
    public static final class User {
        public final String id;
        public final String mobile;
        public String token;
        public String name;
        public String inviteCode;
        public int golds;
        public int money;
        public String wxOpenid;
        /** The id of the user whose invite code this one entered. */
        public String invitedBy;
        /** Whether /user/notify has paid the first-login reward. */
        public boolean notified;
        /** The users who entered this one's invite code; devoteGolds is what a user earned its master. */
        public final List<User> apprentices = new CopyOnWriteArrayList<>();
        public int devoteGolds;
        /** Gold and money bills and withdrawals, oldest first; a row's id is its place from 1. */
        public final List<Map<String, Object>> goldBills = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> moneyBills = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> withdrawals = new CopyOnWriteArrayList<>();

        /** Records a change of golds or of money (fen) with its reason in the bills. */
        public synchronized void bill(boolean ofMoney, int amount, String remark) {
            List<Map<String, Object>> bills = ofMoney ? moneyBills : goldBills;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(bills.size() + 1));
            row.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
            row.put(ofMoney ? "money" : "golds", ofMoney ? yuan(amount) : String.valueOf(amount));
            row.put("remark", remark);
            bills.add(row);
        }

        User(String id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }
    }

    /** Creates a user with a fresh token. */
    public User newUser(String mobile) {
        User user = new User(String.valueOf(10001 + users.size()), mobile);
        user.token = "st" + Long.toHexString(new Random().nextLong());
        user.name = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        // six characters, as the app's invite code screen takes them
        user.inviteCode = Integer.toString(Integer.parseInt(user.id) * 37 + 60466176, 36).toUpperCase();
        users.put(user.id, user);
        return user;
    }

    /** The user whose token the request carries, or null. */
    User user(Map<String, String> params) {
        String token = params.get("token");
        for (User user : users.values()) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer apiServer = new ApiServer(port);
        // The download SDK sends no Range to a URL that holds "56" (a video site's name), so a
        // free port is chosen again until it has none.
        while (port == 0 && apiServer.baseUrl().contains("56")) {
            apiServer.stop();
            apiServer = new ApiServer(0);
        }
        return apiServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Waits up to ten seconds for the first log of the type, or throws. */
    public Map<String, Object> awaitLog(String ltype) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<Map<String, Object>> received = logs.get(ltype);
            if (received != null && !received.isEmpty()) {
                return received.get(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + ltype + " log arrived");
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println(apiServer.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String line = path + (query == null ? "" : "?" + query);
            if (line.length() > MAX_REQUEST_LINE) {
                refuse(exchange, line, 414);
                return;
            }
            Map<String, String> params = parseQuery(query);
            switch (path) {
                case "/logger.php":
                case "/adclick.php":
                    logger(exchange, line, params);
                    break;
                case "/track":
                    pings.merge(query == null ? "" : query, 1, Integer::sum);
                    reply(exchange, 200, "ok");
                    break;
                // dialogs: rewards, banners, WeChat bind
                case "/task/reward":
                    reward(exchange, params);
                    break;
                case "/normal/activity":
                    Map<String, Object> banner = banners.get(params.getOrDefault("pageid", ""));
                    if (banner != null) {
                        banner = new LinkedHashMap<>(banner);
                        banner.put("img", baseUrl() + banner.get("img"));
                    }
                    replyJson(exchange, dialogsReply("0", "", banner));
                    break;
                case "/user/bindwx":
                    bindWx(exchange, params);
                    break;
                case "/sns/oauth2/access_token":
                case "/sns/userinfo":
                    wxApi(exchange, path, params);
                    break;
                // login, invite code, account, settings
                case "/new/api/get_imgcode":
                    captcha(exchange, params);
                    break;
                case "/new/api/get_msgcode":
                    smsCode(exchange, params);
                    break;
                case "/new/user/check_normal_login":
                    smsLogin(exchange, params);
                    break;
                case "/new/thirdparty/authbind":
                    authBind(exchange, params);
                    break;
                case "/user/notify":
                    loginNotify(exchange, params);
                    break;
                case "/user/index":
                    userIndex(exchange, params);
                    break;
                case "/user/avatar":
                    avatar(exchange, params);
                    break;
                case "/user/invite":
                    invite(exchange, params);
                    break;
                case "/update/check":
                    replyJson(exchange, dialogsReply("0", "", Map.of("version", newestVersion, "version_code", newestVersion.replace(".", ""),
                            "url", baseUrl() + "/apk/newsvideo_" + newestVersion + ".apk?size=409600", "desc", "修复已知问题")));
                    break;
                case "/stub/sms":
                    reply(exchange, 200, lastSms.getOrDefault(params.getOrDefault("mobile", ""), ""));
                    break;
                case "/stub/captcha":
                    reply(exchange, 200, String.valueOf(lastCaptcha));
                    break;
                // apprentice, Q&A, wallet, withdraw
                case "/related/disciplelist":
                    disciples(exchange, params);
                    break;
                case "/share/help":
                    help(exchange);
                    break;
                case "/user/bills":
                case "/pay/history":
                    records(exchange, path, params);
                    break;
                case "/pay/withdrawl":
                    withdraw(exchange, params);
                    break;
                // main screen: channels, tasks
                case "/channel/index":
                    replyJson(exchange, dialogsReply("0", "", channels));
                    break;
                case "/task/index":
                    tasks(exchange, params);
                    break;
                // ads
                case "/Consultation/web.php":
                    ad(exchange, params);
                    break;
                default:
                    if (path.startsWith("/apk/") && path.endsWith(".apk")) {
                        apk(exchange, path.substring(5), params.get("size"));
                    } else {
                        reply(exchange, 404, "not found");
                    }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private void logger(HttpExchange exchange, String line, Map<String, String> params) throws IOException {
        Map<String, Object> entry = new LinkedHashMap<>(params);
        if (params.containsKey("log")) {
            try {
                entry.put("log", Json.parse(params.get("log")));
            } catch (IllegalArgumentException e) {
                refuse(exchange, line, 400);
                return;
            }
        }
        String ltype = params.get("ltype");
        if (ltype == null) {
            refuse(exchange, line, 400);
            return;
        }
        logs.computeIfAbsent(ltype, k -> new CopyOnWriteArrayList<>()).add(entry);
        System.out.println("log " + ltype + " " + entry);
        reply(exchange, 200, "ok");
    }

    /** The bytes of an APK as /apk/ serves them. */
    public static byte[] apkBytes(String name, int size) {
        byte[] bytes = new byte[size];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private void apk(HttpExchange exchange, String name, String size) throws IOException {
        byte[] bytes = apkBytes(name, size == null ? 1 << 20 : Integer.parseInt(size));
        String range = exchange.getRequestHeaders().getFirst("Range");
        apkRanges.add(range == null ? "" : range);
        int start = 0;
        int end = bytes.length - 1;
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        boolean ranged = m.matches();
        if (ranged) {
            start = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Integer.parseInt(m.group(2)));
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                reply(exchange, 416, "");
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(ranged ? 206 : 200, end + 1 - start);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = start; at <= end; at += 16384) {
                out.write(bytes, at, Math.min(16384, end + 1 - at));
                out.flush();
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the download (a pause)
        }
    }

    private void refuse(HttpExchange exchange, String line, int code) throws IOException {
        refused.merge(line, 1, Integer::sum);
        reply(exchange, code, "refused");
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void replyJson(HttpExchange exchange, Object body) throws IOException {
        reply(exchange, 200, Json.write(body));
    }

    // ---- dialogs: rewards, banners, WeChat bind ----

    /** The golds and times a day of a rewarded behavior; others pay 10 once a day. */
    private static final Map<String, int[]> REWARDS = Map.of("shareInvite", new int[] {20, 3}, "withdrawal", new int[] {50, 1});
    /** The rewards paid, by user, behavior and day. */
    public final Map<String, Integer> rewards = new ConcurrentHashMap<>();
    /** The activity banners, by page id. */
    public final Map<String, Map<String, Object>> banners = new ConcurrentHashMap<>(Map.of(
            "1", banner("1", "1", "新手福利", "2", "", "http://api.newsapp.example/active/newbie.html"),
            "2", banner("2", "2", "邀请好友赚金币", "3", "106", ""),
            "3", banner("3", "3", "收徒攻略", "2", "", "http://api.newsapp.example/active/prentice.html")));
    /** The users who got the WeChat bind reward. */
    private final java.util.Set<String> wxBindRewarded = ConcurrentHashMap.newKeySet();

    private static Map<String, Object> dialogsReply(String status, String msg, Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("msg", msg);
        reply.put("requestid", Long.toHexString(System.nanoTime()));
        if (result != null) {
            reply.put("result", result);
        }
        return reply;
    }

    private static Map<String, Object> banner(String id, String pageId, String title, String gotype, String goId, String url) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("id", id);
        banner.put("title", title);
        banner.put("description", title);
        banner.put("type", "1");
        banner.put("pageid", pageId);
        banner.put("gotype", gotype);
        banner.put("goinfo", Map.of("id", goId, "url", url));
        banner.put("img", "/img/active" + id + ".png");
        banner.put("show_type", "1");
        banner.put("show_rate", "1");
        banner.put("start_time", "0");
        banner.put("end_time", "4102444800");
        return banner;
    }

    private void reward(HttpExchange exchange, Map<String, String> params) throws IOException {
        User user = user(params);
        if (user == null) {
            replyJson(exchange, dialogsReply("1", "请先登录", null));
            return;
        }
        String behavior = params.getOrDefault("behavior", "");
        int[] rule = REWARDS.getOrDefault(behavior, new int[] {10, 1});
        String key = user.id + "/" + behavior + "/" + java.time.LocalDate.now();
        Map<String, Object> result = new LinkedHashMap<>();
        synchronized (rewards) {
            int paid = rewards.getOrDefault(key, 0);
            if (paid >= rule[1]) {
                result.put("score", "0");
                result.put("do_next", "0");
                replyJson(exchange, dialogsReply("2", "今日奖励已领完", result));
                return;
            }
            rewards.put(key, paid + 1);
            user.golds += rule[0];
            user.bill(false, rule[0], "完成任务奖励");
            result.put("score", String.valueOf(rule[0]));
            result.put("msg", "完成任务奖励已到账");
            result.put("do_next", String.valueOf(rule[1] - paid - 1));
        }
        replyJson(exchange, dialogsReply("0", "", result));
    }

    private void bindWx(HttpExchange exchange, Map<String, String> params) throws IOException {
        User user = user(params);
        String openid = wxOpenid(params.get("code"));
        if (user == null || openid == null) {
            replyJson(exchange, dialogsReply("1", user == null ? "请先登录" : "授权码无效", null));
            return;
        }
        for (User other : users.values()) {
            if (other != user && openid.equals(other.wxOpenid)) {
                replyJson(exchange, dialogsReply("2", "该微信已绑定其他帐号", null));
                return;
            }
        }
        user.wxOpenid = openid;
        int golds = wxBindRewarded.add(user.id) ? 100 : 0;
        user.golds += golds;
        if (golds > 0) {
            user.bill(false, golds, "绑定微信奖励");
        }
        replyJson(exchange, dialogsReply("0", "绑定成功", Map.of("get_golds", String.valueOf(golds))));
    }

    /** The openid of the WeChat account whose sign-in code ("<account>-<nonce>") is given, or null. */
    public static String wxOpenid(String code) {
        int dash = code == null ? -1 : code.indexOf('-');
        return dash > 0 ? "o" + code.substring(0, dash) : null;
    }

    /** WeChat's server: the sign-in code for a token and the openid, the openid for a nickname. */
    private void wxApi(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        // Unlike WeChat's server, this one never checks appid, secret or grant_type, lets a code
        // be exchanged more than once, and leaves refresh_token and scope out of the token reply.
        String openid = path.endsWith("/access_token") ? wxOpenid(params.get("code")) : params.get("openid");
        if (openid == null || path.endsWith("/userinfo") && !("at" + openid).equals(params.get("access_token"))) {
            replyJson(exchange, Map.of("errcode", 40029, "errmsg", "invalid code or token"));
        } else if (path.endsWith("/access_token")) {
            replyJson(exchange, Map.of("access_token", "at" + openid, "expires_in", 7200, "openid", openid));
        } else {
            // WeChat's userinfo also gives sex, province, city, country, headimgurl and privilege.
            // This one gives only openid and nickname.
            replyJson(exchange, Map.of("openid", openid, "nickname", "微信用户" + openid.substring(Math.max(1, openid.length() - 4))));
        }
    }

    // ---- login, invite code, account, settings ----

    /** The newest version the update check offers. */
    public volatile String newestVersion = "1.0.5";
    /** The captcha of each sso session (cookie SSOSESSID), the last captcha, the last SMS code of each mobile. */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    public volatile String lastCaptcha;
    public final Map<String, String> lastSms = new ConcurrentHashMap<>();
    /** The SMS codes sent, by message id: {mobile, code}. */
    private final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    /** The lit segments (bit 0 top, clockwise, bit 6 middle) of each digit as the captcha draws it. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static Map<String, Object> ssoFailure(String msgcode, String msg) {
        return Map.of("status", "0", "msgcode", msgcode, "msg", msg);
    }

    /** Whether the request carries the signature NetworkUtils.sign makes: md5 of the sorted k=v pairs. */
    static boolean signed(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new java.util.TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new java.math.BigInteger(1, md5)).equals(params.get("sign"));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String session(HttpExchange exchange) {
        Matcher m = Pattern.compile("SSOSESSID=(\\w+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
        return m.find() ? m.group(1) : "";
    }

    private static void replyPng(HttpExchange exchange, java.awt.image.BufferedImage image) throws IOException {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** A new session (Set-Cookie) with a four-digit captcha, drawn w x h px as seven-segment digits. */
    private void captcha(HttpExchange exchange, Map<String, String> params) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        captchas.put(session, code);
        lastCaptcha = code;
        System.out.println("captcha " + code);
        exchange.getResponseHeaders().set("Set-Cookie", "SSOSESSID=" + session + "; Path=/");
        int w = Integer.parseInt(params.getOrDefault("w", "95").replace("px", ""));
        int h = Integer.parseInt(params.getOrDefault("h", "43").replace("px", ""));
        int pad = Integer.parseInt(params.getOrDefault("leftpadding", "10").replace("px", ""));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(new java.awt.Color(0x2050a0));
        int cell = (w - 2 * pad) / 4, dw = cell * 2 / 3, dh = h * 2 / 3, half = dh / 2, t = 3, y = h / 6;
        for (int i = 0; i < 4; i++) {
            int x = pad + i * cell, lit = SEGMENTS[code.charAt(i) - '0'];
            int[][] segments = {{x, y, dw, t}, {x + dw - t, y, t, half}, {x + dw - t, y + half, t, half},
                    {x, y + dh - t, dw, t}, {x, y + half, t, half}, {x, y, t, half}, {x, y + half - 1, dw, t}};
            for (int s = 0; s < 7; s++) {
                if ((lit >> s & 1) != 0) {
                    g.fillRect(segments[s][0], segments[s][1], segments[s][2], segments[s][3]);
                }
            }
        }
        replyPng(exchange, image);
    }

    /** Sends a six-digit SMS code to the mobile once the session's captcha (used up here) matches. */
    private void smsCode(HttpExchange exchange, Map<String, String> params) throws IOException {
        String mobile = params.getOrDefault("mobile", "");
        if (!signed(params)) {
            replyJson(exchange, ssoFailure("102", "签名错误"));
        } else if (!mobile.matches("1\\d{10}")) {
            replyJson(exchange, ssoFailure("105", "手机号格式错误"));
        } else if (!params.getOrDefault("imgcode", "").equals(captchas.remove(session(exchange)))) {
            replyJson(exchange, ssoFailure("103", "图片验证码错误"));
        } else {
            String code = String.format("%06d", random.nextInt(1000000));
            String msgid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            smsCodes.put(msgid, new String[] {mobile, code});
            lastSms.put(mobile, code);
            System.out.println("sms " + mobile + " " + code);
            replyJson(exchange, Map.of("status", "1", "msgid", msgid));
        }
    }

    private static Map<String, Object> signedIn(User user) {
        return Map.of("status", "1", "st", user.token, "userid", user.id, "mobile", user.mobile,
                "st_expire", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 86400));
    }

    /** Logs in with the SMS code of a message id (used up here); the first login creates the user. */
    private synchronized void smsLogin(HttpExchange exchange, Map<String, String> params) throws IOException {
        String[] sent = smsCodes.get(params.getOrDefault("msgid", ""));
        if (!signed(params)) {
            replyJson(exchange, ssoFailure("102", "签名错误"));
        } else if (sent == null || !sent[0].equals(params.get("username")) || !sent[1].equals(params.get("vcode"))) {
            replyJson(exchange, ssoFailure("10", "验证码错误"));
        } else {
            smsCodes.remove(params.get("msgid"));
            User user = users.values().stream().filter(u -> sent[0].equals(u.mobile)).findFirst().orElseGet(() -> newUser(sent[0]));
            replyJson(exchange, signedIn(user));
        }
    }

    /** Logs in with a WeChat account (third_uid = openid): the user bound to it, or a new one. */
    private synchronized void authBind(HttpExchange exchange, Map<String, String> params) throws IOException {
        String openid = params.getOrDefault("third_uid", "");
        if (!signed(params) || openid.isEmpty()) {
            replyJson(exchange, ssoFailure("102", "参数错误"));
            return;
        }
        User user = users.values().stream().filter(u -> openid.equals(u.wxOpenid)).findFirst().orElse(null);
        if (user == null) {
            user = newUser("");
            user.name = params.getOrDefault("third_uname", user.name);
            user.wxOpenid = openid;
        }
        replyJson(exchange, signedIn(user));
    }

    /** After a login: the user's invite code, and 100 golds on the first one. */
    private void loginNotify(HttpExchange exchange, Map<String, String> params) throws IOException {
        User user = user(params);
        if (user == null) {
            replyJson(exchange, dialogsReply("1", "登录已失效", null));
            return;
        }
        boolean first = !user.notified;
        user.notified = true;
        if (first) {
            user.golds += 100;
            user.bill(false, 100, "新用户登录奖励");
        }
        replyJson(exchange, dialogsReply("0", "", Map.of("invitecode", user.inviteCode, "get_golds", first ? "100" : "",
                "task_show", first ? "新用户登录奖励已到账" : "")));
    }

    /** The user's account: every field UserInfoApiImpl reads; money is kept in fen and sent in yuan. */
    private void userIndex(HttpExchange exchange, Map<String, String> params) throws IOException {
        User user = user(params);
        if (user == null) {
            replyJson(exchange, dialogsReply("1", "登录已失效", null));
            return;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("username", user.name);
        result.put("userimg", baseUrl() + "/user/avatar?id=" + user.id);
        result.put("invitecode", user.inviteCode);
        result.put("golds", String.valueOf(user.golds));
        result.put("money", String.format("%.2f", user.money / 100.0));
        result.put("phone", user.mobile);
        result.put("tudi_num", String.valueOf(user.apprentices.size()));
        result.put("change_golds", "0");
        result.put("weixin_banding", user.wxOpenid == null ? "0" : "1");
        Map<String, Object> reply = dialogsReply("0", "", result);
        reply.put("token", user.token);
        replyJson(exchange, reply);
    }

    /** A user's avatar: a disc in a colour of its own. */
    private void avatar(HttpExchange exchange, Map<String, String> params) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(params.getOrDefault("id", "").hashCode() | 0x404040));
        g.fillOval(0, 0, 64, 64);
        replyPng(exchange, image);
    }

    /** An invite code (invitecode) entered by the user (token): the inviter gets an apprentice, the user 200 golds. */
    private synchronized void invite(HttpExchange exchange, Map<String, String> params) throws IOException {
        User user = user(params);
        String code = params.getOrDefault("invitecode", "");
        User inviter = users.values().stream().filter(u -> code.equalsIgnoreCase(u.inviteCode)).findFirst().orElse(null);
        String error = user == null ? "请先登录" : inviter == null ? "邀请码不存在" : inviter == user ? "不能填写自己的邀请码"
                : user.invitedBy != null ? "您已经填写过邀请码" : null;
        if (error != null) {
            replyJson(exchange, dialogsReply("1", error, null));
            return;
        }
        inviter.apprentices.add(user);
        user.invitedBy = inviter.id;
        user.golds += 200;
        user.bill(false, 200, "填写邀请码");
        replyJson(exchange, dialogsReply("0", "邀请成功", Map.of("username", inviter.name, "task_id", "invite", "get_golds", "200",
                "new_golds", String.valueOf(user.golds), "do_next", "0", "task_show", "填写邀请码奖励已到账")));
    }

    // ---- apprentice, Q&A, wallet, withdraw ----

    /** Rows a page of the apprentice, bill and withdrawal lists. */
    static final int PAGE = 10;

    /** Money (held in fen) as yuan text, e.g. 1250 as "12.50" and -500 as "-5.00". */
    public static String yuan(int fen) {
        return String.format("%.2f", fen / 100.0);
    }

    private void disciples(HttpExchange exchange, Map<String, String> params) throws IOException {
        User user = user(params);
        if (user == null) {
            replyJson(exchange, dialogsReply("1", "请先登录", null));
            return;
        }
        List<User> ranked = new ArrayList<>(user.apprentices);
        ranked.sort((a, b) -> b.devoteGolds - a.devoteGolds);
        int screen = Math.max(1, Integer.parseInt(params.getOrDefault("screen", "1")));
        List<Object> result = new ArrayList<>();
        for (int i = (screen - 1) * PAGE; i < Math.min(screen * PAGE, ranked.size()); i++) {
            result.add(Map.of("username", ranked.get(i).name, "userimg", "", "devote_golds", String.valueOf(ranked.get(i).devoteGolds)));
        }
        Map<String, Object> reply = dialogsReply("0", "", null);
        reply.put("screen", String.valueOf(screen));
        reply.put("count", String.valueOf(ranked.size()));
        reply.put("finish", screen * PAGE >= ranked.size() ? "1" : "0");
        reply.put("result", result);
        replyJson(exchange, reply);
    }

    private static void help(HttpExchange exchange) throws IOException {
        byte[] page = ("<html><head><meta charset=\"utf-8\"><title>常见问题</title></head><body>"
                + "<h3>金币怎么赚？</h3><p>阅读资讯、完成任务、邀请好友都能赚金币。</p>"
                + "<h3>怎么收徒？</h3><p>把邀请码分享给好友，好友填写后成为你的徒弟，徒弟赚金币你也有奖励。</p>"
                + "<h3>怎么提现？</h3><p>绑定微信后在提现页选择金额，审核通过后2-5个工作日到账。</p>"
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    /** A page of bills (/user/bills) or withdrawals (/pay/history), newest first, older than maxid. */
    private void records(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        User user = user(params);
        if (user == null) {
            replyJson(exchange, dialogsReply("1", "请先登录", null));
            return;
        }
        boolean bills = path.equals("/user/bills");
        boolean ofMoney = "1".equals(params.get("type"));
        List<Map<String, Object>> rows = !bills ? user.withdrawals : ofMoney ? user.moneyBills : user.goldBills;
        int maxId = Integer.parseInt(params.getOrDefault("maxid", "0"));
        int end = maxId <= 0 ? rows.size() : Math.min(maxId - 1, rows.size());
        int start = Math.max(0, end - PAGE);
        List<Map<String, Object>> page = new ArrayList<>(rows.subList(start, end));
        java.util.Collections.reverse(page);
        Map<String, Object> reply = dialogsReply("0", "", null);
        reply.put("maxid", String.valueOf(start + 1));
        reply.put("finish", start == 0 ? "1" : "0");
        if (bills) {
            reply.put("nowtoken", "");
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("golds", String.valueOf(user.golds));
            result.put("money", yuan(user.money));
            result.put(ofMoney ? "money_list" : "gold_list", page);
            reply.put("result", result);
        } else {
            reply.put("result", page);
        }
        replyJson(exchange, reply);
    }

    private void withdraw(HttpExchange exchange, Map<String, String> params) throws IOException {
        User user = user(params);
        int fen;
        try {
            fen = (int) Math.round(Double.parseDouble(params.getOrDefault("amount", "")) * 100);
        } catch (NumberFormatException e) {
            fen = 0;
        }
        String status = user == null ? "1" : user.wxOpenid == null ? "2" : fen <= 0 ? "3" : "4";
        if (status.equals("4")) {
            synchronized (user) {
                if (user.money >= fen) {
                    user.money -= fen;
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", String.valueOf(user.withdrawals.size() + 1));
                    row.put("money", yuan(fen));
                    row.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
                    row.put("state", "审核中");
                    user.withdrawals.add(row);
                    user.bill(true, -fen, "提现");
                    status = "0";
                }
            }
        }
        replyJson(exchange, dialogsReply(status, status.equals("0") ? "提现申请已提交" : "提现失败", null));
    }

    // ---- main screen: channels, tasks ----

    /** The channels of the home page, in order. */
    public final List<Map<String, String>> channels = new CopyOnWriteArrayList<>(List.of(
            Map.of("pageid", "1", "title", "推荐"), Map.of("pageid", "2", "title", "视频"),
            Map.of("pageid", "3", "title", "搞笑"), Map.of("pageid", "4", "title", "娱乐")));

    /**
     * The task page of the user (token): the golds and balance, a banner, and the tasks with the
     * golds each pays, done once the user's state says so (WeChat bound; today's rewards of the
     * behavior paid out).
     */
    private void tasks(HttpExchange exchange, Map<String, String> params) throws IOException {
        User user = user(params);
        String today = "/" + java.time.LocalDate.now();
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(Map.of("type", 10, "golds", user == null ? "--" : String.valueOf(user.golds),
                "money", user == null ? "--" : yuan(user.money)));
        items.add(Map.of("type", 40, "title", "邀请好友赚金币", "gotype", "3", "goid", "106"));
        items.add(Map.of("type", 20, "title", "新手任务"));
        items.add(task("绑定微信", "绑定后可提现到微信", 100, user != null && user.wxOpenid != null, "104"));
        items.add(Map.of("type", 20, "title", "日常任务"));
        items.add(task("分享邀请", "分享邀请链接给好友", REWARDS.get("shareInvite")[0],
                user != null && rewards.getOrDefault(user.id + "/shareInvite" + today, 0) >= REWARDS.get("shareInvite")[1], "106"));
        items.add(task("提现", "余额满1元即可提现", REWARDS.get("withdrawal")[0],
                user != null && rewards.containsKey(user.id + "/withdrawal" + today), "109"));
        replyJson(exchange, dialogsReply("0", "", items));
    }

    private static Map<String, Object> task(String title, String desc, int golds, boolean done, String page) {
        return Map.of("type", 30, "title", title, "desc", desc, "reward", String.valueOf(golds), "done", done, "gotype", "3", "goid", page);
    }

    // ---- ads ----

    /**
     * What each ad placement answers: "ad" (the default) an ad with a small picture, "big" one
     * with a large picture that fills the card, "sdk" the slot handed to the GDT SDK, "none" an
     * ad without title or picture, or a no-ad answer sent as it is ("5", "1", "", "No Add url.").
     */
    public final Map<String, String> adSlots = new ConcurrentHashMap<>();
    /** The ad requests received, in order. */
    public final List<Map<String, String>> adRequests = new CopyOnWriteArrayList<>();

    private void ad(HttpExchange exchange, Map<String, String> params) throws IOException {
        adRequests.add(params);
        String slot = params.getOrDefault("adlocation", "");
        String answer = adSlots.getOrDefault(slot, "ad");
        String head = "<root><req_id>" + adRequests.size() + "</req_id><etc>" + slot + "</etc>";
        if (answer.equals("sdk")) {
            answer = head + "<sdk>gdt</sdk></root>";
        } else if (answer.equals("none")) {
            answer = head + "<adid>" + slot + "</adid></root>";
        } else if (answer.equals("ad") || answer.equals("big")) {
            String base = baseUrl();
            answer = head + "<adid>" + slot + "</adid><title>广告 " + slot + "</title><desc>" + slot + " 的广告</desc>"
                    + "<image>" + base + "/img/" + slot + ".png</image>"
                    + (answer.equals("big") ? "<image2>" + base + "/img/" + slot + "_big.png</image2><type>1</type>" : "<type>0</type>")
                    + "<target>" + base + "/ad/" + slot + "</target><logo></logo>"
                    + "<pv priority=\"1\" time=\"0\">" + base + "/track?pv=" + slot + "</pv>"
                    + "<click priority=\"1\">" + base + "/track?click=" + slot + "</click></root>";
        }
        reply(exchange, 200, answer);
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers doubles. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        /** Writes maps, lists, strings, numbers, booleans and null as JSON. */
        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return sb.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object item : (List<?>) value) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(item));
                }
                return sb.append(']').toString();
            }
            if (value instanceof String) {
                StringBuilder sb = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return sb.append('"').toString();
            }
            return String.valueOf(value);
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json.pos != text.length()) {
                throw new IllegalArgumentException("trailing text at " + json.pos);
            }
            return value;
        }

        private Object value() {
            skipSpace();
            if (pos >= text.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                skipSpace();
                if (peek('}')) {
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    map.put(key, value());
                    skipSpace();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                skipSpace();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    skipSpace();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            try {
                return Double.valueOf(text.substring(start, pos));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad value at " + start);
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (pos < text.length() && text.charAt(pos) != '"') {
                char c = text.charAt(pos++);
                if (c == '\\' && pos < text.length()) {
                    char e = text.charAt(pos++);
                    if (e == 'u' && pos + 4 <= text.length()) {
                        c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                        pos += 4;
                    } else {
                        c = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e;
                    }
                }
                sb.append(c);
            }
            expect('"');
            return sb.toString();
        }

        private boolean peek(char c) {
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw new IllegalArgumentException("expected " + c + " at " + pos);
            }
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
