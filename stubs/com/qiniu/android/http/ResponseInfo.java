// Replacement for Qiniu's ResponseInfo: the type of complete's second argument (the app reads nothing from it).
package com.qiniu.android.http;

public final class ResponseInfo {
}
