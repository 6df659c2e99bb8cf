// Part of the backend stand-in (see BackendServer): one API request as a route sees it.
package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request: its method, path and parameters, and the Store. Parameters come from the query
 * string (GET requests: BaseRequest appends the request data's getStringParams to the URL), the
 * form body (BaseRequest's getParams on a POST) or the JSON body (BaseJsonRequest sends the request
 * data's jsonObject as application/json); param() looks in that order.
 *
 * The user: the app's requests carry no token (both request classes send no extra header, and
 * Volley keeps no cookies), so a request without one is taken as coming from the client's latest
 * session, the user of the latest login or token refresh (Store.currentUser). A token sent in a
 * "token" or "accesstoken" header or parameter, an "Authorization: Bearer" header or the
 * "accesstoken" cookie (set by the app's web pages) names its own session instead.
 */
public final class Req {

    public final String method;
    /** The path below the API prefix, e.g. "/users/login". */
    public final String path;
    private final String rest;
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final Map<String, Object> body;
    private final Map<String, String> headers;
    private final Store store;

    Req(String method, String path, String rest, Map<String, String> query, Map<String, String> form,
        Map<String, Object> body, Map<String, String> headers, Store store) {
        this.method = method;
        this.path = path;
        this.rest = rest;
        this.query = query;
        this.form = form;
        this.body = body;
        this.headers = headers;
        this.store = store;
    }

    public Store store() {
        return store;
    }

    /** Below a "/*" route, the rest of the path ("book/v3" for "/columns/*"); "" otherwise. */
    public String rest() {
        return rest;
    }

    /** The JSON body (empty when there is none). */
    public Map<String, Object> body() {
        return body;
    }

    /** A header by lower-case name, or null. */
    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    public Map<String, String> query() {
        return Collections.unmodifiableMap(query);
    }

    // ------------------------------------------------------------------ parameters

    /** A parameter's raw value (query, form, then JSON body), or null. */
    public Object raw(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        return body.get(name);
    }

    public boolean has(String name) {
        Object value = raw(name);
        return value != null && !"".equals(value) && !"null".equals(value);
    }

    public String str(String name) {
        return str(name, null);
    }

    /** The parameter as text, or def when missing or "null" (what the app sends for a null String). */
    public String str(String name, String def) {
        Object value = raw(name);
        if (value == null || "null".equals(value)) {
            return def;
        }
        return Json.str(Collections.singletonMap(name, value), name, def);
    }

    public long lng(String name, long def) {
        return Json.toLong(raw(name), def);
    }

    public int integer(String name, int def) {
        return (int) Json.toLong(raw(name), def);
    }

    public boolean bool(String name, boolean def) {
        return Json.bool(Collections.singletonMap(name, raw(name)), name, def);
    }

    /** A parameter that must be there: its text, or ApiError.BAD_REQUEST. */
    public String need(String name) {
        String value = str(name);
        if (value == null || value.trim().isEmpty()) {
            throw ApiError.badRequest("缺少参数 " + name);
        }
        return value.trim();
    }

    /** A numeric id that must be there, or ApiError.BAD_REQUEST. */
    public long needId(String name) {
        long value = Json.toLong(raw(name), Long.MIN_VALUE);
        if (value == Long.MIN_VALUE) {
            throw ApiError.badRequest("缺少参数 " + name);
        }
        return value;
    }

    // ------------------------------------------------------------------ session

    /** A token sent with the request (header, parameter or cookie), or null. */
    public String token() {
        String token = header("token");
        if (token == null) {
            token = header("accesstoken");
        }
        String auth = header("authorization");
        if (token == null && auth != null && auth.toLowerCase().startsWith("bearer ")) {
            token = auth.substring(7).trim();
        }
        if (token == null) {
            token = str("token");
        }
        if (token == null) {
            token = str("accesstoken");
        }
        if (token == null) {
            token = cookie("accesstoken");
        }
        return token == null || token.isEmpty() ? null : token;
    }

    private String cookie(String name) {
        String cookies = header("cookie");
        if (cookies == null) {
            return null;
        }
        for (String part : cookies.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }

    /** The session's token: the one sent, or the latest session's; null when there is none. */
    public String sessionToken() {
        String token = token();
        if (token != null) {
            return store.userByToken(token) != null ? token : null;
        }
        return store.currentToken();
    }

    /** The user of this request's session, or null when logged out. */
    public Map<String, Object> user() {
        String token = sessionToken();
        return token == null ? null : store.userByToken(token);
    }

    /** The user of this request's session, or ApiError.NOT_LOGGED_IN. */
    public Map<String, Object> needUser() {
        Map<String, Object> user = user();
        if (user == null) {
            throw ApiError.notLoggedIn();
        }
        return user;
    }

    /** The user id, or -1 when logged out. */
    public long userId() {
        Map<String, Object> user = user();
        return user == null ? -1 : Json.lng(user, "id", -1);
    }

    // ------------------------------------------------------------------ answers

    /**
     * A copy of a JSON value in which each string that starts with "/files/" (a file this server
     * serves, see BackendServer) is an absolute URL on the request's host; other values as they
     * are. BackendServer applies it to every answer; a route that sends part of its answer as JSON
     * text applies it to that part before writing it.
     */
    @SuppressWarnings("unchecked")
    public Object withFileUrls(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                copy.put(e.getKey(), withFileUrls(e.getValue()));
            }
            return copy;
        }
        if (value instanceof Collection) {
            List<Object> copy = new ArrayList<>();
            for (Object element : (Collection<Object>) value) {
                copy.add(withFileUrls(element));
            }
            return copy;
        }
        if (value instanceof String && ((String) value).startsWith("/files/")) {
            return "http://" + header("host") + value;
        }
        return value;
    }

    static Map<String, String> emptyParams() {
        return new LinkedHashMap<>();
    }
}
