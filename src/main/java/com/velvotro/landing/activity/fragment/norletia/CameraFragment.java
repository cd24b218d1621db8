/*
 * Camera screen. It wraps an ABCCameraView and forwards the view's callbacks to a
 * CameraFragmentListener. onResume starts the preview, onPause stops it and onDestroyView releases
 * the camera. Buttons handle back, capture, album pick and the torch. Capture results, capture
 * failures and picked album paths all go to the listener, which comes from getInstance or, failing
 * that, from the host activity.
 */
package com.velvotro.landing.activity.fragment.norletia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norletia.camera.ABCCameraView;
import com.norletia.camera.listener.ABCCameraListener;
import com.norletia.camera.photoprocess.CroppingQuad;
import com.velvotro.landing.R;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.ImageContextUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.norletia.BracketsDrawerView;

/**
 * 拍照Fragment：相机预览，点击对焦，拍照按钮、闪光灯开关、从相册选图。
 * 拍照结果和选中的相册图片交给宿主的CameraFragmentListener
 */
public class CameraFragment extends Fragment implements ABCCameraListener {
    private static final String TAG = CameraFragment.class.getSimpleName();
    /**
     * Request code passed to the album picker and matched in onActivityResult.
     */
    private static final int REQUEST_ALBUM = 1;

    public interface CameraFragmentListener {
        void onTakeSuccess(String orgPath, Bitmap cropBitmap, CroppingQuad croppingQuad);

        void onTakeFail();

        void onSelectAlbumImg(String imagePath);
    }

    /**
     * Plain field, not saved with the fragment state. After the fragment is recreated it is null
     * until onAttach fills it from the host.
     */
    private CameraFragmentListener listener;
    private ABCCameraView cameraView;
    /**
     * Starts off, and the torch is off until the first tap.
     */
    private boolean flashOn;

    public static CameraFragment getInstance(CameraFragmentListener listener) {
        CameraFragment fragment = new CameraFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 重建后没有经过getInstance时，由宿主Activity接收结果
        if (listener == null && context instanceof CameraFragmentListener) {
            listener = (CameraFragmentListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_camera, container, false);
        cameraView = (ABCCameraView) view.findViewById(R.id.cameraView);
        // This fragment receives the camera view's open-failure, preview, capture and touch
        // callbacks.
        cameraView.setCameraListener(this);
        cameraView.setBracketsDrawer(new BracketsDrawerView(getActivity()));

        view.findViewById(R.id.returnBtn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.takePhotoBtn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                cameraView.takePicture();
            }
        });
        view.findViewById(R.id.albumBtn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The picker is started from this fragment, so its result comes back to this
                // fragment's onActivityResult with REQUEST_ALBUM.
                ImageContextUtils.getMediaStoreImageForSingle(CameraFragment.this, REQUEST_ALBUM);
            }
        });
        final View flashBtn = view.findViewById(R.id.flashBtn);
        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashOn = !flashOn;
                flashBtn.setSelected(flashOn);
                // Torch mode keeps the light on continuously. The button's selected state mirrors
                // flashOn.
                cameraView.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preview runs only between onResume and onPause. The camera itself is released when the
        // view is destroyed.
        cameraView.startCameraPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.stopCameraPreview();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cameraView.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick carrying a Uri is forwarded. The Uri's path is passed on as the
        // image path, which is a file path when the picker returns a file Uri.
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            listener.onSelectAlbumImg(data.getData().getPath());
        }
    }

    @Override
    public void openCameraFail(String msg) {
        LogUtils.error(TAG, "打开相机失败：" + msg);
        ToastUtils.displayTextShort(getActivity(), "打开相机失败，请检查相机权限");
    }

    @Override
    public void onStartPreviewSuccess() {
        LogUtils.debug(TAG, "预览开始");
    }

    @Override
    public void onTakeSuccess(String orgPath, Bitmap cropBitmap, CroppingQuad croppingQuad) {
        listener.onTakeSuccess(orgPath, cropBitmap, croppingQuad);
    }

    @Override
    public void onTakeFail() {
        listener.onTakeFail();
    }

    /**
     * 手指抬起处对焦
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        // Focus is set only when a single finger lifts, at that point truncated to int pixels.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
            cameraView.setFocus((int) event.getX(), (int) event.getY());
        }
    }
}
