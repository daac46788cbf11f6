// Stand-in for Baidu map's SDKInitializer (map service): nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Empty here, unlike Baidu's, which sets up the SDK.
     */
    public static void initialize(Context context) {
    }
}
