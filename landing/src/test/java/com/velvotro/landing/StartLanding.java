package com.velvotro.landing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the Application the manifest names, then the launcher activity and
 * each activity the app itself starts from there (a few hops). Prints each screen's shown texts and
 * writes its picture to target/screens/NAME.png. Not part of the normal test run; run it with
 * {@code mvn -q -pl landing test -Dtest=StartLanding -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(StartLanding.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLanding {

    private static final String APPLICATION = "com.velvotro.landing.AppApplication";
    private static final String LAUNCHER = "com.velvotro.landing.activity.WelcomeActivity";
    private static final int HOPS = 6;

    /** Robolectric's runner, after a check that the manifest's Application and launcher are in the build. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws InitializationError {
            super(test);
            for (String name : new String[] {APPLICATION, LAUNCHER}) {
                try {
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int hop = 0; hop < HOPS; hop++) {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            String name = screen.getSimpleName();
            System.out.println("== " + name + ": " + texts(activity.getWindow().getDecorView(), new ArrayList<String>()));
            save(activity.getWindow().getDecorView(), new File(dir, name + ".png"));

            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                System.out.println("== " + name + " starts no other activity");
                return;
            }
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("== " + name + " leaves the app: " + intent);
                return;
            }
            screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }

    private static List<String> texts(View view, List<String> out) {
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
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
