/*
 * Converts dp to pixels with rounding: 15 dp at density 1.5 gives 22.5 + 0.5, which casts to 23.
 */
package com.briravia.ispritis.myutils;

import android.content.Context;

public class DpPxUtils {
    public static int Dp2Px(Context mContext, int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
