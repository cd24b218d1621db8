/*
 * Settings screen whose one action clears cached data. initWidgits sets the title and back button
 * and builds the confirmation popup, and initEvent then makes the clear-cache row show it.
 * Choosing the popup item shows a progress dialog and starts a worker thread. That thread removes
 * stored list keys, temporary image and video folders, image loader and Glide caches, the app
 * cache directory and WebView caches, then dismisses the progress dialog.
 */
package com.velvotro.landing.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.ProgressDialogUtils;
import com.velvotro.landing.utils.bitmaploader.LocalImageLoaderFace;
import com.velvotro.landing.utils.popupwindow.PopupWindowUtils;
import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.clearCacheLayout)
    private RelativeLayout clearCacheLayout;

    @InjectView(R.id.common)
    private LinearLayout commonLayout;

    /**
     * Confirmation popup returned by PopupWindowUtils.show; null until initPopupWindow has run.
     */
    private  Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_activity);

        initWidgits();
        initEvent();
    }

    private void initWidgits(){
        title.setText("通用");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // handler is not declared in this class; it is handed on to the worker thread's final
        // progress-dialog dismiss.
        initPopupWindow(CommonActivity.this, handler);
    }

    private void initEvent(){
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check covers a tap before initPopupWindow has assigned the dialog.
                if(dialog != null){
                    dialog.show();
                }
            }
        });
    }

    private void initPopupWindow(final Context context,final Handler handler) {
        // One label, one colour and one click handler, added in matching order.
        String[] names = {"清理缓存"};
        String[] colors = {"#ff0000"};
        List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();

        clicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                ProgressDialogUtils.instance(context).show("正在清理请稍后");
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Removes the stored channel, subject, region and class list keys from
                            // the notice store.
                            getNoticeDB().removeKey("last.request.channel.time");
                            getNoticeDB().removeKey("channel.list.version");
                            getNoticeDB().removeKey("subject.list.last.update.time");
                            getNoticeDB().removeKey("region.list.last.update.time");
                            getNoticeDB().removeKey("clazz.list.last.update.time");

                            FileUtils.deleteFileOrDirectoryQuietly(Constants.IMAGE_PATH_TEMP);
                            FileUtils.deleteFileOrDirectoryQuietly(Constants.VIDEO_PATH);

                            updateFileFromDatabase(CommonActivity.this, Constants.IMAGE_DIR);
                            LocalImageLoaderFace.clearCacheAll();

                            // Memory clearing is posted to the UI thread, while disk clearing
                            // stays on this worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GlideUtil.getInstance().clearMemory(CommonActivity.this);
                                }
                            });
                            GlideUtil.getInstance().clearDiskCache(CommonActivity.this);

                            // Deleting the whole cache directory also covers the webviewCache
                            // folder, so clearWebViewCache mostly finds it gone and just drops the
                            // two databases.
                            File cacheFile = getCacheDir();
                            FileUtils.deleteFileOrDirectoryQuietly(cacheFile.getPath());

                            //清理webview缓存
                            clearWebViewCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // This sits in finally so the progress dialog is dismissed even when a
                            // step throws.
                            ProgressDialogUtils.instance(context).dismiss(handler,CommonActivity.this);
                        }
                    }
                });

                thread.setName("CommonActivity");
                thread.start();
                // The popup closes right away; the progress dialog stays up until the thread
                // finishes.
                dialog.dismiss();
            }
        });

        dialog = PopupWindowUtils.show(this, names, colors, clicks, "清理后，缓存的图片、语音等文件需要重新获取",null,true);
    }

    /**
	 * 清除WebView缓存
	 */
    public void clearWebViewCache() {
        // 清理Webview缓存数据库
        try {
            // deleteDatabase returns false when the database does not exist, so missing files are
            // not an error.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // WebView 缓存文件
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");

        if (webviewCacheDir.exists()) {
            FileUtils.deleteFileOrDirectoryQuietly(webviewCacheDir.getAbsolutePath());
        }
    }
}
