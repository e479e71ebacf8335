/*
 * Stand-in for the outside services the app calls: Google Maps (elevation, directions as a
 * three-step route between the two points, static map, reverse geocode), GSI (elevation over plain
 * http, base tiles), Person Finder (PFIF 1.4 search over the records it stores; the write API
 * stores what it is sent; photos are plain images), the translation endpoint (each text marked with the target language)
 * and the log collector (stored). Elevations come from the altitudes and samples of places.json,
 * Person Finder's first records from persons.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import static standin.StandIn.Req;
import static standin.StandIn.data;
import static standin.StandIn.dbl;
import static standin.StandIn.escape;
import static standin.StandIn.list;
import static standin.StandIn.meters;
import static standin.StandIn.num;
import static standin.StandIn.obj;
import static standin.StandIn.parse;
import static standin.StandIn.str;

final class Outside {

    private Outside() {
    }

    // ---- elevation ----

    /** Metres above sea level by inverse-distance weighting of the four nearest samples; NaN at sea. */
    static double elevation(double lat, double lng) {
        List<double[]> samples = new ArrayList<>(); // distance, elevation, sea
        for (JsonObject p : Own.places()) {
            samples.add(new double[]{meters(lat, lng, dbl(p, "lat"), dbl(p, "lng")), parse(str(p, "altitude", "0")), 0});
        }
        for (JsonObject c : Own.cities()) {
            samples.add(new double[]{meters(lat, lng, dbl(c, "lat"), dbl(c, "lng")), num(c, "elevation"), 0});
        }
        for (JsonObject s : list(data("places"), "elevation_samples")) {
            boolean sea = s.has("sea");
            samples.add(new double[]{meters(lat, lng, dbl(s, "lat"), dbl(s, "lng")), sea ? 0 : num(s, "elevation"), sea ? 1 : 0});
        }
        samples.sort(Comparator.comparingDouble(s -> s[0]));
        if (samples.get(0)[2] == 1) {
            return Double.NaN;
        }
        double weights = 0;
        double sum = 0;
        for (int i = 0; i < 4 && i < samples.size(); i++) {
            double w = 1 / Math.pow(Math.max(samples.get(i)[0], 1), 2);
            weights += w;
            sum += w * samples.get(i)[1];
        }
        return Math.round(sum / weights * 10) / 10.0;
    }

    static void gsi(Req r) throws Exception {
        if (r.path.endsWith("/getelevation.php")) {
            double e = elevation(parse(r.query.get("lat")), parse(r.query.get("lon")));
            if (Double.isNaN(e)) {
                r.json(obj("elevation", "-----", "hsrc", "-----"));
            } else {
                r.json(obj("elevation", e, "hsrc", "5m（レーザ）"));
            }
        } else if (r.seg(0).equals("xyz") && r.seg.size() == 5) {
            // xyz/<mode>/<z>/<x>/<y>.<png|jpg>: the mode's colour with a square of the tile's own.
            String mode = r.seg(1);
            String y = r.seg(4);
            String format = y.endsWith(".jpg") ? "jpg" : "png";
            r.send(200, format.equals("jpg") ? "image/jpeg" : "image/png", StandIn.image(256, 256, StandIn.colour(mode, 0.25f, 0.95f),
                    StandIn.colour(mode + "/" + r.seg(2) + "/" + r.seg(3) + "/" + y, 0.6f, 0.8f), format));
        }
    }

    // ---- Google Maps ----

    static void google(Req r) throws Exception {
        if (r.path.endsWith("/elevation/json")) {
            JsonArray results = new JsonArray();
            for (String location : r.query.getOrDefault("locations", "").split("\\|")) {
                String[] ll = location.split(",");
                double e = elevation(parse(ll[0]), parse(ll[1]));
                results.add(obj("elevation", Double.isNaN(e) ? -5.0 : e, "location", obj("lat", parse(ll[0]), "lng", parse(ll[1])),
                        "resolution", 9.5));
            }
            r.json(obj("results", results, "status", "OK"));
        } else if (r.path.endsWith("/directions/json")) {
            directions(r);
        } else if (r.path.endsWith("/staticmap")) {
            String[] size = r.query.getOrDefault("size", "184x184").split("x");
            r.png(StandIn.image(Integer.parseInt(size[0]), Integer.parseInt(size[1]), StandIn.colour(r.query.getOrDefault("center", ""), 0.2f, 0.95f),
                    new Color(0xD32F2F), "png"));
        } else if (r.path.endsWith("/geocode/json")) {
            geocode(r);
        }
    }

    private static String placeName(double lat, double lng) {
        JsonObject city = Own.nearestCity(lat, lng);
        return str(Own.prefecture(num(city, "prefecture")), "name") + str(city, "name");
    }

    private static void geocode(Req r) throws Exception {
        double lat;
        double lng;
        if (r.query.containsKey("latlng")) {
            String[] ll = r.query.get("latlng").split(",");
            lat = parse(ll[0]);
            lng = parse(ll[1]);
        } else {
            JsonObject found = null;
            String address = r.query.getOrDefault("address", "");
            List<JsonObject> entries = new ArrayList<>(Own.places());
            entries.addAll(Own.cities());
            for (JsonObject o : entries) {
                if (found == null && (address.contains(str(o, "title", "\u0000")) || address.contains(str(o, "name", "\u0000")))) {
                    found = o;
                }
            }
            if (found == null) {
                r.json(obj("results", new JsonArray(), "status", "ZERO_RESULTS"));
                return;
            }
            lat = dbl(found, "lat");
            lng = dbl(found, "lng");
        }
        JsonObject city = Own.nearestCity(lat, lng);
        String prefecture = str(Own.prefecture(num(city, "prefecture")), "name");
        JsonArray components = new JsonArray();
        components.add(obj("long_name", str(city, "name"), "short_name", str(city, "name"), "types", types("locality", "political")));
        components.add(obj("long_name", prefecture, "short_name", prefecture, "types", types("administrative_area_level_1", "political")));
        components.add(obj("long_name", "日本", "short_name", "JP", "types", types("country", "political")));
        JsonArray results = new JsonArray();
        results.add(obj("address_components", components, "formatted_address", "日本、" + prefecture + str(city, "name"),
                "geometry", obj("location", obj("lat", lat, "lng", lng), "location_type", "APPROXIMATE"),
                "types", types("locality", "political")));
        r.json(obj("results", results, "status", "OK"));
    }

    private static JsonArray types(String... types) {
        JsonArray a = new JsonArray();
        for (String t : types) {
            a.add(t);
        }
        return a;
    }

    /**
     * Three legs at right angles from origin to destination (half the north-south way, the east-west
     * way, the rest of the north-south way), each a step; straight thirds when the two points share
     * a latitude or longitude.
     */
    private static void directions(Req r) throws Exception {
        String[] o = r.query.getOrDefault("origin", "").split(",");
        String[] d = r.query.getOrDefault("destination", "").split(",");
        if (o.length != 2 || d.length != 2) {
            r.json(obj("status", "INVALID_REQUEST", "routes", new JsonArray()));
            return;
        }
        double[] from = {parse(o[0]), parse(o[1])};
        double[] to = {parse(d[0]), parse(d[1])};
        if (Double.isNaN(elevation(from[0], from[1])) || Double.isNaN(elevation(to[0], to[1]))) {
            // No road leads to or from the sea.
            r.json(obj("status", "ZERO_RESULTS", "routes", new JsonArray()));
            return;
        }
        boolean walking = !"driving".equals(r.query.get("mode"));
        double metresPerSecond = walking ? 80 / 60.0 : 500 / 60.0;
        double[] first = {(from[0] + to[0]) / 2, from[1]};
        double[] second = {first[0], to[1]};
        if (meters(from[0], from[1], first[0], first[1]) < 1 || meters(first[0], first[1], second[0], second[1]) < 1) {
            first = new double[]{from[0] + (to[0] - from[0]) / 3, from[1] + (to[1] - from[1]) / 3};
            second = new double[]{from[0] + (to[0] - from[0]) * 2 / 3, from[1] + (to[1] - from[1]) * 2 / 3};
        }
        List<double[][]> legs = new ArrayList<>();
        legs.add(new double[][]{from, first});
        legs.add(new double[][]{first, second});
        legs.add(new double[][]{second, to});
        JsonArray steps = new JsonArray();
        List<double[]> all = new ArrayList<>();
        double distance = 0;
        String previous = null;
        for (double[][] leg : legs) {
            double metres = meters(leg[0][0], leg[0][1], leg[1][0], leg[1][1]);
            distance += metres;
            List<double[]> points = new ArrayList<>();
            for (int i = 0; i <= 4; i++) {
                points.add(new double[]{leg[0][0] + (leg[1][0] - leg[0][0]) * i / 4, leg[0][1] + (leg[1][1] - leg[0][1]) * i / 4});
            }
            all.addAll(points);
            String heading = Math.abs(leg[1][0] - leg[0][0]) * 111 > Math.abs(leg[1][1] - leg[0][1]) * 91
                    ? (leg[1][0] > leg[0][0] ? "北" : "南") : (leg[1][1] > leg[0][1] ? "東" : "西");
            String instruction = previous == null || previous.equals(heading) ? "<b>" + heading + "</b>に進む"
                    : "<b>" + (turnsRight(previous, heading) ? "右" : "左") + "</b>に曲がり、<b>" + heading + "</b>に進む";
            JsonObject step = obj("distance", textValue(metres, true), "duration", textValue(metres / metresPerSecond, false),
                    "start_location", latLng(leg[0]), "end_location", latLng(leg[1]), "html_instructions", instruction,
                    "polyline", obj("points", encode(points)), "travel_mode", walking ? "WALKING" : "DRIVING");
            if (previous != null && !previous.equals(heading)) {
                step.addProperty("maneuver", turnsRight(previous, heading) ? "turn-right" : "turn-left");
            }
            steps.add(step);
            previous = heading;
        }
        JsonObject leg = obj("distance", textValue(distance, true), "duration", textValue(distance / metresPerSecond, false),
                "start_address", "日本、" + placeName(from[0], from[1]), "end_address", "日本、" + placeName(to[0], to[1]),
                "start_location", latLng(from), "end_location", latLng(to), "steps", steps);
        JsonArray legsJson = new JsonArray();
        legsJson.add(leg);
        JsonObject route = obj("summary", placeName(to[0], to[1]), "legs", legsJson, "overview_polyline", obj("points", encode(all)),
                "bounds", obj("northeast", latLng(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}),
                        "southwest", latLng(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])})),
                "copyrights", "stand-in", "warnings", new JsonArray(), "waypoint_order", new JsonArray());
        JsonArray routes = new JsonArray();
        routes.add(route);
        r.json(obj("status", "OK", "routes", routes));
    }

    private static boolean turnsRight(String from, String to) {
        return "北東南西".indexOf(to) == ("北東南西".indexOf(from) + 1) % 4;
    }

    private static JsonObject latLng(double[] p) {
        return obj("lat", p[0], "lng", p[1]);
    }

    private static JsonObject textValue(double value, boolean metres) {
        long v = Math.round(value);
        String text;
        if (metres) {
            text = v < 1000 ? v + " m" : String.format(Locale.ROOT, "%.1f km", v / 1000.0);
        } else {
            long minutes = Math.max(1, (v + 59) / 60);
            text = minutes < 60 ? minutes + "分" : minutes / 60 + "時間" + minutes % 60 + "分";
        }
        return obj("text", text, "value", v);
    }

    /** Google's encoded polyline format. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    // ---- Person Finder ----

    private static final String PFIF = "http://zesty.ca/pfif/1.4";
    private static final List<String> PERSON_FIELDS = Arrays.asList("person_record_id", "entry_date", "expiry_date",
            "author_name", "author_email", "author_phone", "source_name", "source_date", "source_url", "full_name",
            "given_name", "family_name", "alternate_names", "description", "sex", "date_of_birth", "age", "home_street",
            "home_neighborhood", "home_city", "home_state", "home_postal_code", "home_country", "photo_url", "profile_urls");
    private static final List<String> NOTE_FIELDS = Arrays.asList("note_record_id", "person_record_id",
            "linked_person_record_id", "entry_date", "author_name", "author_email", "author_phone", "source_date",
            "author_made_contact", "status", "email_of_found_person", "phone_of_found_person", "last_known_location",
            "text", "photo_url");

    private static String utc(ZonedDateTime time) {
        return StandIn.format(time.withZoneSameInstant(ZoneOffset.UTC), "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /** The stored records (the data file's first, with dates from now, until some are posted). */
    private static JsonArray persons() {
        if (System.getProperty("standin.persons") == null) {
            JsonArray seeded = new JsonArray();
            ZonedDateTime now = StandIn.now();
            for (JsonObject p : list(data("persons"), "persons")) {
                JsonObject person = p.deepCopy();
                person.remove("hours_ago");
                person.addProperty("entry_date", utc(now.minusHours(num(p, "hours_ago"))));
                person.addProperty("source_date", utc(now.minusHours(num(p, "hours_ago"))));
                person.addProperty("expiry_date", utc(now.plusDays(30)));
                JsonArray notes = new JsonArray();
                for (JsonObject n : list(p, "notes")) {
                    String date = utc(now.minusHours(num(n, "hours_ago")));
                    notes.add(obj("note_record_id", str(p, "person_record_id") + "-note-" + date,
                            "person_record_id", str(p, "person_record_id"), "entry_date", date, "source_date", date,
                            "last_known_location", str(n, "last_known_location"), "text", str(n, "text")));
                }
                person.add("notes", notes);
                seeded.add(person);
            }
            StandIn.store("standin.persons", seeded);
        }
        return StandIn.recalled("standin.persons");
    }

    static void personFinder(Req r) throws Exception {
        boolean search = r.path.equals("/personfinder/japan/api/search");
        boolean write = r.path.equals("/personfinder/japan/api/write");
        if (r.path.equals("/personfinder/japan/photo")) {
            r.png(StandIn.image(96, 96, StandIn.colour(r.query.getOrDefault("id", ""), 0.3f, 0.9f), null, "png"));
            return;
        }
        if (!search && !write) {
            r.html("Person Finder", "<p>" + escape(r.path) + "</p>");
            return;
        }
        if (!str(data("persons"), "key").equals(r.query.get("key"))) {
            r.send(403, "text/plain", "invalid key");
            return;
        }
        if (search) {
            personSearch(r);
            return;
        }
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(r.body));
        } catch (Exception e) {
            r.send(400, "text/plain", "unparsable PFIF: " + e.getMessage());
            return;
        }
        int persons = 0;
        int notes = 0;
        synchronized (System.getProperties()) {
            JsonArray stored = persons();
            String now = utc(StandIn.now());
            NodeList list = document.getElementsByTagNameNS(PFIF, "person");
            for (int i = 0; i < list.getLength(); i++) {
                JsonObject sent = fields((Element) list.item(i), "note");
                String id = str(sent, "person_record_id");
                if (id.isEmpty()) {
                    continue;
                }
                JsonObject person = null;
                for (JsonElement e : stored) {
                    if (str(e.getAsJsonObject(), "person_record_id").equals(id)) {
                        person = e.getAsJsonObject();
                    }
                }
                JsonArray kept = person == null ? new JsonArray() : person.getAsJsonArray("notes");
                if (person == null) {
                    person = new JsonObject();
                    stored.add(person);
                }
                for (String key : new ArrayList<>(person.keySet())) {
                    person.remove(key);
                }
                for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
                    person.add(e.getKey(), e.getValue());
                }
                person.addProperty("entry_date", now);
                person.add("notes", kept);
                persons++;
                NodeList noteNodes = ((Element) list.item(i)).getElementsByTagNameNS(PFIF, "note");
                for (int j = 0; j < noteNodes.getLength(); j++) {
                    JsonObject note = fields((Element) noteNodes.item(j), null);
                    boolean known = false;
                    for (JsonElement n : kept) {
                        known |= str(n.getAsJsonObject(), "note_record_id").equals(str(note, "note_record_id"));
                    }
                    if (!known && !str(note, "note_record_id").isEmpty()) {
                        note.addProperty("person_record_id", id);
                        note.addProperty("entry_date", now);
                        kept.add(note);
                        notes++;
                    }
                }
            }
            StandIn.store("standin.persons", stored);
        }
        r.send(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<status:status xmlns:status=\"http://zesty.ca/pfif/1.4/status\">"
                + written("pfif:person", persons) + written("pfif:note", notes) + "</status:status>\n");
    }

    private static String written(String type, int count) {
        return "<status:write><status:record_type>" + type + "</status:record_type><status:parsed>" + count
                + "</status:parsed><status:written>" + count + "</status:written><status:skipped></status:skipped></status:write>";
    }

    /** The non-empty child elements of a PFIF record, by local name, leaving out `skip`. */
    private static JsonObject fields(Element record, String skip) {
        JsonObject o = new JsonObject();
        for (Node n = record.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && !n.getLocalName().equals(skip) && !n.getTextContent().trim().isEmpty()) {
                o.addProperty(n.getLocalName(), n.getTextContent().trim());
            }
        }
        return o;
    }

    /** q: every word in a name field (case-insensitive); unexpired records; skip and max_results. */
    private static void personSearch(Req r) throws Exception {
        String[] words = r.query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("[\\s\u3000]+");
        int skip = Integer.parseInt(r.query.getOrDefault("skip", "0"));
        int max = Integer.parseInt(r.query.getOrDefault("max_results", "100"));
        String now = utc(StandIn.now());
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : persons()) {
            JsonObject p = e.getAsJsonObject();
            String names = (str(p, "full_name") + " " + str(p, "given_name") + " " + str(p, "family_name") + " "
                    + str(p, "alternate_names")).toLowerCase(Locale.ROOT);
            boolean all = !words[0].isEmpty();
            for (String word : words) {
                all &= names.contains(word);
            }
            if (all && (str(p, "expiry_date").isEmpty() || str(p, "expiry_date").compareTo(now) > 0)) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparing((JsonObject p) -> str(p, "entry_date")).reversed());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pfif:pfif xmlns:pfif=\"" + PFIF + "\">\n");
        for (int i = skip; i < found.size() && i < skip + max; i++) {
            JsonObject p = found.get(i);
            xml.append("  <pfif:person>\n");
            append(xml, p, PERSON_FIELDS, "    ");
            List<JsonObject> notes = list(p, "notes");
            notes.sort(Comparator.comparing((JsonObject n) -> str(n, "entry_date")));
            for (JsonObject n : notes) {
                xml.append("    <pfif:note>\n");
                append(xml, n, NOTE_FIELDS, "      ");
                xml.append("    </pfif:note>\n");
            }
            xml.append("  </pfif:person>\n");
        }
        r.send(200, "application/xml", xml.append("</pfif:pfif>\n").toString());
    }

    private static void append(StringBuilder xml, JsonObject record, List<String> fields, String indent) {
        for (String field : fields) {
            if (!str(record, field).isEmpty()) {
                xml.append(indent).append("<pfif:").append(field).append('>').append(escape(str(record, field)))
                        .append("</pfif:").append(field).append(">\n");
            }
        }
    }

    // ---- translation and log ----

    /** POST translate?from=&to= with [{"Text":..}] → [{"translations":[{"text":"[to] ..","to":..}]}], same order. */
    static void translate(Req r) throws Exception {
        String to = r.query.get("to");
        if (!"POST".equals(r.method) || to == null || to.isEmpty()) {
            r.json(400, obj("error", obj("code", 400036, "message", "The target language is not valid.")));
            return;
        }
        JsonArray answer = new JsonArray();
        for (JsonElement e : JsonParser.parseString(r.text()).getAsJsonArray()) {
            JsonArray translations = new JsonArray();
            translations.add(obj("text", "[" + to + "] " + str(e.getAsJsonObject(), "Text"), "to", to));
            answer.add(obj("translations", translations));
        }
        r.json(answer);
    }

    /** POST /<tag> stores the body (a form's json= field decoded); GET / lists what was stored. */
    static void log(Req r) throws Exception {
        if (!"POST".equals(r.method)) {
            r.json(StandIn.recalled("standin.logs"));
            return;
        }
        String body = r.text();
        Map<String, String> form = StandIn.form(body);
        if (body.startsWith("json=") && form.containsKey("json")) {
            body = form.get("json");
        }
        StandIn.remember("standin.logs", obj("tag", r.path.substring(1), "body", body), 200);
        r.send(200, "text/plain", "");
    }
}
