/*
 * Tests the exit screen's rate dialog, yes and no buttons and promo grid, the consent screen's two
 * answers and the privacy screen's text. setUp makes AsyncTasks run inline on the calling thread
 * and empties the static exit promo list, so a list set by one test does not carry into the next.
 * Dialogs are reached through ShadowDialog.getLatestDialog, so each click goes to the dialog
 * opened most recently.
 */
package data.manager.data.usage.track.data.radiants;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import data.manager.data.usage.track.data.R;
import data.manager.data.usage.track.data.Screens;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitAndConsentTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TapToStartActivity.AdData.setArrAdDataExit(new ArrayList<>());
    }

    private ExitActivity startExit() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        Screens.idle();
        return exit;
    }

    @Test
    public void rateDialogLaterDismissesRateOpensTheStoreAndOfflineGivesAToast() {
        ExitActivity exit = startExit();
        // The rate dialog is already the latest dialog once the exit screen has started and the
        // main thread has idled.
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.lin_rate_no).performClick();
        assertFalse(rate.isShowing());

        // RateDailog opens a fresh dialog, so the yes click goes to the new latest dialog, which
        // starts a view of the app's Play Store page.
        exit.RateDailog();
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_rate_yes).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=" + exit.getPackageName(),
                shadowOf(exit).getNextStartedActivity().getDataString());

        ConnectivityManager connectivity = (ConnectivityManager) exit.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same yes button shows a toast instead of starting the store
        // page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        exit.RateDailog();
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_rate_yes).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yesClosesTheStartScreenTooAndNoClosesOnlyItself() {
        // The start screen is built first so the test can see whether each exit button finishes it
        // as well.
        TapToStartActivity start = Robolectric.buildActivity(TapToStartActivity.class).setup().get();
        ExitActivity exit = startExit();
        exit.findViewById(R.id.btnno).performClick();
        Screens.idle();
        assertTrue(exit.isFinishing());
        assertFalse(start.isFinishing());

        // A new exit screen is needed because the first one is already finishing.
        exit = startExit();
        exit.findViewById(R.id.btnyes).performClick();
        Screens.idle();
        assertTrue(exit.isFinishing());
        assertTrue(start.isFinishing());
    }

    @Test
    public void cachedPromoAppsShowInTheGridAndATapOpensTheStore() {
        TapToStartActivity.AdData app = new TapToStartActivity.AdData();
        app.setApp_name("Promo");
        app.setPackage_name("com.example.promo");
        app.setApp_icon("file:///android_asset/promo.png");
        ArrayList<TapToStartActivity.AdData> cached = new ArrayList<>();
        cached.add(app);
        // Stored before the exit screen starts, so its grid is filled from this cached list.
        TapToStartActivity.AdData.setArrAdDataExit(cached);

        ExitActivity exit = startExit();
        RelativeLayout grid = exit.findViewById(R.id.adView1);
        RecyclerView apps = grid.findViewById(R.id.ad_recycle_view);
        assertEquals("Promo", ((TextView) apps.getChildAt(0).findViewById(R.id.appname)).getText().toString());

        apps.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.promo", shadowOf(exit).getNextStartedActivity().getDataString());
    }

    /**
     * Opens the consent screen, checks its EEA text, clicks the given button in its dialog and
     * returns the stored ads_const value, or -1 when none was stored.
     */
    private int consentAnswer(int button) {
        ChangeConsent_Activity consent = Robolectric.buildActivity(ChangeConsent_Activity.class).setup().get();
        Screens.idle();
        assertEquals("You are in EEA Country ", ((TextView) consent.findViewById(R.id.txtConcent)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        assertTrue(consent.isFinishing());
        return consent.getSharedPreferences("pref_ads", 0).getInt("ads_const", -1);
    }

    @Test
    public void consentYesStoresZeroAndNoStoresOne() {
        assertEquals(0, consentAnswer(R.id.lin_yes));
        // Both calls share the pref_ads preferences, so the second answer overwrites the first:
        // yes stores 0, then no stores 1.
        assertEquals(1, consentAnswer(R.id.lin_no));
    }

    @Test
    public void leavingBeforeTheConsentAnswerShowsNoDialog() {
        // Only create() runs, so the screen is never started or resumed before back is pressed,
        // and no dialog may appear.
        ChangeConsent_Activity consent = Robolectric.buildActivity(ChangeConsent_Activity.class).create().get();
        consent.onBackPressed();
        Screens.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyScreenShowsThePolicy() {
        Privacy_Policy_activity privacy = Robolectric.buildActivity(Privacy_Policy_activity.class).setup().get();
        // Compares with the string resource itself, so the check holds whatever the policy text
        // says.
        assertTrue(Screens.texts(privacy.getWindow().getDecorView())
                .contains(privacy.getString(R.string.privacy_policy_text)));
    }
}
