// Part of the backend stand-in (see BackendServer): JSON views of data records that several
// areas answer with, in the shapes of the app's response classes.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builders of the response shapes that more than one area sends: the login data, a lesson's
 * MusicInfo, an audio album's content, the book VIP state, a content card (CategoriesBeanItem).
 * Each takes the Store and the asking user (null or -1: logged out) and hides what the user may
 * not open (a locked lesson has no media URL).
 *
 * Records and their fields (data.json): albums, videos, books and lives are items with "id",
 * "title", "subtitle", "author", "coverUrl", "price" and "originalPrice" (cents), "isFree",
 * "boughtCount", "categoryIds", "startDate"; albums, videos and books have "courses" (lessons:
 * "id", "title", "type" AUDIO|TEXT|VIDEO, "isFree", "audio" {url, duration, size}, "text",
 * "videoId", "startDate"), lives have "sessions". Marks (what a user studied last) are kept in
 * the table "marks": {userId, itemType, itemId, courseId, createTime}.
 */
public final class Views {

    private Views() {
    }

    /** The target type of a table's items, as openTargetPage reads it. */
    public static String targetTypeOf(String table) {
        switch (table) {
            case "albums":
                return "ALBUM";
            case "videos":
                return "VIDEO";
            case "lives":
                return "LIVE";
            case "books":
                return "BOOK";
            case "recs":
                return "REC";
            case "packages":
                return "PACKAGE";
            case "series":
                return "SERIES";
            case "categories":
                return "CATEGORY";
            default:
                return table.toUpperCase();
        }
    }

    /** DoLoginData.LoginData of a user with a session token. */
    public static Map<String, Object> loginData(Map<String, Object> user, String token) {
        double hours = Json.lng(user, "studySeconds", 0) / 3600.0;
        return Json.obj(
                "uid", Json.lng(user, "id", -1),
                "token", token,
                "phoneNumber", Json.str(user, "phone"),
                "unionId", Json.str(user, "unionId", ""),
                "uno", Json.str(user, "uno", ""),
                "nick", Json.str(user, "nick", ""),
                "avatar", Json.str(user, "avatar", ""),
                "gender", Json.str(user, "gender", ""),
                "latestStudyTime", Json.lng(user, "latestStudyTime", 0),
                "totalStudyHours", Math.round(hours * 10) / 10.0);
    }

    /**
     * The user's book VIP (bean BookVip), or null when logged out. hasExpired is true unless a
     * test gave VIP (Store.markBookVip); offers come from the table "bookVipOffers", tips and the
     * invite offer from the settings "bookVip".
     */
    public static Map<String, Object> bookVip(Store store, Map<String, Object> user) {
        if (user == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        long expire = store.bookVipExpireDate(Json.lng(user, "id", -1));
        boolean active = expire > now;
        Map<String, Object> settings = store.settings("bookVip");
        List<Object> offers = new ArrayList<>();
        for (Map<String, Object> offer : store.table("bookVipOffers")) {
            offers.add(Json.obj("id", Json.lng(offer, "id", 0), "days", Json.integer(offer, "days", 0),
                    "title", Json.str(offer, "title"), "price", Json.integer(offer, "price", -1),
                    "points", Json.integer(offer, "points", -1)));
        }
        return Json.obj(
                "nick", Json.str(user, "nick", ""),
                "avatar", Json.str(user, "avatar", ""),
                "hasExpired", !active,
                "expireDate", expire,
                "leftDays", active ? (int) ((expire - now + 86399999L) / 86400000L) : 0,
                "points", Json.integer(user, "points", 0),
                "tips", Json.str(settings, active ? "tipsValid" : "tips", ""),
                "benefitUrl", Json.str(settings, "benefitUrl", ""),
                "items", offers,
                "inviteVip", Json.copy(Json.map(settings, "inviteVip")));
    }

    /** The latest mark of a user in an item: the course id, or 0. */
    public static long markedCourseId(Store store, long userId, String itemType, long itemId) {
        long courseId = 0;
        long time = Long.MIN_VALUE;
        for (Map<String, Object> mark : store.table("marks")) {
            if (Json.lng(mark, "userId", -1) == userId && itemType.equalsIgnoreCase(Json.str(mark, "itemType"))
                    && Json.lng(mark, "itemId", -1) == itemId && Json.lng(mark, "createTime", 0) >= time) {
                time = Json.lng(mark, "createTime", 0);
                courseId = Json.lng(mark, "courseId", 0);
            }
        }
        return courseId;
    }

    /** Whether the user marked a course of an item. */
    public static boolean hasMarked(Store store, long userId, long courseId) {
        for (Map<String, Object> mark : store.table("marks")) {
            if (Json.lng(mark, "userId", -1) == userId && Json.lng(mark, "courseId", -1) == courseId) {
                return true;
            }
        }
        return false;
    }

    /**
     * A lesson's bean MusicInfo. The url is left out when the lesson is not open to the user.
     * albumType: the album's "type" (AUDIO, BOOK...).
     */
    public static Map<String, Object> musicInfo(Map<String, Object> item, Map<String, Object> course, boolean open) {
        Map<String, Object> audio = Json.map(course, "audio");
        String title = Json.str(course, "title");
        Map<String, Object> info = Json.obj(
                "id", Json.lng(course, "id", 0),
                "name", title,
                "title", title,
                "author", Json.str(item, "author", ""),
                "cover", Json.str(item, "coverUrl", ""),
                "duration", Json.integer(audio, "duration", 0),
                "size", Json.lng(audio, "size", 0),
                "courseId", Json.lng(course, "id", 0),
                "courseTitle", title,
                "albumId", Json.lng(item, "id", 0),
                "albumTitle", Json.str(item, "title"),
                "albumType", Json.str(item, "type", "AUDIO"),
                "albumCoverUrl", Json.str(item, "coverUrl", ""),
                "isOnlyAudio", !"TEXT".equalsIgnoreCase(Json.str(course, "type")) && Json.str(course, "text") == null);
        if (open && audio != null) {
            info.put("url", Json.str(audio, "url"));
        }
        if (Json.str(course, "videoId") != null) {
            info.put("videoId", Json.str(course, "videoId"));
        }
        return info;
    }

    /**
     * GetAudioAlbumContentData.AudioAlbumContentData of an album for a user (-1: logged out):
     * audio lessons (those with "audio") and text lessons (type TEXT or with "text"), each locked
     * unless open to the user (Store.isOpen).
     */
    public static Map<String, Object> audioAlbumContent(Store store, long userId, Map<String, Object> album) {
        long albumId = Json.lng(album, "id", 0);
        boolean bought = userId >= 0 && store.isBought(userId, "ALBUM", albumId);
        List<Object> textCourses = new ArrayList<>();
        List<Object> audioCourses = new ArrayList<>();
        int index = 0;
        boolean anyLocked = false;
        for (Map<String, Object> course : Json.maps(album, "courses")) {
            boolean open = store.isOpen(userId, "ALBUM", album, course);
            anyLocked |= !open;
            long courseId = Json.lng(course, "id", 0);
            boolean marked = userId >= 0 && hasMarked(store, userId, courseId);
            if (Json.map(course, "audio") != null) {
                audioCourses.add(Json.obj("id", courseId, "title", Json.str(course, "title"), "isLocked", !open,
                        "hasMarked", marked, "indexList", index, "startDate", Json.lng(course, "startDate", 0),
                        "audio", musicInfo(album, course, open)));
            }
            if ("TEXT".equalsIgnoreCase(Json.str(course, "type")) || Json.str(course, "text") != null) {
                textCourses.add(Json.obj("id", courseId, "title", Json.str(course, "title"), "isLocked", !open,
                        "hasMarked", marked, "startDate", Json.lng(course, "startDate", 0),
                        "pageIds", Json.longs(course, "pageIds")));
            }
            index++;
        }
        return Json.obj(
                "id", albumId,
                "title", Json.str(album, "title"),
                "coverType", Json.str(album, "coverType", "IMG"),
                "coverUrl", Json.str(album, "topUrl", Json.str(album, "coverUrl", "")),
                "thumbUrl", Json.str(album, "coverUrl", ""),
                "hasBought", bought,
                "onlyAudio", textCourses.isEmpty(),
                "markedCourseId", userId >= 0 ? markedCourseId(store, userId, "ALBUM", albumId) : 0,
                "totalCount", Json.list(album, "courses").size(),
                "showFreeTip", anyLocked && !bought,
                "showTip", anyLocked && !bought ? Json.str(album, "freeTip", "购买后解锁全部课程") : "",
                "shareTitle", Json.str(album, "title"),
                "shareDesc", Json.str(album, "subtitle", ""),
                "shareUrl", Json.str(album, "shareUrl", ""),
                "serviceGroupURL", Json.str(album, "serviceGroupURL", ""),
                "textCourses", textCourses,
                "audioCourses", audioCourses);
    }

    /**
     * A content card (CategoriesBean.CategoriesBeanItem) of an item of a table. price is 0 for a
     * free item (shown as free) and left out for an item without one (books: VIP), boughtCount
     * and totalSize are display texts.
     */
    public static Map<String, Object> card(String table, Map<String, Object> item) {
        boolean free = Json.bool(item, "isFree", false);
        int lessons = Json.list(item, "lives".equals(table) ? "sessions" : "courses").size();
        long bought = Json.lng(item, "boughtCount", 0);
        Map<String, Object> card = Json.obj(
                "id", Json.lng(item, "id", 0),
                "cover", Json.str(item, "coverUrl", ""),
                "title", Json.str(item, "title"),
                "subtitle", Json.str(item, "author", ""),
                "price", free ? Integer.valueOf(0) : item.containsKey("price") ? Integer.valueOf(Json.integer(item, "price", 0)) : null,
                "originalPrice", Json.integer(item, "originalPrice", Json.integer(item, "price", 0)),
                "boughtCount", bought > 0 ? bought + "人已购" : null,
                "desc", Json.str(item, "subtitle", ""),
                "targetType", targetTypeOf(table),
                "targetId", Json.lng(item, "id", 0),
                "targetName", Json.str(item, "title"),
                "totalSize", lessons > 0 ? "共" + lessons + "讲" : "");
        if (Json.str(item, "specialPriceDesc") != null) {
            card.put("specialPriceDesc", Json.str(item, "specialPriceDesc"));
        }
        return card;
    }

    /**
     * The items of the content tables (albums, videos, lives, books) in a category, newest
     * ("startDate") first, each as {table, item}.
     */
    public static List<Object[]> inCategory(Store store, long categoryId) {
        List<Object[]> result = new ArrayList<>();
        for (String table : new String[]{"albums", "videos", "lives", "books"}) {
            for (Map<String, Object> item : store.table(table)) {
                if (Json.longs(item, "categoryIds").contains(categoryId)) {
                    result.add(new Object[]{table, item});
                }
            }
        }
        result.sort((a, b) -> Long.compare(startOf(b), startOf(a)));
        return result;
    }

    @SuppressWarnings("unchecked")
    private static long startOf(Object[] entry) {
        return Json.lng((Map<String, Object>) entry[1], "startDate", 0);
    }

    /** Whether a user may open a book: it is free, bought, or the user's book VIP runs. */
    public static boolean bookOpen(Store store, long userId, Map<String, Object> book) {
        return store.isOpen(userId, "BOOK", book, null)
                || (userId >= 0 && store.bookVipExpireDate(userId) > System.currentTimeMillis());
    }

    /**
     * Bean BookBean of a book for a user: isLocked while the book is not published yet (its
     * "startDate" is to come; the app shows "将于…更新"), hasFinished when the user finished every
     * lesson, markedId/markedUrl the lesson the user studied last (its audio only when the book
     * is open to the user), isLatestMarked on the book the user studied last. The VIP gate is
     * not here: the app locks books by the user's VIP state.
     */
    public static Map<String, Object> bookBean(Store store, long userId, Map<String, Object> book) {
        long now = System.currentTimeMillis();
        long start = Json.lng(book, "startDate", 0);
        long bookId = Json.lng(book, "id", 0);
        long marked = userId >= 0 ? Views.markedCourseId(store, userId, "BOOK", bookId) : 0;
        String markedUrl = null;
        for (Map<String, Object> course : Json.maps(book, "courses")) {
            if (marked != 0 && Json.lng(course, "id", -1) == marked
                    && (bookOpen(store, userId, book) || Json.bool(course, "isFree", false))) {
                markedUrl = Json.str(Json.map(course, "audio"), "url");
            }
        }
        return Json.obj("id", bookId, "title", Json.str(book, "title"),
                "subtitle", Json.str(book, "subtitle", ""), "coverUrl", Json.str(book, "coverUrl", ""),
                "type", "BOOK", "desc", Json.str(book, "desc", ""), "shortDesc", Json.str(book, "shortDesc", ""),
                "hasFinished", BookRoutes.hasFinished(store, userId, book), "markedId", marked, "markedUrl", markedUrl,
                "isLatestMarked", userId >= 0 && BookRoutes.latestMarkedBook(store, userId) == bookId, "startDate", start,
                "onlyText", Json.bool(book, "onlyText", false), "isNew", now - start < 7 * 86400000L,
                "isLocked", start > now, "author", Json.str(book, "author", ""));
    }

    /** Bean BookTheme of a theme of "bookThemes" (its books by "bookIds"). */
    public static Map<String, Object> bookTheme(Store store, long userId, Map<String, Object> theme) {
        long now = System.currentTimeMillis();
        List<Object> books = new ArrayList<>();
        boolean updated = false;
        for (long bookId : Json.longs(theme, "bookIds")) {
            Map<String, Object> book = store.find("books", bookId);
            if (book != null) {
                books.add(bookBean(store, userId, book));
                updated |= now - Json.lng(book, "startDate", 0) < 7 * 86400000L;
            }
        }
        return Json.obj("id", Json.lng(theme, "id", 0), "title", Json.str(theme, "title"),
                "subtitle", Json.str(theme, "subtitle", ""), "startDate", Json.lng(theme, "startDate", 0),
                "hasUpdated", updated, "redId", Json.lng(theme, "recId", 0),
                "backgroundUrl", Json.str(theme, "backgroundUrl", ""), "items", books);
    }

    /** BookBean.BookBeanItem of a book: its lessons (CourseBean) with their audio for the user. */
    public static Map<String, Object> bookItem(Store store, long userId, Map<String, Object> book) {
        long now = System.currentTimeMillis();
        boolean open = bookOpen(store, userId, book);
        List<Object> courses = new ArrayList<>();
        int index = 0;
        int freeIndex = 0;
        for (Map<String, Object> course : Json.maps(book, "courses")) {
            boolean free = Json.bool(course, "isFree", false) || Json.bool(book, "isFree", false);
            Map<String, Object> audio = Views.musicInfo(book, course, open || free);
            audio.put("albumType", "BOOK");
            BookRoutes.addListenPoints(store, userId, course, audio, open || free);
            courses.add(Json.obj("isFree", free, "id", Json.lng(course, "id", 0), "audio", audio,
                    "freeIndexList", free ? freeIndex++ : -1, "indexList", index++,
                    "title", Json.str(course, "title"), "subtitle", Json.str(course, "subtitle", "")));
        }
        long bookId = Json.lng(book, "id", 0);
        return Json.obj("courses", courses, "coverUrl", Json.str(book, "coverUrl", ""),
                "isNew", now - Json.lng(book, "startDate", 0) < 7 * 86400000L, "id", bookId,
                "referTitle", Json.str(book, "referTitle", ""), "referDesc", Json.str(book, "referDesc", ""),
                "referAvatar", Json.str(book, "referAvatar", ""),
                "markCourseId", userId >= 0 ? Views.markedCourseId(store, userId, "BOOK", bookId) : 0,
                "title", Json.str(book, "title"), "backgroundUrl", Json.str(book, "backgroundUrl", ""));
    }

    /**
     * One page of a list: pageNo counted from firstPage (the app sends 1-based pageNo on most
     * lists, 0-based on some), pageSize items; the whole list when pageSize <= 0.
     */
    public static <T> List<T> page(List<T> list, int pageNo, int pageSize, int firstPage) {
        if (pageSize <= 0) {
            return list;
        }
        int from = Math.max(0, (pageNo - firstPage) * pageSize);
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + pageSize)));
    }
}
