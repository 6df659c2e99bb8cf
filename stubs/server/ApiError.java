// Part of the backend stand-in (see BackendServer): a failure a route answers with.
package server;

/**
 * Thrown by a route to answer with a non-zero code and a message in the envelope
 * ({"code": code, "msg": message}, HTTP 200). The app's listeners treat any code but 0 as a
 * failure and show the message; BaseRequest also signals NOT_LOGGED_IN to its handler.
 */
public class ApiError extends RuntimeException {

    /** BaseRequest's "not logged in" code. */
    public static final int NOT_LOGGED_IN = -1000;
    /** A refused operation: wrong password or captcha, invalid code, a rule of the content. */
    public static final int FAILED = 1;
    /** A required parameter is missing or malformed. */
    public static final int BAD_REQUEST = 400;
    /** The id names nothing in the data. */
    public static final int NOT_FOUND = 404;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public static ApiError notLoggedIn() {
        return new ApiError(NOT_LOGGED_IN, "请先登录");
    }

    public static ApiError failed(String message) {
        return new ApiError(FAILED, message);
    }

    public static ApiError badRequest(String message) {
        return new ApiError(BAD_REQUEST, message);
    }

    /** what: the kind of thing not found, e.g. "专辑". */
    public static ApiError notFound(String what) {
        return new ApiError(NOT_FOUND, what + "不存在");
    }
}
