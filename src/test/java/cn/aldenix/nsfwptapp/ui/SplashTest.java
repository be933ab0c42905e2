/*
 * Robolectric tests drive the splash, guide and crash screens against a local backend that is
 * started before each test and stopped after it. start() builds SplashActivity and records the
 * uptime. after(ms) then advances the main looper to that many milliseconds past the recorded
 * start and returns the activity launched next, so every timing check is measured from the most
 * recent start. answer() handles the splash's runtime permission request. CityGeocoder stands in
 * for the platform geocoder. Tests edit backend JSON in place through server.data to steer the
 * advert and version replies between starts.
 */
package cn.aldenix.nsfwptapp.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.server.BackendServer;
import cn.aldenix.nsfwptapp.util.CacheUtil;

import static android.Manifest.permission.*;
import static cn.aldenix.nsfwptapp.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Fully qualified names, compared with the component class of the next started intent.
     */
    private static final String GUIDE = GuidePageActivity.class.getName(), MAIN = MainActivity.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Uptime in ms taken by the last start(); after() counts its wait from here, so it always
     * refers to the latest splash.
     */
    private long started;

    @Before
    public void setUp() throws Exception {
        server = cn.aldenix.nsfwptapp.TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void permissionsAskedUntilGranted() {
        // A denied first request must not block the app: some screen still starts within 3000 ms.
        // The second start asks again. After fine location alone is withdrawn, the test expects no
        // request at all.
        assertTrue(answer(false));
        assertNotNull(after(3000));
        assertTrue(answer(true));
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        assertFalse(answer(true));
    }

    @Test
    public void broughtToFrontClosesBackKeyDoesNot() {
        grant();
        Intent front = new Intent(app, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // A launch flagged as brought-to-front must finish during setup.
        assertTrue(Robolectric.buildActivity(SplashActivity.class, front).setup().get().isFinishing());
        SplashActivity splash = start();
        // A full back press, down then up, leaves the splash running, and the guide still opens
        // 3000 ms after start.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
        assertEquals(GUIDE, after(3000));
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void locationStoredOnlyWithCity() throws Exception {
        grant();
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        // 39.9 is above the shadow's threshold of 30, so the address carries a locality and the
        // city gets stored.
        gps.setLatitude(39.9);
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        start();
        waitFor(() -> "北京市".equals(AppContext.getInstance().getProperty("location.city")));
        // At latitude 10 the shadow returns an address with a null locality. The test waits for
        // that second call, sleeps and drains the looper so that any late write would have landed,
        // then checks that the earlier city is kept.
        gps.setLatitude(10);
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        start();
        waitFor(() -> CityGeocoder.calls == 2);
        Thread.sleep(200);
        idle();
        assertEquals("北京市", AppContext.getInstance().getProperty("location.city"));
    }

    @Test
    public void advertShownForItsTime() throws Exception {
        grant();
        // With nothing cached, the advert image starts hidden. The backend reply then caches a
        // display time of 1.5 s, and the next screen appears between 2400 and 2600 ms.
        assertEquals(View.GONE, advert());
        waitFor(() -> "1.5".equals(CacheUtil.get(app, "splashImg", "time")));
        assertNull(after(2400));
        assertEquals(GUIDE, after(2600));
        // Blanking the backend image changes the cache only after the next fetch. This start still
        // shows the cached advert and moves on between 1400 and 1600 ms, matching the 1.5 s time.
        // The following start finds the time cleared and hides the image again.
        server.data("app").getAsJsonObject("advert").addProperty("image", "");
        assertEquals(View.VISIBLE, advert());
        assertNull(after(1400));
        assertEquals(MAIN, after(1600));
        waitFor(() -> "".equals(CacheUtil.get(app, "splashImg", "time")));
        assertEquals(View.GONE, advert());
    }

    @Test
    public void newerVersionOffersDownload() throws Exception {
        JsonObject version = server.data("app").getAsJsonObject("version");
        // With versionCode 267 no dialog may appear even after the advert fetch has finished plus
        // 300 ms, so 267 does not count as newer. With 268 a dialog appears, and its positive
        // button opens the backend download page.
        version.addProperty("versionCode", 267);
        grant();
        start();
        waitFor(() -> "1.5".equals(CacheUtil.get(app, "splashImg", "time")));
        Thread.sleep(300);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        version.addProperty("versionCode", 268);
        start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "/download/app.html", view.getDataString());
    }

    @Test
    public void guideButtonOpensMain() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        guide.findViewById(R.id.btn_experience).performClick();
        assertTrue(guide.isFinishing());
        // after(0) never idles for a negative time: Math.max clamps a past target to 0, so this
        // just reads the intent already started.
        assertEquals(MAIN, after(0));
    }

    @Test
    public void crashOpensErrorScreen() {
        // Calling the default handler directly must start the error screen. That screen shows the
        // exception message plus a fixed line, and its restart button opens the main screen.
        // show() with a null argument starts nothing.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread(), new RuntimeException("boom"));
        Intent crash = shadowOf(app).getNextStartedActivity();
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, crash).setup().get();
        assertEquals("boom\n报错请呼叫我", ((TextView) error.findViewById(R.id.tv_crash_info)).getText().toString());
        error.findViewById(R.id.btn_restart).performClick();
        assertTrue(error.isFinishing());
        assertEquals(MAIN, after(0));
        ErrorActivity.show(app, null);
        assertNull(after(0));
    }

    /** Starts the splash and answers its permission request; false if it asked none. */
    private boolean answer(boolean granted) {
        SplashActivity splash = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        if (asked == null) {
            return false;
        }
        if (granted) {
            // Permissions are granted before the result is delivered, so any check the activity
            // makes on its own sees them as granted.
            grant();
        }
        // One result per requested permission, all of them carrying the same outcome.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return true;
    }

    private void grant() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, READ_PHONE_STATE,
                WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    private SplashActivity start() {
        // Taken before setup, so delays the splash schedules while it is created are measured from
        // this moment.
        started = SystemClock.uptimeMillis();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private int advert() {
        return start().findViewById(R.id.img_advert).getVisibility();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs to ms after the last start; the screen started next, or null. */
    private String after(long ms) {
        // Example: started=1000, ms=3000 and now=1200 gives an idle of 2800 ms. If now is already
        // past started+ms, the idle is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, started + ms - SystemClock.uptimeMillis())));
        // getNextStartedActivity consumes the intent, so each call reports the next launch at most
        // once.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Geocoder: a city north of latitude 30. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Counts every call for the class's lifetime. It is volatile so that the polling in
         * waitFor sees increments made on whichever thread runs the geocoder.
         */
        static volatile int calls;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            calls++;
            Address address = new Address(Locale.CHINA);
            // Both branches return exactly one address. Only the locality differs, so the app
            // receives a result that has no city.
            address.setLocality(latitude > 30 ? "北京市" : null);
            return Collections.singletonList(address);
        }
    }
}
