// Stand-in for the ticket backend's fare engine: prices the app's OrderTicket JSON from
// data/tariff.json (zones, traveller types, additions, add-on and excursion tickets) and from the
// events of data/events.json (event tickets).
package dk.oblarel.ntapp.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Fares {
    // The app's TicketType values
    static final int ADULT = 1, ADDITIONAL = 4, BIKE = 7, CHILD = 8, NIGHT = 9, SENIOR = 10, UNDER12 = 11,
            DOG = 12, EVENT = 30, EXCURSION = 1000;

    /** One priced row: a traveller type, an addition or an event price. */
    static final class Line {
        int type, qty;
        Integer sub;
        double amount;
        String name, text;
    }

    /** The priced order: rows, totals, validity, route and the messages to show. */
    static final class Quote {
        final List<Line> lines = new ArrayList<>();
        final List<Map<String, String>> messages = new ArrayList<>();
        double standard, app, web;
        int zones;
        String title, fromName = "", toName = "", fromXY, toXY;
        Instant from, to;
        JsonElement extra;
    }

    private final JsonObject t;
    private final BackendStub stub;

    Fares(JsonObject tariff, BackendStub stub) {
        this.t = tariff;
        this.stub = stub;
    }

    Quote quote(JsonObject o, Instant now) {
        Quote q = new Quote();
        String lang = "en".equals(str(o, "language")) ? "en" : "da";
        JsonObject base = obj(o, "baseTicket"), add = obj(o, "additionalTicket"), exc = obj(o, "excursionTicket"),
                ev = obj(o, "eventTickets");
        double disc = num(t.getAsJsonObject("discountPercent"), "app");
        if (ev != null) {
            event(q, ev, lang, now);
        } else if (exc != null) {
            JsonObject x = t.getAsJsonObject("excursion");
            int n = (int) num(exc, "quantity"), max = (int) num(x, "maxQuantity");
            if (n > max) {
                message(q, "excursionMax", lang);
                n = max;
            }
            q.title = name("1000", lang);
            q.from = start(exc, now);
            q.to = q.from.plus(Duration.ofHours((long) num(x, "hours")));
            line(q, EXCURSION, null, n, num(x, "price"), lang);
        } else {
            JsonObject row = row(zones(q, base, lang));
            q.from = start(base, now);
            q.to = q.from.plus(Duration.ofMinutes((long) num(row, "minutes")));
            JsonObject p = row.getAsJsonObject("prices");
            if (add != null) {
                int a = (int) num(add, "adultQuantity"), c = (int) num(add, "childSeniorQuantity");
                q.title = name(a + c > 0 ? "additional" : "addition", lang);
                line(q, ADDITIONAL, ADULT, a, num(p, "" + ADULT), lang);
                line(q, ADDITIONAL, CHILD, c, num(p, "" + CHILD), lang);
            } else {
                q.title = name("trip", lang);
                int grown = (int) (num(o, "adultQuantity") + num(o, "seniorQuantity")), small = (int) num(o, "childrenUnder12Quantity");
                int free = Math.min(small, grown * (int) num(t, "freeChildrenUnder12PerAdult"));
                if (free > 0) message(q, "under12Free", lang);
                line(q, ADULT, null, (int) num(o, "adultQuantity"), num(p, "" + ADULT), lang);
                line(q, CHILD, null, (int) num(o, "childrenQuantity"), num(p, "" + CHILD), lang);
                line(q, SENIOR, null, (int) num(o, "seniorQuantity"), num(p, "" + SENIOR), lang);
                line(q, UNDER12, null, small, small == 0 ? 0 : num(p, "" + UNDER12) * (small - free) / small, lang);
            }
            line(q, BIKE, null, (int) num(o, "bikeTicketQuantity"), num(p, "" + BIKE), lang);
            line(q, DOG, null, (int) num(o, "dogTicketQuantity"), num(p, "" + DOG), lang);
            line(q, NIGHT, null, (int) num(o, "nightTicketQuantity"), num(p, "" + NIGHT), lang);
            JsonArray night = t.getAsJsonArray("nightHours");
            int hour = q.from.atZone(BackendStub.CPH).getHour();
            if (num(o, "nightTicketQuantity") > 0 && (hour < night.get(0).getAsInt() || hour >= night.get(1).getAsInt())) {
                message(q, "night", lang);
            }
            if (q.lines.isEmpty()) message(q, "noTravellers", lang);
        }
        for (Line l : q.lines) {
            q.standard += l.amount;
            l.amount = round(l.amount * (100 - disc) / 100);
            q.app += l.amount;
        }
        q.app = round(q.app);
        q.web = round(q.standard * (100 - num(t.getAsJsonObject("discountPercent"), "web")) / 100);
        return q;
    }

    private void event(Quote q, JsonObject p, String lang, Instant now) {
        JsonObject e = stub.event(str(p, "id"));
        if (e == null || !e.get("showpurchase").getAsBoolean()) {
            message(q, e == null ? "unknownEvent" : "eventClosed", lang);
            return;
        }
        q.title = str(e, "title");
        q.extra = e.get("extraTicket");
        String fixed = str(e, "predetermineddatetime");
        q.from = fixed.isEmpty() ? start(p, now) : Instant.parse(fixed);
        if (e.get("usestandardprice").getAsBoolean()) {
            Line l = line(q, EVENT, null, (int) num(p, "standardQuantity"), num(e, "price"), lang);
            if (l != null) l.text = q.title;
        } else {
            JsonArray prices = e.getAsJsonArray("prices"), n = p.has("quantities") && p.get("quantities").isJsonArray()
                    ? p.getAsJsonArray("quantities") : new JsonArray();
            for (int i = 0; i < n.size() && i < prices.size(); i++) {
                JsonObject pr = prices.get(i).getAsJsonObject();
                Line l = line(q, EVENT, null, n.get(i).getAsInt(), num(pr, "price"), lang);
                if (l != null) l.text = str(pr, "name");
            }
        }
        if (q.lines.isEmpty()) message(q, "noTravellers", lang);
        // The ticket lasts to the end of the validity range or usage window holding its start
        JsonArray ranges = e.has("extendedvalidityranges") ? e.getAsJsonArray("extendedvalidityranges") : new JsonArray();
        for (JsonElement r : ranges) {
            Instant s = Instant.parse(str(r.getAsJsonObject(), "Start")), end = Instant.parse(str(r.getAsJsonObject(), "End"));
            if (!q.from.isBefore(s) && !q.from.isAfter(end)) q.to = end;
        }
        String usageEnd = str(e, "usageendtime");
        if (q.to == null && !usageEnd.isEmpty() && Instant.parse(usageEnd).isAfter(q.from)) q.to = Instant.parse(usageEnd);
        if (q.to == null) q.to = q.from.plus(Duration.ofDays(1));
    }

    /** Zone count from the distance between origin and destination, else from numberOfZones. */
    private int zones(Quote q, JsonObject b, String lang) {
        int min = (int) num(t, "minZones"), max = (int) num(t, "maxZones"), z = min;
        if (b != null) {
            q.fromName = str(b, "originCoordName");
            q.toName = str(b, "destinationCoordName");
            double[] a = xy(b, "origin"), d = xy(b, "destination");
            q.fromXY = a == null ? null : a[0] + "," + a[1];
            q.toXY = d == null ? null : d[0] + "," + d[1];
            if (a != null && d != null) {
                z = (int) Math.ceil(km(a, d) / num(t, "kmPerZone"));
            } else if (num(b, "numberOfZones") > 0) {
                z = (int) num(b, "numberOfZones");
            }
        }
        z = Math.max(min, z);
        if (z > max) {
            message(q, "zonesCapped", lang);
            z = max;
        }
        return q.zones = z;
    }

    private JsonObject row(int zones) {
        JsonObject best = null;
        for (JsonElement r : t.getAsJsonArray("zones")) {
            if (num(r.getAsJsonObject(), "zones") <= zones) best = r.getAsJsonObject();
        }
        return best;
    }

    private Line line(Quote q, int type, Integer sub, int qty, double unit, String lang) {
        if (qty <= 0) return null;
        Line l = new Line();
        l.type = type;
        l.sub = sub;
        l.qty = qty;
        l.amount = qty * unit;
        l.name = name("" + (sub == null ? type : sub), lang);
        q.lines.add(l);
        return l;
    }

    private void message(Quote q, String code, String lang) {
        JsonObject m = t.getAsJsonObject("messages");
        if (!m.has(code)) return;
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("code", code);
        msg.put("message", str(m.getAsJsonObject(code), lang));
        q.messages.add(msg);
    }

    private String name(String key, String lang) {
        JsonObject n = t.getAsJsonObject("names");
        return n.has(key) ? str(n.getAsJsonObject(key), lang) : key;
    }

    /** The start time: now when added as now, else the sent time (UTC with Z, local without). */
    private static Instant start(JsonObject o, Instant now) {
        String s = str(o, "ticketStartTime");
        if (s.isEmpty() || str(o, "addedAsNow").equals("true")) return now;
        return s.endsWith("Z") ? Instant.parse(s) : LocalDateTime.parse(s).atZone(BackendStub.CPH).toInstant();
    }

    /** {longitude, latitude} in degrees from the micro-degree strings, or null when empty. */
    private static double[] xy(JsonObject b, String prefix) {
        String x = str(b, prefix + "CoordX"), y = str(b, prefix + "CoordY");
        return x.isEmpty() || y.isEmpty() ? null : new double[]{Double.parseDouble(x) / 1e6, Double.parseDouble(y) / 1e6};
    }

    static double km(double[] a, double[] b) {
        double p1 = Math.toRadians(a[1]), p2 = Math.toRadians(b[1]);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static double num(JsonObject o, String k) {
        String s = str(o, k);
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }
}
