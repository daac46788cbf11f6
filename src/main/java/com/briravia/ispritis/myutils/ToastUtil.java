/*
 * Wraps Toast.makeText and show in a single call. Like Toast itself, it needs a thread with a
 * Looper.
 */
package com.briravia.ispritis.myutils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts; a null message shows an empty toast.
 */
public class ToastUtil {
    public static void showShortToast(Context mContext, String msg) {
        Toast.makeText(mContext, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context mContext, String msg) {
        Toast.makeText(mContext, msg == null ? "" : msg, Toast.LENGTH_LONG).show();
    }
}
