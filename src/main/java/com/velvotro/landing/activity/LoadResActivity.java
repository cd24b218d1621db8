/*
 * Shows a full-screen loading layout while MultiDex.install runs on an AsyncTask background
 * thread, then notifies AppApplication through installFinish. When the task ends, the activity
 * finishes and System.exit(0) ends the process.
 */
package com.velvotro.landing.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.Window;
import android.view.WindowManager;

import com.velvotro.landing.AppApplication;
import com.velvotro.landing.R;
import com.velvotro.landing.utils.LogUtils;

/**
 * 加载dex activity
 */
public class LoadResActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //去除Activity标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs after requestWindowFeature, which has to come before any content is added, and
        // before setContentView.
        super.onCreate(savedInstanceState);
        // 全屏，隐藏信息条
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_load_res);
        // Back is ignored by the empty onBackPressed below, so this screen stays until the task
        // ends.
        new LoadDexTask().execute();
    }

    /**
     * 禁用返回键
     */
    @Override
    public void onBackPressed() {
    }


    class LoadDexTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                MultiDex.install(getApplication());
                LogUtils.debug("loadDex", "install finish");
                ((AppApplication)getApplication()).installFinish(getApplication());
            } catch (Exception e) {
                LogUtils.error("loadDex",e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            LogUtils.debug("loadDex","get install finish");
            finish();
            System.exit(0);
           }
    }
}
