package standin;

/*
 * Stand-in for the app's backends (API hosts on port 3002, spot-market/broker/document hosts on 443),
 * used by the tests and the start example. HTTPS on 127.0.0.1; host names reach it through
 * stubs/hosts (-Djdk.net.hosts.file) and the client trusts it through stubs/truststore.p12.
 * Seed data: stubs/server-data.json; everything else (users who sign up, passwords, tokens, SMS,
 * subscriptions, requests) lives in memory. Each SMS is written to <outbox>/<mobileNumber>.txt.
 * Run: java -cp <test class path> standin.StandInServer [outbox dir, default target/stand-in-sms] (from the project root).
 *
 * Certificate (made once, from the project root):
 *   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 10950 -dname "CN=stand-in" \
 *     -ext "SAN=dns:api.exchange.example,dns:api.example,dns:backend.example,dns:events.example,dns:ileap.example,dns:portal.example,dns:signup-service.example,dns:ileap.mcxindia.com,dns:mobile.exchange.example,dns:mobile.mcxindia.com,dns:www.exchange.example" \
 *     -storetype PKCS12 -keystore stubs/server.p12 -storepass standin -keypass standin
 *   keytool -exportcert -rfc -alias standin -keystore stubs/server.p12 -storepass standin -file src/main/res/raw/server.crt
 *   keytool -importcert -noprompt -alias standin -file src/main/res/raw/server.crt -storetype PKCS12 -keystore stubs/truststore.p12 -storepass standin
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler {
    static final String PASSWORD = "standin";
    static final int[] PORTS = {3002, 443};
    /** JSON as plain maps, lists, strings, Long/Double numbers, booleans and nulls. */
    static final Gson JSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().disableHtmlEscaping().create();

    private final File outbox;
    private final List<Map<String, Object>> users, spotPrices, trainings, brokers, events, subscriptions;
    private final Map<String, String> tokens = new HashMap<>(); // userName -> current token
    private final List<Map<String, Object>> topics = new ArrayList<>(), feedback = new ArrayList<>(),
            eventRequests = new ArrayList<>(), viaPost = new ArrayList<>(), downloads = new ArrayList<>(),
            functions = new ArrayList<>();

    @SuppressWarnings("unchecked")
    StandInServer(Map<String, Object> data, File outbox) {
        this.outbox = outbox;
        users = (List<Map<String, Object>>) data.get("users");
        spotPrices = (List<Map<String, Object>>) data.get("spotPrices");
        trainings = (List<Map<String, Object>>) data.get("trainings");
        brokers = (List<Map<String, Object>>) data.get("brokers");
        events = (List<Map<String, Object>>) data.get("events");
        subscriptions = (List<Map<String, Object>>) data.get("subscriptions");
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File outbox = new File(args.length > 0 ? args[0] : "target/stand-in-sms");
        outbox.mkdirs();
        Map<String, Object> data = JSON.fromJson(
                new String(Files.readAllBytes(new File("stubs/server-data.json").toPath()), StandardCharsets.UTF_8), Map.class);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) { ks.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        StandInServer handler = new StandInServer(data, outbox);
        for (int port : PORTS) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stand-in server on https://127.0.0.1:3002 and :443, SMS outbox " + outbox.getAbsolutePath());
    }

    /** Starts the server in its own JVM unless port 3002 already answers; waits until 3002 and 443 accept. */
    public static synchronized void ensureRunning() {
        if (accepts(3002)) return;
        try {
            new File("target").mkdirs();
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                    "standin.StandInServer", "target/stand-in-sms");
            pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-in.log")));
            final Process process = pb.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // counted waits, not clock reads: Robolectric fakes the clock in the classes it loads
            for (int k = 0; k < 300; k++) {
                if (accepts(3002) && accepts(443)) return;
                if (!process.isAlive()) break;
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        throw new IllegalStateException("stand-in server did not start, see target/stand-in.log");
    }

    private static boolean accepts(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return s.isConnected();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
            String lower = path.toLowerCase();
            if (path.startsWith("/api/")) {
                Object reply;
                synchronized (this) { reply = api(ex, path.substring(5).split("/")); }
                send(ex, 200, "application/json; charset=utf-8", JSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/GetSpotMarketPrice/EN")) {
                send(ex, 200, "application/json; charset=utf-8", JSON.toJson(spotMarket()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/brokers/")) {
                send(ex, 200, "application/json; charset=utf-8", JSON.toJson(brokers(path.substring(9).split("/"))).getBytes(StandardCharsets.UTF_8));
            } else if (lower.endsWith(".pdf")) {
                send(ex, 200, "application/pdf", Docs.pdf(path.substring(path.lastIndexOf('/') + 1)));
            } else if (lower.endsWith(".png")) {
                send(ex, 200, "image/png", Docs.image(path, "png"));
            } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                send(ex, 200, "image/jpeg", Docs.image(path, "jpg"));
            } else {
                String url = "https://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
                send(ex, 200, "text/html; charset=utf-8", Docs.html(path, url));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private Object api(HttpExchange ex, String[] seg) throws IOException {
        Map<String, String> p = params(ex);
        switch (seg[0]) {
            case "userLogin": return login(p);
            case "userRegistration": return register(p);
            case "mobileGetOTP": return sendOtp(p);
            case "forgotPassword": return forgotPassword(p);
        }
        Map<String, Object> user = sessionUser(ex);
        if (user == null) return reply(true, "Please Relogin");
        String userId = String.valueOf(user.get("userId"));
        switch (seg[0]) {
            case "logOut":
                if (seg.length < 2 || !seg[1].equals(user.get("userName"))) return reply(true, "Please Relogin");
                tokens.remove(seg[1]);
                return reply(false, "Logged out successfully");
            case "getTrainingList": return reply(false, trainings);
            case "getAllEventsWithDetails":
                if (seg.length < 2 || seg[1].equals("-1")) return reply(false, events);
                if (!seg[1].equals(userId)) return reply(true, "Invalid user");
                return reply(false, map("subscribedEvents", subscribedEvents(userId)));
            case "updateProfile": return updateProfile(p, user);
        }
        if (!userId.equals(p.get("userId"))) return reply(true, "Invalid user");
        switch (seg[0]) {
            case "addTopicOfIntrest":
                if (blank(p.get("topicName")) || blank(p.get("details")) || blank(p.get("state"))) return reply(true, "Topic, details and state are required");
                return reply(false, store(topics, p, "topicName", "details", "state", "userId"));
            case "subscribeInvestorsToEvent": {
                Map<String, Object> event = find(events, "eventId", p.get("eventId"));
                if (event == null) return reply(true, "Event not found");
                if (subscription(userId, p.get("eventId")) != null) return reply(true, "Already subscribed to this event");
                subscriptions.add(map("userId", user.get("userId"), "eventId", event.get("eventId"), "isAttended", 0L));
                return reply(false, "Subscribed to " + event.get("topic"));
            }
            case "subscriberFeedBack": {
                Map<String, Object> s = subscription(userId, p.get("eventId"));
                if (s == null || !"1".equals(String.valueOf(s.get("isAttended")))) return reply(true, "Feedback is only taken from attendees");
                if (blank(p.get("feedback"))) return reply(true, "Feedback is empty");
                return reply(false, store(feedback, p, "eventId", "userId", "feedback"));
            }
            case "requestEvent":
                if (blank(p.get("topic")) || p.get("topic").trim().length() < 3 || blank(p.get("details"))) return reply(true, "Topic and details are required");
                return reply(false, store(eventRequests, p, "topic", "details", "userId"));
            case "addsoftCopyDownloadDetals":
                store(downloads, p, "leaflet", "brouture", "userId");
                return reply(false, map("affectedRows", 1L));
            case "addViaPost": {
                if (blank(p.get("leaflet")) && blank(p.get("brouture"))) return reply(true, "Nothing requested");
                List<Object> mine = new ArrayList<>();
                boolean known = false;
                for (Map<String, Object> r : viaPost) {
                    if (!userId.equals(r.get("userId"))) continue;
                    known |= r.get("leaflet").equals(orNull(p.get("leaflet"))) && r.get("brouture").equals(orNull(p.get("brouture")));
                }
                if (!known) viaPost.add(map("userId", userId, "leaflet", orNull(p.get("leaflet")), "brouture", orNull(p.get("brouture"))));
                for (Map<String, Object> r : viaPost)
                    if (userId.equals(r.get("userId"))) mine.add(map("leaflet", r.get("leaflet"), "brouture", r.get("brouture")));
                return reply(false, mine);
            }
            case "addfunctionsViaPost":
                if (blank(p.get("functions"))) return reply(true, "No functions chosen");
                return reply(false, store(functions, p, "userId", "functions"));
        }
        return reply(true, "Unknown endpoint " + seg[0]);
    }

    // ---- account ----

    private Object login(Map<String, String> p) {
        Map<String, Object> u = findUser(p.get("userName"));
        if (u == null || !String.valueOf(u.get("password")).equals(p.get("password")))
            return reply(true, "Username or Password is Incorrect");
        String token = UUID.randomUUID().toString();
        tokens.put((String) u.get("userName"), token); // a new login ends the previous session
        return reply(false, profile(u));
    }

    private Object register(Map<String, String> p) {
        for (String k : new String[]{"fullName", "password", "email", "mobile", "profession"})
            if (blank(p.get(k))) return reply(true, "Username or Email or MobileNumber or Profession is empty");
        String mobile = p.get("mobile").trim(), email = p.get("email").trim();
        String taken = findUser(mobile) != null ? "MobileNumber already exists!!" : findUser(email) != null ? "Email already exists!!" : null;
        if (taken != null) return reply(false, List.of(List.of(map("userName", taken, "mobileNumber", mobile))));
        long id = 0;
        for (Map<String, Object> u : users) id = Math.max(id, ((Number) u.get("userId")).longValue());
        String userName = blank(p.get("userName")) ? mobile : p.get("userName");
        users.add(map("userId", id + 1, "userName", userName, "password", p.get("password"), "email", email,
                "fullName", p.get("fullName"), "mobileNumber", mobile, "userProfession", p.get("profession"),
                "address", orNull(p.get("address")), "state", orNull(p.get("state")), "city", orNull(p.get("city")),
                "pincode", orNull(p.get("pincode")), "PAN_number", "null", "UAC_number", "null",
                "isRequireSMS", "1", "isRequireEmail", "1", "userRole", orNull(p.get("userRole"))));
        return reply(false, List.of(List.of(map("userName", userName, "mobileNumber", mobile))));
    }

    private Object sendOtp(Map<String, String> p) throws IOException {
        String mobile = p.get("mobileNumber"), message = p.get("message");
        if (mobile == null || !mobile.matches("[0-9]{10}") || blank(message)) return reply(true, "Invalid mobile number or message");
        Files.write(new File(outbox, mobile + ".txt").toPath(), message.getBytes(StandardCharsets.UTF_8));
        return reply(false, "Message is sent to " + mobile);
    }

    private Object forgotPassword(Map<String, String> p) {
        Map<String, Object> u = findUser(p.get("uNameOrEmail"));
        if (u == null) return reply(true, "User not found");
        String password = p.get("password");
        if ("null".equals(password)) return reply(false, map("mobileNumber", u.get("mobileNumber"))); // a look-up
        if (blank(password)) return reply(true, "Password is empty");
        u.put("password", password);
        return reply(false, "Password updated");
    }

    private Object updateProfile(Map<String, String> p, Map<String, Object> u) {
        if (!String.valueOf(u.get("userId")).equals(p.get("userId"))) return reply(true, "Invalid user");
        Map<String, Object> other = findUser(p.get("email"));
        if (other != null && other != u) return reply(true, "Email already exists!!");
        String[][] fields = {{"fullName", "fullName"}, {"email", "email"}, {"mobileNumber", "mobileNumber"},
            {"profession", "userProfession"}, {"pincode", "pincode"}, {"address", "address"}, {"state", "state"},
            {"city", "city"}, {"panNumber", "PAN_number"}, {"uacNumber", "UAC_number"},
            {"requireSms", "isRequireSMS"}, {"requireEmail", "isRequireEmail"}};
        for (String[] f : fields)
            if (p.get(f[0]) != null) u.put(f[1], p.get(f[0]).trim());
        return reply(false, profile(u));
    }

    private Map<String, Object> findUser(String key) {
        if (blank(key)) return null;
        for (Map<String, Object> u : users)
            if (key.equals(u.get("mobileNumber")) || key.equals(u.get("userName")) || key.equalsIgnoreCase(String.valueOf(u.get("email"))))
                return u;
        return null;
    }

    private Map<String, Object> profile(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.remove("password");
        m.put("token", tokens.get(u.get("userName")));
        return m;
    }

    /** The user whose current token the request's "username"/"token" headers carry, or null. */
    private Map<String, Object> sessionUser(HttpExchange ex) {
        String name = ex.getRequestHeaders().getFirst("username"), token = ex.getRequestHeaders().getFirst("token");
        if (blank(name) || blank(token) || !token.equals(tokens.get(name))) return null;
        return findUser(name);
    }

    // ---- events, market, brokers ----

    private List<Object> subscribedEvents(String userId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : subscriptions) {
            if (!userId.equals(String.valueOf(s.get("userId")))) continue;
            Map<String, Object> e = new LinkedHashMap<>(find(events, "eventId", String.valueOf(s.get("eventId"))));
            e.put("isAttended", s.get("isAttended"));
            out.add(e);
        }
        return out;
    }

    private Map<String, Object> subscription(String userId, String eventId) {
        for (Map<String, Object> s : subscriptions)
            if (userId.equals(String.valueOf(s.get("userId"))) && String.valueOf(s.get("eventId")).equals(eventId)) return s;
        return null;
    }

    private Object spotMarket() {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> r : spotPrices) {
            double price = ((Number) r.get("price")).doubleValue(), previous = ((Number) r.get("previous")).doubleValue();
            long millis = Instant.parse((String) r.get("date")).toEpochMilli();
            rows.add(map("Change", String.format(Locale.ROOT, "%.2f", price - previous), "Symbol", r.get("symbol"),
                    "Location", r.get("location"), "EnSymbol", r.get("symbol"), "Enlocation", r.get("location"),
                    "Unit", r.get("unit"), "Date", "/Date(" + millis + "+0530)/", "TodaysSpotPrice", String.format(Locale.ROOT, "%.2f", price)));
        }
        return map("Data", rows);
    }

    private Object brokers(String[] stateCity) {
        List<Object> out = new ArrayList<>();
        if (stateCity.length < 2) return out;
        for (Map<String, Object> b : brokers)
            if (stateCity[0].trim().equalsIgnoreCase((String) b.get("state")) && stateCity[1].trim().equalsIgnoreCase((String) b.get("city")))
                out.add(map("Name", b.get("Name"), "Contact", b.get("Contact"), "Email", b.get("Email"), "Address", b.get("Address")));
        return out;
    }

    // ---- helpers ----

    /** Form fields, or the top-level fields of a JSON body (arrays/objects kept as JSON text). */
    @SuppressWarnings("unchecked")
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) JSON.fromJson(body, Map.class)).entrySet()) {
                Object v = e.getValue();
                p.put(e.getKey(), v instanceof String ? (String) v : v == null ? null : JSON.toJson(v));
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static Map<String, Object> store(List<Map<String, Object>> list, Map<String, String> p, String... keys) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", (long) list.size() + 1);
        for (String k : keys) r.put(k, p.get(k));
        list.add(r);
        return r;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) if (String.valueOf(m.get(key)).equals(value)) return m;
        return null;
    }

    private static Map<String, Object> reply(boolean error, Object message) { return map("Error", error, "Message", message); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty() || s.equals("null"); }

    private static String orNull(String s) { return blank(s) ? "null" : s; }
}
