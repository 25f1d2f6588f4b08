/*
 * Runs asynchronous HTTP requests through one lazily created instance that shares one OkHttpClient
 * and one Gson. It offers a form POST, a JSON POST and a plain GET. Each request is tagged with
 * the caller's tag. On a response, the body is read as a string and parsed into the caller's
 * Result subclass, the request tag is copied onto it, and it is passed to NetCall.onSuccess;
 * transport errors and parse failures go to onFailed instead. A null NetCall is wrapped so that no
 * callback runs, and the callbacks run on OkHttp's worker threads, not the UI thread.
 */
package com.obvavo.core.net;

import com.google.gson.Gson;
import com.obvavo.core.tool.Enhance;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.ObjEmptySafety;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpSupport {

    public static final int DEFAULT_ERROR_CODE = 0;


    private Gson mGson = new Gson();

    private OkHttpClient mClient = new OkHttpClient();

    private MediaType mMediaType = MediaType.parse("application/json;charset=UTF-8");


    /**
     * volatile makes the instance built inside the lock fully visible to threads that read it
     * without the lock.
     */
    private static volatile OkhttpSupport sNetSupport;

    private OkhttpSupport() {
    }

    /**
     * The first check skips locking once the instance exists; the second, inside the lock, stops
     * two racing threads from each creating one.
     */
    public static OkhttpSupport getInstance() {
        if (sNetSupport == null) {
            synchronized (OkhttpSupport.class) {
                if (sNetSupport == null) {
                    sNetSupport = new OkhttpSupport();
                }
            }
        }
        return sNetSupport;
    }


    public <T extends Result> void sendFormRequest(String url, final Map<String, String> params, Object tag, Class<T> tClass, final NetCall<T> call) {
        FormBody.Builder builder = new FormBody.Builder();
        Enhance.forEach(params, entry -> builder.add(entry.getKey(), entry.getValue()));

        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .tag(tag)
                .build();

        // Wraps a possibly null callback so both response paths can skip it without null checks.
        final ObjEmptySafety<NetCall<T>> netCallObjEmptySafety = ObjEmptySafety.ofNullable(call);

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogTool.e("sendFormRequest", "onFailure", e);

                netCallObjEmptySafety.ifPresent(netCall ->
                        netCall.onFailed(e.getMessage())
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Responses with error status codes, such as 404 or 500, also arrive here rather
                // than in onFailure, so their bodies go through the same parse.
                String responseJson = response.body().string();
                LogTool.d("sendFormRequest", "response = " + responseJson);

                netCallObjEmptySafety.ifPresent(netCall -> Enhance.tryCatchRun(() -> {
                    T t = mGson.fromJson(responseJson, tClass);
                    // The request's tag is copied onto the parsed result so the caller can tell
                    // which request it answers.
                    t.setTag(call.request().tag());

                    // A throw from the caller's own callback is only logged, so it is not also
                    // reported as a failure.
                    Enhance.tryCatchRun(() -> netCall.onSuccess(t));
                }, e -> {
                    netCall.onFailed("format network json failed");
                }));
            }
        });
    }

    public <T extends Result> void sendPostRequest(String url, final Map<String, String> params, Object tag, Class<T> tClass, final NetCall<T> call) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(mMediaType, mGson.toJson(params)))
                .tag(tag)
                .build();

        final ObjEmptySafety<NetCall<T>> netCallObjEmptySafety = ObjEmptySafety.ofNullable(call);

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogTool.e("sendFormRequest", "onFailure", e);

                netCallObjEmptySafety.ifPresent(netCall ->
                        netCall.onFailed(e.getMessage())
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseJson = response.body().string();
                LogTool.d("sendFormRequest", "response = " + responseJson);

                netCallObjEmptySafety.ifPresent(netCall -> Enhance.tryCatchRun(() -> {
                    T t = mGson.fromJson(responseJson, tClass);
                    // An empty body makes fromJson return null, so this setTag call throws and the
                    // failure handler reports the fixed parse message.
                    t.setTag(call.request().tag());

                    Enhance.tryCatchRun(() -> netCall.onSuccess(t));
                }, e -> {
                    netCall.onFailed("format network json failed");
                }));

            }
        });
    }

    public <T extends Result> void sendRequest(String url, Object tag, Class<T> tClass, final NetCall<T> call) {
        final ObjEmptySafety<NetCall<T>> netCallObjEmptySafety = ObjEmptySafety.ofNullable(call);
        // With no method set, the builder sends a GET.
        mClient.newCall(new Request.Builder()
                .url(url)
                .tag(tag)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogTool.e("sendRequest", "onFailure", e);

                netCallObjEmptySafety.ifPresent(netCall ->
                        netCall.onFailed(e.getMessage())
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseJson = response.body().string();
                LogTool.d("sendRequest", "response = " + responseJson);

                netCallObjEmptySafety.ifPresent(netCall -> {
                    // The catch covers both parsing and setTag; an empty body parses to null, and
                    // setTag then throws, ending in onFailed("format network json failed").
                    try {
                        T t = mGson.fromJson(responseJson, tClass);
                        t.setTag(call.request().tag());

                        // A throw from the caller's own onSuccess is handled by tryCatchRun and
                        // does not reach the catch below.
                        Enhance.tryCatchRun(() -> netCall.onSuccess(t));

                    } catch (Throwable e) {

                        netCall.onFailed("format network json failed");
                    }
                });
            }
        });
    }


    /**
     * Both methods are called on OkHttp worker threads, and onFailed gets either the exception
     * message or the fixed parse-failure text.
     */
    public interface NetCall<T> {

        void onSuccess(T result);

        void onFailed(String info);
    }
}
