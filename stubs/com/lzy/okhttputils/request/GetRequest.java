// Replacement for okhttputils' GetRequest: a plain GET.
package com.lzy.okhttputils.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    Request.Builder builder() {
        return new Request.Builder().get();
    }
}
