/*
 * Tests the start screen's buttons, its first-launch flag, its back and close handling and its
 * promo grid. setUp runs AsyncTasks inline, builds the screen through setup and drains the main
 * looper so work posted at start has run. getNextStartedActivity hands out started intents one at
 * a time in order, so each check reads the intent of the click just before it.
 */
package data.manager.data.usage.track.data.radiants;

import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import data.manager.data.usage.track.data.MainActivity;
import data.manager.data.usage.track.data.R;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private ActivityController<TapToStartActivity> controller;
    private TapToStartActivity activity;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(TapToStartActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOpensDashboardAndPrivacyLinkOpensPolicy() {
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.txt_privacy).performClick();
        assertEquals(Privacy_Policy_activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchRecordsTheInstallOnce() {
        // install_pref defaults to false here, so the check passes only if the first launch wrote
        // true.
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), 0).getBoolean("install_pref", false));
    }

    @Test
    public void backOpensExitScreenAndCloseBroadcastFinishes() {
        activity.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.sendBroadcast(new Intent(TapToStartActivity.ACTION_CLOSE));
        // The broadcast reaches the screen's receiver only once the main looper runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promoGridShowsOnceWhenBothPromoListsArrive() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets the same reply: success 1 and a data list with one promo app.
            byte[] reply = ("{\"success\":1,\"data\":[{\"app_name\":\"Promo\",\"app_desc\":\"\","
                    + "\"package_name\":\"com.example.promo\",\"app_icon\":\"file:///android_asset/promo.png\"}]}").getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        List<Runnable> fetches = new ArrayList<>();
        // Fetches are queued instead of run, so they wait until adurl points at the local server.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        try {
            TapToStartActivity start = Robolectric.buildActivity(TapToStartActivity.class).setup().get();
            start.adurl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            fetches.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            // One child in the grid after both fetches shows that the second list to arrive does
            // not add another grid.
            assertEquals(1, ((RelativeLayout) start.findViewById(R.id.adView1)).getChildCount());
        } finally {
            server.stop(0);
        }
    }
}
