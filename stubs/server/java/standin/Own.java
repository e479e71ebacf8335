/*
 * Stand-in for the app's own API host (api.kcv1.example; also the substitute, mock and commons
 * detail hosts): the hostname probe, /rgeo, device-token enrollment, push-api (commons index,
 * more, feed, label, local, detail), shelters (v/3 local lists, index, search, detail), area-api
 * links, /hazard GeoJSON, hazard tiles, the annotation pin and the plain web pages. Everything is
 * computed from places.json, commons.json, hazard.json and pages.json and from the request.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static standin.StandIn.Req;
import static standin.StandIn.arr;
import static standin.StandIn.data;
import static standin.StandIn.dbl;
import static standin.StandIn.escape;
import static standin.StandIn.format;
import static standin.StandIn.list;
import static standin.StandIn.meters;
import static standin.StandIn.num;
import static standin.StandIn.obj;
import static standin.StandIn.pairs;
import static standin.StandIn.parse;
import static standin.StandIn.str;

final class Own {

    private Own() {
    }

    private static final Set<String> LANGUAGES = new HashSet<>(Arrays.asList("en", "ko", "zh-Hans", "zh-Hant"));

    static void handle(Req r) throws Exception {
        List<String> s = r.seg;
        String lang = "";
        if (s.size() > 1 && LANGUAGES.contains(s.get(0)) && s.get(1).equals("v")) {
            lang = "/" + s.get(0);
            s = s.subList(1, s.size());
        }
        String first = s.isEmpty() ? "" : s.get(0);
        switch (first) {
            case "":
                r.send(200, "text/plain", "kcv1 stand-in server");
                return;
            case "rgeo":
                reverseGeocode(r, s);
                return;
            case "token-api":
                token(r, s);
                return;
            case "push-api":
                push(r, s);
                return;
            case "v":
                shelters(r, s, "https://" + r.host + lang);
                return;
            case "area-api":
                areaLinks(r, s);
                return;
            case "area":
            case "places":
            case "commons":
                page(r, first, s.size() > 1 ? s.get(1).replace(".html", "") : "");
                return;
            case "hazard":
                hazard(r, s);
                return;
            case "maps":
                hazardTile(r, s);
                return;
            case "images":
                r.png(StandIn.image(32, 32, new Color(0, 0, 0, 0), new Color(0xD32F2F), "png"));
                return;
            case "requirement":
                webPage(r, "requirement", s.size() > 2 ? s.get(1) : "ja");
                return;
            default:
                if (first.startsWith("copyright") && first.endsWith(".html")) {
                    String name = first.replace(".html", "");
                    webPage(r, "copyright", name.contains("-") ? name.substring(name.indexOf('-') + 1) : "ja");
                }
        }
    }

    // ---- places data ----

    static List<JsonObject> places() {
        return list(data("places"), "places");
    }

    static List<JsonObject> cities() {
        return list(data("places"), "cities");
    }

    static JsonObject find(List<JsonObject> objects, int id) {
        for (JsonObject o : objects) {
            if (num(o, "id") == id) {
                return o;
            }
        }
        return null;
    }

    static JsonObject city(int id) {
        return find(cities(), id);
    }

    static JsonObject prefecture(int id) {
        return find(list(data("places"), "prefectures"), id);
    }

    static JsonObject category(int id) {
        return find(list(data("places"), "categories"), id);
    }

    /** The city named so in the named prefecture, or null. */
    static JsonObject city(String prefecture, String city) {
        for (JsonObject c : cities()) {
            if (str(prefecture(num(c, "prefecture")), "name").equals(prefecture) && str(c, "name").equals(city)) {
                return c;
            }
        }
        return null;
    }

    /** The city of the nearest city centre or place. */
    static JsonObject nearestCity(double lat, double lng) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        List<JsonObject> entries = new ArrayList<>(cities());
        entries.addAll(places());
        for (JsonObject o : entries) {
            double d = meters(lat, lng, dbl(o, "lat"), dbl(o, "lng"));
            if (d < bestDistance) {
                bestDistance = d;
                best = o.has("city") ? city(num(o, "city")) : o;
            }
        }
        return best;
    }

    private static void reverseGeocode(Req r, List<String> s) throws Exception {
        double lat;
        double lng;
        try {
            lat = parse(s.get(1));
            lng = parse(s.get(2));
        } catch (Exception e) {
            r.fail(400, "usage: /rgeo/<lat>/<lng>");
            return;
        }
        JsonObject city = nearestCity(lat, lng);
        r.json(obj("prefecture", str(prefecture(num(city, "prefecture")), "name"), "city", str(city, "name"),
                "code", String.format("%05d", num(city, "id"))));
    }

    // ---- token-api ----

    /** .../token-api/index/v/1/plat_form/P/device_token/T/lat/A/lng/B/prefecture/P/city[/C]/app/X */
    static void token(Req r, List<String> s) throws Exception {
        if (s.size() > 1 && s.get(1).equals("enrolled")) {
            r.json(StandIn.recalled("standin.tokens"));
            return;
        }
        if (s.size() < 2 || !s.get(1).equals("index")) {
            r.fail(404, "unknown token-api call");
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 4; i < s.size(); i++) {
            String key = s.get(i);
            // "city" has no value when the next segment is the "app" pair at the end.
            boolean bare = key.equals("city") && i + 3 == s.size() && s.get(i + 1).equals("app");
            fields.put(key, bare || i + 1 >= s.size() ? "" : s.get(++i));
        }
        String token = fields.get("device_token");
        if (token == null || token.isEmpty() || !fields.containsKey("prefecture")) {
            r.fail(400, "device_token and prefecture are required");
            return;
        }
        fields.put("host", r.host);
        fields.put("enrolled_at", format(StandIn.now(), "yyyy-MM-dd HH:mm:ss"));
        synchronized (System.getProperties()) {
            JsonArray enrolled = StandIn.recalled("standin.tokens");
            for (int i = enrolled.size() - 1; i >= 0; i--) {
                if (str(enrolled.get(i).getAsJsonObject(), "device_token").equals(token)) {
                    enrolled.remove(i);
                }
            }
            enrolled.add(StandIn.GSON.toJsonTree(fields));
            StandIn.store("standin.tokens", enrolled);
        }
        r.json(obj("result", "ok", "device_token", token));
    }

    // ---- push-api ----

    /** Every commons item with its history, newest first; each gets its city, kind and time. */
    static List<JsonObject> commonsItems() {
        JsonObject commons = data("commons");
        JsonObject categories = commons.getAsJsonObject("categories");
        ZonedDateTime now = StandIn.now();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : list(commons, "items")) {
            int history = num(item, "history");
            for (int k = 0; k <= history; k++) {
                JsonObject o = item.deepCopy();
                if (k > 0) {
                    o.addProperty("id", str(item, "id") + "-" + k);
                }
                if (history > 0) {
                    o.addProperty("title", str(item, "title") + "（第" + (history + 1 - k) + "報）");
                }
                o.addProperty("time", format(now.minusMinutes(num(item, "minutes_ago") + (long) k * num(item, "every_minutes")), "yyyy-MM-dd HH:mm:ss"));
                o.addProperty("kind", str(categories.getAsJsonObject(str(item, "category")), "kind"));
                o.addProperty("label", str(categories.getAsJsonObject(str(item, "category")), "label"));
                items.add(o);
            }
        }
        items.sort(Comparator.comparing((JsonObject o) -> str(o, "time")).reversed());
        return items;
    }

    static JsonObject commons(JsonObject item) {
        JsonObject city = city(num(item, "city"));
        String place = str(prefecture(num(city, "prefecture")), "name") + str(city, "name");
        String id = str(item, "id");
        boolean jmx = str(item, "kind").equals("jmx");
        JsonArray attachments = new JsonArray();
        return obj("id", id, "created_at", str(item, "time"), "updated_at", str(item, "time"),
                "commons_category", str(item, "category"), "commons_jisX0402", String.format("%05d", num(city, "id")),
                "detail_title", str(item, "title"), "detail_subtitle", place + " " + str(item, "label"),
                "detail_body", str(item, "body") + "\n\n" + str(item, "detail"),
                "detail_url", "https://api.kcv1.example/commons/" + id + ".html",
                "feed_label", str(item, "label"), "feed_level", str(item, "level"),
                "number_of_error", "0", "number_of_sent", String.valueOf(Math.abs(id.hashCode()) % 900 + 100),
                "pn_title", str(item, "title"), "pn_body", str(item, "body"), "sent_at", str(item, "time"),
                "source_type", jmx ? "気象庁" : "Lアラート（" + place + "）", "attachments", attachments);
    }

    private static List<JsonObject> itemsFor(String prefecture, String city, String kind, String category) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : commonsItems()) {
            JsonObject c = city(num(item, "city"));
            boolean inPrefecture = str(prefecture(num(c, "prefecture")), "name").equals(prefecture);
            boolean inCity = city == null || city.isEmpty() || str(c, "name").equals(city);
            if (inPrefecture && inCity && (kind == null || str(item, "kind").equals(kind))
                    && (category == null || str(item, "category").equals(category))) {
                found.add(item);
            }
        }
        return found;
    }

    private static JsonArray commonsList(List<JsonObject> items, int max) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < items.size() && i < max; i++) {
            a.add(commons(items.get(i)));
        }
        return a;
    }

    /** Items sorted by level, highest first, then newest first (the label buttons show the first). */
    private static List<JsonObject> byLevel(List<JsonObject> items) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing((JsonObject o) -> str(o, "level")).reversed());
        return sorted;
    }

    private static void push(Req r, List<String> s) throws Exception {
        // push-api/v/1/<call>/...
        String call = s.size() > 3 ? s.get(3) : "";
        Map<String, String> p = pairs(s, 4);
        String prefecture = p.get("prefecture");
        String city = p.get("city");
        switch (call) {
            case "index":
                if (p.containsKey("category")) {
                    int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
                    int limit = Math.max(1, Integer.parseInt(p.getOrDefault("limit", "20")));
                    List<JsonObject> items = itemsFor(prefecture, city, null, p.get("category"));
                    int from = Math.min(items.size(), (page - 1) * limit);
                    r.json(commonsList(items.subList(from, Math.min(items.size(), from + limit)), limit));
                } else {
                    r.json(obj("commons", perCategory(itemsFor(prefecture, city, "commons", null)),
                            "jmx", perCategory(itemsFor(prefecture, city, "jmx", null))));
                }
                return;
            case "feed":
                r.json(obj("first", commonsList(itemsFor(prefecture, city, "commons", null), 10),
                        "second", commonsList(itemsFor(prefecture, city, "jmx", null), 10)));
                return;
            case "label":
                r.json(obj("commons", commonsList(byLevel(itemsFor(prefecture, city, "commons", null)), 5),
                        "jmx", commonsList(byLevel(itemsFor(prefecture, city, "jmx", null)), 5)));
                return;
            case "local":
                local(r, s.size() > 5 ? s.get(5) : null);
                return;
            case "detail":
                for (JsonObject item : commonsItems()) {
                    if (str(item, "id").equals(s.size() > 4 ? s.get(4) : "")) {
                        r.json(commons(item));
                        return;
                    }
                }
                r.fail(404, "no such item");
                return;
            default:
                r.fail(404, "unknown push-api call");
        }
    }

    /** The newest five items of each category. */
    private static JsonArray perCategory(List<JsonObject> items) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        JsonArray a = new JsonArray();
        for (JsonObject item : items) {
            int count = counts.merge(str(item, "category"), 1, Integer::sum);
            if (count <= 5) {
                a.add(commons(item));
            }
        }
        return a;
    }

    /** local/index: the prefectures with data; local/index/<prefecture id>: its cities. */
    private static void local(Req r, String id) throws Exception {
        JsonArray a = new JsonArray();
        if (id == null || id.isEmpty()) {
            for (JsonObject p : list(data("places"), "prefectures")) {
                a.add(obj("id", str(p, "id"), "name", str(p, "name")));
            }
        } else {
            for (JsonObject c : cities()) {
                if (String.valueOf(num(c, "prefecture")).equals(id)) {
                    a.add(obj("id", str(c, "id"), "name", str(prefecture(num(c, "prefecture")), "name"), "city", str(c, "name")));
                }
            }
        }
        r.json(a);
    }

    // ---- shelters (v/3) ----

    static JsonObject place(JsonObject p, double distance) {
        JsonObject category = category(num(p, "category"));
        JsonArray additional = p.has("additional") ? p.getAsJsonArray("additional") : new JsonArray();
        return obj("id", str(p, "id"), "title", str(p, "title"),
                "latitude", str(p, "lat"), "longitude", str(p, "lng"), "altitude", str(p, "altitude"),
                "zipCode", str(p, "zipCode"), "address", str(p, "address"), "tel", str(p, "tel"),
                "fax", str(p, "fax"), "satelliteTel", str(p, "satelliteTel"),
                "facility", str(p, "facility"), "facilityType", str(category, "title"),
                "href", "https://api.kcv1.example/places/" + str(p, "id") + ".html",
                "storm_level", str(p, "storm_level"), "strom_level", str(p, "storm_level"),
                "tsunami_level", str(p, "tsunami_level"),
                "annotationId", str(category, "id"), "annotationImage", str(category, "key"),
                "equipment", str(p, "equipment"),
                "distance", distance < 0 ? "" : String.valueOf(Math.round(distance)),
                "additional", additional);
    }

    private static JsonObject placeResponse(List<JsonObject> places, String title, int nbResults, int page, int limit, int nearBy) {
        JsonArray sections = new JsonArray();
        if (!places.isEmpty()) {
            sections.add(obj("title", title, "results", arr(places)));
        }
        return obj("responseType", "shelterList", "nbResults", nbResults, "page", page, "limit", limit,
                "nearBy", String.valueOf(nearBy), "sections", sections);
    }

    private static void shelters(Req r, List<String> s, String base) throws Exception {
        // v/3/<kind>/<call>/...
        String kind = s.size() > 2 ? s.get(2) : "";
        String call = s.size() > 3 ? s.get(3) : "";
        if (kind.equals("local") && call.equals("index")) {
            areaList(r, s.subList(4, s.size()), base);
        } else if (kind.equals("shelter") && call.equals("index")) {
            shelterIndex(r, pairs(s, 4));
        } else if (kind.equals("shelter") && call.equals("search")) {
            shelterSearch(r, pairs(s, 4), base);
        } else if (kind.equals("shelter") && call.equals("detail")) {
            JsonObject p = find(places(), Integer.parseInt(s.get(4)));
            if (p == null) {
                r.fail(404, "no such shelter");
            } else {
                r.json(placeResponse(List.of(place(p, -1)), str(p, "title"), 1, 1, 1, 0));
            }
        } else {
            r.fail(404, "unknown v/3 call");
        }
    }

    /** lat/lng/rad(km)/limit/page and exclude or only category ids: the nearest first. */
    private static void shelterIndex(Req r, Map<String, String> p) throws Exception {
        double lat = parse(p.get("lat"));
        double lng = parse(p.get("lng"));
        int radius = Integer.parseInt(p.getOrDefault("rad", "1"));
        int limit = Math.max(1, Integer.parseInt(p.getOrDefault("limit", "50")));
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        boolean only = p.containsKey("only");
        Set<Integer> ids = new HashSet<>();
        for (String id : p.getOrDefault(only ? "only" : "exclude", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        List<double[]> matching = new ArrayList<>();
        List<JsonObject> all = places();
        for (int i = 0; i < all.size(); i++) {
            JsonObject place = all.get(i);
            if (ids.contains(num(place, "category")) == only) {
                matching.add(new double[]{meters(lat, lng, dbl(place, "lat"), dbl(place, "lng")), i});
            }
        }
        matching.sort(Comparator.comparingDouble(d -> d[0]));
        List<JsonObject> within = new ArrayList<>();
        for (double[] d : matching) {
            if (d[0] <= radius * 1000.0) {
                within.add(place(all.get((int) d[1]), d[0]));
            }
        }
        // None within the radius: suggest the radius that reaches the nearest one.
        int nearBy = within.isEmpty() && !matching.isEmpty() ? (int) Math.ceil(matching.get(0)[0] / 1000.0) : 0;
        int from = Math.min(within.size(), (page - 1) * limit);
        r.json(placeResponse(within.subList(from, Math.min(within.size(), from + limit)),
                "半径" + radius + "km以内", within.size(), page, limit, nearBy));
    }

    /** id (city or prefecture), keyword, optional shelter_sub_type_id, limit and page. */
    private static void shelterSearch(Req r, Map<String, String> p, String base) throws Exception {
        int area = Integer.parseInt(p.getOrDefault("id", "0"));
        String keyword = p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        int type = Integer.parseInt(p.getOrDefault("shelter_sub_type_id", "0"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places()) {
            JsonObject city = city(num(place, "city"));
            boolean inArea = num(city, "id") == area || num(city, "prefecture") == area;
            String text = (str(place, "title") + " " + str(place, "address") + " " + str(place, "facility")).toLowerCase(Locale.ROOT);
            if (inArea && text.contains(keyword) && (type == 0 || num(place, "category") == type)) {
                found.add(place);
            }
        }
        int limit = p.containsKey("limit") ? Math.max(1, Integer.parseInt(p.get("limit"))) : Math.max(1, found.size());
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        r.json(shelterRows(found, page, limit, base));
    }

    /** local/index/limit/L/page/N (prefectures), <pref>/limit/.. (cities), <pref>/<city>/limit/.. (shelters). */
    private static void areaList(Req r, List<String> s, String base) throws Exception {
        List<String> ids = new ArrayList<>();
        int i = 0;
        while (i < s.size() && !s.get(i).equals("limit") && !s.get(i).isEmpty()) {
            ids.add(s.get(i++));
        }
        Map<String, String> p = pairs(s, i);
        int limit = Math.max(1, Integer.parseInt(p.getOrDefault("limit", "50")));
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        List<Object[]> rows = new ArrayList<>(); // section title, row
        String type;
        if (ids.isEmpty()) {
            type = "prefectureList";
            for (JsonObject pref : list(data("places"), "prefectures")) {
                rows.add(new Object[]{str(pref, "region"), obj("id", num(pref, "id"), "title", str(pref, "name"),
                        "href", base + "/v/3/local/index/" + num(pref, "id"), "type", "prefecture")});
            }
        } else if (ids.size() == 1) {
            type = "cityList";
            JsonObject pref = prefecture(Integer.parseInt(ids.get(0)));
            if (pref == null) {
                r.fail(404, "no such prefecture");
                return;
            }
            for (JsonObject c : cities()) {
                if (num(c, "prefecture") == num(pref, "id")) {
                    rows.add(new Object[]{str(pref, "name"), obj("id", num(c, "id"), "title", str(c, "name"),
                            "href", base + "/v/3/local/index/" + num(pref, "id") + "/" + num(c, "id"), "type", "city")});
                }
            }
        } else {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject place : places()) {
                if (String.valueOf(num(place, "city")).equals(ids.get(1))) {
                    found.add(place);
                }
            }
            r.json(shelterRows(found, page, limit, base));
            return;
        }
        r.json(rowsResponse(type, rows, page, limit));
    }

    /** Shelter rows sectioned by category, in the category order of the data. */
    private static JsonObject shelterRows(List<JsonObject> found, int page, int limit, String base) {
        List<Object[]> rows = new ArrayList<>();
        for (JsonObject category : list(data("places"), "categories")) {
            for (JsonObject place : found) {
                if (num(place, "category") == num(category, "id")) {
                    rows.add(new Object[]{str(category, "title"), obj("id", num(place, "id"), "title", str(place, "title"),
                            "href", base + "/v/3/shelter/detail/" + num(place, "id"), "type", "shelter",
                            "shelter_sub_type_id", num(category, "id"),
                            "providingStatus", place.has("open") ? "開設中" : "未開設")});
                }
            }
        }
        return rowsResponse("shelterList", rows, page, limit);
    }

    private static JsonObject rowsResponse(String type, List<Object[]> rows, int page, int limit) {
        JsonArray sections = new JsonArray();
        JsonObject section = null;
        for (int i = (page - 1) * limit; i < rows.size() && i < page * limit; i++) {
            if (section == null || !str(section, "title").equals(rows.get(i)[0])) {
                section = obj("title", rows.get(i)[0], "results", new JsonArray());
                sections.add(section);
            }
            section.getAsJsonArray("results").add((JsonObject) rows.get(i)[1]);
        }
        return obj("responseType", type, "nbResults", rows.size(), "page", page, "limit", limit, "sections", sections);
    }

    // ---- area links and pages ----

    private static void areaLinks(Req r, List<String> s) throws Exception {
        // area-api/link/v/1/prefecture/P/city[/C]
        Map<String, String> p = pairs(s, 4);
        JsonArray a = new JsonArray();
        for (JsonObject pref : list(data("places"), "prefectures")) {
            if (str(pref, "name").equals(p.get("prefecture"))) {
                a.add(obj("name", str(pref, "name"), "url", "https://" + r.host + "/area/" + num(pref, "id") + ".html"));
                JsonObject city = city(str(pref, "name"), p.getOrDefault("city", ""));
                if (city != null) {
                    a.add(obj("name", str(city, "name"), "url", "https://" + r.host + "/area/" + num(city, "id") + ".html"));
                }
            }
        }
        r.json(a);
    }

    private static void page(Req r, String kind, String id) throws Exception {
        StringBuilder body = new StringBuilder();
        if (kind.equals("commons")) {
            for (JsonObject item : commonsItems()) {
                if (str(item, "id").equals(id)) {
                    r.html(str(item, "title"), "<p>" + escape(str(item, "time")) + "</p><p>" + escape(str(item, "body"))
                            + "</p><pre>" + escape(str(item, "detail")) + "</pre>");
                    return;
                }
            }
        } else if (kind.equals("places")) {
            JsonObject p = find(places(), Integer.parseInt(id));
            if (p != null) {
                r.html(str(p, "title"), "<p>" + escape(str(category(num(p, "category")), "title")) + "</p><p>〒" + escape(str(p, "zipCode"))
                        + " " + escape(str(p, "address")) + "</p><p>" + escape(str(p, "tel")) + "</p><p>" + escape(str(p, "equipment")) + "</p>");
                return;
            }
        } else {
            int areaId = Integer.parseInt(id);
            JsonObject pref = prefecture(areaId);
            JsonObject city = city(areaId);
            for (JsonObject c : cities()) {
                if (pref != null && num(c, "prefecture") == areaId) {
                    body.append("<li>").append(escape(str(c, "name"))).append("</li>");
                }
            }
            for (JsonObject place : places()) {
                if (city != null && num(place, "city") == areaId) {
                    body.append("<li>").append(escape(str(place, "title"))).append("（").append(escape(str(category(num(place, "category")), "title"))).append("）</li>");
                }
            }
            if (pref != null || city != null) {
                r.html((pref != null ? str(pref, "name") : str(city, "name")) + "の防災情報", "<ul>" + body + "</ul>");
                return;
            }
        }
        r.fail(404, "no such page");
    }

    private static void webPage(Req r, String name, String lang) throws Exception {
        JsonObject page = data("pages").getAsJsonObject(name);
        JsonObject text = page.has(lang) ? page.getAsJsonObject(lang) : page.getAsJsonObject("en");
        StringBuilder links = new StringBuilder();
        for (JsonObject link : list(text, "links")) {
            links.append("<li><a href=\"").append(escape(str(link, "href"))).append("\">").append(escape(str(link, "text"))).append("</a></li>");
        }
        r.html(str(text, "title"), "<p>" + escape(str(text, "body")) + "</p>" + (links.length() > 0 ? "<ul>" + links + "</ul>" : ""));
    }

    // ---- hazards ----

    private static List<JsonObject> zones() {
        return list(data("hazard"), "zones");
    }

    /** An octagon around the zone's circle, as GeoJSON coordinates [lng, lat]. */
    private static JsonArray ring(JsonObject zone) {
        JsonArray ring = new JsonArray();
        double lat = dbl(zone, "lat");
        double lng = dbl(zone, "lng");
        double radius = dbl(zone, "radius");
        for (int i = 0; i <= 8; i++) {
            double angle = Math.PI * 2 * (i % 8) / 8;
            JsonArray point = new JsonArray();
            point.add(lng + radius * Math.sin(angle) / (111320 * Math.cos(Math.toRadians(lat))));
            point.add(lat + radius * Math.cos(angle) / 110540);
            ring.add(point);
        }
        return ring;
    }

    private static void hazard(Req r, List<String> s) throws Exception {
        double lat = parse(s.get(1));
        double lng = parse(s.get(2));
        JsonArray features = new JsonArray();
        for (JsonObject zone : zones()) {
            boolean listed = str(zone, "type").equals("inundation") || str(zone, "type").equals("landslide_warning");
            if (listed && meters(lat, lng, dbl(zone, "lat"), dbl(zone, "lng")) <= dbl(zone, "radius")) {
                JsonObject properties = new JsonObject();
                for (Map.Entry<String, JsonElement> e : zone.entrySet()) {
                    if (e.getKey().equals("type") || e.getKey().equals("name") || e.getKey().startsWith("A3")) {
                        properties.add(e.getKey(), e.getValue());
                    }
                }
                JsonArray coordinates = new JsonArray();
                coordinates.add(ring(zone));
                features.add(obj("type", "Feature", "geometry", obj("type", "Polygon", "coordinates", coordinates), "properties", properties));
            }
        }
        r.json(obj("type", "FeatureCollection", "features", features));
    }

    /** maps/<mode>/<z>/<x>/<y>.png: tinted where a zone of that kind meets the tile, clear elsewhere. */
    private static void hazardTile(Req r, List<String> s) throws Exception {
        String mode = s.get(1);
        int z = Integer.parseInt(s.get(2));
        int x = Integer.parseInt(s.get(3));
        int y = Integer.parseInt(s.get(4).replace(".png", ""));
        double n = Math.pow(2, z);
        double west = x / n * 360 - 180;
        double east = (x + 1) / n * 360 - 180;
        double north = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
        double south = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + 1) / n))));
        boolean covered = false;
        for (JsonObject zone : zones()) {
            double lat = Math.max(south, Math.min(north, dbl(zone, "lat")));
            double lng = Math.max(west, Math.min(east, dbl(zone, "lng")));
            covered |= str(zone, "type").equals(mode) && meters(lat, lng, dbl(zone, "lat"), dbl(zone, "lng")) <= dbl(zone, "radius");
        }
        Color tint = StandIn.colour(mode, 0.8f, 0.9f);
        Color background = covered ? new Color(tint.getRed(), tint.getGreen(), tint.getBlue(), 110) : new Color(0, 0, 0, 0);
        r.png(StandIn.image(256, 256, background, null, "png"));
    }
}
