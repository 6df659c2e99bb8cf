// Part of the backend stand-in (see BackendServer): comments and clock-ins (punch), ideas on
// passages of text lessons, and classmates' spoken homework.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of PunchActivity, IdeaActivity, ShareIdeaActivity, MyOpinionsActivity and
 * StudentReviewActivity, and of the comment bars of BrowseActivity, RecommendActivity,
 * PlayerDetailActivity and BookDetailTextFragment.
 * <p>
 * Data (data.json):
 * <ul>
 * <li>"comments": one table for comments and ideas. A comment ("kind" COMMENT) is on a lesson
 * ("courseId") or a recommendation ("recId"); an idea ("kind" OPINION) is on marked passages
 * ("marks": [{start, end, hash}]) of a text page ("pageId"; the page's lesson is the course whose
 * "pageIds" hold it) and quotes them ("refContent"). Both have "userId", "text", "pictures"
 * [{url, width, height}], "likes" (user ids), "isPrivate" (seen by its writer only), "isStar",
 * "reply" (the teacher's), "replyTime", "createTime". What the app posts is added here.</li>
 * <li>"commentLabels": [{targetType ALBUM|BOOK|VIDEO|REC, targetId, commentLabel}]: how an
 * item's comments are named (1 留言, 2 打卡 with a clock-in button, 0 打卡); 1 when not listed.</li>
 * <li>"ideaShare" {qrcodeUrl}: the address on an idea card's QR code; "{courseId}" in it is
 * replaced by the lesson's id.</li>
 * <li>"homeworkQuestions" [{id, courseId, text}] and "homeworkAnswers" [{id, questionId, userId,
 * url ("/files/homework/..." on this server), duration (seconds), score, reply}]: spoken answers
 * to a lesson's question.</li>
 * </ul>
 * A post needs a session; a post whose text is empty is refused with code 3 (PunchActivity shows
 * the message of that code). Only its writer may delete a comment or an idea or make it private.
 * Lists are pages of 10, newest first, pageNo counted from 1.
 */
public final class IdeaRoutes implements RouteSet {

    /** The failure code the clock-in screens show with the server's message (empty content). */
    static final int CONTENT_REFUSED = 3;
    private static final int PAGE_SIZE = 10;

    @Override
    public void register(Router router) {
        router.get("/albums/comment/label", IdeaRoutes::albumLabel);
        router.get("/rec/comment/label", IdeaRoutes::recLabel);
        router.get("/albums/comments", IdeaRoutes::albumComments);
        router.get("/courses/comments", IdeaRoutes::courseComments);
        router.get("/rec/comments", IdeaRoutes::recComments);
        router.get("/courses/comments/star", req -> stars(req, "courseId", req.lng("courseId", 0)));
        router.get("/rec/comments/star", req -> stars(req, "recId", req.lng("recId", 0)));
        router.post("/courses/comment", req -> postComment(req, "courseId"));
        router.post("/rec/comment", req -> postComment(req, "recId"));
        router.post("/courses/comment/like", req -> like(req, true));
        router.post("/courses/comment/unlike", req -> like(req, false));
        router.post("/rec/comment/like", req -> like(req, true));
        router.post("/rec/comment/unlike", req -> like(req, false));
        router.post("/courses/comment/delete", IdeaRoutes::delete);
        router.post("/rec/comment/delete", IdeaRoutes::delete);

        router.get("/opinions/comments", IdeaRoutes::ideas);
        router.post("/opinions/mark", IdeaRoutes::markIdea);
        router.get("/opinions/mark/share", IdeaRoutes::shareIdea);
        router.post("/opinions/comment/like", req -> like(req, true));
        router.post("/opinions/comment/unlike", req -> like(req, false));
        router.post("/opinions/delete", IdeaRoutes::delete);
        router.post("/opinions/private", IdeaRoutes::setPrivate);
        router.get("/opinions/mine", IdeaRoutes::mine);

        router.get("/courses/answer/others", IdeaRoutes::otherAnswers);
        router.get("/courses/answer/top", IdeaRoutes::topAnswers);
    }

    // ------------------------------------------------------------------ labels

    /**
     * GET ?albumId= (an album's clock-in wall) or ?courseId= (a lesson's) -> LeaveMessageData
     * {commentCount, hasCollected, commentLabel, hasCommented}.
     */
    static Object albumLabel(Req req) {
        Store store = req.store();
        long userId = req.userId();
        if (req.lng("courseId", 0) > 0) {
            long courseId = req.lng("courseId", 0);
            Object[] found = store.findCourse(courseId);
            if (found == null) {
                throw ApiError.notFound("课程");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> item = (Map<String, Object>) found[0];
            return label(store, userId, itemType(store, item), item, "COURSE", courseId,
                    comments(store, userId, "courseId", courseId));
        }
        long albumId = req.needId("albumId");
        Map<String, Object> album = store.need("albums", albumId, "专辑");
        return label(store, userId, "ALBUM", album, null, 0, albumComments(store, userId, album, -1));
    }

    /** GET ?recId= -> LeaveMessageData of a recommendation. */
    static Object recLabel(Req req) {
        Store store = req.store();
        long recId = req.needId("recId");
        Map<String, Object> rec = store.need("recs", recId, "推荐");
        long userId = req.userId();
        return label(store, userId, "REC", rec, "REC", recId, comments(store, userId, "recId", recId));
    }

    /**
     * The label of an item (itemType, item) for its comments shown (hasCommented: one of them is
     * the user's comment); hasCollected looks for a collect of collectType (COURSE, REC; null:
     * none can be) and collectId.
     */
    private static Map<String, Object> label(Store store, long userId, String itemType, Map<String, Object> item,
                                             String collectType, long collectId, List<Map<String, Object>> shown) {
        long itemId = Json.lng(item, "id", 0);
        boolean commented = false;
        for (Map<String, Object> comment : shown) {
            commented |= userId >= 0 && Json.lng(comment, "userId", -1) == userId
                    && "COMMENT".equals(Json.str(comment, "kind"));
        }
        return Json.obj("commentCount", shown.size(),
                "hasCollected", collectType != null && collected(store, userId, collectType, collectId),
                "commentLabel", commentLabel(store, itemType, itemId), "hasCommented", commented);
    }

    /** The item's label in "commentLabels", 1 when it has none. */
    static int commentLabel(Store store, String itemType, long itemId) {
        for (Map<String, Object> label : store.table("commentLabels")) {
            if (itemType.equalsIgnoreCase(Json.str(label, "targetType")) && Json.lng(label, "targetId", -1) == itemId) {
                return Json.integer(label, "commentLabel", 1);
            }
        }
        return 1;
    }

    /** Whether the user collected the target (table "collects": userId, targetType COURSE|REC, targetId). */
    private static boolean collected(Store store, long userId, String targetType, long targetId) {
        for (Map<String, Object> collect : store.table("collects")) {
            if (userId >= 0 && Json.lng(collect, "userId", -1) == userId && Json.lng(collect, "targetId", -1) == targetId
                    && targetType.equals(Json.str(collect, "targetType"))) {
                return true;
            }
        }
        return false;
    }

    /** The target type of a content item found by Store.findCourse. */
    private static String itemType(Store store, Map<String, Object> item) {
        for (String table : new String[]{"albums", "videos", "books", "lives"}) {
            if (store.table(table).contains(item)) {
                return Views.targetTypeOf(table);
            }
        }
        return "ALBUM";
    }

    // ------------------------------------------------------------------ comment lists

    /** GET ?albumId&index&pageNo -> {data: [...]}: the clock-ins of the album's lesson at index (0-based). */
    static Object albumComments(Req req) {
        Store store = req.store();
        Map<String, Object> album = store.need("albums", req.needId("albumId"), "专辑");
        List<Map<String, Object>> shown = albumComments(store, req.userId(), album, req.integer("index", 0));
        return pageOf(store, req.userId(), shown, req.integer("pageNo", 1));
    }

    /** The comments on an album's lessons; index >= 0 keeps the lesson at that position only. */
    private static List<Map<String, Object>> albumComments(Store store, long userId, Map<String, Object> album, int index) {
        List<Map<String, Object>> courses = Json.maps(album, "courses");
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = 0; i < courses.size(); i++) {
            if (index < 0 || index == i) {
                result.addAll(comments(store, userId, "courseId", Json.lng(courses.get(i), "id", 0)));
            }
        }
        sortNewest(result);
        return result;
    }

    /** GET ?courseId&pageNo -> {data: [...]}: the lesson's comments and the ideas written in it. */
    static Object courseComments(Req req) {
        Store store = req.store();
        long courseId = req.needId("courseId");
        if (store.findCourse(courseId) == null) {
            throw ApiError.notFound("课程");
        }
        return pageOf(store, req.userId(), comments(store, req.userId(), "courseId", courseId), req.integer("pageNo", 1));
    }

    /** GET ?recId&pageNo -> {data: [...]}. */
    static Object recComments(Req req) {
        Store store = req.store();
        long recId = req.needId("recId");
        store.need("recs", recId, "推荐");
        return pageOf(store, req.userId(), comments(store, req.userId(), "recId", recId), req.integer("pageNo", 1));
    }

    /** GET ?courseId= | ?recId= -> CourseStarCommentData {list}: the starred comments. */
    static Object stars(Req req, String key, long id) {
        Store store = req.store();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> comment : comments(store, req.userId(), key, id)) {
            if (Json.bool(comment, "isStar", false)) {
                list.add(view(store, req.userId(), comment));
            }
        }
        return Json.obj("list", list);
    }

    /**
     * The records of "comments" on a lesson (key courseId, ideas included) or a recommendation
     * (key recId) that the user may see, newest first.
     */
    private static List<Map<String, Object>> comments(Store store, long userId, String key, long id) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> comment : store.table("comments")) {
            if (Json.lng(comment, key, -1) == id && visible(comment, userId)) {
                result.add(comment);
            }
        }
        sortNewest(result);
        return result;
    }

    private static boolean visible(Map<String, Object> comment, long userId) {
        return !Json.bool(comment, "isPrivate", false) || (userId >= 0 && Json.lng(comment, "userId", -1) == userId);
    }

    private static void sortNewest(List<Map<String, Object>> list) {
        list.sort((a, b) -> {
            int byTime = Long.compare(Json.lng(b, "createTime", 0), Json.lng(a, "createTime", 0));
            return byTime != 0 ? byTime : Long.compare(Json.lng(b, "id", 0), Json.lng(a, "id", 0));
        });
    }

    private static Object pageOf(Store store, long userId, List<Map<String, Object>> all, int pageNo) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> comment : Views.page(all, pageNo, PAGE_SIZE, 1)) {
            data.add(view(store, userId, comment));
        }
        return Json.obj("data", data);
    }

    /**
     * A comment or idea as the app's beans read it (GetMyOpinionsData.OpinionsBean, whose subclass
     * is the comment list's DataBean, and GetIdeasRequest's IdeaListBean): the writer's nick and
     * avatar, the content, the lesson's title and cover, and the asking user's like and edit rights.
     */
    static Map<String, Object> view(Store store, long userId, Map<String, Object> comment) {
        Map<String, Object> writer = store.userById(Json.lng(comment, "userId", -1));
        List<Long> likes = Json.longs(comment, "likes");
        long courseId = Json.lng(comment, "courseId", 0);
        String refTitle = "";
        String refCover = "";
        Object[] found = courseId > 0 ? store.findCourse(courseId) : null;
        if (found != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> item = (Map<String, Object>) found[0];
            @SuppressWarnings("unchecked")
            Map<String, Object> course = (Map<String, Object>) found[1];
            refTitle = Json.str(course, "title", "");
            refCover = Json.str(item, "coverUrl", "");
        } else if (Json.lng(comment, "recId", 0) > 0) {
            Map<String, Object> rec = store.find("recs", Json.lng(comment, "recId", 0));
            refTitle = Json.str(rec, "title", "");
            refCover = Json.str(rec, "coverUrl", "");
        }
        List<Object> pictures = new ArrayList<>();
        for (Map<String, Object> picture : Json.maps(comment, "pictures")) {
            pictures.add(Json.obj("url", Json.str(picture, "url"), "width", Json.integer(picture, "width", 0),
                    "height", Json.integer(picture, "height", 0)));
        }
        return Json.obj(
                "id", Json.lng(comment, "id", 0),
                "type", Json.str(comment, "kind", "COMMENT"),
                "userId", Json.lng(comment, "userId", 0),
                "nick", Json.str(writer, "nick", ""),
                "avatar", Json.str(writer, "avatar", ""),
                "courseId", courseId,
                "createTime", Json.lng(comment, "createTime", 0),
                "content", Json.obj("text", Json.str(comment, "text", ""), "pictures", pictures),
                "refContent", Json.str(comment, "refContent", ""),
                "title", refTitle,
                "refTitle", refTitle,
                "cover", refCover,
                "refCover", refCover,
                "reply", Json.str(comment, "reply", ""),
                "replyTime", Json.lng(comment, "replyTime", 0),
                "likeCount", likes.size(),
                "hasLiked", userId >= 0 && likes.contains(userId),
                "isPrivate", Json.bool(comment, "isPrivate", false),
                "isStar", Json.bool(comment, "isStar", false),
                "isEditable", userId >= 0 && Json.lng(comment, "userId", -1) == userId);
    }

    // ------------------------------------------------------------------ posting and acting on comments

    /**
     * POST {courseId | recId, content: {text, pictures: [{url, width, height}]}}: a new comment of
     * the session's user. Empty text -> code 3.
     */
    static Object postComment(Req req, String key) {
        Map<String, Object> user = req.needUser();
        Store store = req.store();
        long id = req.lng(key, 0);
        if (id <= 0) {
            throw ApiError.badRequest("缺少参数 " + key);
        }
        if ("recId".equals(key)) {
            store.need("recs", id, "推荐");
        } else if (store.findCourse(id) == null) {
            throw ApiError.notFound("课程");
        }
        Map<String, Object> content = contentOf(req);
        store.insert("comments", Json.obj("kind", "COMMENT", key, id, "userId", Json.lng(user, "id", -1),
                "text", Json.str(content, "text").trim(), "pictures", Json.copy(Json.list(content, "pictures")),
                "likes", Json.list(), "isPrivate", false, "isStar", false));
        return null;
    }

    /** The body's "content", refused (code 3) when its text is empty. */
    private static Map<String, Object> contentOf(Req req) {
        Object raw = req.raw("content");
        @SuppressWarnings("unchecked")
        Map<String, Object> content = raw instanceof Map ? (Map<String, Object>) raw : Json.obj();
        if (Json.str(content, "text", "").trim().isEmpty()) {
            throw new ApiError(CONTENT_REFUSED, "请写下内容再提交");
        }
        return content;
    }

    /** POST {commentId} -> CommentLikeData {likeCount}: likes (or unlikes) a comment or idea. */
    static Object like(Req req, boolean like) {
        Map<String, Object> user = req.needUser();
        Map<String, Object> comment = need(req);
        long userId = Json.lng(user, "id", -1);
        if (!visible(comment, userId)) {
            throw ApiError.notFound("评论");
        }
        List<Object> likes = Json.list(comment, "likes");
        if (!comment.containsKey("likes")) {
            comment.put("likes", likes);
        }
        likes.removeIf(value -> Json.toLong(value, -1) == userId);
        if (like) {
            likes.add(userId);
        }
        return Json.obj("likeCount", likes.size());
    }

    /** POST {commentId}: deletes the user's own comment or idea. */
    static Object delete(Req req) {
        Map<String, Object> comment = needOwn(req);
        req.store().table("comments").remove(comment);
        return null;
    }

    /** POST {commentId, isPrivate}: makes the user's own comment or idea private or public. */
    static Object setPrivate(Req req) {
        Map<String, Object> comment = needOwn(req);
        comment.put("isPrivate", req.bool("isPrivate", false));
        return null;
    }

    private static Map<String, Object> need(Req req) {
        return req.store().need("comments", req.needId("commentId"), "评论");
    }

    private static Map<String, Object> needOwn(Req req) {
        Map<String, Object> user = req.needUser();
        Map<String, Object> comment = need(req);
        if (Json.lng(comment, "userId", -2) != Json.lng(user, "id", -1)) {
            throw ApiError.failed("只能操作自己的内容");
        }
        return comment;
    }

    // ------------------------------------------------------------------ ideas

    /**
     * GET ?pageId&hash&start&end&mine -> GetIdeasResponse {list}: the ideas on the page whose marks
     * meet the passage start..end (of the same hash, when one is sent) that the user may see,
     * newest first. mine is accepted and not used: the data has no questions to filter by.
     */
    static Object ideas(Req req) {
        Store store = req.store();
        long pageId = req.needId("pageId");
        String hash = req.str("hash");
        int start = req.integer("start", 0);
        int end = req.integer("end", 0);
        long userId = req.userId();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> idea : store.table("comments")) {
            if ("OPINION".equals(Json.str(idea, "kind")) && Json.lng(idea, "pageId", -1) == pageId
                    && visible(idea, userId) && marksMeet(idea, hash, start, end)) {
                found.add(idea);
            }
        }
        sortNewest(found);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> idea : found) {
            list.add(view(store, userId, idea));
        }
        return Json.obj("list", list);
    }

    private static boolean marksMeet(Map<String, Object> idea, String hash, int start, int end) {
        for (Map<String, Object> mark : Json.maps(idea, "marks")) {
            boolean sameHash = hash == null || hash.isEmpty() || hash.equals(Json.str(mark, "hash"));
            if (sameHash && Json.integer(mark, "start", 0) <= end && start <= Json.integer(mark, "end", 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * POST {pageId, refContent, isPrivate, content: {text}, marks: [{start, end, hash}]}: a new
     * idea of the session's user on a lesson page. Empty text -> code 3.
     */
    static Object markIdea(Req req) {
        Map<String, Object> user = req.needUser();
        Store store = req.store();
        long pageId = req.needId("pageId");
        Map<String, Object> course = courseOfPage(store, pageId);
        Map<String, Object> content = contentOf(req);
        store.insert("comments", Json.obj("kind", "OPINION", "pageId", pageId, "courseId", Json.lng(course, "id", 0),
                "userId", Json.lng(user, "id", -1), "refContent", req.str("refContent", ""),
                "marks", Json.copy(req.raw("marks") instanceof List ? req.raw("marks") : Json.list()),
                "text", Json.str(content, "text").trim(), "pictures", Json.list(),
                "likes", Json.list(), "isPrivate", req.bool("isPrivate", false), "isStar", false));
        return null;
    }

    /** The lesson whose "pageIds" hold the page, or NOT_FOUND. */
    private static Map<String, Object> courseOfPage(Store store, long pageId) {
        for (String[] place : new String[][]{{"albums", "courses"}, {"books", "courses"}}) {
            for (Map<String, Object> item : store.table(place[0])) {
                for (Map<String, Object> course : Json.maps(item, place[1])) {
                    if (Json.longs(course, "pageIds").contains(pageId)) {
                        return course;
                    }
                }
            }
        }
        throw ApiError.notFound("页面");
    }

    /**
     * GET ?pageId -> GetIdeasShareResponse {title, shareDate, nick, avatar, author, qrcodeUrl}: the
     * card of the lesson of the page, signed by the session's user (no name when logged out).
     */
    static Object shareIdea(Req req) {
        Store store = req.store();
        Map<String, Object> course = courseOfPage(store, req.needId("pageId"));
        long courseId = Json.lng(course, "id", 0);
        @SuppressWarnings("unchecked")
        Map<String, Object> item = (Map<String, Object>) store.findCourse(courseId)[0];
        Map<String, Object> user = req.user();
        String qrcode = Json.str(store.settings("ideaShare"), "qrcodeUrl", "").replace("{courseId}", String.valueOf(courseId));
        return Json.obj("title", Json.str(course, "title", ""),
                "shareDate", new SimpleDateFormat("yyyy.MM.dd").format(new Date()),
                "nick", Json.str(user, "nick", ""),
                "avatar", Json.str(user, "avatar", ""),
                "author", Json.str(item, "author", ""),
                "qrcodeUrl", qrcode);
    }

    /**
     * GET ?pageNo&pageSize -> MyOpinionsResponse {pageCount, count, data}: the user's comments and
     * ideas, private ones included, newest first.
     */
    static Object mine(Req req) {
        Map<String, Object> user = req.needUser();
        Store store = req.store();
        long userId = Json.lng(user, "id", -1);
        List<Map<String, Object>> own = new ArrayList<>();
        for (Map<String, Object> comment : store.table("comments")) {
            if (Json.lng(comment, "userId", -2) == userId) {
                own.add(comment);
            }
        }
        sortNewest(own);
        int pageSize = req.integer("pageSize", PAGE_SIZE);
        if (pageSize <= 0) {
            pageSize = PAGE_SIZE;
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> comment : Views.page(own, req.integer("pageNo", 1), pageSize, 1)) {
            data.add(view(store, userId, comment));
        }
        return Json.obj("pageCount", (own.size() + pageSize - 1) / pageSize, "count", own.size(), "data", data);
    }

    // ------------------------------------------------------------------ homework

    /** GET ?questionId&pageNo -> TopHomeWorkData {data}: other users' answers to the question, best first. */
    static Object otherAnswers(Req req) {
        Store store = req.store();
        Map<String, Object> question = store.need("homeworkQuestions", req.needId("questionId"), "题目");
        long userId = req.userId();
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Map<String, Object> answer : store.table("homeworkAnswers")) {
            if (Json.lng(answer, "questionId", -1) == Json.lng(question, "id", 0) && Json.lng(answer, "userId", -2) != userId) {
                answers.add(answer);
            }
        }
        answers.sort((a, b) -> Integer.compare(Json.integer(b, "score", 0), Json.integer(a, "score", 0)));
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> answer : Views.page(answers, req.integer("pageNo", 1), PAGE_SIZE, 1)) {
            data.add(answerView(req, question, answer));
        }
        return Json.obj("data", data);
    }

    /** GET -> TopHomeWorkData {data}: the three best-scored answers of all questions. */
    static Object topAnswers(Req req) {
        Store store = req.store();
        List<Map<String, Object>> answers = new ArrayList<>(store.table("homeworkAnswers"));
        answers.sort((a, b) -> Integer.compare(Json.integer(b, "score", 0), Json.integer(a, "score", 0)));
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> answer : Views.page(answers, 1, 3, 1)) {
            Map<String, Object> question = store.find("homeworkQuestions", Json.lng(answer, "questionId", -1));
            if (question != null) {
                data.add(answerView(req, question, answer));
            }
        }
        return Json.obj("data", data);
    }

    /**
     * TopHomeWorkData.DataBean: the answer's "answer" is JSON text {url, duration}; a url starting
     * with "/" is a file of this server ("/files/homework/...").
     */
    private static Map<String, Object> answerView(Req req, Map<String, Object> question, Map<String, Object> answer) {
        Map<String, Object> writer = req.store().userById(Json.lng(answer, "userId", -1));
        String url = Json.str(answer, "url", "");
        if (url.startsWith("/")) {
            url = "http://" + req.header("host") + url;
        }
        String voice = Json.write(Json.obj("url", url, "duration", Json.integer(answer, "duration", 0)));
        return Json.obj("nick", Json.str(writer, "nick", ""), "avatar", Json.str(writer, "avatar", ""),
                "question", Json.obj("text", Json.str(question, "text", "")),
                "answer", Json.obj("answer", voice, "score", Json.integer(answer, "score", 0),
                        "reply", Json.str(answer, "reply", "")));
    }
}
