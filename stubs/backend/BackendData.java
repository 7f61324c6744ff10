/* Stand-in for the Uamuzi backend's database: users, aspirant profiles, posts, comments, likes,
 * sign-in tokens, verification codes and the outbox (sent SMS and email), loaded from the
 * classpath seed /backend-seed.json; area names and ids come from /firebase-seed.json. */
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BackendData {

    static class User {
        int userId, step, countyId, constituencyId, wardId;
        String firstName = "", lastName = "", email = "", phoneNo = "", password = "";
        String dateOfBirth = "", photo = "", fcmToken = "";
    }

    static class Aspirant {
        int userId, adminLevelId, areaId, elected;
        String adminName = "", areaName = "", bio = "", document = "";
    }

    static class Post {
        int postId, userId, paid;
        String postText = "", postCaption = "", postImg = "", postVid = "", postAudio = "", location = "";
        String created;
        transient long time;
    }

    static class Comment {
        int commentId, postId, userId;
        String comment = "", created;
        transient long time;
    }

    static class Like {
        int userId, postId;
    }

    static class Seed {
        List<User> users;
        List<Aspirant> aspirants;
        List<Post> posts;
        List<Comment> comments;
        List<Like> likes;
    }

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    final List<User> users = new ArrayList<>();
    final Map<Integer, Aspirant> aspirants = new HashMap<>();
    final List<Post> posts = new ArrayList<>();          // newest first
    final List<Comment> comments = new ArrayList<>();    // oldest first
    final Set<String> likes = new HashSet<>();           // "userId:postId"
    final Map<String, Integer> tokens = new HashMap<>(); // token -> user id
    final Map<Integer, String> codes = new HashMap<>();  // user id -> latest verification code
    final List<Message> outbox = new ArrayList<>();
    final JsonObject locations;

    BackendData() {
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Seed seed = gson.fromJson(resource("/backend-seed.json"), Seed.class);
        locations = JsonParser.parseString(resource("/firebase-seed.json")).getAsJsonObject();
        users.addAll(seed.users);
        for (Aspirant a : seed.aspirants) aspirants.put(a.userId, a);
        for (Post p : seed.posts) {
            p.time = parseDate(p.created);
            posts.add(p);
        }
        posts.sort(Comparator.comparingLong((Post p) -> p.time).thenComparingInt(p -> p.postId).reversed());
        for (Comment c : seed.comments) {
            c.time = parseDate(c.created);
            comments.add(c);
        }
        comments.sort(Comparator.comparingLong((Comment c) -> c.time).thenComparingInt(c -> c.commentId));
        for (Like l : seed.likes) likes.add(l.userId + ":" + l.postId);
    }

    private static String resource(String name) {
        try (InputStream in = BackendData.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("missing classpath resource " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static long parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date in seed: " + text);
        }
    }

    static String formatDate(long time) {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(time));
    }

    // ---- look-ups

    User userById(int id) {
        for (User u : users) if (u.userId == id) return u;
        return null;
    }

    /** The user with this email (any case) or phone number. */
    User userByLogin(String login) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(login.trim()) || u.phoneNo.equals(login.trim())) return u;
        }
        return null;
    }

    Post post(int id) {
        for (Post p : posts) if (p.postId == id) return p;
        return null;
    }

    int likeCount(int postId) {
        int n = 0;
        for (String l : likes) if (l.endsWith(":" + postId)) n++;
        return n;
    }

    int commentCount(int postId) {
        int n = 0;
        for (Comment c : comments) if (c.postId == postId) n++;
        return n;
    }

    /** True when an aspirant stands for an area of this user (or for the whole country). */
    boolean standsFor(Aspirant a, User u) {
        if (a == null) return false;
        switch (a.adminLevelId) {
            case 1: return true;
            case 2: return u.countyId != 0 && a.areaId == u.countyId;
            case 3: return u.constituencyId != 0 && a.areaId == u.constituencyId;
            case 4: return u.wardId != 0 && a.areaId == u.wardId;
            default: return false;
        }
    }

    /** The user's "me" posts (kind 1), feed posts (kind 4) or paid posts (kind 3), newest first. */
    List<Post> postsOfKind(User u, int kind) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            boolean me = standsFor(aspirants.get(p.userId), u);
            if (kind == 3 ? p.paid == 1 : p.paid == 0 && me == (kind == 1)) list.add(p);
        }
        return list;
    }

    // ---- location data (counties > constituencies > wards, keyed by numeric id strings)

    String countyName(int id) {
        return name(locations.getAsJsonObject("counties"), id);
    }

    String constituencyName(int countyId, int id) {
        return name(locations.getAsJsonObject("constituencies").getAsJsonObject(String.valueOf(countyId)), id);
    }

    String wardName(int constituencyId, int id) {
        return name(locations.getAsJsonObject("wards").getAsJsonObject(String.valueOf(constituencyId)), id);
    }

    int countyId(String name) {
        return find(locations.getAsJsonObject("counties"), name);
    }

    int constituencyId(int countyId, String name) {
        return find(locations.getAsJsonObject("constituencies").getAsJsonObject(String.valueOf(countyId)), name);
    }

    int wardId(int constituencyId, String name) {
        return find(locations.getAsJsonObject("wards").getAsJsonObject(String.valueOf(constituencyId)), name);
    }

    private static String name(JsonObject areas, int id) {
        if (areas == null || !areas.has(String.valueOf(id))) return "";
        return areas.getAsJsonObject(String.valueOf(id)).get("name").getAsString();
    }

    /** The id of the area with this name (any case), or 0. */
    private static int find(JsonObject areas, String name) {
        if (areas == null) return 0;
        for (String id : areas.keySet()) {
            if (areas.getAsJsonObject(id).get("name").getAsString().equalsIgnoreCase(name.trim())) {
                return Integer.parseInt(id);
            }
        }
        return 0;
    }

    // ---- JSON shapes the app reads

    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.userId);
        o.addProperty("user_type", 1);
        o.addProperty("step", u.step);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("phone_no", u.phoneNo);
        o.addProperty("photo", u.photo);
        o.addProperty("county_id", u.countyId);
        o.addProperty("county_name", countyName(u.countyId));
        o.addProperty("constituency_id", u.constituencyId);
        o.addProperty("constituency_name", constituencyName(u.countyId, u.constituencyId));
        o.addProperty("ward_id", u.wardId);
        o.addProperty("ward_name", wardName(u.constituencyId, u.wardId));
        return o;
    }

    /** A post's author or a comment's writer; a voter has no office and shows the ward name. */
    JsonObject personJson(User u) {
        Aspirant a = aspirants.get(u.userId);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.userId);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("admin_name", a != null ? a.adminName : "");
        o.addProperty("area_name", a != null ? a.areaName : wardName(u.constituencyId, u.wardId));
        o.addProperty("admin_level_id", a != null ? a.adminLevelId : 0);
        o.addProperty("elected", a != null ? a.elected : 0);
        return o;
    }

    JsonObject postJson(Post p, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("post_id", p.postId);
        o.addProperty("post_text", p.postText);
        o.addProperty("post_caption", p.postCaption);
        o.addProperty("post_img", p.postImg);
        o.addProperty("post_vid", p.postVid);
        o.addProperty("post_audio", p.postAudio);
        o.addProperty("location", p.location);
        o.addProperty("like", likes.contains(viewer.userId + ":" + p.postId));
        o.addProperty("post_date", formatDate(p.time));
        o.addProperty("paid", p.paid);
        o.addProperty("user_id", p.userId);
        JsonObject count = new JsonObject();
        count.addProperty("number", commentCount(p.postId));
        o.add("no_of_comments", count);
        o.add("post_creator", personJson(userById(p.userId)));
        o.add("likes", likesJson(p));
        return o;
    }

    JsonObject likesJson(Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("number_likes", likeCount(p.postId));
        o.addProperty("number_dislikes", 0);
        o.addProperty("post_id", p.postId);
        return o;
    }

    JsonObject commentJson(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", c.commentId);
        o.addProperty("post_id", c.postId);
        o.addProperty("user_id", c.userId);
        o.addProperty("comment", c.comment);
        o.addProperty("comment_date", formatDate(c.time));
        o.add("comment_creator", personJson(userById(c.userId)));
        return o;
    }
}
