/*
 * Builds signed request parameters and either sends them as form-encoded POST requests over
 * HttpURLConnection or turns them into a query-string URL. On the signed path, addCommonParams
 * adds shared fields to the caller's map. getLdMpParams then wraps the fields and a signature into
 * one JSON string under the key data, and getParams or requestURL encodes that as key=value pairs.
 * requestByHttpUrlConnection posts the body and returns the response text, or null on failure. MD5
 * hex helpers and a host comparison are also here.
 */
package com.velvotro.landing.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public abstract class HttpUtils {

	private static final String TAG = HttpUtils.class.getSimpleName();

	private static final String DEFAULT_ENCODE = "utf-8";
	private static final int DEFAULT_CONNECTION_TIMEOUT = 1000 * 12;
	private static final int DEFAULT_READ_TIMEOUT = 1000 * 12;
	private static final int DEDAULT_BUFFER_SIZE = 8192;

	/**
	 * Writes into paramMap itself, overwriting any caller value under the same key. deviceId comes
	 * from preferences, falling back to the id read from the device, and is left out when empty.
	 * userId is added only for a logged-in user.
	 */
	public static void addCommonParams(Map<String, Object> paramMap) {
		// 以下是公共参数
		paramMap.put("app", AreaPackageConfig.getAreaType());
		String deviceId = PreferenceModel.instance(AppApplication.getContext()).getString("sp.device.id", DeviceUtil.readDeviceID(AppApplication.getContext()));
		if (!Validators.isEmpty(deviceId)) {
			paramMap.put("deviceId", deviceId);
		}
		LoginedUser loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
		if (loginedUser != null && loginedUser.isLogin()) {
			paramMap.put("userId", String.valueOf(loginedUser.getLdUserId()));
		}
        paramMap.put("platform", "1");
        paramMap.put("timestamp",System.currentTimeMillis()+"");
        paramMap.put("version", PreferenceModel.instance(AppApplication.getContext()).getString("app.version", "unknow"));

		// 以上是公共参数
	}

	public static Map<String, String> getLdMpParams(Map<String, Object> paramMap) {
		Map<String, String> ldParamMap = new HashMap<String, String>();

		JSONObject obj = new JSONObject();

		// A TreeMap keeps the fields in sorted key order, so data serializes the same way, and
		// gets the same signature, whatever the iteration order of paramMap.
		JSONObject data = new JSONObject(new TreeMap<String, Object>());

        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            String urlKey = entry.getKey();
            Object urlValue = entry.getValue();
            // Entries with an empty key or a null value are dropped before signing and are never
            // sent.
            if(Validators.isEmpty(urlKey)||urlValue == null){
                continue;
            }

            data.put(urlKey, urlValue);
        }
		obj.put("data", data);

		// The signature covers the exact JSON text of data, so data must not change after this
		// line.
		obj.put("sign", SecurityUtils.getHttpParamsSign(data.toJSONString()));

		// The result has one entry, data, holding the JSON text of an object with the fields under
		// data and the signature under sign.
		ldParamMap.put("data", obj.toJSONString());
		return ldParamMap;
	}

	/**
	 * Whether both addresses name the same host; a null address has none. The web screens keep a
	 * link, with their native bridge, only on the host of their page.
	 */
	public static boolean isSameHost(String url, String otherUrl) {
		// Two addresses that both lack a host, such as relative paths, count as equal, since
		// TextUtils.equals treats two nulls as equal.
		return TextUtils.equals(Uri.parse(String.valueOf(url)).getHost(), Uri.parse(String.valueOf(otherUrl)).getHost());
	}

	/**
	 * httpUrl should carry no query string of its own, since a question mark is always appended. A
	 * null paramMap becomes an empty map, so the common fields are still added.
	 */
	public static String getLdParamsUrl(String httpUrl, Map<String, Object> paramMap) {
		if (paramMap == null) {
			paramMap = new HashMap<String, Object>();
		}
		addCommonParams(paramMap);

		String result = "";
		try {
			Map<String, String> ldParamMap = new HashMap<String, String>();
			ldParamMap = HttpUtils.getLdMpParams(paramMap);

            String params = getParams(ldParamMap);

			String urlPath = httpUrl + "?" + params;

			result = urlPath;
			LogUtils.debug(TAG, "蓝叮H5 url：" + urlPath);

			Set<String> delSet = new HashSet<String>();
			for (Map.Entry<String, String> e : ldParamMap.entrySet()) {
				if(Validators.isEmpty(e.getValue())) {
					delSet.add(e.getKey());
					continue;
				}
			}
			for (String key : delSet) {
				ldParamMap.remove(key);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		return result;
	}

	// post 方式
	public static String requestURLPost(String httpUrl, Map<String, Object> paramMap, boolean jytOpen,String userAgent) {
		// Uses the 12 second defaults for both timeouts and sends no extra headers.
		return requestURLPost(httpUrl, paramMap, jytOpen, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT, null,userAgent);
	}

	// post 方式
	public static String requestURLPost(String httpUrl, Map<String, Object> paramMap, boolean jytOpen, int connectTimeout, int readTimeout, Map<String, String> headerMap,String userAgent) {
		// With jytOpen false the common fields are added into the caller's map and the whole map
		// is signed. With jytOpen true it is sent as plain form fields, with neither step.
		if (!jytOpen) {
			HttpUtils.addCommonParams(paramMap);
		}

		String response = null;
		try {
			// Any exception here, such as a ClassCastException from a non-String value when
			// jytOpen is true, is written to the error log file and the method returns null.
			response = requestURL(httpUrl, paramMap, jytOpen, connectTimeout, readTimeout, headerMap,userAgent);
		} catch (Exception e) {
			e.printStackTrace();

			FileUtils.saveErrorLog("LOGIN", e, AppApplication.getContext());
		}
		return response;
	}

	private static String requestURL(String httpUrl, Map<String, Object> paramMap, boolean jytOpen, int connectTimeout, int readTimeout, Map<String, String> headerMap,String userAgent) throws IOException {
		StringBuilder params = new StringBuilder();

		Map<String, String> ldParamMap = new HashMap<String, String>();

		if (jytOpen) {
			for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
				String urlKey = entry.getKey();
				String urlValue = (String) entry.getValue();
				ldParamMap.put(urlKey, urlValue);
			}
		} else {
			ldParamMap = HttpUtils.getLdMpParams(paramMap);
		}
		LogUtils.debug(TAG, "请求地址:" + httpUrl + " 参数:" + ldParamMap+ (!Validators.isEmpty(userAgent) ? "，userAgent："+userAgent:""));
		for (Map.Entry<String, String> e : ldParamMap.entrySet()) {
			String urlKey = e.getKey();
			String urlValue = e.getValue();
			// Empty values are skipped, and the trailing ampersand is removed below. For a single
			// data entry with a JSON value, the body is data= followed by the URL-encoded JSON.
			if(Validators.isEmpty(urlValue)) {
				continue;
			}
			params.append(urlKey).append("=").append(URLEncoder.encode(urlValue)).append("&");

		}

		// 去掉末尾多余的 &
		if (params.length() > 0) {
			params.deleteCharAt(params.length() - 1);
		}

		return requestByHttpUrlConnection(httpUrl, params.toString(), DEFAULT_ENCODE, connectTimeout, readTimeout,userAgent, true, headerMap);
	}

	private static String requestByHttpUrlConnection(String httpUrl, String httpBody, String encode, int connectTimeout, int readTimeout,String userAgent, boolean gzip, Map<String, String> headerMap) {
		long start = System.currentTimeMillis();

		LogUtils.debug(TAG, "请求地址:" + httpUrl + " 参数:" + httpBody+ (!Validators.isEmpty(userAgent) ? "，userAgent："+userAgent:""));

		// -1 selects the 12 second default for either timeout. Other values reach the connection
		// unchanged.
		if (-1 == connectTimeout) {
			connectTimeout = DEFAULT_CONNECTION_TIMEOUT;
		}

		if (-1 == readTimeout) {
			readTimeout = DEFAULT_READ_TIMEOUT;
		}

		if (Validators.isEmpty(encode)) {
			encode = DEFAULT_ENCODE;
		}

		HttpURLConnection connection = null;
		BufferedReader inStrm = null;
		String result = null;
		try {
			URL httpUrlObj = new URL(httpUrl);
			connection = (HttpURLConnection) httpUrlObj.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setDoOutput(true);
			connection.setDoInput(true);

			if(!Validators.isEmpty(userAgent)) {
				connection.setRequestProperty("User-agent", userAgent);
			}
			
			connection.setRequestMethod("POST");

			// Caller headers are added after User-agent and before Accept-Encoding.
			if (headerMap != null) {
				Set<String> headerSet = headerMap.keySet();
				for (String key : headerSet) {
					connection.addRequestProperty(key, headerMap.get(key));
				}
			}

			if (gzip) {
				connection.setRequestProperty("Accept-Encoding", "gzip");
			}

			OutputStream outStrm = connection.getOutputStream();
			outStrm.write(httpBody.getBytes());
			outStrm.flush();
			outStrm.close();

			int responseCode = connection.getResponseCode();
			LogUtils.debug(TAG, "HttpURLConnection responseCode." + responseCode + "");

			// Gzip is requested, but the body is unpacked only when the server says it used gzip.
			if ("gzip".equals(connection.getContentEncoding())) {
				GZIPInputStream gZipInputStream = new GZIPInputStream(connection.getInputStream());
				inStrm = new BufferedReader(new InputStreamReader(gZipInputStream, encode), DEDAULT_BUFFER_SIZE);
			} else {
				inStrm = new BufferedReader(new InputStreamReader(connection.getInputStream(), encode), DEDAULT_BUFFER_SIZE);
			}

			StringBuilder response = new StringBuilder();
			// Lines are joined with \n, so the server's line endings all become \n and a final
			// line break is dropped.
			String recvMsg = inStrm.readLine();
			if (recvMsg != null) {
				response.append(recvMsg);
				while ((recvMsg = inStrm.readLine()) != null) {
					response.append("\n" + recvMsg);
				}
			}

			result = response.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStrm != null) {
					inStrm.close();
				}
			} catch (IOException e) {
				// ignore
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		LogUtils.debug(TAG, "请求结果:" + result);

		long now = System.currentTimeMillis();
		LogUtils.debug(TAG, "请求:" + httpUrl + "耗时:" + (now - start) + "毫秒");

		return result;
	}

	/**
	 * 将String做MD5加密
	 *
	 * @param str
	 * @return
	 */
	public static String getMD5String(String str) {
		MessageDigest digest;
		String resultString = "";
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			byte[] messageDigest = digest.digest();
			resultString = toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Splits each byte into its high and low four bits. Masking first handles negative
			// bytes, so 0xA5, stored as -91, gives a then 5. A 16-byte MD5 digest becomes 32
			// lowercase hex characters.
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

    private static String getParams(Map<String, String> ldParamMap) throws UnsupportedEncodingException {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : ldParamMap.entrySet()) {
            String urlKey = e.getKey();
            String urlValue = e.getValue();
            if (Validators.isEmpty(urlValue)) {
                continue;
            }
            params.append(urlKey).append("=").append(URLEncoder.encode(urlValue, "UTF-8")).append("&");
        }

        if (!ldParamMap.isEmpty()) {
            params.deleteCharAt(params.length() - 1);
        }
        return params.toString();
    }
}
