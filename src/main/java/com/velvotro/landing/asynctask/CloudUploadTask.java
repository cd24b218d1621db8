/*
 * Uploads one local file to a fixed remote path, reusing BaseHttpTask's dialog and callback
 * handling but replacing the HTTP request with a synchronous FileUploadModel upload. The local
 * path travels in the first Params' url field.
 */
package com.velvotro.landing.asynctask;

import android.content.Context;

import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.model.FileUploadModel;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

/**
 * 上传本地文件到又拍云的remotePath。execute(new Params(本地路径))，成功时Results的object为remotePath（相对地址）；
 * 载入框和回调同BaseHttpTask
 */
public class CloudUploadTask extends BaseHttpTask {

    private final Context context;
    private final String remotePath;

    public CloudUploadTask(Context context, boolean showProgress, String remotePath) {
        super(context, showProgress);
        this.context = context;
        this.remotePath = remotePath;
    }

    @Override
    protected Results doInBackground(Params... params) {
        // The data callback is never called here. On success the object is the remotePath given to
        // the constructor. On failure the message is 上传失败 and failure stays false.
        Result<String> result = new FileUploadModel().uploadFileToUpySync(context, params[0].getUrl(), remotePath);
        if (result.isSuccess()) {
            return new Results(true, null, remotePath);
        }
        return new Results(false, "上传失败");
    }
}
