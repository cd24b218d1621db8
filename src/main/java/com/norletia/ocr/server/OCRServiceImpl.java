/*
 * Uploads a bitmap as a JPEG multipart form over OkHttp to the endpoint of its OCR model, then
 * parses the JSON reply into OCRResultModel, either blocking or through a callback. An interceptor
 * on the shared client adds the token header. The token is cached in private preferences and
 * fetched from the credential provider only when the cache is empty; an expired-token reply clears
 * the cache and resends. Table-mode replies carry a link string, which both paths copy into
 * excelUrl.
 */
package com.norletia.ocr.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.norletia.ocr.NorleTiaCredentialProvider;
import com.norletia.ocr.OCRRequest;
import com.norletia.ocr.OCRService;
import com.norletia.ocr.exception.ClientException;
import com.norletia.ocr.mo.BaseResponse;
import com.norletia.ocr.mo.OCRModel;
import com.norletia.ocr.mo.OCRResultModel;
import com.norletia.ocr.mo.XlsModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class OCRServiceImpl implements OCRService {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Key of the cached token in the ocr_token preferences, distinct from the header name below.
     */
    private static final String TOKEN = "TOKEN";
    private static final String APP_TOKEN = "token";
    /**
     * Caps the extra attempts after the first call, so one request can reach the server up to four
     * times.
     */
    private static final int TOKEN_RETRY_COUNT = 3;
    /**
     * Each endpoint path below is appended to this base: system property "ocr.url", by default
     * the stub server.
     */
    private static final String OCR_URL = "http://127.0.0.1:18080/landing/ocr/";
    private static final String URL_PRINT = "api/ocr/general";
    private static final String URL_HANDWRITING = "api/ocr/hand-writing";
    private static final String URL_XLS = "api/ocr/table";
    OkHttpClient client;
    Context context;
    /**
     * Set by setCredentialProvider. While it is null, fetchToken can only return the cached value,
     * which may be empty.
     */
    NorleTiaCredentialProvider credentialProvider;
    SharedPreferences preferences;


    Gson gson = new Gson();

    private void clearToken() {
        // clear token
        preferences.edit().putString(TOKEN, "").apply();
    }

    private boolean isTokenExpired(Response response) {
        try {
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            Charset charset = UTF_8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF_8);
            }
            // Reading a clone leaves the buffered body unread, so the caller can still consume the
            // same response.
            Buffer clone = buffer.clone();
            String bodyString = clone.readString(charset);
            // Parses only the status fields. A non-JSON body, or a null errorCode, throws into the
            // catch, which counts as not expired.
            BaseResponse re = gson.fromJson(bodyString,
                    BaseResponse.class);
            // Error code "10006" is the only one treated as an expired token.
            if (re != null && re.errorCode.equals("10006")) {
                // token 失效
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;

    }

    // retries with a fresh token up to three times while the token is reported expired
    Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // Runs on the caller's thread for requestSync and on an OkHttp dispatcher thread for
            // requestAsync. It may block there on the credential provider.
            builder.addHeader(APP_TOKEN, fetchToken());
            Request request = builder.build();
            Response response = chain.proceed(request);
            int retryCount = 0;
            // Each check buffers and parses the body again. After the third retry, the last
            // response is returned even if it is still expired.
            while (isTokenExpired(response) && retryCount < TOKEN_RETRY_COUNT) {
                retryCount++;
                // Clearing first forces fetchToken to ask the provider instead of reusing the
                // rejected token.
                clearToken();
                request = request.newBuilder().removeHeader("token").
                        addHeader(APP_TOKEN, fetchToken()).
                        build();
                response.close();
                response = chain.proceed(request);
            }
            return response;
        }
    };

    public OCRServiceImpl(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("ocr_token", Context.MODE_PRIVATE);

        // One client serves both request paths. retryOnConnectionFailure lets OkHttp retry
        // connection-level failures separately from the token retries.
        client = new OkHttpClient.Builder().retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(55, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();
    }

    private String fetchToken() throws IOException {
        // An empty string doubles as the no-token marker. A provider result is stored even if
        // empty, so an empty token is fetched again next time.
        String localToken = preferences.getString(TOKEN, "");

        if (TextUtils.isEmpty(localToken)) {
            if (credentialProvider != null) {
                localToken = credentialProvider.getFederationToken();
                preferences.edit().putString(TOKEN, localToken).apply();
            }
        }
        return localToken;
    }

    /**
     * Builds the multipart upload request for the endpoint of the request's OCR model.
     */
    private Request buildRequest(OCRRequest request) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses at JPEG quality 70 into memory. A null bitmap throws NullPointerException
        // here, before any network call.
        request.bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        byte[] bytes = stream.toByteArray();
        String host = System.getProperty("ocr.url", OCR_URL);
        // A null ocrModel throws NullPointerException at this switch; each constant appends its
        // own path to the base.
        switch (request.ocrModel) {
            case OCR_GENERAL:
                //普通印刷识别
                host += URL_PRINT;
                break;
            case OCR_HAND_WRITING:
                //手写体
                host += URL_HANDWRITING;
                break;
            case XLS:
                // output excel
                host += URL_XLS;
                break;
        }

        RequestBody photo = RequestBody.create(MediaType.parse("image/png"), bytes);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uploadFile", "uploadFile", photo)
                .build();
        return new Request.Builder()
                .url(host)
                .post(requestBody)
                .build();
    }

    @Override
    public OCRResultModel requestSync(OCRRequest request) throws ClientException {
        OCRResultModel resultModel = null;
        try {
            // Any IOException, including one thrown by the provider inside the interceptor, is
            // rethrown as a ClientException built with "-1" and the message.
            Response response = client.newCall(buildRequest(request)).execute();
            // A non-2xx status leaves resultModel null. A 2xx body is parsed without checking its
            // success flag.
            if (response.isSuccessful()) {
                String data = response.body().string();
                if (request.ocrModel == OCRModel.XLS) {
                    // JsonParseException is unchecked and escapes this method. Table mode keeps
                    // only the link, so the returned model has no data and default status fields.
                    XlsModel xlsModel = gson.fromJson(data, XlsModel.class);
                    resultModel = new OCRResultModel();
                    resultModel.excelUrl = xlsModel.data;
                } else
                    resultModel = gson.fromJson(data, OCRResultModel.class);
            }
        } catch (IOException e) {
            throw new ClientException("-1", e.getMessage());
        }
        return resultModel;
    }

    @Override
    public void setCredentialProvider(NorleTiaCredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    @Override
    public void requestAsync(OCRRequest request, CallBack<OCRResultModel> callBack) {

        client.newCall(buildRequest(request)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, and IOExceptions thrown from the interceptor such as from the
                // provider, arrive here.
                callBack.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String responseString = response.body().string();
                    // excel model
                    if (request.ocrModel == OCRModel.XLS) {
                        XlsModel xlsModel = gson.fromJson(responseString, XlsModel.class);
                        // Unlike requestSync, both branches here check the success flag. A failed
                        // or empty reply reaches onFailure with null rather than an exception.
                        if (xlsModel != null && xlsModel.isSuccess()) {
                            OCRResultModel resultModel = new OCRResultModel();
                            resultModel.excelUrl = xlsModel.data;
                            callBack.onSuccess(resultModel);
                        } else {
                            callBack.onFailure(null);
                        }
                    } else {
                        OCRResultModel resultModel = gson.fromJson(responseString, OCRResultModel.class);

                        if (resultModel != null && resultModel.isSuccess()) {
                            callBack.onSuccess(resultModel);
                        } else {
                            callBack.onFailure(null);
                        }
                    }

                } catch (IOException e) {
                    callBack.onFailure(e);
                } catch (JsonParseException e) {
                    // Malformed JSON is reported as onFailure(null), so callers cannot tell it
                    // apart from a reply with success false.
                    callBack.onFailure(null);
                }
            }
        });

    }
}
