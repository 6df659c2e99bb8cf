// Part of the backend stand-in (see BackendServer): the Me tab's account and personal lists:
// password change, phone and WeChat binding, cancellation, feedback, upload tokens, bought albums
// and lives, coupons, messages, study records, order history and exchange codes.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the Me tab's screens (ChangePassActivity, PhoneBindActivity, WXEntryActivity's
 * bind, CancelAccountActivity, FeedbackActivity, UserInfoActivity's avatar upload, BoughtFragment,
 * LiveBoughtFragment, CouponFragment, MyMessageActivity, StudyRecordActivity) and the order history
 * and exchange calls, which no screen makes.
 * <p>
 * Tables: "wechatAccounts" (id, code, unionId, nick: the WeChat accounts, each with the auth code
 * the WeChat app hands out for it), "coupons" (see CourseRoutes), "studyRecords" (userId,
 * targetType, albumId, courseId, liveId, recId, indexId, createTime: also what the players post),
 * "messages" (see Store.messagesOf; nick, targetType, targetData, ref), "feedbacks" (what the app
 * posts), "orders" (CourseRoutes) and "purchases" (Store.markBought).
 */
public final class MeRoutes implements RouteSet {

    private static final int BOUGHT_PAGE_SIZE = 10;
    private static final int COUPON_PAGE_SIZE = 10;
    private static final int RECORD_PAGE_SIZE = 20;
    private static final int MAX_UPLOAD_TOKENS = 9;

    @Override
    public void register(Router router) {
        router.post("/users/password/modify", MeRoutes::changePassword);
        router.post("/users/phone/bind", MeRoutes::bindPhone);
        router.post("/users/wechat/oauth2/bind", MeRoutes::bindWechat);
        router.post("/users/unregister", MeRoutes::unregister);
        router.post("/users/feedback", MeRoutes::feedback);
        router.get("/res/token", MeRoutes::uploadTokens);
        router.get("/albums/bought/v2", MeRoutes::boughtAlbums);
        router.get("/albums/bought/view", MeRoutes::viewBoughtAlbum);
        router.get("/lives/bought/v2", MeRoutes::boughtLives);
        router.get("/coupons/mine", MeRoutes::coupons);
        router.get("/messages/list", MeRoutes::messages);
        router.post("/messages/remove", MeRoutes::removeMessage);
        router.post("/study/record/upload", MeRoutes::uploadStudyRecord);
        router.get("/study/record/mine", MeRoutes::studyRecords);
        router.get("/orders/history", MeRoutes::orderHistory);
        router.post("/orders/exchange/v2", MeRoutes::exchange);
    }

    private static long uid(Map<String, Object> user) {
        return Json.lng(user, "id", -1);
    }

    // ------------------------------------------------------------------ account

    /** POST {oldPassword, newPassword}: the old one must match, the new one has 6 to 20 characters. */
    static Object changePassword(Req req) {
        Map<String, Object> user = req.needUser();
        String oldPassword = req.str("oldPassword", "");
        String newPassword = req.str("newPassword", "");
        if (oldPassword.isEmpty() || !oldPassword.equals(Json.str(user, "password"))) {
            throw ApiError.failed("原密码错误");
        }
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            throw ApiError.badRequest("新密码须为6到20位");
        }
        user.put("password", newPassword);
        return null;
    }

    /**
     * POST {phone, captcha} -> LoginData: binds the phone when captcha is the one sent to it
     * (/users/captcha) and no other user has the phone.
     */
    static Object bindPhone(Req req) {
        Map<String, Object> user = req.needUser();
        String phone = req.str("phone", "").trim();
        if (!phone.matches("1\\d{10}")) {
            throw ApiError.badRequest("手机号格式不正确");
        }
        Store store = req.store();
        Map<String, Object> owner = store.userByPhone(phone);
        if (owner != null && owner != user) {
            throw ApiError.failed("该手机号已绑定其他账号");
        }
        if (!store.checkCaptcha(phone, req.str("captcha", "").trim())) {
            throw ApiError.failed("验证码错误");
        }
        user.put("phone", phone);
        return Views.loginData(user, req.sessionToken());
    }

    /**
     * POST {code} -> LoginData: binds the WeChat account the auth code belongs to (table
     * "wechatAccounts") unless the user has WeChat bound or the account belongs to another user.
     */
    static Object bindWechat(Req req) {
        Map<String, Object> user = req.needUser();
        String code = req.need("code");
        Store store = req.store();
        Map<String, Object> account = null;
        for (Map<String, Object> candidate : store.table("wechatAccounts")) {
            if (code.equals(Json.str(candidate, "code"))) {
                account = candidate;
            }
        }
        if (account == null) {
            throw ApiError.failed("微信授权已失效，请重试");
        }
        if (!Json.str(user, "unionId", "").isEmpty()) {
            throw ApiError.failed("账号已绑定微信");
        }
        String unionId = Json.str(account, "unionId");
        for (Map<String, Object> other : store.table("users")) {
            if (unionId.equals(Json.str(other, "unionId"))) {
                throw ApiError.failed("该微信已绑定其他账号");
            }
        }
        user.put("unionId", unionId);
        return Views.loginData(user, req.sessionToken());
    }

    /** POST: removes the user and ends the user's sessions. */
    static Object unregister(Req req) {
        Map<String, Object> user = req.needUser();
        Store store = req.store();
        store.table("users").remove(user);
        store.endSessions(uid(user));
        return null;
    }

    /**
     * POST {type, content, contact?, source?, description?, orderId?...}: keeps the feedback in
     * "feedbacks" (also from logged-out users, userId -1).
     */
    static Object feedback(Req req) {
        String content = req.str("content", "").trim();
        if (content.isEmpty()) {
            throw ApiError.badRequest("请填写反馈内容");
        }
        Map<String, Object> record = Json.obj("userId", req.userId(), "type", req.integer("type", -1),
                "content", content);
        for (String key : new String[]{"contact", "source", "description", "orderId", "payType", "title", "price", "teacherName"}) {
            if (req.has(key)) {
                record.put(key, req.str(key));
            }
        }
        req.store().insert("feedbacks", record);
        return null;
    }

    /** GET ?type=IMAGE|AUDIO&total -> {list: [{token}]}: total one-use tokens for /upload. */
    static Object uploadTokens(Req req) {
        Map<String, Object> user = req.needUser();
        String type = req.str("type", "");
        if (!"IMAGE".equals(type) && !"AUDIO".equals(type)) {
            throw ApiError.badRequest("type 只能是 IMAGE 或 AUDIO");
        }
        int total = req.integer("total", 1);
        if (total < 1 || total > MAX_UPLOAD_TOKENS) {
            throw ApiError.badRequest("total 须为1到" + MAX_UPLOAD_TOKENS);
        }
        List<Object> tokens = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            tokens.add(Json.obj("token", req.store().issueUploadToken(uid(user))));
        }
        return Json.obj("list", tokens);
    }

    // ------------------------------------------------------------------ bought

    /**
     * What the user owns: the purchases (Store.markBought) and the free items signed up for
     * (CourseRoutes' "signups"), each a record {id, itemType, itemId, viewed}.
     */
    private static List<Map<String, Object>> owned(Store store, long userId) {
        List<Map<String, Object>> result = new ArrayList<>(store.purchases(userId, null));
        for (Map<String, Object> signup : store.table("signups")) {
            if (Json.lng(signup, "userId", -1) == userId) {
                result.add(signup);
            }
        }
        return result;
    }

    /** The user's owned items of those types, newest first, after the cursor orderId (0: from the start). */
    private static List<Map<String, Object>> ownedAfter(Store store, long userId, long orderId, String... types) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> record : owned(store, userId)) {
            String type = Json.str(record, "itemType");
            long id = Json.lng(record, "id", 0);
            for (String wanted : types) {
                if (wanted.equalsIgnoreCase(type) && (orderId <= 0 || id < orderId)) {
                    result.add(record);
                }
            }
        }
        result.sort((a, b) -> Long.compare(Json.lng(b, "id", 0), Json.lng(a, "id", 0)));
        return result;
    }

    /** The id of the user's newest owned item, or 0. */
    private static long newestOwned(Store store, long userId) {
        long newest = 0;
        for (Map<String, Object> record : owned(store, userId)) {
            newest = Math.max(newest, Json.lng(record, "id", 0));
        }
        return newest;
    }

    /**
     * GET ?orderId -> {data: [{type, orderId, data: AlbumInfo}]}: the owned albums (type TEXT or
     * AUDIO) and videos (VIDEO), newest first, a page after the cursor. current counts the
     * lessons out so far while some are still to come (-1 when all are out); latestUpdated is a
     * purchase not yet viewed; latestMarkedDesc names the lesson studied last.
     */
    static Object boughtAlbums(Req req) {
        Map<String, Object> user = req.needUser();
        Store store = req.store();
        long userId = uid(user);
        long newest = newestOwned(store, userId);
        long now = System.currentTimeMillis();
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> purchase : ownedAfter(store, userId, req.lng("orderId", 0), "ALBUM", "VIDEO")) {
            if (page.size() >= BOUGHT_PAGE_SIZE) {
                break;
            }
            boolean video = "VIDEO".equalsIgnoreCase(Json.str(purchase, "itemType"));
            long itemId = Json.lng(purchase, "itemId", 0);
            Map<String, Object> item = store.find(video ? "videos" : "albums", itemId);
            if (item == null) {
                continue;
            }
            List<Map<String, Object>> courses = Json.maps(item, "courses");
            int out = 0;
            for (Map<String, Object> course : courses) {
                if (Json.lng(course, "startDate", 0) <= now) {
                    out++;
                }
            }
            long marked = Views.markedCourseId(store, userId, video ? "VIDEO" : "ALBUM", itemId);
            int index = 0;
            String desc = "尚未开始学习";
            for (int i = 0; i < courses.size(); i++) {
                if (marked != 0 && Json.lng(courses.get(i), "id", 0) == marked) {
                    index = i;
                    desc = "上次学到：" + Json.str(courses.get(i), "title");
                }
            }
            Map<String, Object> info = Json.obj(
                    "albumId", video ? 0L : itemId,
                    "videoId", video ? itemId : 0L,
                    "title", Json.str(item, "title"),
                    "coverUrl", Json.str(item, "coverUrl", ""),
                    "length", courses.size(),
                    "current", out < courses.size() ? out : -1,
                    "index", index,
                    "latestUpdated", !Json.bool(purchase, "viewed", false),
                    "isLatest", Json.lng(purchase, "id", 0) == newest,
                    "latestMarkedDesc", desc,
                    "startDate", Json.lng(item, "startDate", 0));
            page.add(Json.obj("type", video ? "VIDEO" : Json.str(item, "type", "AUDIO"),
                    "orderId", Json.lng(purchase, "id", 0), "data", info));
        }
        return Json.obj("data", page);
    }

    /** GET ?albumId -> {badge}: the owned album has been seen; badge tells whether other purchases are unseen. */
    static Object viewBoughtAlbum(Req req) {
        Map<String, Object> user = req.needUser();
        long albumId = req.needId("albumId");
        Store store = req.store();
        for (Map<String, Object> purchase : owned(store, uid(user))) {
            if ("ALBUM".equalsIgnoreCase(Json.str(purchase, "itemType")) && Json.lng(purchase, "itemId", -1) == albumId) {
                purchase.put("viewed", true);
            }
        }
        return Json.obj("badge", store.hasUnviewedPurchase(uid(user), "ALBUM"));
    }

    /**
     * GET ?orderId -> {data: [{orderId, data: LiveInfo}]}: the owned lives, newest first,
     * a page after the cursor; startTime and endTime span the sessions, enableReplay when one of
     * them has a replay. The first page marks the lives seen (clears the live badge).
     */
    static Object boughtLives(Req req) {
        Map<String, Object> user = req.needUser();
        Store store = req.store();
        long orderId = req.lng("orderId", 0);
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> purchase : ownedAfter(store, uid(user), orderId, "LIVE")) {
            if (page.size() >= BOUGHT_PAGE_SIZE) {
                break;
            }
            Map<String, Object> live = store.find("lives", Json.lng(purchase, "itemId", 0));
            if (live == null) {
                continue;
            }
            List<Map<String, Object>> sessions = Json.maps(live, "sessions");
            long start = Long.MAX_VALUE;
            long end = 0;
            boolean replay = false;
            for (Map<String, Object> session : sessions) {
                start = Math.min(start, Json.lng(session, "startTime", Long.MAX_VALUE));
                end = Math.max(end, Json.lng(session, "endTime", 0));
                replay |= Json.bool(session, "enableReplay", false);
            }
            if (sessions.isEmpty()) {
                start = Json.lng(live, "startDate", 0);
            }
            page.add(Json.obj("orderId", Json.lng(purchase, "id", 0), "data", Json.obj(
                    "liveId", Json.lng(live, "id", 0),
                    "title", Json.str(live, "title"),
                    "coverUrl", Json.str(live, "coverUrl", ""),
                    "length", sessions.size(),
                    "startTime", start,
                    "endTime", end,
                    "enableReplay", replay)));
        }
        if (orderId <= 0) {
            store.markPurchasesViewed(uid(user), "LIVE");
        }
        return Json.obj("data", page);
    }

    /**
     * GET ?pageNo&isExpired -> {data: [Coupon]}: the user's coupons still valid (soonest to expire
     * first) or expired or used (CourseRoutes.couponExpired; latest to expire first),
     * COUPON_PAGE_SIZE a page from pageNo 1.
     */
    static Object coupons(Req req) {
        Map<String, Object> user = req.needUser();
        boolean expired = req.bool("isExpired", false);
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> coupon : req.store().table("coupons")) {
            if (Json.lng(coupon, "userId", -1) == uid(user) && CourseRoutes.couponExpired(coupon) == expired) {
                mine.add(coupon);
            }
        }
        mine.sort((a, b) -> expired ? Long.compare(Json.lng(b, "expireDate", 0), Json.lng(a, "expireDate", 0))
                : Long.compare(Json.lng(a, "expireDate", 0), Json.lng(b, "expireDate", 0)));
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> coupon : Views.page(mine, req.integer("pageNo", 1), COUPON_PAGE_SIZE, 1)) {
            page.add(CourseRoutes.couponView(coupon));
        }
        return Json.obj("data", page);
    }

    // ------------------------------------------------------------------ messages

    /**
     * GET ?pageSize&orderId -> {count, pageCount, data: [DataBean]}: the user's messages newest
     * first, pageSize of them after the one with id orderId (0: from the newest). The messages
     * sent are marked read.
     */
    static Object messages(Req req) {
        Map<String, Object> user = req.needUser();
        int pageSize = req.integer("pageSize", 10);
        if (pageSize < 1) {
            throw ApiError.badRequest("pageSize 须大于0");
        }
        long after = req.lng("orderId", 0);
        List<Map<String, Object>> all = req.store().messagesOf(uid(user));
        int from = 0;
        if (after > 0) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (Json.lng(all.get(i), "id", 0) == after) {
                    from = i + 1;
                }
            }
        }
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> message : all.subList(from, Math.min(all.size(), from + pageSize))) {
            message.put("read", true);
            Map<String, Object> bean = Json.obj("id", Json.lng(message, "id", 0),
                    "targetType", Json.str(message, "targetType", "NONE"),
                    "nick", Json.str(message, "nick", ""),
                    "content", Json.str(message, "content", ""),
                    "createTime", Json.lng(message, "createTime", 0));
            if (Json.str(message, "targetData") != null) {
                bean.put("targetData", Json.obj("targetData", Json.str(message, "targetData")));
            }
            Map<String, Object> ref = Json.map(message, "ref");
            if (ref != null) {
                bean.put("ref", Json.obj("content", Json.str(ref, "content", ""), "createTime", Json.lng(ref, "createTime", 0)));
            }
            page.add(bean);
        }
        return Json.obj("count", all.size(), "pageCount", (all.size() + pageSize - 1) / pageSize, "data", page);
    }

    /** POST {messageId}: removes one of the user's messages. */
    static Object removeMessage(Req req) {
        Map<String, Object> user = req.needUser();
        long id = req.needId("messageId");
        for (Map<String, Object> message : req.store().messagesOf(uid(user))) {
            if (Json.lng(message, "id", 0) == id) {
                message.put("removed", true);
                return null;
            }
        }
        throw ApiError.notFound("消息");
    }

    // ------------------------------------------------------------------ study records

    /**
     * What a study record is about, or null when its item is not in the data: the album and
     * lesson (AUDIO, TEXT, MIXED: albumId, courseId), the video and its lesson (VIDEO: liveId is
     * the video id, indexId the lesson's place), the live and its session (LIVE: liveId, indexId)
     * or the recommendation (REC: recId).
     */
    private static String recordTitle(Store store, Map<String, Object> record) {
        String type = Json.str(record, "targetType", "").toUpperCase();
        int index = Json.integer(record, "indexId", 0);
        switch (type) {
            case "AUDIO":
            case "TEXT":
            case "MIXED": {
                Map<String, Object> album = store.find("albums", Json.lng(record, "albumId", 0));
                Object[] found = store.findCourse(Json.lng(record, "courseId", 0));
                if (album == null) {
                    return null;
                }
                return found == null || found[0] != album ? Json.str(album, "title")
                        : Json.str(album, "title") + " · " + Json.str(asMap(found[1]), "title");
            }
            case "VIDEO":
            case "LIVE": {
                boolean video = "VIDEO".equals(type);
                Map<String, Object> item = store.find(video ? "videos" : "lives", Json.lng(record, "liveId", 0));
                if (item == null) {
                    return null;
                }
                List<Map<String, Object>> parts = Json.maps(item, video ? "courses" : "sessions");
                return index >= 0 && index < parts.size() ? Json.str(item, "title") + " · " + Json.str(parts.get(index), "title")
                        : Json.str(item, "title");
            }
            case "REC": {
                Map<String, Object> rec = store.find("recs", Json.lng(record, "recId", 0));
                return rec == null ? null : Json.str(rec, "title");
            }
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    /** POST {targetType, albumId, courseId, liveId, recId, indexId}: keeps a study record. */
    static Object uploadStudyRecord(Req req) {
        Map<String, Object> user = req.needUser();
        Map<String, Object> record = Json.obj("userId", uid(user), "targetType", req.str("targetType", "").toUpperCase(),
                "albumId", req.lng("albumId", 0), "courseId", req.lng("courseId", 0), "liveId", req.lng("liveId", 0),
                "recId", req.lng("recId", 0), "indexId", req.integer("indexId", 0));
        if (recordTitle(req.store(), record) == null) {
            throw ApiError.notFound("学习内容");
        }
        req.store().insert("studyRecords", record);
        return null;
    }

    /** GET ?pageNo -> {data: [{title, createTime}]}: the user's study records, newest first, from pageNo 1. */
    static Object studyRecords(Req req) {
        Map<String, Object> user = req.needUser();
        Store store = req.store();
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> record : store.table("studyRecords")) {
            if (Json.lng(record, "userId", -1) == uid(user) && recordTitle(store, record) != null) {
                mine.add(record);
            }
        }
        mine.sort((a, b) -> Long.compare(Json.lng(b, "createTime", 0), Json.lng(a, "createTime", 0)));
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> record : Views.page(mine, req.integer("pageNo", 1), RECORD_PAGE_SIZE, 1)) {
            page.add(Json.obj("title", recordTitle(store, record), "createTime", Json.lng(record, "createTime", 0)));
        }
        return Json.obj("data", page);
    }

    // ------------------------------------------------------------------ orders

    /**
     * GET -> {data: [{title, amount, orderType, payTime}]}, newest first: the user's orders that
     * count as paid (CourseRoutes: free ones, or their item bought), at the order's amount and pay
     * type, and the items bought without such an order (Store.markBought) at the item's price. The
     * server pays no order, so only free orders and a test's purchases show.
     */
    static Object orderHistory(Req req) {
        Map<String, Object> user = req.needUser();
        Store store = req.store();
        List<Map<String, Object>> paid = new ArrayList<>();
        List<String> covered = new ArrayList<>();
        for (Map<String, Object> order : store.table("orders")) {
            String itemType = Json.str(order, "itemType", "");
            long itemId = Json.lng(order, "itemId", 0);
            if (Json.lng(order, "userId", -1) == uid(user) && ("FREE".equals(Json.str(order, "status"))
                    || store.isBought(uid(user), itemType, itemId)) && !covered.contains(itemType + itemId)) {
                covered.add(itemType + itemId);
                paid.add(Json.obj("itemType", itemType, "itemId", itemId, "amount", Json.integer(order, "amount", 0),
                        "payType", Json.str(order, "payType", ""), "time", Json.lng(order, "createTime", 0)));
            }
        }
        for (Map<String, Object> purchase : store.purchases(uid(user), null)) {
            String itemType = Json.str(purchase, "itemType", "");
            long itemId = Json.lng(purchase, "itemId", 0);
            Map<String, Object> item = store.target(itemType, itemId);
            if (item != null && !covered.contains(itemType + itemId)) {
                paid.add(Json.obj("itemType", itemType, "itemId", itemId,
                        "amount", Json.bool(item, "isFree", false) ? 0 : Json.integer(item, "price", 0),
                        "payType", "", "time", Json.lng(purchase, "createTime", 0)));
            }
        }
        paid.sort((a, b) -> Long.compare(Json.lng(b, "time", 0), Json.lng(a, "time", 0)));
        List<Object> orders = new ArrayList<>();
        for (Map<String, Object> order : paid) {
            Map<String, Object> item = store.target(Json.str(order, "itemType"), Json.lng(order, "itemId", 0));
            orders.add(Json.obj("title", Json.str(item, "title", ""), "amount", Json.integer(order, "amount", 0),
                    "orderType", Json.str(order, "payType"), "payTime", Json.lng(order, "time", 0)));
        }
        return Json.obj("data", orders);
    }

    /** POST {code}: no exchange code is valid. */
    static Object exchange(Req req) {
        req.needUser();
        if (req.str("code", "").trim().isEmpty()) {
            throw ApiError.badRequest("请输入兑换码");
        }
        throw ApiError.failed("兑换码无效");
    }
}
