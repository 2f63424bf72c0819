// Stand-in for the app's REST backend, which can't be had: a small working server that answers from seed.json and what is posted.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's backend, played from seed data: {@code stubs/backend/seed.json} is loaded into one
 * in-memory JSON store ({@link #data()}), every answer is computed from it, and every post is
 * written back into it (answers, ratings, wordSearchTimes, questions, sessions).
 *
 * <p>Routes come from {@code src/main/res/values/strings.xml}: the port from {@code baseurl}, each
 * route's path from the resource of the same name, the register page from {@code registerurl},
 * and the 401 body of an unknown token from {@code sessionexpired}.
 *
 * <p>Tests: {@code BackendServer s = BackendServer.start(); ... s.stop();}. Code that changes
 * {@code data()} while the server runs should hold its lock: {@code synchronized (s.data()) {...}}.
 */
public final class BackendServer {

    /** Routes that need no session; every other route checks the {@code token} header. */
    private static final Set<String> PUBLIC = Set.of("loginurl", "checkmail", "splashurl", "forgotpassurl");
    private static final Pattern PART_NAME = Pattern.compile("(?i)content-disposition:[^\\r\\n]*?[;\\s]name=\"([^\"]*)\"");

    private static BackendServer running;

    private final JSONObject store;
    private final Map<String, String> res;
    private final String baseUrl;
    private final String registerPrefix;
    private final Path filesDir;
    private final Map<String, String> routeByPath = new HashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;

    private interface Route {
        Reply handle(Req r) throws Exception;
    }

    /** One request: its headers, its form fields, and (for routes with a token) its user. */
    private static final class Req {
        final HttpExchange ex;
        final Map<String, String> form;
        JSONObject user;
        JSONObject session;

        Req(HttpExchange ex, Map<String, String> form) {
            this.ex = ex;
            this.form = form;
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? null : v.trim();
        }

        int uid() throws JSONException {
            return user.getInt("id");
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type.contains("charset") ? type : type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- lifecycle and public API

    /** Starts the server for the project in {@code backend.dir} (default: the working directory). */
    public static BackendServer start() {
        return start(Paths.get(System.getProperty("backend.dir", System.getProperty("user.dir"))));
    }

    /**
     * Starts the server for that project with fresh seed data. If one is already running, that one
     * is returned (so calling it twice is harmless); after {@link #stop()} a new one can be started.
     */
    public static synchronized BackendServer start(Path projectDir) {
        if (running == null) {
            try {
                running = new BackendServer(projectDir.toAbsolutePath().normalize());
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("backend stand-in could not start: " + e, e);
            }
        }
        return running;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (BackendServer.class) {
            if (running == this) running = null;
        }
    }

    /** The live store (seed data plus everything posted). Lock it while changing it. */
    public JSONObject data() {
        return store;
    }

    /** The base URL it serves, e.g. http://127.0.0.1:18089. */
    public String baseUrl() {
        return baseUrl;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start();
        System.out.println("Backend stand-in listening on " + server.baseUrl + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private BackendServer(Path dir) throws IOException, JSONException {
        res = readStrings(dir.resolve("src/main/res/values/strings.xml"));
        store = new JSONObject(new String(Files.readAllBytes(dir.resolve("stubs/backend/seed.json")), StandardCharsets.UTF_8));
        if (!store.has("sessions")) store.put("sessions", new JSONObject());
        filesDir = dir.resolve("stubs/backend/files");
        baseUrl = need("baseurl").replaceAll("/+$", "");
        registerPrefix = URI.create(need("registerurl")).getPath();
        need("sessionexpired");

        routes.put("loginurl", this::login);
        routes.put("checkmail", this::checkMail);
        routes.put("splashurl", this::splash);
        routes.put("eventnumberurl", this::userEvents);
        routes.put("forgotpassurl", this::forgotPass);
        routes.put("getactivitiescategoriesurl", this::categories);
        routes.put("getdocumentsurl", this::documents);
        routes.put("encuestasgeturl", this::polls);
        routes.put("getvideos", this::videos);
        routes.put("trophyget", this::trophy);
        routes.put("taparallyget", r -> rallyInfo(r, 0, "seconds"));
        routes.put("taparallyget2", r -> rallyInfo(r, 1, "seconds"));
        routes.put("finalimageurl", r -> rallyInfo(r, 0, "image9_19", "image9_16", "image3_4"));
        routes.put("finalimageurl2", r -> rallyInfo(r, 1, "image9_19", "image9_16", "image3_4"));
        // The app posts every four-option answer to taparallypost2, so both take a game of either rally.
        routes.put("taparallypost", this::recordAnswer);
        routes.put("taparallypost2", this::recordAnswer);
        routes.put("sendwordfindscore", this::wordSearchTime);
        routes.put("sendratingurl", this::rate);
        routes.put("sendquestionurl", this::ask);
        routes.put("changequestionstate", this::flipQuestion);
        routes.put("getagendaurl", this::agenda);
        routes.put("getlocationurl", this::location);
        routes.put("getquestionsurl", this::questions);
        routes.put("getgamesurl", this::games);
        routes.put("getwordsearchurl", this::wordSearch);
        routes.put("getchatsurl", this::chats);
        routes.put("getmessagesurl", this::messages);
        for (String name : routes.keySet()) {
            if (res.containsKey(name)) routeByPath.put(res.get(name), name);
        }

        URI base = URI.create(baseUrl);
        http = bind(new InetSocketAddress(base.getHost(), base.getPort()));
        pool = Executors.newFixedThreadPool(8, task -> {
            Thread t = new Thread(task, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Binds, retrying for up to a minute while another server (a just-stopped one, or another test run) holds the port. */
    private static HttpServer bind(InetSocketAddress address) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(address, 0);
            } catch (BindException e) {
                if (attempt == 600) throw e;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (store) {
                reply = dispatch(ex, body);
            }
        } catch (NumberFormatException | JSONException e) {
            reply = msg(400, "bad request: " + e.getMessage());
        } catch (Exception e) {
            reply = msg(500, "server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex, byte[] body) throws Exception {
        String path = ex.getRequestURI().getPath();
        String name = routeByPath.get(path);
        if (name != null) {
            Req r = new Req(ex, parseForm(ex.getRequestHeaders().getFirst("Content-Type"), body));
            if (!PUBLIC.contains(name)) {
                String token = r.header("token");
                r.session = token == null ? null : store.getJSONObject("sessions").optJSONObject(token);
                r.user = r.session == null ? null : find("users", "id", r.session.get("uid"));
                if (r.user == null) return new Reply(401, "text/plain", need("sessionexpired"));
            }
            return routes.get(name).handle(r);
        }
        if (path.startsWith(registerPrefix) && path.length() > registerPrefix.length()) {
            JSONObject e = find("events", "token", path.substring(registerPrefix.length()));
            if (e == null) return new Reply(404, "text/html", page("Not found", "No event has that registration link."));
            return new Reply(200, "text/html", page("Register: " + e.getString("name"), e.optBoolean("register")
                    ? "Fill in your details to register for " + e.getString("name") + "."
                    : "Registration for " + e.getString("name") + " is closed."));
        }
        if (path.startsWith("/planning/")) {
            JSONObject e = find("events", "id", path.substring("/planning/".length()));
            if (e == null) return new Reply(404, "text/html", page("Not found", "No such event."));
            return new Reply(200, "text/html", page("Planning: " + e.getString("name"),
                    e.getString("start") + " to " + e.getString("end") + ", " + e.getString("address")));
        }
        if (path.startsWith("/files/")) {
            Path file = filesDir.resolve(path.substring("/files/".length())).normalize();
            if (file.startsWith(filesDir) && Files.isRegularFile(file)) {
                String type = Files.probeContentType(file);
                return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
            }
        }
        return msg(404, "not found: " + path);
    }

    /** multipart/form-data (the app) and x-www-form-urlencoded (handy with curl -d). */
    private static Map<String, String> parseForm(String contentType, byte[] body) {
        Map<String, String> form = new HashMap<>();
        if (contentType == null || body.length == 0) return form;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (contentType.toLowerCase().startsWith("multipart/form-data") && b.find()) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher n = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (!n.find()) continue;
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                form.put(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    /** The string resources, with Android's quoting and escapes undone as getString would. */
    private static Map<String, String> readStrings(Path xml) throws IOException {
        Map<String, String> out = new HashMap<>();
        try {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile())
                    .getElementsByTagName("string");
            for (int i = 0; i < list.getLength(); i++) {
                Element el = (Element) list.item(i);
                String v = el.getTextContent().trim();
                if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                v = v.replace("\\'", "'").replace("\\\"", "\"").replace("\\n", "\n").replace("\\\\", "\\");
                out.put(el.getAttribute("name"), v);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot read " + xml + ": " + e, e);
        }
        return out;
    }

    private String need(String name) {
        String v = res.get(name);
        if (v == null) throw new IllegalStateException("strings.xml has no " + name);
        return v;
    }

    private static Reply ok(JSONObject o) throws JSONException {
        return new Reply(200, "application/json", o.toString());
    }

    private static Reply msg(int status, String text) {
        return new Reply(status, "application/json", "{\"msg\":" + JSONObject.quote(text) + "}");
    }

    private static Reply data(JSONArray items) throws JSONException {
        return ok(new JSONObject().put("data", items));
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int num(String s) {
        return Integer.parseInt(s == null ? "" : s.trim());
    }

    // ---------------------------------------------------------------- store helpers

    private JSONArray list(String key) throws JSONException {
        if (!store.has(key)) store.put(key, new JSONArray());
        return store.getJSONArray(key);
    }

    /** Entries of store[key] whose field equals value (compared as text, so 10 matches "10"). */
    private List<JSONObject> where(String key, String field, Object value) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = list(key);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (value != null && String.valueOf(o.opt(field)).equals(String.valueOf(value).trim())) out.add(o);
        }
        return out;
    }

    private JSONObject find(String key, String field, Object value) throws JSONException {
        List<JSONObject> l = where(key, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private JSONObject findRecord(String key, String idField, Object id, int uid) throws JSONException {
        for (JSONObject o : where(key, idField, id)) {
            if (o.optInt("uid") == uid) return o;
        }
        JSONObject o = new JSONObject().put("uid", uid).put(idField, id);
        list(key).put(o);
        return o;
    }

    private int nextId(String key) throws JSONException {
        int max = 0;
        for (int i = 0; i < list(key).length(); i++) max = Math.max(max, list(key).getJSONObject(i).optInt("id"));
        return max + 1;
    }

    private JSONObject userByEmail(String email) throws JSONException {
        JSONArray users = list("users");
        for (int i = 0; i < users.length(); i++) {
            if (email != null && users.getJSONObject(i).getString("email").equalsIgnoreCase(email.trim())) return users.getJSONObject(i);
        }
        return null;
    }

    private static boolean attends(JSONObject event, String email) throws JSONException {
        JSONArray a = event.optJSONArray("attendees");
        for (int i = 0; a != null && email != null && i < a.length(); i++) {
            if (a.getString(i).equalsIgnoreCase(email.trim())) return true;
        }
        return false;
    }

    private List<JSONObject> eventsOf(String email) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray events = list("events");
        for (int i = 0; i < events.length(); i++) {
            if (attends(events.getJSONObject(i), email)) out.add(events.getJSONObject(i));
        }
        return out;
    }

    /** A seed path such as files/x.png as a full URL under baseurl (full URLs are kept). */
    private String url(String path) {
        if (path == null || path.isEmpty() || path.matches("(?i)[a-z]+://.*")) return path == null ? "" : path;
        return baseUrl + "/" + path.replaceAll("^/+", "");
    }

    private int eventOf(JSONObject game) throws JSONException {
        JSONObject cat = find("categories", "cid", game.opt("cid"));
        return cat == null ? -1 : cat.getInt("eid");
    }

    private static boolean isRight(JSONObject game, JSONObject answer) throws JSONException {
        String given = answer.optString("response", "");
        String right = game.optString("right", "");
        switch (game.getString("type")) {
            case "text":
                return !right.isEmpty() && given.trim().equalsIgnoreCase(right.trim());
            case "select":
                return !right.isEmpty() && given.equals(right);
            default:
                return false;
        }
    }

    private static List<JSONObject> sorted(List<JSONObject> l, String field) {
        l.sort(Comparator.comparing(o -> String.valueOf(o.opt(field))));
        return l;
    }

    private static JSONObject copy(JSONObject from, String... fields) throws JSONException {
        JSONObject o = new JSONObject();
        for (String f : fields) o.put(f, from.opt(f) == null ? "" : from.opt(f));
        return o;
    }

    // ---------------------------------------------------------------- sessions and events

    private Reply login(Req r) throws JSONException {
        JSONObject u = userByEmail(r.form.get("username"));
        if (u == null || !u.getString("pass").equalsIgnoreCase(String.valueOf(r.form.get("pass")).trim())) {
            return msg(401, "no autorizado");
        }
        String events = r.form.getOrDefault("events", "[\"1\"]");
        String token = freshToken();
        String refresh = freshToken();
        store.getJSONObject("sessions").put(token, new JSONObject().put("uid", u.getInt("id")).put("refresh_token", refresh)
                .put("events", new JSONArray(events.isEmpty() ? "[\"1\"]" : events))
                .put("playerId", r.form.getOrDefault("playerId", "")));
        return ok(new JSONObject().put("uid", String.valueOf(u.getInt("id"))).put("token", token)
                .put("refresh_token", refresh).put("role", u.getInt("role")));
    }

    private String freshToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private Reply checkMail(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject e : eventsOf(r.form.get("email"))) {
            out.put(copy(e, "id", "token", "name", "color", "bgColor", "register", "invitation", "isloginenable")
                    .put("picture", url(e.optString("picture"))).put("logo", url(e.optString("logo")))
                    .put("background", url(e.optString("background"))).put("videopared", url(e.optString("videopared")))
                    .put("url", baseUrl + "/planning/" + e.getInt("id")));
        }
        return data(out);
    }

    private Reply splash(Req r) throws JSONException {
        JSONArray asked = new JSONArray(r.header("eventsArray") == null ? "[]" : r.header("eventsArray"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject e = find("events", "id", asked.getJSONObject(i).opt("id"));
            if (e != null) out.put(copy(e, "id", "token", "register", "name").put("picture", url(e.optString("picture"))));
        }
        return data(out);
    }

    private Reply userEvents(Req r) throws JSONException {
        JSONArray wanted = r.session.getJSONArray("events");
        boolean all = wanted.length() == 1 && "1".equals(wanted.optString(0));
        JSONArray out = new JSONArray();
        for (JSONObject e : eventsOf(r.user.getString("email"))) {
            boolean chosen = all;
            for (int i = 0; i < wanted.length(); i++) chosen |= wanted.optString(i).equals(String.valueOf(e.getInt("id")));
            if (!chosen) continue;
            out.put(copy(e, "name", "id", "address", "description", "start", "end", "color", "bgColor", "privateGallery", "privateWall")
                    .put("status", e.optBoolean("active")).put("image", url(e.optString("image"))).put("logo", url(e.optString("logo"))));
        }
        return ok(new JSONObject().put("meta", new JSONObject().put("count", out.length())).put("data", out));
    }

    private Reply forgotPass(Req r) throws JSONException {
        JSONObject u = userByEmail(r.form.get("email"));
        if (u == null) return msg(404, "There is no user with the e-mail " + r.form.getOrDefault("email", ""));
        return msg(200, "We have sent the instructions to reset your password to " + u.getString("email"));
    }

    // ---------------------------------------------------------------- event modules

    private Reply categories(Req r) throws JSONException {
        String cat = r.header("cat");
        JSONArray out = new JSONArray();
        for (JSONObject c : where("categories", "eid", r.header("eid"))) {
            if (cat != null && !cat.isEmpty() && !cat.equalsIgnoreCase(c.getString("type"))) continue;
            out.put(copy(c, "active", "name", "type", "image").put("cid", String.valueOf(c.get("cid"))));
        }
        return data(out);
    }

    private Reply documents(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject d : where("documents", "eid", r.header("eid"))) out.put(copy(d, "title", "path", "extension", "description", "name"));
        return data(out);
    }

    private Reply polls(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : where("polls", "eid", r.header("eid"))) {
            JSONObject answers = p.optJSONObject("answers");
            JSONObject mine = answers == null ? null : answers.optJSONObject(String.valueOf(r.uid()));
            out.put(copy(p, "rid", "eid", "title", "description").put("uid", r.uid())
                    .put("rating", mine == null || !mine.has("rating") ? JSONObject.NULL : mine.get("rating"))
                    .put("comments", mine == null ? "" : mine.optString("comments", "")));
        }
        return data(out);
    }

    private Reply videos(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject v : where("videos", "eid", r.header("eid"))) {
            out.put(copy(v, "name", "description", "type", "date", "image").put("video", url(v.optString("video"))));
        }
        return data(out);
    }

    private Reply trophy(Req r) throws JSONException {
        JSONObject event = find("events", "id", r.header("eid"));
        Map<String, Integer> scores = new LinkedHashMap<>();
        JSONArray users = list("users");
        for (int i = 0; event != null && i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (attends(event, u.getString("email"))) scores.putIfAbsent(u.getString("team"), 0);
        }
        JSONArray answers = list("answers");
        for (int i = 0; event != null && i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            JSONObject u = find("users", "id", a.opt("uid"));
            JSONObject g = find("games", "id", a.opt("gameId"));
            if (u == null || g == null || !attends(event, u.getString("email")) || eventOf(g) != event.getInt("id")) continue;
            if (isRight(g, a)) scores.merge(u.getString("team"), 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> board = new ArrayList<>(scores.entrySet());
        board.sort((x, y) -> y.getValue() - x.getValue());
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : board) out.put(new JSONObject().put("team", e.getKey()).put("Score", e.getValue()));
        return data(out);
    }

    /** The video length or the final images of rally type 0 or 1 of the event. */
    private Reply rallyInfo(Req r, int rallyType, String... fields) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject ra : where("rallies", "eid", r.header("eid"))) {
            if (ra.optInt("rallyType") == rallyType) out.put(copy(ra, fields));
        }
        return data(out);
    }

    private Reply recordAnswer(Req r) throws JSONException {
        JSONObject game = find("games", "id", r.header("gameId"));
        if (game == null) return msg(404, "no game " + r.header("gameId"));
        String kind = String.valueOf(r.header("gameType"));
        if (!kind.equals(game.getString("type"))) return msg(400, "game " + game.getInt("id") + " is a " + game.getString("type") + " game");
        String value = r.header(kind.equals("media") ? "videopath" : "response");
        if (value == null) return msg(400, kind.equals("media") ? "videopath missing" : "response missing");
        // The game screens %-encode '%', line breaks and non-ASCII letters of an answer ('+' stays as typed).
        if (!kind.equals("media")) value = URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
        if (kind.equals("select")) {
            for (int n = 1; n <= 4; n++) {
                if (value.equals(game.optString("answer" + n))) value = "Answer" + n;
            }
        }
        findRecord("answers", "gameId", game.getInt("id"), r.uid()).put(kind.equals("media") ? "videopath" : "response", value);
        return msg(200, "ok");
    }

    private Reply wordSearchTime(Req r) throws JSONException {
        JSONObject puzzle = find("wordsearches", "id", r.form.get("gameid"));
        if (puzzle == null) return msg(404, "no word search " + r.form.get("gameid"));
        String time = r.form.get("time");
        if (time == null) return msg(400, "time missing");
        findRecord("wordSearchTimes", "gameid", puzzle.getInt("id"), r.uid()).put("eid", puzzle.getInt("eid")).put("time", time);
        return msg(200, "ok");
    }

    private Reply rate(Req r) throws JSONException {
        JSONObject item = find("agenda", "id", r.form.get("aid"));
        if (item == null) return msg(404, "no agenda item " + r.form.get("aid"));
        int rate = num(r.form.get("rate"));
        if (rate < 0 || rate > 5) return msg(400, "rate must be 0 to 5");
        findRecord("ratings", "aid", item.getInt("id"), r.uid()).put("rate", rate);
        return msg(200, "ok");
    }

    private Reply ask(Req r) throws JSONException {
        JSONObject item = find("agenda", "id", r.form.get("aid"));
        String cid = item == null ? "" : item.optString("questionsCid", "");
        if (cid.isEmpty()) return msg(404, "agenda item " + r.form.get("aid") + " takes no questions");
        int id = nextId("questions");
        list("questions").put(new JSONObject().put("id", id).put("cid", cid).put("question", r.form.getOrDefault("question", ""))
                .put("answer", "").put("user", r.user.getString("name")).put("uid", r.uid()).put("active", true));
        return ok(new JSONObject().put("msg", "ok").put("id", id));
    }

    private Reply flipQuestion(Req r) throws JSONException {
        JSONObject q = find("questions", "id", r.header("aid"));
        if (q == null) return msg(404, "no question " + r.header("aid"));
        q.put("active", !q.optBoolean("active"));
        return ok(new JSONObject().put("active", q.getBoolean("active")));
    }

    private Reply agenda(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : sorted(where("agenda", "eid", r.header("eid")), "start")) {
            JSONObject rating = null;
            for (JSONObject x : where("ratings", "aid", a.getInt("id"))) if (x.optInt("uid") == r.uid()) rating = x;
            JSONObject place = a.optInt("locationId") == 0 ? null : find("locations", "id", a.optInt("locationId"));
            JSONObject speaker = find("speakers", "id", a.opt("speakerId"));
            out.put(copy(a, "id", "title", "description", "start", "end", "questions", "showButton", "showStars")
                    .put("rating", rating == null ? JSONObject.NULL : String.valueOf(rating.getInt("rate")))
                    .put("locationId", place == null ? 0 : place.getInt("id"))
                    .put("locationName", place == null ? "" : place.getString("name"))
                    .put("speakerId", String.valueOf(speaker == null ? 0 : speaker.getInt("id")))
                    .put("speakerName", speaker == null ? "" : speaker.getString("name"))
                    .put("speakerCompany", speaker == null ? "" : speaker.getString("company"))
                    .put("speakerImage", speaker == null ? "" : speaker.optString("image")));
        }
        return data(out);
    }

    private Reply location(Req r) throws JSONException {
        JSONObject l = find("locations", "id", r.header("lid"));
        if (l == null) return msg(404, "no location " + r.header("lid"));
        return data(new JSONArray().put(copy(l, "id", "name", "address", "description")));
    }

    private Reply questions(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject q : where("questions", "cid", r.header("cid"))) out.put(copy(q, "id", "question", "answer", "user", "active"));
        return data(out);
    }

    private Reply games(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> games = where("games", "cid", r.header("cid"));
        games.sort(Comparator.comparingInt(g -> g.optInt("position")));
        for (JSONObject g : games) {
            JSONObject mine = null;
            for (JSONObject a : where("answers", "gameId", g.getInt("id"))) if (a.optInt("uid") == r.uid()) mine = a;
            out.put(copy(g, "id", "type", "path", "question", "answer1", "answer2", "answer3", "answer4", "active", "position")
                    .put("response", mine == null ? "" : mine.optString("response", ""))
                    .put("videopath", mine == null ? "" : mine.optString("videopath", "")));
        }
        return ok(new JSONObject().put("team", r.user.optString("team", "")).put("data", out));
    }

    private Reply wordSearch(Req r) throws JSONException {
        JSONObject puzzle = find("wordsearches", "eid", r.header("eid"));
        if (puzzle == null) return data(new JSONArray());
        JSONArray words = new JSONArray();
        JSONArray seed = puzzle.getJSONArray("words");
        for (int i = 0; i < seed.length() && i < 6; i++) words.put(seed.getString(i).trim().toUpperCase(java.util.Locale.ROOT));
        return data(new JSONArray().put(new JSONObject().put("id", puzzle.getInt("id")).put("words", words)));
    }

    private Reply chats(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : where("chats", "eid", r.header("eid"))) out.put(copy(c, "id", "name"));
        return data(out);
    }

    private Reply messages(Req r) throws JSONException {
        JSONObject chat = find("chats", "id", r.header("idchat"));
        if (chat == null) return msg(404, "no chat " + r.header("idchat"));
        JSONArray out = new JSONArray();
        for (JSONObject m : where("messages", "chatId", chat.getInt("id"))) out.put(copy(m, "user", "text", "date"));
        return data(out);
    }
}
