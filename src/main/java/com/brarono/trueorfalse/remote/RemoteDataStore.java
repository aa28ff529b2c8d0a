/*
 * Reads and writes a shared Firebase Realtime Database tree through one lazily created instance.
 * The minVersion node blocks old app builds, answers/<id>/t and f count how players answered,
 * reports/<id> counts reports, and suggestions keeps free text. Reads use one-shot listeners, and
 * their results reach the caller through ResultCallback with an untyped payload.
 */
package com.brarono.trueorfalse.remote;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brarono.trueorfalse.utils.ResultCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class RemoteDataStore {
    private static RemoteDataStore ourInstance;
    /**
     * The reference is taken from the database instance current at construction, so replacing that
     * instance also needs a new RemoteDataStore.
     */
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    public static RemoteDataStore getInstance() {
        if (ourInstance == null) {
            ourInstance = new RemoteDataStore();
        }
        return ourInstance;
    }

    // onError when the app's versionCode is below the backend's minVersion; no node means no minimum.
    public void checkVersion(final Context context, final ResultCallback callback) {
        root.child("minVersion").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Example: minVersion 2 with versionCode 1 gives onError(2L), and versionCode 2
                // gives onSuccess(2).
                Long minVersion = snapshot.getValue(Long.class);
                int versionCode;
                try {
                    versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                if (minVersion != null && versionCode < minVersion) {
                    callback.onError(minVersion);
                } else {
                    callback.onSuccess(versionCode);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // an unreadable minimum blocks nobody
            }
        });
    }

    public void submitAnswer(String id, boolean answeredTrue) {
        // The increment happens on the server, so answers from many players add up instead of
        // overwriting each other; a missing counter starts from zero, so the first Myth answer
        // sets f to 1.
        root.child("answers").child(id).child(answeredTrue ? "t" : "f").setValue(ServerValue.increment(1));
    }

    public void getAnswerStats(String id, final ResultCallback callback) {
        root.child("answers").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The raw snapshot is passed on, and the caller reads t and f from it; a counter
                // no one has incremented is absent.
                callback.onSuccess(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onError(error);
            }
        });
    }

    public void reportQuestion(String id) {
        root.child("reports").child(id).setValue(ServerValue.increment(1));
    }

    public void submitSuggestion(String text) {
        // push() adds a child under a newly generated key, so suggestions never replace one
        // another.
        root.child("suggestions").push().setValue(text);
    }
}
