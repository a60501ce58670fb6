package com.xiaomi.ad;

import android.content.Context;

/**
 * Stand-in for the Xiaomi ad SDK, an ad service that is not rebuilt here. It only keeps what it
 * is given and shows no ads.
 */
public class AdSdk {
    private static boolean sDebugOn;
    private static Context sContext;
    private static String sAppId;

    public static void setDebugOn() { sDebugOn = true; }

    public static void initialize(Context context, String appId) {
        sContext = context;
        sAppId = appId;
    }
}
