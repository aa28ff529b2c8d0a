/*
 * Shared base for the Robolectric tests: it starts the app from its launcher intent, prepares the
 * question store, reads the remote tree synchronously and drives views by touch. After each test
 * it closes the database and clears the statics that would otherwise carry over. These are the two
 * app singletons, the Firebase instance and class c's owned list, so each test starts with empty
 * stores and nothing bought.
 */
package com.brarono.trueorfalse;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brarono.trueorfalse.database.TrueOrFalseDatabase;
import com.brarono.trueorfalse.remote.RemoteDataStore;
import com.brarono.trueorfalse.model.Question;
import com.brarono.trueorfalse.utils.AppPrefs;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Robolectric keeps static fields between tests: the app's singletons and the stand-ins' state start anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    @After
    public void resetSingletons() throws Exception {
        // The database is closed before its static is cleared, so the next test opens a fresh one;
        // getInstance may first create it if the test never did.
        TrueOrFalseDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        setStatic(TrueOrFalseDatabase.class, "ourInstance", null);
        setStatic(RemoteDataStore.class, "ourInstance", null);
        // This is cleared together with RemoteDataStore's instance because that singleton keeps a
        // reference taken from it.
        setStatic(FirebaseDatabase.class, "instance", null);
        // own() adds to this static list, so without clearing it a product granted in one test
        // would still show as owned in the next.
        Field owned = com.b.a.a.a.c.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((List<?>) owned.get(null)).clear();
    }

    /** Starts the app as a phone does: the activity that answers the manifest's launcher intent. */
    protected static ActivityController<? extends Activity> launch() throws Exception {
        // No activity is named here: whatever the manifest marks as launcher is built, and setup()
        // takes it through create, start, resume and visible.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
            .asSubclass(Activity.class), intent).setup();
    }

    /** Loads the questions and marks all viewed but those named, as a player who has seen the rest. */
    protected static void leaveUnviewed(String... ids) {
        AppPrefs.loadQuestions(RuntimeEnvironment.getApplication());
        TrueOrFalseDatabase database = TrueOrFalseDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Passing -1 reads every unviewed question; named ids that are not in the questions file
        // change nothing.
        for (Question question : database.getRandomUnviewed(-1)) {
            if (!Arrays.asList(ids).contains(question.getId())) {
                question.setViewed(true);
                database.updateQuestion(question);
            }
        }
    }

    /** What the remote backend holds at a path, read once. */
    protected static DataSnapshot remote(String... path) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        for (String key : path) {
            reference = reference.child(key);
        }
        final DataSnapshot[] read = new DataSnapshot[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener's answer arrives through the main looper, so idling it fills read[0]; if
        // nothing answers, null is returned.
        shadowOf(getMainLooper()).idle();
        return read[0];
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A finger's tap: down, then up, then what the main thread was handed. */
    protected static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // A view runs its click from a message posted on touch up, so idling runs that click and
        // anything the app posts in turn.
        shadowOf(getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first from root itself and returns the first match in child order,
        // or null if none matches.
        if (type.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
