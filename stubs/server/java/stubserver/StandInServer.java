// Stand-in for the reading app's backend service (the API host behind Consts.getFinalApi()), for
// tests and local runs on loopback. Not the real backend: JDK HTTP server + gson, in-memory state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * The app's backend on 127.0.0.1 and a free port. Every JSON answer is the app's envelope
 * {code, success, message, count, data}; rule failures are HTTP error statuses, except where the
 * app checks a code itself (isLogin 300, posts/like 403, mobileBind 706).
 * <pre>
 *   StandInServer server = StandInServer.start();
 *   Consts.setFinalApi(server.baseUrl());
 *   ...
 *   server.stop();
 * </pre>
 */
public final class StandInServer {

    private static final String SEED = "/stubserver/seed.json";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String baseUrl;
    private Store store;
    private boolean stopped;
    private final Gson gson = new Gson();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private StandInServer() throws IOException {
        // Port 0 lets the system pick a free port, and binding to the loopback address keeps the
        // server reachable from this machine only. All state lives in memory and is gone after
        // stop().
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = seeded();
        // Every path comes to handle(). The cached pool runs exchanges on parallel threads, so
        // store access is serialized by synchronizing on the Store object.
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts a server with the seed data on a free loopback port. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.http.start();
        return s;
    }

    /** Back to the seed data, as a freshly started server. */
    public synchronized void reset() throws IOException {
        // The images cache is kept: image() depends only on the name, so a cached picture is the
        // same one it would draw again.
        store = seeded();
        files.clear();
        fileTypes.clear();
    }

    private Store seeded() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(SEED)) {
            if (in == null) throw new IOException("seed data not on the classpath: " + SEED);
            // Each ${base} in the seed text becomes this server's URL, so seeded image and file
            // links point back to it.
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${base}", baseUrl);
            return new Store(gson.fromJson(text, Store.Seed.class));
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start();
        System.out.println(s.baseUrl());
    }

    // ---- test controls (what happens outside the app in real life) ----

    /** The last SMS code issued to this mobile by /user/verifyCode, or null. */
    public String smsCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    /** Scanning the login QR shown on a device: confirms it as this user, so /user/isLogin answers 200. */
    public void confirmQrLogin(String deviceCode, String uid) {
        synchronized (store) {
            // This fails when no /user/qrCode call made a QR for the device, or when the QR was
            // already confirmed, because the pending entry is removed here.
            if (store.pendingQr.remove(deviceCode) == null) throw new IllegalStateException("no login QR for " + deviceCode);
            if (store.viewer(uid) == null) throw new IllegalArgumentException("unknown uid " + uid);
            store.devices.put(deviceCode, uid);
        }
    }

    /** An earlier login on this device: /user/isLogin answers with this user. */
    public void bindDevice(String deviceCode, String uid) {
        synchronized (store) {
            if (store.viewer(uid) == null) throw new IllegalArgumentException("unknown uid " + uid);
            store.devices.put(deviceCode, uid);
        }
    }

    /** Review passes: a recording under review (CHECK) becomes public (NORMAL). */
    public void approveRead(String readId) {
        synchronized (store) {
            store.approve(readId);
        }
    }

    /** Id of this user's most recent order, or null. */
    public String latestOrderId(String uid) {
        synchronized (store) {
            String last = null;
            for (Store.Order o : store.orders.values()) if (o.uid.equals(uid)) last = o.id;
            return last;
        }
    }

    /** Payment arrives: the order becomes SUCCESS and the user's VIP time is extended. */
    public void markOrderPaid(String orderId) {
        synchronized (store) {
            store.markPaid(store.order(orderId));
        }
    }

    /** Scanning the WeChat bind QR from /user/bindWxQrCode with a WeChat account. */
    public void bindWeChat(String uid, String openId, String wechatName) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            u.openId = openId;
            u.unionId = openId;
            u.wechatName = wechatName;
        }
    }

    /** All campaigns end: /activity/list answers an empty list. */
    public void endEvents() {
        synchronized (store) {
            store.events.clear();
        }
    }

    /** What the app reported to /userEvent/enter and /userEvent, oldest first, as "path action". */
    public List<String> userEvents() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (JsonObject e : store.userEvents)
                out.add(e.get("path").getAsString() + (e.get("action").isJsonNull() ? "" : " " + e.get("action").getAsString()));
            return out;
        }
    }

    // ---- HTTP plumbing ----

    static final class Req {
        String method, path, uid, channel;
        Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        JsonObject json;
        byte[] body;
        String contentType;

        String p(String key) {
            String v = Store.str(json, key);
            if (v == null) v = form.get(key);
            return v != null ? v : query.get(key);
        }

        int num(String key, int def) {
            String v = p(key);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        String tail(String prefix) {
            return path.substring(prefix.length());
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod();
            q.path = ex.getRequestURI().getPath();
            q.uid = ex.getRequestHeaders().getFirst("uid");
            q.channel = ex.getRequestHeaders().getFirst("channelCode");
            // String.valueOf turns a missing header into the text "null", so the contains() checks
            // never meet null.
            q.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            q.body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery(), q.query);
            String text = new String(q.body, StandardCharsets.UTF_8).trim();
            // A form body fills form, and any other body starting with "{" is read as a JSON
            // object. Anything else, such as multipart, stays as raw bytes for upload().
            if (q.contentType.contains("form-urlencoded")) parseForm(text, q.form);
            else if (text.startsWith("{")) q.json = JsonParser.parseString(text).getAsJsonObject();

            if (q.method.equals("GET") && q.path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(q.tail("/img/")));
                return;
            }
            if (q.method.equals("GET") && q.path.startsWith("/files/")) {
                byte[] f;
                synchronized (store) {
                    f = files.get(q.tail("/files/"));
                }
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, fileTypes.get(q.tail("/files/")), f);
                return;
            }
            JsonObject out;
            try {
                synchronized (store) {
                    out = route(q);
                }
            } catch (Store.Fail f) {
                // Rule failures answer with their HTTP status and the same number as the envelope
                // code. A null from route means no endpoint matched, which gives 404.
                sendJson(ex, f.status, envelope(String.valueOf(f.status), false, f.getMessage(), null));
                return;
            }
            if (out == null) sendJson(ex, 404, envelope("404", false, "no such endpoint: " + q.method + " " + q.path, null));
            else sendJson(ex, 200, out);
        } catch (RuntimeException e) {
            // Any other runtime error, such as a non-numeric pageNo or malformed JSON, answers 400
            // with the exception text as the message.
            sendJson(ex, 400, envelope("400", false, String.valueOf(e), null));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject envelope(String code, boolean success, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", success);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : gson.toJsonTree(data));
        return o;
    }

    private JsonObject ok(Object data) {
        return envelope("200", true, "ok", data);
    }

    /** ok with the red flowers just awarded in {@code count}. */
    private JsonObject ok(Object data, int awarded) {
        JsonObject o = ok(data);
        if (awarded > 0) o.addProperty("count", String.valueOf(awarded));
        return o;
    }

    private JsonObject page(List<JsonObject> all, Req q) {
        int pageNo = Math.max(1, q.num("pageNo", 1));
        // Without pageSize the whole list fits on one page. Example: 7 items, pageSize 3, pageNo 3
        // gives from 6, to 7, totalNo 3 and hasNext false; pageNo 5 gives from 6 and an empty
        // list.
        int pageSize = Math.max(1, q.num("pageSize", Math.max(1, all.size())));
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        int pages = (all.size() + pageSize - 1) / pageSize;
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject j : all.subList(from, to)) list.add(j);
        o.add("list", list);
        o.addProperty("pageNo", String.valueOf(pageNo));
        o.addProperty("pageSize", String.valueOf(pageSize));
        o.addProperty("start", String.valueOf(from));
        o.addProperty("totalNo", String.valueOf(pages));
        o.addProperty("totalSize", String.valueOf(all.size()));
        o.addProperty("hasNext", pageNo < pages);
        o.addProperty("hasPrevious", pageNo > 1);
        return o;
    }

    private List<JsonObject> records(List<Store.Read> list, String viewer) {
        return list.stream().map(r -> store.record(r, viewer)).collect(Collectors.toList());
    }

    // ---- endpoints ----

    private JsonObject route(Req q) {
        Store s = store;
        Store.User me = s.viewer(q.uid);
        String viewer = me == null ? null : me.uid;
        String key = q.method + " " + q.path;

        // Endpoints that carry an id in the path are matched by prefix before the exact-key
        // switch.
        if (q.method.equals("GET") && q.path.startsWith("/userRead/readInfo/"))
            return ok(s.record(s.read(q.tail("/userRead/readInfo/")), viewer));
        if (q.method.equals("GET") && q.path.startsWith("/userRead/like/")) {
            Store.Read r = s.read(q.tail("/userRead/like/"));
            int awarded = s.like(s.requireViewer(q.uid), r);
            return ok(String.valueOf(s.likeCount(r)), awarded);
        }
        if (q.method.equals("GET") && q.path.startsWith("/posts/like/")) {
            Store.Post p = s.post(q.tail("/posts/like/"));
            // A second like from the same user answers HTTP 200 with code 403, which the app
            // checks itself.
            if (!p.likedBy.add(s.requireViewer(q.uid).uid)) return envelope("403", false, "已经赞过了", null);
            return ok(String.valueOf(p.likedBy.size()));
        }
        if (q.method.equals("GET") && q.path.startsWith("/order/info/")) {
            Store.Order o = s.order(q.tail("/order/info/"));
            JsonObject j = s.product(s.product(o.productId), o.payStatus);
            j.addProperty("orderId", o.id);
            return ok(j);
        }

        switch (key) {
            // -- user, login --
            case "GET /user/isLogin": {
                Store.User u = s.viewer(s.devices.get(q.p("deviceCode")));
                // When no user is bound to the deviceCode, the answer is HTTP 200 with code 300,
                // not an error status.
                return u == null ? envelope("300", false, "未登录", null) : ok(u);
            }
            case "GET /user/qrCode": {
                String device = q.p("deviceCode");
                if (device == null || device.isEmpty()) throw new Store.Fail(400, "deviceCode 为空");
                String token = s.newId();
                s.pendingQr.put(device, token);
                return ok(baseUrl + "/img/qr-login-" + token + ".png");
            }
            case "GET /user/verifyCode":
                s.issueSmsCode(q.p("mobileNo"));
                return ok(null);
            case "POST /user/mobile": {
                String mobile = q.p("mobileNo");
                s.checkSmsCode(mobile, q.p("verifyCode"));
                return ok(s.login(s.userBy(u -> mobile.equals(u.mobile)),
                        s.createUser(mobile, q.p("grade"), q.p("channel")), q.p("deviceCode")));
            }
            case "POST /user/register":
            case "POST /user/registerMobile": {
                String mobile = q.p("mobileNo");
                if (mobile == null || mobile.isEmpty()) throw new Store.Fail(400, "手机号为空");
                return ok(s.login(s.userBy(u -> mobile.equals(u.mobile)),
                        s.createUser(mobile, q.p("grade"), q.p("channel")), q.p("deviceCode")));
            }
            case "POST /user/registerUserId": {
                String userId = q.p("userId"), mobile = q.p("mobileNo");
                if (userId == null || userId.isEmpty()) throw new Store.Fail(400, "userId 为空");
                Store.User created = s.createUser(mobile, q.p("grade"), q.p("channel"));
                created.userId = userId;
                created.nickName = q.p("nickName");
                return ok(s.login(s.userBy(u -> userId.equals(u.userId) || mobile != null && mobile.equals(u.mobile)),
                        created, q.p("deviceCode")));
            }
            case "POST /user/getMobile": {
                String openId = q.p("userOpenId");
                // Only the presence of accessToken and userOpenId is checked; their values are
                // never verified.
                if (q.p("accessToken") == null || q.p("accessToken").isEmpty() || openId == null || openId.isEmpty())
                    return envelope("401", false, "设备授权失败", null);
                Store.User created = s.createUser(null, q.p("grade"), q.channel);
                created.extOpenId = openId;
                created.nickName = "用户" + created.uid;
                return ok(s.login(s.userBy(u -> openId.equals(u.extOpenId)), created, q.p("deviceCode")));
            }
            case "POST /user/mobileBind": {
                Store.User u = s.requireViewer(q.uid);
                String mobile = q.p("mobileNo");
                // The number must be 1 followed by exactly ten digits. 10000000000 passes, while a
                // ten-digit number fails with 706 at HTTP 200.
                if (mobile == null || !mobile.matches("1\\d{10}")) return envelope("706", false, "手机号格式不正确", null);
                Store.User other = s.userBy(x -> mobile.equals(x.mobile) && x != u);
                if (other != null) return envelope("706", false, "该手机号已绑定其他账号", null);
                u.mobile = mobile;
                return ok(u);
            }
            case "GET /user/bindWxQrCode":
                return ok(baseUrl + "/wx/bind?uid=" + s.requireViewer(q.uid).uid);
            case "GET /user/my":
                return ok(s.myInfo(s.requireViewer(q.uid), viewer, true));
            case "GET /user/info": {
                Store.User u = s.viewer(q.p("uid"));
                if (u == null) throw new Store.Fail(404, "用户不存在");
                return ok(s.myInfo(u, viewer, u.uid.equals(viewer)));
            }
            case "GET /user":
                return ok(s.requireViewer(q.uid));
            case "PUT /user": {
                Store.User u = s.requireViewer(q.uid);
                for (String f : new String[]{"nickName", "grade", "gender", "avatar", "birthday", "schoolCity",
                        "schoolName", "schoolProvince"}) {
                    String v = q.p(f);
                    if (v == null) continue;
                    try {
                        // Each named parameter is set on the String field of Store.User with the
                        // same name, and absent parameters leave their field unchanged. A name
                        // with no such field raises IllegalStateException, which handle() answers
                        // with 400.
                        Store.User.class.getDeclaredField(f).set(u, v);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return ok(u);
            }
            case "GET /user/logOut":
                s.unbindDevices(s.requireViewer(q.uid).uid);
                return ok(null);
            case "POST /user/logout":
                s.cancelAccount(s.requireViewer(q.uid));
                return ok(null);
            case "DELETE /member":
                s.devices.remove(q.p("deviceCode"));
                return ok(null);

            // -- readings --
            case "GET /userRead/recommend": {
                String grade = q.p("grade");
                return ok(page(records(s.reads(r -> "READ".equals(r.type) && s.isPublic(r)
                        && (grade == null || grade.equals(r.grade))), viewer), q));
            }
            case "GET /userRead": {
                String type = q.p("type") != null ? q.p("type") : "READ";
                String uid = q.p("uid"), exampleId = q.p("exampleId");
                return ok(page(records(s.reads(r -> type.equals(r.type) && s.isPublic(r)
                        && (uid == null || uid.equals(r.uid))
                        && (exampleId == null || exampleId.equals(r.exampleId))), viewer), q));
            }
            case "GET /userRead/my": {
                String uid = s.requireViewer(q.uid).uid;
                return ok(records(s.reads(r -> uid.equals(r.uid) && "READ".equals(r.type) && !"DEL".equals(r.status)), viewer));
            }
            case "GET /userRead/check": {
                String uid = s.requireViewer(q.uid).uid;
                return ok(String.valueOf(s.reads(r -> uid.equals(r.uid) && "CHECK".equals(r.status)).size()));
            }
            case "PUT /userRead":
                return ok(s.userRead(s.changeStatus(s.requireViewer(q.uid), q.p("id"), q.p("status"))));
            case "POST /userRead": {
                Store.User u = s.requireViewer(q.uid);
                Store.Read r = s.createRead(u, q.json);
                return ok(s.userRead(r), s.award(u.uid, "READ"));
            }
            case "POST /assessment": {
                Store.Read r = s.read(q.p("userReadId"));
                if (!r.uid.equals(s.requireViewer(q.uid).uid)) throw new Store.Fail(403, "只能为自己的作品评分");
                r.score = q.p("score");
                return ok(null);
            }
            case "POST /file/upload":
                return ok(upload(q));

            // -- comments --
            case "GET /posts/list": {
                String column = q.p("columnId");
                List<JsonObject> list = new ArrayList<>();
                for (Store.Post p : newestPosts(column)) list.add(s.danmu(p, viewer));
                return ok(page(list, q));
            }
            case "GET /posts/reply": {
                String column = q.p("columnId");
                List<JsonObject> list = new ArrayList<>();
                for (Store.Post p : newestPosts(column)) list.add(s.comment(p, viewer));
                return ok(page(list, q));
            }
            case "POST /posts": {
                Store.User u = s.requireViewer(q.uid);
                String text = q.p("detailDesc");
                if (text == null || text.trim().isEmpty()) throw new Store.Fail(400, "评论内容为空");
                Store.Post p = s.addPost(u, s.read(q.p("columnId")), text);
                return ok(s.comment(p, u.uid), s.award(u.uid, "COMMENT"));
            }
            case "POST /reply": {
                Store.User u = s.requireViewer(q.uid);
                Store.Post p = s.post(q.p("postsId"));
                String text = q.p("content");
                if (text == null || text.trim().isEmpty()) throw new Store.Fail(400, "回复内容为空");
                if (!p.uid.equals(u.uid)) s.addMessage(p.uid, Store.name(u) + " 回复了你的评论：" + text, s.now());
                return ok(s.reply(s.addReply(u.uid, p.id, text, s.now())));
            }

            // -- follows, favourites --
            case "POST /fans": {
                Store.User u = s.requireViewer(q.uid);
                Store.User target = s.viewer(q.p("uid"));
                if (target == null) throw new Store.Fail(404, "用户不存在");
                if (target == u) throw new Store.Fail(400, "不能关注自己");
                Store.Follow f = s.toggleFollow(u.uid, target.uid);
                if (f.active) s.addMessage(target.uid, Store.name(u) + " 关注了你", s.now());
                return ok(s.fansBean(f));
            }
            case "GET /fans": {
                String uid = s.requireViewer(q.uid).uid;
                List<JsonObject> list = new ArrayList<>();
                List<Store.Follow> mine = new ArrayList<>();
                for (Store.Follow f : s.follows.values())
                    if (f.active && f.uid.equals(uid) && s.viewer(f.targetUid) != null) mine.add(f);
                mine.sort((a, b) -> Long.compare(b.created, a.created));
                for (Store.Follow f : mine) {
                    JsonObject o = new JsonObject();
                    o.add("fans", s.fansBean(f));
                    o.addProperty("isEachOther", s.follows(f.targetUid, uid));
                    o.add("userInfo", s.myInfo(s.users.get(f.targetUid), uid, false));
                    list.add(o);
                }
                return ok(page(list, q));
            }
            case "GET /fans/interest": {
                String uid = s.requireViewer(q.uid).uid;
                return ok(page(records(s.reads(r -> "READ".equals(r.type) && s.isPublic(r) && s.follows(uid, r.uid)), uid), q));
            }
            case "POST /favorites": {
                Store.User u = s.requireViewer(q.uid);
                Store.Read r = s.read(q.p("targetCode"));
                JsonObject f = s.favorites(s.toggleFavorite(u.uid, r.id));
                for (String k : new String[]{"id", "targetCode", "exampleId", "gmtCreated", "gmtModified"})
                    f.addProperty(k, f.get(k).getAsString());
                return ok(f);
            }
            case "GET /favorites": {
                String uid = s.requireViewer(q.uid).uid;
                List<Store.Fav> mine = new ArrayList<>();
                for (Store.Fav f : s.favs.values())
                    if (f.active && f.uid.equals(uid) && !"DEL".equals(s.reads.get(f.readId).status)) mine.add(f);
                mine.sort((a, b) -> Long.compare(b.created, a.created));
                List<JsonObject> list = new ArrayList<>();
                for (Store.Fav f : mine) list.add(s.record(s.reads.get(f.readId), uid));
                return ok(page(list, q));
            }

            // -- messages --
            case "GET /message": {
                String uid = s.requireViewer(q.uid).uid;
                List<JsonObject> list = new ArrayList<>();
                List<Store.Msg> mine = new ArrayList<>();
                for (Store.Msg m : s.messages) if (m.uid.equals(uid)) mine.add(m);
                mine.sort((a, b) -> Long.compare(b.created, a.created));
                for (Store.Msg m : mine) list.add(s.message(m));
                return ok(page(list, q));
            }
            case "POST /message/read": {
                String uid = s.requireViewer(q.uid).uid;
                for (Store.Msg m : s.messages) if (m.uid.equals(uid) && m.id.equals(q.p("id"))) m.status = "DISABLE";
                return ok(null);
            }
            case "PUT /message": {
                String uid = s.requireViewer(q.uid).uid;
                for (Store.Msg m : s.messages) if (m.uid.equals(uid)) m.status = "DISABLE";
                return ok(null);
            }

            // -- sign-in, tasks, red flowers --
            case "POST /loginLog": {
                Store.User u = s.requireViewer(q.uid);
                long[] sign = s.signIn(u.uid);
                JsonObject o = new JsonObject();
                o.addProperty("id", sign[0]);
                o.addProperty("uid", u.uid);
                o.addProperty("channel", q.channel);
                o.addProperty("isSign", sign[1] == 1);
                o.addProperty("count", sign[2]);
                o.addProperty("continuousDay", s.continuousDays(u.uid));
                o.addProperty("loginDay", String.valueOf(s.continuousDays(u.uid)));
                o.addProperty("currentTime", String.valueOf(s.now()));
                return ok(o, (int) sign[2]);
            }
            case "GET /loginLog/signIn": {
                String uid = s.requireViewer(q.uid).uid;
                JsonObject o = new JsonObject();
                o.addProperty("continuousDay", String.valueOf(s.continuousDays(uid)));
                o.add("signInfo", s.signWeek(uid));
                return ok(o);
            }
            case "GET /task": {
                List<JsonObject> list = new ArrayList<>();
                for (Store.Task t : s.tasks) {
                    JsonObject task = s.gson.toJsonTree(t).getAsJsonObject();
                    task.addProperty("sort", String.valueOf(s.tasks.indexOf(t) + 1));
                    task.addProperty("status", "NORMAL");
                    JsonObject o = new JsonObject();
                    o.add("task", task);
                    // Task progress is keyed by user, task and day, so a new day starts every task
                    // unfinished.
                    Integer done = viewer == null ? null : s.taskDone.get(viewer + "|" + t.id + "|" + s.today());
                    if (done != null) {
                        JsonObject ut = new JsonObject();
                        ut.addProperty("taskId", t.id);
                        ut.addProperty("uid", viewer);
                        ut.addProperty("taskType", t.type);
                        ut.addProperty("completeAmount", String.valueOf(done));
                        ut.addProperty("completeDate", s.today());
                        ut.addProperty("status", "NORMAL");
                        o.add("userTask", ut);
                    }
                    o.addProperty("finished", done != null && done >= Integer.parseInt(t.joinAmount));
                    list.add(o);
                }
                return ok(list);
            }
            case "GET /userReadRecord":
                return ok(String.valueOf(s.flowersOnDay.getOrDefault(s.requireViewer(q.uid).uid + "|" + s.today(), 0)));

            // -- events --
            case "GET /activity": {
                Map<String, String> e = s.loginEvent;
                long now = s.now();
                // The login event is offered only for type 1, only to a caller without a known
                // uid, and only while now lies in [startTime, endTime).
                boolean open = "1".equals(q.p("type")) && me == null && e != null
                        && Long.parseLong(e.get("startTime")) <= now && now < Long.parseLong(e.get("endTime"));
                return ok(open ? e : null);
            }
            case "GET /activity/list": {
                List<JsonObject> list = new ArrayList<>();
                for (Store.Event e : s.events) list.add(s.event(e, viewer));
                return ok(list);
            }
            case "GET /activity/rank": {
                Store.Entry en = s.entry(q.p("activityRaceReadId"));
                JsonObject o = new JsonObject();
                List<Store.Read> rank = s.ranking(en.exampleId);
                o.add("activityUserReadList", s.gson.toJsonTree(records(rank, viewer)));
                for (Store.Read r : rank) if (r.uid.equals(viewer)) {
                    o.add("myRank", s.userRead(r));
                    break;
                }
                return ok(o);
            }
            case "GET /excellent": {
                List<JsonObject> list = new ArrayList<>();
                for (Store.Event e : s.events) {
                    if (!e.templateCode.startsWith("EXCELLENT") || e.entries.isEmpty()) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("templateCode", e.templateCode);
                    o.addProperty("img", e.img);
                    o.add("example", s.example(e.entries.get(0).exampleId));
                    o.add("userReadList", s.gson.toJsonTree(records(s.ranking(e.entries.get(0).exampleId), viewer)));
                    list.add(o);
                }
                return ok(list);
            }

            // -- products, orders, VIP --
            case "GET /auth":
                return ok(s.vipExpiry(viewer));
            case "GET /order/isBuy":
                return ok(String.valueOf(!s.vipExpiry(viewer).isEmpty()));
            case "GET /order/newProduct": {
                List<JsonObject> list = new ArrayList<>();
                for (Store.Product p : s.products) list.add(s.product(p, null));
                return ok(list);
            }
            case "GET /order/product":
                if (s.products.isEmpty()) throw new Store.Fail(404, "没有商品");
                return ok(s.product(s.products.get(0), null));
            case "POST /order":
            case "POST /order/lianxiang":
            case "POST /order/genie": {
                Store.User u = s.requireViewer(q.uid);
                Store.Order o = s.createOrder(u, s.product(q.p("productId")), q.p("channel"));
                JsonObject d = s.orderItem(o);
                if (q.path.equals("/order/lianxiang")) d.addProperty("qrCode", payQr(o));
                if (q.path.equals("/order/genie")) d.addProperty("content", genieContent(o));
                return ok(d);
            }
            case "GET /pay/efun/qrCode": {
                String uid = s.requireViewer(q.uid).uid;
                Store.Order last = null;
                for (Store.Order o : s.orders.values())
                    if (o.uid.equals(uid) && o.productId.equals(q.p("productId")) && "NOTPAY".equals(o.payStatus)) last = o;
                if (last == null) throw new Store.Fail(404, "没有待支付的订单");
                return ok(payQr(last));
            }
            case "GET /order": {
                String uid = s.requireViewer(q.uid).uid;
                List<JsonObject> list = new ArrayList<>();
                List<Store.Order> paid = new ArrayList<>();
                for (Store.Order o : s.orders.values()) if (o.uid.equals(uid) && "SUCCESS".equals(o.payStatus)) paid.add(o);
                paid.sort((a, b) -> Long.compare(b.created, a.created));
                for (Store.Order o : paid) list.add(s.orderItem(o));
                return ok(list);
            }
            case "GET /order/activity/product": {
                Store.User u = s.requireViewer(q.uid);
                List<JsonObject> list = new ArrayList<>();
                for (Store.ActivityProduct ap : s.activityProducts) {
                    long[] price = s.activityPrice(u, ap);
                    JsonObject o = new JsonObject();
                    o.addProperty("finalAmount", String.valueOf(price[0]));
                    o.addProperty("voucherAmount", String.valueOf(price[1]));
                    o.addProperty("redFlower", String.valueOf(s.flowers.getOrDefault(u.uid, 0)));
                    o.add("product", s.product(s.product(ap.productId), null));
                    list.add(o);
                }
                return ok(list);
            }
            case "POST /order/genie/activity": {
                Store.User u = s.requireViewer(q.uid);
                Store.ActivityProduct ap = null;
                for (Store.ActivityProduct a : s.activityProducts) if (a.productId.equals(q.p("productId"))) ap = a;
                if (ap == null) throw new Store.Fail(404, "活动商品不存在");
                long[] price = s.activityPrice(u, ap);
                Store.Order o = s.createOrder(u, s.product(ap.productId), q.p("channel"));
                o.amount = price[0];
                o.voucher = price[1];
                o.flowers = price[3];
                JsonObject d = s.orderItem(o);
                d.addProperty("content", genieContent(o));
                return ok(d);
            }
            case "POST /order/genie/activity/pay": {
                Store.Order o = s.order(q.p("orderId"));
                if (!o.uid.equals(s.requireViewer(q.uid).uid)) throw new Store.Fail(403, "不是你的订单");
                // Only an order whose amount came to zero can be completed here. Any other order
                // stays unpaid until a test calls markOrderPaid.
                if (o.amount != 0) throw new Store.Fail(400, "订单需要支付");
                s.markPaid(o);
                return ok(null);
            }

            // -- analytics --
            case "POST /userEvent":
            case "GET /userEvent/enter": {
                JsonObject e = new JsonObject();
                e.addProperty("path", q.path);
                e.addProperty("uid", q.uid);
                e.addProperty("channelCode", q.channel);
                e.addProperty("action", q.p("action"));
                e.addProperty("deviceCode", q.p("deviceCode"));
                e.addProperty("time", s.now());
                s.userEvents.add(e);
                return ok(null);
            }
            default:
                return null;
        }
    }

    private List<Store.Post> newestPosts(String columnId) {
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : store.posts.values()) if (p.columnId.equals(columnId)) list.add(p);
        list.sort((a, b) -> Long.compare(b.created, a.created));
        return list;
    }

    private String payQr(Store.Order o) {
        return baseUrl + "/img/qr-pay-" + o.id + ".png";
    }

    private String genieContent(Store.Order o) {
        JsonObject c = new JsonObject();
        c.addProperty("outOrderId", o.id);
        c.addProperty("amount", String.valueOf(o.amount));
        c.addProperty("title", o.title);
        return c.toString();
    }

    /** Stores the multipart part "uploadFile" and returns the URL it is served back at. */
    private String upload(Req q) {
        store.requireViewer(q.uid);
        int b = q.contentType.indexOf("boundary=");
        if (b < 0) throw new Store.Fail(400, "需要 multipart/form-data");
        // A Content-Type of multipart/form-data; boundary="abc" gives the separator --abc.
        String boundary = "--" + q.contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps each byte to a char and back one to one, so binary file bytes come
        // through split() and getBytes() unchanged.
        String raw = new String(q.body, StandardCharsets.ISO_8859_1);   // one char per byte
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            if (!head.contains("name=\"uploadFile\"")) continue;
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            // When the head has no filename, replaceAll returns it unchanged, so equality with
            // head means no filename and no extension. A.B.png gives .png.
            String ext = !fileName.equals(head) && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
            String type = head.contains("Content-Type:") ? head.replaceAll("(?s).*Content-Type:\\s*([^\\r\\n]*).*", "$1").trim()
                    : "application/octet-stream";
            // Characters other than dots, letters and digits are removed from the extension, and
            // the stored name is a fresh id, so no client text reaches the path but the cleaned
            // extension.
            String name = store.newId() + ext.replaceAll("[^.A-Za-z0-9]", "");
            files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            fileTypes.put(name, type);
            return baseUrl + "/files/" + name;
        }
        throw new Store.Fail(400, "缺少 uploadFile");
    }

    /** A small PNG drawn from the name (a placeholder picture, also for QR codes: not a scannable QR). */
    private byte[] image(String name) throws IOException {
        synchronized (images) {
            byte[] png = images.get(name);
            if (png != null) return png;
            // The picture is a 96 by 96 pattern of 12-pixel cells coloured from the name's hash.
            // The same name therefore always gives the same PNG, which is cached after the first
            // request.
            int h = name.hashCode();
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Color bg = new Color(0x808080 | (h & 0x7f7f7f));
            for (int x = 0; x < 96; x++)
                for (int y = 0; y < 96; y++)
                    img.setRGB(x, y, ((x / 12 + y / 12 + (h >>> ((x / 12) % 16))) & 1) == 0 ? bg.getRGB() : bg.darker().getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, out.toByteArray());
            return out.toByteArray();
        }
    }
}
