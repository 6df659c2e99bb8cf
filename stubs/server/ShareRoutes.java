// Part of the backend stand-in (see BackendServer): shares the app reports, and the lessons of a
// bought course that its buyer may share for friends to listen free.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A bought course lets its buyer invite friends to each lesson: "freeShares" of the course's
 * "salesFeatures" record (3 without one) invitations a lesson. Each share the app reports
 * (POST /share/callback, kept in the table "shareInvites" with the user and the posted JSON) uses
 * one invitation of its lesson (courseId); a lesson with none left is EXHAUSTED.
 */
public final class ShareRoutes implements RouteSet {

    static final int DEFAULT_FREE_SHARES = 3;

    @Override
    public void register(Router router) {
        router.post("/share/callback", ShareRoutes::callback);
        router.get("/share/list", ShareRoutes::list);
    }

    /** POST {albumId, courseId, shareType[, index, liveId]} or the page's own JSON: kept. */
    static Object callback(Req req) {
        Map<String, Object> record = Json.copy(req.body());
        record.put("userId", Json.lng(req.needUser(), "id", -1));
        record.put("time", System.currentTimeMillis());
        req.store().insert("shareInvites", record);
        return null;
    }

    /**
     * GET ?albumId&courseId&liveId&shareType -> GetShareListData.ShareListResponse {shares}: one
     * entry per lesson of the course, in the course's order (the app pairs them by position).
     * shareType VIDEO names the video course by liveId, BOOK a book by albumId, COURSE and MIXED
     * an album by albumId. Only the course's buyer gets the list.
     */
    static Object list(Req req) {
        Store store = req.store();
        long userId = Json.lng(req.needUser(), "id", -1);
        String shareType = req.str("shareType", "COURSE").toUpperCase();
        String itemType = "VIDEO".equals(shareType) ? "VIDEO" : "BOOK".equals(shareType) ? "BOOK" : "ALBUM";
        long itemId = "VIDEO".equals(shareType) ? req.lng("liveId", 0) : req.lng("albumId", 0);
        Map<String, Object> item = store.target(itemType, itemId);
        if (item == null) {
            throw ApiError.notFound("课程");
        }
        if (!store.isBought(userId, itemType, itemId) && !store.isGranted(userId, itemType, itemId)) {
            throw ApiError.failed("购买后才能邀请好友");
        }
        Map<String, Object> features = CourseRoutes.features(store, itemType, itemId);
        int quota = features == null ? DEFAULT_FREE_SHARES : Json.integer(features, "freeShares", DEFAULT_FREE_SHARES);
        List<Object> shares = new ArrayList<>();
        for (Map<String, Object> course : Json.maps(item, "courses")) {
            long courseId = Json.lng(course, "id", 0);
            int left = Math.max(0, quota - used(store, userId, courseId));
            shares.add(Json.obj("isFree", Json.bool(item, "isFree", false),
                    "shareTitle", Json.str(course, "title"), "shareSubTitle", Json.str(item, "title"),
                    "shareDesc", left > 0 ? "还可邀请{" + left + "}位好友免费收听" : "本课的免费名额已用完",
                    "shareHash", "u" + userId + "c" + courseId,
                    "shareReceiveType", left > 0 ? "INVITING" : "EXHAUSTED"));
        }
        return Json.obj("shares", shares);
    }

    /** The shares of a lesson the user reported. */
    private static int used(Store store, long userId, long courseId) {
        int used = 0;
        for (Map<String, Object> invite : store.table("shareInvites")) {
            if (Json.lng(invite, "userId", -1) == userId && Json.lng(invite, "courseId", -1) == courseId) {
                used++;
            }
        }
        return used;
    }
}
