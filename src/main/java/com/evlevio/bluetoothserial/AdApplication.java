/*
 * Application subclass that switches the ad SDK into debug mode and initializes it, passing itself
 * as context, when the app process starts.
 */
package com.evlevio.bluetoothserial;

import android.app.Application;

import com.xiaomi.ad.AdSdk;

public class AdApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AdSdk.setDebugOn();
        AdSdk.initialize(this, "YOUR_XIAOMI_AD_APP_ID");
    }
}
