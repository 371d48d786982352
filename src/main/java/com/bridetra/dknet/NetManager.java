/*
 * Sends JSON POST requests through one shared OkHttp client and hands each outcome to a
 * DefaultSubscriber. The call runs asynchronously: the response is read and parsed with Gson on
 * OkHttp's thread, then exactly one of onSuccess or onError is posted to the main looper. Network
 * failures, non-2xx statuses, unparsable or empty bodies all end in onError; only a non-2xx status
 * comes with a BaseResult. resolveUrl is applied to every URL here and in OkHttpHelper, so setting
 * the host property before a request redirects that request.
 */
package com.bridetra.dknet;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridetra.dknet.bean.BaseResult;
import com.bridetra.dknet.retrofit.DefaultSubscriber;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON to the app's servers and delivers the parsed answer on the main thread.
 * The system property dknet.host (e.g. http://127.0.0.1:4567) replaces the scheme and host of every URL.
 */
public class NetManager {
    public static final String HOST_PROPERTY = "dknet.host";
    /**
     * Package-private so OkHttpHelper shares the same client, and with it one connection pool and
     * one dispatcher.
     */
    static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    public static <T> void requestData(String host, String path, String jsonBody, final DefaultSubscriber<T> subscriber,
                                       String authStr, final Class<T> clazz) {
        // A null body is sent as an empty JSON-typed body rather than as no body.
        Request.Builder builder = new Request.Builder().url(resolveUrl(host + path))
                .post(RequestBody.create(JSON, jsonBody == null ? "" : jsonBody));
        // Only a non-empty auth string adds the header; null or "" sends none.
        if (!TextUtils.isEmpty(authStr)) {
            builder.header("Authorization", authStr);
        }
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(subscriber, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check, so an error response is also
                    // consumed before the finally block closes it.
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        BaseResult result = new BaseResult();
                        result.setCode(response.code());
                        result.setMessage(response.message());
                        // The BaseResult carries the HTTP status code and reason phrase, not
                        // fields parsed from the body.
                        deliverError(subscriber, new IOException("HTTP " + response.code()), result);
                        return;
                    }
                    final T data = GSON.fromJson(body, clazz);
                    // Gson returns null for an empty body; turning that into an exception routes
                    // it to onError below.
                    if (data == null) {
                        throw new IOException("empty answer");
                    }
                    // Posting to the main looper means the subscriber's callbacks never run on the
                    // OkHttp thread, so they may touch views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            subscriber.onSuccess(data);
                        }
                    });
                } catch (Exception e) {
                    deliverError(subscriber, e, null);
                } finally {
                    // Runs on every path, including the early return above, so the connection is
                    // always released.
                    response.close();
                }
            }
        });
    }

    private static void deliverError(final DefaultSubscriber<?> subscriber, final Throwable e, final BaseResult result) {
        // A new Handler per call is cheap; what matters is that it targets the main looper, like
        // the success path.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                subscriber.onError(e, result);
            }
        });
    }

    /** Applies the dknet.host override (read at every request): same path and query, other base. */
    public static String resolveUrl(String url) {
        String base = System.getProperty(HOST_PROPERTY);
        HttpUrl parsed = HttpUrl.parse(url);
        // Without the property, or when the URL cannot be parsed as http or https, the URL is
        // returned unchanged.
        if (TextUtils.isEmpty(base) || parsed == null) {
            return url;
        }
        String query = parsed.encodedQuery();
        return base.replaceAll("/+$", "") + parsed.encodedPath() + (query == null ? "" : "?" + query);
    }
}
