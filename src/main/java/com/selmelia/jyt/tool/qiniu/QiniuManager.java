/*
 * Uploads local files to Qiniu cloud storage through one shared UploadManager and reports each
 * outcome as a Results object, posted to the main thread. uploadAsyncFile first makes sure an
 * upload token exists. It looks in the static field, then in preferences, and finally asks the
 * server through getQiniuToken on a background thread. uploadAsync then performs the put and sorts
 * the response into success, token rejection or failure. The static token is shared by every
 * caller and is replaced whenever getQiniuToken succeeds. A token rejection leads to at most one
 * refresh and retry.
 */
package com.selmelia.jyt.tool.qiniu;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.HttpUtils;
import com.selmelia.jyt.tool.utils.JsonUtils;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.StringUtil;
import com.selmelia.jyt.tool.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QiniuManager {
    private static final String TAG = QiniuManager.class.getSimpleName();
    private static volatile QiniuManager sQiniuManager;
    /**
     * Upload token shared by all uploads. It is read from the preferences key qi_niu_token when
     * empty, and getQiniuToken writes each new token both here and to that key.
     */
    public static volatile String token;

    private UploadManager mUploadManager;
    private PreferenceModel preferenceModel;

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface QiniuCallBack {
        void complete(Results results);
    }
    //构造方法
    private QiniuManager() {
        // If creating the recorder throws, fileRecorder stays null and is still passed to the
        // builder below.
        FileRecorder fileRecorder = null;
        final String upload_file_dir = FileUtils.getQiniuUploadFileDir(JytApplication.getContext());
        try {
            fileRecorder = new FileRecorder(upload_file_dir);
        } catch (Exception e) {
            e.printStackTrace();

        }
        KeyGenerator keyGenerator = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // The record key combines the upload key with the reversed absolute path, so one
                // key used with different files gets separate resume records; for example key
                // "a/b.jpg" and file "/x/y.jpg" give "a/b.jpg_._gpj.y/x/".
                return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
            }
        };
        com.qiniu.android.storage.Configuration.Builder b = new com.qiniu.android.storage.Configuration.Builder();
        //.zone()  设置上传接口,可根据实际情况自行设置
        String upDomain = JytEnvConfigs.getInstance().getUpDomain();
        // A fixed upload host is set only when one is configured; otherwise the SDK's own zone
        // selection applies.
        if (!Validators.isEmpty(upDomain)) {
            b.zone(new com.qiniu.android.common.FixedZone(new String[]{upDomain}));
        }
        b.recorder(fileRecorder, keyGenerator);
        com.qiniu.android.storage.Configuration config = b.build();
        // 重用uploadManager。
        mUploadManager = new UploadManager(config);
        preferenceModel = PreferenceModel.instance(JytApplication.getContext());
    }

    /**
     * Double-checked locking on the class; inside the lock, an existing instance whose
     * mUploadManager is null is replaced with a new one.
     */
    public static QiniuManager getInstance(){
        if (null == sQiniuManager) {
            synchronized (QiniuManager.class){
                if (null == sQiniuManager) {
                    sQiniuManager = new QiniuManager();
                }else {
                    if (null==sQiniuManager.mUploadManager){
                        sQiniuManager = new QiniuManager();
                    }
                }
            }
        }
        return sQiniuManager;
    }

    /**
     * 异步上传文件
     *
     * @param filePath 本地文件地址
     * @param target   文件路径
     */
    public void uploadAsyncFile(final String filePath, final String target, boolean force,final QiniuCallBack callBack) {
        LogUtils.debug(TAG,"异步上传文件");
        // A one-element array lets the anonymous Runnables below assign the result they hand to
        // the callback.
        final Results[] results = new Results[1];

        // This is the only failure reported synchronously on the caller's thread; every other
        // outcome is posted to the main thread.
        if (Validators.isEmpty(filePath)) {
            if (null != callBack) {
                results[0] = new Results(false, "本地地址为空");
                callBack.complete(results[0]);
            }
            return;
        }

        // The token is taken from memory, then from preferences, and only when both are empty is a
        // network fetch needed.
        if(Validators.isEmpty(token)){
            token = preferenceModel.getString("qi_niu_token", "") ;
            if(Validators.isEmpty(token)){
                // The fetch runs off the caller's thread because getQiniuToken returns only after
                // its HTTP request finishes.
                ThreadUtils.schedule(new Runnable() {
                    @Override
                    public void run() {
                        Results localResult = getQiniuToken(false);
                        if(!localResult.isSuccess()){
                            LogUtils.debug(TAG,"第一次获取token失败");
                            if(null != callBack){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        results[0] = new Results(false, "第一次获取token失败");
                                        callBack.complete(results[0]);
                                    }
                                });
                            }
                            return;
                        }else{
                            LogUtils.debug(TAG,"第一次获取token成功");
                            // force is passed on as invalidGetToken, so true makes a rejected
                            // token end the upload with failure instead of one refresh and retry.
                            uploadAsync(filePath, target, force, callBack);

                        }
                    }
                });
                return;
            }
        }

        LogUtils.debug(TAG,"无需请求token");
        uploadAsync(filePath, target, force, callBack);

    }

    /**
     * @param filePath         本地文件地址
     * @param target           文件路径
     * @param invalidGetToken  token无效 是否需要获取token
     */
    private void uploadAsync(final String filePath, final String target, final boolean invalidGetToken, final QiniuCallBack callback) {
        final Results[] results = new Results[1];

        try {
            // The remote key is derived from target, and the current static token is used; a later
            // refresh changes only uploads started after it.
            mUploadManager.put(filePath, StringUtil.getQiniuFilePath(target), token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            LogUtils.debug(TAG, key + ",\r\n " + info + ",\r\n " + response);
                            // Statuses -5 and 401 are treated as token rejections; they get no
                            // callback in this chain and are handled by the block after it.
                            if(info.isOK()){
                                LogUtils.debug(TAG,"上传成功");
                                if(null!=callback){
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            results[0] = new Results(true, "",target);
                                            callback.complete(results[0]);
                                        }
                                    });
                                }
                            }else if(info.statusCode == -5 || info.statusCode == 401){

                            }else{
                                LogUtils.debug(TAG,"上传失败");
                                if(null!=callback){
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            results[0] = new Results(false, "上传失败",target);
                                            callback.complete(results[0]);
                                        }
                                    });
                                }
                            }
                            // token无效时重新获取token并重传一次
                            if (info.statusCode == -5 || info.statusCode == 401) {
                                // A retry already in progress is reported as a failure, which caps
                                // each request at one token refresh.
                                if (invalidGetToken) {
                                    LogUtils.debug(TAG,"再次上传文件，token无效，上传失败");
                                    if(null!=callback){
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                results[0] = new Results(false, "再次上传文件，token无效，上传失败",target);
                                                callback.complete(results[0]);
                                            }
                                        });
                                    }
                                    return;
                                }
                                LogUtils.debug(TAG,"第一次上传文件，token无效，重新获取token，并重新上传文件");
                                // The token is refreshed in the background, then the upload is
                                // repeated with invalidGetToken set to true.
                                ThreadUtils.schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        Results localResult = getQiniuToken(true);
                                        if(!localResult.isSuccess()){
                                            LogUtils.debug(TAG,"再次获取token失败, 上传失败");
                                            if(null != callback){
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        results[0] = new Results(false, "再次获取token失败, 上传失败",target);
                                                        callback.complete(results[0]);
                                                    }
                                                });
                                                return;
                                            }
                                        }else{
                                            LogUtils.debug(TAG,"再次获取token成功，重新上传文件");
                                            uploadAsync(filePath, target, true, callback);
                                        }
                                    }
                                });
                            }
                        }
                    }, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Synchronous exceptions from put are appended to yunResp.log and reported as a
            // failure without the target.
            FileUtils.saveLog("qiniu:" + target + "---", e.toString(), "yunResp.log");

            if(null!=callback){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        results[0] = new Results(false, "上传文件异常");
                        callback.complete(results[0]);
                    }
                });
            }
        }

    }

    /**
     * 获取七牛云token
     *
     * @param refreshToken 是否刷新token，false 获取新token; true 刷新token
     */
    private Results getQiniuToken(boolean refreshToken) {
        // A refresh uses its own endpoint and sends the current token as upToken, while a first
        // fetch sends no parameters.
        String url = JytEnvConfigs.getInstance().getOpenApi() + "/api/getQiNiuToken.htm";
        if (refreshToken)
            url = JytEnvConfigs.getInstance().getOpenApi() + "/api/getQiNiuRefreshToken.htm";
        Map<String, Object> param = new HashMap<>();
        if (refreshToken) {
            param.put("upToken", token);
        }
        String qiniuTokenResult="";
        try {
            // If the request throws, qiniuTokenResult stays empty and the method returns a failure
            // with an empty message.
            qiniuTokenResult = HttpUtils.requestURLPost(url, param, 2, 1, "");
        } catch (Exception e1) {
            LogUtils.debug(TAG,"获取token抛错");
        }
        Results result;
        if (!Validators.isEmpty(qiniuTokenResult)) {
            try {
                com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(qiniuTokenResult);
                String success = obj.getString("success");
                // Only a success field equal to "1" counts; any other value returns failure with
                // the server's message.
                if ("1".equals(success)) {
                    com.alibaba.fastjson.JSONObject data = obj.getJSONObject("data");
                    if (null == data) {
                        result = new Results(false, "数据异常");
                        LogUtils.error(TAG,"返回参数中data字段为空");
                        return result;
                    }
                    String uploadToken = JsonUtils.getNotNullString(data, "token");
                    // An empty token in a successful reply still yields a success result, and the
                    // stored token is left unchanged.
                    if(!Validators.isEmpty(uploadToken)){
                        token = uploadToken;
                        preferenceModel.putString("qi_niu_token",uploadToken);
                        if(refreshToken){
                            LogUtils.debug(TAG,"刷新token");
                        }else{
                            LogUtils.debug(TAG,"获取token");
                        }
                    }
                    result = new Results(true, "");
                } else {
                    String message = JsonUtils.getNotNullString(obj, "message");
                    result = new Results(false, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = new Results(false, "");
            }
        } else {
            result = new Results(false, "");
        }
        return result;

    }

}
