// Part of the backend stand-in (see BackendServer): the route registry.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routes keyed by method and path, the path taken below the API prefix ("/users/login"). A path
 * ending in "/*" matches every path below it ("/columns/*" matches "/columns/science" and
 * "/columns/book/v3"); Req.rest() then holds the part after the prefix ("science"). An exact path
 * wins over a "/*" one, a longer "/*" prefix over a shorter one. Registering the same method and
 * path twice fails at start, so two areas can't silently answer one endpoint.
 */
public final class Router {

    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final Map<String, Route> prefixes = new LinkedHashMap<>();

    public void get(String path, Route route) {
        add("GET", path, route);
    }

    public void post(String path, Route route) {
        add("POST", path, route);
    }

    /** Registers the route for GET and POST. */
    public void any(String path, Route route) {
        add("GET", path, route);
        add("POST", path, route);
    }

    private void add(String method, String path, Route route) {
        boolean prefix = path.endsWith("/*");
        String key = method + " " + (prefix ? path.substring(0, path.length() - 1) : path);
        Map<String, Route> map = prefix ? prefixes : exact;
        if (map.containsKey(key)) {
            throw new IllegalStateException("route registered twice: " + method + " " + path);
        }
        map.put(key, route);
    }

    /** A route found for a request, with the rest of the path below a "/*" prefix ("" for exact). */
    static final class Match {
        final Route route;
        final String rest;

        Match(Route route, String rest) {
            this.route = route;
            this.rest = rest;
        }
    }

    Match find(String method, String path) {
        Route route = exact.get(method + " " + path);
        if (route != null) {
            return new Match(route, "");
        }
        String best = null;
        for (String key : prefixes.keySet()) {
            String prefix = key.substring(method.length() + 1);
            if (key.startsWith(method + " ") && path.startsWith(prefix) && path.length() > prefix.length()
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        if (best == null) {
            return null;
        }
        return new Match(prefixes.get(best), path.substring(best.length() - method.length() - 1));
    }
}
