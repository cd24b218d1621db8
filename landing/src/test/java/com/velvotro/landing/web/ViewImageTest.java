package com.velvotro.landing.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.ActivityHelper;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.activity.viewimage.ViewImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Image viewer: "i/n" while swiping, long-press menu saves the picture or opens the QR code in it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewImageTest extends LandingTest {

    @Test
    public void swipeAndSavePicture() throws Exception {
        ActivityHelper.gotoViewImageActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get(), ViewImageActivity.LOADTYPE_SHARE_SELECTED_IMAGE, 1,
                base + "/static/icon/2196f3.png", base + "/static/icon/999999.png");
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, nextStarted()).setup().get();
        TextView indicator = viewer.findViewById(R.id.indicator);
        assertEquals("2/2", indicator.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());

        ((View) find(longPress(viewer), "保存图片").getParent()).performClick();
        assertEquals("成功保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrCodeInPictureOpensWebScreen() throws Exception {
        smsLogin("13800000951");
        ViewImageActivity viewer = viewQrCode(base + "/weixin/qr");
        Intent web = nextStarted();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(CommonWebViewActivity.PARAM_URL).startsWith(base + "/weixin/qr?token="));
        assertTrue(viewer.isFinishing());

        // A page on another host opens without the login token.
        viewQrCode("http://x/qr");
        assertEquals("http://x/qr", nextStarted().getStringExtra(CommonWebViewActivity.PARAM_URL));
    }

    /** Shows a picture of a QR code holding text and picks 识别图中二维码 in its long-press menu. */
    private static ViewImageActivity viewQrCode(String text) throws Exception {
        ActivityHelper.gotoViewImageActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get(), ViewImageActivity.LOADTYPE_SHARE_SELECTED_IMAGE, 0,
                ScanTest.qrFile(text).getPath());
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, nextStarted()).setup().get();
        ((View) find(longPress(viewer), "识别图中二维码").getParent()).performClick();
        return viewer;
    }

    /** Long-presses the first page's picture once it is shown; the menu that comes up. */
    public static View longPress(ViewImageActivity viewer) throws Exception {
        final View photo = viewer.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.imageView);
        // The downloaded picture replaces the loading placeholder.
        await(() -> ((android.widget.ImageView) photo).getDrawable() instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable);
        // A long press: the finger stays down (PhotoView's gesture detector reports it).
        long now = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The menu, not another screen's dialog that happens to show: it always offers 保存图片.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存图片") != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
