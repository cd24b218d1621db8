/*
 * Walks the app's screens as a manual tool. start() builds the launcher activity and answers any
 * permission request. It then lets the main looper run five simulated seconds, prints the visible
 * texts, writes a PNG, and follows the next intent that screen starts. The walk stops after HOPS
 * screens, when a screen starts nothing within about ten seconds of real time, or when the next
 * intent leaves the app's package. Runner checks that the Application and launcher classes load
 * before Robolectric starts. Native graphics mode lets the decor view be drawn into a real bitmap.
 */
package com.velvotro.landing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as its host would: the Application the manifest names, then the launcher activity and
 * each activity the app itself starts from there (a few hops). Prints each screen's shown texts and
 * writes its picture to target/screens/NAME.png. Not part of the normal test run; run it with
 * {@code mvn -q -pl landing test -Dtest=StartLanding -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(StartLanding.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLanding {

    /**
     * The names are strings rather than class literals, so this class compiles without them and
     * they are resolved only at run time by Runner and start().
     */
    private static final String APPLICATION = "com.velvotro.landing.AppApplication";
    private static final String LAUNCHER = "com.velvotro.landing.activity.WelcomeActivity";
    /**
     * At most six screens are visited, the launcher included.
     */
    private static final int HOPS = 6;

    /** Robolectric's runner, after a check that the manifest's Application and launcher are in the build. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws InitializationError {
            super(test);
            for (String name : new String[] {APPLICATION, LAUNCHER}) {
                try {
                    // Passing false loads the class without running its static initializers, so
                    // only its presence is checked.
                    Class.forName(name, false, test.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new InitializationError(name + " is not in the landing build yet"
                            + " (it does not compile; see the README's excluded files): no screen to show");
                }
            }
        }
    }

    @Test
    public void start() throws Exception {
        Class<? extends Activity> screen = Class.forName(LAUNCHER).asSubclass(Activity.class);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The first intent names the launcher explicitly; every later one is the intent the app
        // itself started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int hop = 0; hop < HOPS; hop++) {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            answerPermissions(activity);
            // Five simulated seconds let work the screen posted with a delay run before its texts
            // and picture are taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            String name = screen.getSimpleName();
            System.out.println("== " + name + ": " + texts(activity.getWindow().getDecorView(), new ArrayList<String>()));
            save(activity.getWindow().getDecorView(), new File(dir, name + ".png"));

            // The app may start the next screen from a thread of its own after a real delay.
            intent = null;
            // Polls up to 100 times at 100 ms, about ten seconds of real time. Each poll idles the
            // main looper so that work posted from the app's own thread gets to run and can start
            // an activity.
            for (int i = 0; i < 100 && intent == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (intent == null) {
                System.out.println("== " + name + " starts no other activity");
                return;
            }
            // An implicit intent, or one for another package, ends the walk because no activity
            // class in this app can be built from it.
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("== " + name + " leaves the app: " + intent);
                return;
            }
            // Only the class is taken from the intent; the intent itself is reused in the next
            // round's buildActivity, so its extras reach the next screen.
            screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }

    /** The system's permission dialog, answered as a user who grants what the screen asks for. */
    private static void answerPermissions(Activity activity) {
        // Only the most recent request is answered; earlier ones on the same screen get no
        // callback.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        // Granting on the application makes later permission checks pass. The callback then gets
        // the same permissions with every result set to granted, as if the user accepted.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Removing this intent from the queue keeps start() from taking it as the next screen.
        shadowOf(activity.getApplication()).getNextStartedActivity(); // the dialog's own intent
    }

    private static List<String> texts(View view, List<String> out) {
        // A hidden view skips its whole subtree, and empty TextViews add nothing. The texts come
        // out in depth-first order of the view tree.
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    private static void save(View decor, File file) throws Exception {
        // A decor never laid out has zero size, and createBitmap throws on zero width or height,
        // so the decor is first measured and laid out at the full display size.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            int w = decor.getResources().getDisplayMetrics().widthPixels;
            int h = decor.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
