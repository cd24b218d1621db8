package com.velvotro.landing.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.model.FileUploadModel;
import com.velvotro.landing.utils.ProgressDialogUtils;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

/**
 * 上传本地文件到又拍云的remotePath。execute(new Params(本地路径))，成功时Results的object为remotePath（相对地址）
 */
public class CloudUploadTask extends AsyncTask<Params, Void, Results> {

    private final Context context;
    private final boolean showProgress;
    private final String remotePath;

    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
    private AsyncTaskFailCallback asyncTaskFailCallback;

    public CloudUploadTask(Context context, boolean showProgress, String remotePath) {
        this.context = context;
        this.showProgress = showProgress;
        this.remotePath = remotePath;
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            ProgressDialogUtils.instance(context).show("上传中...");
        }
    }

    @Override
    protected Results doInBackground(Params... params) {
        Result<String> result = new FileUploadModel().uploadFileToUpySync(context, params[0].getUrl(), remotePath);
        if (result.isSuccess()) {
            return new Results(true, null, remotePath);
        }
        return new Results(false, "上传失败");
    }

    @Override
    protected void onPostExecute(Results results) {
        if (showProgress) {
            ProgressDialogUtils.instance(context).dismiss(context);
        }
        if (results.isSuccess()) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(results);
            }
        } else if (asyncTaskFailCallback != null) {
            asyncTaskFailCallback.failCallback(results);
        }
    }
}
