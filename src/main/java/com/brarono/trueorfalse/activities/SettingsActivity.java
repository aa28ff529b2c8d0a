/*
 * Settings screen for resetting the local question set and turning ads off, where turning ads off
 * depends on a recorded purchase. onCreate wires the ads-off switch and the reset button, then
 * calls loadProducts, which creates the billing processor on first use. The processor's listener
 * passes control to updateProducts and onPurchased, which read the processor and then update
 * AppPrefs and the switch. showPanel keeps at most one of the progress bar, error layout and
 * content visible, and onActivityResult gives results to the processor first.
 */
package com.brarono.trueorfalse.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.brarono.trueorfalse.R;
import com.brarono.trueorfalse.database.TrueOrFalseDatabase;
import com.brarono.trueorfalse.model.Product;
import com.brarono.trueorfalse.utils.AppPrefs;
import com.b.a.a.a.h;
import com.b.a.a.a.i;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

    private static final String publicKey = AppPrefs.getBillingKey();
    private static final String developerPayload = null;
    private com.b.a.a.a.c billingProcessor;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private TextView errorTitle;
    private TextView errorMessage;
    private View contentView;
    private Switch adsOffSwitch;
    private Button resetButton;
    /**
     * Filled by updateProducts; the switch's touch listener reads the id of its first entry.
     */
    private ArrayList<Product> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Settings");

        contentView = findViewById(R.id.content);
        errorLayout = findViewById(R.id.error_ll);
        errorTitle = findViewById(R.id.error_title);
        errorMessage = findViewById(R.id.error_message);

        progressBar = findViewById(R.id.progress);

        adsOffSwitch = findViewById(R.id.ads_off_switch);
        // On finger down the switch's current state decides what happens. If it is checked, the
        // user is turning ads back on. If it is unchecked, ads are turned off only when a purchase
        // is recorded; otherwise the billing processor is called with the first product's id and
        // the touch is consumed by returning true, so the switch does not flip. Returning false
        // lets the switch toggle normally.
        adsOffSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (adsOffSwitch.isChecked()) {
                        AppPrefs.setAdsOff(SettingsActivity.this, false);
                    } else {
                        if (AppPrefs.isPurchased(SettingsActivity.this)) {
                            AppPrefs.setAdsOff(SettingsActivity.this, true);
                        } else {
                            billingProcessor.a(SettingsActivity.this, products.get(0).getId());
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        resetButton = findViewById(R.id.reset_questions_btn);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every stored question and then makes the same AppPrefs.loadQuestions
                // call that FullscreenActivity makes in onCreate.
                TrueOrFalseDatabase.getInstance(SettingsActivity.this).deleteAll();
                AppPrefs.loadQuestions(SettingsActivity.this);
                Toast.makeText(SettingsActivity.this, "Questions Reset!", Toast.LENGTH_LONG).show();
            }
        });

        // Passes true so the progress panel is visible while the billing processor is set up.
        loadProducts(true);
    }

    @Override
    public void onDestroy() {
        // Calls the processor only if loadProducts created one.
        if (billingProcessor != null) {
            billingProcessor.c();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * With loading true the progress bar is shown first. An existing processor is reused and the
     * products are refreshed at once; otherwise a new one is built, and updateProducts runs later
     * from its listener's a() and b() methods.
     */
    public void loadProducts(boolean loading) {
        if (loading) {
            showPanel(progressBar);
        }

        if (billingProcessor != null) {
            updateProducts();
        } else {
            billingProcessor = new com.b.a.a.a.c(SettingsActivity.this, publicKey, developerPayload, new com.b.a.a.a.c.b() {
                @Override
                public void a() {
                    updateProducts();
                }

                @Override
                public void a(int errorCode, Throwable error) {
                    // billing errors are ignored
                    switch (errorCode) {
                        default:
                            break;
                    }
                }

                @Override
                public void a(String productID, i details) {
                    // Passes the product id and details object to onPurchased.
                    onPurchased(productID, details);
                }

                @Override
                public void b() {
                    updateProducts();
                }
            });
        }
    }

    /**
     * Acts only on the id tfadfree, and only when billingProcessor.d() is true and c returns
     * non-null for that id; in that case both the purchased and ads-off flags are set and the
     * switch is checked. Other ids match no case and change nothing. When d() is false the error
     * panel replaces the content.
     */
    public void onPurchased(String productID, i details) {

        // check if the billing service is ready
        if (billingProcessor.d()) {

            // check which product is in question
            switch (productID) {

                case "tfadfree":

                    // check that the store returned details for the product
                    if (billingProcessor.c("tfadfree") != null) {

                        // unlock ad-free
                        AppPrefs.setPurchased(SettingsActivity.this, true);
                        AppPrefs.setAdsOff(SettingsActivity.this, true);
                        adsOffSwitch.setChecked(true);
                    }
            }

        } else {
            showPanel(errorLayout);
            errorTitle.setText(getString(R.string.error));
            errorMessage.setText(getString(R.string.error_store_failed_to_load));
        }
    }

    /**
     * Builds products again from an empty list on each call, so repeated listener calls do not add
     * duplicate entries. This method only ever sets the purchased flag to true, when the
     * processor's e() list contains tfadfree. The switch is then set to match the stored ads-off
     * preference.
     */
    public void updateProducts() {
        if (billingProcessor.d()) {
            showPanel(contentView);
            products = new ArrayList<>();

            h details;
            String duration;

            // adfree product
            details = billingProcessor.c("tfadfree");
            if (details != null) {
                duration = details.o;
                boolean purchased = false;
                if (billingProcessor.e() != null &&
                    billingProcessor.e().contains("tfadfree")) {
                    purchased = true;
                    AppPrefs.setPurchased(SettingsActivity.this, true);
                }
                Product adfree = new Product("tfadfree", "Remove Ads + Badge", "This will remove all ads in the app.\nAs a thank you, you will receive the adfree badge which will appear on your profile and can be used as a profile icon", duration, "af_on", purchased);
                products.add(adfree);
            }

            // adfree
            adsOffSwitch.setChecked(AppPrefs.isAdsOff(this));
        } else {
            showPanel(errorLayout);
            errorTitle.setText(getString(R.string.error));
            errorMessage.setText(getString(R.string.error_store_failed_to_load));
        }
    }

    /**
     * Hides all three panels before showing the chosen one, so at most one is visible; passing
     * null leaves all of them hidden.
     */
    private void showPanel(View toShow) {
        // turn off all things
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);

        // turn on whatever's passed in
        if (toShow != null) {
            toShow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor sees the result first; the superclass handles it only when the processor
        // returns false.
        if (!billingProcessor.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
