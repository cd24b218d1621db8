/*
 * Walks the demo app screen by screen under Robolectric. The Host runner first refuses to run
 * unless the app's classes exist; then start builds the launcher activity and follows each
 * activity it starts, up to HOPS screens. For every screen, show prints the visible texts through
 * texts and renders the window to a PNG, laying it out first when Robolectric has not.
 */
package com.selmelia.jyt.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the demo app in its host: Robolectric creates the manifest's Application (DemoApplication) and the
 * launcher MainActivity, then each activity the app itself starts; every screen's texts are printed and
 * the screen is saved to target/screens/NAME.png. Run: mvn -q -pl jyt test -Dtest=StartJyt
 */
@RunWith(StartJyt.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJyt {
    /**
     * Only checked for by Host; Robolectric creates the Application itself from the manifest.
     */
    static final String APP = "com.selmelia.jyt.demo.DemoApplication";
    static final String LAUNCHER = "com.selmelia.jyt.demo.MainActivity";
    /**
     * Caps the chain of followed activities, so a screen that starts itself, or a loop of screens,
     * still ends.
     */
    static final int HOPS = 5;

    /** Refuses to start while the app's own classes are not built (they are loaded by name). */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> test) throws InitializationError {
            super(check(test));
        }

        static Class<?> check(Class<?> test) throws InitializationError {
            for (String name : new String[] {APP, LAUNCHER}) {
                try {
                    // initialize false loads the class without running its static initializers, so
                    // the check has no side effects.
                    Class.forName(name, false, Host.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new InitializationError(name + " does not compile yet (see the excludes in jyt/pom.xml): nothing to start");
                }
            }
            return test;
        }
    }

    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(LAUNCHER));
        // Stops when nothing more was started or after HOPS screens; an implicit intent has no
        // component to load by class name, so it is printed and not followed.
        for (int hop = 1; intent != null && hop <= HOPS; hop++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Lets work posted during setup finish, so the screen is captured in its loaded state.
            shadowOf(Looper.getMainLooper()).idle();
            show(hop + "-" + type.getSimpleName(), activity);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("started, not followed: " + intent);
                intent = null;
            }
        }
    }

    static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getTitle() + ")");
        texts(decor);
        // A decor width of 0 means no layout pass has run; createBitmap throws on a zero size, so
        // the window is measured and laid out at the display size first.
        if (decor.getWidth() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Under native graphics mode this draws real pixels into the bitmap.
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use; the quality of 100 has no effect, since PNG
        // is lossless.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-> " + file.getAbsolutePath());
    }

    static void texts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so empty inputs still show what they ask
            // for.
            CharSequence value = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (value != null && value.length() > 0) {
                System.out.println("  " + value);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i));
            }
        }
    }
}
