/*
 * Robolectric tests that the dashboard's tiles and options menu start the expected screens and
 * intents, and that rate and share fall back to a toast when there is no network. setUp starts
 * MainActivity on the prepared device and waits for its work. nextScreen pops the next started
 * activity from the shadow, so each click must be followed by exactly one read, in order.
 */
package data.manager.data.usage.track.data;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import data.manager.data.usage.track.data.radiants.ChangeConsent_Activity;
import data.manager.data.usage.track.data.radiants.Privacy_Policy_activity;
import data.manager.data.usage.track.data.speedtest.SpeedTest_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeNetworkStats.Manager.class, FakeNetworkStats.Stats.class})
public class DashboardMenuAndTilesTest {

    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        DashboardTest.setUpDevice();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
        shadow = shadowOf(activity);
    }

    // When nothing was started, getNextStartedActivity gives null and this call throws.
    private String nextScreen() {
        return shadow.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachTileOpensItsScreen() {
        // Each tile click is read back at once, so the order of clicks and checks has to match.
        activity.findViewById(R.id.li_datausage).performClick();
        assertEquals(DataUsageActivity.class.getName(), nextScreen());
        activity.findViewById(R.id.li_hotspotusage).performClick();
        assertEquals(HotSpotUsageActivity.class.getName(), nextScreen());
        activity.findViewById(R.id.li_speedtest).performClick();
        assertEquals(SpeedTest_Activity.class.getName(), nextScreen());
        activity.findViewById(R.id.li_appusage_viewall).performClick();
        assertEquals(AppusageActivity.class.getName(), nextScreen());
    }

    @Test
    public void menuOpensConsentContactPrivacyRateAndShare() {
        shadow.clickMenuItem(R.id.change_consent);
        assertEquals(ChangeConsent_Activity.class.getName(), nextScreen());

        shadow.clickMenuItem(R.id.contact);
        // Contact and share start a chooser, so the real intent is read from its EXTRA_INTENT
        // extra. Contact must carry the mail type message/rfc822.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        shadow.clickMenuItem(R.id.privacy);
        assertEquals(Privacy_Policy_activity.class.getName(), nextScreen());

        shadow.clickMenuItem(R.id.rate);
        // Rate must open the store details page for this app's own package name.
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadow.getNextStartedActivity().getDataString());

        shadow.clickMenuItem(R.id.share);
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with this app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));

        // The up button must finish the dashboard.
        shadow.clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateAndShareOfflineOnlyShowAToast() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        shadow.clickMenuItem(R.id.rate);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadow.clickMenuItem(R.id.share);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        // Neither offline action may start anything, so nothing is left in the started-activity
        // queue.
        assertEquals(null, shadow.getNextStartedActivity());
    }
}
