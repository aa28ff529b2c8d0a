// Stand-in for Firebase's DatabaseReference: a path into the tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DatabaseReference {
    private static final AtomicLong pushed = new AtomicLong();
    private final Map<String, Object> tree;
    private final String[] path;

    DatabaseReference(Map<String, Object> tree, String[] path) {
        this.tree = tree;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = key;
        return new DatabaseReference(tree, childPath);
    }

    // a new child under a unique key that sorts in the order of pushing
    public DatabaseReference push() {
        // Keys are a zero-padded time and a counter, not the 20-character keys that Firebase's
        // push makes.
        return child(String.format("%013d-%06d", System.currentTimeMillis(), pushed.incrementAndGet()));
    }

    /**
     * Writes into the shared tree at once and returns nothing, unlike Firebase, whose setValue
     * returns a Task that completes once the write is done.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (tree) {
            Map<String, Object> node = tree;
            for (int i = 0; i < path.length - 1; i++) {
                Object next = node.get(path[i]);
                if (!(next instanceof Map)) {
                    node.put(path[i], next = new HashMap<String, Object>());
                }
                node = (Map<String, Object>) next;
            }
            String key = path[path.length - 1];
            if (value instanceof ServerValue) {
                Object old = node.get(key);
                value = (old instanceof Long ? (Long) old : 0L) + ((ServerValue) value).delta;
            }
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
        }
    }

    // reads the value once and hands it over on the main thread, as the real client does
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (tree) {
            Object node = tree;
            for (String key : path) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
            snapshot = new DataSnapshot(node);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
