// Part of the backend stand-in (see BackendServer): course detail and purchase (area D): album
// detail, packages and series, orders, coupons, sales features (group buy, gift, share discount)
// and super-free credits.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The album page, packages and series, and the purchase flow. Data (data.json):
 * <ul>
 * <li>"packages": {id, title, desc, coverUrl, price, originalPrice, boughtCount, albumIds,
 * offerOn (albums whose page offers the package as "bestPackage"), shareTitle, shareDesc, intro};
 * "series": {id, title, coverUrl, shareTitle, shareDesc, packageIds, intro}. GET /series answers a
 * series or, for a package id, the package alone (SpecialColumnDetailActivity sends its package id
 * as seriesId). "intro" is a list of page items {type, ...content}; without it the item's desc
 * makes one text box.</li>
 * <li>albums may have "isOffline", "specialPriceEndTime", "serviceGroupURL", "intro".</li>
 * <li>"salesFeatures": {itemType, itemId, groupon {price, endTime}, present {title, icon, url,
 * badge}, shareDiscount (cents offered for a share), serviceGroupURL (an album's class group
 * page)}.</li>
 * <li>"coupons" (listed by MeRoutes): {id, userId, type, title, amount (cents, or percent paid
 * for PERCENT_DISCOUNT), limitedAmount, expireDate, targetType, targetId (none: any item; SERIES:
 * the series' packages), used}: an order lists the user's coupons as usable or not.</li>
 * <li>settings "superFree": {enable, url (rules page), albumIds (albums open to a super-free
 * pass)}. Credits are the table "superFreeCredits" {userId, title, desc, days, used}; the data
 * gives nobody a credit (a test may insert one). Using a credit gives the user a pass until a date
 * ("superFreePasses" {userId, expireDate}); while it runs, POST /superfree/order opens an album
 * of the pass to the user (Store "grants" with that expireDate).</li>
 * </ul>
 * Orders ("orders") are created unpaid; an order counts as paid only when its item is bought
 * (Store.markBought, a test's call): no route here pays or buys anything. A free item (isFree or
 * price 0) is signed up for at once ("signups"). A share reported through POST /orders/share/discount
 * keeps the item's offered discount for the user ("shareDiscounts") and lowers the prices shown
 * and ordered.
 */
public final class CourseRoutes implements RouteSet {

    private static final long DAY = 86400000L;

    @Override
    public void register(Router router) {
        router.get("/albums", CourseRoutes::albumDetail);
        router.get("/albums/content", CourseRoutes::albumContent);
        router.get("/series", CourseRoutes::series);
        router.get("/packages", CourseRoutes::packageDetail);
        router.get("/orders", CourseRoutes::order);
        router.post("/orders/union", CourseRoutes::createOrder);
        router.post("/orders/prepay", CourseRoutes::prepay);
        router.get("/orders/sales/feature", CourseRoutes::salesFeature);
        router.post("/orders/share/discount", CourseRoutes::shareDiscount);
        router.get("/superfree/mine", CourseRoutes::superFree);
        router.post("/superfree/use", CourseRoutes::useSuperFree);
        router.post("/superfree/order", CourseRoutes::orderSuperFree);
    }

    // ------------------------------------------------------------------ ownership

    /** Whether the user (-1: logged out) owns an item: bought, a bought package, a free sign-up, a grant. */
    static boolean owns(Store store, long userId, String itemType, long itemId) {
        if (userId < 0) {
            return false;
        }
        Map<String, Object> item = store.target(itemType, itemId);
        if (item != null && store.isOpen(userId, itemType.toUpperCase(), item, null)
                && !Json.bool(item, "isFree", false)) {
            return true;
        }
        for (Map<String, Object> signup : store.table("signups")) {
            if (Json.lng(signup, "userId", -1) == userId && itemType.equalsIgnoreCase(Json.str(signup, "itemType"))
                    && Json.lng(signup, "itemId", -1) == itemId) {
                return true;
            }
        }
        return false;
    }

    /** The discount the user earned on an item by sharing it, in cents (0: none). */
    static int earnedDiscount(Store store, long userId, String itemType, long itemId) {
        for (Map<String, Object> share : store.table("shareDiscounts")) {
            if (Json.lng(share, "userId", -1) == userId && itemType.equalsIgnoreCase(Json.str(share, "itemType"))
                    && Json.lng(share, "itemId", -1) == itemId) {
                return Json.integer(share, "amount", 0);
            }
        }
        return 0;
    }

    /** The item's price for the user in cents: 0 when free, less the earned share discount. */
    static int priceFor(Store store, long userId, String itemType, Map<String, Object> item) {
        if (Json.bool(item, "isFree", false)) {
            return 0;
        }
        int price = Json.integer(item, "price", 0);
        return Math.max(0, price - earnedDiscount(store, userId, itemType, Json.lng(item, "id", 0)));
    }

    /** The sales features record of an item, or null. */
    static Map<String, Object> features(Store store, String itemType, long itemId) {
        for (Map<String, Object> record : store.table("salesFeatures")) {
            if (itemType.equalsIgnoreCase(Json.str(record, "itemType")) && Json.lng(record, "itemId", -1) == itemId) {
                return record;
            }
        }
        return null;
    }

    /** The page items (Course.PageItem: type, content as JSON text) of an item's intro. */
    static List<Object> intro(Map<String, Object> item) {
        List<Object> items = new ArrayList<>();
        List<Map<String, Object>> intro = Json.maps(item, "intro");
        if (intro.isEmpty() && Json.str(item, "desc") != null) {
            intro = new ArrayList<>();
            intro.add(Json.obj("type", "rectangle", "text", Json.str(item, "desc"), "text_align", "left"));
        }
        for (Map<String, Object> entry : intro) {
            items.add(Json.obj("type", Json.str(entry, "type"), "content", Json.write(entry)));
        }
        return items;
    }

    // ------------------------------------------------------------------ albums

    /** GET ?albumId -> GetAlbumDetailData.AlbumDetailResponse for the user. */
    static Object albumDetail(Req req) {
        Store store = req.store();
        Map<String, Object> album = store.need("albums", req.needId("albumId"), "课程");
        return albumView(store, req.userId(), album, true);
    }

    /** An album as AlbumDetailResponse; full adds the intro, the catalogue and the best package. */
    static Map<String, Object> albumView(Store store, long userId, Map<String, Object> album, boolean full) {
        long now = System.currentTimeMillis();
        long albumId = Json.lng(album, "id", 0);
        boolean bought = owns(store, userId, "ALBUM", albumId);
        List<Map<String, Object>> courses = Json.maps(album, "courses");
        long marked = userId >= 0 ? Views.markedCourseId(store, userId, "ALBUM", albumId) : 0;
        List<Object> freeIds = new ArrayList<>();
        List<Object> catalogs = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < courses.size(); i++) {
            Map<String, Object> course = courses.get(i);
            long courseId = Json.lng(course, "id", 0);
            if (Json.bool(course, "isFree", false)) {
                freeIds.add(String.valueOf(courseId));
            }
            if (courseId == marked) {
                index = i;
            }
            catalogs.add(Json.obj("title", Json.str(course, "title"), "totalCount", 1,
                    "completedCount", userId >= 0 && Views.hasMarked(store, userId, courseId) ? 1 : 0,
                    "length", Json.integer(Json.map(course, "audio"), "duration", 0),
                    "startDate", Json.lng(course, "startDate", Json.lng(album, "startDate", 0))));
        }
        long startDate = Json.lng(album, "startDate", 0);
        Map<String, Object> features = features(store, "ALBUM", albumId);
        Map<String, Object> view = Json.obj(
                "id", albumId,
                "type", Json.str(album, "type", "AUDIO"),
                "name", Json.str(album, "title"),
                "title", Json.str(album, "title"),
                "subtitle", Json.str(album, "subtitle", ""),
                "author", Json.str(album, "author", ""),
                "desc", Json.str(album, "desc", ""),
                "coverUrl", Json.str(album, "coverUrl", ""),
                "topUrl", Json.str(album, "topUrl", ""),
                "tags", Json.copy(Json.list(album, "tags")),
                "price", priceFor(store, userId, "ALBUM", album),
                "originalPrice", Json.integer(album, "originalPrice", Json.integer(album, "price", 0)),
                "boughtCount", Json.integer(album, "boughtCount", 0),
                "couponCount", usableCoupons(store, userId, "ALBUM", album).size(),
                "length", courses.size(),
                "index", index,
                "startDate", startDate,
                "hasBought", bought,
                "hasStarted", startDate <= now,
                "isOffline", Json.bool(album, "isOffline", false),
                "showTimetable", !courses.isEmpty(),
                "freeCourseCount", freeIds.size(),
                "freeCourseIds", freeIds,
                "specialPriceDesc", Json.str(album, "specialPriceDesc", ""),
                "specialPriceCountdown", Json.lng(album, "specialPriceEndTime", 0) > now,
                "specialPriceEndTime", Json.lng(album, "specialPriceEndTime", 0),
                "shareDiscount", earnedDiscount(store, userId, "ALBUM", albumId),
                "shareTitle", Json.str(album, "title"),
                "shareDesc", Json.str(album, "subtitle", ""),
                "serviceGroupURL", Json.str(album, "serviceGroupURL", ""));
        Boolean expired = superFreeExpired(store, userId, albumId);
        if (expired != null) {
            view.put("hasExpired", expired);
        }
        if (full) {
            view.put("items", intro(album));
            view.put("catalogs", catalogs);
            if (!bought) {
                for (Map<String, Object> pack : store.table("packages")) {
                    if (Json.longs(pack, "offerOn").contains(albumId) && !owns(store, userId, "PACKAGE", Json.lng(pack, "id", 0))) {
                        List<Object> names = new ArrayList<>();
                        for (long id : Json.longs(pack, "albumIds")) {
                            Map<String, Object> member = store.find("albums", id);
                            if (member != null) {
                                names.add(Json.str(member, "title"));
                            }
                        }
                        view.put("bestPackage", Json.obj("id", Json.lng(pack, "id", 0), "title", Json.str(pack, "title"),
                                "price", priceFor(store, userId, "PACKAGE", pack),
                                "originalPrice", Json.integer(pack, "originalPrice", 0), "albumNames", names));
                        break;
                    }
                }
            }
        }
        if (features != null && features.containsKey("serviceGroupURL")) {
            view.put("serviceGroupURL", Json.str(features, "serviceGroupURL"));
        }
        return view;
    }

    /**
     * GET ?albumId -> GetAlbumContentData.AlbumContentData: the lessons of a text album, each
     * with its pages (the lesson's "coursePages" of the data, see CompoentRoutes; else one page of
     * its text); a lesson the user may not open is locked and has no pages.
     */
    static Object albumContent(Req req) {
        Store store = req.store();
        long userId = req.userId();
        Map<String, Object> album = store.need("albums", req.needId("albumId"), "课程");
        List<Object> courses = new ArrayList<>();
        for (Map<String, Object> course : Json.maps(album, "courses")) {
            long courseId = Json.lng(course, "id", 0);
            boolean open = store.isOpen(userId, "ALBUM", album, course);
            List<Object> pages = new ArrayList<>();
            if (open) {
                pages = CompoentRoutes.coursePages(req, courseId);
            }
            if (open && pages.isEmpty()) {
                String text = Json.str(course, "text", "").replaceAll("<[^>]*>", "");
                Map<String, Object> item = Json.obj("type", "text", "data", Json.list(Json.obj("fragments", Json.list(Json.obj("text", text)))));
                pages.add(Json.obj("id", courseId * 10 + 1, "courseId", courseId, "name", Json.str(course, "title"),
                        "items", Json.list(Json.obj("type", "text", "content", Json.write(item)))));
            }
            courses.add(Json.obj("id", courseId, "title", Json.str(course, "title"), "isLocked", !open,
                    "hasFinished", userId >= 0 && Views.hasMarked(store, userId, courseId), "coursePages", pages));
        }
        return Json.obj("title", Json.str(album, "title"), "courses", courses);
    }

    // ------------------------------------------------------------------ packages and series

    /** GetSeriesData.Package of a package for the user. */
    static Map<String, Object> packageView(Store store, long userId, Map<String, Object> pack) {
        long packageId = Json.lng(pack, "id", 0);
        boolean bought = owns(store, userId, "PACKAGE", packageId);
        List<Object> albums = new ArrayList<>();
        for (long albumId : Json.longs(pack, "albumIds")) {
            Map<String, Object> album = store.find("albums", albumId);
            if (album != null) {
                albums.add(albumView(store, userId, album, false));
            }
        }
        return Json.obj("id", packageId, "title", Json.str(pack, "title"), "desc", Json.str(pack, "desc", ""),
                "price", priceFor(store, userId, "PACKAGE", pack),
                "originalPrice", Json.integer(pack, "originalPrice", 0),
                "couponCount", usableCoupons(store, userId, "PACKAGE", pack).size(),
                "shareDiscount", earnedDiscount(store, userId, "PACKAGE", packageId),
                "hasBought", bought, "albums", albums);
    }

    /** GET ?seriesId -> SeriesDetialResponse: a series, or a package alone for a package id. */
    static Object series(Req req) {
        Store store = req.store();
        long userId = req.userId();
        long id = req.needId("seriesId");
        Map<String, Object> series = store.find("series", id);
        List<Object> packages = new ArrayList<>();
        Map<String, Object> head;
        if (series != null) {
            head = series;
            for (long packageId : Json.longs(series, "packageIds")) {
                Map<String, Object> pack = store.find("packages", packageId);
                if (pack != null) {
                    packages.add(packageView(store, userId, pack));
                }
            }
        } else {
            head = store.need("packages", id, "专栏");
            packages.add(packageView(store, userId, head));
        }
        return Json.obj("id", id, "title", Json.str(head, "title"), "coverUrl", Json.str(head, "coverUrl", ""),
                "shareTitle", Json.str(head, "shareTitle", Json.str(head, "title")),
                "shareDesc", Json.str(head, "shareDesc", Json.str(head, "desc", "")),
                "items", intro(head), "packages", packages);
    }

    /** GET ?packageId -> GetPackageDetailData.PackageDetailResponse. */
    static Object packageDetail(Req req) {
        Store store = req.store();
        long userId = req.userId();
        Map<String, Object> pack = store.need("packages", req.needId("packageId"), "专栏");
        Map<String, Object> view = packageView(store, userId, pack);
        view.put("boughtCount", Json.integer(pack, "boughtCount", 0));
        view.put("videos", new ArrayList<Object>());
        view.put("lives", new ArrayList<Object>());
        return view;
    }

    // ------------------------------------------------------------------ orders

    /** The record an order's item type names ("BOOKVIP": an offer of "bookVipOffers"), or null. */
    static Map<String, Object> orderItem(Store store, String itemType, long itemId) {
        if ("BOOKVIP".equalsIgnoreCase(itemType)) {
            return store.find("bookVipOffers", itemId);
        }
        return store.target(itemType, itemId);
    }

    /**
     * POST {itemId, itemType, grouponId?} -> OrdersUnionResponse: a new unpaid order of the user.
     * grouponId (0: start a group, else join it) orders at the group price. An item the data makes
     * free (isFree or price 0) is signed up for at once (isFree). An item the user owns already is
     * refused, and so is an item the data gives no price.
     */
    static Object createOrder(Req req) {
        Store store = req.store();
        Map<String, Object> user = req.needUser();
        long userId = Json.lng(user, "id", -1);
        String itemType = req.need("itemType").toUpperCase();
        long itemId = req.needId("itemId");
        Map<String, Object> item = orderItem(store, itemType, itemId);
        if (item == null) {
            throw ApiError.notFound("商品");
        }
        if (!"BOOKVIP".equals(itemType) && owns(store, userId, itemType, itemId)) {
            throw ApiError.failed("你已购买过该课程");
        }
        if (!item.containsKey("price") && !Json.bool(item, "isFree", false)) {
            throw ApiError.failed("该内容不单独出售");
        }
        int amount = priceFor(store, userId, itemType, item);
        long grouponId = -1;
        if (req.has("grouponId")) {
            Map<String, Object> groupon = Json.map(features(store, itemType, itemId), "groupon");
            if (groupon == null || Json.lng(groupon, "endTime", 0) <= System.currentTimeMillis()) {
                throw ApiError.failed("拼团已结束");
            }
            grouponId = req.lng("grouponId", 0);
            if (grouponId <= 0) {
                grouponId = store.nextId();
            }
            amount = Json.integer(groupon, "price", amount);
        }
        // Only an item the data makes free is signed up for; a discount never makes an order free.
        boolean free = Json.bool(item, "isFree", false) || Json.integer(item, "price", 0) <= 0;
        Map<String, Object> order = store.insert("orders", Json.obj("userId", userId, "itemType", itemType,
                "itemId", itemId, "amount", amount, "isFree", free, "grouponId", grouponId, "status", free ? "FREE" : "UNPAID"));
        if (free) {
            store.insert("signups", Json.obj("userId", userId, "itemType", itemType, "itemId", itemId));
        }
        return orderView(store, userId, order, item);
    }

    static Map<String, Object> orderView(Store store, long userId, Map<String, Object> order, Map<String, Object> item) {
        String itemType = Json.str(order, "itemType");
        int amount = Json.integer(order, "amount", 0);
        List<Object> available = new ArrayList<>();
        List<Object> unavailable = new ArrayList<>();
        List<Map<String, Object>> usable = usableCoupons(store, userId, itemType, item);
        for (Map<String, Object> coupon : activeCoupons(store, userId)) {
            if (usable.contains(coupon) && Json.integer(coupon, "limitedAmount", 0) <= amount) {
                available.add(couponView(coupon));
            } else {
                unavailable.add(couponView(coupon));
            }
        }
        return Json.obj("orderId", String.valueOf(Json.lng(order, "id", 0)), "itemId", Json.lng(order, "itemId", 0),
                "itemType", itemType, "title", Json.str(item, "title"), "author", Json.str(item, "author", ""),
                "amount", amount, "isFree", Json.bool(order, "isFree", false),
                "availableCoupons", available, "unavailableCoupons", unavailable);
    }

    /** The user's order by id, or NOT_FOUND. */
    static Map<String, Object> userOrder(Store store, long userId, long orderId) {
        Map<String, Object> order = store.find("orders", orderId);
        if (order == null || Json.lng(order, "userId", -2) != userId) {
            throw ApiError.notFound("订单");
        }
        return order;
    }

    /**
     * GET ?orderId -> the order (OrdersUnionResponse, for getOrderUnion) with its status
     * (GetOrderStatusResponse, for getOrdersStatus): PAY_SUCCESS once its item is bought (a
     * test's markBought), FREE for a free order, else UNPAID; grouponId of a group order.
     */
    static Object order(Req req) {
        Store store = req.store();
        long userId = Json.lng(req.needUser(), "id", -1);
        Map<String, Object> order = userOrder(store, userId, req.needId("orderId"));
        String itemType = Json.str(order, "itemType");
        long itemId = Json.lng(order, "itemId", 0);
        Map<String, Object> item = orderItem(store, itemType, itemId);
        Map<String, Object> view = orderView(store, userId, order, item == null ? Json.obj() : item);
        boolean paid = store.isBought(userId, itemType, itemId);
        view.put("status", paid ? "PAY_SUCCESS" : Json.str(order, "status", "UNPAID"));
        view.put("grouponId", Math.max(0, Json.lng(order, "grouponId", 0)));
        return view;
    }

    /**
     * POST {orderId, payType WECHAT|ALIPAY, couponId?} -> {payInfo}: what the pay app needs for the
     * order's amount after the coupon. The stand-in signs nothing: the pay apps can't be reached
     * here, so no payment completes.
     */
    static Object prepay(Req req) {
        Store store = req.store();
        long userId = Json.lng(req.needUser(), "id", -1);
        Map<String, Object> order = userOrder(store, userId, req.needId("orderId"));
        if (!"UNPAID".equals(Json.str(order, "status"))) {
            throw ApiError.failed("订单无需支付");
        }
        String payType = req.need("payType").toUpperCase();
        if (!"WECHAT".equals(payType) && !"ALIPAY".equals(payType)) {
            throw ApiError.badRequest("不支持的支付方式");
        }
        int amount = Json.integer(order, "amount", 0);
        long couponId = req.lng("couponId", -1);
        if (couponId > 0) {
            Map<String, Object> item = orderItem(store, Json.str(order, "itemType"), Json.lng(order, "itemId", 0));
            Map<String, Object> coupon = store.find("coupons", couponId);
            if (coupon == null || !usableCoupons(store, userId, Json.str(order, "itemType"), item).contains(coupon)
                    || Json.integer(coupon, "limitedAmount", 0) > amount) {
                throw ApiError.failed("优惠券不可用");
            }
            amount = "PERCENT_DISCOUNT".equals(Json.str(coupon, "type"))
                    ? amount * Json.integer(coupon, "amount", 100) / 100
                    : Math.max(0, amount - Json.integer(coupon, "amount", 0));
            order.put("couponId", couponId);
        }
        order.put("payType", payType);
        order.put("payAmount", amount);
        String orderId = String.valueOf(Json.lng(order, "id", 0));
        String payInfo;
        if ("WECHAT".equals(payType)) {
            payInfo = Json.write(Json.obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "stand-in", "prepayid", "wx" + orderId,
                    "package", "Sign=WXPay", "noncestr", orderId, "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "sign", "unsigned", "total_fee", amount));
        } else {
            payInfo = "out_trade_no=" + orderId + "&total_amount=" + (amount / 100) + "." + String.format("%02d", amount % 100)
                    + "&subject=order&sign=unsigned";
        }
        return Json.obj("payInfo", payInfo);
    }

    // ------------------------------------------------------------------ sales features and share

    /** GET ?itemType&itemId -> OrderSalesFeatureBean: group buy, gift and share discount of an item. */
    static Object salesFeature(Req req) {
        Store store = req.store();
        long userId = req.userId();
        String itemType = req.need("itemType").toUpperCase();
        long itemId = req.needId("itemId");
        Map<String, Object> out = Json.obj("inviteFriendToLearn", false);
        Map<String, Object> record = features(store, itemType, itemId);
        if (record == null) {
            return out;
        }
        out.put("inviteFriendToLearn", Json.bool(record, "inviteFriendToLearn", false));
        Map<String, Object> groupon = Json.map(record, "groupon");
        if (groupon != null) {
            long joined = 0;
            for (Map<String, Object> order : store.table("orders")) {
                if (Json.lng(order, "userId", -1) == userId && itemType.equals(Json.str(order, "itemType"))
                        && Json.lng(order, "itemId", -1) == itemId && Json.lng(order, "grouponId", 0) > 0
                        && store.isBought(userId, itemType, itemId)) {
                    joined = Json.lng(order, "grouponId", 0);
                }
            }
            out.put("groupon", Json.obj("grouponId", joined, "hasJoined", joined > 0,
                    "limitedTime", Json.lng(groupon, "endTime", 0), "price", Json.integer(groupon, "price", 0)));
        }
        if (Json.map(record, "present") != null) {
            out.put("present", Json.copy(Json.map(record, "present")));
        }
        if (Json.integer(record, "shareDiscount", 0) > 0) {
            out.put("shareDiscount", Json.obj("discount", Json.integer(record, "shareDiscount", 0)));
        }
        return out;
    }

    /**
     * POST {itemId, itemType}: the user shared the item; its offered share discount is kept for
     * the user (once) and lowers the item's price for him.
     */
    static Object shareDiscount(Req req) {
        Store store = req.store();
        long userId = Json.lng(req.needUser(), "id", -1);
        String itemType = req.need("itemType").toUpperCase();
        long itemId = req.needId("itemId");
        int offered = Json.integer(features(store, itemType, itemId), "shareDiscount", 0);
        if (offered <= 0) {
            throw ApiError.failed("该课程没有分享立减活动");
        }
        if (earnedDiscount(store, userId, itemType, itemId) <= 0) {
            store.insert("shareDiscounts", Json.obj("userId", userId, "itemType", itemType, "itemId", itemId, "amount", offered));
        }
        return null;
    }

    // ------------------------------------------------------------------ coupons

    static boolean couponExpired(Map<String, Object> coupon) {
        return Json.bool(coupon, "used", false) || Json.lng(coupon, "expireDate", 0) < System.currentTimeMillis();
    }

    /** The user's coupons not used and not expired. */
    static List<Map<String, Object>> activeCoupons(Store store, long userId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> coupon : store.table("coupons")) {
            if (userId >= 0 && Json.lng(coupon, "userId", -1) == userId && !couponExpired(coupon)) {
                result.add(coupon);
            }
        }
        return result;
    }

    /** The user's active coupons that apply to an item (itemType as ordered). */
    static List<Map<String, Object>> usableCoupons(Store store, long userId, String itemType, Map<String, Object> item) {
        List<Map<String, Object>> result = new ArrayList<>();
        long itemId = Json.lng(item, "id", -1);
        for (Map<String, Object> coupon : activeCoupons(store, userId)) {
            String targetType = Json.str(coupon, "targetType", "");
            long targetId = Json.lng(coupon, "targetId", -1);
            boolean applies = targetType.isEmpty()
                    || (targetType.equalsIgnoreCase(itemType) && targetId == itemId)
                    || ("SERIES".equalsIgnoreCase(targetType) && "PACKAGE".equalsIgnoreCase(itemType)
                    && Json.longs(store.find("series", targetId), "packageIds").contains(itemId));
            if (applies) {
                result.add(coupon);
            }
        }
        return result;
    }

    static Map<String, Object> couponView(Map<String, Object> coupon) {
        return Json.obj("id", Json.lng(coupon, "id", 0), "type", Json.str(coupon, "type"), "title", Json.str(coupon, "title"),
                "amount", Json.integer(coupon, "amount", 0), "limitedAmount", Json.integer(coupon, "limitedAmount", 0),
                "limitedDesc", Json.str(coupon, "limitedDesc", ""), "expireDate", Json.lng(coupon, "expireDate", 0),
                "targetId", Json.lng(coupon, "targetId", 0), "targetType", Json.str(coupon, "targetType"));
    }

    // ------------------------------------------------------------------ super-free

    /** The user's super-free pass, or null when he never had one. */
    static Map<String, Object> pass(Store store, long userId) {
        for (Map<String, Object> pass : store.table("superFreePasses")) {
            if (userId >= 0 && Json.lng(pass, "userId", -1) == userId) {
                return pass;
            }
        }
        return null;
    }

    /**
     * For an album of the super-free list and a user who has had a pass: whether the pass ran
     * out (AlbumDetailResponse.hasExpired); null otherwise.
     */
    static Boolean superFreeExpired(Store store, long userId, long albumId) {
        Map<String, Object> pass = pass(store, userId);
        if (pass == null || !Json.longs(store.settings("superFree"), "albumIds").contains(albumId)) {
            return null;
        }
        return Json.lng(pass, "expireDate", 0) <= System.currentTimeMillis();
    }

    /** GET -> SuperFreeResponse: the activity, the user's pass and his unused credits. */
    static Object superFree(Req req) {
        Store store = req.store();
        long userId = req.userId();
        Map<String, Object> settings = store.settings("superFree");
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> credit : store.table("superFreeCredits")) {
            if (userId >= 0 && Json.lng(credit, "userId", -1) == userId && !Json.bool(credit, "used", false)) {
                items.add(Json.obj("id", Json.lng(credit, "id", 0), "title", Json.str(credit, "title"),
                        "desc", Json.str(credit, "desc", "")));
            }
        }
        Map<String, Object> out = Json.obj("enable", Json.bool(settings, "enable", false),
                "url", Json.str(settings, "url", ""), "items", items);
        Map<String, Object> pass = pass(store, userId);
        if (pass != null) {
            out.put("hasExpired", Json.lng(pass, "expireDate", 0) <= System.currentTimeMillis());
            out.put("expireDate", Json.lng(pass, "expireDate", 0));
        }
        return out;
    }

    /** POST {superFreeId} -> {desc, expireDate}: uses one of the user's credits; his pass runs "days" longer. */
    static Object useSuperFree(Req req) {
        Store store = req.store();
        long userId = Json.lng(req.needUser(), "id", -1);
        Map<String, Object> credit = store.find("superFreeCredits", req.needId("superFreeId"));
        if (credit == null || Json.lng(credit, "userId", -2) != userId || Json.bool(credit, "used", false)) {
            throw ApiError.failed("畅学券不存在或已使用");
        }
        credit.put("used", true);
        long now = System.currentTimeMillis();
        Map<String, Object> pass = pass(store, userId);
        if (pass == null) {
            pass = store.insert("superFreePasses", Json.obj("userId", userId, "expireDate", now));
        }
        long from = Math.max(now, Json.lng(pass, "expireDate", 0));
        pass.put("expireDate", from + Json.integer(credit, "days", 0) * DAY);
        return Json.obj("desc", Json.str(credit, "desc", Json.str(credit, "title")), "expireDate", Json.lng(pass, "expireDate", 0));
    }

    /**
     * POST {itemId, itemType ALBUM}: opens an album of the super-free list to the user until his
     * running pass ends; refused without a running pass.
     */
    static Object orderSuperFree(Req req) {
        Store store = req.store();
        long userId = Json.lng(req.needUser(), "id", -1);
        long albumId = req.needId("itemId");
        store.need("albums", albumId, "课程");
        Map<String, Object> pass = pass(store, userId);
        long expire = Json.lng(pass, "expireDate", 0);
        if (pass == null || expire <= System.currentTimeMillis()) {
            throw ApiError.failed("没有可用的畅学资格");
        }
        if (!Json.longs(store.settings("superFree"), "albumIds").contains(albumId)) {
            throw ApiError.failed("该课程不支持免费畅学");
        }
        store.insert("grants", Json.obj("userId", userId, "itemType", "ALBUM", "itemId", albumId, "expireDate", expire));
        return null;
    }
}
