/*
 * Checks the question store directly through its singleton. Inserting a known id keeps the stored
 * text and progress, random reads skip viewed rows and keep to their count, and a schema version
 * change in either direction empties the table. Loading the bundled file twice leaves progress
 * intact.
 */
package com.brarono.trueorfalse;

import android.database.sqlite.SQLiteDatabase;

import com.brarono.trueorfalse.database.TrueOrFalseDatabase;
import com.brarono.trueorfalse.model.Question;
import com.brarono.trueorfalse.utils.AppPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends AppCase {
    private final TrueOrFalseDatabase database = TrueOrFalseDatabase.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void insertKeepsTheProgressOfAKnownIdAndUpdateWritesById() {
        Question question = new Question("q1", "Title", "https://example.org/1", true);
        database.insert(question);
        question.setViewed(true);
        question.setUserAnswer(0);
        database.updateQuestion(question);

        // A second insert with the same id but other text and truth leaves the first title, truth
        // and progress stored.
        database.insert(new Question("q1", "Other title", "https://example.org/2", false));
        Question stored = database.findById("q1");
        assertEquals("Title", stored.getTitle());
        assertTrue(stored.isTrue());
        assertTrue(stored.isViewed());
        assertEquals(Integer.valueOf(0), stored.getAnswered());
        assertNull(database.findById("q2"));
    }

    @Test
    public void randomUnviewedKeepsToItsCountAndSkipsViewed() {
        for (int i = 0; i < 4; i++) {
            database.insert(new Question("q" + i, "Title " + i, "https://example.org/" + i, i % 2 == 0));
        }
        Question viewed = database.findById("q3");
        viewed.setViewed(true);
        database.updateQuestion(viewed);

        // With four inserted and q3 viewed, a limit of 2 gives 2 and a limit of 10 gives only the
        // 3 unviewed.
        assertEquals(2, database.getRandomUnviewed(2).size());
        List<Question> unviewed = database.getRandomUnviewed(10);
        assertEquals(3, unviewed.size());
        for (Question question : unviewed) {
            assertFalse(question.getId().equals("q3"));
        }

        database.deleteAll();
        assertEquals(0, database.getRandomUnviewed(10).size());
    }

    @Test
    public void versionChangeDropsAndRecreatesTheTable() {
        database.insert(new Question("q1", "Title", "https://example.org/1", true));
        SQLiteDatabase db = database.getWritableDatabase();
        // This is called directly on the open database; afterwards the table must be empty yet
        // still accept inserts.
        database.onUpgrade(db, 3, 4);
        assertNull(database.findById("q1"));

        database.insert(new Question("q1", "Title", "https://example.org/1", true));
        database.onDowngrade(db, 4, 3);
        assertNull(database.findById("q1"));
        database.insert(new Question("q1", "Title", "https://example.org/1", true));
        assertEquals("Title", database.findById("q1").getTitle());
    }

    @Test
    public void loadQuestionsPutsAllInOnceAndKeepsProgress() {
        AppPrefs.loadQuestions(RuntimeEnvironment.getApplication());
        List<Question> questions = database.getRandomUnviewed(-1);
        // The bundled file holds 16 questions, and the activity tests rely on this count too.
        assertEquals(16, questions.size());

        Question seen = questions.get(0);
        seen.setViewed(true);
        seen.setUserAnswer(1);
        database.updateQuestion(seen);
        // After one question is seen the file is reloaded: 15 remain unviewed and its answer of 1
        // survives, so the load neither duplicates rows nor resets progress.
        AppPrefs.loadQuestions(RuntimeEnvironment.getApplication());
        assertEquals(15, database.getRandomUnviewed(-1).size());
        assertEquals(Integer.valueOf(1), database.findById(seen.getId()).getAnswered());
    }
}
