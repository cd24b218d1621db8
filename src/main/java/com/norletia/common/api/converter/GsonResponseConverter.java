/*
 * Turns a Retrofit response body into an object of the configured type with Gson. A parsed body
 * that reports failure through IApiBaseResponse becomes a ResultException instead of a return
 * value.
 */
package com.norletia.common.api.converter;

import com.norletia.common.api.IApiBaseResponse;
import com.norletia.common.api.exception.ResultException;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;


    public GsonResponseConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    public T parseBody(ResponseBody body) throws IOException {
        String json = body.string();
        T data = gson.fromJson(json, type);
        // Only response types that implement IApiBaseResponse are checked. Other types, and a null
        // parse result, are returned as parsed.
        if (data instanceof IApiBaseResponse) {
            IApiBaseResponse response = (IApiBaseResponse) data;
            if (!response.isSuccess()) {
                throw new ResultException(response.getErrorCode(), response.getErrorMsg(), data);
            }
        }
        return data;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {

        return parseBody(value);
    }
}
