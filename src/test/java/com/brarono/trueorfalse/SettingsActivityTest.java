/*
 * Tests the settings screen against the billing class c. That class reports ready on the main
 * looper, lists a price and fails a purchase unless own() has marked the product. The tests cover
 * the saved switch state, the error panel when products load after the screen is gone, the ads-off
 * switch that needs a purchase, and the progress reset.
 */
package com.brarono.trueorfalse;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.b.a.a.a.c;
import com.brarono.trueorfalse.activities.SettingsActivity;
import com.brarono.trueorfalse.database.TrueOrFalseDatabase;
import com.brarono.trueorfalse.utils.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppCase {

    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void storeReadyShowsContentWithTheSavedSwitchAndUpCloses() {
        AppPrefs.setAdsOff(RuntimeEnvironment.getApplication(), true);
        SettingsActivity activity = start();

        // The content is visible straight after setup(), so the processor's ready call, posted to
        // the main looper, has run by then.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.error_ll).getVisibility());
        assertTrue(((Switch) activity.findViewById(R.id.ads_off_switch)).isChecked());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeAnsweringAfterReleaseShowsTheErrorPanel() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // The screen is destroyed before loadProducts is called by hand, and that call must then
        // show the store-failed error instead of the content.
        controller.pause().stop().destroy();
        activity.loadProducts(false);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content).getVisibility());
        assertEquals(activity.getString(R.string.error), ((TextView) activity.findViewById(R.id.error_title)).getText().toString());
        assertEquals(activity.getString(R.string.error_store_failed_to_load),
            ((TextView) activity.findViewById(R.id.error_message)).getText().toString());
    }

    @Test
    public void adsOffSwitchNeedsThePurchase() {
        SettingsActivity activity = start();
        Switch adsOff = activity.findViewById(R.id.ads_off_switch);

        // Nothing is owned yet, so the purchase fails and the switch falls back to off with both
        // flags still false; tap idles the looper so the posted failure runs.
        tap(adsOff);
        assertFalse(adsOff.isChecked());
        assertFalse(AppPrefs.isAdsOff(activity));
        assertFalse(AppPrefs.isPurchased(activity));

        // From here on a purchase succeeds, and the same tap sets both the ads-off and purchased
        // flags.
        c.own("tfadfree");
        tap(adsOff);
        assertTrue(adsOff.isChecked());
        assertTrue(AppPrefs.isAdsOff(activity));
        assertTrue(AppPrefs.isPurchased(activity));

        // Once bought, further taps turn the flag off and on again.
        tap(adsOff);
        assertFalse(adsOff.isChecked());
        assertFalse(AppPrefs.isAdsOff(activity));

        tap(adsOff);
        assertTrue(adsOff.isChecked());
        assertTrue(AppPrefs.isAdsOff(activity));
    }

    @Test
    public void resetBringsEveryQuestionBackUnviewed() {
        leaveUnviewed("bats_blind");
        SettingsActivity activity = start();

        activity.findViewById(R.id.reset_questions_btn).performClick();
        // One question was left unviewed, and after the reset all 16 are unviewed again.
        assertEquals(16, TrueOrFalseDatabase.getInstance(activity).getRandomUnviewed(-1).size());
        assertEquals("Questions Reset!", ShadowToast.getTextOfLatestToast());
    }
}
