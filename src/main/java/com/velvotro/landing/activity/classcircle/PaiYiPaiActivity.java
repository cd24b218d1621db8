/*
 * Hosts a capture flow. It first asks for storage and camera permission, then shows CameraFragment
 * in fm_content. A photo taken with the camera, or an image picked from the album, replaces the
 * camera with CropFragment and pushes that change onto the back stack, so Back returns to the
 * camera before leaving the screen. The Intent extras for source, class id, OCR type and max count
 * are read into fields that public getters expose. Custom transitions run on
 * startActivityForResult and finish.
 */
package com.velvotro.landing.activity.classcircle;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.norletia.camera.photoprocess.CroppingQuad;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.fragment.norletia.CameraFragment;
import com.velvotro.landing.activity.fragment.norletia.CropFragment;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.PermissionManager;
import com.velvotro.landing.utils.PermissionUtils;

public class PaiYiPaiActivity extends AppCompatActivity implements CameraFragment.CameraFragmentListener {

    private static final String TAG = PaiYiPaiActivity.class.getSimpleName();

    public static final int PAI_YI_PAI = 2;
    public static final String FROM_WHERE = "from_where";
    public static final String CLASS_ID = "class_id";
    public static final String OCR_TYPE = "ocr_type";
    public static final String MAX_COUNT = "max_count";
    /**
     * Default value of FROM_WHERE when the extra is absent.
     */
    public static final int CLASS_CIRCLE = 1;

    /**
     * Values for the OCR_TYPE extra; EXCEL_TYPE is used when the extra is absent.
     */
    public static final int EXCEL_TYPE = 1;
    public static final int HAND_WRITTEN_WORD_TYPE = 2;
    public static final int PRINT_WORD_TYPE = 3;

    /**
     * Set from the current grants in onCreate and again from the permission callback; init there
     * runs only when both are true.
     */
    private boolean cameraPermission = false;
    private boolean SDPermission = false;

    private int fromWhere = CLASS_CIRCLE;
    private long classId = 0;
    private int maxCount = 1;
    private int orcType = EXCEL_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hardware acceleration is requested on the window before super.onCreate and
        // setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pai_yi_pai);
        String[] necessaryPer = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Request code 999 has to match the check in onRequestPermissionsResult; when this call
        // returns true, init runs at once, and otherwise init waits for that callback.
        boolean isPermissionOk = PermissionManager.requestPermissions(this, necessaryPer, 999);
        cameraPermission = PermissionManager.isAllowed(this, Manifest.permission.CAMERA);
        SDPermission = PermissionManager.isAllowed(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogUtils.debug(TAG, "onCreate()--cameraPermission：" + cameraPermission + "，SDPermission：" + SDPermission);
        // Below API 23 permissions are granted at install time with no runtime callback, so init
        // runs here directly.
        if (isPermissionOk) {
            init();
        } else if (Build.VERSION.SDK_INT < 23) {
            //6.0以下的手机
            init();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 999) {
            LogUtils.debug(TAG, "权限请求回调");
            if (permissions != null && permissions.length > 0) {
                //返回的数组不为null且有权限申请
                for (int i = 0; i < permissions.length; i++) {
                    // Each permission is matched by name with its grant result at the same index;
                    // only CAMERA and WRITE_EXTERNAL_STORAGE change the flags, so
                    // READ_EXTERNAL_STORAGE falls to default, and each denial shows its own toast.
                    switch (permissions[i]) {
                        case Manifest.permission.CAMERA:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                //同意权限申请
                                cameraPermission = true;
                            } else {
                                PermissionUtils.showPermissionsToast(this, new String[]{Manifest.permission.CAMERA});
                            }
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                //同意权限申请
                                SDPermission = true;
                            } else {
                                PermissionUtils.showPermissionsToast(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            }
                            break;
                        default:
                            break;
                    }
                }
                LogUtils.debug(TAG, "onRequestPermissionsResult()--cameraPermission：" + cameraPermission + "，SDPermission：" + SDPermission);
                if (cameraPermission && SDPermission) {
                    init();
                }
            }
        }
    }

    private void init() {
        initData();
        // initData runs first, so the getters already return the Intent values when the camera
        // fragment is attached.
        CameraFragment cameraFragment = CameraFragment.getInstance(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fm_content,cameraFragment).commit();
    }

    private void initData() {
        // Each extra falls back to the field's own initial value when it is absent.
        fromWhere = getIntent().getIntExtra(FROM_WHERE, CLASS_CIRCLE);
        classId = getIntent().getLongExtra(CLASS_ID, 0);
        orcType = getIntent().getIntExtra(OCR_TYPE, EXCEL_TYPE);
        maxCount = getIntent().getIntExtra(MAX_COUNT, 1);
    }

    public int getFromWhere() {
        return fromWhere;
    }

    public long getClassId() {
        return classId;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getOrcType() {
        return orcType;
    }

    @Override
    public void onTakeSuccess(String orgPath, Bitmap cropBitmap, CroppingQuad croppingQuad) { 
        LogUtils.debug(TAG, "拍照成功");
        // The original photo path and the detected quad go to the crop fragment with false; the
        // album path below passes a null quad and true.
        CropFragment cropFragment = CropFragment.getInstance(orgPath, croppingQuad, false);
        getSupportFragmentManager().beginTransaction().replace(R.id.fm_content, cropFragment).addToBackStack(null).commit();
    }

    @Override
    public void onTakeFail() {
        LogUtils.debug(TAG, "拍照失败");
    }

    @Override
    public void onSelectAlbumImg(String imagePath) {
        LogUtils.debug(TAG, "相册图片地址：" + imagePath);
        CropFragment cropFragment = CropFragment.getInstance(imagePath, null, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fm_content, cropFragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // While a crop fragment is on the back stack, Back removes it at once and shows the camera
        // again instead of closing the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The transition is set right after the start call so that it applies to this switch
        // between screens; finish does the same with the leaving animation.
        overridePendingTransition(R.anim.activity_out, R.anim.activity_out_reset);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_in, R.anim.activity_in_reset);
    }
}
