// Replacement for Qiniu's UploadManager: posts the file as a multipart form (token, key, file) to uploadUrl with OkHttp off the main thread, then calls complete with the answer's status (-1 when none came) and JSON (null on failure) on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadManager {

    public static String uploadUrl;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * options is ignored, so no progress or cancel handler runs, and the file always goes in one
     * request to the static uploadUrl, where the SDK picks its host by zone and uploads large
     * files in blocks.
     */
    public void put(String filePath, final String key, String token, final UpCompletionHandler handler, UploadOptions options) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token)
                .addFormDataPart("key", key)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        client.newCall(new Request.Builder().url(uploadUrl).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    JSONObject json = null;
                    try {
                        if (r.isSuccessful()) json = new JSONObject(r.body().string());
                    } catch (JSONException ignored) {
                    }
                    done(r.code(), json);
                }
            }

            private void done(final int status, final JSONObject json) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, new ResponseInfo(status), json);
                    }
                });
            }
        });
    }
}
