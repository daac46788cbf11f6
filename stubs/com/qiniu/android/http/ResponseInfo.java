// Replacement for Qiniu's ResponseInfo: complete's second argument, telling whether the upload was stored.
package com.qiniu.android.http;

public final class ResponseInfo {
    /** The upload answer's HTTP status, or -1 when no answer came. */
    public final int statusCode;

    public ResponseInfo(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isOK() {
        return statusCode == 200;
    }
}
