/*
 * Builds request parameters and sends POST requests over HttpURLConnection, returning the response
 * body as a string. A public requestURLPost call goes through the private overload, which adds the
 * shared app, device, platform, timestamp and version fields when openApiSign is 0. requestURL
 * then drops null values and getMultiParams turns the map into string parameters.
 * requestByHttpUrlConnection writes either a JSON body or a URL-encoded form and reads the reply,
 * unzipping gzip when the server sends it. The caller's requestBody map is changed in place along
 * the way. getLdH5ParamsUrl reuses the same signing step to put a signed data parameter into a URL
 * instead of sending it. I/O errors are printed and yield null from requestURLPost, and encoding
 * errors yield "" from getLdH5ParamsUrl.
 */
package com.selmelia.jyt.tool.utils;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.common.AppConstants;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public abstract class HttpUtils {
    /**
     * Tag for every LogUtils.debug call in this class.
     */
    private final static String TAG                     = HttpUtils.class.getSimpleName();

    /**
     * Charset used to decode the response when the caller passes an empty encoding; requestURL
     * always passes this value.
     */
    private static final String DEFAULT_ENCODE          = "utf-8";
    /**
     * Used by the public requestURLPost overload, and whenever a timeout of -1 reaches
     * requestByHttpUrlConnection.
     */
    private static final int    DEFAULT_READ_TIMEOUT    = 12000;                            // ms
    private static final int    DEFAULT_CONNECTION_TIMEOUT = 12000;                         // ms
    /**
     * Buffer size, in chars, of the BufferedReader that reads the response.
     */
    private static final int DEDAULT_BUFFER_SIZE = 8192;
    private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };


    /**
     * Removes, in place, every entry whose value is null; empty strings stay. Keys are collected
     * first and removed afterwards because removing from the map while iterating its entrySet
     * would throw ConcurrentModificationException. A null or empty map is left untouched.
     */
    public static void deleteEmptyParam(Map<String, Object> requestBody) {
        if (requestBody != null && !requestBody.isEmpty()) {
            Set<String> deleteSet = new HashSet<String>();
            for (Map.Entry<String, Object> entry : requestBody.entrySet()) {
                if (null == entry.getValue()) {
                    deleteSet.add(entry.getKey());
                }
            }
            for(String key : deleteSet){
                requestBody.remove(key);
            }
        }
    }

    /**
     * 拼接为表单参数，对值进行URL编码
     */
    public static String getParams(int openApiSign, Map<String, String> params) throws UnsupportedEncodingException {
        // Entries with an empty value are skipped. Only values are URL-encoded, whatever
        // openApiSign is; keys are appended raw. For example, {a=1, b=""} gives "a=1".
        if (params == null || params.isEmpty()) {
            // A null or empty map gives an empty body rather than a NullPointerException.
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Pairs come out in the map's iteration order; for the HashMap built by getMultiParams
        // that order is unspecified.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!Validators.isEmpty(value)) {
                builder.append(key);
                builder.append("=");
                builder.append(URLEncoder.encode(value, "UTF-8"));
                builder.append("&");
            }
        }
        // Drops the trailing "&", so "a=1&b=2&" becomes "a=1&b=2"; when every value was empty
        // nothing was appended and the result is "".
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Chooses the wire format by openApiSign: 1 stringifies each value as is, 2 packs everything
     * into one unsigned "data" JSON entry, and any other value, 0 included, produces the signed
     * "data" entry of getLdMpParams. requestBody must not be null, since every branch iterates it.
     * In mode 1 a null value would become the string "null", which is why requestURL removes nulls
     * before calling here.
     */
    public static Map<String, String> getMultiParams(int openApiSign, Map<String, Object> requestBody) {
        Map<String, String> params = new HashMap<String, String>();
        if(openApiSign == 1){
            for (Map.Entry<String, Object> entry : requestBody.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }else if(openApiSign ==2){
            params = getJytOpenApiParams(requestBody);
        }else{
            params = getLdMpParams(requestBody);
        }

        return params;
    }

    /**
     * 添加公共的参数
     *
     * @param requestBody
     */
    public static void addCommonParams(Map<String, Object> requestBody) {
        // Overwrites any existing "app", "platform", "timestamp" and "version" keys in the
        // caller's map; requestBody must not be null.
        requestBody.put("app", JytEnvConfigs.getInstance().getAppName());
        // The fallback DeviceUtils.readDeviceID runs on every call, even when the preference
        // already holds an id, because Java evaluates arguments before getString runs; "deviceId"
        // is added only when the result is non-empty.
        String deviceId = PreferenceModel.instance(JytApplication.getContext())
                .getString("sp.device.id",DeviceUtils.readDeviceID(JytApplication.getContext()));
        if (!Validators.isEmpty(deviceId)) {
            requestBody.put("deviceId", deviceId);
        }
        requestBody.put("platform", AppConstants.deviceType);
        // Stored as a string of epoch milliseconds rather than a number, so it serializes as a
        // JSON string.
        requestBody.put("timestamp", System.currentTimeMillis() + "");
        requestBody.put("version", AppConstants.sdkVersion);

    }

    /**
     * Like the public overload, this always URL-encodes values. params must not be null.
     */
    private static String getParams(Map<String, String> params) throws UnsupportedEncodingException {
        // Called only from getLdH5ParamsUrl, whose map from getLdMpParams holds the single "data"
        // entry, so the result there is "data=" followed by the encoded JSON.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!Validators.isEmpty(value)) {
                builder.append(key);
                builder.append("=");
                builder.append(URLEncoder.encode(value, "UTF-8"));
                builder.append("&");
            }
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * 拼接为OPEN API请求所需参数，按键排序后放入data字段
     *
     * @param requestBody
     * @return
     */
    public static Map<String, String> getJytOpenApiParams(Map<String, Object> requestBody) {
        Map<String, String> params = new HashMap<String, String>();
        // Backing the JSONObject with a TreeMap makes toJSONString emit keys in sorted order, so
        // {b=2, a=1} becomes {"a":1,"b":2} regardless of the input map's order.
        JSONObject formatJsonObj = new JSONObject(new TreeMap<String, Object>());
        for(Map.Entry<String, Object> entry : requestBody.entrySet()){
            String key = entry.getKey();
            Object value = entry.getValue();

            // Entries with an empty key or a null value are left out of the JSON.
            if (!Validators.isEmpty(key) && value != null) {
                formatJsonObj.put(key, value);
            }
        }

        // The whole body travels as one string field, so the result always has exactly one entry,
        // "data".
        params.put("data", formatJsonObj.toJSONString());

        return params;
    }

    public static Map<String, String> getLdMpParams(Map<String, Object> requestBody) {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject result = new JSONObject();
        JSONObject formatJsonObj = new JSONObject(new TreeMap<String, Object>());
        for (Map.Entry<String, Object> entry : requestBody.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (!Validators.isEmpty(key) && value != null) {
                formatJsonObj.put(key, value);
            }
        }

        result.put("data", formatJsonObj);
        // The sign is computed over the sorted JSON string, and the nested object keeps that
        // TreeMap order when result is serialized; for example {b=2, a=1} yields data
        // {"a":1,"b":2} plus the sign of the string {"a":1,"b":2}.
        result.put("sign", SecurityUtils.getHttpParamsSign(formatJsonObj.toJSONString()));

        // Only the outer JSON string is returned, under "data"; sign sits inside it rather than as
        // a separate parameter.
        params.put("data", result.toJSONString());

        return params;
    }

    /**
     * Adds schId and stuId as Integer values, overwriting same-named keys and changing the
     * caller's map when one is given, then delegates to the two-argument overload.
     */
    public static String getLdH5ParamsUrl(String url, Map<String, Object> requestBody, int schId, int stuId) {
        if (requestBody == null) {
            requestBody = new HashMap<String, Object>();
        }
        requestBody.put("schId", schId);
        requestBody.put("stuId", stuId);

        return getLdH5ParamsUrl(url, requestBody);

    }

    /** 拼出蓝叮H5的url */
    public static String getLdH5ParamsUrl(String url, Map<String, Object> requestBody) {
        if (requestBody == null) {
            requestBody = new HashMap<String, Object>();
        }
        // Common fields go in before signing, so the timestamp and device id are covered by the
        // sign.
        HttpUtils.addCommonParams(requestBody);
        String result = "";
        try {
            Map<String, String> requestMultiParams = HttpUtils.getLdMpParams(requestBody);
            // The query is url + "?data=" + the URL-encoded signed JSON; "?" is appended
            // unconditionally, so url is expected to carry no query of its own.
            result = url + "?" + HttpUtils.getParams(requestMultiParams);
            LogUtils.debug(TAG, "蓝叮H5 url：" + result);

            // Runs after result is built, so removing empty entries affects only what the next
            // debug line prints.
            Set<String> deleteSet = new HashSet<String>();
            for (Map.Entry<String, String> entry : requestMultiParams.entrySet()) {
                if (Validators.isEmpty(entry.getValue())) {
                    deleteSet.add(entry.getKey());
                }
            }
            for (String key : deleteSet) {
                requestMultiParams.remove(key);
            }
            LogUtils.debug(TAG, "请求地址:" + url + " 参数:" + requestMultiParams);
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the printed stack trace is the only record and "" is
            // returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * post请求
     *
     * @param url
     * @param requestBody
     * @param openApiSign 0 添加公共参数并签名 1 普通参数 2 OPEN API参数
     * @param requestMode 1 post json 其他 post表单
     * @param userAgent
     * @return
     */
    public static String requestURLPost(String url, Map<String, Object> requestBody, int openApiSign, int requestMode, String userAgent) {
        // Uses 12000 ms for both timeouts and no extra headers.
        return requestURLPost(url, requestBody, openApiSign, requestMode, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT, null, userAgent);
    }

    private static String requestURLPost(String url, Map<String, Object> requestBody, int openApiSign, int requestMode, int connectionTimeOut,
                                         int readTimeOut, Map<String, String> headers, String userAgent) {
        // Only mode 0 gets the common fields, and they are added before the body is built so that
        // mode 0's signature covers them.
        if(openApiSign ==0){
            HttpUtils.addCommonParams(requestBody);
        }

        String result = null;
        try {
            result = requestURL(url, requestBody, openApiSign, requestMode, connectionTimeOut, readTimeOut, headers, userAgent);
        } catch (Exception e) {
            // Any exception from building or sending is printed, saved with FileUtils.saveErrorLog
            // under "LOGIN", and turned into a null result.
            e.printStackTrace();
            FileUtils.saveErrorLog("LOGIN", e);
        }

        return result;
    }

    private static String requestURL(final String url, Map<String, Object> requestBody, int openApiSign, final int requestMode, int connectionTimeOut,
                                     int readTimeOut, Map<String, String> headers, String userAgent) throws IOException {
        // Nulls are removed in place before conversion, so the same cleaned map is later passed on
        // as requestData for the JSON body; isGzip is always true from this path.
        HttpUtils.deleteEmptyParam(requestBody);
        Map<String, String> requestMultiParams = HttpUtils.getMultiParams(openApiSign,requestBody);
        LogUtils.debug(TAG, "请求地址:" + url + " 参数:" + requestMultiParams + (Validators.isEmpty(userAgent) ? "" : "，userAgent：" + userAgent));

        //两种请求类型
        String result = requestByHttpUrlConnection(url, openApiSign, requestMode, requestMultiParams, requestBody, DEFAULT_ENCODE, connectionTimeOut, readTimeOut,
                userAgent, true, headers);
        return result;
    }

    /**
     *
     * @param url
     * @param openApiSign 0 添加公共参数并签名 1 普通参数 2 OPEN API参数
     * @param requestMethod
     * @param requestMultiParams
     * @param requestData
     * @param reqEncode
     * @param connectionTimeOut
     * @param readTimeOut
     * @param userAgent
     * @param isGzip
     * @param headers
     * @return
     */
    private static String requestByHttpUrlConnection(final String url, int openApiSign, final int requestMethod, Map<String, String> requestMultiParams,
                                                     Map<String, Object> requestData, final String reqEncode, int connectionTimeOut, int readTimeOut, final String userAgent, final boolean isGzip, Map<String, String> headers) {
        String result = null;
        HttpURLConnection connection = null;
        BufferedReader in = null;
        // toParams is built in both modes; in JSON mode it only feeds the debug log.
        String toParams = null;
        try {
            // Form body. Values are URL-encoded in every mode.
            toParams = getParams(openApiSign, requestMultiParams);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        long time = System.currentTimeMillis();
        LogUtils.debug(TAG, "请求方式"+ requestMethod + "，请求地址:" + url + " 参数:" + toParams + (Validators.isEmpty(userAgent) ? "" : "，userAgent：" + userAgent));

        // A timeout of -1 selects the 12000 ms default; other values, 0 included, go straight to
        // HttpURLConnection, where 0 means wait indefinitely.
        connectionTimeOut = -1 == connectionTimeOut ? DEFAULT_CONNECTION_TIMEOUT : connectionTimeOut;
        readTimeOut = -1 == readTimeOut ? DEFAULT_READ_TIMEOUT : readTimeOut;

        // This charset decodes only the response; the request body is turned into bytes separately
        // by getBytes().
        String encoding = Validators.isEmpty(reqEncode) ? DEFAULT_ENCODE : reqEncode;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectionTimeOut);
            connection.setReadTimeout(readTimeOut);
            // setDoOutput(true) is what allows getOutputStream below to send a body.
            connection.setDoOutput(true); // 需要输出
            connection.setDoInput(true); // 需要输入
            connection.setUseCaches(false); // 不允许缓存
            if (!Validators.isEmpty(userAgent)) {
                connection.setRequestProperty("User-agent", userAgent);
            }
            // The method is POST in every mode; requestMethod only chooses between the JSON and
            // form bodies and the JSON headers.
            connection.setRequestMethod("POST"); // 设置POST方式连接
            if(1 == requestMethod){
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Content-Type", "application/json");
            }
            // addRequestProperty adds rather than replaces, so a caller header with the same name
            // as one set above is sent alongside it.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.addRequestProperty(key, headers.get(key));
                }
            }
            // Once Accept-Encoding is set by hand the reply is not unzipped automatically, which
            // is why Content-Encoding is checked after the response arrives.
            if (isGzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }

            // Opening the output stream connects, so every request property has to be set before
            // this line.
            OutputStream contentOut = connection.getOutputStream();
            if(1 == requestMethod){
                //以json方式传参
                JSONObject formatJsonObj = new JSONObject(new TreeMap<String, Object>());
                // The JSON body is rebuilt from the original Object map, not from the stringified
                // parameters, so numbers and nested values keep their JSON types and keys are
                // sorted as in getLdMpParams.
                for (Map.Entry<String, Object> entry : requestData.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (!Validators.isEmpty(key) && value != null) {
                        formatJsonObj.put(key, value);
                    }
                }
                //openApiSign为0时需要签名
                if(openApiSign == 0){
                    // Mode 0 sends {"data": {...}, "sign": ...} as a JSON object directly, unlike
                    // getLdMpParams, which nests that object inside a "data" string; other modes
                    // send the sorted object bare.
                    String sign = SecurityUtils.getHttpParamsSign(formatJsonObj.toJSONString());
                    JSONObject data = new JSONObject();
                    data.put("data", formatJsonObj);
                    data.put("sign", sign);
                    contentOut.write(data.toJSONString().getBytes());
                }else{
                    contentOut.write(formatJsonObj.toJSONString().getBytes());
                }
            }else{
                //以表单传参
                contentOut.write(toParams.getBytes());
            }
            contentOut.flush();
            contentOut.close();

            // getResponseCode waits for the status line; for error statuses getInputStream throws
            // an IOException, which ends in the catch below with result null.
            int responseCode = connection.getResponseCode();
            LogUtils.debug(TAG, "HttpURLConnection responseCode." + responseCode);
            if ("gzip".equals(connection.getContentEncoding())) {
                GZIPInputStream gzin = new GZIPInputStream(connection.getInputStream());
                in = new BufferedReader(new InputStreamReader(gzin, encoding), DEDAULT_BUFFER_SIZE);
            } else {
                in = new BufferedReader(new InputStreamReader(connection.getInputStream(), encoding), DEDAULT_BUFFER_SIZE);
            }

            String line = null;
            StringBuilder sb = new StringBuilder();
            // Lines are rejoined with "\n" between them, so "a\r\nb\n" comes back as "a\nb": line
            // endings are normalized, a trailing one is dropped, and an empty body gives "".
            line = in.readLine();
            if (line != null) {
                sb.append(line);
                while ((line = in.readLine()) != null) {
                    sb.append("\n" + line);
                }
            }
            result = sb.toString();
        } catch (IOException e) {
            // Any I/O failure leaves result null, which is what callers receive.
            e.printStackTrace();
        } finally {
            // The reader is closed before disconnect; a close failure is ignored because the body
            // has already been read or the call has already failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        LogUtils.debug(TAG, "请求结果:" + result);
        // Elapsed time covers connecting, uploading and reading the whole response, measured from
        // before the connection opened.
        LogUtils.debug(TAG, "请求:"+ url + "耗时:" + (System.currentTimeMillis() - time) + "毫秒");

        return result;
    }
}
