// Part of the backend stand-in (see BackendServer): audio and text study: an album's lessons, its
// mode, study progress and certificate, handouts, lesson marks, the lesson page's content and
// lesson list, the player's album list, and collections.
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Endpoints of StudyAudioActivity, PlayerDetailActivity, BrowseActivity (lesson pages),
 * ShareStudyProgressActivity, PdfListDialog and the collection (CollectListActivity). Data:
 * <ul>
 * <li>albums: "mode" (NORMAL, the default, or MIXED), "files" (handouts: [{name, size, url}]);
 * lessons as described in Views;</li>
 * <li>"marks" (shared with other areas): what a user studied, {userId, itemType, itemId,
 * courseId, type, createTime}; POST /albums/audio/mark adds one for an album lesson;</li>
 * <li>"collects": what users collected, {userId, targetType COURSE|REC, targetId, createTime}
 * (the comment routes read it for a lesson's hasCollected);</li>
 * <li>"comments" (kept by the comment routes, IdeaRoutes): a user's comments on a lesson make its
 * MusicInfo's hasCommented.</li>
 * </ul>
 * A media URL of the data that starts with "/files/" (e.g. "/files/audio/...") is answered as an
 * absolute URL of this server (Req.withFileUrls, for every answer). Locked lessons
 * carry no media URL (Views.musicInfo); handouts are listed only to users who may open the album.
 */
public final class AudioRoutes implements RouteSet {

    @Override
    public void register(Router router) {
        router.get("/albums/audio/mode", AudioRoutes::mode);
        router.get("/albums/audio", AudioRoutes::albumContent);
        router.get("/albums/audio/list", AudioRoutes::albumList);
        router.get("/albums/audio/progress", AudioRoutes::progress);
        router.get("/albums/audio/cert", AudioRoutes::cert);
        router.post("/albums/audio/mark", AudioRoutes::mark);
        router.get("/albums/file", AudioRoutes::files);
        router.get("/courses/content", AudioRoutes::courseContent);
        router.get("/courses/link", AudioRoutes::courseLink);
        router.post("/collect", AudioRoutes::collect);
        router.post("/collect/cancel", AudioRoutes::cancelCollect);
        router.get("/collect/mine", AudioRoutes::collects);
    }

    // ------------------------------------------------------------------ album

    static Map<String, Object> album(Req req) {
        return req.store().need("albums", req.needId("albumId"), "专辑");
    }

    /** GET {albumId} -> {mode}: MIXED albums open StudyAudioVideoActivity, the others NORMAL. */
    static Object mode(Req req) {
        return Json.obj("mode", Json.str(album(req), "mode", "NORMAL").toUpperCase());
    }

    /** GET {albumId} -> AudioAlbumContentData for the request's user. */
    static Object albumContent(Req req) {
        return Views.audioAlbumContent(req.store(), req.userId(), album(req));
    }

    /**
     * GET {albumId} -> {list: [MusicInfo]}: the album's audio lessons as the player's list, each
     * with "isLatestMarked" on the user's last studied lesson; locked ones have no url.
     */
    static Object albumList(Req req) {
        Store store = req.store();
        Map<String, Object> album = album(req);
        long userId = req.userId();
        long marked = userId >= 0 ? Views.markedCourseId(store, userId, "ALBUM", Json.lng(album, "id", 0)) : 0;
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> course : Json.maps(album, "courses")) {
            if (Json.map(course, "audio") == null) {
                continue;
            }
            Map<String, Object> info = Views.musicInfo(album, course, store.isOpen(userId, "ALBUM", album, course));
            info.put("isLatestMarked", Json.lng(course, "id", 0) == marked);
            info.put("hasCommented", userId >= 0 && commentCount(store, userId, Json.lng(course, "id", 0)) > 0);
            info.put("pageIds", Json.longs(course, "pageIds"));
            list.add(info);
        }
        return Json.obj("list", list);
    }

    /** The album's lessons the user has marked (distinct course ids). */
    static Set<Long> markedCourses(Store store, long userId, Map<String, Object> album) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Map<String, Object> course : Json.maps(album, "courses")) {
            long courseId = Json.lng(course, "id", 0);
            if (Views.hasMarked(store, userId, courseId)) {
                ids.add(courseId);
            }
        }
        return ids;
    }

    /**
     * GET {albumId} -> StudyProgressResponse {markedCount, totalCount, certFlag}: certFlag once
     * the user has studied every lesson of the album. Logged out -> NOT_LOGGED_IN.
     */
    static Object progress(Req req) {
        long userId = Json.lng(req.needUser(), "id", -1);
        Map<String, Object> album = album(req);
        int total = Json.maps(album, "courses").size();
        int marked = markedCourses(req.store(), userId, album).size();
        return Json.obj("markedCount", marked, "totalCount", total, "certFlag", total > 0 && marked >= total);
    }

    /**
     * GET {albumId} -> GetStudyProgressCertResponse {title, nick, avatar, certBase64}: the
     * certificate, a PNG drawn for the user and the album; FAILED before every lesson is studied.
     */
    static Object cert(Req req) {
        Map<String, Object> user = req.needUser();
        Map<String, Object> album = album(req);
        int total = Json.maps(album, "courses").size();
        if (total == 0 || markedCourses(req.store(), Json.lng(user, "id", -1), album).size() < total) {
            throw ApiError.failed("学完全部课程后才能获得结业证书");
        }
        String title = Json.str(album, "title");
        String nick = Json.str(user, "nick", "");
        return Json.obj("title", title, "nick", nick, "avatar", Json.str(user, "avatar", ""),
                "certBase64", certificate(title, nick));
    }

    /** A 564 x 762 certificate PNG, base64. */
    static String certificate(String title, String nick) {
        BufferedImage image = new BufferedImage(564, 762, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xFFFBF3));
        g.fillRect(0, 0, 564, 762);
        g.setColor(new Color(0xC8A064));
        g.setStroke(new BasicStroke(8));
        g.drawRect(20, 20, 524, 722);
        g.setColor(new Color(0x333333));
        g.setFont(new Font(Font.SERIF, Font.BOLD, 40));
        g.drawString("结业证书", 200, 140);
        g.setFont(new Font(Font.SERIF, Font.PLAIN, 24));
        g.drawString(nick, 60, 260);
        g.drawString("《" + title + "》", 60, 330);
        g.drawString(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 340, 680);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * POST {courseId, type} (START...): keeps a mark of an album lesson the user may open. A
     * locked lesson -> FAILED.
     */
    static Object mark(Req req) {
        Map<String, Object> user = req.needUser();
        Store store = req.store();
        long courseId = req.needId("courseId");
        Object[] found = store.findCourse(courseId);
        if (found == null || !store.table("albums").contains(found[0])) {
            throw ApiError.notFound("课程");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> album = (Map<String, Object>) found[0];
        @SuppressWarnings("unchecked")
        Map<String, Object> course = (Map<String, Object>) found[1];
        long userId = Json.lng(user, "id", -1);
        if (!store.isOpen(userId, "ALBUM", album, course)) {
            throw ApiError.failed("购买后才能学习该课程");
        }
        store.insert("marks", Json.obj("userId", userId, "itemType", "ALBUM", "itemId", Json.lng(album, "id", 0),
                "courseId", courseId, "type", req.str("type", "START")));
        return null;
    }

    /**
     * GET {albumId} -> GetAlbumPDFListMode {list: [{name, size, url}]}: the album's handouts, for
     * users who bought it (or a free album); empty for others.
     */
    static Object files(Req req) {
        Store store = req.store();
        Map<String, Object> album = album(req);
        long userId = req.userId();
        boolean open = Json.bool(album, "isFree", false)
                || userId >= 0 && store.isBought(userId, "ALBUM", Json.lng(album, "id", 0));
        List<Object> list = new ArrayList<>();
        if (open) {
            for (Map<String, Object> file : Json.maps(album, "files")) {
                list.add(Json.obj("name", Json.str(file, "name"), "size", Json.lng(file, "size", 0),
                        "url", Json.str(file, "url")));
            }
        }
        return Json.obj("list", list);
    }

    // ------------------------------------------------------------------ lesson page

    /** The {album, course} of an album lesson, or NOT_FOUND. */
    @SuppressWarnings("unchecked")
    static Object[] albumCourse(Store store, long courseId) {
        Object[] found = store.findCourse(courseId);
        if (found == null || !store.table("albums").contains(found[0])) {
            throw ApiError.notFound("课程");
        }
        return found;
    }

    /** GET {courseId} -> CourseContentData {audio}: the lesson's MusicInfo (no url when locked). */
    @SuppressWarnings("unchecked")
    static Object courseContent(Req req) {
        Store store = req.store();
        Object[] found = albumCourse(store, req.needId("courseId"));
        Map<String, Object> album = (Map<String, Object>) found[0];
        Map<String, Object> course = (Map<String, Object>) found[1];
        Map<String, Object> audio = null;
        if (Json.map(course, "audio") != null) {
            audio = Views.musicInfo(album, course, store.isOpen(req.userId(), "ALBUM", album, course));
        }
        return Json.obj("audio", audio);
    }

    /**
     * GET {albumId} -> CourseLinkResponseData {list: [{id, title, hasMarked}]}: the album's lessons
     * the user may open, for the lesson page's course chooser.
     */
    static Object courseLink(Req req) {
        Store store = req.store();
        Map<String, Object> album = album(req);
        long userId = req.userId();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> course : Json.maps(album, "courses")) {
            if (store.isOpen(userId, "ALBUM", album, course)) {
                long courseId = Json.lng(course, "id", 0);
                list.add(Json.obj("id", courseId, "title", Json.str(course, "title"),
                        "hasMarked", userId >= 0 && Views.hasMarked(store, userId, courseId)));
            }
        }
        return Json.obj("list", list);
    }

    /** A user's comments on a course (table "comments", kind COMMENT). */
    static int commentCount(Store store, long userId, long courseId) {
        int count = 0;
        for (Map<String, Object> comment : store.table("comments")) {
            if (Json.lng(comment, "courseId", -1) == courseId && Json.lng(comment, "userId", -1) == userId
                    && "COMMENT".equals(Json.str(comment, "kind", "COMMENT"))) {
                count++;
            }
        }
        return count;
    }

    // ------------------------------------------------------------------ collections

    /** The type and target id of a collect request: COURSE (courseId) or REC (recId). */
    static Object[] collectTarget(Req req) {
        String type = req.need("type").toUpperCase();
        if ("COURSE".equals(type)) {
            long courseId = req.needId("courseId");
            if (req.store().findCourse(courseId) == null) {
                throw ApiError.notFound("课程");
            }
            return new Object[]{type, courseId};
        }
        if ("REC".equals(type)) {
            long recId = req.needId("recId");
            req.store().need("recs", recId, "推荐");
            return new Object[]{type, recId};
        }
        throw ApiError.badRequest("不支持的收藏类型 " + type);
    }

    static Map<String, Object> findCollect(Store store, long userId, String type, long targetId) {
        for (Map<String, Object> collect : store.table("collects")) {
            if (Json.lng(collect, "userId", -1) == userId && type.equals(Json.str(collect, "targetType"))
                    && Json.lng(collect, "targetId", -1) == targetId) {
                return collect;
            }
        }
        return null;
    }

    /** POST {type, courseId|recId}: collects it for the user (once). */
    static Object collect(Req req) {
        long userId = Json.lng(req.needUser(), "id", -1);
        Object[] target = collectTarget(req);
        String type = (String) target[0];
        long targetId = (Long) target[1];
        if (findCollect(req.store(), userId, type, targetId) == null) {
            req.store().insert("collects", Json.obj("userId", userId, "targetType", type, "targetId", targetId));
        }
        return null;
    }

    /** POST {type, courseId|recId}: removes it from the user's collection. */
    static Object cancelCollect(Req req) {
        long userId = Json.lng(req.needUser(), "id", -1);
        Object[] target = collectTarget(req);
        Map<String, Object> collect = findCollect(req.store(), userId, (String) target[0], (Long) target[1]);
        if (collect == null) {
            throw ApiError.failed("未收藏");
        }
        req.store().table("collects").remove(collect);
        return null;
    }

    /**
     * GET -> CollectListData {data: [{type, createTime, item: {courseId, albumId, recId, title,
     * subtitle, audio}}]}, newest first: a lesson with its album and MusicInfo, a recommendation.
     */
    @SuppressWarnings("unchecked")
    static Object collects(Req req) {
        Store store = req.store();
        long userId = Json.lng(req.needUser(), "id", -1);
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> collect : store.table("collects")) {
            if (Json.lng(collect, "userId", -1) == userId) {
                mine.add(collect);
            }
        }
        mine.sort((a, b) -> Long.compare(Json.lng(b, "createTime", 0), Json.lng(a, "createTime", 0)));
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> collect : mine) {
            String type = Json.str(collect, "targetType");
            Map<String, Object> item;
            if ("REC".equals(type)) {
                Map<String, Object> rec = store.find("recs", Json.lng(collect, "targetId", -1));
                if (rec == null) {
                    continue;
                }
                item = Json.obj("recId", Json.lng(rec, "id", 0), "title", Json.str(rec, "title"),
                        "subtitle", Json.str(rec, "subtitle", ""));
            } else {
                Object[] found = store.findCourse(Json.lng(collect, "targetId", -1));
                if (found == null) {
                    continue;
                }
                Map<String, Object> album = (Map<String, Object>) found[0];
                Map<String, Object> course = (Map<String, Object>) found[1];
                item = Json.obj("courseId", Json.lng(course, "id", 0), "albumId", Json.lng(album, "id", 0),
                        "title", Json.str(course, "title"), "subtitle", Json.str(album, "title"));
                if (Json.map(course, "audio") != null) {
                    boolean open = store.table("albums").contains(album) ? store.isOpen(userId, "ALBUM", album, course)
                            : Views.bookOpen(store, userId, album) || Json.bool(course, "isFree", false);
                    item.put("audio", Views.musicInfo(album, course, open));
                }
            }
            data.add(Json.obj("type", type, "createTime", Json.lng(collect, "createTime", 0), "item", item));
        }
        return Json.obj("data", data);
    }
}
