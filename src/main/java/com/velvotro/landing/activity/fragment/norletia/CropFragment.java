/*
 * Lets the user adjust a crop quadrilateral on a photo, then sends the cropped image to OCR and,
 * for table results, downloads and parses a spreadsheet before opening class selection. initData
 * decodes the image on a worker thread and posts the crop setup back through handler. A confirm
 * tap runs ocr, then cropDone, onCropResult, request and the OCR callback in turn; a spreadsheet
 * result then goes through the download task and dealExcel. The bitmaps, the quad and ocrModel are
 * fields shared between these steps. The host must be a PaiYiPaiActivity, because the fragment
 * casts getActivity() to read the OCR type and class id.
 */
package com.velvotro.landing.activity.fragment.norletia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.camera.listener.OnCropViewListener;
import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.photoprocess.ProcessResult;
import com.norletia.camera.utils.PhotoUtil;
import com.norletia.camera.view.CropView;
import com.norletia.ocr.OCRManager;
import com.norletia.ocr.OCRRequest;
import com.norletia.ocr.mo.OCRModel;
import com.norletia.ocr.mo.OCRResultModel;
import com.norletia.ocr.server.CallBack;
import com.alibaba.fastjson.JSONArray;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.ChooseClazzActivity;
import com.velvotro.landing.activity.classcircle.PaiYiPaiActivity;
import com.velvotro.landing.asynctask.DownLoadFileTask;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.entity.Excel;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.model.excel.ExcelReader;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.WhiteProgressDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 裁剪Fragment
 *
 */
public class CropFragment extends Fragment implements OnCropViewListener {
    private static final String TAG = CropFragment.class.getSimpleName();

    /**
     * These argument keys are written by getInstance and read back in initData on the worker
     * thread.
     */
    public final static String PATH = "PATH";
    public final static String CROPPING_QUAD = "CROPPING_QUAD";
    public final static String SELECT_ALBUM = "SELECT_ALBUM";
    private RelativeLayout returnBtn;
    private Button rightBtn;
    private TextView rotateTv;
    private TextView resetTv;
    private TextView restartTv;
    private CropView cropView;

    /**
     * orgBitmap is decoded on a background thread, and the crop view draws it.
     */
    private Bitmap orgBitmap;
    /**
     * cropBitmap starts as the same object as orgBitmap and is then replaced by the processed crop
     * from onCropResult. request sends whichever bitmap is held at that point.
     */
    private Bitmap cropBitmap;
    /**
     * Taken from the arguments when one was passed, otherwise computed from orgBitmap in initData.
     */
    private CroppingQuad croppingQuad;
    /**
     * Stays null when the host reports an OCR type outside 1 to 3, and the recognise button then
     * does nothing.
     */
    private OCRModel ocrModel;
    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * fragment. The worker thread in initData posts its view updates through it.
     */
    private Handler handler = new Handler();

    /**
     * 获取实例
     *
     */
    public static CropFragment getInstance(String path, CroppingQuad croppingQuad,
                                           boolean isSelectAlbum) {
        // Values go into the arguments Bundle rather than fields, so they are kept if the
        // framework recreates the fragment.
        CropFragment cropFragment = new CropFragment();

        Bundle bundle = new Bundle();
        bundle.putString(PATH, path);
        bundle.putParcelable(CROPPING_QUAD, croppingQuad);
        bundle.putBoolean(SELECT_ALBUM, isSelectAlbum);
        cropFragment.setArguments(bundle);

        return cropFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views are looked up first because initEvent attaches listeners to them and initData
        // later posts work that uses cropView.
        View view = inflater.inflate(R.layout.fm_crop, container, false);

        // 初始化视图
        initView(view);

        // 初始化事件
        initEvent();

        // 初始化数据
        initData();
        return view;
    }

    private void initView(View view) {
        returnBtn = (RelativeLayout) view.findViewById(R.id.returnBtn);
        rightBtn = (Button) view.findViewById(R.id.rightBtn);

        rotateTv = (TextView) view.findViewById(R.id.rotateTv);
        resetTv = (TextView) view.findViewById(R.id.resetTv);
        restartTv = (TextView) view.findViewById(R.id.restartTv);

        cropView = (CropView) view.findViewById(R.id.crop_view);
        cropView.setCropMagnifierEnabled(true);
    }

    private void initEvent() {
        // 返回
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // 识别
        rightBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Disabling the button blocks a second request. Only onCropResult with a null
                // bitmap, onCropFail, and the OCR onSuccess or onFailure callbacks enable it
                // again.
                if (ocrModel != null) {
                    rightBtn.setEnabled(false);
                    ocr();
                }
            }
        });

        // 旋转
        rotateTv.setTag(0);
        // The tag holds the total rotation and cycles 0, 90, 180, 270. For example, a tag of 270
        // plus 90 gives 360, which is stored as 0. The absolute angle, not a step, is passed to
        // the crop view.
        rotateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 记录旋转角度
                int tag = (int) rotateTv.getTag();
                tag += 90;
                if (tag == 360) {
                    tag = 0;
                }
                rotateTv.setTag(tag);
                cropView.setBitmapRotate(tag);
            }
        });
        // 重置
        resetTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The tag goes back to 0 along with the view reset, so the next rotate tap sends
                // 90 instead of continuing from the old angle.
                cropView.reset();
                rotateTv.setTag(0);
            }
        });
        // 重新拍摄
        restartTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Retaking the photo just leaves this screen, the same as the return button.
                getActivity().onBackPressed();
            }
        });
    }

    private void initData() {
        // The OCR type is read on the main thread before the worker starts, because it needs the
        // host activity.
        getOcrModel();
        // Decoding and quad detection run off the main thread, and every view change is posted
        // back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 图片地址
                final String path = getArguments().getString(PATH);
                if (Validators.isEmpty(path)) {
                    LogUtils.debug(TAG, "图片地址为空，退出页面");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached by the time the posted runnable
                            // runs, so it stops when there is no activity.
                            if (getActivity() == null) {
                                return;
                            }
                            ToastUtils.displayTextShort(getContext(), "图片地址为空");
                            getActivity().onBackPressed();
                        }
                    });
                } else {
                    // 判断图片是否来自于图库
                    boolean isSelectAlbum = getArguments().getBoolean(SELECT_ALBUM);
                    // 解析图片
                    orgBitmap = BitmapFactory.decodeFile(path);
                    // 如果是图片来源是图库,删除临时图片
                    if (isSelectAlbum && !Validators.isEmpty(path) &&
                            path.startsWith(Constants.IMAGE_PATH_TEMP)) {
                        FileUtils.deleteFile(path);
                        LogUtils.debug(TAG, "删除本地临时图片");
                    }

                    // decodeFile gives null when the file is missing or cannot be decoded. The
                    // screen then closes with a toast.
                    if (orgBitmap == null) {
                        LogUtils.debug(TAG, "图片orgBitmap为空，退出页面");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                ToastUtils.displayTextShort(getContext(), "图片为空");
                                getActivity().onBackPressed();
                            }
                        });
                    } else {
                        cropBitmap = orgBitmap;
                        // 四边形
                        croppingQuad = getArguments().getParcelable(CROPPING_QUAD);
                        if (croppingQuad == null) {
                            croppingQuad = PhotoUtil.getCroppingQuad(orgBitmap);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                // The longer screen side is passed whatever the current
                                // orientation. For example, a 1080×1920 display passes 1920.
                                Display display = getActivity().getWindowManager().getDefaultDisplay();
                                Point point = new Point();
                                display.getSize(point);
                                cropView.setScreenLandscapeWidth(Math.max(point.x, point.y));
                                cropView.setCropData(orgBitmap, croppingQuad);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private void getOcrModel() {
        // The field is cleared first so that an unknown type leaves it null. Type 1 means table, 2
        // means handwriting and 3 means standard text.
        ocrModel = null;
        // 识别类型 1：表格，2：手写，3：标准文本
        int orcType = ((PaiYiPaiActivity) getActivity()).getOrcType();
        if (orcType == 1) {
            ocrModel = OCRModel.XLS;
        } else if (orcType == 2) {
            ocrModel = OCRModel.OCR_HAND_WRITING;
        } else if (orcType == 3) {
            ocrModel = OCRModel.OCR_GENERAL;
        }
    }

    /**
     * 识别
     *
     */
    private void ocr() {
        // 显示加载框
        WhiteProgressDialogUtils.instance(getContext()).show("识别中...", false);
        // 白板模式截图
        cropView.setPhotoProcessMode(PhotoProcessMode.WHITEBOARD);
        // The progress dialog shown above stays up until one of those callbacks, or a later OCR or
        // download callback, dismisses it.
        cropView.cropDone(this);
    }

    private void request() {
        // The request carries the model picked in getOcrModel and the processed crop, not the
        // original photo.
        OCRRequest ocrRequest = new OCRRequest();
        ocrRequest.ocrModel = ocrModel;       // 指定识别内容
        ocrRequest.bitmap = cropBitmap;      // 图片
        OCRManager.getInstance().asyncRequest(ocrRequest, new CallBack<OCRResultModel>() {
            @Override
            public void onSuccess(final OCRResultModel ocrResultModel) {
                if (getActivity() != null) {
                    // The OCR callbacks switch to the UI thread before touching views. If the
                    // fragment has no activity, the whole update is skipped.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rightBtn.setEnabled(true);
                            if (ocrResultModel == null) {
                                LogUtils.debug(TAG, "识别结果为空");
                                WhiteProgressDialogUtils.instance(getContext()).dismiss(getContext());
                            } else if (Validators.isEmpty(ocrResultModel.getOcrTxtWithLine())) {
                                String excelUrl = ocrResultModel.excelUrl;
                                LogUtils.debug(TAG, "识别的是表格类型，表格下载地址：" + excelUrl);
                                if (Validators.isEmpty(excelUrl)) {
                                    LogUtils.debug(TAG, "表格下载地址为空");
                                    WhiteProgressDialogUtils.instance(getContext()).dismiss(getContext());
                                } else {
                                    LogUtils.debug(TAG, "表格下载地址不为空");
                                    // 本地excel文件夹不存在，创建文件夹
                                    String dirPath = Constants.EXCEL_PATH;
                                    // The spreadsheet folder is created on demand so the download
                                    // has a place to write.
                                    File dirFile = new File(dirPath);
                                    if (!dirFile.exists()) {
                                        dirFile.mkdirs();
                                    }
                                    // 本地excel地址
                                    final String saveUrl = Constants.EXCEL_PATH
                                            + UUIDUtils.createId() + ".xls";

                                    DownLoadFileTask task = new DownLoadFileTask(getContext(),
                                            new DownLoadFileTask.DownloadListener() {
                                                @Override
                                                public void downloadSuccess() {
                                                    LogUtils.debug(TAG, "excel文件下载成功");
                                                    WhiteProgressDialogUtils.instance(getContext()).dismiss(getContext());
                                                    // The dialog is dismissed before parsing, so any
                                                    // toast from dealExcel shows without the dialog over
                                                    // it.
                                                    dealExcel(saveUrl);
                                                }

                                                @Override
                                                public void downloadFail() {
                                                    LogUtils.debug(TAG, "excel文件下载失败");
                                                    WhiteProgressDialogUtils.instance(getContext()).dismiss(getContext());
                                                }
                                            });

                                    // The task is given the remote URL first and the local target
                                    // path second.
                                    Params params1 = new Params(excelUrl);
                                    Params params2 = new Params(saveUrl);
                                    task.execute(params1, params2);
                                }
                            } else {
                                // A text result is only logged, and the screen stays open.
                                LogUtils.debug(TAG, "识别的是文本类型，识别内容：\n"
                                        + ocrResultModel.getOcrTxtWithLine());
                                WhiteProgressDialogUtils.instance(getContext()).dismiss(getContext());
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final Throwable t) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rightBtn.setEnabled(true);
                            WhiteProgressDialogUtils.instance(getContext()).dismiss(getContext());
                            ToastUtils.displayTextShort(getContext(), "识别失败，请重试");
                            LogUtils.debug(TAG, "识别失败" + (t == null ? "" : t.getMessage()));
                        }
                    });
                }
            }
        });
    }

    /**
     * 处理excel数据
     *
     * @param saveUrl 文档地址
     */
    private void dealExcel(String saveUrl) {
        // The file must hold more than 0 bytes and at most 5,000,000 bytes. A limit of 5 * 1000 *
        // 1000 is decimal, so 5,000,001 bytes is rejected. Every rejection shows the same format
        // toast.
        long fileSize = FileUtils.getFileSize(new File(saveUrl));
        LogUtils.debug(TAG, "excel文件大小：" + fileSize + " byte");
        if (fileSize <= 0) {
            LogUtils.debug(TAG, "excel文件为空文件");
            ToastUtils.displayTextShort(getContext(), "表格不符合规范！请按照规范导入");
            return;
        }

        if (fileSize > 5 * 1000 * 1000) {
            LogUtils.debug(TAG, "excel文件大小超过5MB");
            ToastUtils.displayTextShort(getContext(), "表格不符合规范！请按照规范导入");
            return;
        }
        try {
            // Any exception thrown while reading the file lands in the catch below and shows the
            // same format toast.
            List<List<Excel>> excelList = ExcelReader.readExcel(saveUrl);
            // An empty parse result is treated like an invalid sheet.
            if (!Validators.isEmpty(excelList)) {
                LogUtils.debug(TAG, "excel数据不为空");
                LogUtils.debug(TAG, "excel数据JSON：" + JSONArray.toJSONString(excelList));
                // 跳转选择班级页面
                Intent intent = new Intent(getContext(), ChooseClazzActivity.class);
                intent.putExtra("param.from.type", 0);
                intent.putExtra("param.right.name", "下一步");
                intent.putExtra("param.select.mode", 1);
                // 已选择的班级id
                intent.putExtra("param_select_class_id",
                        ((PaiYiPaiActivity) getActivity()).getClassId());
                intent.putExtra("param.title", "考试班级选择");
                intent.putExtra("param.type", 0);
                // The parsed nested list is cast to Serializable so it can travel as an intent
                // extra.
                intent.putExtra("param.excel.data", (Serializable) excelList);
                // 是否来源于外部表格
                intent.putExtra("is_external_excel", false);
                startActivity(intent);
                // The crop screen is closed 200 ms after the chooser starts, through onBackPressed
                // on the host.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 200);
            } else {
                LogUtils.debug(TAG, "excel数据为空");
                ToastUtils.displayTextShort(getContext(), "表格不符合规范！请按照规范导入");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "解析excel数据抛错:" +  e.getMessage());
            ToastUtils.displayTextShort(getContext(), "表格不符合规范！请按照规范导入");
        }
    }

    @Override
    public void onCropResult(ProcessResult processResult) {
        LogUtils.debug(TAG, "裁剪成功");
        // The crop view's output replaces the original bitmap. A null result means there is
        // nothing to send, so the button and dialog are reset instead of calling request.
        cropBitmap = processResult.cropBitmap;
        if (cropBitmap == null) {
            rightBtn.setEnabled(true);
            WhiteProgressDialogUtils.instance(getContext()).dismiss(getContext());
        } else {
            request();
        }
    }

    @Override
    public void onCropFail() {
        LogUtils.debug(TAG, "裁剪失败");
        // Cropping failed, so the UI is restored and the user can adjust the quad and try again.
        rightBtn.setEnabled(true);
        WhiteProgressDialogUtils.instance(getContext()).dismiss(getContext());
    }
}
