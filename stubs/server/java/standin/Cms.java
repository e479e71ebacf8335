/*
 * Stand-in for the community CMS host (cms.kcv1.example) at the paths of JCCURLStringFactory:
 * /jcc/csrf, check_auth, auth (session cookie SID, CSRF token, the password of cms.json),
 * area_setting, icons, emergency_list, top, category_top, topics_list (tabs, topics or a computed
 * two-month calendar), topics_detail/<group>, link, twitter, web_tab; also /files/* images,
 * /pages/<name>.html, /twitter/<handle> timelines and the token-api. Answers are computed from
 * cms.json, the form parameters (USER_AREA, USER_COMMUNITY_AREA_<KEY>, s_category_id,
 * topics_group_id, tab, contents_type, id) and the session.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static standin.StandIn.Req;
import static standin.StandIn.data;
import static standin.StandIn.escape;
import static standin.StandIn.format;
import static standin.StandIn.has;
import static standin.StandIn.list;
import static standin.StandIn.num;
import static standin.StandIn.obj;
import static standin.StandIn.str;

final class Cms {

    private Cms() {
    }

    private static final String BASE = "https://cms.kcv1.example";
    private static final String WEEKDAYS = "月火水木金土日";
    private static final String[] ROKUYOU = {"大安", "赤口", "先勝", "友引", "先負", "仏滅"};

    /** Session id to {CSRF token, "1" once logged in}. */
    private static final Map<String, String[]> SESSIONS = new ConcurrentHashMap<>();

    static void handle(Req r) throws Exception {
        switch (r.seg(0)) {
            case "token-api":
                Own.token(r, r.seg);
                return;
            case "files":
                String name = r.path.substring(r.path.lastIndexOf('/') + 1);
                boolean jpg = name.endsWith(".jpg");
                r.send(200, jpg ? "image/jpeg" : "image/png", StandIn.image(120, 120, StandIn.colour(name, 0.45f, 0.95f),
                        StandIn.colour(name + "-", 0.8f, 0.7f), jpg ? "jpg" : "png"));
                return;
            case "pages":
                JsonObject page = cms().getAsJsonObject("pages").getAsJsonObject(r.seg(1).replace(".html", ""));
                if (page != null) {
                    r.html(str(page, "title"), "<p>" + escape(str(page, "body")) + "</p>");
                }
                return;
            case "twitter":
                timeline(r, r.seg(1));
                return;
            case "jcc":
                break;
            default:
                return;
        }
        Map<String, String> p = new HashMap<>(r.query);
        p.putAll(StandIn.form(r.text()));
        String call = r.seg(1);
        switch (call) {
            case "csrf":
                String sid = session(r);
                if (sid == null) {
                    sid = UUID.randomUUID().toString().replace("-", "");
                    SESSIONS.put(sid, new String[]{"", "0"});
                    r.header("Set-Cookie", "SID=" + sid + "; Path=/");
                }
                String csrf = UUID.randomUUID().toString();
                SESSIONS.get(sid)[0] = csrf;
                r.json(obj("csrf", csrf));
                return;
            case "check_auth":
                r.json(obj("result", passwordRequired() && !loggedIn(r)));
                return;
            case "auth":
                String[] state = session(r) == null ? null : SESSIONS.get(session(r));
                boolean ok = "POST".equals(r.method) && state != null && state[0].equals(p.get("csrf"))
                        && str(cms(), "password").equals(p.get("password"));
                if (ok) {
                    state[1] = "1";
                }
                r.json(obj("auth", ok ? "ok" : "ng"));
                return;
            default:
                break;
        }
        if (passwordRequired() && !loggedIn(r)) {
            r.json(401, obj("errors", "login required"));
            return;
        }
        switch (call) {
            case "area_setting":
                areaSetting(r, p);
                return;
            case "icons":
            case "top":
                icons(r, p);
                return;
            case "emergency_list":
                emergencies(r);
                return;
            case "category_top":
                groups(r, p);
                return;
            case "topics_list":
                topicsList(r, p);
                return;
            case "topics_detail":
                article(r, Integer.parseInt(r.seg(2)), Integer.parseInt(p.getOrDefault("id", "0")));
                return;
            case "link":
                links(r);
                return;
            case "twitter":
                accounts(r);
                return;
            case "web_tab":
                JsonArray tabs = new JsonArray();
                for (JsonObject tab : list(cms(), "web_tabs")) {
                    tabs.add(obj("name", str(tab, "name"), "url", pageURL(str(tab, "page")), "order_key", str(tab, "order")));
                }
                r.json(tabs);
                return;
            default:
                r.fail(404, "unknown CMS call");
        }
    }

    private static JsonObject cms() {
        return data("cms");
    }

    private static boolean passwordRequired() {
        String set = System.getProperty("standin.cms.password_required");
        return set != null ? Boolean.parseBoolean(set) : cms().get("password_required").getAsBoolean();
    }

    /** The first session id of the request that the server knows, a logged-in one first. */
    private static String session(Req r) {
        String known = null;
        for (String sid : r.cookies("SID")) {
            String[] state = SESSIONS.get(sid);
            if (state != null && (known == null || state[1].equals("1"))) {
                known = sid;
            }
        }
        return known;
    }

    private static boolean loggedIn(Req r) {
        String sid = session(r);
        return sid != null && SESSIONS.get(sid)[1].equals("1");
    }

    private static String pageURL(String page) {
        return BASE + "/pages/" + page + ".html";
    }

    private static String time(int hoursAgo) {
        return format(StandIn.now().minusHours(hoursAgo), "yyyy-MM-dd HH:mm:ss");
    }

    /** Whether an entry limited to some areas or community areas is shown for these parameters. */
    private static boolean visible(JsonObject o, Map<String, String> p) {
        if (o.has("areas") && !has(o, "areas", Integer.parseInt(p.getOrDefault("USER_AREA", "-9999")))) {
            return false;
        }
        if (o.has("community")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("community").entrySet()) {
                String value = p.getOrDefault("USER_COMMUNITY_AREA_" + e.getKey().toUpperCase(Locale.ROOT), "-9999");
                if (!has(o.getAsJsonObject("community"), e.getKey(), Integer.parseInt(value))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void areaSetting(Req r, Map<String, String> p) throws Exception {
        JsonObject answer = new JsonObject();
        JsonObject names = new JsonObject();
        for (Map.Entry<String, JsonElement> e : cms().getAsJsonObject("group_names").entrySet()) {
            names.add("ixsavel_community_area_" + e.getKey(), e.getValue());
        }
        answer.add("group_names", names);
        answer.add("ixsavel_area", cms().getAsJsonObject("areas"));
        // A community area tied to an area is offered only with that area chosen (all without one).
        String area = p.get("USER_AREA");
        for (Map.Entry<String, JsonElement> e : cms().getAsJsonObject("community").entrySet()) {
            JsonObject options = new JsonObject();
            for (JsonElement option : e.getValue().getAsJsonArray()) {
                JsonObject o = option.getAsJsonObject();
                if (area == null || !o.has("area") || str(o, "area").equals(area)) {
                    options.addProperty(str(o, "id"), str(o, "name"));
                }
            }
            answer.add("ixsavel_community_area_" + e.getKey(), options);
        }
        r.json(answer);
    }

    private static void icons(Req r, Map<String, String> p) throws Exception {
        JsonArray icons = new JsonArray();
        for (JsonObject c : list(cms(), "categories")) {
            if (visible(c, p)) {
                icons.add(obj("s_category_id", num(c, "id"), "order_no", num(c, "order"), "s_category_nm", str(c, "name"),
                        "s_link_url", c.has("page") ? pageURL(str(c, "page")) : "",
                        "photo_url", BASE + "/files/icon_" + num(c, "id") + ".png", "s_category_color", str(c, "color"),
                        "dflg", 0, "open_flg", 1, "admin_nm", "管理者", "inst_ymdhi", time(24 * 30), "update_ymdhi", time(24)));
            }
        }
        StringBuilder ticker = new StringBuilder();
        for (JsonObject e : list(cms(), "emergencies")) {
            if (num(e, "top") == 1) {
                ticker.append(ticker.length() > 0 ? "　" : "").append(str(e, "text"));
            }
        }
        r.json(obj("ixsavel_emergency_ticker", ticker.toString(), "ixsavel_icons", icons));
    }

    private static void emergencies(Req r) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject e : list(cms(), "emergencies")) {
            list.add(obj("emergency_id", num(e, "id"), "top_info_text", str(e, "text"), "emergency_flg", 1,
                    "emergency_level", num(e, "level"), "top_info_flg", num(e, "top"), "open_flg", 1, "dflg", 0,
                    "inst_ymdhi", time(num(e, "hours_ago")), "update_ymdhi", time(num(e, "hours_ago"))));
        }
        r.json(obj("ixsavel_emergency", list));
    }

    private static JsonObject group(int id) {
        for (JsonObject g : list(cms(), "groups")) {
            if (num(g, "id") == id) {
                return g;
            }
        }
        return null;
    }

    private static JsonObject category(int id) {
        for (JsonObject c : list(cms(), "categories")) {
            if (num(c, "id") == id) {
                return c;
            }
        }
        return new JsonObject();
    }

    private static void groups(Req r, Map<String, String> p) throws Exception {
        int categoryId = Integer.parseInt(p.getOrDefault("s_category_id", "0"));
        JsonObject category = category(categoryId);
        JsonArray groups = new JsonArray();
        for (JsonObject g : list(cms(), "groups")) {
            if (num(g, "category") == categoryId && visible(g, p)) {
                groups.add(obj("topics_group_id", num(g, "id"), "group_nm", str(g, "name"),
                        "module_type", g.has("calendar") ? "calendar" : "topics", "hasTab", g.has("tabs") ? 1 : 0,
                        "order_no", num(g, "order"), "group_ymdhi", time(num(g, "hours_ago")),
                        "update_ymdhi", time(num(g, "hours_ago")), "inst_ymdhi", time(24 * 30), "open_flg", 1, "dflg", 0,
                        "s_category_id", categoryId, "s_category_nm", str(category, "name"),
                        "s_category_color", str(category, "color"), "s_category_order_no", num(category, "order")));
            }
        }
        r.json(obj("ixsavel_topics_group", groups));
    }

    private static void topicsList(Req r, Map<String, String> p) throws Exception {
        JsonObject group = group(Integer.parseInt(p.getOrDefault("topics_group_id", "0")));
        if (group == null) {
            r.fail(404, "no such topics group");
            return;
        }
        List<JsonObject> tabs = list(group, "tabs");
        if ("1".equals(p.get("tab"))) {
            JsonObject categories = new JsonObject();
            for (JsonObject tab : tabs) {
                String updated = time(num(tab, "hours_ago"));
                categories.add(str(tab, "id"), obj("topics_category_id", str(tab, "id"), "topics_group_id", str(group, "id"),
                        "category_nm", str(tab, "name"), "category_weight", str(tab, "weight"),
                        "module_type", tab.has("calendar") ? "calendar" : "topics", "tab_ymdhi", updated,
                        "update_ymdhi", updated, "inst_ymdhi", time(24 * 30), "open_flg", "1", "dflg", "0", "parent_id", "0"));
            }
            r.json(obj("categories", categories));
            return;
        }
        String contentsType = p.get("contents_type");
        JsonObject holder = group;
        for (JsonObject tab : tabs) {
            if (str(tab, "id").equals(contentsType)) {
                holder = tab;
            }
        }
        if (holder.has("calendar")) {
            r.json(calendar(holder.getAsJsonObject("calendar")));
            return;
        }
        JsonArray topics = new JsonArray();
        for (JsonObject t : list(cms(), "topics")) {
            if (num(t, "group") == num(group, "id") && (contentsType == null || str(t, "tab").equals(contentsType)) && visible(t, p)) {
                topics.add(topic(t, group));
            }
        }
        r.json(obj("topicsList", topics));
    }

    private static JsonObject topic(JsonObject t, JsonObject group) {
        ZonedDateTime time = StandIn.now().minusHours(num(t, "hours_ago"));
        String updated = format(time, "yyyy-MM-dd HH:mm:ss");
        return obj("topics_id", num(t, "id"), "topics_group_id", num(group, "id"), "subject", str(t, "subject"),
                "ymd_str", format(time, "yyyy/MM/dd"), "ymd", format(time, "yyyy-MM-dd"), "update_ymdhi", updated,
                "inst_ymdhi", updated, "contents_type", num(t, "tab"), "group_nm", str(group, "name"),
                "topics_flg", 1, "open_flg", 1, "dflg", 0, "days_ago", String.valueOf(num(t, "hours_ago") / 24));
    }

    private static void article(Req r, int groupId, int id) throws Exception {
        for (JsonObject t : list(cms(), "topics")) {
            if (num(t, "id") == id && num(t, "group") == groupId) {
                JsonObject a = topic(t, group(groupId));
                List<String> text = new ArrayList<>();
                for (JsonElement line : t.getAsJsonArray("text")) {
                    text.add(line.getAsString());
                }
                a.addProperty("topics_id", str(t, "id"));
                a.addProperty("ext_col_01", str(t, "subject"));
                a.addProperty("ext_col_02", String.join("__RCMS_CONTENT_BOUNDARY__", text));
                JsonArray straight = new JsonArray();
                for (int i = 1; i <= num(t, "images"); i++) {
                    straight.add(obj("no", String.valueOf(i), "file_url", "/files/topics/" + id + "_" + i + ".jpg",
                            "ext_col_nm", "ext_col_" + String.format("%02d", 10 + i), "ext_group_loop", 0, "ext_order_no", i,
                            "topics_group_ext_id", 100 + i, "repeatCnt", 1, "disp_group_order", i));
                }
                a.add("ext_columns", obj("straight", straight, "group", new JsonObject()));
                r.json(a);
                return;
            }
        }
        r.fail(404, "no such topic");
    }

    private static void links(Req r) throws Exception {
        JsonArray links = new JsonArray();
        int app = num(cms(), "application_id");
        for (JsonObject l : list(cms(), "links")) {
            String page = pageURL(str(l, "page"));
            links.add(obj("id", num(l, "id"), "text", str(l, "text"), "description", str(l, "description"),
                    "link_url", l.has("url") ? str(l, "url") : page, "link_type", str(l, "type"),
                    "icon_url", l.has("icon") ? BASE + "/files/" + str(l, "icon") + ".png" : "",
                    "alternative_url", page, "application_id", app));
        }
        r.json(links);
    }

    private static void accounts(Req r) throws Exception {
        JsonArray accounts = new JsonArray();
        for (JsonObject a : list(cms(), "accounts")) {
            accounts.add(obj("id", num(a, "id"), "application_id", num(cms(), "application_id"), "account_name", str(a, "name"),
                    "timeline_url", BASE + "/twitter/" + str(a, "handle"),
                    "profile_image_url", BASE + "/files/profile_" + str(a, "handle") + ".png"));
        }
        r.json(accounts);
    }

    /** An account's page: its name and the newest topics as its posts. */
    private static void timeline(Req r, String handle) throws Exception {
        for (JsonObject a : list(cms(), "accounts")) {
            if (str(a, "handle").equals(handle)) {
                List<JsonObject> topics = list(cms(), "topics");
                topics.sort((x, y) -> num(x, "hours_ago") - num(y, "hours_ago"));
                StringBuilder posts = new StringBuilder("<p>@" + escape(handle) + "</p><ul>");
                for (int i = 0; i < topics.size() && i < 5; i++) {
                    posts.append("<li>").append(escape(time(num(topics.get(i), "hours_ago")))).append(" ")
                            .append(escape(str(topics.get(i), "subject"))).append("</li>");
                }
                r.html(str(a, "name"), posts + "</ul>");
                return;
            }
        }
    }

    // ---- calendar ----

    /**
     * The current and the next month (every pair of months holds a holiday), one object per week
     * (day keys "yyyyMMdd", which sort as dates), with holidays, rokuyou and the rules' subjects.
     */
    static JsonObject calendar(JsonObject rules) {
        LocalDate first = StandIn.now().toLocalDate().withDayOfMonth(1);
        LocalDate end = first.plusMonths(2);
        Map<LocalDate, String> holidays = holidays(first.getYear());
        holidays.putAll(holidays(end.getYear()));
        JsonArray weeks = new JsonArray();
        JsonObject week = new JsonObject();
        for (LocalDate day = first; day.isBefore(end); day = day.plusDays(1)) {
            List<String> subjects = subjects(rules, day);
            List<String> details = new ArrayList<>();
            JsonArray subject = new JsonArray();
            for (String s : subjects) {
                subject.add(s);
                details.add(s + "：" + str(rules.getAsJsonObject("details"), s));
            }
            String holiday = holidays.getOrDefault(day, "");
            week.add(day.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), obj("ymd_str", day.toString().replace('-', '/'),
                    "ymd_weekstr", String.valueOf(WEEKDAYS.charAt(day.getDayOfWeek().getValue() - 1)),
                    "rokuyou_str", rokuyou(day), "subject", subject, "ext_col_01", holiday,
                    "ext_col_02", holiday.isEmpty() ? "0" : "1", "ext_col_03", subjects.isEmpty() ? "0" : "1",
                    "ext_col_04", String.join("\n", details)));
            if (day.getDayOfWeek() == DayOfWeek.SATURDAY) {
                weeks.add(week);
                week = new JsonObject();
            }
        }
        if (week.size() > 0) {
            weeks.add(week);
        }
        return obj("topicsList", weeks);
    }

    /** Weekly rules by weekday; monthly rules by weekday and week of the month, or by day. */
    private static List<String> subjects(JsonObject rules, LocalDate day) {
        List<String> subjects = new ArrayList<>();
        String weekday = String.valueOf(WEEKDAYS.charAt(day.getDayOfWeek().getValue() - 1));
        for (JsonObject rule : list(rules, "weekly")) {
            if (str(rule, "weekday").equals(weekday)) {
                subjects.add(str(rule, "subject"));
            }
        }
        for (JsonObject rule : list(rules, "monthly")) {
            boolean byDay = rule.has("day") && num(rule, "day") == day.getDayOfMonth();
            boolean byWeek = rule.has("weeks") && str(rule, "weekday").equals(weekday) && has(rule, "weeks", (day.getDayOfMonth() + 6) / 7);
            if (byDay || byWeek) {
                subjects.add(str(rule, "subject"));
            }
        }
        return subjects;
    }

    /** The year's holidays from cms.json (fixed days, n-th weekdays, equinoxes) and substitute holidays. */
    static Map<LocalDate, String> holidays(int year) {
        Map<LocalDate, String> days = new LinkedHashMap<>();
        for (JsonObject h : list(cms(), "holidays")) {
            int month = num(h, "month");
            LocalDate day;
            if (h.has("equinox")) {
                double base = month == 3 ? 20.8431 : 23.2488;
                day = LocalDate.of(year, month, (int) (base + 0.242194 * (year - 1980)) - (year - 1980) / 4);
            } else if (h.has("week")) {
                DayOfWeek weekday = DayOfWeek.of(WEEKDAYS.indexOf(str(h, "weekday")) + 1);
                day = LocalDate.of(year, month, 1).with(TemporalAdjusters.dayOfWeekInMonth(num(h, "week"), weekday));
            } else {
                day = LocalDate.of(year, month, num(h, "day"));
            }
            days.put(day, str(h, "name"));
        }
        for (LocalDate day : new ArrayList<>(days.keySet())) {
            if (day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                LocalDate next = day.plusDays(1);
                while (days.containsKey(next)) {
                    next = next.plusDays(1);
                }
                days.put(next, "振替休日");
            }
        }
        return days;
    }

    // Rokuyou from the old lunisolar calendar, reckoned with mean new moons and fixed dates of the
    // principal solar terms: (lunar month + lunar day) mod 6.
    private static final double NEW_MOON = 2451550.2597; // 2000-01-06 18:14 UTC, Julian day
    private static final double SYNODIC_MONTH = 29.530588853;
    private static final int[] PRINCIPAL_TERM_DAY = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};

    static String rokuyou(LocalDate day) {
        long epochDay = day.toEpochDay();
        long k = (long) Math.floor((epochDay + 2440587.5 - NEW_MOON) / SYNODIC_MONTH);
        while (newMoonDay(k) > epochDay) {
            k--;
        }
        while (newMoonDay(k + 1) <= epochDay) {
            k++;
        }
        int lunarDay = (int) (epochDay - newMoonDay(k)) + 1;
        return ROKUYOU[(lunarMonth(k) + lunarDay) % 6];
    }

    /** The Japanese (JST) day of new moon number k, as an epoch day. */
    private static long newMoonDay(long k) {
        return (long) Math.floor(NEW_MOON + k * SYNODIC_MONTH + 9 / 24.0 - 2440587.5);
    }

    /** The month holding a principal term; a month without one repeats the one before (leap month). */
    private static int lunarMonth(long k) {
        for (long d = newMoonDay(k); d < newMoonDay(k + 1); d++) {
            LocalDate date = LocalDate.ofEpochDay(d);
            if (date.getDayOfMonth() == PRINCIPAL_TERM_DAY[date.getMonthValue() - 1]) {
                return (date.getMonthValue() + 10) % 12 + 1;
            }
        }
        return lunarMonth(k - 1);
    }
}
