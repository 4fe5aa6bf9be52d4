package com.github.gzuliyujiang.oaid;

import android.app.Application;

/**
 * Stand-in for the Android_CN_OAID library's DeviceIdentifier (not served on Maven Central).
 * The real one readies the phone makers' OAID services, which no desktop JVM or Robolectric
 * device has, so there is nothing to ready.
 */
public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    public static void register(Application app) {
    }
}
