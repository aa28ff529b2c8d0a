/*
 * One true-or-false statement with its source and the player's progress on it. It is built either
 * from raw values for a question not yet stored, which leaves it unanswered and unviewed, or from
 * the current row of a database cursor. The two setters change only this object, so the tests
 * write a change back with the database's updateQuestion.
 */
package com.brarono.trueorfalse.model;

import android.database.Cursor;

import com.brarono.trueorfalse.database.TrueOrFalseSchema;

public class Question {
    private String id;
    private String title;
    private String source;
    private boolean trueOrFalse;
    // the player's answer: 1 for Fact, 0 for Myth, null while unanswered
    private Integer answered;
    private boolean viewed;

    public Question(String id, String title, String source, boolean trueOrFalse) {
        this.id = id;
        this.title = title;
        this.source = source;
        this.trueOrFalse = trueOrFalse;
    }

    public Question(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow(TrueOrFalseSchema.Columns._ID));
        title = cursor.getString(cursor.getColumnIndexOrThrow(TrueOrFalseSchema.Columns.TITLE));
        source = cursor.getString(cursor.getColumnIndexOrThrow(TrueOrFalseSchema.Columns.SOURCE));
        // Flags are stored as integers, and only 1 reads as true.
        trueOrFalse = cursor.getInt(cursor.getColumnIndexOrThrow(TrueOrFalseSchema.Columns.TRUE_OR_FALSE)) == 1;
        int answeredIndex = cursor.getColumnIndexOrThrow(TrueOrFalseSchema.Columns.ANSWERED);
        // The isNull check comes first because getInt on a NULL column gives 0, which would read
        // as a Myth answer.
        answered = cursor.isNull(answeredIndex) ? null : cursor.getInt(answeredIndex);
        viewed = cursor.getInt(cursor.getColumnIndexOrThrow(TrueOrFalseSchema.Columns.VIEWED)) == 1;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public boolean isTrue() {
        return trueOrFalse;
    }

    public Integer getAnswered() {
        return answered;
    }

    public void setUserAnswer(Integer answered) {
        this.answered = answered;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
