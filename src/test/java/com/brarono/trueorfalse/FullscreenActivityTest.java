/*
 * Plays the main game screen as a player would. The screen shows a RecyclerView deck of question
 * cards; tapping a card marks it viewed and tops the deck up, and Fact and Myth count answers in
 * the backend and show how others answered. A per-card menu covers reporting, suggesting, settings
 * and sharing. Each test launches through the launcher intent with fresh stores. It reads results
 * back from the question database, the backend tree and Robolectric's records of toasts, dialogs
 * and started activities.
 */
package com.brarono.trueorfalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brarono.trueorfalse.activities.SettingsActivity;
import com.brarono.trueorfalse.database.TrueOrFalseDatabase;
import com.brarono.trueorfalse.model.Question;
import com.brarono.trueorfalse.remote.RemoteDataStore;
import com.brarono.trueorfalse.utils.AppPrefs;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FullscreenActivityTest extends AppCase {

    private static View card(Activity activity, int position) {
        // Scrolling and then idling lays out the card at position;
        // findViewHolderForAdapterPosition gives null for a card not laid out, which fails here.
        RecyclerView cards = activity.findViewById(R.id.card_stack_view);
        cards.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Question questionOn(View card) {
        String title = ((TextView) card.findViewById(R.id.title)).getText().toString();
        // Only unviewed questions are searched, so call this before the card is tapped or
        // answered.
        for (Question question : TrueOrFalseDatabase.getInstance(card.getContext()).getRandomUnviewed(-1)) {
            if (question.getTitle().equals(title)) {
                return question;
            }
        }
        throw new AssertionError("no unviewed question titled " + title);
    }

    private static float weight(View bar) {
        // The answer bars are sized by layout weight, so the weight is the share each bar shows.
        return ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight;
    }

    @Test
    public void launcherStartsWithTenCardsFromTheQuestionsFile() throws Exception {
        Activity activity = launch().get();

        RecyclerView cards = activity.findViewById(R.id.card_stack_view);
        // The first deck holds 10 cards although all 16 bundled questions are unviewed.
        assertEquals(10, cards.getAdapter().getItemCount());
        View first = card(activity, 0);
        assertEquals(16, TrueOrFalseDatabase.getInstance(activity).getRandomUnviewed(-1).size());
        // questionOn finds the stored question by the card's title
        assertEquals(questionOn(first).getSource(), ((TextView) first.findViewById(R.id.sourceUrl)).getText().toString());
        // The settings button stays hidden until every question has been seen.
        assertEquals(View.GONE, activity.findViewById(R.id.settings).getVisibility());
    }

    @Test
    public void bannerShownUntilAdsAreOff() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        TextView adView = controller.get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals("Ad", adView.getText().toString());

        AppPrefs.setAdsOff(controller.get(), true);
        // There is no relaunch: the banner is expected to follow the preference after a pause and
        // resume.
        controller.pause().resume();
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void versionDialogOnlyWhenBackendMinimumIsAboveTheApp() throws Exception {
        launch();
        // There is no minVersion node yet, so the version check passes and no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        // A minimum of 2 brings up the dialog, so the app under test has a versionCode below 2.
        FirebaseDatabase.getInstance().getReference().child("minVersion").setValue(2L);
        Activity activity = launch().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancellable, so back or a touch outside cannot dismiss it; the positive button opens
        // the app's store page.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=com.brarono.trueorfalse",
            shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void touchingCardsMarksThemViewedAndBringsMoreUntilAllAreSeen() throws Exception {
        Activity activity = launch().get();
        RecyclerView cards = activity.findViewById(R.id.card_stack_view);

        View first = card(activity, 0);
        Question question = questionOn(first);
        tap(first);
        // Touching a card, without answering it, is enough to mark its question viewed.
        assertTrue(TrueOrFalseDatabase.getInstance(activity).findById(question.getId()).isViewed());

        // Deck size after tapping each position: it stays 10 until the tenth card, grows to 15
        // there, then to 16 at the fifteenth, taking in the last remaining question.
        int[] countAfter = {10, 10, 10, 10, 10, 10, 10, 10, 10, 15, 15, 15, 15, 15, 16, 16};
        for (int position = 1; position < 16; position++) {
            tap(card(activity, position));
            assertEquals(countAfter[position], cards.getAdapter().getItemCount());
        }
        // After the sixteenth tap every question is viewed, and the toast and the settings button
        // appear.
        assertEquals("You know everything!", ShadowToast.getTextOfLatestToast());
        View settings = activity.findViewById(R.id.settings);
        assertEquals(View.VISIBLE, settings.getVisibility());

        settings.performClick();
        assertEquals(SettingsActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answersCountRemotelyAndShowTheShareOfRightAnswers() throws Exception {
        // Only these two stay unviewed, so cards 0 and 1 are these two, in either order; both are
        // true, so Fact is right on either.
        leaveUnviewed("banana_berry", "octopus_hearts");
        // another player has answered Myth to both true statements
        RemoteDataStore.getInstance().submitAnswer("banana_berry", false);
        RemoteDataStore.getInstance().submitAnswer("octopus_hearts", false);
        Activity activity = launch().get();

        View right = card(activity, 0);
        Question rightQuestion = questionOn(right);
        // Before idling, the result shows and both buttons hide while the spinner waits for the
        // stats.
        right.findViewById(R.id.fact).performClick();
        TextView result = right.findViewById(R.id.your_result);
        assertEquals("You're Right!", result.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.game_green), result.getCurrentTextColor());
        assertEquals(View.GONE, right.findViewById(R.id.fact).getVisibility());
        assertEquals(View.GONE, right.findViewById(R.id.myth).getVisibility());
        assertEquals(View.VISIBLE, right.findViewById(R.id.completion_spinner).getVisibility());
        shadowOf(getMainLooper()).idle();
        // The backend holds f = 1 from the other player and t = 1 from this answer, which is
        // counted before the stats are read, so 1 right out of 2 gives weight 0.5.
        assertEquals(0.5f, weight(right.findViewById(R.id.answers_correct)), 0f);
        assertEquals(View.VISIBLE, right.findViewById(R.id.post_game).getVisibility());
        assertEquals(View.GONE, right.findViewById(R.id.completion_spinner).getVisibility());
        assertEquals(Integer.valueOf(1), TrueOrFalseDatabase.getInstance(activity).findById(rightQuestion.getId()).getAnswered());

        View wrong = card(activity, 1);
        Question wrongQuestion = questionOn(wrong);
        wrong.findViewById(R.id.myth).performClick();
        shadowOf(getMainLooper()).idle();
        result = wrong.findViewById(R.id.your_result);
        assertEquals("You're Wrong!", result.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.game_red), result.getCurrentTextColor());
        // Myth on a true statement takes f from 1 to 2 while t stays 0, so the right bar gets 0 of
        // 2 and the wrong bar fills.
        assertEquals(0f, weight(wrong.findViewById(R.id.answers_correct)), 0f);
        assertEquals(1f, weight(wrong.findViewById(R.id.answers_incorrect)), 0f);
        assertEquals(Integer.valueOf(0), TrueOrFalseDatabase.getInstance(activity).findById(wrongQuestion.getId()).getAnswered());
        assertEquals(Long.valueOf(2), remote("answers", wrongQuestion.getId(), "f").getValue(Long.class));
    }

    @Test
    public void cardMenuReportsSuggestsAndOpensSettings() throws Exception {
        Activity activity = launch().get();
        View card = card(activity, 0);
        Question question = questionOn(card);
        card.findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.report));
        assertEquals("Report received, thank you", ShadowToast.getTextOfLatestToast());
        // Reports are counted per question id, and the first one gives 1.
        assertEquals(Long.valueOf(1), remote("reports", question.getId()).getValue(Long.class));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.suggest));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // An empty suggestion is refused before anything reaches the backend.
        assertEquals("Suggestion cannot be empty", ShadowToast.getTextOfLatestToast());
        assertNull(remote("suggestions").getValue(Map.class));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.suggest));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Do camels store water in their humps?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Suggestion received, thank you", ShadowToast.getTextOfLatestToast());
        // Suggestions sit under generated keys, so the test looks for the text among the values.
        assertTrue(remote("suggestions").getValue(Map.class).containsValue("Do camels store water in their humps?"));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menu_settings));
        assertEquals(SettingsActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareOffersTheStatementAsPlainText() throws Exception {
        Activity activity = launch().get();
        View card = card(activity, 0);
        card.findViewById(R.id.share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The shared text is a fixed prompt line followed by the card's statement.
        assertEquals("True or false?\n" + questionOn(card).getTitle(), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
