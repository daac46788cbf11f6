// Replacement for okhttputils' PostRequest: a form-encoded POST of the given params.
package com.lzy.okhttputils.request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest extends BaseRequest<PostRequest> {

    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    /**
     * isReplace is ignored; a repeated key always overwrites, unlike the library with false.
     */
    public PostRequest params(String key, String value, boolean... isReplace) {
        params.put(key, String.valueOf(value));
        return this;
    }

    @Override
    Request.Builder builder() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
        return new Request.Builder().post(form.build());
    }
}
