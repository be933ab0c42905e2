/*
 * Walks the app from a first screen through each activity it launches, printing and saving every
 * screen on the way. screens counts across all follow calls, so the two default launches share the
 * limit of ten and the PNG files number on from one to the next. Each screen gets real time and
 * looper time for background work before it is captured, then more looper time to start the next
 * screen.
 */
package cn.aldenix.nsfwptapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the backend stand-in, starts an activity under Robolectric (the
 * launcher by default, or -Dactivity=ui.X with -Dextras=k=v,k=v), follows the app from screen to screen,
 * prints each screen's visible texts and saves a PNG of it under target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Screens saved so far; it numbers the PNG files and caps the walk at ten.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // The user allows what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // For example, -Dactivity=ui.MainActivity resolves to
        // cn.aldenix.nsfwptapp.ui.MainActivity.
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            // A first start on a clean install, then the app started again.
            follow(new Intent(RuntimeEnvironment.getApplication(), Class.forName("cn.aldenix.nsfwptapp.ui.SplashActivity")));
            follow(new Intent(RuntimeEnvironment.getApplication(), Class.forName("cn.aldenix.nsfwptapp.ui.SplashActivity")));
            return;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName("cn.aldenix.nsfwptapp." + name));
        // Each pair is split at its first '=', so b=x=y gives b the string "x=y". Pairs without
        // '=', including the empty default, are skipped. All values are put as strings.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        follow(intent);
    }

    @SuppressWarnings("unchecked")
    private void follow(Intent intent) throws Exception {
        while (intent != null && screens < 10) {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Up to about two seconds of real time (20 × 100 ms) for background threads, idling
            // the looper each step and stopping early if the screen finishes.
            for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            show(activity);
            // Five seconds of looper time let delayed posts, such as a splash timer, start the
            // next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            do {
                // Started intents without an explicit component are skipped; if none remain,
                // intent is null and the walk ends.
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The decor view is measured and laid out at the display's size, so the collected texts
        // and the drawing reflect a full screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + texts);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        // A first frame starts the screen's animations (fade-ins); the saved one is drawn a second later.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first frame is wiped, so the saved image holds only the frame drawn after the
        // animations ran.
        bitmap.eraseColor(Color.TRANSPARENT);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names such as 3-MainActivity.png, numbered in the order the screens were shown.
        File png = new File(dir, (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped along with its whole subtree, so only visible texts are
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
