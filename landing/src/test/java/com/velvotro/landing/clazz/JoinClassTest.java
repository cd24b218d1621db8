/*
 * Has a second account join a class in two ways. By number: a five-digit code is refused with a
 * toast. The real six-digit code opens the join screen with apply_type DINGDING, showing the class
 * and its manager, and joining ends with a return to MainActivity. By picture: the class's QR card
 * address opens in the image viewer, and its long-press entry 识别图中二维码 opens the join screen with
 * apply_type QRCODE. Native graphics mode gives the card real pixels for the code to be read from.
 */
package com.velvotro.landing.clazz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.ActivityHelper;
import com.velvotro.landing.activity.crateclass.InputClassNumActivity;
import com.velvotro.landing.activity.crateclass.JoinClassActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.activity.viewimage.ViewImageActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.enums.ApplyTypeEnums;
import com.velvotro.landing.web.ViewImageTest;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Join by the 6-digit class number, join from the QR code in the class card's picture. */
public class JoinClassTest extends LandingTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void secondAccountJoinsByNumberAndByCardPicture() throws Exception {
        smsLogin("13800000911");
        JSONObject clazz = call("/class/addClass.htm", "name", "四年级一班", "rName", "杭州", "slName", "杭州第二实验小学", "subjectId", "1");
        smsLogin("13800000912");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait makes sure subjects are stored before the join screens are used.
        await(() -> !DBManager.getSubjectDao().getSubjectList().isEmpty());

        InputClassNumActivity input = Robolectric.buildActivity(InputClassNumActivity.class).setup().get();
        ((TextView) input.findViewById(R.id.classCodeEdText)).setText("12345");
        click(input, R.id.nextBtn);
        assertEquals("请输入6位班级蓝叮号", ShadowToast.getTextOfLatestToast());
        ((TextView) input.findViewById(R.id.classCodeEdText)).setText(clazz.getString("cCode"));
        click(input, R.id.nextBtn);
        Intent next = nextStarted();
        assertEquals(ApplyTypeEnums.DINGDING.getValue(), next.getIntExtra("apply_type", 0));
        JoinClassActivity join = Robolectric.buildActivity(JoinClassActivity.class, next).setup().get();
        assertEquals("四年级一班", ((TextView) join.findViewById(R.id.classnameText)).getText().toString());
        // 用户0911 is the account that created the class with addClass above.
        assertEquals("用户0911", ((TextView) join.findViewById(R.id.teachernameText)).getText().toString());
        click(join, R.id.joinBtn);
        // The success toast, then the main screen 2 s later.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && MainActivity.class.getName().equals(started.getComponent().getClassName());
        });

        // The class's QR card picture, opened in the image viewer: the QR code in it leads to the class.
        ActivityHelper.gotoViewImageActivity(main, ViewImageActivity.LOADTYPE_SHARE_SELECTED_IMAGE, 0, clazz.getString("cqr"));
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, nextStarted()).setup().get();
        ((View) find(ViewImageTest.longPress(viewer), "识别图中二维码").getParent()).performClick();
        next = nextStarted();
        assertEquals(ApplyTypeEnums.QRCODE.getValue(), next.getIntExtra("apply_type", 0));
        join = Robolectric.buildActivity(JoinClassActivity.class, next).setup().get();
        // The QR route shows the school name the class was created with.
        assertEquals("杭州第二实验小学", ((TextView) join.findViewById(R.id.schoolnameText)).getText().toString());
    }
}
