// Part of the backend stand-in (see BackendServer): the start and the session: login, captcha,
// password reset, WeChat login, profile, token refresh, study-time boot, version check, popups and
// badges.
package server;

import java.util.Map;

/**
 * Endpoints of the app's start and session (UserSession, LoginActivity, MainActivity,
 * EventDialogFragment, FindPassActivity/PhoneBindActivity for the captcha, UserInfoActivity and
 * ChangeUserInfoActivity for the profile).
 */
public final class StartRoutes implements RouteSet {

    @Override
    public void register(Router router) {
        router.post("/users/login", StartRoutes::login);
        router.post("/users/captcha", StartRoutes::captcha);
        router.post("/users/password/reset", StartRoutes::resetPassword);
        router.post("/users/wechat/oauth2", StartRoutes::wechatLogin);
        router.get("/users/profile", StartRoutes::getProfile);
        router.post("/users/profile", StartRoutes::postProfile);
        router.get("/users/token/refresh", StartRoutes::refreshToken);
        router.post("/users/boot", StartRoutes::boot);
        router.get("/version/get", StartRoutes::version);
        router.get("/popups", StartRoutes::popup);
        router.get("/popups/consume", StartRoutes::consumePopup);
        router.get("/messages/badge", StartRoutes::messageBadge);
        router.get("/albums/bought/badge", req -> boughtBadge(req, "ALBUM"));
        router.get("/lives/bought/badge", req -> boughtBadge(req, "LIVE"));
    }

    /** POST {phone, password} -> LoginData; a wrong phone or password -> FAILED. */
    static Object login(Req req) {
        String phone = req.str("phone", "").trim();
        String password = req.str("password", "");
        if (phone.isEmpty()) {
            throw ApiError.badRequest("请输入手机号");
        }
        if (password.isEmpty()) {
            throw ApiError.badRequest("请输入密码");
        }
        Store store = req.store();
        String token = store.login(phone, password);
        return Views.loginData(store.userByToken(token), token);
    }

    /**
     * POST {phone, type|mode}: sends (keeps) a new 6-digit captcha for the phone. For type
     * "reset" the phone must belong to a user. The code can be read with Store.captchaFor and is
     * printed when the system property jdxk.server.log is true (so when run alone).
     */
    static Object captcha(Req req) {
        String phone = req.str("phone", "").trim();
        if (!phone.matches("1\\d{10}")) {
            throw ApiError.badRequest("手机号格式不正确");
        }
        Store store = req.store();
        if ("reset".equalsIgnoreCase(req.str("type")) && store.userByPhone(phone) == null) {
            throw ApiError.failed("该手机号未注册");
        }
        String code = store.issueCaptcha(phone);
        if (Boolean.getBoolean("jdxk.server.log")) {
            System.out.println("[backend stand-in] captcha for " + phone + ": " + code);
        }
        return null;
    }

    /**
     * POST {phone, captcha, password}: sets a new password (6 to 20 characters) for the user of
     * the phone when captcha is the one last sent to it (/users/captcha); the user's sessions end.
     */
    static Object resetPassword(Req req) {
        String phone = req.str("phone", "").trim();
        String captcha = req.str("captcha", "").trim();
        String password = req.str("password", "");
        Store store = req.store();
        Map<String, Object> user = store.userByPhone(phone);
        if (user == null) {
            throw ApiError.failed("该手机号未注册");
        }
        if (captcha.isEmpty() || !store.checkCaptcha(phone, captcha)) {
            throw ApiError.failed("验证码错误");
        }
        if (password.length() < 6 || password.length() > 20) {
            throw ApiError.badRequest("密码须为6到20位");
        }
        user.put("password", password);
        store.endSessions(Json.lng(user, "id", -1));
        return null;
    }

    /**
     * POST {code} -> LoginData: logs in the user whose WeChat account (table "wechatAccounts":
     * code, unionId) the auth code belongs to; an unknown code or an account bound to no user ->
     * FAILED.
     */
    static Object wechatLogin(Req req) {
        String code = req.need("code");
        Store store = req.store();
        for (Map<String, Object> account : store.table("wechatAccounts")) {
            if (!code.equals(Json.str(account, "code"))) {
                continue;
            }
            String unionId = Json.str(account, "unionId", "");
            for (Map<String, Object> user : store.table("users")) {
                if (!unionId.isEmpty() && unionId.equals(Json.str(user, "unionId"))) {
                    return Views.loginData(user, store.openSession(user));
                }
            }
            throw ApiError.failed("该微信未绑定账号，请先用手机号登录后绑定");
        }
        throw ApiError.failed("微信授权已失效，请重试");
    }

    /** GET -> the session user's LoginData. */
    static Object getProfile(Req req) {
        Map<String, Object> user = req.needUser();
        return Views.loginData(user, req.sessionToken());
    }

    /** POST {avatar?, nick?, gender?} -> the changed LoginData. */
    static Object postProfile(Req req) {
        Map<String, Object> user = req.needUser();
        boolean changed = false;
        if (req.has("avatar")) {
            user.put("avatar", req.str("avatar"));
            changed = true;
        }
        if (req.has("nick")) {
            String nick = req.str("nick").trim();
            if (nick.isEmpty() || nick.length() > 20) {
                throw ApiError.failed("昵称须为1到20个字");
            }
            user.put("nick", nick);
            changed = true;
        }
        if (req.has("gender")) {
            String gender = req.str("gender").toUpperCase();
            if (!"MALE".equals(gender) && !"FEMALE".equals(gender)) {
                throw ApiError.badRequest("性别只能是 MALE 或 FEMALE");
            }
            user.put("gender", gender);
            changed = true;
        }
        if (!changed) {
            throw ApiError.badRequest("没有要修改的资料");
        }
        return Views.loginData(user, req.sessionToken());
    }

    /** GET -> LoginData with a new token; the old one ends. */
    static Object refreshToken(Req req) {
        Map<String, Object> user = req.needUser();
        String token = req.store().refreshSession(req.sessionToken());
        return Views.loginData(user, token);
    }

    /** POST {latestStudySeconds}: adds the study time to the user's total. */
    static Object boot(Req req) {
        Map<String, Object> user = req.needUser();
        long seconds = req.lng("latestStudySeconds", -1);
        if (seconds < 0) {
            throw ApiError.badRequest("缺少参数 latestStudySeconds");
        }
        user.put("studySeconds", Json.lng(user, "studySeconds", 0) + seconds);
        if (seconds > 0) {
            user.put("latestStudyTime", System.currentTimeMillis());
        }
        return null;
    }

    /**
     * GET ?currentVersion -> CheckVersionData from the settings "version" (latestVersion,
     * downloadUrl); forceUpgrade when currentVersion is below its minVersion.
     */
    static Object version(Req req) {
        Map<String, Object> version = req.store().settings("version");
        String latest = Json.str(version, "latestVersion");
        if (latest == null) {
            throw ApiError.notFound("版本信息");
        }
        String current = req.str("currentVersion", "");
        String min = Json.str(version, "minVersion", "0");
        return Json.obj("latestVersion", latest,
                "downloadUrl", Json.str(version, "downloadUrl", ""),
                "forceUpgrade", !current.isEmpty() && compareVersions(current, min) < 0);
    }

    /** Compares dotted versions numerically ("1.10" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Json.toLong(x[i].replaceAll("\\D", ""), 0) : 0;
            long q = i < y.length ? Json.toLong(y[i].replaceAll("\\D", ""), 0) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * GET -> the first popup of the table "popups" (id, pic, targetType, targetId, startTime,
     * endTime) running now that the user hasn't consumed; {} when none is left or logged out. A
     * pic starting with "/" is a file of this server.
     */
    static Object popup(Req req) {
        Map<String, Object> user = req.user();
        if (user == null) {
            return Json.obj();
        }
        long now = System.currentTimeMillis();
        Store store = req.store();
        for (Map<String, Object> popup : store.table("popups")) {
            long id = Json.lng(popup, "id", 0);
            if (Json.lng(popup, "startTime", 0) > now || Json.lng(popup, "endTime", Long.MAX_VALUE) < now
                    || consumed(store, Json.lng(user, "id", -1), id)) {
                continue;
            }
            String pic = Json.str(popup, "pic", "");
            return Json.obj("id", id, "pic", pic, "targetType", Json.str(popup, "targetType"),
                    "targetId", Json.lng(popup, "targetId", 0));
        }
        return Json.obj();
    }

    private static boolean consumed(Store store, long userId, long popupId) {
        for (Map<String, Object> seen : store.table("popupsSeen")) {
            if (Json.lng(seen, "userId", -1) == userId && Json.lng(seen, "popupId", -1) == popupId) {
                return true;
            }
        }
        return false;
    }

    /** GET ?id: the user has seen the popup; it is not offered again. */
    static Object consumePopup(Req req) {
        Map<String, Object> user = req.needUser();
        long id = req.needId("id");
        Store store = req.store();
        store.need("popups", id, "弹窗");
        long userId = Json.lng(user, "id", -1);
        if (!consumed(store, userId, id)) {
            store.insert("popupsSeen", Json.obj("userId", userId, "popupId", id));
        }
        return null;
    }

    /** GET -> {unreadCount}: the user's messages not read. */
    static Object messageBadge(Req req) {
        Map<String, Object> user = req.needUser();
        int unread = 0;
        for (Map<String, Object> message : req.store().messagesOf(Json.lng(user, "id", -1))) {
            if (!Json.bool(message, "read", false)) {
                unread++;
            }
        }
        return Json.obj("unreadCount", unread);
    }

    /** GET -> {badge}: the user has bought items of that type not yet seen in the bought list. */
    static Object boughtBadge(Req req, String itemType) {
        Map<String, Object> user = req.needUser();
        return Json.obj("badge", req.store().hasUnviewedPurchase(Json.lng(user, "id", -1), itemType));
    }
}
