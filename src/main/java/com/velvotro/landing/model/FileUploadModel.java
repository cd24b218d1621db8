/*
 * Uploads files synchronously in two ways. uploadFileToUpySync reads the UpYun secret and bucket
 * from a NoticeDB store, builds and signs a policy with UpYunUtils, uploads through Uploader, and
 * wraps the reply in a Result. It returns a failed Result with null data when there is no network
 * or when any exception occurs; exceptions are also written to a log file. uploadFileToWpSync
 * posts the file as a form field and returns the response string, or null.
 */
package com.velvotro.landing.model;

import android.content.Context;

import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunUtils;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.http.AnHttpUtils;
import com.selmelia.andframe.bigapple.http.client.RequestParams;
import com.selmelia.andframe.bigapple.utils.ContextUtils;

import java.io.File;

public class FileUploadModel {

    /**
     * On success both the data and the extra value of the Result hold the raw reply string.
     */
    public Result<String> uploadFileToUpySync(Context context, String fileLocalPath, String path) {
        try {
            // This check returns before any credentials are read, so the no-network case writes
            // nothing to the log file.
            if (!ContextUtils.hasNetwork(context)) {
                return new Result<String>(false, null);
            }

            // Credentials come from the "upYun" store for UserType.UNKNOWN, under the keys
            // apiSecret and bucket.
            NoticeDB noticeDB = new NoticeDB(context, "upYun", UserType.UNKNOWN.getValue());
            String apiKey = noticeDB.getStringValue("apiSecret");
            String bucket = noticeDB.getStringValue("bucket");
            // The expiry is in epoch seconds: now plus 50 * 1000 = 50,000 s, about 13.9 hours.
            String policy = UpYunUtils.makePolicy(path, System.currentTimeMillis() / 1000 + 50 * 1000, bucket);
            // The signature is computed over the policy and the secret joined by "&".
            String singature = UpYunUtils.signature(policy + "&" + apiKey);

            String retStr = Uploader.upload(policy, singature, bucket, fileLocalPath);

            return new Result<String>(true, retStr, retStr);
        } catch (Exception e) {
            StringBuilder errorSb = new StringBuilder();
            // Each log entry holds "UPYUN:", the remote path, a newline, and the exception text.
            errorSb.append("UPYUN:");
            errorSb.append(path).append("\n");
            errorSb.append(e.toString());

            // The log directory is created first so that respLog.log can be written under it.
            File mLogDir = new File(Constants.LOG_OUT_PATH);
            if (!mLogDir.exists()) {
                mLogDir.mkdirs();
            }

            FileUtils.writeLogcat(errorSb.toString(), Constants.LOG_OUT_PATH + "respLog.log", context);

            return new Result<String>(false, null);
        }
    }

    /**
     * Returns null when file is null or missing, or when the post throws, so callers must handle
     * null.
     */
    public String uploadFileToWpSync(String url, File file) {

        String retStr = null;
        RequestParams params = new RequestParams();

        if (file!= null && file.exists()) {
            try {
                // The file is sent under the form field name "fileItems".
                params.put("fileItems", file);

                AnHttpUtils anHttpUtils = new AnHttpUtils();

                retStr = (String) anHttpUtils.postSync(url, params);
            } catch (Exception e) {
                LogUtils.error("error.out", e.getMessage(), e);
            }
        }

        return retStr;
    }

}
