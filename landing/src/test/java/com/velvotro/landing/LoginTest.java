/*
 * Login screen tests. The region spinner holds one entry. The user agreement link opens the web
 * view at the static domain once that domain is stored in preferences. Three two-finger taps on
 * the logo reveal the region picker and set isDebugOpen. Every @InjectView field of LoginActivity
 * is filled after setup.
 */
package com.velvotro.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.velvotro.landing.activity.LoginActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Login screen set-up, hidden region switch, agreement link; view injection. */
public class LoginTest extends LandingTest {

    @Test
    public void loginScreenTakesStaticDomainForAgreement() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner regions = (Spinner) login.findViewById(R.id.spinnerArea);
        // The seed config gives exactly one region, shown as "本地".
        assertEquals(1, regions.getCount());
        assertEquals("本地", regions.getSelectedItem().toString());

        final PreferenceModel prefs = PreferenceModel.instance(login);
        // The agreement URL is built from the static_domain preference, so the click waits until
        // that preference is non-empty.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.getString("static_domain", "").length() > 0;
            }
        });
        click(login, R.id.user_agreement);
        Intent web = nextStarted();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The expected URL is base + "/static/protocol/index.html", which ties the stored domain
        // to the test server's base.
        assertEquals(base + "/static/protocol/index.html", web.getStringExtra(CommonWebViewActivity.PARAM_URL));
    }

    @Test
    public void threeMultiFingerTapsShowRegionPicker() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View regionLayout = login.findViewById(R.id.regionLayout);
        assertEquals(View.GONE, regionLayout.getVisibility());
        // Three separate pointer-down events on the logo; the picker must still be hidden before
        // them.
        for (int i = 0; i < 3; i++) {
            login.findViewById(R.id.logoLayout).dispatchTouchEvent(twoFingerDown());
        }
        assertEquals(View.VISIBLE, regionLayout.getVisibility());
        assertTrue(PreferenceModel.instance(login).getBoolean("isDebugOpen", false));
    }

    @Test
    public void injectViewFieldsAreFilled() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // getDeclaredFields covers only fields declared in LoginActivity itself, not inherited
        // ones.
        for (Field field : LoginActivity.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(InjectView.class)) {
                field.setAccessible(true);
                assertNotNull(field.getName(), field.get(login));
            }
        }
    }

    private static MotionEvent twoFingerDown() {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 + 20 * i;
            coords[i].y = 10;
        }
        long now = SystemClock.uptimeMillis();
        // A second finger going down: ACTION_POINTER_DOWN (5) with pointer index 1 shifted left by
        // ACTION_POINTER_INDEX_SHIFT (8), i.e. 5 | 256 = 261.
        int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Two pointers at (10, 10) and (30, 10). metaState, buttonState, deviceId, edgeFlags,
        // source and flags are all 0, and both precisions are 1.
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
