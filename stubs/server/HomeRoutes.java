// Part of the backend stand-in (see BackendServer): the home page, its tabs and columns, the
// category, free-class and open-class lists, and the recommendations (articles) they link to.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home page (RecommendFragment) and the column pages (CommonColumnDetailFragment/Activity) are
 * laid out by the data's settings "pages": one page per name ("index" for /index/v4, the column
 * type for /columns/{type}, lower case). A page names its sections in "sort" (default: their order
 * in the page) and describes each; the server fills them from the content tables:
 * <ul>
 * <li>"combo" {single, pair[2], slide[1+]}, "banner" [..]: pictures with a target (targetType,
 * targetId, or "url" for URL); title and cover come from the target when not given;</li>
 * <li>"live" {title, limit}: lives not ended yet first (by start), then ended ones;</li>
 * <li>"categories", "squares", "rectangles": [{categoryId, limit, isShowMore}] or "*" (every
 * category whose "column" is the page's name; every category for "index" and "all"): the items of
 * the category (albums, videos, lives, books with the id in "categoryIds"), newest first;</li>
 * <li>"shape", "special" {title, items: [targets]}; "scrolls" [{text, targetText, target}];
 * "interview" {title, target, items}; "reading" {title, annualPlan, items}; "menu" {items};</li>
 * <li>"book" {title, tips, themeId, bookId, pair: [recId, recId]}: the user's book VIP state, a
 * theme of "bookThemes" with its books, a book, two recommendations;</li>
 * <li>"open" {title, limit, isShowMore}: open classes (table "opens": courseId, tag, tagColor,
 * startDate), newest first; "free" {title, limit, courseLimit}: free albums ("isFree").</li>
 * </ul>
 * A target "COLUMN" names a page in "column" (CommonColumnDetailActivity shows its banner, shape
 * and categories). A record of "recs" is an article: "content" [{type, content}], "itemType" and
 * "itemId" of what it sells, "enableComment".
 */
public final class HomeRoutes implements RouteSet {

    private static final long DAY = 86400000L;

    @Override
    public void register(Router router) {
        router.get("/index/v4", req -> page(req, "index"));
        router.get("/index/v4/tabs", HomeRoutes::tabs);
        router.get("/columns/english", HomeRoutes::english);
        router.get("/columns/*", HomeRoutes::column);
        router.get("/categories/v2", HomeRoutes::categories);
        router.get("/free/more", HomeRoutes::freeMore);
        router.get("/free/audio", HomeRoutes::freeAudio);
        router.get("/free/all", HomeRoutes::freeAll);
        router.get("/opens", HomeRoutes::opens);
        router.get("/opens/tags", HomeRoutes::openTags);
        router.get("/rec", HomeRoutes::recommend);
        router.post("/rec/mark", HomeRoutes::markRecommend);
        router.get("/rec/audio/list", HomeRoutes::recAudioList);
        router.get("/rec/video/play", HomeRoutes::recVideoPlay);
    }

    // ------------------------------------------------------------------ tabs and columns

    /**
     * GET -> {list: [{name, type, url}]}: the table "homeTabs" (a WEB_VIEW tab needs a url; one
     * starting with "/" is a page of this server, e.g. "/pages/home-web.html").
     */
    static Object tabs(Req req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> tab : req.store().table("homeTabs")) {
            String type = Json.str(tab, "type", "");
            String url = Json.str(tab, "url", "");
            if ("WEB_VIEW".equalsIgnoreCase(type) && url.isEmpty()) {
                continue;
            }
            if (url.startsWith("/")) {
                url = "http://" + req.header("host") + url;
            }
            list.add(Json.obj("name", Json.str(tab, "name"), "type", type, "url", url));
        }
        return Json.obj("list", list);
    }

    /**
     * GET /columns/{type} (GetColumnDetailData): "book" -> GetBookColumnResponse, "book/v3" ->
     * GetBookIndexResponse, any other -> the page of that name (HomePageData).
     */
    static Object column(Req req) {
        String type = req.rest().toLowerCase();
        if ("book".equals(type)) {
            return bookColumn(req);
        }
        if ("book/v3".equals(type)) {
            return bookIndex(req);
        }
        if (type.contains("/")) {
            // A deeper path (/columns/book/v3/..., /columns/live/...) belongs to another area's routes.
            System.err.println("[backend stand-in] no route for GET /columns/" + req.rest());
            throw ApiError.notFound("栏目");
        }
        return page(req, type);
    }

    /** GET -> EnglishOnLineData {top: {items: [{cover}]}} from the page "english". */
    static Object english(Req req) {
        Map<String, Object> spec = Json.map(req.store().settings("pages"), "english");
        if (spec == null) {
            throw ApiError.notFound("栏目");
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> item : Json.maps(spec, "top")) {
            items.add(Json.obj("cover", Json.str(item, "cover")));
        }
        return Json.obj("top", Json.obj("items", items));
    }

    // ------------------------------------------------------------------ pages

    /** A page of "pages" as HomePageData, for the request's user. */
    static Object page(Req req, String name) {
        Store store = req.store();
        Map<String, Object> spec = Json.map(store.settings("pages"), name);
        if (spec == null || "english".equals(name)) {
            throw ApiError.notFound("栏目");
        }
        Map<String, Object> user = req.user();
        Map<String, Object> out = Json.obj();
        // The order of the sections: "sort", else the order of the sections in the page.
        List<Object> sort = new ArrayList<>();
        for (Object key : Json.list(spec, "sort")) {
            sort.add(String.valueOf(key));
        }
        if (!spec.containsKey("sort")) {
            for (String key : spec.keySet()) {
                if (!"combo".equals(key) && !"menu".equals(key) && !"search".equals(key)) {
                    sort.add(key);
                }
            }
        }
        for (Map.Entry<String, Object> e : spec.entrySet()) {
            String key = e.getKey();
            switch (key) {
                case "combo": {
                    Map<String, Object> combo = Json.map(spec, key);
                    out.put("combo", Json.obj(
                            "single", Json.map(combo, "single") == null ? null : picture(store, Json.map(combo, "single"), 1),
                            "pair", pictures(store, Json.maps(combo, "pair")),
                            "slide", pictures(store, Json.maps(combo, "slide"))));
                    break;
                }
                case "banner":
                    out.put("banner", Json.obj("items", pictures(store, Json.maps(spec, key))));
                    break;
                case "menu":
                    out.put("menu", menu(store, Json.map(spec, key)));
                    break;
                case "live":
                    out.put("live", liveSection(store, Json.map(spec, key)));
                    break;
                case "categories":
                case "squares":
                case "rectangles":
                    out.put(key, categorySections(store, e.getValue(), name));
                    break;
                case "shape":
                case "special":
                    out.put(key, targetList(store, Json.map(spec, key), "special".equals(key)));
                    break;
                case "book":
                    out.put("book", bookSection(store, user, Json.map(spec, key)));
                    break;
                case "open":
                    out.put("open", openSection(store, Json.map(spec, key)));
                    break;
                case "free":
                    out.put("free", freeSection(store, Json.map(spec, key)));
                    break;
                case "scrolls":
                    out.put("scrolls", scrolls(store, Json.maps(spec, key)));
                    break;
                case "interview":
                    out.put("interview", interview(store, Json.map(spec, key)));
                    break;
                case "reading":
                    out.put("reading", reading(store, Json.map(spec, key)));
                    break;
                case "search":
                    List<Object> words = store.values("hotWords");
                    out.put("search", Json.obj("defaultText", words.isEmpty() ? "" : String.valueOf(words.get(0))));
                    break;
                default:
                    break;
            }
        }
        out.put("sort", sort);
        return out;
    }

    /** TargetBean of a spec's targetType, targetId (or url for URL, column for COLUMN: a page name). */
    static Map<String, Object> target(Store store, Map<String, Object> spec) {
        String type = Json.str(spec, "targetType", "");
        long id = Json.lng(spec, "targetId", 0);
        Map<String, Object> record = store.target(type, id);
        String name = "URL".equalsIgnoreCase(type) ? Json.str(spec, "url", "")
                : "COLUMN".equalsIgnoreCase(type) ? Json.str(spec, "column", "")
                : Json.str(spec, "targetName", record == null ? "" : Json.str(record, "title", ""));
        return Json.obj("targetType", type, "targetId", id, "targetName", name);
    }

    /** A picture with a target (BannerBeanItem); title and cover from the target when missing. */
    static Map<String, Object> picture(Store store, Map<String, Object> spec, long index) {
        Map<String, Object> record = store.target(Json.str(spec, "targetType"), Json.lng(spec, "targetId", 0));
        Map<String, Object> item = Json.obj(
                "id", Json.lng(spec, "id", index),
                "title", Json.str(spec, "title", record == null ? "" : Json.str(record, "title", "")),
                "cover", Json.str(spec, "cover", record == null ? "" : Json.str(record, "coverUrl", "")));
        item.putAll(target(store, spec));
        return item;
    }

    static List<Object> pictures(Store store, List<Map<String, Object>> specs) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < specs.size(); i++) {
            items.add(picture(store, specs.get(i), i + 1));
        }
        return items;
    }

    static Map<String, Object> menu(Store store, Map<String, Object> spec) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> entry : Json.maps(spec, "items")) {
            Map<String, Object> target = target(store, entry);
            target.put("title", Json.str(entry, "title", Json.str(entry, "name", "")));
            items.add(Json.obj("name", Json.str(entry, "name"), "type", Json.str(entry, "targetType"),
                    "icon", Json.str(entry, "icon", ""), "target", target));
        }
        return Json.obj("items", items);
    }

    /**
     * The times {startTime, endTime} of a live: its earliest session not ended yet, else its last
     * session (its "startDate" when it has none).
     */
    static long[] liveTimes(Map<String, Object> live, long now) {
        long[] next = null;
        long[] last = null;
        for (Map<String, Object> session : Json.maps(live, "sessions")) {
            long start = Json.lng(session, "startTime", 0);
            long end = Json.lng(session, "endTime", start);
            if (end >= now && (next == null || start < next[0])) {
                next = new long[]{start, end};
            }
            if (last == null || end > last[1]) {
                last = new long[]{start, end};
            }
        }
        if (next != null) {
            return next;
        }
        long start = Json.lng(live, "startDate", 0);
        return last != null ? last : new long[]{start, start};
    }

    static Map<String, Object> liveSection(Store store, Map<String, Object> spec) {
        final long now = System.currentTimeMillis();
        List<Map<String, Object>> lives = new ArrayList<>();
        long categoryId = Json.lng(spec, "categoryId", -1);
        for (Map<String, Object> live : store.table("lives")) {
            if (categoryId < 0 || Json.longs(live, "categoryIds").contains(categoryId)) {
                lives.add(live);
            }
        }
        lives.sort((a, b) -> {
            long[] x = liveTimes(a, now);
            long[] y = liveTimes(b, now);
            boolean xEnded = x[1] < now;
            boolean yEnded = y[1] < now;
            if (xEnded != yEnded) {
                return xEnded ? 1 : -1;
            }
            return xEnded ? Long.compare(y[1], x[1]) : Long.compare(x[0], y[0]);
        });
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> live : Views.page(lives, 1, Json.integer(spec, "limit", 3), 1)) {
            long[] times = liveTimes(live, now);
            long id = Json.lng(live, "id", 0);
            long bought = Json.lng(live, "boughtCount", 0);
            items.add(Json.obj("id", id, "cover", Json.str(live, "coverUrl", ""), "targetType", "LIVE",
                    "targetId", id, "targetName", Json.str(live, "title"), "title", Json.str(live, "title"),
                    "startTime", times[0], "endTime", times[1], "boughtCount", bought + "人已报名"));
        }
        return Json.obj("title", Json.str(spec, "title", "直播"), "items", items);
    }

    /** CategoriesBean list of a spec: a list of {categoryId, limit, isShowMore} or "*". */
    static List<Object> categorySections(Store store, Object spec, String pageName) {
        List<Map<String, Object>> entries = new ArrayList<>();
        if ("*".equals(spec)) {
            for (Map<String, Object> category : store.table("categories")) {
                if ("index".equals(pageName) || "all".equals(pageName)
                        || pageName.equalsIgnoreCase(Json.str(category, "column", ""))) {
                    entries.add(Json.obj("categoryId", Json.lng(category, "id", 0)));
                }
            }
        } else if (spec instanceof List) {
            entries = Json.maps(Json.obj("list", spec), "list");
        }
        List<Object> sections = new ArrayList<>();
        for (Map<String, Object> entry : entries) {
            Map<String, Object> category = store.find("categories", Json.lng(entry, "categoryId", -1));
            if (category == null) {
                continue;
            }
            sections.add(categoryBean(store, category, Json.integer(entry, "limit", 4),
                    Json.str(entry, "title", Json.str(category, "title")), Json.bool(entry, "isShowMore", false)));
        }
        return sections;
    }

    /** CategoriesBean of a category: its first limit items (all when limit <= 0). */
    static Map<String, Object> categoryBean(Store store, Map<String, Object> category, int limit, String title,
                                            boolean showMore) {
        List<Object[]> content = Views.inCategory(store, Json.lng(category, "id", 0));
        List<Object> items = new ArrayList<>();
        for (Object[] entry : Views.page(content, 1, limit, 1)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> item = (Map<String, Object>) entry[1];
            items.add(Views.card((String) entry[0], item));
        }
        return Json.obj("title", title, "id", Json.lng(category, "id", 0),
                "isShowMore", showMore || (limit > 0 && content.size() > limit), "items", items);
    }

    /** ShapeBean / SpecialBean: {title, items} of targets, filled from the targets. */
    static Map<String, Object> targetList(Store store, Map<String, Object> spec, boolean withDesc) {
        List<Object> items = new ArrayList<>();
        List<Map<String, Object>> entries = Json.maps(spec, "items");
        for (int i = 0; i < entries.size(); i++) {
            Map<String, Object> entry = entries.get(i);
            Map<String, Object> record = store.target(Json.str(entry, "targetType"), Json.lng(entry, "targetId", 0));
            Map<String, Object> item = Json.obj(
                    "id", Json.lng(entry, "id", i + 1),
                    "title", Json.str(entry, "title", record == null ? "" : Json.str(record, "title", "")),
                    "type", Json.str(entry, "targetType"),
                    "cover", Json.str(entry, "cover", record == null ? "" : Json.str(record, "coverUrl", "")));
            if (withDesc) {
                item.put("desc", Json.str(entry, "desc", record == null ? "" : Json.str(record, "subtitle", "")));
            }
            item.putAll(target(store, entry));
            items.add(item);
        }
        return Json.obj("title", Json.str(spec, "title", ""), "items", items);
    }

    static List<Object> scrolls(Store store, List<Map<String, Object>> specs) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> spec : specs) {
            items.add(Json.obj("text", Json.str(spec, "text"), "targetText", Json.str(spec, "targetText", "立即查看"),
                    "target", target(store, spec)));
        }
        return items;
    }

    static Map<String, Object> interview(Store store, Map<String, Object> spec) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> entry : Json.maps(spec, "items")) {
            Map<String, Object> record = store.target(Json.str(entry, "targetType"), Json.lng(entry, "targetId", 0));
            items.add(Json.obj(
                    "title", Json.str(entry, "title", record == null ? "" : Json.str(record, "title", "")),
                    "cover", Json.str(entry, "cover", record == null ? "" : Json.str(record, "coverUrl", "")),
                    "desc", Json.str(entry, "desc", record == null ? "" : Json.str(record, "subtitle", "")),
                    "target", target(store, entry)));
        }
        Map<String, Object> more = Json.map(spec, "target");
        return Json.obj("title", Json.str(spec, "title", ""), "target", more == null ? null : target(store, more),
                "items", items);
    }

    static Map<String, Object> reading(Store store, Map<String, Object> spec) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> entry : Json.maps(spec, "items")) {
            Map<String, Object> record = store.target(Json.str(entry, "targetType"), Json.lng(entry, "targetId", 0));
            items.add(Json.obj("cover", Json.str(entry, "cover", record == null ? "" : Json.str(record, "coverUrl", "")),
                    "target", target(store, entry)));
        }
        return Json.obj("title", Json.str(spec, "title", ""), "annualPlan", Json.str(spec, "annualPlan", ""),
                "items", items);
    }

    // ------------------------------------------------------------------ books

    /** BookBean.Alert when the user's VIP runs out within the settings bookVip.alertDays. */
    static Map<String, Object> vipAlert(Store store, Map<String, Object> vip) {
        Map<String, Object> settings = store.settings("bookVip");
        if (vip == null || Json.bool(vip, "hasExpired", true) || Json.str(settings, "alertPic") == null) {
            return null;
        }
        int left = Json.integer(vip, "leftDays", 0);
        if (left <= 0 || left > Json.integer(settings, "alertDays", 3)) {
            return null;
        }
        return Json.obj("pic", Json.str(settings, "alertPic"), "days", left);
    }

    static Map<String, Object> bookSection(Store store, Map<String, Object> user, Map<String, Object> spec) {
        long userId = user == null ? -1 : Json.lng(user, "id", -1);
        Map<String, Object> vip = Views.bookVip(store, user);
        Map<String, Object> out = Json.obj("title", Json.str(spec, "title", ""), "tips", Json.str(spec, "tips", ""),
                "vip", vip, "alert", vipAlert(store, vip));
        Map<String, Object> theme = store.find("bookThemes", Json.lng(spec, "themeId", -1));
        if (theme != null) {
            out.put("singleTheme", Views.bookTheme(store, userId, theme));
        }
        Map<String, Object> book = store.find("books", Json.lng(spec, "bookId", -1));
        if (book != null) {
            long marked = userId >= 0 ? Views.markedCourseId(store, userId, "BOOK", Json.lng(book, "id", 0)) : 0;
            String markedUrl = null;
            for (Map<String, Object> course : Json.maps(book, "courses")) {
                if (Json.lng(course, "id", -1) == marked && Views.bookOpen(store, userId, book)) {
                    markedUrl = Json.str(Json.map(course, "audio"), "url");
                }
            }
            out.put("singleBook", Json.obj("id", Json.lng(book, "id", 0), "desc", Json.str(book, "subtitle", ""),
                    "author", Json.str(book, "author", ""), "coverUrl", Json.str(book, "coverUrl", ""),
                    "markedUrl", markedUrl, "title", Json.str(book, "title"), "hasFinished", true,
                    "markedId", marked));
        }
        List<Long> pair = Json.longs(spec, "pair");
        if (pair.size() == 2) {
            Map<String, Object> left = store.find("recs", pair.get(0));
            Map<String, Object> right = store.find("recs", pair.get(1));
            if (left != null && right != null) {
                out.put("pairTheme", Json.obj(
                        "leftRecId", pair.get(0), "leftCoverUrl", Json.str(left, "coverUrl", ""),
                        "leftTitle", Json.str(left, "title"), "leftSubtitle", Json.str(left, "subtitle", ""),
                        "rightRecId", pair.get(1), "rightCoverUrl", Json.str(right, "coverUrl", ""),
                        "rightTitle", Json.str(right, "title"), "rightSubtitle", Json.str(right, "subtitle", "")));
            }
        }
        return out;
    }

    /** GET /columns/book -> GetBookColumnResponse {vip, items}: every book, newest first. */
    static Object bookColumn(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.user();
        long userId = user == null ? -1 : Json.lng(user, "id", -1);
        List<Map<String, Object>> books = new ArrayList<>(store.table("books"));
        books.sort((a, b) -> Long.compare(Json.lng(b, "startDate", 0), Json.lng(a, "startDate", 0)));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> book : books) {
            items.add(Views.bookItem(store, userId, book));
        }
        return Json.obj("vip", Views.bookVip(store, user), "items", items);
    }

    /** GET /columns/book/v3 -> GetBookIndexResponse {totalCount, feedbackUrl, vip, alert, search}. */
    static Object bookIndex(Req req) {
        Store store = req.store();
        Map<String, Object> vip = Views.bookVip(store, req.user());
        Map<String, Object> settings = store.settings("bookVip");
        List<Object> words = store.values("hotWords");
        return Json.obj("totalCount", store.table("books").size(),
                "feedbackUrl", Json.str(settings, "feedbackUrl", ""), "vip", vip, "alert", vipAlert(store, vip),
                "search", Json.obj("defaultText", Json.str(settings, "searchText",
                        words.isEmpty() ? "" : String.valueOf(words.get(0)))));
    }

    // ------------------------------------------------------------------ open and free classes

    /** Open classes (table "opens") as OpenClassDataBean, newest first, optionally of one tag. */
    static List<Object> openClasses(Store store, String tag) {
        List<Map<String, Object>> opens = new ArrayList<>(store.table("opens"));
        opens.sort((a, b) -> Long.compare(Json.lng(b, "startDate", 0), Json.lng(a, "startDate", 0)));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> open : opens) {
            if (tag != null && !tag.equals(Json.str(open, "tag"))) {
                continue;
            }
            Object[] found = store.findCourse(Json.lng(open, "courseId", -1));
            if (found == null) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> album = (Map<String, Object>) found[0];
            @SuppressWarnings("unchecked")
            Map<String, Object> course = (Map<String, Object>) found[1];
            long start = Json.lng(open, "startDate", Json.lng(course, "startDate", 0));
            items.add(Json.obj("courseId", Json.lng(course, "id", 0), "courseTitle", Json.str(course, "title"),
                    "albumTitle", Json.str(album, "title"), "startDate", start, "startDateDesc", dateDesc(start),
                    "tag", Json.str(open, "tag", ""), "tagColor", Json.str(open, "tagColor", "#FF0099FF")));
        }
        return items;
    }

    /** "今天 20:00", "明天 20:00", "昨天 20:00" or "03月05日 20:00". */
    static String dateDesc(long time) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        String clock = new SimpleDateFormat("HH:mm").format(new Date(time));
        if (time >= today && time < today + DAY) {
            return "今天 " + clock;
        }
        if (time >= today + DAY && time < today + 2 * DAY) {
            return "明天 " + clock;
        }
        if (time >= today - DAY && time < today) {
            return "昨天 " + clock;
        }
        return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(time));
    }

    static Map<String, Object> openSection(Store store, Map<String, Object> spec) {
        List<Object> all = openClasses(store, null);
        int limit = Json.integer(spec, "limit", 3);
        return Json.obj("title", Json.str(spec, "title", ""),
                "isShowMore", Json.bool(spec, "isShowMore", all.size() > limit),
                "items", Views.page(all, 1, limit, 1));
    }

    /** Free albums ("isFree") as FreeClassDataBean, newest first; courseLimit lessons each. */
    static List<Object> freeClasses(Store store, int courseLimit) {
        List<Map<String, Object>> albums = new ArrayList<>();
        for (Map<String, Object> album : store.table("albums")) {
            if (Json.bool(album, "isFree", false)) {
                albums.add(album);
            }
        }
        albums.sort((a, b) -> Long.compare(Json.lng(b, "startDate", 0), Json.lng(a, "startDate", 0)));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> album : albums) {
            List<Object> courses = new ArrayList<>();
            for (Map<String, Object> course : Json.maps(album, "courses")) {
                if (Json.map(course, "audio") != null && (courseLimit <= 0 || courses.size() < courseLimit)) {
                    courses.add(Json.obj("courseId", Json.lng(course, "id", 0), "title", Json.str(course, "title"),
                            "audio", Views.musicInfo(album, course, true)));
                }
            }
            items.add(Json.obj("albumId", Json.lng(album, "id", 0), "title", Json.str(album, "title"),
                    "pic", Json.str(album, "coverUrl", ""), "introduction", Json.str(album, "subtitle", ""),
                    "freeSpecialItems", courses));
        }
        return items;
    }

    static Map<String, Object> freeSection(Store store, Map<String, Object> spec) {
        List<Object> all = freeClasses(store, Json.integer(spec, "courseLimit", 3));
        int limit = Json.integer(spec, "limit", 2);
        return Json.obj("title", Json.str(spec, "title", ""),
                "isShowMore", Json.bool(spec, "isShowMore", all.size() > limit),
                "items", Views.page(all, 1, limit, 1));
    }

    /** GET [?pageNo&pageSize] -> FreeClassListData {list}: every free album (1-based pages). */
    static Object freeMore(Req req) {
        List<Object> all = freeClasses(req.store(), req.integer("courseLimit", 0));
        return Json.obj("list", Views.page(all, req.integer("pageNo", 1), req.integer("pageSize", 0), 1));
    }

    /**
     * GET ?albumId -> AudioAlbumListData {list}: the album's audio lessons open to the user
     * (every lesson of a free album), as MusicInfo.
     */
    static Object freeAudio(Req req) {
        Store store = req.store();
        Map<String, Object> album = store.need("albums", req.needId("albumId"), "专辑");
        long userId = req.userId();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> course : Json.maps(album, "courses")) {
            if (Json.map(course, "audio") != null && store.isOpen(userId, "ALBUM", album, course)) {
                list.add(Views.musicInfo(album, course, true));
            }
        }
        return Json.obj("list", list);
    }

    /** GET ?albumId -> AudioAlbumContentData of the album for the user. */
    static Object freeAll(Req req) {
        Store store = req.store();
        Map<String, Object> album = store.need("albums", req.needId("albumId"), "专辑");
        return Views.audioAlbumContent(store, req.userId(), album);
    }

    /** GET [?tag&pageNo&pageSize] -> OpenClassListData {list}, newest first (1-based pages). */
    static Object opens(Req req) {
        List<Object> all = openClasses(req.store(), req.str("tag"));
        return Json.obj("list", Views.page(all, req.integer("pageNo", 1), req.integer("pageSize", 0), 1));
    }

    /** GET -> {tags}: the tags of the open classes, in order of first use. */
    static Object openTags(Req req) {
        Set<String> tags = new LinkedHashSet<>();
        for (Map<String, Object> open : req.store().table("opens")) {
            if (Json.str(open, "tag") != null) {
                tags.add(Json.str(open, "tag"));
            }
        }
        return Json.obj("tags", new ArrayList<Object>(tags));
    }

    // ------------------------------------------------------------------ recommendations

    /**
     * GET ?recId -> RecommendDetailResponse of a record of "recs": its cover, its "content" items
     * ({type, content}, content sent as JSON text), the item it sells ("itemType", "itemId") and
     * whether it takes comments ("enableComment").
     */
    static Object recommend(Req req) {
        Map<String, Object> rec = req.store().need("recs", req.needId("recId"), "推荐");
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> item : Json.maps(rec, "content")) {
            Object content = item.get("content");
            items.add(Json.obj("type", Json.str(item, "type"),
                    "content", content instanceof String ? content : Json.write(req.withFileUrls(content))));
        }
        long id = Json.lng(rec, "id", 0);
        return Json.obj("id", id, "title", Json.str(rec, "title"), "coverType", Json.str(rec, "coverType", "IMAGE"),
                "coverUrl", Json.str(rec, "coverUrl", ""), "thumbUrl", Json.str(rec, "thumbUrl", ""), "items", items,
                "itemType", Json.str(rec, "itemType"), "itemId", Json.lng(rec, "itemId", 0),
                "enableComment", Json.bool(rec, "enableComment", false),
                "shareTitle", Json.str(rec, "title"), "shareDesc", Json.str(rec, "subtitle", ""),
                "shareUrl", "https://touch.learning.example/app/rec/" + id);
    }

    /** POST {recId}: the user has opened the recommendation; kept once in the table "recMarks". */
    static Object markRecommend(Req req) {
        Store store = req.store();
        long userId = Json.lng(req.needUser(), "id", -1);
        long recId = req.needId("recId");
        store.need("recs", recId, "推荐");
        for (Map<String, Object> mark : store.table("recMarks")) {
            if (Json.lng(mark, "userId", -1) == userId && Json.lng(mark, "recId", -1) == recId) {
                return null;
            }
        }
        store.insert("recMarks", Json.obj("userId", userId, "recId", recId));
        return null;
    }

    /**
     * GET ?albumId (the recId) -> AudioAlbumListData {list}: the recommendation's "advanced_audio"
     * items ({url, cover_url, title, duration, size}) as MusicInfo, in page order; the player makes
     * them tracks of the recommendation as the page does (AudioItem).
     */
    static Object recAudioList(Req req) {
        Map<String, Object> rec = req.store().need("recs", req.needId("albumId"), "推荐");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> item : Json.maps(rec, "content")) {
            Map<String, Object> audio = Json.map(item, "content");
            if (audio != null && "advanced_audio".equalsIgnoreCase(Json.str(item, "type"))) {
                String title = Json.str(audio, "title", "");
                list.add(Json.obj("name", title, "title", title, "url", Json.str(audio, "url"),
                        "cover", Json.str(audio, "cover_url", ""), "albumCoverUrl", Json.str(audio, "cover_url", ""),
                        "duration", Json.integer(audio, "duration", 0), "size", Json.lng(audio, "size", 0),
                        "recId", Json.lng(rec, "id", 0), "recTitle", Json.str(rec, "title")));
            }
        }
        return Json.obj("list", list);
    }

    /**
     * GET ?videoId (albumId unused, the app sends 0) -> {playAuth} of a recommendation's video: its
     * video cover (coverType VIDEO, coverUrl the videoId) or an "advanced_video" item ({bid,
     * videoId, preview_url}). The media is the item's own "url", else the lesson (of "videos" or an
     * album) with that videoId. Recommendations are free to read: no purchase is asked.
     */
    static Object recVideoPlay(Req req) {
        Store store = req.store();
        String videoId = req.need("videoId");
        for (Map<String, Object> rec : store.table("recs")) {
            Map<String, Object> media = null;
            boolean found = "VIDEO".equals(Json.str(rec, "coverType")) && videoId.equals(Json.str(rec, "coverUrl"));
            for (Map<String, Object> item : Json.maps(rec, "content")) {
                Map<String, Object> video = Json.map(item, "content");
                if (video != null && "advanced_video".equalsIgnoreCase(Json.str(item, "type"))
                        && videoId.equals(Json.str(video, "videoId"))) {
                    found = true;
                    media = Json.str(video, "url") != null ? video : null;
                }
            }
            if (!found) {
                continue;
            }
            for (String table : new String[]{"videos", "albums"}) {
                for (Map<String, Object> record : store.table(table)) {
                    for (Map<String, Object> course : Json.maps(record, "courses")) {
                        if (media == null && videoId.equals(Json.str(course, "videoId"))) {
                            media = course;
                        }
                    }
                }
            }
            if (media != null) {
                return Json.obj("playAuth", VideoRoutes.playAuth(req, media));
            }
        }
        throw ApiError.notFound("视频");
    }

    // ------------------------------------------------------------------ categories

    /** The header id the home page gives the open-class section (RecommendFragment). */
    static final long OPEN_SECTION = -3L;
    /** The header id the home page gives the book section. */
    static final long BOOK_SECTION = -5L;

    /**
     * GET [?categoryId|id][&pageNo&pageSize][&column] -> CategoriesBean: with a category id, that
     * category and its items (paged, 1-based); with the home page's section ids -3 and -5 the open
     * classes or the books; without an id, every category (of one column) as an item.
     */
    static Object categories(Req req) {
        Store store = req.store();
        long id = req.has("categoryId") ? req.lng("categoryId", Long.MIN_VALUE) : req.lng("id", Long.MIN_VALUE);
        int pageNo = req.integer("pageNo", 1);
        int pageSize = req.integer("pageSize", 0);
        if (id == OPEN_SECTION) {
            List<Object> items = new ArrayList<>();
            for (Object entry : openClasses(store, null)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> open = (Map<String, Object>) entry;
                long courseId = Json.lng(open, "courseId", 0);
                Object[] found = store.findCourse(courseId);
                @SuppressWarnings("unchecked")
                Map<String, Object> album = (Map<String, Object>) found[0];
                items.add(Json.obj("id", courseId, "cover", Json.str(album, "coverUrl", ""),
                        "title", Json.str(open, "courseTitle"), "subtitle", Json.str(open, "albumTitle"),
                        "price", 0, "desc", Json.str(open, "startDateDesc"), "targetType", "COURSE_CONTENT",
                        "targetId", courseId, "targetName", Json.str(open, "courseTitle")));
            }
            return Json.obj("title", "免费公开课", "id", id, "isShowMore", false,
                    "items", Views.page(items, pageNo, pageSize, 1));
        }
        if (id == BOOK_SECTION) {
            List<Map<String, Object>> books = new ArrayList<>(store.table("books"));
            books.sort((a, b) -> Long.compare(Json.lng(b, "startDate", 0), Json.lng(a, "startDate", 0)));
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> book : books) {
                items.add(Views.card("books", book));
            }
            return Json.obj("title", "听好书", "id", id, "isShowMore", false,
                    "items", Views.page(items, pageNo, pageSize, 1));
        }
        if (id != Long.MIN_VALUE) {
            Map<String, Object> category = store.need("categories", id, "分类");
            Map<String, Object> bean = categoryBean(store, category, 0, Json.str(category, "title"), false);
            @SuppressWarnings("unchecked")
            List<Object> items = (List<Object>) bean.get("items");
            bean.put("items", Views.page(items, pageNo, pageSize, 1));
            return bean;
        }
        String column = req.str("column", req.str("columnType"));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> category : store.table("categories")) {
            if (column != null && !column.equalsIgnoreCase(Json.str(category, "column", ""))) {
                continue;
            }
            long categoryId = Json.lng(category, "id", 0);
            items.add(Json.obj("id", categoryId, "cover", Json.str(category, "cover", ""),
                    "title", Json.str(category, "title"), "subtitle", Json.str(category, "subtitle", ""),
                    "desc", "共" + Views.inCategory(store, categoryId).size() + "门课程",
                    "targetType", "CATEGORY", "targetId", categoryId, "targetName", Json.str(category, "title")));
        }
        return Json.obj("title", "全部分类", "id", 0, "isShowMore", false, "items", items);
    }
}
