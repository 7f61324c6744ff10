/* Stand-in for Firebase's DatabaseReference: reads and writes one location of the database tree. */
package com.google.firebase.database;

import java.util.Random;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    /**
     * Keys are not checked here; Firebase throws on '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.append(childPath.length() == 0 ? "" : "/").append(key);
            }
        }
        return new DatabaseReference(database, childPath.toString());
    }

    /** A new child whose key is unique and sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(newPushKey());
    }

    /** Stores the value here (a POJO through its getters); null removes it. */
    public void setValue(Object value) {
        // Returns nothing here, while Firebase's setValue returns a Task.
        database.write(path, Mapper.toTree(value));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    // 8 characters of time in milliseconds, then 12 random ones, counted up within one millisecond.
    private static synchronized String newPushKey() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            now = lastPushTime;
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < lastRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }
}
