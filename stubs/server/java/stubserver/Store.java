// Stand-in for the reading app's backend service (the API host behind Consts.getFinalApi()):
// in-memory state and rules for StandInServer, seeded from stubserver/seed.json. Not the real backend.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** State of the stand-in backend. Not thread-safe by itself: StandInServer calls it under one lock. */
final class Store {

    /** Thrown by a rule; StandInServer answers with this HTTP status. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---- entities (field names = JSON keys the app reads) ----

    /** Exactly the UserBean keys. */
    static final class User {
        String avatar, birthday, channel, eid, extOpenId, gender, grade, loginDay, mobile, nickName, openId,
                profession, schoolCity, schoolName, schoolProvince, statusEnum, uid, unionId, wechatName, userId;
    }

    /** UserRecordBean.UserRead keys that are stored; the counts are derived when shown. */
    static final class Read {
        String id, uid, type, tag, exampleId, title, lessonText, summary, grade, coverImg, shareImg, iconImg,
                videoPath, originVideo, audioPath, status, score, playAmount, channel, gmtCreated, gmtModified;
        String activityType, activityId, activityUrl, activityNumber;   // campaign items of the feed (tag ACTIVITY)
        int hoursAgo;   // seed only: age at start
    }

    static final class Fav {
        long id, created, modified;
        String uid, readId;
        boolean active;
    }

    static final class Follow {
        long id, created, modified;
        String uid, targetUid;
        boolean active;
    }

    static final class Post {
        String id, columnId, uid, detailDesc;
        long created;
        Set<String> likedBy = new HashSet<>();
    }

    static final class Reply {
        String id, postsId, uid, content;
        long created;
    }

    static final class Msg {
        String id, uid, content, status;
        long created;
    }

    static final class Product {
        String id, title, price, originPrice, payType;
        int days;
    }

    static final class ActivityProduct {
        String productId;
        long voucherAmount, flowerCents;
    }

    static final class Task {
        String id, type, title, shortTitle, description, award, joinAmount;
    }

    static final class Event {
        String id, templateCode, img, url;
        List<Entry> entries = new ArrayList<>();
    }

    static final class Entry {
        String id, exampleId;
    }

    static final class Order {
        String id, uid, productId, title, payType, channel, payStatus;
        long price, originPrice, voucher, flowers, amount, created;
    }

    /** Shape of seed.json. */
    static final class Seed {
        List<User> users = new ArrayList<>();
        List<Read> examples = new ArrayList<>(), reads = new ArrayList<>();
        List<Map<String, String>> likes = new ArrayList<>(), favorites = new ArrayList<>(), follows = new ArrayList<>();
        List<SeedComment> comments = new ArrayList<>();
        List<SeedMessage> messages = new ArrayList<>();
        List<Event> events = new ArrayList<>();
        Map<String, String> loginEvent;
        List<Product> products = new ArrayList<>();
        List<ActivityProduct> activityProducts = new ArrayList<>();
        List<Task> tasks = new ArrayList<>();
    }

    static final class SeedComment {
        String id, columnId, uid, detailDesc;
        int hoursAgo;
        List<String> likedBy = new ArrayList<>();
        List<Map<String, String>> replies = new ArrayList<>();
    }

    static final class SeedMessage {
        String uid, content, status;
        int hoursAgo;
    }

    static final String OK_STATUS = "NORMAL";
    private static final long DAY = 24L * 3600 * 1000;

    final Gson gson = new Gson();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Read> reads = new LinkedHashMap<>();
    final Set<String> likes = new HashSet<>();                      // uid|readId
    final Map<String, Fav> favs = new LinkedHashMap<>();            // uid|readId
    final Map<String, Follow> follows = new LinkedHashMap<>();      // uid|targetUid
    final Map<String, Post> posts = new LinkedHashMap<>();
    final List<Reply> replies = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final List<Event> events;
    final Map<String, String> loginEvent;
    final List<Product> products;
    final List<ActivityProduct> activityProducts;
    final List<Task> tasks;
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> devices = new HashMap<>();             // deviceCode -> uid
    final Map<String, String> pendingQr = new HashMap<>();           // deviceCode -> token
    final Map<String, String> smsCodes = new HashMap<>();            // mobile -> code
    final Map<String, Long> vipUntil = new HashMap<>();
    final Map<String, Integer> flowers = new HashMap<>();
    final Map<String, Integer> flowersOnDay = new HashMap<>();       // uid|date
    final Map<String, Integer> taskDone = new HashMap<>();           // uid|taskId|date
    final Map<String, Long> signIns = new HashMap<>();               // uid|date -> sign-in id
    final List<JsonObject> userEvents = new ArrayList<>();
    private final Random random = new Random();
    private long nextId = 100000;

    Store(Seed seed) {
        long now = now();
        for (User u : seed.users) users.put(u.uid, normalize(u));
        for (Read e : seed.examples) {
            e.type = "EXAMPLE";
            e.tag = "EXAMPLE";
            e.exampleId = e.id;
            addSeedRead(e, now);
        }
        for (Read r : seed.reads) {
            r.type = "READ";
            if (r.tag == null) r.tag = "READ";
            Read example = reads.get(r.exampleId);
            if (r.title == null) r.title = example.title;
            if (r.lessonText == null) r.lessonText = example.lessonText;
            if (r.originVideo == null) r.originVideo = example.originVideo;
            if (r.shareImg == null) r.shareImg = example.shareImg;
            if (r.grade == null) r.grade = users.get(r.uid).grade;
            addSeedRead(r, now);
        }
        for (Map<String, String> l : seed.likes) likes.add(l.get("uid") + "|" + l.get("readId"));
        for (Map<String, String> f : seed.favorites) toggleFavorite(f.get("uid"), f.get("readId"));
        for (Map<String, String> f : seed.follows) toggleFollow(f.get("uid"), f.get("targetUid"));
        for (SeedComment c : seed.comments) {
            Post p = new Post();
            p.id = c.id;
            p.columnId = c.columnId;
            p.uid = c.uid;
            p.detailDesc = c.detailDesc;
            p.created = now - c.hoursAgo * 3600_000L;
            p.likedBy.addAll(c.likedBy);
            posts.put(p.id, p);
            for (Map<String, String> r : c.replies) addReply(r.get("uid"), p.id, r.get("content"), p.created + 60_000);
        }
        for (SeedMessage m : seed.messages) addMessage(m.uid, m.content, now - m.hoursAgo * 3600_000L).status = m.status;
        events = seed.events;
        loginEvent = seed.loginEvent;
        products = seed.products;
        activityProducts = seed.activityProducts;
        tasks = seed.tasks;
    }

    private void addSeedRead(Read r, long now) {
        if (r.status == null) r.status = OK_STATUS;
        if (r.playAmount == null) r.playAmount = "0";
        if (r.score == null) r.score = "0";
        r.gmtCreated = String.valueOf(now - r.hoursAgo * 3600_000L);
        r.gmtModified = r.gmtCreated;
        reads.put(r.id, r);
    }

    private static User normalize(User u) {
        if (u.profession == null) u.profession = "";
        if (u.gender == null) u.gender = "1";
        if (u.grade == null) u.grade = "PRIMARY_FIRST_GRADE";
        if (u.avatar == null) u.avatar = "";
        if (u.statusEnum == null) u.statusEnum = OK_STATUS;
        if (u.eid == null) u.eid = "20" + u.uid;   // the student number
        return u;
    }

    long now() {
        return System.currentTimeMillis();
    }

    String today() {
        return LocalDate.now().toString();
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    // ---- users and login ----

    /** The user behind a uid header, or null for "test", an unknown or a cancelled uid. */
    User viewer(String uid) {
        User u = uid == null ? null : users.get(uid);
        return u == null || "DEL".equals(u.statusEnum) ? null : u;
    }

    User requireViewer(String uid) {
        User u = viewer(uid);
        if (u == null) throw new Fail(401, "未登录");
        return u;
    }

    User userBy(Predicate<User> p) {
        for (User u : users.values()) if (!"DEL".equals(u.statusEnum) && p.test(u)) return u;
        return null;
    }

    User createUser(String mobile, String grade, String channel) {
        User u = new User();
        u.uid = newId();
        u.mobile = mobile;
        u.nickName = "";
        u.grade = grade;
        u.channel = channel;
        return normalize(u);
    }

    /** Finds or creates the user of a login and binds the device to it. */
    User login(User found, User created, String deviceCode) {
        User u = found != null ? found : created;
        users.put(u.uid, u);
        if (deviceCode != null && !deviceCode.isEmpty()) devices.put(deviceCode, u.uid);
        return u;
    }

    String issueSmsCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        return code;
    }

    void checkSmsCode(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) throw new Fail(400, "验证码错误");
        smsCodes.remove(mobile);
    }

    void unbindDevices(String uid) {
        devices.values().removeIf(uid::equals);
    }

    void cancelAccount(User u) {
        unbindDevices(u.uid);
        u.statusEnum = "DEL";
        for (Read r : reads.values()) if (r.uid.equals(u.uid)) r.status = "DEL";
    }

    // ---- reads ----

    Read read(String id) {
        Read r = id == null ? null : reads.get(id);
        if (r == null || "DEL".equals(r.status)) throw new Fail(404, "作品不存在");
        return r;
    }

    List<Read> reads(Predicate<Read> p) {
        return reads.values().stream().filter(p)
                .sorted(Comparator.comparingLong((Read r) -> Long.parseLong(r.gmtCreated)).reversed())
                .collect(Collectors.toList());
    }

    boolean isPublic(Read r) {
        return OK_STATUS.equals(r.status) && viewer(r.uid) != null;
    }

    Read createRead(User u, JsonObject body) {
        Read example = read(str(body, "exampleId"));
        Read r = new Read();
        r.id = newId();
        r.uid = u.uid;
        r.type = "READ";
        r.tag = "READ";
        r.exampleId = example.id;
        r.title = str(body, "title") != null ? str(body, "title") : example.title;
        r.coverImg = str(body, "coverImg") != null ? str(body, "coverImg") : example.coverImg;
        r.shareImg = str(body, "shareImg") != null ? str(body, "shareImg") : example.shareImg;
        r.iconImg = example.iconImg;
        r.lessonText = example.lessonText;
        r.originVideo = str(body, "originVideo") != null ? str(body, "originVideo") : example.originVideo;
        // The stand-in does not mix the uploaded voice into the backing video: the read plays the
        // backing video and keeps the voice at audioPath.
        r.videoPath = r.originVideo;
        r.audioPath = str(body, "audioPath");
        r.grade = u.grade;
        r.channel = u.channel;
        r.status = "CHECK";
        r.score = "0";
        r.playAmount = "0";
        r.gmtCreated = String.valueOf(now());
        r.gmtModified = r.gmtCreated;
        reads.put(r.id, r);
        return r;
    }

    void approve(String readId) {
        Read r = reads.get(readId);
        if (r == null || !"CHECK".equals(r.status)) throw new IllegalStateException("no read under review: " + readId);
        r.status = OK_STATUS;
        r.gmtModified = String.valueOf(now());
        addMessage(r.uid, "你的作品《" + r.title + "》审核通过啦", now());
    }

    Read changeStatus(User u, String id, String status) {
        Read r = read(id);
        if (!r.uid.equals(u.uid)) throw new Fail(403, "只能修改自己的作品");
        boolean visibility = "NORMAL".equals(status) || "DISABLE".equals(status);
        if (!"DEL".equals(status) && !visibility) throw new Fail(400, "状态不正确");
        if (visibility && !"NORMAL".equals(r.status) && !"DISABLE".equals(r.status))
            throw new Fail(409, "作品审核中或未通过");
        r.status = status;
        r.gmtModified = String.valueOf(now());
        return r;
    }

    /** First like counts; a repeat changes nothing. Returns the awarded flowers. */
    int like(User u, Read r) {
        if (!likes.add(u.uid + "|" + r.id)) return 0;
        if (!r.uid.equals(u.uid)) addMessage(r.uid, name(u) + " 赞了你的作品《" + r.title + "》", now());
        return award(u.uid, "LIKE");
    }

    Fav toggleFavorite(String uid, String readId) {
        Fav f = favs.get(uid + "|" + readId);
        if (f == null) {
            f = new Fav();
            f.id = Long.parseLong(newId());
            f.uid = uid;
            f.readId = readId;
            favs.put(uid + "|" + readId, f);
        } else {
            favs.remove(uid + "|" + readId);
            favs.put(uid + "|" + readId, f);   // most recent change last
        }
        f.active = !f.active;
        f.modified = now();
        if (f.active) f.created = f.modified;
        return f;
    }

    Fav activeFav(String uid, String readId) {
        Fav f = uid == null ? null : favs.get(uid + "|" + readId);
        return f != null && f.active ? f : null;
    }

    int likeCount(Read r) {
        int n = 0;
        for (String k : likes) if (k.endsWith("|" + r.id)) n++;
        return n;
    }

    int favCount(Read r) {
        int n = 0;
        for (Fav f : favs.values()) if (f.active && f.readId.equals(r.id)) n++;
        return n;
    }

    int commentCount(Read r) {
        int n = 0;
        for (Post p : posts.values()) if (p.columnId.equals(r.id)) n++;
        return n;
    }

    /** Readings of an example that others can see. */
    int readCount(Read example) {
        int n = 0;
        for (Read r : reads.values()) if ("READ".equals(r.type) && example.id.equals(r.exampleId) && isPublic(r)) n++;
        return n;
    }

    // ---- follows ----

    Follow toggleFollow(String uid, String targetUid) {
        Follow f = follows.get(uid + "|" + targetUid);
        if (f == null) {
            f = new Follow();
            f.id = Long.parseLong(newId());
            f.uid = uid;
            f.targetUid = targetUid;
            follows.put(uid + "|" + targetUid, f);
        }
        f.active = !f.active;
        f.modified = now();
        if (f.active) f.created = f.modified;
        return f;
    }

    boolean follows(String uid, String targetUid) {
        Follow f = uid == null ? null : follows.get(uid + "|" + targetUid);
        return f != null && f.active;
    }

    int fansCount(String uid) {
        int n = 0;
        for (Follow f : follows.values()) if (f.active && f.targetUid.equals(uid) && viewer(f.uid) != null) n++;
        return n;
    }

    // ---- comments ----

    Post addPost(User u, Read r, String text) {
        Post p = new Post();
        p.id = newId();
        p.columnId = r.id;
        p.uid = u.uid;
        p.detailDesc = text;
        p.created = now();
        posts.put(p.id, p);
        if (!r.uid.equals(u.uid)) addMessage(r.uid, name(u) + " 评论了你的作品《" + r.title + "》：" + text, now());
        return p;
    }

    Reply addReply(String uid, String postsId, String content, long created) {
        Reply r = new Reply();
        r.id = newId();
        r.uid = uid;
        r.postsId = postsId;
        r.content = content;
        r.created = created;
        replies.add(r);
        return r;
    }

    Post post(String id) {
        Post p = id == null ? null : posts.get(id);
        if (p == null) throw new Fail(404, "评论不存在");
        return p;
    }

    // ---- messages ----

    Msg addMessage(String uid, String content, long created) {
        Msg m = new Msg();
        m.id = newId();
        m.uid = uid;
        m.content = content;
        m.status = OK_STATUS;
        m.created = created;
        messages.add(m);
        return m;
    }

    int unread(String uid) {
        int n = 0;
        for (Msg m : messages) if (m.uid.equals(uid) && !"DISABLE".equals(m.status)) n++;
        return n;
    }

    // ---- red flowers, tasks, sign-in ----

    /** Counts one action of this type for today's tasks; returns the flowers awarded. */
    int award(String uid, String type) {
        int total = 0;
        for (Task t : tasks) {
            if (!t.type.equals(type)) continue;
            String key = uid + "|" + t.id + "|" + today();
            int done = taskDone.getOrDefault(key, 0);
            if (done >= Integer.parseInt(t.joinAmount)) continue;
            taskDone.put(key, done + 1);
            total += Integer.parseInt(t.award);
        }
        if (total > 0) {
            flowers.merge(uid, total, Integer::sum);
            flowersOnDay.merge(uid + "|" + today(), total, Integer::sum);
        }
        return total;
    }

    int signReward() {
        int n = 0;
        for (Task t : tasks) if ("SIGN".equals(t.type)) n += Integer.parseInt(t.award);
        return n;
    }

    /** Today's sign-in; the first call of the day creates it. Returns {id, created(0/1), count}. */
    long[] signIn(String uid) {
        String key = uid + "|" + today();
        Long id = signIns.get(key);
        if (id != null) return new long[]{id, 0, 0};
        id = Long.parseLong(newId());
        signIns.put(key, id);
        return new long[]{id, 1, award(uid, "SIGN")};
    }

    int continuousDays(String uid) {
        LocalDate d = LocalDate.now();
        if (!signIns.containsKey(uid + "|" + d)) d = d.minusDays(1);
        int n = 0;
        while (signIns.containsKey(uid + "|" + d)) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    /** This week, Monday to Sunday. */
    JsonArray signWeek(String uid) {
        JsonArray a = new JsonArray();
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) {
            LocalDate d = monday.plusDays(i);
            JsonObject o = new JsonObject();
            boolean signed = signIns.containsKey(uid + "|" + d);
            o.addProperty("date", d.format(DateTimeFormatter.ofPattern("MM.dd")));
            o.addProperty("isSign", signed);
            o.addProperty("sign", signed);
            o.addProperty("count", String.valueOf(signReward()));
            a.add(o);
        }
        return a;
    }

    // ---- products, orders, VIP ----

    Product product(String id) {
        for (Product p : products) if (p.id.equals(id)) return p;
        throw new Fail(404, "商品不存在");
    }

    Order createOrder(User u, Product p, String channel) {
        Order o = new Order();
        o.id = newId();
        o.uid = u.uid;
        o.productId = p.id;
        o.title = p.title;
        o.payType = p.payType;
        o.channel = channel;
        o.price = Long.parseLong(p.price);
        o.originPrice = Long.parseLong(p.originPrice);
        o.amount = o.price;
        o.payStatus = "NOTPAY";
        o.created = now();
        orders.put(o.id, o);
        return o;
    }

    /** Price of an event product for this user after the voucher and the user's red flowers. */
    long[] activityPrice(User u, ActivityProduct ap) {
        long price = Long.parseLong(product(ap.productId).price);
        long voucher = Math.min(ap.voucherAmount, price);
        long byFlowers = Math.min(flowers.getOrDefault(u.uid, 0) * ap.flowerCents, price - voucher);
        return new long[]{price - voucher - byFlowers, voucher, byFlowers, ap.flowerCents == 0 ? 0 : byFlowers / ap.flowerCents};
    }

    Order order(String id) {
        Order o = id == null ? null : orders.get(id);
        if (o == null) throw new Fail(404, "订单不存在");
        return o;
    }

    void markPaid(Order o) {
        if ("SUCCESS".equals(o.payStatus)) return;
        o.payStatus = "SUCCESS";
        if (o.flowers > 0) flowers.merge(o.uid, (int) -o.flowers, Integer::sum);
        long base = Math.max(now(), vipUntil.getOrDefault(o.uid, 0L));
        vipUntil.put(o.uid, base + product(o.productId).days * DAY);
        addMessage(o.uid, "支付成功：" + o.title, now());
    }

    String vipExpiry(String uid) {
        Long t = uid == null ? null : vipUntil.get(uid);
        return t != null && t > now() ? String.valueOf(t) : "";
    }

    // ---- views (JSON as the app's beans read it) ----

    static String name(User u) {
        return u.nickName != null && !u.nickName.isEmpty() ? u.nickName
                : u.mobile != null && u.mobile.length() == 11 ? u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) : "用户" + u.uid;
    }

    JsonElement user(String uid) {
        return gson.toJsonTree(users.get(uid));
    }

    JsonObject userRead(Read r) {
        JsonObject o = gson.toJsonTree(r).getAsJsonObject();
        o.remove("hoursAgo");
        o.addProperty("likeAmount", String.valueOf(likeCount(r)));
        o.addProperty("favoritesAmount", String.valueOf(favCount(r)));
        o.addProperty("commentAmount", String.valueOf(commentCount(r)));
        o.addProperty("readAmount", String.valueOf("EXAMPLE".equals(r.type) ? readCount(r) : 0));
        return o;
    }

    JsonObject favorites(Fav f) {
        Read r = reads.get(f.readId);
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("uid", f.uid);
        o.addProperty("targetCode", Long.parseLong(r.id));
        o.addProperty("exampleId", Long.parseLong(r.exampleId));
        o.addProperty("title", r.title);
        o.addProperty("iconImg", r.iconImg != null ? r.iconImg : r.coverImg);
        o.addProperty("status", f.active ? OK_STATUS : "DEL");
        o.addProperty("favoritesType", "USER_READ");
        o.addProperty("gmtCreated", f.created);
        o.addProperty("gmtModified", f.modified);
        return o;
    }

    /** UserRecordBean as seen by the viewer (null = anonymous). */
    JsonObject record(Read r, String viewer) {
        JsonObject o = new JsonObject();
        Fav f = activeFav(viewer, r.id);
        o.addProperty("isFans", follows(viewer, r.uid));
        o.addProperty("isFavorites", f != null);
        o.addProperty("isLike", viewer != null && likes.contains(viewer + "|" + r.id));
        o.add("user", user(r.uid));
        o.add("userRead", userRead(r));
        if (f != null) o.add("favorites", favorites(f));
        return o;
    }

    /** MyInfoBean of a user; {@code like} = the viewer follows them. */
    JsonObject myInfo(User u, String viewer, boolean own) {
        int plays = 0, likeSum = 0, favSum = 0, commentSum = 0, works = 0;
        for (Read r : reads.values()) {
            if (!r.uid.equals(u.uid) || !"READ".equals(r.type) || "DEL".equals(r.status)) continue;
            if (!own && !OK_STATUS.equals(r.status)) continue;
            works++;
            plays += Integer.parseInt(r.playAmount);
            likeSum += likeCount(r);
            favSum += favCount(r);
            commentSum += commentCount(r);
        }
        JsonObject o = new JsonObject();
        o.add("user", user(u.uid));
        o.addProperty("fansAmount", fansCount(u.uid));
        o.addProperty("playAmount", plays);
        o.addProperty("likeAmount", likeSum);
        o.addProperty("readAmount", works);
        o.addProperty("favoritesAmount", String.valueOf(favSum));
        o.addProperty("commentAmount", String.valueOf(commentSum));
        o.addProperty("integralAmount", flowers.getOrDefault(u.uid, 0));
        o.addProperty("unreadAmount", own ? unread(u.uid) : 0);
        o.addProperty("unfinishedAmount", 0);
        o.addProperty("walletAmount", "0");
        o.addProperty("like", follows(viewer, u.uid));
        return o;
    }

    JsonObject fansBean(Follow f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(f.id));
        o.addProperty("uid", f.targetUid);
        o.addProperty("fansUid", f.uid);
        o.addProperty("status", f.active ? OK_STATUS : "DEL");
        o.addProperty("gmtCreated", String.valueOf(f.created));
        o.addProperty("gmtModified", String.valueOf(f.modified));
        return o;
    }

    /** CommentListReplyBean (user as an object, replies in replyVOList). */
    JsonObject comment(Post p, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("columnId", p.columnId);
        o.addProperty("userId", p.uid);
        o.add("user", user(p.uid));
        o.addProperty("detailDesc", p.detailDesc);
        o.addProperty("gmtCreated", String.valueOf(p.created));
        o.addProperty("gmtModified", String.valueOf(p.created));
        o.addProperty("status", OK_STATUS);
        o.addProperty("isLike", viewer != null && p.likedBy.contains(viewer));
        o.addProperty("likeCount", String.valueOf(p.likedBy.size()));
        JsonArray list = new JsonArray();
        for (Reply r : replies) if (r.postsId.equals(p.id)) list.add(reply(r));
        o.addProperty("replyCount", String.valueOf(list.size()));
        o.add("replyVOList", list);
        return o;
    }

    /** CommentListBean (the danmu shape: user is the uid string, no reply objects). */
    JsonObject danmu(Post p, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("columnId", p.columnId);
        o.addProperty("userId", p.uid);
        o.addProperty("user", p.uid);
        o.addProperty("detailDesc", p.detailDesc);
        o.addProperty("gmtCreated", String.valueOf(p.created));
        o.addProperty("status", OK_STATUS);
        o.addProperty("isLike", String.valueOf(viewer != null && p.likedBy.contains(viewer)));
        o.addProperty("likeCount", String.valueOf(p.likedBy.size()));
        return o;
    }

    JsonObject reply(Reply r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("postsId", r.postsId);
        o.addProperty("userId", r.uid);
        o.add("user", user(r.uid));
        o.addProperty("content", r.content);
        o.addProperty("gmtCreated", String.valueOf(r.created));
        o.addProperty("gmtModified", String.valueOf(r.created));
        o.addProperty("status", OK_STATUS);
        o.addProperty("isRisky", false);
        o.addProperty("userType", "USER");
        return o;
    }

    JsonObject message(Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("uid", m.uid);
        o.addProperty("content", m.content);
        o.addProperty("status", m.status);
        o.addProperty("gmtCreated", String.valueOf(m.created));
        return o;
    }

    JsonObject product(Product p, String payStatus) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("title", p.title);
        o.addProperty("price", p.price);
        o.addProperty("originPrice", p.originPrice);
        o.addProperty("payType", p.payType);
        if (payStatus != null) o.addProperty("payStatus", payStatus);
        return o;
    }

    JsonObject orderItem(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("orderId", o.id);
        j.addProperty("productId", o.productId);
        j.addProperty("title", o.title);
        j.addProperty("price", o.amount);
        j.addProperty("voucherAmount", String.valueOf(o.voucher));
        j.addProperty("payStatus", o.payStatus);
        j.addProperty("payType", o.payType);
        j.addProperty("gmtCreated", String.valueOf(o.created));
        return j;
    }

    /** ExampleBean: the UserRead keys of an example. */
    JsonObject example(String exampleId) {
        return userRead(read(exampleId));
    }

    /** Public readings of an example, best score first. */
    List<Read> ranking(String exampleId) {
        return reads(r -> "READ".equals(r.type) && exampleId.equals(r.exampleId) && isPublic(r)).stream()
                .sorted(Comparator.comparingDouble((Read r) -> Double.parseDouble(r.score)).reversed())
                .collect(Collectors.toList());
    }

    /** ModelBean of an event, with its entries' examples, entrant counts and top lists. */
    JsonObject event(Event e, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("templateCode", e.templateCode);
        o.addProperty("img", e.img);
        o.addProperty("url", e.url);
        JsonArray list = new JsonArray();
        for (Entry en : e.entries) {
            JsonObject j = new JsonObject();
            List<Read> rank = ranking(en.exampleId);
            JsonArray top = new JsonArray();
            for (Read r : rank.subList(0, Math.min(10, rank.size()))) top.add(record(r, viewer));
            j.addProperty("id", en.id);
            j.add("example", example(en.exampleId));
            j.addProperty("count", String.valueOf(rank.size()));
            j.add("topList", top);
            list.add(j);
        }
        o.add("readUserList", list);
        return o;
    }

    Entry entry(String id) {
        for (Event e : events) for (Entry en : e.entries) if (en.id.equals(id)) return en;
        throw new Fail(404, "活动不存在");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
