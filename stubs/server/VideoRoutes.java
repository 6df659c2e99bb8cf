// Part of the backend stand-in (see BackendServer): video courses (their lessons, play tokens,
// handouts and intro), mixed audio/video albums and the recommended-lessons strip.
package server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Video courses are the table "videos" (see Views for the item fields); a lesson ("courses") has
 * "videoId", "url" (its media, "/files/..." for a file the server serves), "isFree", and may have
 * "audio" {url, duration, size} (the audio-only mode) and "ppt" (picture URLs). A course may have
 * "topUrl", "audioCoverUrl", "tags", "intro" (paragraphs), "pdfs" [{name, url}],
 * "serviceGroupURL", "showTimetable". Mixed albums are albums with "mode" MIXED whose lessons
 * also carry "group" (the group title), "videoId", "url", "audio" and "recommends" (targets
 * {targetType, targetId} for the recommended-lessons strip).
 *
 * A lesson's play token (playAuth) is handed out only for a lesson open to the user
 * (Store.isOpen): Base64 of {"VideoId", "PlayInfoList": [{"Definition": FD|LD|SD, "PlayURL"}]},
 * one URL per definition of the lesson's media. Locked lessons get no token, no audio URL and no
 * PPT pages. A mixed album lists only its trial lessons until it is bought; a lesson whose
 * "startDate" is still to come is listed locked, without media. Marks (what the user studied) go
 * to the table "marks" as Views reads them.
 */
public final class VideoRoutes implements RouteSet {

    private static final String[] DEFINITIONS = {"FD", "LD", "SD"};

    @Override
    public void register(Router router) {
        router.get("/videos", VideoRoutes::detail);
        router.get("/videos/play", VideoRoutes::play);
        router.get("/videos/audio/list", VideoRoutes::audioList);
        router.get("/videos/intro", VideoRoutes::intro);
        router.get("/videos/file", VideoRoutes::files);
        router.post("/videos/mark", VideoRoutes::markVideo);
        router.get("/albums/audio/mixed", VideoRoutes::mixed);
        router.get("/albums/audio/mixed/play", VideoRoutes::mixedPlay);
        router.post("/albums/audio/mixed/mark", VideoRoutes::markMixed);
        router.get("/courses/ads", VideoRoutes::recommends);
    }

    // ------------------------------------------------------------------ video courses

    /** GET ?videoId -> GetVideoDetailData.VideoDetail. */
    static Object detail(Req req) {
        Store store = req.store();
        Map<String, Object> video = store.need("videos", req.needId("videoId"), "视频课");
        long userId = req.userId();
        long videoId = Json.lng(video, "id", 0);
        long marked = userId >= 0 ? Views.markedCourseId(store, userId, "VIDEO", videoId) : 0;
        List<Object> list = new ArrayList<>();
        // -1 when the user studied no lesson yet: the app then shows no "last studied" lesson.
        int markedIndex = -1;
        int index = 0;
        for (Map<String, Object> course : Json.maps(video, "courses")) {
            if (Json.lng(course, "id", -1) == marked) {
                markedIndex = index;
            }
            list.add(lesson(req, video, course, false));
            index++;
        }
        return Json.obj("id", videoId, "title", Json.str(video, "title"),
                "coverUrl", Json.str(video, "coverUrl", ""),
                "audioCoverUrl", Json.str(video, "audioCoverUrl", Json.str(video, "coverUrl", "")),
                "topUrl", Json.str(video, "topUrl", ""), "price", Json.integer(video, "price", 0),
                "hasBought", userId >= 0 && store.isBought(userId, "VIDEO", videoId),
                "markedIndex", markedIndex, "markedCourseId", marked,
                "shareTitle", Json.str(video, "title"), "shareDesc", Json.str(video, "subtitle", ""),
                "serviceGroupURL", Json.str(video, "serviceGroupURL", ""), "list", list);
    }

    /**
     * GET ?videoId&index -> the lesson (VideoDetail.ListBean) with its playAuth; a lesson the user
     * may not open fails.
     */
    static Object play(Req req) {
        Store store = req.store();
        Map<String, Object> video = store.need("videos", req.needId("videoId"), "视频课");
        List<Map<String, Object>> courses = Json.maps(video, "courses");
        int index = req.integer("index", -1);
        if (index < 0 || index >= courses.size()) {
            throw ApiError.notFound("课程");
        }
        Map<String, Object> course = courses.get(index);
        if (!store.isOpen(req.userId(), "VIDEO", video, course)) {
            throw ApiError.failed("请先购买视频课");
        }
        return lesson(req, video, course, true);
    }

    /**
     * GET ?videoId -> VideoAudioAlbumListData {list}: the course's lessons with "audio" as MusicInfo
     * for the player's list of a video course played as audio: "id", "title" and "cover" are the
     * course's (as VideoDetail's id, title and audioCoverUrl), "name" and "videoId" the lesson's,
     * "isLatestMarked" on the user's last studied lesson; locked ones have no url.
     */
    static Object audioList(Req req) {
        Store store = req.store();
        Map<String, Object> video = store.need("videos", req.needId("videoId"), "视频课");
        long userId = req.userId();
        long videoId = Json.lng(video, "id", 0);
        long marked = userId >= 0 ? Views.markedCourseId(store, userId, "VIDEO", videoId) : 0;
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> course : Json.maps(video, "courses")) {
            if (Json.map(course, "audio") == null) {
                continue;
            }
            Map<String, Object> info = audio(video, course, store.isOpen(userId, "VIDEO", video, course), "VIDEO");
            info.put("id", videoId);
            info.put("title", Json.str(video, "title"));
            info.put("cover", Json.str(video, "audioCoverUrl", Json.str(video, "coverUrl", "")));
            info.put("isLatestMarked", Json.lng(course, "id", 0) == marked);
            list.add(info);
        }
        return Json.obj("list", list);
    }

    /** A lesson of a video course as VideoDetail.ListBean (with its playAuth when withAuth). */
    private static Map<String, Object> lesson(Req req, Map<String, Object> video, Map<String, Object> course, boolean withAuth) {
        Store store = req.store();
        long userId = req.userId();
        boolean open = store.isOpen(userId, "VIDEO", video, course);
        long courseId = Json.lng(course, "id", 0);
        Map<String, Object> bean = Json.obj("id", courseId, "title", Json.str(course, "title"),
                "videoId", Json.str(course, "videoId"),
                "isFreeIndex", Json.bool(course, "isFree", false) || Json.bool(video, "isFree", false),
                "hasMarked", userId >= 0 && Views.hasMarked(store, userId, courseId),
                "audio", audio(video, course, open, "VIDEO"),
                "ppt", open ? Json.copy(Json.list(course, "ppt")) : new ArrayList<>(),
                "shareTitle", Json.str(course, "title"), "shareDesc", Json.str(video, "title"));
        if (withAuth) {
            bean.put("playAuth", playAuth(req, course));
        }
        return bean;
    }

    /** GET ?videoId -> GetVideoIntroduceData.VideoIntorduceResponse. */
    static Object intro(Req req) {
        Store store = req.store();
        Map<String, Object> video = store.need("videos", req.needId("videoId"), "视频课");
        long userId = req.userId();
        long videoId = Json.lng(video, "id", 0);
        List<Map<String, Object>> courses = Json.maps(video, "courses");
        int free = 0;
        for (Map<String, Object> course : courses) {
            if (Json.bool(course, "isFree", false) || Json.bool(video, "isFree", false)) {
                free++;
            }
        }
        // The intro page: a title, then one text paragraph per "intro" entry.
        List<Object> items = new ArrayList<>();
        items.add(pageItem("title", Json.obj("title", Json.str(video, "title"), "subTitle", Json.str(video, "subtitle", ""))));
        List<Object> paragraphs = new ArrayList<>();
        for (Object text : Json.list(video, "intro")) {
            paragraphs.add(Json.obj("fragments", Json.list(Json.obj("text", String.valueOf(text)))));
        }
        if (!paragraphs.isEmpty()) {
            items.add(pageItem("text", Json.obj("data", paragraphs)));
        }
        Map<String, Object> answer = Json.obj("id", videoId, "name", Json.str(video, "title"),
                "title", Json.str(video, "title"), "subtitle", Json.str(video, "subtitle", ""),
                "author", Json.str(video, "author", ""), "coverUrl", Json.str(video, "coverUrl", ""),
                "topUrl", Json.str(video, "topUrl", ""), "tags", Json.copy(Json.list(video, "tags")),
                "price", Json.bool(video, "isFree", false) ? 0 : Json.integer(video, "price", 0),
                "originalPrice", Json.integer(video, "originalPrice", Json.integer(video, "price", 0)),
                "boughtCount", Json.integer(video, "boughtCount", 0), "couponCount", 0,
                "freeCount", free, "length", courses.size(), "startDate", Json.lng(video, "startDate", 0),
                "hasBought", userId >= 0 && store.isBought(userId, "VIDEO", videoId),
                "isOffline", Json.bool(video, "isOffline", false),
                "showTimetable", Json.bool(video, "showTimetable", false),
                "shareDiscount", 0, "shareTitle", Json.str(video, "title"),
                "shareDesc", Json.str(video, "subtitle", ""),
                "serviceGroupURL", Json.str(video, "serviceGroupURL", ""), "items", items);
        if (Json.str(video, "specialPriceDesc") != null) {
            answer.put("specialPriceDesc", Json.str(video, "specialPriceDesc"));
        }
        return answer;
    }

    private static Map<String, Object> pageItem(String type, Map<String, Object> content) {
        return Json.obj("type", type, "content", Json.write(content));
    }

    /**
     * GET ?videoId -> GetAlbumPDFListMode {list: [{name, size, url}]}: the course's handouts, to a
     * user who may open the course, or those marked "isFree".
     */
    static Object files(Req req) {
        Store store = req.store();
        Map<String, Object> video = store.need("videos", req.needId("videoId"), "视频课");
        List<Object> list = new ArrayList<>();
        boolean open = store.isOpen(req.userId(), "VIDEO", video, null);
        for (Map<String, Object> pdf : Json.maps(video, "pdfs")) {
            if (open || Json.bool(pdf, "isFree", false)) {
                String url = Json.str(pdf, "url", "");
                list.add(Json.obj("name", Json.str(pdf, "name"), "size", Json.lng(pdf, "size", sizeOf(store, url)),
                        "url", url));
            }
        }
        return Json.obj("list", list);
    }

    /** POST {videoId (or id), index, type: add|del}: marks (or unmarks) a lesson as studied. */
    static Object markVideo(Req req) {
        Map<String, Object> user = req.needUser();
        Store store = req.store();
        long videoId = req.has("videoId") ? req.needId("videoId") : req.needId("id");
        Map<String, Object> video = store.need("videos", videoId, "视频课");
        List<Map<String, Object>> courses = Json.maps(video, "courses");
        int index = req.integer("index", -1);
        if (index < 0 || index >= courses.size()) {
            throw ApiError.notFound("课程");
        }
        mark(store, Json.lng(user, "id", -1), "VIDEO", videoId, Json.lng(courses.get(index), "id", 0),
                !"del".equalsIgnoreCase(req.str("type", "add")));
        return null;
    }

    // ------------------------------------------------------------------ mixed albums

    /** GET ?albumId -> GetVideoAudioDetailResponse: the lessons in their groups. */
    static Object mixed(Req req) {
        Store store = req.store();
        Map<String, Object> album = mixedAlbum(req);
        long userId = req.userId();
        long albumId = Json.lng(album, "id", 0);
        boolean bought = userId >= 0 && store.isBought(userId, "ALBUM", albumId);
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        boolean anyLocked = false;
        boolean anyAudio = false;
        long now = System.currentTimeMillis();
        for (Map<String, Object> course : Json.maps(album, "courses")) {
            // Before the album is bought, only its trial lessons are listed.
            boolean open = store.isOpen(userId, "ALBUM", album, course);
            anyLocked |= !open;
            if (!open) {
                continue;
            }
            anyAudio |= Json.map(course, "audio") != null;
            String title = Json.str(course, "group", "");
            long start = Json.lng(course, "startDate", 0);
            Map<String, Object> group = groups.get(title);
            if (group == null) {
                group = Json.obj("title", title, "startDate", start, "courses", new ArrayList<Object>());
                groups.put(title, group);
            }
            group.put("startDate", Math.min(Json.lng(group, "startDate", start), start));
            long courseId = Json.lng(course, "id", 0);
            Json.list(group, "courses").add(Json.obj("id", courseId, "title", Json.str(course, "title"),
                    "videoId", Json.str(course, "videoId"), "audio", audio(album, course, start <= now, "AUDIO"),
                    "startDate", start, "isLocked", start > now,
                    "hasMarked", userId >= 0 && Views.hasMarked(store, userId, courseId),
                    "shareTitle", Json.str(course, "title"), "shareDesc", Json.str(album, "title")));
        }
        return Json.obj("id", albumId, "title", Json.str(album, "title"), "coverUrl", Json.str(album, "coverUrl", ""),
                "hasBought", bought, "onlyVideo", !anyAudio,
                "markedCourseId", userId >= 0 ? Views.markedCourseId(store, userId, "ALBUM", albumId) : 0,
                "showFreeTip", anyLocked && !bought,
                "showTip", anyLocked && !bought ? Json.str(album, "freeTip", "购买后解锁全部课程") : "",
                "shareTitle", Json.str(album, "title"), "shareDesc", Json.str(album, "subtitle", ""),
                "shareUrl", absolute(req, Json.str(album, "shareUrl", "")), "serviceGroupURL", Json.str(album, "serviceGroupURL", ""),
                "groups", new ArrayList<Object>(groups.values()));
    }

    /** GET ?albumId&videoId -> {playAuth} of an open lesson of a mixed album. */
    static Object mixedPlay(Req req) {
        Store store = req.store();
        Map<String, Object> album = mixedAlbum(req);
        String videoId = req.need("videoId");
        for (Map<String, Object> course : Json.maps(album, "courses")) {
            if (videoId.equals(Json.str(course, "videoId"))) {
                if (!store.isOpen(req.userId(), "ALBUM", album, course)) {
                    throw ApiError.failed("请先购买课程");
                }
                if (Json.lng(course, "startDate", 0) > System.currentTimeMillis()) {
                    throw ApiError.failed("课程尚未开课");
                }
                return Json.obj("playAuth", playAuth(req, course));
            }
        }
        throw ApiError.notFound("视频");
    }

    /** POST {courseId, type}: "START" marks a lesson of a mixed album as studied. */
    static Object markMixed(Req req) {
        Map<String, Object> user = req.needUser();
        Store store = req.store();
        long courseId = req.needId("courseId");
        for (Map<String, Object> album : store.table("albums")) {
            if (!"MIXED".equalsIgnoreCase(Json.str(album, "mode"))) {
                continue;
            }
            for (Map<String, Object> course : Json.maps(album, "courses")) {
                if (Json.lng(course, "id", -1) == courseId) {
                    mark(store, Json.lng(user, "id", -1), "ALBUM", Json.lng(album, "id", 0), courseId,
                            "START".equalsIgnoreCase(req.str("type", "START")));
                    return null;
                }
            }
        }
        throw ApiError.notFound("课程");
    }

    private static Map<String, Object> mixedAlbum(Req req) {
        Map<String, Object> album = req.store().need("albums", req.needId("albumId"), "专辑");
        if (!"MIXED".equalsIgnoreCase(Json.str(album, "mode"))) {
            throw ApiError.notFound("音视频专辑");
        }
        return album;
    }

    /**
     * GET ?courseId -> GetLaoYuTuiJianResponse {list: [{targetId, title, subtitle, targetType,
     * targetName}]}: the lesson's "recommends" that point at an existing item.
     */
    static Object recommends(Req req) {
        Store store = req.store();
        Object[] found = store.findCourse(req.needId("courseId"));
        List<Object> list = new ArrayList<>();
        if (found != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> course = (Map<String, Object>) found[1];
            for (Map<String, Object> target : Json.maps(course, "recommends")) {
                String type = Json.str(target, "targetType", "");
                Map<String, Object> item = store.target(type, Json.lng(target, "targetId", 0));
                if (item != null) {
                    list.add(Json.obj("targetId", Json.lng(item, "id", 0), "title", Json.str(item, "title"),
                            "subtitle", Json.str(item, "subtitle", ""), "targetType", type.toUpperCase(),
                            "targetName", Json.str(item, "title")));
                }
            }
        }
        return Json.obj("list", list);
    }

    // ------------------------------------------------------------------ helpers

    /** The lesson's MusicInfo with the album's type. */
    private static Map<String, Object> audio(Map<String, Object> item, Map<String, Object> course, boolean open,
                                             String albumType) {
        Map<String, Object> info = Views.musicInfo(item, course, open);
        info.put("albumType", albumType);
        return info;
    }

    /** Base64 of {"VideoId", "PlayInfoList": [{"Definition", "PlayURL"}]} for the lesson's media. */
    static String playAuth(Req req, Map<String, Object> course) {
        String url = absolute(req, Json.str(course, "url", ""));
        List<Object> infos = new ArrayList<>();
        for (String definition : DEFINITIONS) {
            infos.add(Json.obj("Definition", definition, "PlayURL", url + "?definition=" + definition));
        }
        String json = Json.write(Json.obj("VideoId", Json.str(course, "videoId"), "PlayInfoList", infos));
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** A "/files/..." path as a URL on this server (by the request's Host); other URLs as they are. */
    static String absolute(Req req, String url) {
        if (url == null || !url.startsWith("/")) {
            return url;
        }
        String host = req.header("host");
        return "http://" + (host == null ? "127.0.0.1" : host) + url;
    }

    /** The size of a "/files/..." file of the data folder, 0 when there is none. */
    private static long sizeOf(Store store, String url) {
        if (url == null || !url.startsWith("/files/")) {
            return 0;
        }
        File dir = new File(store.dataFile().getAbsoluteFile().getParentFile(), "files");
        File file = new File(dir, url.substring("/files/".length()));
        return file.isFile() ? file.length() : 0;
    }

    /** Adds a user's mark of a course (newest wins in Views.markedCourseId), or removes it. */
    private static void mark(Store store, long userId, String itemType, long itemId, long courseId, boolean add) {
        Iterator<Map<String, Object>> it = store.table("marks").iterator();
        while (it.hasNext()) {
            Map<String, Object> mark = it.next();
            if (Json.lng(mark, "userId", -1) == userId && Json.lng(mark, "courseId", -1) == courseId) {
                it.remove();
            }
        }
        if (add) {
            store.insert("marks", Json.obj("userId", userId, "itemType", itemType, "itemId", itemId, "courseId", courseId));
        }
    }
}
