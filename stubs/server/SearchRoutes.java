// Part of the backend stand-in (see BackendServer): search (SearchActivity, SearchAllActivity):
// hot words, suggestions while typing, and results grouped by type or one type page by page.
package server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Search over the content tables: a keyword matches an album, video, live or book whose title or
 * author contains it (ignoring case), and a recommendation ("recs") whose title contains it. The
 * groups the app reads: "album" (albums as AUDIO/TEXT and videos as VIDEO), "book", "live" and
 * "rec". Every query is kept in the table "searches" ({qw, type, pageNo, userId}).
 */
public final class SearchRoutes implements RouteSet {

    /** Items of each group in the grouped answer; "isShowMore" when a group has more. */
    static final int GROUP_SIZE = 3;
    /** Items of a page when one type is asked for (SearchAllActivity). */
    static final int PAGE_SIZE = 10;
    static final int SUGGEST_SIZE = 10;
    static final String[] GROUPS = {"album", "book", "live", "rec"};

    @Override
    public void register(Router router) {
        router.get("/search/hotword", SearchRoutes::hotWords);
        router.get("/search/suggest", SearchRoutes::suggest);
        router.get("/search/query", SearchRoutes::query);
    }

    /** GET -> QueryHotWordsResponse {list}: the data's "hotWords". */
    static Object hotWords(Req req) {
        List<Object> list = new ArrayList<>();
        for (Object word : req.store().values("hotWords")) {
            list.add(String.valueOf(word));
        }
        return Json.obj("list", list);
    }

    /**
     * GET ?qw -> QuerySuggestResponse {prefix, items}: the titles and authors containing qw,
     * those that start with it first, each once.
     */
    static Object suggest(Req req) {
        String qw = req.need("qw");
        String key = qw.toLowerCase();
        Set<String> first = new LinkedHashSet<>();
        Set<String> rest = new LinkedHashSet<>();
        for (String table : new String[]{"albums", "videos", "lives", "books", "recs"}) {
            for (Map<String, Object> item : req.store().table(table)) {
                for (String field : new String[]{"title", "author"}) {
                    String word = Json.str(item, field);
                    if (word != null && word.toLowerCase().contains(key)) {
                        (word.toLowerCase().startsWith(key) ? first : rest).add(word);
                    }
                }
            }
        }
        List<Object> items = new ArrayList<>();
        first.addAll(rest);
        for (String word : first) {
            if (items.size() < SUGGEST_SIZE) {
                items.add(word);
            }
        }
        return Json.obj("prefix", qw, "items", items);
    }

    /**
     * GET ?qw[&type&pageNo] -> SearchResponseData. Without a type: {sort, album, book, live, rec},
     * each group's first GROUP_SIZE results, sort naming the groups that have results. With a
     * type (album, book, live, rec): that group only, page pageNo (1-based) of PAGE_SIZE.
     * A blank qw is refused.
     */
    static Object query(Req req) {
        String qw = req.str("qw");
        if (qw == null || qw.trim().isEmpty()) {
            throw ApiError.badRequest("请输入搜索内容");
        }
        qw = qw.trim();
        String type = req.str("type");
        int pageNo = req.integer("pageNo", 1);
        req.store().insert("searches", Json.obj("qw", qw, "type", type, "pageNo", pageNo, "userId", req.userId()));
        Map<String, Object> out = Json.obj();
        List<Object> sort = new ArrayList<>();
        for (String group : GROUPS) {
            if (type != null && !type.isEmpty() && !type.equals(group)) {
                continue;
            }
            List<Object> found = matches(req.store(), group, qw.toLowerCase());
            if (type != null && !type.isEmpty()) {
                out.put(group, Json.obj("isShowMore", found.size() > pageNo * PAGE_SIZE,
                        "items", Views.page(found, pageNo, PAGE_SIZE, 1)));
            } else if (!found.isEmpty()) {
                out.put(group, Json.obj("isShowMore", found.size() > GROUP_SIZE,
                        "items", Views.page(found, 1, GROUP_SIZE, 1)));
            }
            if (!found.isEmpty()) {
                sort.add(group);
            }
        }
        out.put("sort", sort);
        return out;
    }

    /** The results of a group for a lower-case keyword, as SearchItem {type, data}. */
    static List<Object> matches(Store store, String group, String key) {
        List<Object> items = new ArrayList<>();
        switch (group) {
            case "album":
                for (Map<String, Object> album : store.table("albums")) {
                    addIfMatches(items, album, Json.str(album, "type", "AUDIO"), key);
                }
                for (Map<String, Object> video : store.table("videos")) {
                    addIfMatches(items, video, "VIDEO", key);
                }
                break;
            case "book":
                for (Map<String, Object> book : store.table("books")) {
                    addIfMatches(items, book, "BOOK", key);
                }
                break;
            case "live":
                for (Map<String, Object> live : store.table("lives")) {
                    addIfMatches(items, live, "LIVE", key);
                }
                break;
            case "rec":
                for (Map<String, Object> rec : store.table("recs")) {
                    addIfMatches(items, rec, "REC", key);
                }
                break;
            default:
                break;
        }
        return items;
    }

    private static void addIfMatches(List<Object> items, Map<String, Object> item, String type, String key) {
        String title = Json.str(item, "title", "");
        String author = Json.str(item, "author", "");
        if (title.toLowerCase().contains(key) || author.toLowerCase().contains(key)) {
            items.add(Json.obj("type", type, "data", Json.obj("id", Json.lng(item, "id", 0), "title", title,
                    "coverUrl", Json.str(item, "coverUrl", ""))));
        }
    }
}
