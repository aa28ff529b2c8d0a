/*
 * Defines the question table's name and columns, and how the table is built or rebuilt when the
 * database version changes.
 */
package com.brarono.trueorfalse.database;

import android.database.sqlite.SQLiteDatabase;

public class TrueOrFalseSchema {
    public static final String TABLE_NAME = "trueOrFalseTable";

    public static class Columns {
        public static final String _ID = "_id";
        public static final String TITLE = "title";
        public static final String SOURCE = "source";
        public static final String TRUE_OR_FALSE = "trueOrFalse";
        public static final String ANSWERED = "answered";
        public static final String VIEWED = "viewed";
    }

    /**
     * _id is a TEXT primary key, which lets the helper ignore duplicate inserts and look rows up
     * by id; the flag columns are INTEGER.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME
                + " ("
                + Columns._ID + " TEXT PRIMARY KEY NOT NULL"
                + ", " + Columns.TITLE + " TEXT"
                + ", " + Columns.SOURCE + " TEXT"
                + ", " + Columns.TRUE_OR_FALSE + " INTEGER"
                + ", " + Columns.ANSWERED + " INTEGER"
                + ", " + Columns.VIEWED + " INTEGER"
                + ")");
    }

    /**
     * The version numbers are not used, so every upgrade, like every downgrade, is a full rebuild.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    /**
     * IF EXISTS lets the drop run whether or not the table is present, and every stored row is
     * deleted.
     */
    public static void recreateTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(db);
    }

    public static void downgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }
}
