/*
 * Runs one Robolectric test that works as a manual screen viewer. It starts the test server on the
 * port given by the port property (default 18080) and builds the requested activity's intent, with
 * extras parsed from a property string. For each screen, it lets the main looper run for the set
 * number of seconds, prints the visible texts and the ids of images, and saves a PNG under
 * target/start. The intent that screen started becomes the next screen. The server is stopped in
 * finally, but only if this run started it.
 */
package com.renvora.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start harness: the host's part and no more. It starts the server stand-in on 127.0.0.1, starts an
 * Activity (the launcher by default) as Android would, lets it run, prints the texts its screen shows and
 * writes a PNG of it. Screens that the app starts from there are followed the same way.
 * <pre>
 * mvn -B -q test -Dtest=StartHost [-Dactivity=com.x.SomeActivity] [-Dextras=key=value;key2=value2]
 *     [-Dseconds=5] [-Dfollow=3] [-Dport=18080]
 * </pre>
 * Extras are strings; write key:int=5 or key:boolean=true for other types.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHost {

    @Test
    public void start() throws Exception {
        StubServer server = null;
        try {
            // A BindException means the port is already taken. The run goes on against whatever
            // listens there, and server stays null, so finally does not stop it.
            server = StubServer.start(Integer.getInteger("port", 18080));
        } catch (BindException e) {
            System.out.println("server already listening on port " + Integer.getInteger("port", 18080));
        }
        try {
            Intent intent = new Intent();
            intent.setClassName(RuntimeEnvironment.getApplication(),
                    System.getProperty("activity", "com.renvora.guide.GuideActivity"));
            putExtras(intent, System.getProperty("extras", ""));
            int follow = Integer.getInteger("follow", 3);
            // screen runs from 0 to follow, so follow=3 shows up to four screens. The loop ends
            // early as soon as a screen starts nothing.
            for (int screen = 0; intent != null && screen <= follow; screen++) {
                intent = show(intent, screen);
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /**
     * Starts the intent's component as an Activity, lets it run, prints and draws it, and returns
     * the intent it started next, or null.
     */
    @SuppressWarnings("unchecked")
    private Intent show(Intent intent, int screen) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // This is a wall-clock loop. Each pass advances the main looper by 100 ms and then sleeps
        // 20 ms, so work on other threads can post back. With seconds=5 it takes about five
        // seconds of real time.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(root);
        writePng(root, new File("target/start/" + screen + "-" + type.getSimpleName() + ".png"));
        // The activity's own started intent is checked first. The application's is checked only if
        // the activity started nothing, because starts through the application context are
        // recorded there.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // An intent without a component ends the chain, since show needs a class name to load.
        return next != null && next.getComponent() != null ? next : null;
    }

    /**
     * Walks the views depth first. A view that is not VISIBLE returns before its children are
     * reached, so its whole subtree is skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText prints its hint in parentheses instead; for example, a hint of
            // "phone" prints "(phone)".
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "(" + ((EditText) view).getHint() + ")";
            }
            if (text.length() > 0) {
                System.out.println("[" + view.getClass().getSimpleName() + "] " + text);
            }
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            CharSequence description = view.getContentDescription();
            System.out.println("[" + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()) + "]"
                    + (description != null ? " " + description : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void writePng(View root, File file) throws IOException {
        // Before layout, the width and height are 0. The fallback of 720x1280 pixels equals the
        // configured 360x640 dp at xhdpi, which is twice the size.
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + file.getAbsolutePath());
    }

    /**
     * Example: "a=1;b:int=5" puts a as the string "1" and b as the int 5. A pair with no '=', or
     * with '=' first (an empty key), is skipped. Only the first '=' splits, so the value may
     * contain more of them.
     */
    private static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (key.endsWith(":int")) {
                // Subtracting 4 strips ":int" and subtracting 8 strips ":boolean". parseInt throws
                // on a non-number, while parseBoolean gives false for anything but "true" in any
                // case.
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":boolean")) {
                intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
    }
}
