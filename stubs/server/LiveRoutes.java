// Part of the backend stand-in (see BackendServer): live courses (the 大咖直播 column, a live
// course's page, a lesson's stream or replay address, its managers and kept chat history) and the
// search that managers use to post course cards in a live room.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Live courses are the table "lives": {id, title, subtitle, author, authorId, coverUrl, topUrl,
 * price, originalPrice, isFree, boughtCount, channel (2: lessons held in the app's live room),
 * serviceGroupURL, intro (page items, see CourseRoutes.intro), managers [{userId, name}],
 * sessions}. A session (lesson) is {id, title, desc, coverUrl, startTime, endTime, enableReplay,
 * url (the stream), ppt (picture URLs), videoId with url and audioUrl (a recorded replay), chat
 * (the room's kept messages: {time, msgType TEXT|PICTURE|CUSTOM, fromAccount, fromNick, text,
 * image {url, w, h}, course {targetType, targetId, title, subTitle, cover}, admin (the manager's
 * name), showInSpeaker})}. The settings "liveColumn" {liveId} name the live shown as the home
 * page's 大咖直播 column. URLs starting with "/" are files or pages of this server.
 *
 * A lesson's address (stream, replay token, chat room) goes only to a user the lesson is open to
 * (Store.isOpen: free in the data, or bought); a lesson that ended without replay has none. A
 * free live counts as bought once the user signed up for it (an order, see CourseRoutes).
 * Studied lessons (POST /lives/mark) are kept in the table "liveMarks".
 */
public final class LiveRoutes implements RouteSet {

    /** Messages of a page of kept chat history. */
    static final int CHAT_PAGE = 20;

    @Override
    public void register(Router router) {
        router.get("/columns/live", LiveRoutes::column);
        router.get("/lives", LiveRoutes::detail);
        router.get("/lives/address", LiveRoutes::address);
        router.get("/lives/search", LiveRoutes::search);
        router.post("/lives/mark", LiveRoutes::mark);
        router.get("/lives/admin", LiveRoutes::managers);
        router.get("/chatroom/messages", req -> chat(req, false));
        router.get("/chatroom/messages/admin", req -> chat(req, true));
    }

    /**
     * GET -> GetLiveColumnsData.LiveColumns: the column's live with its next lesson not yet
     * ended ("latest") and the lessons that ended, newest first ("previous").
     */
    static Object column(Req req) {
        Store store = req.store();
        long liveId = Json.lng(store.settings("liveColumn"), "liveId", 0);
        Map<String, Object> live = store.need("lives", liveId, "直播");
        long now = System.currentTimeMillis();
        Map<String, Object> latest = null;
        List<Object> previous = new ArrayList<>();
        List<Map<String, Object>> sessions = Json.maps(live, "sessions");
        for (int i = sessions.size() - 1; i >= 0; i--) {
            Map<String, Object> session = sessions.get(i);
            if (Json.lng(session, "endTime", 0) < now) {
                previous.add(columnItem(req, live, session, i));
            } else {
                latest = columnItem(req, live, session, i);
            }
        }
        return Json.obj("id", liveId, "title", Json.str(live, "title"), "topUrl", url(req, Json.str(live, "topUrl", "")),
                "price", CourseRoutes.priceFor(store, req.userId(), "LIVE", live),
                "hasBought", CourseRoutes.owns(store, req.userId(), "LIVE", liveId),
                "latest", latest, "previous", previous);
    }

    private static Map<String, Object> columnItem(Req req, Map<String, Object> live, Map<String, Object> session, int index) {
        return Json.obj("title", Json.str(session, "title"), "desc", Json.str(session, "desc", ""),
                "coverUrl", url(req, Json.str(session, "coverUrl", Json.str(live, "coverUrl", ""))),
                "startTime", Json.lng(session, "startTime", 0), "endTime", Json.lng(session, "endTime", 0),
                "enableReplay", Json.bool(session, "enableReplay", false), "index", index);
    }

    /** GET ?liveId -> GetLiveDetailData.LiveDetail for the user. */
    static Object detail(Req req) {
        Store store = req.store();
        long userId = req.userId();
        Map<String, Object> live = store.need("lives", req.needId("liveId"), "直播");
        long liveId = Json.lng(live, "id", 0);
        List<Object> list = new ArrayList<>();
        int index = 0;
        for (Map<String, Object> session : Json.maps(live, "sessions")) {
            list.add(Json.obj("title", Json.str(session, "title"), "desc", Json.str(session, "desc", ""),
                    "startTime", Json.lng(session, "startTime", 0), "endTime", Json.lng(session, "endTime", 0),
                    "enableReplay", Json.bool(session, "enableReplay", false),
                    "hasMarked", marked(store, userId, liveId, index) != null));
            index++;
        }
        return Json.obj("id", liveId, "title", Json.str(live, "title"),
                "topUrl", url(req, Json.str(live, "topUrl", "")), "coverUrl", url(req, Json.str(live, "coverUrl", "")),
                "shareTitle", Json.str(live, "title"), "shareDesc", Json.str(live, "subtitle", ""),
                "shareDiscount", CourseRoutes.earnedDiscount(store, userId, "LIVE", liveId),
                "originalPrice", Json.integer(live, "originalPrice", Json.integer(live, "price", 0)),
                "price", CourseRoutes.priceFor(store, userId, "LIVE", live),
                "boughtCount", Json.integer(live, "boughtCount", 0), "channel", Json.integer(live, "channel", 1),
                "isOffline", Json.bool(live, "isOffline", false),
                "serviceGroupURL", url(req, Json.str(live, "serviceGroupURL", "")),
                "authorId", Json.lng(live, "authorId", 0), "hasBought", CourseRoutes.owns(store, userId, "LIVE", liveId),
                "couponCount", CourseRoutes.usableCoupons(store, userId, "LIVE", live).size(),
                "list", list, "items", CourseRoutes.intro(live));
    }

    /**
     * GET ?liveId&index -> GetLiveAddressData.LiveAddressResponse: the lesson's stream (m3u8Urls)
     * or, for a recorded replay, its videoId with playAuth and audio (playUrls); the chat room
     * (roomid) with the user's IM account and token; the PPT pages.
     */
    static Object address(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.needUser();
        long userId = Json.lng(user, "id", -1);
        Map<String, Object> live = store.need("lives", req.needId("liveId"), "直播");
        Map<String, Object> session = session(live, req.integer("index", -1));
        if (!store.isOpen(userId, "LIVE", live, session)) {
            throw ApiError.failed("请先购买直播课");
        }
        long end = Json.lng(session, "endTime", 0);
        boolean ended = end < System.currentTimeMillis();
        if (ended && !Json.bool(session, "enableReplay", false)) {
            throw ApiError.failed("本节直播不提供回放");
        }
        String videoId = ended ? Json.str(session, "videoId", "") : "";
        Map<String, Object> out = Json.obj("id", Json.lng(live, "id", 0), "index", req.integer("index", 0),
                "title", Json.str(session, "title"), "type", videoId.isEmpty() ? "LIVE" : "VOD",
                "roomid", Json.lng(session, "id", 0), "neteaseImAccount", userId, "neteaseImToken", req.sessionToken(),
                "appKey", "", "startTime", Json.lng(session, "startTime", 0), "endTime", end,
                "coverUrl", url(req, Json.str(session, "coverUrl", Json.str(live, "coverUrl", ""))),
                "topUrl", url(req, Json.str(live, "topUrl", "")),
                "ppt", Json.copy(Json.list(session, "ppt")), "ads", new ArrayList<Object>(), "videoId", videoId);
        List<Object> streams = new ArrayList<>();
        List<Object> audio = new ArrayList<>();
        if (videoId.isEmpty()) {
            streams.add(url(req, Json.str(session, "url", "")));
        } else {
            out.put("playAuth", VideoRoutes.playAuth(req, session));
            if (Json.str(session, "audioUrl") != null) {
                audio.add(url(req, Json.str(session, "audioUrl")));
            }
        }
        out.put("m3u8Urls", streams);
        out.put("address", Json.copy(streams));
        out.put("rtmpUrls", new ArrayList<Object>());
        out.put("playUrls", audio);
        return out;
    }

    /**
     * GET ?qw&type -> DoLiveSearchData.LiveSearchResponseData: for type ALBUM the groups "album"
     * and "live", for BOOK "book", for REC "rec" (the matches of SearchRoutes). A blank qw is
     * refused.
     */
    static Object search(Req req) {
        String qw = req.str("qw");
        if (qw == null || qw.trim().isEmpty()) {
            throw ApiError.badRequest("请输入搜索内容");
        }
        String key = qw.trim().toLowerCase();
        String type = req.str("type", "ALBUM").toUpperCase();
        String[] groups = "BOOK".equals(type) ? new String[]{"book"} : "REC".equals(type) ? new String[]{"rec"}
                : new String[]{"album", "live"};
        Map<String, Object> out = Json.obj();
        for (String group : groups) {
            out.put(group, Json.obj("items", SearchRoutes.matches(req.store(), group, key)));
        }
        return out;
    }

    /** POST {liveId, index, type add|del}: marks the lesson studied by the user, or unmarks it. */
    static Object mark(Req req) {
        Store store = req.store();
        long userId = Json.lng(req.needUser(), "id", -1);
        Map<String, Object> live = store.need("lives", req.needId("liveId"), "直播");
        long liveId = Json.lng(live, "id", 0);
        int index = req.integer("index", -1);
        session(live, index);
        Map<String, Object> mark = marked(store, userId, liveId, index);
        if ("del".equalsIgnoreCase(req.str("type", "add"))) {
            if (mark != null) {
                store.table("liveMarks").remove(mark);
            }
        } else if (mark == null) {
            store.insert("liveMarks", Json.obj("userId", userId, "liveId", liveId, "index", index,
                    "time", System.currentTimeMillis()));
        }
        return null;
    }

    /** GET ?liveId -> GetLiveManagerData.LiveManagerResponse {list: [{userId, name}]}. */
    static Object managers(Req req) {
        Map<String, Object> live = req.store().need("lives", req.needId("liveId"), "直播");
        return Json.obj("list", Json.copy(Json.list(live, "managers")));
    }

    /**
     * GET ?liveId&index&timestamp -> ChatroomMessageData.ChatroomMessageResponse: the lesson's
     * kept messages older than timestamp (0: the newest), newest first, CHAT_PAGE at most; admin
     * true keeps only what managers sent to the speaker area. Open to users the lesson is open to.
     */
    static Object chat(Req req, boolean admin) {
        Store store = req.store();
        Map<String, Object> live = store.need("lives", req.needId("liveId"), "直播");
        Map<String, Object> session = session(live, req.integer("index", -1));
        if (!store.isOpen(req.userId(), "LIVE", live, session)) {
            throw ApiError.failed("请先购买直播课");
        }
        long before = req.lng("timestamp", 0);
        List<Map<String, Object>> kept = Json.maps(session, "chat");
        List<Object> list = new ArrayList<>();
        for (int i = kept.size() - 1; i >= 0 && list.size() < CHAT_PAGE; i--) {
            Map<String, Object> message = kept.get(i);
            long time = Json.lng(message, "time", 0);
            boolean speaker = Json.str(message, "admin") != null && Json.bool(message, "showInSpeaker", false);
            if ((before <= 0 || time < before) && (!admin || speaker)) {
                list.add(Json.obj("msgType", Json.str(message, "msgType"), "msgTimestamp", time,
                        "body", Json.write(body(req, message))));
            }
        }
        return Json.obj("list", list);
    }

    /** A kept message as the IM service's JSON (ChatroomMessageBody): attach and ext as JSON text. */
    private static Map<String, Object> body(Req req, Map<String, Object> message) {
        String type = Json.str(message, "msgType", "TEXT");
        String attach;
        if ("PICTURE".equals(type)) {
            Map<String, Object> image = Json.copy(Json.map(message, "image"));
            image.put("url", url(req, Json.str(image, "url", "")));
            attach = Json.write(image);
        } else if ("CUSTOM".equals(type)) {
            Map<String, Object> course = Json.copy(Json.map(message, "course"));
            Map<String, Object> item = req.store().target(Json.str(course, "targetType"), Json.lng(course, "targetId", 0));
            if (item != null && course.get("cover") == null) {
                course.put("cover", url(req, Json.str(item, "coverUrl", "")));
            }
            attach = Json.write(Json.obj("type", 0, "data", course));
        } else {
            attach = Json.str(message, "text", "");
        }
        Map<String, Object> body = Json.obj("msgType", type, "fromAccount", Json.str(message, "fromAccount", ""),
                "fromNick", Json.str(message, "fromNick", ""),
                "msgTimesTamp", String.valueOf(Json.lng(message, "time", 0)), "attach", attach);
        if (Json.str(message, "admin") != null) {
            Map<String, Object> ext = Json.obj("isAdmin", 1, "adminName", Json.str(message, "admin"));
            if (Json.bool(message, "showInSpeaker", false)) {
                ext.put("showInSpeaker", 1);
            }
            body.put("ext", Json.write(ext));
        }
        return body;
    }

    /** The user's mark of a lesson, or null. */
    private static Map<String, Object> marked(Store store, long userId, long liveId, int index) {
        if (userId < 0) {
            return null;
        }
        for (Map<String, Object> mark : store.table("liveMarks")) {
            if (Json.lng(mark, "userId", -1) == userId && Json.lng(mark, "liveId", -1) == liveId
                    && Json.integer(mark, "index", -1) == index) {
                return mark;
            }
        }
        return null;
    }

    /** The lesson at index of a live, or NOT_FOUND. */
    private static Map<String, Object> session(Map<String, Object> live, int index) {
        List<Map<String, Object>> sessions = Json.maps(live, "sessions");
        if (index < 0 || index >= sessions.size()) {
            throw ApiError.notFound("直播课时");
        }
        return sessions.get(index);
    }

    /** A "/..." URL of this server made absolute; others as they are. */
    private static String url(Req req, String url) {
        return VideoRoutes.absolute(req, url);
    }
}
