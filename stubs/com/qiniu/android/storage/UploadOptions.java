// Replacement for Qiniu's UploadOptions: the type of put's last argument (the app passes null).
package com.qiniu.android.storage;

/**
 * Empty here; the SDK's options carry extra params, a MIME type and progress and cancel handlers.
 */
public final class UploadOptions {
}
