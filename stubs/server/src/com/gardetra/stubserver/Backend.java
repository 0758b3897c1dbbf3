// Backend stand-in: the coach app's server model and endpoints, loaded fresh from /server/seed.json.
package com.gardetra.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The model is the seed's tables of JSON records (stores, coursetypes, coaches, members, orders, lessons,
 * posts, memberposts); seed objects holding "day" (an offset from the start day, plus "at" for a time of
 * day) get their "date" at load. Replies keep every scalar a string but expires_in and pages.
 */
class Backend {

    private interface Endpoint {
        Object answer(StubServer.Req r) throws JSONException;
    }

    private static final Set<String> OPEN = Set.of("/oauth/token", "/recaptcha", "/coach/add", "/coach/login", "/coach/recovery");
    private static final Set<String> ARRAYS = Set.of("/coach/coursetype", "/coach/weekincome", "/coach/schedule");
    private static final String[] PROFILE = {"chnname", "nickname", "sex", "birthday", "height", "forte", "honor", "resume", "bank", "bankcard", "bankmobile"};
    private static final int TOKEN_SECONDS = 7200;

    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final List<JSONObject> captchas = new ArrayList<>();
    private final Random random = new Random();
    private final JSONObject texts;
    private int seq = 1000;
    private String base;

    Backend() {
        try {
            JSONObject seed = new JSONObject(new String(StubServer.resource("/server/seed.json"), StandardCharsets.UTF_8));
            resolveDays(seed, LocalDate.now());
            for (String t : new String[]{"stores", "coursetypes", "coaches", "members", "orders", "lessons", "posts", "memberposts"}) {
                tables.put(t, new ArrayList<>(objects(seed.getJSONArray(t))));
            }
            texts = seed.getJSONObject("texts");
        } catch (IOException | JSONException | NullPointerException e) {
            throw new IllegalStateException("cannot load /server/seed.json", e);
        }
        routes.put("/oauth/token", this::token);
        routes.put("/recaptcha", this::recaptcha);
        routes.put("/coach/add", this::register);
        routes.put("/coach/login", this::login);
        routes.put("/coach/recovery", this::recovery);
        routes.put("/coach/updatepass", this::updatePass);
        routes.put("/coach/locate", this::locate);
        routes.put("/coach/update", this::update);
        routes.put("/coach/store", this::stores);
        routes.put("/coach/coursetype", this::courseTypes);
        routes.put("/coach/infos", this::infos);
        routes.put("/coach/coursestat", this::courseStat);
        routes.put("/coach/performance", this::performance);
        routes.put("/coach/weekincome", this::weekIncome);
        routes.put("/coach/schedule", this::schedule);
        routes.put("/coach/expending", this::expending);
        routes.put("/coach/schedulemodify", this::scheduleModify);
        routes.put("/coach/member/list", this::memberList);
        routes.put("/coach/member/favorite", this::favorites);
        routes.put("/coach/favorite/remove", this::favoriteRemove);
        routes.put("/coach/member/memberinfo", this::memberInfo);
        routes.put("/coach/member/dynamiclist", this::memberPosts);
        routes.put("/coach/member/buy", this::orders);
        routes.put("/coach/member/buyinfo", this::orderInfo);
        routes.put("/coach/dynamicinfo/list", this::posts);
        routes.put("/coach/dynamicinfo/append", this::postAppend);
        routes.put("/coach/dynamicinfo/remove", this::postRemove);
        routes.put("/coach/dynamicinfo/reply", this::postReply);
    }

    /** The reply (JSONObject, JSONArray or HTML text), or null for an unknown path. */
    Object handle(StubServer.Req r) throws JSONException {
        base = r.base;
        if (r.path.startsWith("/notice/")) {
            return notice(r.path.substring(8).replace(".html", ""));
        }
        Endpoint e = routes.get(r.path);
        if (e == null) {
            return null;
        }
        String token = r.auth == null ? "" : r.auth.replaceFirst("^Bearer ", "").trim();
        Long expiry = tokens.get(token);
        if (!OPEN.contains(r.path) && (expiry == null || expiry < Instant.now().toEpochMilli())) {
            return obj("errcode", "10006", "info", "token已失效");
        }
        if (!OPEN.contains(r.path) && coach(r) == null) {
            return ARRAYS.contains(r.path) ? new JSONArray() : res("1", "教练不存在");
        }
        return e.answer(r);
    }

    // ---- auth and account

    private Object token(StubServer.Req r) throws JSONException {
        if (!r.get("account").isEmpty() && row("coaches", r.get("account")) == null) {
            return res("1", "账号不存在");
        }
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, Instant.now().toEpochMilli() + TOKEN_SECONDS * 1000L);
        return obj("access_token", t, "expires_in", TOKEN_SECONDS);
    }

    private Object recaptcha(StubServer.Req r) throws JSONException {
        String phone = r.get("phonenum");
        if (!phone.matches("1\\d{10}")) {
            return res("1", "手机号码格式不正确");
        }
        if (r.get("type").equals("coach") && coachByPhone(phone) == null) {
            return obj("errcode", "20001", "info", "该手机号未注册");
        }
        String id = next("r"), code = String.format("%06d", random.nextInt(1000000));
        captchas.add(obj("Id", id, "phone", phone, "code", code, "time", String.valueOf(Instant.now().toEpochMilli())));
        System.out.println("recaptcha " + phone + ": Id " + id + ", code " + code);
        return obj("Id", id, "code", code);
    }

    /** A code sent for the phone in the last 10 minutes, matching the captcha Id when one is given; used once. */
    private boolean codeOk(StubServer.Req r, String phone) {
        for (Iterator<JSONObject> it = captchas.iterator(); it.hasNext(); ) {
            JSONObject c = it.next();
            if (s(c, "phone").equals(phone) && s(c, "code").equals(r.get("code")) && (r.get("captcha").isEmpty() || s(c, "Id").equals(r.get("captcha")))
                    && Long.parseLong(s(c, "time")) > Instant.now().toEpochMilli() - 600000) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private Object register(StubServer.Req r) throws JSONException {
        String phone = r.get("phonenum"), pw = r.get("password");
        if (!phone.matches("1\\d{10}")) {
            return res("1", "手机号码格式不正确");
        }
        if (coachByPhone(phone) != null) {
            return res("1", "该手机号已注册");
        }
        if (!pw.matches("[A-Za-z0-9]{6,12}")) {
            return res("1", "密码须为6-12位字母或数字");
        }
        if (!codeOk(r, phone)) {
            return res("1", "验证码错误");
        }
        rows("coaches").add(obj("id", next("c"), "phone", phone, "password", pw, "status", "新用户[待审核]"));
        return res("0", "注册成功");
    }

    private Object login(StubServer.Req r) throws JSONException {
        JSONObject c = coachByPhone(r.get("coach"));
        if (c == null || !s(c, "password").equals(r.get("pwd"))) {
            return res("1", "账号或密码错误");
        }
        JSONObject o = pick(c, "id", "status").put("age", age(c)).put("pic", url(s(c, "pic"))).put("password", "");
        for (String f : PROFILE) { // a field the coach never filled is left out, not sent as ""
            o.putOpt(f, s(c, f).isEmpty() ? null : s(c, f));
        }
        o.put("pics", pics(c));
        JSONArray stores = new JSONArray();
        for (String id : strs(c, "stores")) {
            stores.put(obj("id", id, "store", s(row("stores", id), "name")));
        }
        return o.put("store", stores).put("coursetype", courseTypes(c));
    }

    private Object recovery(StubServer.Req r) throws JSONException {
        String phone = r.get("phonenum"), pw = r.get("password");
        JSONObject c = coachByPhone(phone);
        String error = c == null ? "该手机号未注册" : !pw.equals(r.get("confirmpass")) ? "两次输入的密码不一致"
                : !pw.matches("[A-Za-z0-9]{6,12}") ? "密码须为6-12位字母或数字" : !codeOk(r, phone) ? "验证码错误" : null;
        if (error != null) {
            return res("1", error);
        }
        c.put("password", pw);
        return res("0", "密码已重置");
    }

    private Object updatePass(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        String pw = r.get("newpassword");
        String error = !s(c, "password").equals(r.get("oldpassword")) ? "原密码错误"
                : !pw.equals(r.get("confirmpass")) ? "两次输入的密码不一致" : !pw.matches("[A-Za-z0-9]{6,12}") ? "密码须为6-12位字母或数字" : null;
        if (error != null) {
            return res("1", error);
        }
        c.put("password", pw);
        return res("0", "密码修改成功");
    }

    private Object locate(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        c.put("locatex", r.get("locatex")).put("locatey", r.get("locatey")).put("locatedat", now());
        return res("0", "定位成功");
    }

    /**
     * Updates the fields sent; storelist/coursetypelist replace the coach's stores and course types (and move
     * a new or rejected coach to 审核中); the file part "pic" is the avatar, the other files (part "pics") replace pics.
     */
    private Object update(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        for (String f : PROFILE) {
            if (r.has(f)) {
                LocalDate day = date(r.get(f), null);
                c.put(f, f.equals("birthday") && day != null ? day.toString() : r.get(f));
            }
        }
        boolean step3 = false;
        for (String[] list : new String[][]{{"storelist", "stores"}, {"coursetypelist", "coursetypes"}}) {
            if (r.has(list[0])) {
                List<String> ids = new ArrayList<>();
                for (String v : r.fields.get(list[0])) {
                    for (String id : v.replaceAll("[\\[\\]\"]", "").split(",")) {
                        if (row(list[1], id.trim()) != null) {
                            ids.add(id.trim());
                        }
                    }
                }
                c.put(list[1], new JSONArray(ids));
                step3 = true;
            }
        }
        JSONArray pics = new JSONArray();
        for (int i = 0; i < r.files.size(); i++) {
            if (r.fileParts.get(i).equals("pic")) {
                c.put("pic", save(r, i));
            } else {
                pics.put(save(r, i));
            }
        }
        if (pics.length() > 0) {
            c.put("pics", pics);
        }
        if (step3 && (s(c, "status").equals("新用户[待审核]") || s(c, "status").equals("驳回"))) {
            c.put("status", "审核中");
        }
        return res("0", "修改成功");
    }

    private Object stores(StubServer.Req r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject s : rows("stores")) {
            list.put(pick(s, "id", "name"));
        }
        return obj("list", list);
    }

    private Object courseTypes(StubServer.Req r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject t : rows("coursetypes")) {
            list.put(pick(t, "id", "typename", "isgroup"));
        }
        return list;
    }

    private Object infos(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        JSONObject o = new JSONObject().putOpt("evaluation", s(c, "evaluation").isEmpty() ? null : s(c, "evaluation"));
        return o.put("pic", url(s(c, "pic"))).put("age", age(c)).put("chnname", s(c, "chnname")).put("sex", s(c, "sex"))
                .put("coursetype", courseTypes(c));
    }

    // ---- lessons and income

    private Object courseStat(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        LocalDate d = date(r.get("startdate"), LocalDate.now()), monday = d.with(DayOfWeek.MONDAY);
        List<JSONObject> day = lessons(c, d, d, r.get("store")), week = lessons(c, monday, monday.plusDays(6), r.get("store"));
        return obj("daycoursetotal", count(day, false), "coursestat", count(day, true), "weekcoursetotal", count(week, false),
                "weekcoursestat", count(week, true), "weekrevenuetotal", income(week, false), "weekrevenuestat", income(week, true));
    }

    private Object performance(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        LocalDate d = date(r.get("startdate"), LocalDate.now()), monday = d.with(DayOfWeek.MONDAY);
        String store = r.get("store");
        return obj("dayrevenuestat", income(lessons(c, d, d, store), true),
                "weekrevenuestat", income(lessons(c, monday, monday.plusDays(6), store), true),
                "monthrevenuestat", income(lessons(c, d.withDayOfMonth(1), d.withDayOfMonth(d.lengthOfMonth()), store), true));
    }

    /** Income of each day of the current week, Monday first. */
    private Object weekIncome(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        JSONArray out = new JSONArray();
        for (int i = 0; i < 7; i++) {
            LocalDate d = LocalDate.now().with(DayOfWeek.MONDAY).plusDays(i);
            out.put(obj("date", d.format(DateTimeFormatter.ofPattern("MM-dd")), "income", income(lessons(c, d, d, ""), true)));
        }
        return out;
    }

    private Object schedule(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        JSONArray out = new JSONArray();
        LocalDate from = date(r.get("startdate"), LocalDate.now()), to = date(r.get("enddate"), from);
        for (JSONObject l : lessons(c, from, to, "")) {
            if (r.get("status").isEmpty() || r.get("status").equals(s(l, "status"))) {
                out.put(lessonRow(l));
            }
        }
        return out;
    }

    private JSONObject lessonRow(JSONObject l) throws JSONException {
        JSONObject t = row("coursetypes", s(l, "coursetype"));
        List<String> booked = strs(l, "orders");
        boolean group = s(t, "isgroup").equals("1");
        JSONObject o = group || booked.isEmpty() ? null : row("orders", booked.get(0)), m = o == null ? null : row("members", s(o, "member"));
        return obj("id", s(l, "id"), "date", s(l, "date"), "time", s(l, "time"), "longtime", field(l, "longtime"), "isgroup", group ? "1" : "0",
                "description", group ? String.valueOf(booked.size()) : s(m, "name"), "maxmemebernum", group ? field(l, "maxmemebernum") : "",
                "voucherid", s(o, "voucherid"), "coursename", s(t, "typename"), "price", field(l, "price"),
                "store", s(row("stores", s(l, "store")), "name"), "status", s(l, "status"), "color", field(l, "color"),
                "mobile", s(m, "mobile"), "memberid", s(m, "id"), "pic", url(s(m, "pic")), "quantity", s(o, "quantity"),
                "buyid", s(o, "id"), "regdate", s(o, "date"));
    }

    /** buyid is the lesson id; status 1 starts it, 2 ends it (each booked order uses one lesson), 0 revokes it. */
    private Object expending(StubServer.Req r) throws JSONException {
        JSONObject l = lesson(r);
        if (l == null) {
            return res("1", "课程不存在");
        }
        String from = s(l, "status"), to = r.get("status");
        if (to.equals("1") && from.equals("0")) {
            l.put("status", "-1");
            return res("0", "已开始上课");
        }
        if (to.equals("2") && (from.equals("0") || from.equals("-1"))) {
            l.put("status", "1");
            for (String id : strs(l, "orders")) {
                JSONObject o = row("orders", id);
                int used = Integer.parseInt(s(o, "expendnum")) + 1;
                o.put("expendnum", String.valueOf(used));
                if (used >= Integer.parseInt(s(o, "quantity"))) {
                    o.put("status", "1");
                }
            }
            return res("0", "已结束课程");
        }
        if (to.equals("0") && from.equals("0")) {
            l.put("status", "4");
            return res("0", "已撤销课程");
        }
        return res("1", "当前课程状态不能进行此操作");
    }

    private Object scheduleModify(StubServer.Req r) throws JSONException {
        JSONObject l = lesson(r);
        if (l == null || !s(l, "status").equals("0")) {
            return res("1", l == null ? "课程不存在" : "该课程不能调整");
        }
        LocalDate d = date(r.get("starttime"), null);
        Matcher t = Pattern.compile("(\\d{1,2}):(\\d{1,2})").matcher(r.get("starttime"));
        if (d == null || !t.find() || Integer.parseInt(t.group(1)) > 23 || Integer.parseInt(t.group(2)) > 59) {
            return res("1", "时间格式不正确");
        }
        l.put("date", d.toString()).put("time", String.format("%02d:%02d", Integer.parseInt(t.group(1)), Integer.parseInt(t.group(2))));
        return res("0", "调课成功");
    }

    private JSONObject lesson(StubServer.Req r) {
        JSONObject c = coach(r), l = row("lessons", r.get("buyid"));
        return l != null && s(l, "coach").equals(s(c, "id")) ? l : null;
    }

    /** The coach's lessons in the inclusive range (and store, by id or name, when given), by date and time. */
    private List<JSONObject> lessons(JSONObject c, LocalDate from, LocalDate to, String store) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : rows("lessons")) {
            LocalDate d = LocalDate.parse(s(l, "date"));
            if (s(l, "coach").equals(s(c, "id")) && !d.isBefore(from) && !d.isAfter(to)
                    && (store.isEmpty() || store.equals(s(l, "store")) || store.equals(s(row("stores", s(l, "store")), "name")))) {
                out.add(l);
            }
        }
        out.sort(Comparator.comparing(l -> s(l, "date") + s(l, "time")));
        return out;
    }

    /** Lessons not revoked, or only the finished ones. */
    private static List<JSONObject> live(List<JSONObject> lessons, boolean done) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : lessons) {
            if (!s(l, "status").equals("4") && (!done || s(l, "status").equals("1"))) {
                out.add(l);
            }
        }
        return out;
    }

    private static String count(List<JSONObject> lessons, boolean done) {
        return String.valueOf(live(lessons, done).size());
    }

    private String income(List<JSONObject> lessons, boolean done) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject l : live(lessons, done)) {
            sum = sum.add(new BigDecimal(field(l, "price")));
        }
        return sum.stripTrailingZeros().toPlainString();
    }

    /** The lesson's own value, else its course type's (price, longtime, maxmemebernum, color). */
    private String field(JSONObject l, String key) {
        return l.has(key) ? s(l, key) : s(row("coursetypes", s(l, "coursetype")), key);
    }

    // ---- members, favourites, orders

    private Object memberList(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        Map<String, List<JSONObject>> byMember = new LinkedHashMap<>();
        for (JSONObject o : coachOrders(c, r.get("member"))) {
            if (!s(o, "status").equals("4")) {
                byMember.computeIfAbsent(s(o, "member"), k -> new ArrayList<>()).add(o);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (List<JSONObject> orders : byMember.values()) {
            for (JSONObject o : r.get("member").isEmpty() ? orders.subList(0, 1) : orders) {
                List<JSONObject> counted = r.get("member").isEmpty() ? orders : List.of(o);
                list.add(memberRow(row("members", s(o, "member")), counted, s(o, "date")).put("buyid", s(o, "id")));
            }
        }
        return obj("list", new JSONArray(page(list, r)));
    }

    private Object favorites(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        List<JSONObject> list = new ArrayList<>();
        for (String id : strs(c, "favorites")) {
            JSONObject m = row("members", id);
            if (m != null) {
                List<JSONObject> orders = new ArrayList<>();
                for (JSONObject o : coachOrders(c, id)) {
                    if (!s(o, "status").equals("4")) {
                        orders.add(o);
                    }
                }
                list.add(memberRow(m, orders, s(m, "date")));
            }
        }
        return obj("list", new JSONArray(page(list, r)));
    }

    private JSONObject memberRow(JSONObject m, List<JSONObject> orders, String regdate) throws JSONException {
        int quantity = 0, used = 0;
        for (JSONObject o : orders) {
            quantity += Integer.parseInt(s(o, "quantity"));
            used += Integer.parseInt(s(o, "expendnum"));
        }
        return pick(m, "id", "name", "sex").put("pic", url(s(m, "pic"))).put("regdate", regdate)
                .put("quantity", String.valueOf(quantity)).put("expendnum", String.valueOf(used));
    }

    private Object favoriteRemove(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        List<String> favorites = strs(c, "favorites");
        if (!favorites.remove(r.get("member"))) {
            return res("1", "该学员不在收藏列表中");
        }
        c.put("favorites", new JSONArray(favorites));
        return res("0", "您已删除该学员");
    }

    private Object memberInfo(StubServer.Req r) throws JSONException {
        JSONObject m = row("members", r.get("member"));
        if (m == null) {
            return res("1", "学员不存在");
        }
        return pick(m, "id", "name", "sex", "birthday", "height", "weight", "mobile", "address").put("pic", url(s(m, "pic")));
    }

    private Object memberPosts(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject p : newestFirst(rows("memberposts"))) {
            if (s(p, "member").equals(r.get("member"))) {
                posts.add(p);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject p : page(posts, r)) {
            JSONObject m = row("members", s(p, "member"));
            List<String> likes = strs(p, "likes");
            list.put(obj("id", s(p, "id"), "regdate", s(p, "date"), "isquick", likes.contains(s(c, "id")) ? "1" : "0",
                    "content", s(p, "content"), "memberid", s(m, "id"), "membername", s(m, "name"), "memberpic", url(s(m, "pic")),
                    "age", age(m), "sex", s(m, "sex"), "qpnum", String.valueOf(likes.size()), "praisenum", String.valueOf(objects(arr(p, "replies")).size()),
                    "pics", pics(p), "pariselist", replies(p)));
        }
        int size = pageSize(r);
        return obj("pages", (posts.size() + size - 1) / size, "list", list);
    }

    private Object orders(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        List<JSONObject> orders = coachOrders(c, r.get("member"));
        JSONArray list = new JSONArray();
        for (JSONObject o : page(orders, r)) {
            list.put(orderRow(o));
        }
        return obj("count", String.valueOf(orders.size()), "list", list);
    }

    private Object orderInfo(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r), o = row("orders", r.get("id"));
        return o == null || !s(o, "coach").equals(s(c, "id")) ? res("1", "订单不存在") : orderRow(o);
    }

    /** appointment/starttime: the order's next lesson not revoked (from today on), else its last one (revoked ones when no other). */
    private JSONObject orderRow(JSONObject o) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject l : rows("lessons")) {
            if (strs(l, "orders").contains(s(o, "id"))) {
                all.add(l);
            }
        }
        List<JSONObject> booked = live(all, false).isEmpty() ? all : live(all, false);
        booked.sort(Comparator.comparing(l -> s(l, "date") + s(l, "time")));
        JSONObject t = row("coursetypes", s(o, "coursetype")), next = null;
        for (JSONObject l : booked) {
            next = l;
            if (s(l, "date").compareTo(LocalDate.now().toString()) >= 0) {
                break;
            }
        }
        return obj("id", s(o, "id"), "voucherid", s(o, "voucherid"), "buyid", s(o, "id"), "status", s(o, "status"), "name", s(o, "name"),
                "pic", url(s(t, "pic")), "regdate", s(o, "date"), "quantity", s(o, "quantity"), "expendnum", s(o, "expendnum"),
                "price", s(o, "price"), "appointment", next == null ? s(o, "date") : s(next, "date"), "starttime", next == null ? "00:00" : s(next, "time"),
                "longtime", s(t, "longtime"), "store", s(row("stores", s(o, "store")), "name"));
    }

    /** The coach's orders, of one member when given, newest first. */
    private List<JSONObject> coachOrders(JSONObject c, String member) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : newestFirst(rows("orders"))) {
            if (s(o, "coach").equals(s(c, "id")) && (member.isEmpty() || s(o, "member").equals(member))) {
                out.add(o);
            }
        }
        return out;
    }

    // ---- the coach's space

    private Object posts(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject p : newestFirst(rows("posts"))) {
            if (s(p, "coach").equals(s(c, "id"))) {
                posts.add(p);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject p : page(posts, r)) {
            JSONArray likes = new JSONArray();
            for (String id : strs(p, "likes")) {
                JSONObject who = person(id);
                likes.put(obj("id", id, "membername", name(who), "memberpic", url(s(who, "pic"))));
            }
            list.put(obj("id", s(p, "id"), "regdate", s(p, "date"), "content", s(p, "content"),
                    "praisenum", String.valueOf(objects(arr(p, "replies")).size()), "pics", pics(p), "pariselist", replies(p), "quickpraiselist", likes));
        }
        return obj("list", list);
    }

    /** Text plus every uploaded file part as a picture. */
    private Object postAppend(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r);
        if (r.get("content").isEmpty() && r.files.isEmpty()) {
            return res("1", "内容不能为空");
        }
        JSONArray pics = new JSONArray();
        for (int i = 0; i < r.files.size(); i++) {
            pics.put(save(r, i));
        }
        rows("posts").add(obj("id", next("p"), "coach", s(c, "id"), "content", r.get("content"), "date", now(),
                "pics", pics, "replies", new JSONArray(), "likes", new JSONArray()));
        return res("0", "空间状态已生成");
    }

    private Object postRemove(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r), p = row("posts", r.get("id"));
        if (p == null || !s(p, "coach").equals(s(c, "id"))) {
            return res("1", "动态不存在");
        }
        rows("posts").remove(p);
        return res("0", "删除成功");
    }

    /** A comment by the coach on a post of the space (or a member's post). */
    private Object postReply(StubServer.Req r) throws JSONException {
        JSONObject c = coach(r), p = row("posts", r.get("dynamicinfo"));
        p = p != null ? p : row("memberposts", r.get("dynamicinfo"));
        if (p == null || r.get("content").isEmpty()) {
            return res("1", p == null ? "动态不存在" : "回复内容不能为空");
        }
        arr(p, "replies").put(obj("id", next("rp"), "date", now(), "by", s(c, "id"), "content", r.get("content")));
        return res("0", "回复成功");
    }

    private JSONArray replies(JSONObject post) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject rp : objects(arr(post, "replies"))) {
            JSONObject who = person(s(rp, "by"));
            out.put(obj("id", s(rp, "id"), "regdate", s(rp, "date"), "membername", name(who), "memberpic", url(s(who, "pic")), "content", s(rp, "content")));
        }
        return out;
    }

    // ---- notices

    private Object notice(String name) throws JSONException {
        if (name.equals("update")) {
            JSONObject u = texts.getJSONObject("update");
            JSONObject coach = obj("url", url(s(u, "file")), "versioncode", s(u, "versioncode"), "desciption", s(u, "desciption"), "isforce", s(u, "isforce"));
            return obj("android", new JSONArray().put(obj("coach", coach)));
        }
        String key = name.replace("sys_coach_", "");
        return texts.has(key) ? "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>" + texts.getString(key) + "</body></html>" : null;
    }

    // ---- helpers

    private List<JSONObject> rows(String table) {
        return tables.get(table);
    }

    private JSONObject row(String table, String id) {
        for (JSONObject o : rows(table)) {
            if (!id.isEmpty() && s(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The coach named by the coach field, else account, else the kismart header. */
    private JSONObject coach(StubServer.Req r) {
        String id = !r.get("coach").isEmpty() ? r.get("coach") : !r.get("account").isEmpty() ? r.get("account") : String.valueOf(r.kismart);
        return row("coaches", id);
    }

    private JSONObject coachByPhone(String phone) {
        for (JSONObject c : rows("coaches")) {
            if (!phone.isEmpty() && s(c, "phone").equals(phone)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject person(String id) {
        JSONObject c = row("coaches", id);
        return c != null ? c : row("members", id);
    }

    private static String name(JSONObject person) {
        return person != null && person.has("chnname") ? s(person, "chnname") : s(person, "name");
    }

    private JSONArray courseTypes(JSONObject c) throws JSONException {
        JSONArray out = new JSONArray();
        for (String id : strs(c, "coursetypes")) {
            out.put(pick(row("coursetypes", id), "id", "typename", "isgroup"));
        }
        return out;
    }

    private JSONArray pics(JSONObject o) throws JSONException {
        JSONArray out = new JSONArray();
        for (String p : strs(o, "pics")) {
            out.put(obj("picurl", url(p)));
        }
        return out;
    }

    /** Keeps an uploaded file and answers its path, served under /uploads/. */
    private String save(StubServer.Req r, int i) {
        String name = next("u") + (r.fileNames.get(i).toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        uploads.put(name, r.files.get(i));
        return "uploads/" + name;
    }

    private String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + "/" + path;
    }

    private String next(String prefix) {
        return prefix + ++seq;
    }

    private static String age(JSONObject person) {
        LocalDate birthday = date(s(person, "birthday"), null);
        return birthday == null ? s(person, "age") : String.valueOf(Period.between(birthday, LocalDate.now()).getYears());
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A lenient date ("2024-4-1", "2024-05-03 9:5"), or the fallback. */
    private static LocalDate date(String text, LocalDate fallback) {
        Matcher m = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(text);
        try {
            return m.find() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : fallback;
        } catch (DateTimeException e) {
            return fallback;
        }
    }

    private static int pageSize(StubServer.Req r) {
        return r.get("numofpage").matches("\\d+") && Integer.parseInt(r.get("numofpage")) > 0 ? Integer.parseInt(r.get("numofpage")) : 10;
    }

    /** The 1-based page of the list. */
    private static List<JSONObject> page(List<JSONObject> all, StubServer.Req r) {
        int size = pageSize(r), page = r.get("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("page"))) : 1;
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }

    /** By date, newest first; of equal dates the later added first. */
    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        out.sort(Comparator.comparing((JSONObject o) -> s(o, "date")).reversed());
        return out;
    }

    private static String s(JSONObject o, String key) {
        return o == null ? "" : o.optString(key, "");
    }

    private static List<String> strs(JSONObject o, String key) {
        List<String> out = new ArrayList<>();
        JSONArray a = o == null ? null : o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }

    private static JSONArray arr(JSONObject o, String key) throws JSONException {
        if (o.optJSONArray(key) == null) {
            o.put(key, new JSONArray());
        }
        return o.getJSONArray(key);
    }

    private static JSONObject obj(Object... pairs) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        return pick(from, new JSONObject(), keys);
    }

    private static JSONObject pick(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String k : keys) {
            to.put(k, s(from, k));
        }
        return to;
    }

    private static JSONObject res(String result, String info) throws JSONException {
        return obj("result", result, "info", info);
    }

    /** Every object holding "day" (days from today) gets "date" (yyyy-MM-dd, plus " " + "at" when given). */
    private static void resolveDays(Object node, LocalDate today) throws JSONException {
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                resolveDays(((JSONArray) node).get(i), today);
            }
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (o.has("day")) {
                String d = today.plusDays(o.getInt("day")).toString();
                o.put("date", o.has("at") ? d + " " + o.remove("at") : d);
                o.remove("day");
            }
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                resolveDays(o.get(keys.next()), today);
            }
        }
    }
}
