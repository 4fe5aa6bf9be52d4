package com.github.gzuliyujiang.oaid;

import android.content.Context;

/**
 * Stand-in for the Android_CN_OAID library's DeviceID (not served on Maven Central). The OAID
 * comes from a phone maker's system service, which no desktop JVM or Robolectric device has, so
 * every request is answered as on a device without one: through onOAIDGetError.
 */
public final class DeviceID {
    private DeviceID() {
    }

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("no OAID service on this device"));
    }
}
