/*
 * Holds two persisted flags and the first fill of the question store. The flags live in the app's
 * private preferences file and read false until set. loadQuestions reads the bundled JSON array
 * and hands each entry to the question database's insert, so running it again adds nothing twice.
 */
package com.brarono.trueorfalse.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarono.trueorfalse.R;
import com.brarono.trueorfalse.database.TrueOrFalseDatabase;
import com.brarono.trueorfalse.model.Question;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

public class AppPrefs {
    private static final String ADS_OFF = "ads_off";
    private static final String PURCHASED = "purchased";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("trueorfalse", Context.MODE_PRIVATE);
    }

    public static boolean isAdsOff(Context context) {
        return prefs(context).getBoolean(ADS_OFF, false);
    }

    public static void setAdsOff(Context context, boolean adsOff) {
        // apply() updates the in-memory values at once and writes to disk later, so a read
        // straight afterwards already sees the new flag.
        prefs(context).edit().putBoolean(ADS_OFF, adsOff).apply();
    }

    public static boolean isPurchased(Context context) {
        return prefs(context).getBoolean(PURCHASED, false);
    }

    public static void setPurchased(Context context, boolean purchased) {
        prefs(context).edit().putBoolean(PURCHASED, purchased).apply();
    }

    // The store's licence key is not part of these sources, so there is no key to give.
    public static String getBillingKey() {
        return null;
    }

    // Inserts the bundled questions; a question whose id is already stored keeps its progress.
    public static void loadQuestions(Context context) {
        // The \\A delimiter matches only at the start of input, so next() returns the whole file
        // as one token.
        Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.questions), "UTF-8").useDelimiter("\\A");
        try {
            JSONArray questions = new JSONArray(scanner.next());
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                TrueOrFalseDatabase.getInstance(context).insert(new Question(question.getString("id"),
                    question.getString("title"), question.getString("source"), question.getBoolean("true")));
            }
        } catch (JSONException e) {
            // A missing id, title, source or true key in any entry ends the load here, and the
            // entries before it stay inserted.
            throw new IllegalStateException("bad questions file", e);
        } finally {
            scanner.close();
        }
    }
}
