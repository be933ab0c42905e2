/*
 * Checks that the splash screen leads to the guide on a first start and to the main screen on the
 * next. Both starts happen within one test, so the second relies on what the first start left
 * behind. The next screen is read from the activity starts the shadow application records.
 */
package cn.aldenix.nsfwptapp.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.aldenix.nsfwptapp.TestSupport;
import cn.aldenix.nsfwptapp.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartOpensGuideAndLaterStartsOpenMain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(GuidePageActivity.class.getName(), nextScreenAfterSplash(app));
        assertEquals(MainActivity.class.getName(), nextScreenAfterSplash(app));
    }

    private static String nextScreenAfterSplash(Application app) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Three seconds of looper time let the splash's delayed work start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next;
        // Intents without an explicit component are passed over until an explicit start is found.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next.getComponent().getClassName();
    }
}
