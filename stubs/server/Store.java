// Part of the backend stand-in (see BackendServer): the server's data, loaded from a data file,
// and what the app posts, kept in memory.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data: the data file's top-level object (see data.json; each member is a table, a list of
 * records with numeric "id"s, or a settings object), plus the state the app creates while it runs.
 * Records are Json maps and may be changed in place (profile edits). Tables that the file lacks
 * start empty: routes keep what the app posts in tables of their own ("comments", "ideas",
 * "orders"...) through table(name) and nextId().
 *
 * No paid state is made here: orders stay unpaid, no code is valid, no VIP is granted. Only
 * markBought and markBookVip, called by a test, buy an item or give VIP.
 *
 * In the data file a string "now", "now+3d", "now-2h", "now+30m" or "now+10s" stands for that
 * time in epoch milliseconds at load, so dates stay current relative to the server's start.
 *
 * Every public method is synchronized; the server also runs each route under this lock.
 */
public final class Store {

    private static final Pattern RELATIVE_TIME = Pattern.compile("now(?:([+-])(\\d+)([smhd]))?");

    private final Map<String, Object> data;
    private final File dataFile;
    private long lastId;

    /** token -> user id */
    private final Map<String, Long> sessions = new HashMap<>();
    /** The latest session's token: the user of requests that send none. */
    private String currentToken;
    /** phone -> the captcha last sent to it */
    private final Map<String, String> captchas = new HashMap<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    private Store(Map<String, Object> data, File dataFile) {
        this.data = data;
        this.dataFile = dataFile;
        lastId = Math.max(1000000L, maxId(data));
    }

    /** Loads a data file (see data.json for its form). */
    public static Store load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Map<String, Object> data = Json.parseObject(text);
        resolveTimes(data, System.currentTimeMillis());
        return new Store(data, file);
    }

    public File dataFile() {
        return dataFile;
    }

    @SuppressWarnings("unchecked")
    private static Object resolveTimes(Object value, long now) {
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                e.setValue(resolveTimes(e.getValue(), now));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, resolveTimes(list.get(i), now));
            }
        } else if (value instanceof String) {
            Matcher m = RELATIVE_TIME.matcher((String) value);
            if (m.matches()) {
                if (m.group(1) == null) {
                    return now;
                }
                long amount = Long.parseLong(m.group(2));
                long unit = "s".equals(m.group(3)) ? 1000L : "m".equals(m.group(3)) ? 60000L
                        : "h".equals(m.group(3)) ? 3600000L : 86400000L;
                return "+".equals(m.group(1)) ? now + amount * unit : now - amount * unit;
            }
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static long maxId(Object value) {
        long max = 0;
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if ("id".equals(e.getKey())) {
                    max = Math.max(max, Json.toLong(e.getValue(), 0));
                }
                max = Math.max(max, maxId(e.getValue()));
            }
        } else if (value instanceof List) {
            for (Object element : (List<Object>) value) {
                max = Math.max(max, maxId(element));
            }
        }
        return max;
    }

    // ------------------------------------------------------------------ tables

    /** A table: the data file's list of that name, or a new empty one kept from now on. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> table(String name) {
        Object value = data.get(name);
        if (!(value instanceof List)) {
            value = new ArrayList<Map<String, Object>>();
            data.put(name, value);
        }
        return (List<Map<String, Object>>) value;
    }

    /** A settings object of the data file (e.g. "version", "pages"), or an empty one. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> settings(String name) {
        Object value = data.get(name);
        if (!(value instanceof Map)) {
            value = new LinkedHashMap<String, Object>();
            data.put(name, value);
        }
        return (Map<String, Object>) value;
    }

    /** A list of plain values of the data file (e.g. "hotWords"), or an empty one. */
    @SuppressWarnings("unchecked")
    public synchronized List<Object> values(String name) {
        Object value = data.get(name);
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    /** The record of a table with that "id", or null. */
    public synchronized Map<String, Object> find(String table, long id) {
        for (Map<String, Object> record : table(table)) {
            if (Json.lng(record, "id", Long.MIN_VALUE) == id) {
                return record;
            }
        }
        return null;
    }

    /** The record with that id, or ApiError.NOT_FOUND naming what (e.g. "专辑"). */
    public synchronized Map<String, Object> need(String table, long id, String what) {
        Map<String, Object> record = find(table, id);
        if (record == null) {
            throw ApiError.notFound(what);
        }
        return record;
    }

    /** A new id, above every id of the data file. */
    public synchronized long nextId() {
        return ++lastId;
    }

    /** Adds a record with a new "id" and "createTime" to a table and returns it. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> record) {
        record.put("id", nextId());
        if (!record.containsKey("createTime")) {
            record.put("createTime", System.currentTimeMillis());
        }
        table(table).add(record);
        return record;
    }

    // ------------------------------------------------------------------ content lookups

    /**
     * The album and course of a course id: {album, course}, searched in albums, videos, books and
     * lives (their "courses" or "sessions"); null when no item has it.
     */
    public synchronized Object[] findCourse(long courseId) {
        String[][] places = {{"albums", "courses"}, {"videos", "courses"}, {"books", "courses"}, {"lives", "sessions"}};
        for (String[] place : places) {
            for (Map<String, Object> item : table(place[0])) {
                for (Map<String, Object> course : Json.maps(item, place[1])) {
                    if (Json.lng(course, "id", Long.MIN_VALUE) == courseId) {
                        return new Object[]{item, course};
                    }
                }
            }
        }
        return null;
    }

    /**
     * The table of a target type as the app's openTargetPage names it: ALBUM, TEXT and AUDIO are
     * albums, VIDEO videos, LIVE lives, BOOK books, REC recs, PACKAGE packages, SERIES series,
     * CATEGORY categories; null for other types (URL...).
     */
    public static String tableOf(String targetType) {
        if (targetType == null) {
            return null;
        }
        switch (targetType.toUpperCase()) {
            case "ALBUM":
            case "TEXT":
            case "AUDIO":
                return "albums";
            case "VIDEO":
                return "videos";
            case "LIVE":
                return "lives";
            case "BOOK":
                return "books";
            case "REC":
                return "recs";
            case "PACKAGE":
                return "packages";
            case "SERIES":
                return "series";
            case "CATEGORY":
                return "categories";
            default:
                return null;
        }
    }

    /** The record a target (type and id) points at, or null. */
    public synchronized Map<String, Object> target(String targetType, long targetId) {
        String table = tableOf(targetType);
        return table == null ? null : find(table, targetId);
    }

    // ------------------------------------------------------------------ users and sessions

    public synchronized Map<String, Object> userById(long id) {
        return find("users", id);
    }

    public synchronized Map<String, Object> userByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        for (Map<String, Object> user : table("users")) {
            if (phone.trim().equals(Json.str(user, "phone"))) {
                return user;
            }
        }
        return null;
    }

    /** Checks phone and password; on success opens a session and returns its token. */
    public synchronized String login(String phone, String password) {
        Map<String, Object> user = userByPhone(phone);
        if (user == null || password == null || !password.equals(Json.str(user, "password"))) {
            throw ApiError.failed("手机号或密码错误");
        }
        return openSession(user);
    }

    /** Opens a new session for user; it becomes the latest session. Returns its token. */
    public synchronized String openSession(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, Json.lng(user, "id", -1));
        currentToken = token;
        return token;
    }

    /** Replaces a session's token by a new one (token refresh); returns the new token. */
    public synchronized String refreshSession(String token) {
        Long userId = sessions.remove(token);
        if (userId == null) {
            throw ApiError.notLoggedIn();
        }
        String fresh = UUID.randomUUID().toString().replace("-", "");
        sessions.put(fresh, userId);
        if (token.equals(currentToken)) {
            currentToken = fresh;
        }
        return fresh;
    }

    public synchronized Map<String, Object> userByToken(String token) {
        Long userId = token == null ? null : sessions.get(token);
        return userId == null ? null : userById(userId);
    }

    /** The latest session's token, or null. */
    public synchronized String currentToken() {
        return currentToken;
    }

    /** The latest session's user, or null. */
    public synchronized Map<String, Object> currentUser() {
        return userByToken(currentToken);
    }

    /** Ends the latest session (a test's logout), so token-less requests are logged out. */
    public synchronized void logout() {
        if (currentToken != null) {
            sessions.remove(currentToken);
        }
        currentToken = null;
    }

    /** Ends every session of a user (unregister, password change). */
    public synchronized void endSessions(long userId) {
        sessions.values().removeIf(id -> id == userId);
        if (currentToken != null && !sessions.containsKey(currentToken)) {
            currentToken = null;
        }
    }

    // ------------------------------------------------------------------ captchas

    /** Makes a new 6-digit captcha for phone, keeps it (replacing the last) and returns it. */
    public synchronized String issueCaptcha(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(phone, code);
        return code;
    }

    /** The captcha last sent to phone (for tests), or null. */
    public synchronized String captchaFor(String phone) {
        return captchas.get(phone);
    }

    /** True when code is the captcha sent to phone; a correct code is used up. */
    public synchronized boolean checkCaptcha(String phone, String code) {
        String sent = phone == null ? null : captchas.get(phone);
        if (sent != null && sent.equals(code)) {
            captchas.remove(phone);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ uploads

    /** A token that allows one upload to the server's /upload. */
    public synchronized String issueUploadToken(long userId) {
        String token = "up-" + userId + "-" + UUID.randomUUID().toString().replace("-", "");
        uploadTokens.add(token);
        return token;
    }

    /** True when token was issued by issueUploadToken and not used yet; uses it up. */
    public synchronized boolean useUploadToken(String token) {
        return token != null && uploadTokens.remove(token);
    }

    // ------------------------------------------------------------------ purchases

    /**
     * Marks an item bought by a user. Only a test calls this: the server itself never buys
     * anything. itemType: ALBUM, VIDEO, LIVE, PACKAGE, BOOK...
     */
    public synchronized void markBought(long userId, String itemType, long itemId) {
        if (isBought(userId, itemType, itemId)) {
            return;
        }
        insert("purchases", Json.obj("userId", userId, "itemType", itemType.toUpperCase(),
                "itemId", itemId, "viewed", false));
    }

    /** markBought(userId, "ALBUM", albumId). */
    public synchronized void markBought(long userId, long albumId) {
        markBought(userId, "ALBUM", albumId);
    }

    public synchronized boolean isBought(long userId, String itemType, long itemId) {
        for (Map<String, Object> purchase : table("purchases")) {
            if (Json.lng(purchase, "userId", -1) == userId && itemType.equalsIgnoreCase(Json.str(purchase, "itemType"))
                    && Json.lng(purchase, "itemId", -1) == itemId) {
                return true;
            }
        }
        return false;
    }

    /** The purchases of a user of one type (all types when itemType is null), oldest first. */
    public synchronized List<Map<String, Object>> purchases(long userId, String itemType) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> purchase : table("purchases")) {
            if (Json.lng(purchase, "userId", -1) == userId
                    && (itemType == null || itemType.equalsIgnoreCase(Json.str(purchase, "itemType")))) {
                result.add(purchase);
            }
        }
        return result;
    }

    /** True when the user has a purchase of that type not yet seen in the bought list. */
    public synchronized boolean hasUnviewedPurchase(long userId, String itemType) {
        for (Map<String, Object> purchase : purchases(userId, itemType)) {
            if (!Json.bool(purchase, "viewed", false)) {
                return true;
            }
        }
        return false;
    }

    /** Marks the user's purchases of that type as seen (clears the bought badge). */
    public synchronized void markPurchasesViewed(long userId, String itemType) {
        for (Map<String, Object> purchase : purchases(userId, itemType)) {
            purchase.put("viewed", true);
        }
    }

    /**
     * Whether a lesson is open to a user (-1: logged out): the item or the lesson is marked free in
     * the data, the lesson is an open class, or the user bought the item. itemType as in
     * markBought.
     */
    public synchronized boolean isOpen(long userId, String itemType, Map<String, Object> item, Map<String, Object> course) {
        if (Json.bool(item, "isFree", false) || (course != null && Json.bool(course, "isFree", false))) {
            return true;
        }
        if (course != null) {
            long courseId = Json.lng(course, "id", Long.MIN_VALUE);
            for (Map<String, Object> open : table("opens")) {
                if (Json.lng(open, "courseId", -1) == courseId) {
                    return true;
                }
            }
        }
        return userId >= 0 && (isBought(userId, itemType, Json.lng(item, "id", -1))
                || isGranted(userId, itemType, Json.lng(item, "id", -1)));
    }

    /**
     * Whether an item is open to a user without being bought itself: an album of a package the
     * user bought, or a grant of the table "grants" {userId, itemType, itemId, expireDate (0: no
     * end)} that has not ended (a super-free order, see CourseRoutes).
     */
    public synchronized boolean isGranted(long userId, String itemType, long itemId) {
        long now = System.currentTimeMillis();
        for (Map<String, Object> grant : table("grants")) {
            long end = Json.lng(grant, "expireDate", 0);
            if (Json.lng(grant, "userId", -1) == userId && itemType.equalsIgnoreCase(Json.str(grant, "itemType"))
                    && Json.lng(grant, "itemId", -1) == itemId && (end == 0 || end > now)) {
                return true;
            }
        }
        if ("ALBUM".equalsIgnoreCase(itemType)) {
            for (Map<String, Object> pack : table("packages")) {
                if (Json.longs(pack, "albumIds").contains(itemId) && isBought(userId, "PACKAGE", Json.lng(pack, "id", -1))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ book VIP

    /** Gives a user book VIP for days from now. Only a test calls this. */
    public synchronized void markBookVip(long userId, int days) {
        Map<String, Object> user = userById(userId);
        if (user != null) {
            user.put("bookVipExpireDate", System.currentTimeMillis() + days * 86400000L);
        }
    }

    /** The end of a user's book VIP in epoch ms, 0 when the user never had it. */
    public synchronized long bookVipExpireDate(long userId) {
        return Json.lng(userById(userId), "bookVipExpireDate", 0);
    }

    // ------------------------------------------------------------------ messages

    /** The user's messages (table "messages", by "userId"), newest first, removed ones left out. */
    public synchronized List<Map<String, Object>> messagesOf(long userId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> message : table("messages")) {
            if (Json.lng(message, "userId", -1) == userId && !Json.bool(message, "removed", false)) {
                result.add(message);
            }
        }
        result.sort((a, b) -> Long.compare(Json.lng(b, "createTime", 0), Json.lng(a, "createTime", 0)));
        return result;
    }
}
