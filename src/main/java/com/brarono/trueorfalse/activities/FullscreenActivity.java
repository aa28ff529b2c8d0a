/*
 * Shows a stack of true-or-false question cards taken from the local database, records each answer
 * both locally and through RemoteDataStore, and then shows how other users answered. onCreate
 * calls AppPrefs.loadQuestions, wires the settings button and banner ad, and starts a remote
 * version check that can block the screen with an update dialog. onResume builds the card list and
 * adapter only when there is nothing left to show, and the nested CardAdapter binds each Question
 * to a card and adds more cards as the user reaches the end. The cards field is shared by
 * onResume, the adapter and its listeners, so additions made by any of them are seen by all.
 */
package com.brarono.trueorfalse.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarono.trueorfalse.R;
import com.brarono.trueorfalse.database.TrueOrFalseDatabase;
import com.brarono.trueorfalse.model.Question;
import com.brarono.trueorfalse.remote.RemoteDataStore;
import com.brarono.trueorfalse.utils.AppPrefs;
import com.brarono.trueorfalse.utils.ResultCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import java.util.ArrayList;

public class FullscreenActivity extends AppCompatActivity {

    private Button settingsButton;
    private AdView adView;
    private CardStackView cardStackView;
    /**
     * Backing list for CardAdapter; null until the first onResume, then appended to in place by
     * the touch listener so that notifyItemInserted positions match it.
     */
    private ArrayList<Question> cards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);

        // Called first in onCreate, so it has always run before onResume asks TrueOrFalseDatabase
        // for cards.
        AppPrefs.loadQuestions(this);

        cardStackView = findViewById(R.id.card_stack_view);
        settingsButton = findViewById(R.id.settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FullscreenActivity.this, SettingsActivity.class));
            }
        });
        adView = findViewById(R.id.adView);
        // Made visible here without conditions; onResume applies the ads-off preference again each
        // time the activity returns, such as after the switch is changed in SettingsActivity.
        adView.setVisibility(View.VISIBLE);

        // An ad is requested only if the ads-off preference is false when the activity is created.
        if (!AppPrefs.isAdsOff(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        // The success callback does nothing; only onError reacts, with a dialog whose single
        // button opens the app's store page.
        RemoteDataStore.getInstance().checkVersion(this, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
            }

            @Override
            public void onError(Object object) {
                // setCancelable(false) and the lack of a negative button mean back presses and
                // outside touches do not close it; the only exit is the Update button.
                final AlertDialog dialog = new AlertDialog.Builder(FullscreenActivity.this)
                    .setTitle("Version out of date")
                    .setMessage("The version you're using is too old and will not be able to function properly. Please update the app before using it")
                    .setCancelable(false)
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String packageName = getPackageName();
                            // Tries the store app's market scheme first; if no activity can handle
                            // it, the ActivityNotFoundException branch opens the web listing for
                            // the same package name.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }

                            // Dismissed after the store is launched, so on return the activity can
                            // be used until the next onCreate runs the check again.
                            dialog.dismiss();
                        }
                    })
                    .create();
                dialog.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppPrefs.isAdsOff(this)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }

        // The stack is rebuilt only when nothing is loaded, the list is empty, or its last card
        // was already marked viewed; otherwise the list and adapter are kept so the user continues
        // where they left off. For example, coming back from settings after seeing 3 of 10 cards
        // keeps the same stack, because card 10 is not yet viewed.
        if (cards == null || cards.size() <= 0 || cards.get(cards.size() - 1).isViewed()) {
            // Replaces the list field with 10 unviewed questions; the new adapter below reads them
            // through that field.
            cards = TrueOrFalseDatabase.getInstance(this).getRandomUnviewed(10);
            CardStackLayoutManager manager = new CardStackLayoutManager(this);
            manager.a(0.1f);
            manager.a(com.yuyakaido.android.cardstackview.b.g);
            cardStackView.setLayoutManager(manager);
            cardStackView.setAdapter(new CardAdapter());
        }

        // The settings button is hidden while there are cards and shown only when the database
        // returned none, which leaves a way into SettingsActivity and its reset button.
        if (cards.size() > 0) {
            settingsButton.setVisibility(View.GONE);
        } else {
            settingsButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Handles a fact or myth tap on one card. It sends the answer remotely, stores it locally as
     * userAnswer 1 for true and 0 for false, and sets the right or wrong text. It then swaps the
     * buttons for a spinner and fetches answer totals to size the comparison bars. The result text
     * stays hidden until the totals arrive, so if loading them fails the card keeps the spinner
     * and a toast appears.
     */
    private void answerQuestion(final Question question, final CardAdapter.CardViewHolder holder, boolean answeredTrue) {
        // update db value
        RemoteDataStore.getInstance().submitAnswer(question.getId(), answeredTrue);

        question.setUserAnswer(answeredTrue ? 1 : 0);
        TrueOrFalseDatabase.getInstance(this).updateQuestion(question);

        // show results, correct/incorrect and comparison to other users
        if ((question.isTrue() && answeredTrue) || (!question.isTrue() && !answeredTrue)) {
            holder.resultView.setText("You're Right!");
            holder.resultView.setTextColor(getResources().getColor(R.color.game_green));
        } else {
            holder.resultView.setText("You're Wrong!");
            holder.resultView.setTextColor(getResources().getColor(R.color.game_red));
        }
        // Hiding both buttons stops a second answer on this card until it is bound again, since
        // onBindViewHolder makes them visible once more.
        holder.factButton.setVisibility(View.GONE);
        holder.mythButton.setVisibility(View.GONE);
        holder.completionSpinner.setVisibility(View.VISIBLE);

        RemoteDataStore.getInstance().getAnswerStats(question.getId(), new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                DataSnapshot snapshot = (DataSnapshot) object;
                if (snapshot != null) {
                    // Missing counts default to 0, so a snapshot that lacks one or both keys still
                    // gives usable numbers.
                    Long tObj = snapshot.child("t").getValue(Long.class);
                    long t = 0;
                    if (tObj != null) {
                        t = tObj;
                    }
                    Long fObj = snapshot.child("f").getValue(Long.class);
                    long f = 0;
                    if (fObj != null) {
                        f = fObj;
                    }
                    float percentCorrect;
                    if (t + f == 0) {
                        percentCorrect = 0.5f; // no answer counted yet: the layout's even split
                    } else if (question.isTrue()) {
                        percentCorrect = (float)t / (t + f);
                    } else {
                        percentCorrect = (float)f / (t + f);
                    }

                    // A width of 0 with a weight makes the LinearLayout divide its width by the
                    // two weights, which always add up to 1; with 0.25 the correct bar gets a
                    // quarter and the incorrect bar three quarters.
                    LinearLayout.LayoutParams correctParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, percentCorrect);
                    LinearLayout.LayoutParams incorrectParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f - percentCorrect);
                    holder.correctBar.setLayoutParams(correctParams);
                    holder.incorrectBar.setLayoutParams(incorrectParams);
                    holder.resultView.setVisibility(View.VISIBLE);
                    holder.postGameView.setVisibility(View.VISIBLE);
                    holder.completionSpinner.setVisibility(View.GONE);
                } else {
                    Toast.makeText(FullscreenActivity.this, "failed to load postgame", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Object object) {
                Toast.makeText(FullscreenActivity.this, "failed to load postgame", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adapter over the activity's cards field; the item count and binding read it directly, so
     * every addition to the list must be followed by a notifyItemInserted call.
     */
    private class CardAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            return new CardViewHolder(inflater.inflate(R.layout.view_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holderBase, int position) {
            final Question question = cards.get(position);
            final CardViewHolder holder = (CardViewHolder) holderBase;
            // Resets every view that answering changes, because holders are reused; without this a
            // recycled card could show another card's result and keep its buttons hidden.
            holder.factButton.setVisibility(View.VISIBLE);
            holder.mythButton.setVisibility(View.VISIBLE);
            holder.postGameView.setVisibility(View.GONE);
            holder.resultView.setVisibility(View.GONE);
            holder.completionSpinner.setVisibility(View.GONE);

            holder.titleView.setText(question.getTitle());
            holder.sourceUrlView.setText(question.getSource());

            // mark question as read for randomizer
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Reacts only to the first finger down of a gesture, so one drag marks the
                    // card once. The listener returns true for every event, so it consumes all
                    // touches on the card view.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        question.setViewed(true);
                        TrueOrFalseDatabase.getInstance(FullscreenActivity.this).updateQuestion(question);
                        Log.d("TRUEFALSE", question.getTitle());
                        // Runs when the touched card is the last in the list, e.g. position 9 of
                        // 10 gives 10 - 9 = 1, and then asks for 5 more unviewed questions.
                        if (cards.size() - holder.getAdapterPosition() <= 1) {
                            ArrayList<Question> newCards = TrueOrFalseDatabase.getInstance(FullscreenActivity.this).getRandomUnviewed(5);
                            if (newCards.size() > 0) {
                                for (Question extraQuestion : newCards) {
                                    Log.d("TRUEFALSE", "ADD + " + extraQuestion.getTitle());
                                    // Each new card is announced separately at its new last index,
                                    // so the adapter inserts it without rebinding the cards
                                    // already shown.
                                    cards.add(extraQuestion);
                                    notifyItemInserted(cards.size() - 1);
                                }
                            } else {
                                // No unviewed questions remain, so the settings button is shown to
                                // give access to the reset option.
                                Toast.makeText(FullscreenActivity.this, "You know everything!", Toast.LENGTH_SHORT).show();
                                settingsButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    return true;
                }
            });

            // show reporting/other info menu on click
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(FullscreenActivity.this, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.popup, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Report and suggest are handled here; any other menu item opens
                            // SettingsActivity.
                            switch (menuItem.getItemId()) {
                                case R.id.report:
                                    Toast.makeText(FullscreenActivity.this, "Report received, thank you", Toast.LENGTH_SHORT).show();
                                    RemoteDataStore.getInstance().reportQuestion(question.getId());
                                    break;
                                case R.id.suggest:
                                    final EditText suggestionInput = new EditText(FullscreenActivity.this);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(FullscreenActivity.this);
                                    builder.setTitle("Suggestion");
                                    builder.setMessage("If you have a suggestion for a good true or false question that's based on myths or popular misconceptions please include some details below.");
                                    builder.setView(suggestionInput);
                                    builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String suggestion = suggestionInput.getText().toString();
                                            // An empty entry is refused with a toast; text made
                                            // only of spaces is not empty and is submitted.
                                            if (suggestion.isEmpty()) {
                                                Toast.makeText(FullscreenActivity.this, "Suggestion cannot be empty", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(FullscreenActivity.this, "Suggestion received, thank you", Toast.LENGTH_SHORT).show();
                                                RemoteDataStore.getInstance().submitSuggestion(suggestion);
                                            }
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", null);
                                    builder.show();
                                    break;
                                default:
                                    startActivity(new Intent(FullscreenActivity.this, SettingsActivity.class));
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            // handle share button
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares only the question title as plain text through a system chooser; the
                    // answer is not included.
                    ShareCompat.IntentBuilder.from(FullscreenActivity.this)
                        .setText("True or false?\n" + question.getTitle())
                        .setType("text/plain")
                        .setChooserTitle("Send to")
                        .startChooser();
                }
            });

            // handle fact / myth buttons showing results
            holder.factButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fact button answers true and the myth button below answers false.
                    answerQuestion(question, holder, true);
                }
            });
            holder.mythButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerQuestion(question, holder, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        /**
         * Looks up the card layout's views once for each inflated item, so binding and
         * answerQuestion can use fields instead of searching again. Its itemView field hides
         * RecyclerView.ViewHolder's own itemView and holds the same view.
         */
        private class CardViewHolder extends RecyclerView.ViewHolder {
            ImageButton shareButton;
            ImageButton moreButton;
            TextView titleView;
            TextView sourceUrlView;
            View itemView;
            View postGameView;
            TextView resultView;
            View correctBar;
            View incorrectBar;
            Button factButton;
            Button mythButton;
            ProgressBar completionSpinner;

            private CardViewHolder(View view) {
                super(view);
                this.itemView = view;
                shareButton = view.findViewById(R.id.share);
                moreButton = view.findViewById(R.id.more);
                titleView = view.findViewById(R.id.title);
                sourceUrlView = view.findViewById(R.id.sourceUrl);
                postGameView = view.findViewById(R.id.post_game);
                resultView = view.findViewById(R.id.your_result);
                correctBar = view.findViewById(R.id.answers_correct);
                incorrectBar = view.findViewById(R.id.answers_incorrect);
                factButton = view.findViewById(R.id.fact);
                mythButton = view.findViewById(R.id.myth);
                completionSpinner = view.findViewById(R.id.completion_spinner);
            }
        }
    }
}
