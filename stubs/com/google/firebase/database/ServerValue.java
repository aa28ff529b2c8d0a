// Stand-in for Firebase's ServerValue: an increment that setValue adds to the stored count.
package com.google.firebase.database;

public class ServerValue {
    final long delta;

    private ServerValue(long delta) {
        this.delta = delta;
    }

    public static Object increment(long delta) {
        return new ServerValue(delta);
    }
}
