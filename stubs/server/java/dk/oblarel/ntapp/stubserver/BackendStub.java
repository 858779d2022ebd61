// Stands in for the three outside servers the app calls, on one loopback port:
//   /api/      the app backend: token, bus stops, prices, orders, tickets, terms, newsletter, events
//   /rest.exe/ the journey planner's location search (Basic auth)
//   /version/  the version file ForcedUpdater reads
//   /travel-guarantee  the page that the About screen links to
// and for the billing service's pages: /pay/ (card) and /apppay/ (phone payment app). Billing
// never captures a payment: an order counts as paid only when test code sets StubOrder.paid.
// Data is read at start from stubs/server/data (relative to the working directory); orders live
// in memory.
package dk.oblarel.ntapp.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStub {
    static final String CLIENT_ID = "ntapp-android", CLIENT_SECRET = "stub-secret", NULL_GUID = "00000000-0000-0000-0000-000000000000";
    static final String PLANNER_AUTH = "Basic " + Base64.getEncoder().encodeToString("ntapp:stubpass".getBytes(UTF_8));
    static final long TOKEN_SECONDS = 3600, REFRESH_DAYS = 30, PAYMENT_TIMEOUT_MS = 15 * 60_000;
    static final ZoneId CPH = ZoneId.of("Europe/Copenhagen");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    static final Pattern NOW = Pattern.compile("now(?:([+-]\\d+)([dh]))?(?:@(\\d\\d):(\\d\\d))?"),
            PAY = Pattern.compile("/(pay|apppay)/(\\d+)(?:/(continue|cancel))?"),
            LEGAL = Pattern.compile("(terms|cookie)/([a-z]{2})/current"),
            EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]{2,}");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Orders by id. Test code may set an order's paid flag; nothing here does. */
    public final Map<String, StubOrder> orders = new ConcurrentHashMap<>();
    /** Email addresses signed up for the newsletter, in order. */
    public final List<String> subscribers = new CopyOnWriteArrayList<>();
    /** Root URL of this server, as the app's settings name it. */
    public final String base;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>(), refreshTokens = new ConcurrentHashMap<>();
    private final AtomicInteger orderIds = new AtomicInteger(100000);
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer server;
    private final Fares fares;
    private final JsonArray stops, places, events;
    private volatile String version;

    private BackendStub(int port, Path data) throws IOException {
        try (Stream<Path> s = Files.walk(data)) {
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                files.put(data.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
            }
        }
        // Listens on loopback only, unlike the remote servers it imitates; port 0 takes a free
        // port, which base then reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        fares = new Fares(file("tariff.json").getAsJsonObject(), this);
        stops = file("busstops.json").getAsJsonArray();
        places = file("addresses.json").getAsJsonArray();
        events = resolve(file("events.json").getAsJsonObject().get("events"), ZonedDateTime.now(CPH).withSecond(0).withNano(0)).getAsJsonArray();
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port, Paths.get("stubs/server/data"));
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Serves this version (e.g. "2.4.0") instead of data/version/android.json; null restores the file. */
    public void setVersion(String version) {
        this.version = version;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Backend stub at " + start(18089).base);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String p = x.getRequestURI().getPath();
            Matcher m = PAY.matcher(p);
            if (p.startsWith("/api/")) {
                api(x, p.substring(5));
            } else if (p.equals("/rest.exe/locationInternal")) {
                planner(x);
            } else if (p.equals("/version/android.json")) {
                send(x, 200, JSON, version == null ? files.get("version/android.json") : ('"' + version + '"').getBytes(UTF_8));
            } else if (p.equals("/travel-guarantee")) {
                send(x, 200, HTML, files.get("travel_guarantee.html"));
            } else if (p.startsWith("/images/") && files.containsKey(p.substring(1))) {
                send(x, 200, "image/png", files.get(p.substring(1)));
            } else if (m.matches()) {
                payment(x, m);
            } else {
                json(x, 404, error("not_found"));
            }
        } catch (JsonParseException | IllegalStateException | NumberFormatException | DateTimeException e) {
            json(x, 400, error("bad_request"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(x, 500, error("server_error"));
        } finally {
            x.close();
        }
    }

    private void api(HttpExchange x, String p) throws IOException {
        String m = x.getRequestMethod(), body = new String(x.getRequestBody().readAllBytes(), UTF_8);
        if (p.equals("token") && m.equals("POST")) {
            token(x, form(body));
            return;
        }
        String h = x.getRequestHeaders().getFirst("Authorization");
        Long expiry = tokens.get(h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "");
        if (expiry == null || expiry < System.currentTimeMillis()) {
            x.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            json(x, 401, error("invalid_token"));
            return;
        }
        JsonObject b = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        Matcher legal = LEGAL.matcher(p);
        switch (m + " " + p) {
            case "GET rejseplanen/busstops" -> {
                // The app backend sends stops with latitude in x and longitude in y (the app's map
                // screens read them so); the data file, shared with the journey planner, has x = longitude.
                JsonArray r = new JsonArray();
                for (JsonElement e : stops) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.add("x", e.getAsJsonObject().get("y"));
                    o.add("y", e.getAsJsonObject().get("x"));
                    r.add(o);
                }
                json(x, 200, r);
            }
            case "POST rejseplanen/GetPrice" -> price(x, b, false);
            case "POST rejseplanen/GetExcursionPrice" -> price(x, b, true);
            case "POST rejseplanen/CreateOrder" -> createOrder(x, b, false);
            case "POST mobilepayapi/CreateOrder" -> createOrder(x, b, true);
            case "GET mobilepayapi/check" -> check(x, orders.get(form(x.getRequestURI().getRawQuery()).getOrDefault("orderId", "")));
            case "POST app/IsComplete" -> {
                StubOrder o = orders.get(Fares.str(b, "orderId"));
                json(x, 200, Map.of("isComplete", o != null && o.paid));
            }
            case "POST rejseplanen/ValidTickets" -> tickets(x, b, true);
            case "POST rejseplanen/TicketHistory" -> tickets(x, b, false);
            case "POST app/GetTicketsForOrder" -> {
                StubOrder o = orders.get(Fares.str(b, "orderId"));
                List<JsonObject> r = new ArrayList<>();
                for (int i = 0; o != null && mine(o, b) && i < o.items.size(); i++) r.add(o.detail(i));
                json(x, 200, r);
            }
            case "POST app/GetTicket" -> {
                for (StubOrder o : orders.values()) {
                    int i = o.items.indexOf(Fares.str(b, "orderItemGuid"));
                    if (i >= 0 && mine(o, b)) {
                        json(x, 200, o.detail(i));
                        return;
                    }
                }
                json(x, 404, error("not_found"));
            }
            case "POST app/Subscribe" -> {
                String email = Fares.str(b, "email").trim();
                if (EMAIL.matcher(email).matches()) {
                    subscribers.add(email);
                    send(x, 200, JSON, new byte[0]);
                } else {
                    json(x, 400, error("invalid_email"));
                }
            }
            case "POST product/getEventTickets" -> {
                List<JsonObject> r = new ArrayList<>();
                for (JsonElement e : events) {
                    JsonObject live = event(Fares.str(e.getAsJsonObject(), "id"));
                    if (Instant.parse(Fares.str(live, "purchaseendtime")).isAfter(Instant.now())) r.add(live);
                }
                json(x, 200, r);
            }
            case "POST product/getEventTicket" -> {
                JsonObject e = event(Fares.str(b, "productId"));
                json(x, e == null ? 404 : 200, e == null ? error("not_found") : e);
            }
            default -> {
                String name = legal.matches() ? (legal.group(1).equals("terms") ? "terms_" : "privacy_") + legal.group(2) + ".html" : "";
                if (m.equals("GET") && files.containsKey(name)) {
                    json(x, 200, Map.of("language", legal.group(2), "content", new String(files.get(name), UTF_8)));
                } else {
                    json(x, 404, error("not_found"));
                }
            }
        }
    }

    /** OAuth 2 token endpoint. It never answers 401: the app would answer that with another token request. */
    private void token(HttpExchange x, Map<String, String> f) throws IOException {
        long now = System.currentTimeMillis();
        String grant = f.getOrDefault("grant_type", "");
        boolean client = CLIENT_ID.equals(f.get("client_id")) && CLIENT_SECRET.equals(f.get("client_secret"));
        Long refresh = client && grant.equals("refresh_token") ? refreshTokens.remove(f.getOrDefault("refresh_token", "")) : null;
        if (!client || !(grant.equals("client_credentials") || refresh != null && refresh > now)) {
            json(x, 400, error(!client ? "invalid_client" : grant.equals("refresh_token") ? "invalid_grant" : "unsupported_grant_type"));
            return;
        }
        tokens.values().removeIf(e -> e < now);
        refreshTokens.values().removeIf(e -> e < now);
        String access = UUID.randomUUID().toString().replace("-", ""), renew = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, now + TOKEN_SECONDS * 1000);
        refreshTokens.put(renew, now + REFRESH_DAYS * 86_400_000);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("access_token", access);
        r.put("token_type", "bearer");
        r.put("expires_in", TOKEN_SECONDS);
        r.put("refresh_token", renew);
        json(x, 200, r);
    }

    private void price(HttpExchange x, JsonObject b, boolean excursion) throws IOException {
        Fares.Quote q = fares.quote(b, Instant.now());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("clientGuid", guid(b));
        if (excursion) {
            r.put("total", (int) Math.round(q.app));
            r.put("quantity", q.lines.stream().mapToInt(l -> l.qty).sum());
        } else {
            r.put("appTotal", q.app);
            r.put("webTotal", q.web);
            r.put("standardTotal", q.standard);
            for (String k : new String[]{"Adults:adult", "Seniors:senior", "Children:children", "ChildrenUnder12:childrenUnder12"}) {
                r.put("numberOf" + k.split(":")[0], (int) Fares.num(b, k.split(":")[1] + "Quantity"));
            }
        }
        r.put("messages", q.messages);
        json(x, 200, r);
    }

    private void createOrder(HttpExchange x, JsonObject b, boolean appPay) throws IOException {
        Fares.Quote q = fares.quote(b, Instant.now());
        if (q.app <= 0) {
            json(x, 400, error("nothing_to_pay"));
            return;
        }
        StubOrder o = new StubOrder(orderIds.incrementAndGet(), guid(b), b, q, appPay);
        orders.put("" + o.id, o);
        json(x, 200, appPay ? Map.of("orderId", o.id, "mobilePayAppRedirectUri", base + "apppay/" + o.id)
                : Map.of("orderId", o.id, "paymentUrl", base + "pay/" + o.id));
    }

    /** Payment app state: captured only once paid, cancelled by the user or on timeout. */
    private void check(HttpExchange x, StubOrder o) throws IOException {
        if (o == null) {
            json(x, 404, error("not_found"));
            return;
        }
        long now = System.currentTimeMillis();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("PaymentId", UUID.nameUUIDFromBytes(("payment-" + o.id).getBytes(UTF_8)).toString());
        r.put("Amount", Math.round(o.price * 100));
        r.put("Reference", "" + o.id);
        r.put("MobilePayAppRedirectUri", base + "apppay/" + o.id);
        r.put("State", o.paid ? "captured" : o.cancelled ? "cancelledByUser"
                : now - o.created > PAYMENT_TIMEOUT_MS ? "cancelledBySystem" : "initiated");
        r.put("InitiatedOn", ISO.format(Instant.ofEpochMilli(o.created)));
        r.put("LastUpdatedOn", ISO.format(Instant.ofEpochMilli(now)));
        r.put("IsoCurrencyCode", "DKK");
        json(x, 200, r);
    }

    /** Rows of the client's paid orders bought within [fromDate, toDate), newest first; valid: not yet expired. */
    private void tickets(HttpExchange x, JsonObject b, boolean valid) throws IOException {
        LocalDate from = Fares.str(b, "fromDate").isEmpty() ? LocalDate.MIN : LocalDate.parse(Fares.str(b, "fromDate"));
        LocalDate to = Fares.str(b, "toDate").isEmpty() ? LocalDate.MAX : LocalDate.parse(Fares.str(b, "toDate"));
        List<StubOrder> list = new ArrayList<>(orders.values());
        list.sort(Comparator.comparingInt((StubOrder o) -> o.id).reversed());
        List<JsonObject> r = new ArrayList<>();
        for (StubOrder o : list) {
            LocalDate d = Instant.ofEpochMilli(o.created).atZone(CPH).toLocalDate();
            if (mine(o, b) && !d.isBefore(from) && d.isBefore(to) && !(valid && o.quote.to.isBefore(Instant.now()))) {
                for (int i = 0; i < o.items.size(); i++) r.add(o.row(i));
            }
        }
        json(x, 200, r);
    }

    private static boolean mine(StubOrder o, JsonObject b) {
        return o.paid && o.clientGuid.equals(Fares.str(b, "clientGuid"));
    }

    /** Journey planner location search over the stops and addresses in data, Basic auth. */
    private void planner(HttpExchange x) throws IOException {
        if (!PLANNER_AUTH.equals(x.getRequestHeaders().getFirst("Authorization"))) {
            x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"journey planner\"");
            json(x, 401, error("unauthorized"));
            return;
        }
        Map<String, String> q = form(x.getRequestURI().getRawQuery());
        if (!"json".equals(q.get("format"))) {
            json(x, 400, error("format must be json"));
            return;
        }
        String in = q.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
        JsonObject list = new JsonObject();
        match(list, "StopLocation", stops, in);
        match(list, "CoordLocation", places, in);
        json(x, 200, Map.of("LocationList", list));
    }

    /** Up to 10 entries holding every word of the input, prefix hits first, coordinates in micro-degrees. */
    private static void match(JsonObject list, String key, JsonArray from, String in) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : from) {
            String name = Fares.str(e.getAsJsonObject(), "name").toLowerCase(Locale.ROOT);
            boolean all = !in.isEmpty();
            for (String w : in.split("\\s+")) all &= name.contains(w);
            if (all) hits.add(e.getAsJsonObject());
        }
        hits.sort(Comparator.comparing(e -> !Fares.str(e, "name").toLowerCase(Locale.ROOT).startsWith(in)));
        JsonArray out = new JsonArray();
        for (JsonObject e : hits.subList(0, Math.min(10, hits.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("name", Fares.str(e, "name"));
            o.addProperty("x", "" + Math.round(Fares.num(e, "x") * 1e6));
            o.addProperty("y", "" + Math.round(Fares.num(e, "y") * 1e6));
            o.addProperty(key.startsWith("Stop") ? "id" : "type", Fares.str(e, key.startsWith("Stop") ? "id" : "type"));
            out.add(o);
        }
        // Like the journey planner, a single hit comes as an object rather than an array
        if (out.size() > 0) list.add(key, out.size() == 1 ? out.get(0) : out);
    }

    /** Billing pages: the card page or the payment app page, and its continue / cancel steps. */
    private void payment(HttpExchange x, Matcher m) throws IOException {
        StubOrder o = orders.get(m.group(2));
        String step = m.group(3), redirect = o == null ? "" : Fares.str(o.ticket, "redirectUri");
        if (o == null) {
            send(x, 404, HTML, "<p>Unknown order</p>".getBytes(UTF_8));
            return;
        }
        if ("cancel".equals(step)) o.cancelled = true;
        if (step != null && m.group(1).equals("apppay") && !redirect.isEmpty()) {
            x.getResponseHeaders().set("Location", redirect + "?orderId=" + o.id + "&status=" + step);
            send(x, 302, HTML, new byte[0]);
            return;
        }
        String page = new String(files.get(step == null ? m.group(1) + ".html" : "payment_" + step + ".html"), UTF_8);
        send(x, 200, HTML, page.replace("{{id}}", "" + o.id).replace("{{title}}", o.quote.title)
                .replace("{{amount}}", String.format(Locale.forLanguageTag("da-DK"), "%.2f", o.price)).getBytes(UTF_8));
    }

    /** The event with its purchase state as of now, or null. */
    JsonObject event(String id) {
        for (JsonElement e : events) {
            JsonObject c = e.getAsJsonObject();
            if (Fares.str(c, "id").equals(id)) {
                c = c.deepCopy();
                Instant now = Instant.now();
                c.addProperty("showpurchase", !now.isBefore(Instant.parse(Fares.str(c, "purchasestarttime")))
                        && now.isBefore(Instant.parse(Fares.str(c, "purchaseendtime"))));
                return c;
            }
        }
        return null;
    }

    /** Turns "now+2d@18:00" style times (Copenhagen) into UTC and "images/.." into URLs of this server. */
    private JsonElement resolve(JsonElement e, ZonedDateTime now) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement c : e.getAsJsonArray()) a.add(resolve(c, now));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) o.add(c.getKey(), resolve(c.getValue(), now));
            return o;
        }
        String s = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : "";
        Matcher m = NOW.matcher(s);
        if (s.startsWith("images/")) return new JsonPrimitive(base + s);
        if (!m.matches()) return e;
        ZonedDateTime t = m.group(1) == null ? now
                : m.group(2).equals("d") ? now.plusDays(Long.parseLong(m.group(1))) : now.plusHours(Long.parseLong(m.group(1)));
        if (m.group(3) != null) t = t.withHour(Integer.parseInt(m.group(3))).withMinute(Integer.parseInt(m.group(4)));
        return new JsonPrimitive(ISO.format(t));
    }

    private JsonElement file(String name) {
        return JsonParser.parseString(new String(files.get(name), UTF_8));
    }

    private static String guid(JsonObject b) {
        String g = Fares.str(b, "clientGuid");
        return g.isEmpty() || g.equals(NULL_GUID) ? UUID.randomUUID().toString() : g;
    }

    private static Map<String, String> error(String code) {
        return Map.of("error", code);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static void json(HttpExchange x, int code, Object body) throws IOException {
        send(x, code, JSON, GSON.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
    }
}
