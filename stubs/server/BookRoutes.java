// Part of the backend stand-in (see BackendServer): the books (听好书): the book home's tabs,
// a book's content, book VIP, listening points and the invite page.
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Endpoints of BookIndexFragment/BookIndexActivity's tabs (BookThemesFragment, BooksFragment,
 * BookRecommendsFragment), AllLaoyuBookThemeActivity, BookDetailV2Activity, the book VIP screens
 * (RechargeBookVipActivity, BookVipPointsDetailActivity, BookVipPayDialog), ShareReadBookActivity
 * and the audio service's book marks and listening points. The book index itself (/columns/book,
 * /columns/book/v3) is answered by HomeRoutes. Data (data.json):
 * <ul>
 * <li>"books", "bookThemes" (bookIds), "bookVipOffers" as Views reads them; "bookLaoyu" {title,
 * limit, bookIds}: the highlighted books heading the themes tab; "bookShapes" [{title, items:
 * [{type SINGLE|DOUBLE|TRIPLE, cover, targetType, targetId}]}]: the recommendations tab;</li>
 * <li>settings "bookVip": listenPoints (points for listening to a book lesson once),
 * listenSeconds (how long), themesPageSize, pointsPageSize, inviteRules, inviteVip;</li>
 * <li>"bookVipPoints": a user's points history {userId, title, points, courseId?, createTime};
 * "bookPointsTokens": the tokens handed out with a lesson's audio {token, userId, courseId};
 * "bookInvites": who joined through whose invitation {inviterId, userId, createTime} (none in the
 * data; only a test adds one).</li>
 * </ul>
 * No VIP is granted here: redeeming points is refused (the stand-in makes no paid state) and
 * orders for VIP (CourseRoutes, itemType BOOKVIP) stay unpaid. Only Store.markBookVip, called by a
 * test, gives VIP; free books and free lessons open to everyone.
 */
public final class BookRoutes implements RouteSet {

    @Override
    public void register(Router router) {
        router.get("/columns/book/v3/themes", BookRoutes::themes);
        router.get("/columns/book/v3/themes/yu", req -> laoyu(req, false));
        router.get("/columns/book/v3/themes/yu/all", req -> laoyu(req, true));
        router.get("/columns/book/v3/theme", BookRoutes::theme);
        router.get("/columns/book/v3/all", BookRoutes::allBooks);
        router.get("/columns/book/v3/all/ids", BookRoutes::allBookIds);
        router.get("/columns/book/v3/shapes", BookRoutes::shapes);
        router.get("/albums/book", BookRoutes::content);
        router.post("/books/mark", BookRoutes::mark);
        router.get("/books/vip/mine", BookRoutes::myVip);
        router.post("/books/vip/redeem", BookRoutes::redeem);
        router.get("/books/vip/points/log", BookRoutes::pointsLog);
        router.get("/books/points/verify", BookRoutes::verifyPoints);
        router.get("/books/share", BookRoutes::share);
    }

    // ------------------------------------------------------------------ shared with Views

    /** The book the user studied last (newest BOOK mark), or 0. */
    static long latestMarkedBook(Store store, long userId) {
        long bookId = 0;
        long time = Long.MIN_VALUE;
        for (Map<String, Object> mark : store.table("marks")) {
            if (Json.lng(mark, "userId", -1) == userId && "BOOK".equalsIgnoreCase(Json.str(mark, "itemType"))
                    && Json.lng(mark, "createTime", 0) >= time) {
                time = Json.lng(mark, "createTime", 0);
                bookId = Json.lng(mark, "itemId", 0);
            }
        }
        return bookId;
    }

    /** Whether the user finished (a FINISH mark) every lesson of the book. */
    static boolean hasFinished(Store store, long userId, Map<String, Object> book) {
        List<Map<String, Object>> courses = Json.maps(book, "courses");
        if (userId < 0 || courses.isEmpty()) {
            return false;
        }
        for (Map<String, Object> course : courses) {
            boolean finished = false;
            for (Map<String, Object> mark : store.table("marks")) {
                if (Json.lng(mark, "userId", -1) == userId && Json.lng(mark, "courseId", -1) == Json.lng(course, "id", -2)
                        && "FINISH".equalsIgnoreCase(Json.str(mark, "type"))) {
                    finished = true;
                }
            }
            if (!finished) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds a book lesson's listening points to its MusicInfo: pointsGot when the user already got
     * them, else (a logged-in user who may play it) pointsLeft, pointsSeconds and the pointsToken
     * the audio service sends to /books/points/verify once the user listened that long.
     */
    static void addListenPoints(Store store, long userId, Map<String, Object> course, Map<String, Object> audio,
                                boolean open) {
        Map<String, Object> settings = store.settings("bookVip");
        int points = Json.integer(settings, "listenPoints", 0);
        long courseId = Json.lng(course, "id", 0);
        if (userId < 0 || points <= 0 || audio == null) {
            return;
        }
        Map<String, Object> got = pointsGot(store, userId, courseId);
        if (got != null) {
            audio.put("pointsGot", Json.integer(got, "points", 0));
            return;
        }
        if (!open) {
            return;
        }
        String token = null;
        for (Map<String, Object> record : store.table("bookPointsTokens")) {
            if (Json.lng(record, "userId", -1) == userId && Json.lng(record, "courseId", -1) == courseId) {
                token = Json.str(record, "token");
            }
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.insert("bookPointsTokens", Json.obj("token", token, "userId", userId, "courseId", courseId));
        }
        audio.put("pointsToken", token);
        audio.put("pointsSeconds", Json.integer(settings, "listenSeconds", 60));
        audio.put("pointsLeft", points);
    }

    /** The user's points record for listening to a course, or null. */
    private static Map<String, Object> pointsGot(Store store, long userId, long courseId) {
        for (Map<String, Object> record : store.table("bookVipPoints")) {
            if (Json.lng(record, "userId", -1) == userId && Json.lng(record, "courseId", -1) == courseId) {
                return record;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the book home's tabs

    /** The book records of a list of ids, in that order (unknown ids left out). */
    private static List<Map<String, Object>> books(Store store, List<Long> ids) {
        List<Map<String, Object>> books = new ArrayList<>();
        for (long id : ids) {
            Map<String, Object> book = store.find("books", id);
            if (book != null) {
                books.add(book);
            }
        }
        return books;
    }

    /** Every book, newest ("startDate") first. */
    private static List<Map<String, Object>> booksNewestFirst(Store store) {
        List<Map<String, Object>> books = new ArrayList<>(store.table("books"));
        books.sort((a, b) -> Long.compare(Json.lng(b, "startDate", 0), Json.lng(a, "startDate", 0)));
        return books;
    }

    /**
     * GET ?orderId -> GetBookThemesResponseData {orderId, themes}: the themes newest first, a page
     * (settings themesPageSize) after the first orderId ones; the answer's orderId is the cursor
     * for the next page (an empty page: no more).
     */
    static Object themes(Req req) {
        Store store = req.store();
        List<Map<String, Object>> themes = new ArrayList<>(store.table("bookThemes"));
        themes.sort((a, b) -> Long.compare(Json.lng(b, "startDate", 0), Json.lng(a, "startDate", 0)));
        int from = (int) Math.max(0, Math.min(themes.size(), req.lng("orderId", 0)));
        int size = Math.max(1, Json.integer(store.settings("bookVip"), "themesPageSize", 10));
        int to = Math.min(themes.size(), from + size);
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> theme : themes.subList(from, to)) {
            page.add(Views.bookTheme(store, req.userId(), theme));
        }
        return Json.obj("orderId", to, "themes", page);
    }

    /** GET -> LaoyuBookThemeResponse {title, items}: the highlighted books, the first "limit" or all. */
    static Object laoyu(Req req, boolean all) {
        Store store = req.store();
        Map<String, Object> spec = store.settings("bookLaoyu");
        List<Map<String, Object>> books = books(store, Json.longs(spec, "bookIds"));
        if (!all) {
            books = Views.page(books, 1, Json.integer(spec, "limit", 3), 1);
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> book : books) {
            items.add(Views.bookBean(store, req.userId(), book));
        }
        return Json.obj("title", Json.str(spec, "title", ""), "items", items);
    }

    /** GET [?id] -> BookTheme: the theme of that id, else the newest theme. */
    static Object theme(Req req) {
        Store store = req.store();
        if (req.has("id")) {
            return Views.bookTheme(store, req.userId(), store.need("bookThemes", req.needId("id"), "主题"));
        }
        Map<String, Object> newest = null;
        for (Map<String, Object> theme : store.table("bookThemes")) {
            if (newest == null || Json.lng(theme, "startDate", 0) > Json.lng(newest, "startDate", 0)) {
                newest = theme;
            }
        }
        if (newest == null) {
            throw ApiError.notFound("主题");
        }
        return Views.bookTheme(store, req.userId(), newest);
    }

    /** GET -> GetAllBookResponseData {items}: every book newest first, as BookBean. */
    static Object allBooks(Req req) {
        Store store = req.store();
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> book : booksNewestFirst(store)) {
            items.add(Views.bookBean(store, req.userId(), book));
        }
        return Json.obj("items", items);
    }

    /** GET -> {ids}: the ids of every book, newest first. */
    static Object allBookIds(Req req) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> book : booksNewestFirst(req.store())) {
            ids.add(Json.lng(book, "id", 0));
        }
        return Json.obj("ids", ids);
    }

    /**
     * GET -> GetBookShapesResponseData {shapes: [{title, items: [{type, title, cover, targetType,
     * targetId, targetName}]}]} from "bookShapes"; title and name come from the target.
     */
    static Object shapes(Req req) {
        Store store = req.store();
        List<Object> shapes = new ArrayList<>();
        for (Object entry : store.values("bookShapes")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> shape = (Map<String, Object>) entry;
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> item : Json.maps(shape, "items")) {
                String type = Json.str(item, "targetType", "");
                Map<String, Object> target = store.target(type, Json.lng(item, "targetId", 0));
                String name = target == null ? Json.str(item, "title", "") : Json.str(target, "title", "");
                items.add(Json.obj("type", Json.str(item, "type", "SINGLE"), "title", Json.str(item, "title", name),
                        "cover", Json.str(item, "cover", target == null ? "" : Json.str(target, "coverUrl", "")),
                        "targetType", type, "targetId", Json.lng(item, "targetId", 0), "targetName", name));
            }
            shapes.add(Json.obj("title", Json.str(shape, "title", ""), "items", items));
        }
        return Json.obj("shapes", shapes);
    }

    // ------------------------------------------------------------------ a book

    /**
     * GET ?albumId -> GetBookContentResponse {title, author, publisher, coverUrl, vip, theme, list}:
     * the book's lessons as one group (Views.bookItem: locked lessons have no audio URL), the
     * user's VIP (null when logged out) and the first theme that holds the book (none: no theme).
     */
    static Object content(Req req) {
        Store store = req.store();
        Map<String, Object> book = store.need("books", req.needId("albumId"), "书籍");
        Map<String, Object> user = req.user();
        long userId = req.userId();
        long bookId = Json.lng(book, "id", 0);
        Map<String, Object> theme = null;
        for (Map<String, Object> candidate : store.table("bookThemes")) {
            if (theme == null && Json.longs(candidate, "bookIds").contains(bookId)) {
                theme = Views.bookTheme(store, userId, candidate);
            }
        }
        return Json.obj("title", Json.str(book, "title"), "author", Json.str(book, "author", ""),
                "publisher", Json.str(book, "publisher", ""), "coverUrl", Json.str(book, "coverUrl", ""),
                "vip", Views.bookVip(store, user), "theme", theme,
                "list", Json.list(Views.bookItem(store, userId, book)));
    }

    /**
     * POST {courseId, type START|FINISH}: marks a book lesson the user studies (table "marks",
     * itemType BOOK). Only lessons the user may play are marked.
     */
    static Object mark(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.needUser();
        long userId = Json.lng(user, "id", -1);
        long courseId = req.needId("courseId");
        Object[] found = store.findCourse(courseId);
        if (found == null || !store.table("books").contains(found[0])) {
            throw ApiError.notFound("书籍音频");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> book = (Map<String, Object>) found[0];
        @SuppressWarnings("unchecked")
        Map<String, Object> course = (Map<String, Object>) found[1];
        if (!Views.bookOpen(store, userId, book) && !Json.bool(course, "isFree", false)) {
            throw ApiError.failed("开通听好书会员后才能收听");
        }
        store.insert("marks", Json.obj("userId", userId, "itemType", "BOOK", "itemId", Json.lng(book, "id", 0),
                "courseId", courseId, "type", req.str("type", "START").toUpperCase()));
        return null;
    }

    // ------------------------------------------------------------------ book VIP and points

    /** GET -> BookVip of the session's user. */
    static Object myVip(Req req) {
        return Views.bookVip(req.store(), req.needUser());
    }

    /**
     * POST {id} -> BookVip: redeeming points for an offer of "bookVipOffers". Refused: an offer
     * that takes no points, a balance below its points, and otherwise too, since the stand-in
     * grants no VIP.
     */
    static Object redeem(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.needUser();
        Map<String, Object> offer = store.need("bookVipOffers", req.needId("id"), "会员套餐");
        int price = Json.integer(offer, "points", -1);
        if (price <= 0) {
            throw ApiError.failed("该套餐不支持积分兑换");
        }
        if (Json.integer(user, "points", 0) < price) {
            throw ApiError.failed("积分不足");
        }
        throw ApiError.failed("积分兑换暂未开放");
    }

    /**
     * GET ?pageNo -> BookVipPointsDetailResponse {data: [{title, points, createTime}]}: the
     * user's points history newest first, pages of settings pointsPageSize (1-based).
     */
    static Object pointsLog(Req req) {
        Store store = req.store();
        long userId = Json.lng(req.needUser(), "id", -1);
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, Object> record : store.table("bookVipPoints")) {
            if (Json.lng(record, "userId", -1) == userId) {
                records.add(record);
            }
        }
        records.sort((a, b) -> Long.compare(Json.lng(b, "createTime", 0), Json.lng(a, "createTime", 0)));
        List<Object> data = new ArrayList<>();
        int size = Json.integer(store.settings("bookVip"), "pointsPageSize", 10);
        for (Map<String, Object> record : Views.page(records, req.integer("pageNo", 1), size, 1)) {
            data.add(Json.obj("title", Json.str(record, "title"), "points", Json.integer(record, "points", 0),
                    "createTime", Json.lng(record, "createTime", 0)));
        }
        return Json.obj("data", data);
    }

    /**
     * GET ?courseId&token -> BookVerifyData {pointsGot}: the points for listening to a book lesson,
     * once per user and lesson. The token (from the lesson's MusicInfo) names the user; it must
     * have been handed out for this lesson. The points go to the user's balance and history.
     */
    static Object verifyPoints(Req req) {
        Store store = req.store();
        long courseId = req.needId("courseId");
        String token = req.need("token");
        Map<String, Object> issued = null;
        for (Map<String, Object> record : store.table("bookPointsTokens")) {
            if (token.equals(Json.str(record, "token"))) {
                issued = record;
            }
        }
        if (issued == null || Json.lng(issued, "courseId", -1) != courseId) {
            throw ApiError.failed("积分校验失败");
        }
        long userId = Json.lng(issued, "userId", -1);
        Map<String, Object> user = store.userById(userId);
        if (user == null) {
            throw ApiError.notLoggedIn();
        }
        if (pointsGot(store, userId, courseId) != null) {
            throw ApiError.failed("已获得过该音频的积分");
        }
        Object[] found = store.findCourse(courseId);
        @SuppressWarnings("unchecked")
        Map<String, Object> book = found == null ? null : (Map<String, Object>) found[0];
        int points = Json.integer(store.settings("bookVip"), "listenPoints", 0);
        user.put("points", Json.integer(user, "points", 0) + points);
        store.insert("bookVipPoints", Json.obj("userId", userId, "courseId", courseId, "points", points,
                "title", "收听《" + (book == null ? "" : Json.str(book, "title")) + "》获得积分"));
        return Json.obj("pointsGot", points);
    }

    // ------------------------------------------------------------------ invite

    /**
     * GET ?albumId (-1: the invite page) -> GetBookShareResponse {title, imgBase64, inviteVip,
     * bindUserCount, vipDays, bindUsers, rules}: the invite poster (a PNG drawn for the user), the
     * friends who joined through the user's invitation ("bookInvites") and what they earned.
     */
    static Object share(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.needUser();
        long userId = Json.lng(user, "id", -1);
        long albumId = req.lng("albumId", -1);
        String title = "邀请好友，听好书";
        if (albumId > 0) {
            title = Json.str(store.need("books", albumId, "书籍"), "title");
        }
        Map<String, Object> settings = store.settings("bookVip");
        Map<String, Object> invite = Json.map(settings, "inviteVip");
        List<Object> friends = new ArrayList<>();
        for (Map<String, Object> record : store.table("bookInvites")) {
            Map<String, Object> friend = store.userById(Json.lng(record, "userId", -1));
            if (Json.lng(record, "inviterId", -1) == userId && friend != null) {
                friends.add(Json.obj("nick", Json.str(friend, "nick", ""), "avatar", Json.str(friend, "avatar", "")));
            }
        }
        return Json.obj("title", title, "imgBase64", poster(userId, albumId),
                "inviteVip", Json.copy(invite), "bindUserCount", friends.size(),
                "vipDays", friends.size() * Json.integer(invite, "days", 0), "bindUsers", friends,
                "rules", Json.copy(Json.list(settings, "inviteRules")));
    }

    /**
     * The invite poster as base64 PNG: a card whose band of squares encodes the inviter's id and
     * the book (the app shares the picture as it is).
     */
    private static String poster(long userId, long albumId) {
        int width = 300;
        int height = 420;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int background = new Color(0xFF, 0xF8, 0xEB).getRGB();
        int band = new Color(0x54, 0x3F, 0x0D).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, y < 90 ? band : background);
            }
        }
        long code = userId * 100000L + Math.max(0, albumId);
        for (int bit = 0; bit < 40; bit++) {
            if (((code >> bit) & 1) == 1) {
                int left = 30 + (bit % 10) * 24;
                int top = 300 + (bit / 10) * 24;
                for (int y = top; y < top + 20; y++) {
                    for (int x = left; x < left + 20; x++) {
                        image.setRGB(x, y, band);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
