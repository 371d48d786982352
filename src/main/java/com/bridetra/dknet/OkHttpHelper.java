/*
 * Sends form-encoded POSTs without a caller callback, so the caller never learns the outcome. It
 * uses NetManager's client and host override. A network failure or non-2xx status is only logged.
 */
package com.bridetra.dknet;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Fire-and-forget form posts (statistics); failures are only logged. */
public class OkHttpHelper {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    public static void post(String url, String body) {
        // Going through resolveUrl means these posts follow the same host override as
        // NetManager.requestData.
        Request request = new Request.Builder().url(NetManager.resolveUrl(url))
                .post(RequestBody.create(FORM, body)).build();
        NetManager.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("OkHttpHelper", "post failed: " + call.request().url(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    Log.e("OkHttpHelper", "post answered " + response.code() + ": " + call.request().url());
                }
                // Closing the response in both branches releases the connection; the body is never
                // read.
                response.close();
            }
        });
    }
}
