/*
 * Stand-in for the app's backend server (".../m-app/admin/rest_series.php"), which can't be had here.
 * It serves the actions the app posts (one form field named after the action, holding a JSON string),
 * takes its content from one data file (system property backend.data, default
 * stubs/backend/content.json), keeps users, codes, comments, likes, favourites, history, messages and
 * avatars in memory, and computes every answer from them. Texts it would send (SMS codes, mails) are
 * printed on standard output and kept for tests (outbox()). It checks no secKey. Billing is not here:
 * every user's user_subscription_status is 0.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {
    private static final String API_PATH = "/m-app/admin/rest_series.php";
    /** Sent texts live in one system property (records split by the character U+001E), so every class loader sees them. */
    private static final String OUTBOX_KEY = "backend.outbox";
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    private static final int[] PALETTE = {0x1E88E5, 0x43A047, 0xE53935, 0xFB8C00, 0x8E24AA, 0x00897B, 0x6D4C41, 0x546E7A};

    private final int port;
    private final String base;
    private HttpServer http; // null when the port is served by another class loader's instance
    private ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    // Content from the data file
    private JsonArray categories = new JsonArray(), faq = new JsonArray(), subjects = new JsonArray(), guide = new JsonArray();
    private final List<JsonObject> collections = new ArrayList<>();
    private final Map<String, JsonObject> seasons = new LinkedHashMap<>(), posts = new LinkedHashMap<>();
    private final Map<String, String> newestPost = new HashMap<>(), categoryOfSerial = new HashMap<>();
    /** Season ids by sub-category id, by collection id and by top category id. */
    private final Map<String, List<String>> seasonGroups = new HashMap<>();

    // What comes in
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> otpCodes = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, List<String>> favourites = new HashMap<>(), history = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, String> avatarTypes = new HashMap<>();

    private BackendServer(int port) {
        this.port = port;
        this.base = "http://127.0.0.1:" + port;
    }

    /** Starts the stand-in on 127.0.0.1:port, or returns the one already serving that port in this JVM. */
    public static synchronized BackendServer start(int port) {
        BackendServer running = RUNNING.get(port);
        if (running != null) return running;
        BackendServer s = new BackendServer(port);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return s; // already served, by this server loaded through another class loader
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.load(System.getProperty("backend.data", "stubs/backend/content.json"));
        s.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.serve(ex);
            }
        });
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        // Started from a daemon thread so that its dispatcher thread keeps no JVM alive
        Thread starter = new Thread(s.http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        RUNNING.put(port, s);
        return s;
    }

    /** Stops the server if this instance started it. */
    public void stop() {
        synchronized (BackendServer.class) {
            if (http == null) return;
            http.stop(0);
            pool.shutdownNow();
            http = null;
            RUNNING.remove(port);
        }
    }

    /** The texts "sent" so far in this JVM (SMS codes and mails), oldest first. */
    public static List<String> outbox() {
        String all = System.getProperty(OUTBOX_KEY);
        return all == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(all.split("\u001e")));
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "18089"));
        start(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + API_PATH);
        Thread.currentThread().join();
    }

    private static void deliver(String text) {
        System.out.println(text);
        Properties p = System.getProperties();
        synchronized (p) {
            String all = p.getProperty(OUTBOX_KEY);
            p.setProperty(OUTBOX_KEY, all == null ? text : all + "\u001e" + text);
        }
    }

    // ---- Data file ----

    private void load(String file) {
        JsonObject data;
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("backend data file " + file, e);
        }
        categories = data.getAsJsonArray("categories");
        faq = data.getAsJsonArray("faq");
        subjects = data.getAsJsonArray("subjects");
        guide = data.getAsJsonArray("tv_guide");
        for (JsonElement g : guide) absolute(g.getAsJsonObject(), "thump_url", "big_img_url");
        Map<String, JsonObject> serials = new HashMap<>();
        for (JsonElement c : categories) {
            String categoryId = str(c.getAsJsonObject(), "category_id");
            seasonGroups.put(categoryId, new ArrayList<String>());
            for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("sub_category")) {
                serials.put(str(sub.getAsJsonObject(), "category_id"), sub.getAsJsonObject());
                categoryOfSerial.put(str(sub.getAsJsonObject(), "category_id"), categoryId);
            }
        }
        for (JsonElement e : data.getAsJsonArray("seasons")) {
            JsonObject season = e.getAsJsonObject();
            String id = str(season, "season_id"), serialId = str(season, "serial_id");
            JsonObject serial = serials.get(serialId);
            String newest = null;
            for (JsonElement pe : season.getAsJsonArray("posts")) {
                JsonObject post = pe.getAsJsonObject();
                post.addProperty("season_id", id);
                post.addProperty("season_name", str(season, "season_name"));
                post.addProperty("season_name_en", str(season, "season_name_en"));
                post.addProperty("serial_id", Integer.parseInt(serialId));
                post.addProperty("serial_name", str(serial, "name"));
                post.addProperty("serial_name_en", str(serial, "name_en"));
                absolute(post, "videos", "thump_image", "image_url", "banner_image");
                posts.put(str(post, "post_id"), post);
                if (newest == null || str(post, "post_date").compareTo(str(posts.get(newest), "post_date")) >= 0) newest = str(post, "post_id");
            }
            season.remove("posts");
            seasons.put(id, season);
            newestPost.put(id, newest);
            group(serialId).add(id);
            group(categoryOfSerial.get(serialId)).add(id);
        }
        for (JsonElement e : data.getAsJsonArray("collections")) {
            JsonObject c = e.getAsJsonObject();
            collections.add(c);
            for (JsonElement s : c.getAsJsonArray("seasons")) group(str(c, "collection_id")).add(s.getAsString());
        }
    }

    private List<String> group(String id) {
        List<String> g = seasonGroups.get(id);
        if (g == null) seasonGroups.put(id, g = new ArrayList<>());
        return g;
    }

    /** Paths in the data file ("/img/...") become addresses on this server. */
    private void absolute(JsonObject o, String... keys) {
        for (String k : keys) if (str(o, k).startsWith("/")) o.addProperty(k, base + str(o, k));
    }

    // ---- HTTP ----

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("/img/") && path.endsWith(".png")) {
                reply(ex, 200, "image/png", png(path));
            } else if ("GET".equals(method) && path.startsWith("/avatars/") && avatars.containsKey(path.substring(9))) {
                reply(ex, 200, avatarTypes.get(path.substring(9)), avatars.get(path.substring(9)));
            } else if ("POST".equals(method) && path.endsWith(API_PATH)) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(ex.getRequestBody());
                if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                    upload(ex, type, body);
                    return;
                }
                for (String field : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = field.indexOf('=');
                    if (eq < 0) continue;
                    JsonElement answer = answer(URLDecoder.decode(field.substring(0, eq), "UTF-8"),
                            JsonParser.parseString(URLDecoder.decode(field.substring(eq + 1), "UTF-8")).getAsJsonObject());
                    if (answer != null) {
                        json(ex, 200, answer);
                        return;
                    }
                }
                json(ex, 400, fail("Unknown action"));
            } else {
                reply(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            json(ex, 400, fail("Bad request: " + e));
        } finally {
            ex.close();
        }
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        reply(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- Actions ----

    /** The answer to one action, or null when the name is no action. */
    private JsonElement answer(String action, JsonObject r) {
        String userId = str(r, "user_id");
        JsonObject user = users.get(userId);
        switch (action) {
            case "getMenu":
                return categories;
            case "getProfileStatus":
                return user == null ? fail("User not found") : one(user);
            case "getUser": {
                JsonObject u = userBy("username", str(r, "username"));
                return u != null && str(u, "password").equals(str(r, "password")) ? one(u) : fail("Invalid username or password");
            }
            case "register_precheck": {
                String refused = refuseRegistration(r.getAsJsonObject("user"));
                return refused != null ? fail(refused) : ok("User details verified successfully");
            }
            case "registerUsers": {
                JsonObject u = r.getAsJsonObject("user");
                String refused = refuseRegistration(u);
                if (refused != null) return fail(refused);
                JsonObject created = register(u);
                JsonObject o = ok("User registration Success");
                o.addProperty("user_id", str(created, "id"));
                return o;
            }
            case "getSeasons":
                return getSeasons(r, userId);
            case "getCollection": {
                JsonArray out = new JsonArray();
                for (JsonObject c : collections) {
                    if (!str(c, "category_id").equals(str(r, "category_id"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("collection_id", str(c, "collection_id"));
                    o.addProperty("name", str(c, "name"));
                    o.addProperty("name_en", str(c, "name_en"));
                    JsonArray list = new JsonArray();
                    for (String id : seasonGroups.get(str(c, "collection_id"))) if (seasons.containsKey(id)) list.add(season(id, userId));
                    o.add("seasons", list);
                    out.add(o);
                }
                return data(out);
            }
            case "getBanners": {
                List<String> ids = new ArrayList<>();
                for (JsonObject p : posts.values())
                    if (p.has("banner_image") && str(r, "category_id").equals(categoryOfSerial.get(str(p, "serial_id")))) ids.add(str(p, "post_id"));
                return data(postList(newestFirst(ids), userId));
            }
            case "getEpisods": {
                if (!seasons.containsKey(str(r, "season_id"))) return fail("Unknown season");
                List<String> ids = new ArrayList<>();
                for (JsonObject p : posts.values()) if (str(p, "season_id").equals(str(r, "season_id"))) ids.add(str(p, "post_id"));
                return data(postList(newestFirst(ids), userId));
            }
            case "getComments": {
                if (!posts.containsKey(str(r, "post_id"))) return fail("Unknown post");
                JsonArray out = new JsonArray();
                for (JsonObject c : list(comments, str(r, "post_id"))) {
                    JsonObject author = users.get(str(c, "user_id")), o = new JsonObject();
                    o.addProperty("username", str(author, "display_name").isEmpty() ? str(author, "username") : str(author, "display_name"));
                    o.addProperty("date", str(c, "date"));
                    o.addProperty("comments", str(c, "comments"));
                    o.addProperty("user_url", str(author, "user_url"));
                    out.add(o);
                }
                return data(out);
            }
            case "addComments": {
                JsonObject post = posts.get(str(r, "post_id"));
                if (user == null) return fail("Please sign in to comment");
                if (post == null) return fail("Unknown post");
                if (!"1".equals(str(post, "allow_comments"))) return fail("Comments are closed for this post");
                if (str(r, "comments").isEmpty()) return fail("The comment is empty");
                JsonObject c = new JsonObject();
                c.addProperty("user_id", userId);
                c.addProperty("device_id", str(r, "device_id"));
                c.addProperty("comments", str(r, "comments"));
                c.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                list(comments, str(post, "post_id")).add(0, c);
                return ok("Comment added");
            }
            case "getFavourites":
                return user == null ? fail("User not found") : data(postList(list(favourites, userId), userId));
            case "getWatchList": {
                if (user == null) return fail("User not found");
                List<String> all = list(history, userId);
                return data(postList(slice(all, r), userId));
            }
            case "updateUserInfo": {
                JsonObject u = userBy("username", str(r, "username"));
                if (u == null) return fail("User not found");
                if (str(r, "first_name").isEmpty()) return fail("First name is required");
                for (String k : new String[]{"first_name", "last_name", "dob", "gender"}) if (r.has(k)) u.addProperty(k, str(r, k));
                u.addProperty("display_name", (str(u, "first_name") + " " + str(u, "last_name")).trim());
                return one(u);
            }
            case "getFaq": {
                List<JsonObject> list = objects(faq);
                Collections.sort(list, (a, b) -> Integer.compare(Integer.parseInt(str(a, "priority")), Integer.parseInt(str(b, "priority"))));
                return data(array(list));
            }
            case "get_subject_list":
                return subjects;
            case "send_email": {
                if (str(r, "name").isEmpty() || str(r, "email").isEmpty() || str(r, "message").isEmpty())
                    return fail("Name, email and message are required");
                messages.add(r);
                deliver("Mail to support: from " + str(r, "name") + " <" + str(r, "email") + ">, phone " + str(r, "phone")
                        + ", subject " + str(r, "subject") + " (" + str(r, "subject_id") + "): " + str(r, "message"));
                return ok("Thank you, we have received your message");
            }
            case "send_otp": {
                String phone = str(r, "phone_number").replaceAll("\\D", "");
                if (phone.length() < 8) return fail("Invalid phone number");
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                otpCodes.put(phone, code);
                deliver("SMS to +" + phone + ": Your verification code is " + code);
                return ok("Verification code sent");
            }
            case "verify_otp": {
                String phone = str(r, "phone_number").replaceAll("\\D", "");
                boolean valid = otpCodes.containsKey(phone) && otpCodes.get(phone).equals(str(r, "code"));
                if (valid) otpCodes.remove(phone);
                JsonObject o = new JsonObject();
                o.addProperty("status", valid ? "approved" : "pending");
                o.addProperty("valid", valid);
                return o;
            }
            case "forgot_password": {
                JsonObject u = userBy("email", str(r, "email"));
                if (u == null) return fail("No account is registered with this email");
                StringBuilder password = new StringBuilder();
                for (int i = 0; i < 8; i++) password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
                u.addProperty("password", password.toString());
                deliver("Mail to " + str(u, "email") + ": Your new password is " + password);
                return ok("A new password has been sent to " + str(u, "email"));
            }
            case "change_password": {
                if (user == null) return fail("User not found");
                if (!str(user, "password").equals(str(r, "old_password"))) return fail("The old password is incorrect");
                if (str(r, "new_password").isEmpty()) return fail("The new password is empty");
                user.addProperty("password", str(r, "new_password"));
                return ok("Your password has been changed");
            }
            case "getTvGuide": {
                List<JsonObject> list = objects(guide);
                Collections.sort(list, (a, b) -> str(a, "program_start_time").compareTo(str(b, "program_start_time")));
                return data(array(list));
            }
            case "addLike": {
                String refused = refusePostAction(user, str(r, "post_id"));
                if (refused != null) return fail(refused);
                Set<String> likers = likes.get(str(r, "post_id"));
                if (likers == null) likes.put(str(r, "post_id"), likers = new LinkedHashSet<>());
                if (!likers.remove(userId)) likers.add(userId);
                JsonObject o = ok(null);
                o.addProperty("isLike", likers.contains(userId) ? "1" : "0");
                o.addProperty("likeCount", String.valueOf(likers.size()));
                return o;
            }
            case "addFavourite": {
                String refused = refusePostAction(user, str(r, "post_id"));
                if (refused != null) return fail(refused);
                List<String> favs = list(favourites, userId);
                boolean added = !favs.remove(str(r, "post_id"));
                if (added) favs.add(0, str(r, "post_id"));
                JsonObject o = ok(null);
                o.addProperty("isFavourite", added ? "1" : "0");
                return o;
            }
            case "addWatchList": {
                String refused = refusePostAction(user, str(r, "post_id"));
                if (refused != null) return fail(refused);
                List<String> seen = list(history, userId);
                seen.remove(str(r, "post_id"));
                seen.add(0, str(r, "post_id"));
                return ok(null);
            }
            default:
                return null;
        }
    }

    private JsonObject getSeasons(JsonObject r, String userId) {
        List<String> ids;
        if (r.has("search")) {
            String text = str(r, "search").toLowerCase(Locale.ROOT);
            if (text.isEmpty()) return fail("Nothing to search for");
            ids = new ArrayList<>();
            for (JsonObject s : seasons.values())
                if (str(s, "season_name").toLowerCase(Locale.ROOT).contains(text) || str(s, "season_name_en").toLowerCase(Locale.ROOT).contains(text))
                    ids.add(str(s, "season_id"));
        } else {
            ids = seasonGroups.get(str(r, "serial_id"));
            if (ids == null) return fail("Unknown serial");
        }
        JsonArray out = new JsonArray();
        for (String id : slice(ids, r)) out.add(season(id, userId));
        return data(out);
    }

    /** Items from (inclusive) to (exclusive) when the request names them, else all. */
    private static List<String> slice(List<String> all, JsonObject r) {
        int from = r.has("from") ? Math.max(0, Integer.parseInt(str(r, "from"))) : 0;
        int to = r.has("to") ? Math.min(all.size(), Integer.parseInt(str(r, "to"))) : all.size();
        return from >= to ? new ArrayList<String>() : new ArrayList<>(all.subList(from, to));
    }

    private JsonObject season(String id, String userId) {
        JsonObject s = seasons.get(id).deepCopy();
        int total = 0;
        for (JsonObject p : posts.values()) if (str(p, "season_id").equals(id)) total++;
        s.addProperty("total_posts", String.valueOf(total));
        if (newestPost.get(id) != null) s.add("posts", post(newestPost.get(id), userId));
        return s;
    }

    private JsonObject post(String id, String userId) {
        JsonObject p = posts.get(id).deepCopy();
        Set<String> likers = likes.get(id);
        p.addProperty("likeCount", String.valueOf(likers == null ? 0 : likers.size()));
        p.addProperty("commentsCount", String.valueOf(list(comments, id).size()));
        p.addProperty("isLike", likers != null && likers.contains(userId) ? "1" : "0");
        p.addProperty("isFavourite", list(favourites, userId).contains(id) ? "1" : "0");
        return p;
    }

    private JsonArray postList(List<String> ids, String userId) {
        JsonArray out = new JsonArray();
        for (String id : ids) if (posts.containsKey(id)) out.add(post(id, userId));
        return out;
    }

    /** By post_date, newest first; of one date, the later in the data file first. */
    private List<String> newestFirst(List<String> ids) {
        List<String> sorted = new ArrayList<>(ids);
        Collections.reverse(sorted);
        Collections.sort(sorted, (a, b) -> str(posts.get(b), "post_date").compareTo(str(posts.get(a), "post_date")));
        return sorted;
    }

    private String refusePostAction(JsonObject user, String postId) {
        if (user == null) return "Please sign in first";
        return posts.containsKey(postId) ? null : "Unknown post";
    }

    private String refuseRegistration(JsonObject u) {
        if (u == null) return "User details are missing";
        if (str(u, "username").isEmpty() || str(u, "email").isEmpty()) return "Email is required";
        if (str(u, "password").isEmpty()) return "Password is required";
        if (userBy("username", str(u, "username")) != null || userBy("email", str(u, "email")) != null
                || userBy("username", str(u, "email")) != null || userBy("email", str(u, "username")) != null)
            return "This email is already registered";
        return null;
    }

    private JsonObject register(JsonObject in) {
        String name = str(in, "dispalyname");
        int space = name.indexOf(' ');
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(users.size() + 1));
        u.addProperty("username", str(in, "username"));
        u.addProperty("password", str(in, "password"));
        u.addProperty("display_name", name);
        u.addProperty("first_name", space < 0 ? name : name.substring(0, space));
        u.addProperty("last_name", space < 0 ? "" : name.substring(space + 1).trim());
        u.addProperty("email", str(in, "email"));
        u.addProperty("contact_number", str(in, "phonenumber"));
        u.addProperty("gender", str(in, "gender"));
        u.addProperty("dob", str(in, "dob"));
        u.addProperty("user_url", "");
        u.addProperty("user_subscription_status", 0);
        users.put(str(u, "id"), u);
        return u;
    }

    private JsonObject userBy(String key, String value) {
        for (JsonObject u : users.values()) if (!value.isEmpty() && str(u, key).equalsIgnoreCase(value)) return u;
        return null;
    }

    // ---- Avatar upload (multipart/form-data) ----

    private void upload(HttpExchange ex, String type, byte[] body) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) {
            json(ex, 400, fail("No boundary"));
            return;
        }
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> fields = new HashMap<>();
        Map<String, String> heads = new HashMap<>();
        // Each part follows "--boundary\r\n": headers, a blank line, then its bytes up to "\r\n--boundary"
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (at >= 0) {
            int start = at + delimiter.length - 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (start + 2 > body.length || body[start] == '-' || headEnd < 0) break;
            int end = indexOf(body, delimiter, headEnd);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = headerValue(head, "(?<![A-Za-z])name=\"([^\"]*)\"");
            fields.put(name, Arrays.copyOfRange(body, headEnd + 4, end));
            heads.put(name, head);
            at = end + 2;
        }
        JsonObject user = users.get(fields.containsKey("user_id") ? new String(fields.get("user_id"), StandardCharsets.UTF_8).trim() : "");
        byte[] image = fields.get("avatar");
        if (user == null || image == null || image.length == 0) {
            json(ex, 400, fail(user == null ? "User not found" : "No avatar image"));
            return;
        }
        String fileName = headerValue(heads.get("avatar"), "filename=\"([^\"]*)\"").toLowerCase(Locale.ROOT);
        String ext = fileName.matches(".*\\.[a-z]{3,4}") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "jpg";
        String partType = headerValue(heads.get("avatar"), "(?i)content-type:\\s*([^\\s;]+)");
        String avatar = "u" + str(user, "id") + "-" + (avatars.size() + 1) + "." + ext;
        avatars.put(avatar, image);
        avatarTypes.put(avatar, partType.isEmpty() || partType.equals("application/octet-stream") ? "image/" + ext.replace("jpg", "jpeg") : partType);
        user.addProperty("user_url", base + "/avatars/" + avatar);
        JsonObject o = ok("Profile image updated");
        o.addProperty("user_url", str(user, "user_url"));
        json(ex, 200, o);
    }

    private static String headerValue(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head == null ? "" : head);
        return m.find() ? m.group(1) : "";
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- Placeholder images: a small solid PNG, its colour chosen by the name ----

    private static byte[] png(String name) throws IOException {
        int w = 64, h = 36, colour = PALETTE[(name.hashCode() & 0x7fffffff) % PALETTE.length];
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + w * 3);
            raw[i] = x == 0 ? 0 : (byte) (colour >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(z)) {
            deflater.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- JSON helpers ----

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString().trim();
    }

    private static <T> List<T> list(Map<String, List<T>> map, String key) {
        List<T> l = map.get(key);
        if (l == null) map.put(key, l = new LinkedList<>());
        return l;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 0);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject data(JsonArray a) {
        JsonObject o = ok(null);
        o.add("data", a);
        return o;
    }
}
