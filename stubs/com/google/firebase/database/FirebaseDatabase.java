/* Stand-in for the Firebase Realtime Database: an in-process tree seeded from /firebase-seed.json. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    /** Firebase's child order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    // A node is a TreeMap in KEY_ORDER; a leaf is a String, Long, Double or Boolean.
    private final TreeMap<String, Object> root = newNode();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            // The tree starts from the bundled /firebase-seed.json resource, or empty when there
            // is none. Nothing is fetched from or saved to a server, so writes last only while the
            // process runs.
            instance.seed();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** A copy of the value at path, or null when there is none. */
    synchronized Object read(String path) {
        Object value = root;
        for (String key : keys(path)) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return copy(value);
    }

    /** Puts a tree value (or null, to remove) at path and tells the listeners concerned. */
    void write(String path, Object value) {
        synchronized (this) {
            String[] keys = keys(path);
            if (keys.length == 0) {
                root.clear();
                if (value instanceof Map) {
                    root.putAll(castNode(value));
                }
            } else {
                List<TreeMap<String, Object>> nodes = new ArrayList<>();
                TreeMap<String, Object> node = root;
                for (int i = 0; i < keys.length - 1; i++) {
                    nodes.add(node);
                    Object next = node.get(keys[i]);
                    if (!(next instanceof Map)) {
                        next = newNode();
                        node.put(keys[i], next);
                    }
                    node = castNode(next);
                }
                nodes.add(node);
                if (value == null) {
                    node.remove(keys[keys.length - 1]);
                } else {
                    node.put(keys[keys.length - 1], value);
                }
                // Like Firebase, keep no empty nodes behind.
                for (int i = nodes.size() - 1; i > 0 && nodes.get(i).isEmpty(); i--) {
                    nodes.get(i - 1).remove(keys[i - 1]);
                }
            }
        }
        for (Listener listener : listeners) {
            if (related(listener.path, path)) {
                deliver(listener);
            }
        }
    }

    /** Registers the listener and sends it the current data, later, on the main looper. */
    void addListener(String path, ValueEventListener listener) {
        Listener registration = new Listener(path, listener);
        listeners.add(registration);
        deliver(registration);
    }

    private void deliver(Listener registration) {
        // The data is read when the posted task runs, not when the change happened. So two writes
        // before the main looper reaches the task give two callbacks with the same latest data,
        // whereas Firebase gives each event the data of its own moment.
        new Handler(Looper.getMainLooper()).post(() -> {
            DatabaseReference ref = new DatabaseReference(this, registration.path);
            registration.listener.onDataChange(new DataSnapshot(ref, read(registration.path)));
        });
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private void seed() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-seed.json")) {
            if (in != null) {
                root.putAll(castNode(fromJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)))));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read /firebase-seed.json", e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            TreeMap<String, Object> node = newNode();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = fromJson(object.get(key));
                if (value != null) {
                    node.put(key, value);
                }
            }
            return node;
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> node = newNode();
        for (Map.Entry<String, Object> entry : castNode(value).entrySet()) {
            node.put(entry.getKey(), copy(entry.getValue()));
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> castNode(Object value) {
        return (TreeMap<String, Object>) value;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    private static class Listener {
        final String path;
        final ValueEventListener listener;

        Listener(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
