/* Stand-in for the Uamuzi REST backend (the hosts backend.example, api.example, app.example,
 * voterapp.example and votes.example): an HTTPS server on 127.0.0.1:443 that answers the app's
 * calls from the state in BackendData. */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import backend.BackendData.Aspirant;
import backend.BackendData.Comment;
import backend.BackendData.Post;
import backend.BackendData.User;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpsServer server;
    private static BackendData data;

    /** An answer with an HTTP status other than 200. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    /** Binds the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        if (data == null) data = new BackendData();
        try {
            char[] password = System.getProperty("backend.keystore.password").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", BackendServer::handle);
            // started from a daemon thread, so its dispatcher thread is a daemon too and the
            // server does not keep the JVM alive
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** Reloads the seed: every change, token, code and message so far is dropped. */
    public static synchronized void reset() {
        data = new BackendData();
    }

    /** The SMS and email sent so far, oldest first. */
    public static synchronized List<Message> outbox() {
        if (data == null) data = new BackendData();
        return new ArrayList<>(data.outbox);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonElement body = raw.isEmpty() ? new JsonObject() : JsonParser.parseString(raw);
            String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
            synchronized (BackendServer.class) {
                reply = route(ex.getRequestMethod(), path, body, ex.getRequestHeaders().getFirst("Authorisation"));
            }
        } catch (Failure f) {
            status = f.status;
            reply = error(f.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = error(e.toString());
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** True when the method is right and the path has the pattern's segments ("*" = any one). */
    private static boolean is(String method, String[] path, String route) {
        String[] r = route.split(" ");
        String[] pattern = r[1].split("/");
        if (!r[0].equals(method) || pattern.length != path.length) return false;
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) return false;
        }
        return true;
    }

    private static JsonElement route(String m, String[] p, JsonElement body, String auth) {
        if (is(m, p, "POST vote-api/user/signup")) return signUp(obj(body));
        if (is(m, p, "POST uamuzi-api/user/signin")) return signIn(obj(body));
        if (is(m, p, "PUT uamuzi-api/user/signin")) return updateUser(me(auth), obj(body));
        if (is(m, p, "GET api/user/*")) return getUser(me(auth), num(p[2]));
        if (is(m, p, "POST uamuzi-api/user/send_verification")) return sendCode(me(auth));
        if (is(m, p, "POST uamuzi-api/user/resend_verification")) return sendCode(me(auth));
        if (is(m, p, "POST uamuzi-api/user/confirmation")) return confirm(me(auth), obj(body));
        if (is(m, p, "POST uamuzi-api/user/forgot_password")) return forgotPassword(obj(body));
        if (is(m, p, "GET app-api/post/me/*")) return kindPage(me(auth), 1, num(p[3]), 4);
        if (is(m, p, "GET app-api/post/paid_post/*")) return kindPage(me(auth), 3, num(p[3]) / 4, 1);
        if (is(m, p, "GET app-api/post/news_feed/*")) return kindPage(me(auth), 4, num(p[3]), 5);
        if (is(m, p, "GET app-api/post/new_posts/*/*")) return newPosts(me(auth), num(p[3]), p[4]);
        if (is(m, p, "POST app-api/post/likes")) return likesAndComments(me(auth), body);
        if (is(m, p, "GET app-api/post/person_post/*/*")) return personPosts(me(auth), num(p[3]), num(p[4]));
        if (is(m, p, "DELETE app-api/posts/*")) return deletePost(me(auth), num(p[2]));
        if (is(m, p, "GET api/aspirant/*")) return aspirant(me(auth), num(p[2]));
        if (is(m, p, "GET app-api/convo/pic/*/*")) return photo(me(auth), num(p[3]));
        if (is(m, p, "GET api/convo/group")) return groups(me(auth));
        if (is(m, p, "POST api/comment/*")) return addComment(me(auth), num(p[2]), obj(body));
        if (is(m, p, "GET api/comment/post_comment/*")) return comments(me(auth), num(p[3]));
        if (is(m, p, "POST api/post/like/*")) return like(me(auth), num(p[3]), true);
        if (is(m, p, "DELETE api/post/like/*")) return like(me(auth), num(p[3]), false);
        throw new Failure(404, "not found");
    }

    // ---- accounts

    private static JsonElement signUp(JsonObject b) {
        String email = str(b, "email"), phone = str(b, "phone_no"), password = str(b, "password");
        if (email.isEmpty() || password.isEmpty()) return error("Email and password are required");
        if (data.userByLogin(email) != null || (!phone.isEmpty() && data.userByLogin(phone) != null)) {
            return error("Email already registered");
        }
        User u = new User();
        for (User other : data.users) u.userId = Math.max(u.userId, other.userId);
        u.userId++;
        u.step = 2;
        u.firstName = str(b, "first_name");
        u.lastName = str(b, "last_name");
        u.email = email;
        u.phoneNo = phone;
        u.password = password;
        u.dateOfBirth = str(b, "date_of_birth");
        data.users.add(u);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.userId);
        return o;
    }

    private static JsonElement signIn(JsonObject b) {
        User u = data.userByLogin(str(b, "login"));
        if (u == null || !u.password.equals(str(b, "password"))) return error("Wrong email/phone or password");
        String token = UUID.randomUUID().toString().replace("-", "");
        data.tokens.put(token, u.userId);
        JsonObject o = data.userJson(u);
        o.addProperty("token", token);
        return o;
    }

    private static JsonElement updateUser(User u, JsonObject b) {
        int county = u.countyId, constituency = u.constituencyId, ward = u.wardId;
        if (b.has("county_name")) {
            county = data.countyId(str(b, "county_name"));
            if (county == 0) return error("Unknown county " + str(b, "county_name"));
        }
        if (b.has("constituency_name")) {
            constituency = data.constituencyId(county, str(b, "constituency_name"));
            if (constituency == 0) return error("Unknown constituency " + str(b, "constituency_name"));
        }
        if (b.has("ward_name")) {
            ward = data.wardId(constituency, str(b, "ward_name"));
            if (ward == 0) return error("Unknown ward " + str(b, "ward_name"));
        }
        u.countyId = county;
        u.constituencyId = constituency;
        u.wardId = ward;
        if (b.has("photo")) u.photo = str(b, "photo");
        if (b.has("step")) u.step = num(str(b, "step"));
        if (b.has("phone_no")) u.phoneNo = str(b, "phone_no");
        if (b.has("fcm_token")) u.fcmToken = str(b, "fcm_token");
        return data.userJson(u);
    }

    private static JsonElement getUser(User me, int userId) {
        User u = data.userById(userId);
        return u == null ? error("No such user") : data.userJson(u);
    }

    private static JsonElement sendCode(User u) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        data.codes.put(u.userId, code);
        data.outbox.add(new Message(u.phoneNo, "sms", "<#> Your Uamuzi verification code is " + code));
        data.outbox.add(new Message(u.email, "email",
                "Hello " + u.firstName + ", your Uamuzi verification code is " + code));
        return success("Code sent to " + u.phoneNo);
    }

    private static JsonElement confirm(User u, JsonObject b) {
        String code = data.codes.get(u.userId);
        if (code == null || !code.equals(str(b, "token").trim())) return error("Invalid code");
        data.codes.remove(u.userId);
        u.step = 0;
        return success("Account activated");
    }

    private static JsonElement forgotPassword(JsonObject b) {
        User u = data.userByLogin(str(b, "login"));
        if (u == null) return error("No account with that email or phone");
        String link = "https://voterapp.example/reset/" + UUID.randomUUID().toString().replace("-", "");
        data.outbox.add(new Message(u.email, "email",
                "Hello " + u.firstName + ", to reset your Uamuzi password open " + link));
        return success("Reset instructions sent to " + u.email);
    }

    // ---- posts

    private static JsonElement kindPage(User u, int kind, int offset, int count) {
        return postList(u, page(data.postsOfKind(u, kind), offset, count));
    }

    private static JsonElement newPosts(User u, int kind, String timestamp) {
        long since;
        try {
            since = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            since = 0;
        }
        List<Post> list = new ArrayList<>();
        if (kind == 1 || kind == 3 || kind == 4) {
            for (Post p : data.postsOfKind(u, kind)) if (p.time / 1000 > since) list.add(p);
        }
        return postList(u, list);
    }

    private static JsonElement personPosts(User u, int authorId, int offset) {
        List<Post> list = new ArrayList<>();
        for (Post p : data.posts) if (p.userId == authorId) list.add(p);
        return postList(u, page(list, offset, 5));
    }

    private static JsonElement likesAndComments(User u, JsonElement body) {
        JsonArray out = new JsonArray();
        if (!body.isJsonArray()) return out;
        for (JsonElement id : body.getAsJsonArray()) {
            Post p = data.post(num(id.getAsString()));
            if (p == null) continue;
            JsonObject o = data.likesJson(p);
            o.addProperty("comments", data.commentCount(p.postId));
            out.add(o);
        }
        return out;
    }

    private static JsonElement deletePost(User u, int postId) {
        Post p = data.post(postId);
        if (p == null) return error("No such post");
        data.posts.remove(p);
        data.comments.removeIf(c -> c.postId == postId);
        data.likes.removeIf(l -> l.endsWith(":" + postId));
        return success("deleted");
    }

    private static JsonElement like(User u, int postId, boolean on) {
        Post p = data.post(postId);
        if (p == null) return error("No such post");
        if (on) data.likes.add(u.userId + ":" + postId);
        else data.likes.remove(u.userId + ":" + postId);
        JsonObject o = success(on ? "liked" : "unliked");
        o.addProperty("number_likes", data.likeCount(postId));
        return o;
    }

    private static JsonElement addComment(User u, int postId, JsonObject b) {
        if (str(b, "comment").trim().isEmpty()) return error("Comment is empty");
        if (data.post(postId) == null) return error("No such post");
        Comment c = new Comment();
        for (Comment other : data.comments) c.commentId = Math.max(c.commentId, other.commentId);
        c.commentId++;
        c.postId = postId;
        c.userId = u.userId;
        c.comment = str(b, "comment");
        c.time = System.currentTimeMillis();
        data.comments.add(c);
        return data.commentJson(c);
    }

    private static JsonElement comments(User u, int postId) {
        JsonArray list = new JsonArray();
        for (Comment c : data.comments) if (c.postId == postId) list.add(data.commentJson(c));
        return wrap(list);
    }

    // ---- people and chat groups

    private static JsonElement aspirant(User me, int userId) {
        Aspirant a = data.aspirants.get(userId);
        if (a == null) {
            JsonObject o = new JsonObject();
            o.addProperty("document", "");
            o.addProperty("error", "No such aspirant");
            return o;
        }
        User u = data.userById(userId);
        int postCount = 0, audience = 0;
        for (Post p : data.posts) if (p.userId == userId) postCount++;
        for (User voter : data.users) {
            if (!data.aspirants.containsKey(voter.userId) && data.standsFor(a, voter)) audience++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("aspirant_id", a.userId);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("elected", a.elected);
        o.addProperty("admin_name", a.adminName);
        o.addProperty("area_name", a.areaName);
        o.addProperty("bio", a.bio);
        o.addProperty("post_count", postCount);
        o.addProperty("audience_count", audience);
        o.addProperty("date_of_birth", u.dateOfBirth);
        o.addProperty("document", a.document);
        return o;
    }

    private static JsonElement photo(User me, int personId) {
        User u = data.userById(personId);
        if (u == null || u.photo.isEmpty()) throw new Failure(404, "No photo");
        JsonObject o = new JsonObject();
        o.addProperty("photo", u.photo);
        return o;
    }

    private static JsonElement groups(User u) {
        JsonArray list = new JsonArray();
        list.add(group(1, 1, "All"));
        if (u.countyId != 0) list.add(group(2, u.countyId, data.countyName(u.countyId)));
        if (u.constituencyId != 0) {
            list.add(group(3, u.constituencyId, data.constituencyName(u.countyId, u.constituencyId)));
        }
        if (u.wardId != 0) list.add(group(4, u.wardId, data.wardName(u.constituencyId, u.wardId)));
        return list;
    }

    private static JsonObject group(int level, int areaId, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("level_id", level);
        o.addProperty("area_id", areaId);
        o.addProperty("area_name", name);
        return o;
    }

    // ---- helpers

    /** The user of the bearer token, or HTTP 401. */
    private static User me(String auth) {
        String token = auth == null ? "" : auth.replaceFirst("^Bearer\\s+", "").trim();
        Integer id = data.tokens.get(token);
        User u = id == null ? null : data.userById(id);
        if (u == null) throw new Failure(401, "invalid token");
        return u;
    }

    private static List<Post> page(List<Post> list, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return list.subList(from, Math.min(from + count, list.size()));
    }

    private static JsonObject postList(User viewer, List<Post> list) {
        JsonArray items = new JsonArray();
        for (Post p : list) items.add(data.postJson(p, viewer));
        return wrap(items);
    }

    private static JsonObject wrap(JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.add("response", items);
        return o;
    }

    private static JsonObject obj(JsonElement body) {
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject success(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", message);
        return o;
    }
}
