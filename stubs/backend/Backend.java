/*
 * A plain stand-in for the app's payment backend (sign-in and tokens, stations, cards, pump and indoor
 * reservation and authorisation, fuelling and charging status, receipts, news), which also serves the
 * PACE web app, the online payment page and the latest app version. It listens on 127.0.0.1, keeps its
 * state in memory and reads users, stations, products, cards and news from a data file (system property
 * backend.data, default stubs/backend/data.json).
 * Start: java -cp <classes>:<gson jar> backend.Backend [port]   (8080 if none; 0 = a free port)
 * Base URL http://127.0.0.1:<port> (a leading /MPPAWebAPI is accepted too). Requests are form-urlencoded
 * (GetDetailsForStations: JSON), answers application/json; charset=utf-8, dates yyyy-MM-dd'T'HH:mm:ssZ.
 * All but sign-in, password reset, registration, contact and the pages below need the cookie
 * ASP_COOKIE=<access_token>; an unknown or expired token gets HTTP 401.
 * Pages: GET /store/version?id=<package> (latest version: {"latestVersion","latestVersionCode","url"}),
 * /pwa/, /pwa/manifest.json, /pwa/icon.png (the PACE web app), /pay/<token>[/success|/fail|/abort].
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class Backend {
    static final int MAX_TRIES = 3, LOCK_SECONDS = 300;
    static final String[] FUEL = {"STARTED", "TRIGGER_PULLED", "COMPLETED", "RECEIPT_RECEIVED"},
            INDOOR = {"INDOOR_RESERVED", "WAITING_FOR_MOBILEAUTH_RESPONSE", "WAITING_FOR_RECEIPT", "RECEIPT_RECEIVED"},
            PROFILE = {"userGuid", "userName", "firstName", "lastName", "functionsList", "MandatorGuids",
                    "mandatorGuid", "ignorePin", "hasNews", "AccountType", "allowNotifications", "isCarEWalletUser",
                    "ReserveStationDistance"};
    static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final JsonObject data;
    private final JsonArray users, stations, products;
    private final Map<String, Session> access = new HashMap<>(), refresh = new HashMap<>();
    private final Map<String, JsonObject> guests = new HashMap<>(), payTokens = new HashMap<>();
    private final Map<JsonObject, Tx> txs = new IdentityHashMap<>();
    private long tokenMillis = 3600_000L;
    private int counter = 100;

    static final class Session {
        JsonObject user;
        String token, refreshToken, device;
        long expires;
    }

    static final class Tx {
        String kind, guid = UUID.randomUUID().toString(), matchCode, directId, evseId, payToken, status;
        double preAuth;
        JsonObject user, station, pump;
        int step;
        boolean authorized, aborted;
        long start = System.currentTimeMillis();
    }

    // An answer other than 200, thrown by a handler.
    static final class Halt extends RuntimeException {
        final int code;

        Halt(int code, String message) {
            super(o("Message", message).toString());
            this.code = code;
        }
    }

    private Backend(int port, JsonObject data) throws IOException {
        this.data = data;
        users = data.getAsJsonArray("users");
        stations = data.getAsJsonArray("stations");
        products = data.getAsJsonArray("products");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static Backend start(int port) throws IOException {
        Path path = Path.of(System.getProperty("backend.data", "stubs/backend/data.json"));
        if (Files.exists(path)) return new Backend(port, JsonParser.parseString(Files.readString(path)).getAsJsonObject());
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IOException("No data file " + path.toAbsolutePath());
            return new Backend(port, JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject());
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // For tests: access tokens issued from now on live this long; expireTokens() ends those issued so far.
    public synchronized void setTokenLifetime(long millis) {
        tokenMillis = millis;
    }

    public synchronized void expireTokens() {
        access.values().forEach(s -> s.expires = 0);
    }

    // For tests: the latest version the store page (/store/version) answers.
    public synchronized void setLatestVersion(String version) {
        data.getAsJsonObject("appVersion").addProperty("latestVersion", version);
    }

    // For tests: the code "e-mailed" by SendForgotPasswordEmailWithCode.
    public synchronized String resetCode(String userName) {
        JsonObject u = user(userName);
        return u == null ? null : str(u, "_code");
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend on http://127.0.0.1:" + b.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        int code = 200;
        Object out;
        try {
            Map<String, String> f = form(ex);
            synchronized (this) {
                out = route(ex, ex.getRequestURI().getPath().replaceFirst("^/MPPAWebAPI", ""), f);
            }
        } catch (Halt h) {
            code = h.code;
            out = h.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = o("Message", String.valueOf(e));
        }
        if (out != null) {
            reply(ex, code, "application/json; charset=utf-8", out.toString().replace("{base}", "http://"
                    + (host != null ? host : "127.0.0.1:" + port())));
        }
    }

    private static void reply(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String query = ex.getRequestURI().getRawQuery();
        if (body.startsWith("{")) {
            f.put("json", body);
            body = "";
        }
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private Object route(HttpExchange ex, String path, Map<String, String> f) throws IOException {
        String action = path.substring(path.lastIndexOf('/') + 1);
        if (path.matches("/(pwa|pay|store)/.*") || path.equals("/pwa")) return page(ex, path, f);
        JsonObject u = user(f.get("UserName"));
        switch (action) {
            case "login": return login(f);
            case "Register": return register(f);
            case "SendContactEmail":
                System.out.println("Contact from " + f.get("Email") + ": " + f.get("Message"));
                return answer(f.getOrDefault("Email", "").contains("@") ? "EMAIL_SENT" : null, "INVALID_MODEL");
            case "SendForgotPasswordEmailWithCode":
                if (u == null) return answer(null, "NO_USERNAME");
                u.addProperty("_code", String.valueOf(100000 + (int) (Math.random() * 900000)));
                System.out.println("Password reset code for " + f.get("UserName") + ": " + str(u, "_code"));
                return answer("EMAIL_SENT", null);
            case "CheckCode":
                boolean valid = u != null && str(u, "_code").equals(f.get("Code"));
                if (valid) u.addProperty("_reset", true);
                return answer(valid ? "CODE_VALID" : null, "INVALID_CODE");
            case "ChangeForgotPassword":
                return u == null || !u.has("_reset") ? answer(null, "INVALID_CODE")
                        : setPassword(u, f.get("Password"), f.get("ConfirmPassword"));
            default:
        }
        u = auth(ex);
        Tx t = txs.get(u);
        switch (action) {
            case "Logout":
                String token = cookie(ex);
                access.values().removeIf(s -> s.token.equals(token));
                refresh.values().removeIf(s -> s.token.equals(token));
                return answer("LOGGED_OUT", null);
            case "GetAccountDetails":
                if (f.containsKey("IsPSP")) u.addProperty("paymentType", "true".equals(f.get("IsPSP")) ? "PSP" : "FuelCard");
                return profile(u, null, t == null ? "NO_TRANSACTION" : t.status);
            case "ChangePaymentMethod":
                u.addProperty("paymentType", psp(u) ? "FuelCard" : "PSP");
                return o("Success", true, "PaymentType", str(u, "paymentType"));
            case "EditPasswordWithoutEmail":
                return !str(u, "password").equals(f.get("OldPassword")) ? answer(null, "WRONG_PASSWORD")
                        : setPassword(u, f.get("NewPassword"), f.get("ConfirmPassword"));
            case "Subscribe":
            case "Unsubscribe":
                String push = action.equals("Subscribe") ? f.getOrDefault("DeviceToken", "") : "";
                boolean same = !push.isEmpty() && push.equals(str(u, "_push"));
                u.addProperty("_push", push);
                return o("Success", same ? "already_exists" : "success", "Message", "");
            case "GetUserCards": return arr(u, "fleetCards");
            case "GetCardsForUser": return o("fleetCards", arr(u, "fleetCards"), "onlineCards", arr(u, "onlineCards"));
            case "SetCardDefault": return setDefault(arr(u, "fleetCards"), "Guid", f.get("ModelGuid"));
            case "AliasDefault": return setDefault(arr(u, "onlineCards"), "AliasId", f.get("CardAlias"));
            case "AliasDelete":
                boolean found = arr(u, "onlineCards").asList().removeIf(c -> str(c, "AliasId").equals(f.get("CardAlias")));
                return o("Success", found ? "success" : "failure", "Message", found ? "ALIAS_DELETED" : "NOT_FOUND");
            case "AliasInsert":
                String pay = payToken(u);
                return o("Success", "success", "Message", "", "Token", pay, "RedirectUrl", "{base}/pay/" + pay);
            case "AliasAssertInsert": return assertAlias(u, f);
            case "GetBonusPoints":
                JsonObject card = find(arr(u, "fleetCards"), "Number", f.get("CardNumber"));
                if (card == null) throw new Halt(404, "CARD_NOT_FOUND");
                reply(ex, 200, "text/html; charset=utf-8", "<p>Card " + str(card, "Number") + "</p><h2>"
                        + str(card, "BonusPoints") + " points</h2>");
                return null;
            case "GetMixedStationsMobileImproved":
            case "GetStationsBasedOnProduct": return stations(u, f);
            case "GetDetailsForStations":
                JsonArray details = new JsonArray();
                for (JsonElement e : JsonParser.parseString(f.get("json")).getAsJsonObject().getAsJsonArray("stations")) {
                    JsonObject st = find(stations, "Guid", str(e, "Guid"));
                    if (st != null) details.add(station(u, st));
                }
                return details;
            case "CheckMatchingPPOIOptimized":
                JsonObject ppoi = find(stations, "CardAcceptorID", f.get("CardAcceptorId"));
                return ppoi == null || str(ppoi, "CeWpPOIID").equals("null") ? "null"
                        : o("pPOIId", ppoi.get("CeWpPOIID"), "providerId", ppoi.get("CeWProviderId"));
            case "ChangeStatusFavoriteStation":
                String guid = f.getOrDefault("StationGuid", "");
                boolean removed = arr(u, "favorites").asList().removeIf(e -> e.getAsString().equals(guid));
                if (!removed) arr(u, "favorites").add(guid);
                return answer(removed ? "FAVORITE_STATION_REMOVED" : "FAVORITE_STATION_ADDED", null);
            case "GetChargingPoints": return arr(station(f.get("StationGuid")), "ChargingPoints");
            case "GetProducts":
                JsonArray list = products.deepCopy();
                list.forEach(p -> p.getAsJsonObject().remove("VehicleProductMappings"));
                return list;
            case "GetPaceStation":
                // Sent without a charset: the app decodes it as ISO-8859-1 and converts the names back.
                reply(ex, 200, "application/json", pace(station(f.get("StationGuid"))));
                return null;
            case "ReservePump":
            case "ReserveIndoor": return reserve(u, t, f, action.equals("ReserveIndoor"));
            case "AuthorizeCard": return authorize(u, t, f);
            case "AuthorizeMileage":
                return t == null ? fail(1008) : parse(f.get("Mileage"), -1) < 0 ? fail(193) : o("Status", "success");
            case "GetFillingStatus":
                Tx byGuid = txs.values().stream().filter(x -> x.guid.equals(f.get("TransactionGuid"))).findFirst().orElse(t);
                return poll(byGuid, false);
            case "GetIndoorStatus":
                return poll(t != null && f.getOrDefault("TransactionMatchCode", "").equals(t.matchCode) ? t : null, true);
            case "AbortTransaction": return abort(u, t);
            case "AuthorizeRemoteStart":
            case "SelectEvse": return charge(u, t, f, action.equals("SelectEvse"));
            case "AuthorizeRemoteStop":
                if (t != null && t.kind.equals("CHARGE")) endCharge(u, t);
                return o("Status", t != null ? "success" : "failure");
            case "ControlEvse":
                boolean ok = t != null && f.getOrDefault("DirectId", "").equals(t.directId);
                if (ok) {
                    t.authorized = true;
                    if ("end".equals(f.get("Operation"))) endCharge(u, t);
                }
                return o("Body", o("ControlEvseResponse", o("Result", o("ResultCode", o("ResultCode", ok ? "ok" : "error")))));
            case "GetLastReceipt":
                if (t != null && done(t)) txs.remove(u);
                return arr(u, "receipts").size() == 0 ? "null" : arr(u, "receipts").get(0);
            case "News":
            case "Receipts":
                int top = parse(f.get("$top"), 20), skip = parse(f.get("$skip"), 0);
                JsonArray value = new JsonArray();
                for (JsonElement e : action.equals("News") ? data.getAsJsonArray("news") : arr(u, "receipts")) {
                    // News are filtered by the mandator named in $filter (MandatorGuid eq '...').
                    String mandator = "'" + str(e, "MandatorGuid") + "'";
                    boolean shown = action.equals("Receipts") || f.getOrDefault("$filter", mandator).contains(mandator);
                    if (shown && skip-- <= 0 && value.size() < top) value.add(e);
                }
                return o("value", value);
            default:
                throw new Halt(404, "No action " + path);
        }
    }

    private Object page(HttpExchange ex, String path, Map<String, String> f) throws IOException {
        String[] p = path.split("/");
        String html;
        if (path.equals("/store/version")) {
            JsonObject v = data.getAsJsonObject("appVersion").deepCopy();
            v.addProperty("url", "{base}/store/app?id=" + f.getOrDefault("id", ""));
            return v;
        } else if (path.equals("/pwa/manifest.json")) {
            return data.get("pwaManifest");
        } else if (path.equals("/pwa/icon.png")) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x1E88E5));
            g.fillRect(0, 0, 96, 96);
            g.setColor(Color.WHITE);
            g.fillOval(24, 24, 48, 48);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            reply(ex, 200, "image/png", png.toByteArray());
            return null;
        } else if (p[1].equals("pwa")) {
            html = "<h1>" + str(data.get("pwaManifest"), "name") + "</h1><p>Choose a pump.</p>";
        } else if (p.length == 4 && payTokens.containsKey(p[2])) {
            payTokens.get(p[2]).addProperty("state", p[3]);
            html = "<p>Payment: " + p[3] + "</p>";
        } else if (p.length == 3 && payTokens.containsKey(p[2])) {
            html = "<h1>Payment</h1><a id=\"success\" href=\"" + path + "/success\">Pay</a> <a id=\"fail\" href=\"" + path
                    + "/fail\">Fail</a> <a id=\"abort\" href=\"" + path + "/abort\">Cancel</a>";
        } else {
            throw new Halt(404, "No page " + path);
        }
        reply(ex, 200, "text/html; charset=utf-8", "<html><body>" + html + "</body></html>");
        return null;
    }

    // GrantType password (UserName, Password, CloseOpenSession), guest or refresh_token (RefreshToken).
    private Object login(Map<String, String> f) {
        String grant = f.getOrDefault("GrantType", "password"), device = f.getOrDefault("DeviceIMEI", "");
        long now = System.currentTimeMillis();
        if (grant.equals("refresh_token")) {
            Session old = refresh.remove(f.get("RefreshToken"));
            if (old == null) throw new Halt(400, "invalid_grant");
            access.remove(old.token);
            Session s = issue(old.user, old.device);
            return o("access_token", s.token, "refresh_token", s.refreshToken, "expires_in", tokenMillis / 1000);
        }
        if (grant.equals("guest")) {
            JsonObject g = guests.computeIfAbsent(device, d -> o("userName", d, "userGuid", "guest-" + d,
                    "AccountType", "Guest", "paymentType", "PSP", "functionsList", List.of(), "MandatorGuids", List.of()));
            return profile(g, issue(g, device), "success");
        }
        JsonObject u = user(f.get("UserName"));
        if (u == null) return o("status", "Failure", "login", "Failure");
        long until = u.has("_lockedUntil") ? u.get("_lockedUntil").getAsLong() : 0;
        if (until <= now && !str(u, "password").equals(f.get("Password"))) {
            int tries = parse(str(u, "_tries"), 0) + 1;
            u.addProperty("_tries", tries % MAX_TRIES);
            if (tries < MAX_TRIES) return o("status", "Failure", "login", "Failure");
            until = now + LOCK_SECONDS * 1000L;
            u.addProperty("_lockedUntil", until);
        }
        if (until > now) {
            return o("status", "LockedOut", "login", "LockedOut", "secondsLockedOut", (until - now + 999) / 1000,
                    "remainingTime", (until - now + 59_999) / 60_000);
        }
        u.addProperty("_tries", 0);
        u.addProperty("paymentType", "FuelCard"); // the login screen's payment type, until IsPSP or ChangePaymentMethod
        boolean open = access.values().stream().anyMatch(s -> s.user == u && s.expires > now && !s.device.equals(device));
        if (open && !"true".equals(f.get("CloseOpenSession"))) return o("status", "OpenSession", "login", "OpenSession");
        access.values().removeIf(s -> s.user == u);
        refresh.values().removeIf(s -> s.user == u);
        // The status is the running transaction's, which the app routes into.
        return profile(u, issue(u, device), txs.containsKey(u) ? txs.get(u).status : "NO_TRANSACTION");
    }

    private Session issue(JsonObject user, String device) {
        Session s = new Session();
        s.user = user;
        s.device = device;
        s.token = UUID.randomUUID().toString();
        s.refreshToken = UUID.randomUUID().toString();
        s.expires = System.currentTimeMillis() + tokenMillis;
        access.put(s.token, s);
        refresh.put(s.refreshToken, s);
        return s;
    }

    private JsonObject profile(JsonObject u, Session s, String status) {
        JsonObject p = o("status", status, "login", "success", "email", u.get("userName"));
        for (String k : PROFILE) {
            if (u.has(k)) p.add(k, u.get(k));
        }
        JsonObject card = card(u);
        p.addProperty("requestMileage", card != null && card.get("RequestMileage").getAsBoolean());
        p.addProperty("MultipleCards", arr(u, "fleetCards").size() > 1);
        p.addProperty("hasCardAlias", arr(u, "onlineCards").size() > 0);
        if (s != null) {
            p.addProperty("access_token", s.token);
            p.addProperty("refresh_token", s.refreshToken);
            p.addProperty("expires_in", tokenMillis / 1000);
        }
        Tx t = txs.get(u);
        if (t != null) {
            p.addProperty("transactionGuid", t.guid);
            p.addProperty("TransactionMatchCode", t.matchCode);
            p.addProperty("evseId", t.evseId);
            p.addProperty("DirectId", t.directId);
            JsonObject st = station(u, t.station);
            p.add("station", st);
            p.add("pump", t.pump == null ? null : find(arr(st, "Pumps"), "PumpNumber", str(t.pump, "PumpNumber")));
        }
        return p;
    }

    // Success (Message = ok) or failure (Message = error), as the account screens read them.
    private static JsonObject answer(String ok, String error) {
        return o("Success", ok != null, "Message", ok != null ? ok : error);
    }

    private Object register(Map<String, String> f) {
        String pwd = f.getOrDefault("Password", ""), card = f.getOrDefault("CardNumber", "");
        if (!pwd.equals(f.get("ConfirmPassword"))) return answer(null, "WRONG_CONFIRM_PASSWORD");
        if (pwd.length() < 8 || !f.getOrDefault("Email", "").contains("@")) return answer(null, "INVALID_MODEL");
        if (user(f.get("Email")) != null) return answer(null, "EMAIL_IN_USE");
        if (!card.matches("(\\d{13})?")) return answer(null, "MANDATOR_NOT_FOUND");
        JsonObject u = data.getAsJsonObject("newUser").deepCopy();
        u.add("fleetCards", GSON.toJsonTree(card.isEmpty() ? List.of() : List.of(o("Guid", "fc-" + (++counter),
                "Number", card, "ExpiryDate", "2030-12-31T00:00:00+0000", "RequestMileage", false, "RequestPIN", true,
                "VehicleLicensePlate", "", "IsDefault", true, "BonusPoints", 0))));
        o("userName", f.get("Email"), "password", pwd, "firstName", f.get("FirstName"), "lastName", f.get("LastName"),
                "userGuid", "u-" + (++counter)).entrySet().forEach(e -> u.add(e.getKey(), e.getValue()));
        users.add(u);
        return answer("REGISTERED", null);
    }

    private static JsonObject setPassword(JsonObject u, String pwd, String confirm) {
        if (pwd == null || !pwd.equals(confirm)) return answer(null, "WRONG_CONFIRM_PASSWORD");
        if (pwd.length() < 8) return answer(null, "INVALID_MODEL");
        u.addProperty("password", pwd);
        u.remove("_reset");
        u.remove("_code");
        return answer("PASSWORD_CHANGED", null);
    }

    private static JsonObject setDefault(JsonArray cards, String key, String id) {
        JsonObject card = find(cards, key, id);
        if (card != null) cards.forEach(c -> c.getAsJsonObject().addProperty("IsDefault", c == card));
        return o("Success", card != null ? "success" : "failure", "Message", card != null ? "DEFAULT_SET" : "NOT_FOUND");
    }

    private Object assertAlias(JsonObject u, Map<String, String> f) {
        JsonObject pay = payTokens.remove(f.getOrDefault("Token", ""));
        if (pay == null || !str(pay, "user").equals(str(u, "userName"))) {
            return o("Success", "failure", "Message", "INVALID_TOKEN");
        }
        JsonArray cards = arr(u, "onlineCards");
        boolean isDefault = "true".equals(f.get("IsDefault")) || cards.size() == 0;
        if (isDefault) cards.forEach(c -> c.getAsJsonObject().addProperty("IsDefault", false));
        String id = "alias-" + (++counter);
        cards.add(o("guid", id, "AliasId", id, "Lifetime", 1600, "PaymentMethod", "VISA", "Name", "VISA",
                "DisplayText", "xxxx xxxx xxxx 1111", "MaskedNumber", "411111xxxxxx1111", "ExpYear", 2030,
                "ExpMonth", "12", "HolderName", str(u, "firstName") + " " + str(u, "lastName"), "CountryCode", "AT",
                "UserId", u.get("userGuid"), "IsDefault", isDefault));
        return o("Success", "success", "Message", "CARD_ADDED");
    }

    private String payToken(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        payTokens.put(token, o("user", u.get("userName"), "state", "open"));
        return token;
    }

    // Favourites first, then by distance from Latitude/Longitude; filtered by mandator, product, Range (m).
    private Object stations(JsonObject u, Map<String, String> f) {
        String product = f.getOrDefault("ProductCode", "");
        boolean at = !f.getOrDefault("Latitude", "").isEmpty() && !f.getOrDefault("Longitude", "").isEmpty();
        double lat = at ? Double.parseDouble(f.get("Latitude")) : 0, lng = at ? Double.parseDouble(f.get("Longitude")) : 0;
        List<String> mandators = new ArrayList<>();
        f.forEach((k, v) -> {
            if (k.startsWith("MandatorGuids")) mandators.add(v);
        });
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : stations) {
            JsonObject st = e.getAsJsonObject();
            if ((product.matches("|no_selection") || st.getAsJsonObject("Prices").has(product))
                    && (mandators.isEmpty() || mandators.contains(str(st, "MandatorGuid")))
                    && (!"false".equals(f.get("ChargingStations")) || !str(st, "Type").equals("ChargingStation"))
                    && (!at || parse(f.get("Range"), 0) <= 0 || distance(lat, lng, st) <= parse(f.get("Range"), 0))) {
                list.add(st);
            }
        }
        if (list.isEmpty() && at && !f.containsKey("ChargingStations")) return "null";
        list.sort(Comparator.comparing((JsonObject st) -> !favorite(u, st)).thenComparing(st -> at ? distance(lat, lng, st) : 0));
        JsonArray out = new JsonArray();
        list.forEach(st -> out.add(station(u, st)));
        return out;
    }

    private static double distance(double lat, double lng, JsonObject st) {
        double lat2 = st.get("GPSLat").getAsDouble(), dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(st.get("GPSLong").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private boolean favorite(JsonObject u, JsonObject st) {
        return arr(u, "favorites").contains(st.get("Guid"));
    }

    private JsonObject station(String guid) {
        JsonObject st = find(stations, "Guid", guid);
        if (st == null) throw new Halt(404, "STATION_NOT_FOUND");
        return st;
    }

    // A station as the app reads it: each pump's product codes become products at the station's prices.
    private JsonObject station(JsonObject u, JsonObject st) {
        JsonObject out = st.deepCopy();
        out.remove("Prices");
        out.remove("ChargingPoints");
        out.addProperty("IsFavorite", favorite(u, st));
        for (JsonElement pump : arr(out, "Pumps")) {
            JsonArray list = new JsonArray();
            for (JsonElement code : pump.getAsJsonObject().getAsJsonArray("Products")) {
                JsonObject p = find(products, "ProductCode", code.getAsString()).deepCopy();
                p.addProperty("Guid", str(st, "Guid") + "-" + code.getAsString());
                p.add("UnitPrice", st.getAsJsonObject("Prices").get(code.getAsString()));
                arr(p, "VehicleProductMappings").forEach(m -> m.getAsJsonObject().add("StationGuid", st.get("Guid")));
                list.add(p);
            }
            pump.getAsJsonObject().add("Products", list);
            pump.getAsJsonObject().remove("Code");
        }
        return out;
    }

    // The PACE station in JSON:API form; the last word of the street is the house number.
    private static JsonObject pace(JsonObject st) {
        String street = str(st, "Street1");
        int sp = Math.max(street.lastIndexOf(' '), 0);
        JsonArray prices = new JsonArray();
        st.getAsJsonObject("Prices").entrySet().forEach(e -> prices.add(o("id", str(st, "Guid") + "-" + e.getKey(),
                "type", "fuelPrice", "attributes", o("currency", st.get("Currency"), "fuelType", e.getKey(),
                        "price", e.getValue().getAsDouble(), "productName", e.getKey()))));
        JsonObject address = o("city", st.get("Town"), "countryCode", "AT", "houseNo", street.substring(sp).trim(),
                "postalCode", st.get("PostCode"), "street", street.substring(0, sp));
        return o("data", o("id", st.get("Guid"), "type", "gasStation", "attributes", o("address", address,
                "brand", st.get("Name"), "latitude", st.get("GPSLat"), "longitude", st.get("GPSLong"),
                "stationName", st.get("Name"))), "included", prices);
    }

    // A new reservation replaces one that was not authorised yet.
    private Object reserve(JsonObject u, Tx t, Map<String, String> f, boolean indoor) {
        if (t != null && t.authorized && !done(t)) return fail(1004);
        JsonObject st = find(stations, "CardAcceptorID", f.get(indoor ? "CardAcceptorID" : "cardAcceptorID"));
        if (st == null) return fail(1003);
        JsonObject pump = indoor ? null : find(arr(st, "Pumps"), "PumpNumber", f.get("pumpNumber"));
        if (!indoor && pump == null) return fail(1010);
        if (!indoor && txs.values().stream().anyMatch(x -> x.pump == pump && x.user != u && !done(x))) return fail(391);
        JsonObject card = card(u);
        boolean online = psp(u) && !indoor;
        if (!online && card == null) return fail(arr(u, "fleetCards").size() > 1 ? 1002 : 1001);
        t = new Tx();
        t.kind = indoor ? "INDOOR" : "PUMP";
        t.user = u;
        t.station = st;
        t.pump = pump;
        t.status = indoor ? "INDOOR_RESERVED" : "PUMP_RESERVED";
        txs.put(u, t);
        JsonObject r = o("Status", "success", "IgnorePin", online || ignorePin(u, card),
                "RequestMileage", !online && card.get("RequestMileage").getAsBoolean());
        if (indoor) {
            t.matchCode = String.format("%08d", ++counter * 7919L % 100_000_000L);
            r.addProperty("TransactionMatchCode", t.matchCode);
        }
        if (online) {
            t.payToken = payToken(u);
            t.preAuth = parse(f.get("PreAuthAmount"), 0);
            r.addProperty("Token", t.payToken);
            r.addProperty("RedirectUrl", "{base}/pay/" + t.payToken);
        }
        return r;
    }

    // Pin; Mileage (-1: none, -999: paid on the payment page); IsIndoor and VehicleProduct are not checked.
    private Object authorize(JsonObject u, Tx t, Map<String, String> f) {
        if (t == null || t.authorized || done(t)) return fail(1008);
        int mileage = parse(f.get("Mileage"), -1);
        JsonObject card = card(u), pay = payTokens.get(String.valueOf(t.payToken));
        if (mileage == -999 && (pay == null || !str(pay, "state").equals("success"))) return fail(1017);
        if (mileage != -999 && card == null) return fail(1001);
        if (mileage != -999 && !ignorePin(u, card) && !str(u, "pin").equals(f.get("Pin"))) return fail(117);
        if (mileage != -999 && card.get("RequestMileage").getAsBoolean() && mileage < 0) return fail(193);
        t.authorized = true;
        t.status = t.kind.equals("INDOOR") ? "WAITING_FOR_RECEIPT" : "STARTED";
        return o("Status", "success", "TransactionGuid", t.guid);
    }

    // Each poll gives the next status; a charge answers its own status until it is stopped. A pump with
    // "Code" in the data answers that code (e.g. 1023, timeout) on its second poll.
    private Object poll(Tx t, boolean indoor) {
        if (t == null || indoor != t.kind.equals("INDOOR")) return o("Status", "NONE", "Code", 1008);
        if (t.status.equals("ABORTED")) return o("Status", t.status, "Code", 1037);
        if (t.kind.equals("CHARGE")) return o("Status", t.status, "Code", 0);
        int i = Math.min(t.step, 3);
        if (indoor) i = t.authorized ? Math.max(i, 2) : Math.min(i, 1);
        boolean first = i == 3 && t.step == 3;
        t.step = i + 1;
        t.status = (indoor ? INDOOR : FUEL)[i];
        if (i == 1 && t.pump != null && t.pump.has("Code")) {
            t.status = "ABORTED";
            return o("Status", FUEL[0], "Code", t.pump.get("Code"));
        }
        if (first) receipt(t);
        return o("Status", t.status, "Code", 0);
    }

    // Before the authorisation the reservation is dropped; a started pump stops and ends with a receipt.
    private Object abort(JsonObject u, Tx t) {
        if (t == null || done(t)) return fail(1008);
        if (t.authorized && (t.kind.equals("INDOOR") || t.step > 1)) return fail(1037);
        if (t.authorized) {
            t.aborted = true;
            t.step = 2;
        } else {
            txs.remove(u);
        }
        return o("Status", "success");
    }

    // A stopped charge ends with its receipt.
    private void endCharge(JsonObject u, Tx t) {
        receipt(t);
        txs.remove(u);
    }

    // Hubject (AuthorizeRemoteStart) starts at once; OCHP (SelectEvse) waits for ControlEvse start.
    private Object charge(JsonObject u, Tx t, Map<String, String> f, boolean ochp) {
        JsonObject station = null;
        for (JsonElement e : stations) {
            if (find(arr(e.getAsJsonObject(), "ChargingPoints"), "EvseID", f.get("EvseId")) != null) {
                station = e.getAsJsonObject();
            }
        }
        boolean ok = station != null && (t == null || !t.authorized || done(t));
        if (ok) {
            t = new Tx();
            t.kind = "CHARGE";
            t.user = u;
            t.station = station;
            t.evseId = f.get("EvseId");
            t.directId = ochp ? "D" + (++counter) : null;
            t.authorized = !ochp;
            t.status = ochp ? "OCHP_STARTED" : "CHARGING_IN_PROGRESS";
            txs.put(u, t);
        }
        if (!ochp) return o("Status", ok ? "success" : "failure", "TransactionGuid", ok ? t.guid : null);
        return o("Body", o("SelectEvseResponse", o("Result", o("ResultCode", o("ResultCodeField", ok ? "ok" : "failure")),
                "DirectId", ok ? t.directId : null)));
    }

    private void receipt(Tx t) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject st = t.station;
        String text = t.kind.equals("CHARGE") ? "Charging point " + t.evseId + "\n12.50 kWh" : "Shop payment";
        if (t.pump != null) {
            String code = t.pump.getAsJsonArray("Products").get(0).getAsString();
            double price = st.getAsJsonObject("Prices").get(code).getAsDouble(), litres = t.aborted ? 0 : 30;
            if (t.preAuth > 0) litres = Math.min(litres, t.preAuth / price); // an online fill stops at the pre-authorised amount
            text = String.format(Locale.US, "Pump %s  %s\n%.2f x %.3f\nTotal %.2f %s", t.pump.get("PumpNumber"), code,
                    litres, price, litres * price, str(st, "Currency"));
        }
        text = "{FONT B}\n" + str(st, "Name") + "\n" + str(st, "Street1") + ", " + str(st, "PostCode") + " "
                + str(st, "Town") + "\n" + text + "\n{QR:" + t.guid + "}\nThank you";
        arr(t.user, "receipts").asList().add(0, o("Guid", t.guid, "UserId", t.user.get("userGuid"),
                "StartDateTime", fmt.format(new Date(t.start)), "EndDateTime", fmt.format(new Date()),
                "Status", t.aborted ? "Aborted" : "Completed", "Receipt", text));
    }

    private static boolean done(Tx t) {
        return t.status.equals("RECEIPT_RECEIVED") || t.status.equals("ABORTED");
    }

    private static JsonObject fail(int code) {
        return o("Status", "failure", "Code", code, "TransactionMatchCode", null);
    }

    private JsonObject auth(HttpExchange ex) {
        Session s = access.get(cookie(ex));
        if (s == null || s.expires < System.currentTimeMillis()) throw new Halt(401, "Authorization has been denied");
        return s.user;
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                if (c.trim().startsWith("ASP_COOKIE=")) return c.trim().substring(11);
            }
        }
        return "";
    }

    private JsonObject user(String name) {
        for (JsonElement e : users) {
            if (str(e, "userName").equalsIgnoreCase(String.valueOf(name))) return e.getAsJsonObject();
        }
        return null;
    }

    // The default fleet card, or the only one.
    private static JsonObject card(JsonObject u) {
        JsonObject card = find(arr(u, "fleetCards"), "IsDefault", "true");
        return card != null || arr(u, "fleetCards").size() != 1 ? card : arr(u, "fleetCards").get(0).getAsJsonObject();
    }

    private static boolean psp(JsonObject u) {
        return str(u, "paymentType").equals("PSP");
    }

    private static boolean ignorePin(JsonObject u, JsonObject card) {
        return str(u, "ignorePin").equals("true") || card != null && !card.get("RequestPIN").getAsBoolean();
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e, key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    // The array under key, added if missing.
    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "null" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static JsonObject o(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }
}
