// Replacement for Qiniu's ResponseInfo: the HTTP status of an upload (-1 when no answer came) and the error text, if any.
package com.qiniu.android.http;

public final class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }
}
