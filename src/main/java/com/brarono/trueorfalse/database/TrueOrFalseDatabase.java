/*
 * Stores true-or-false questions in one SQLite table through a single shared helper. Callers get
 * it with getInstance, insert questions, read one by id or a random batch of unviewed ones, and
 * write changes back with updateQuestion. Each read builds Question objects straight from cursor
 * rows. Table layout and version handling come from TrueOrFalseSchema, which rebuilds the table,
 * so changing the version discards stored questions.
 */
package com.brarono.trueorfalse.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarono.trueorfalse.model.Question;

import java.util.ArrayList;

public class TrueOrFalseDatabase extends SQLiteOpenHelper {
    private static TrueOrFalseDatabase ourInstance;

    /**
     * Creates the instance on the first call and returns that same one afterwards. It keeps the
     * application context rather than the caller's, because the helper lasts for the whole
     * process.
     */
    public static TrueOrFalseDatabase getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new TrueOrFalseDatabase(context.getApplicationContext());
        }
        return ourInstance;
    }

    private TrueOrFalseDatabase(Context context) {
        // If version 3 differs from the stored version, onUpgrade or onDowngrade runs, and both of
        // them wipe the table.
        super(context, "trueorfalse", null, 3);
    }

    public Question findById(String id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TrueOrFalseSchema.TABLE_NAME, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);

        Question question = null;
        // _id is the primary key, so at most one row matches; if none does, null is returned.
        if (cursor.moveToNext())
            question = new Question(cursor);

        cursor.close();
        return question;
    }

    public ArrayList<Question> getRandomUnviewed(int count) {
        ArrayList<Question> questions = new ArrayList<>();

        // Rows whose viewed value is 1 are skipped. If fewer unviewed rows exist than count, the
        // list is shorter, and it is empty when none exist.
        SQLiteDatabase db = getReadableDatabase();
        // random order, capped at the requested count
        Cursor cursor = db.query(TrueOrFalseSchema.TABLE_NAME, null, "viewed != 1", null, null, null, "RANDOM() limit " + count);

        while (cursor.moveToNext()) {
            questions.add(new Question(cursor));
        }

        cursor.close();
        return questions;
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + TrueOrFalseSchema.TABLE_NAME);
    }

    public void insert(Question question) {
        if (question == null)
            return;

        ContentValues values = new ContentValues();
        values.put(TrueOrFalseSchema.Columns._ID, question.getId());
        values.put(TrueOrFalseSchema.Columns.TITLE, question.getTitle());
        values.put(TrueOrFalseSchema.Columns.SOURCE, question.getSource());
        values.put(TrueOrFalseSchema.Columns.TRUE_OR_FALSE, question.isTrue());
        values.put(TrueOrFalseSchema.Columns.ANSWERED, question.getAnswered());
        // A newly inserted question always starts unviewed, whatever the object holds.
        values.put(TrueOrFalseSchema.Columns.VIEWED, 0);

        SQLiteDatabase db = getWritableDatabase();
        // When a row with the same _id already exists, it stays unchanged and the new values are
        // dropped, so its stored answered and viewed values survive.
        db.insertWithOnConflict(TrueOrFalseSchema.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateQuestion(Question question) {
        if (question == null)
            return;

        ContentValues values = new ContentValues();
        values.put(TrueOrFalseSchema.Columns.TITLE, question.getTitle());
        values.put(TrueOrFalseSchema.Columns.SOURCE, question.getSource());
        values.put(TrueOrFalseSchema.Columns.TRUE_OR_FALSE, question.isTrue());
        values.put(TrueOrFalseSchema.Columns.ANSWERED, question.getAnswered());
        values.put(TrueOrFalseSchema.Columns.VIEWED, question.isViewed());

        SQLiteDatabase db = getWritableDatabase();
        // Rows are matched on _id, which is not rewritten; if no row has that id, nothing changes.
        db.update(TrueOrFalseSchema.TABLE_NAME, values, TrueOrFalseSchema.Columns._ID + "=?", new String[]{String.valueOf(question.getId())});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TrueOrFalseSchema.createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TrueOrFalseSchema.downgradeTable(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TrueOrFalseSchema.upgradeTable(db, oldVersion, newVersion);
    }

}
