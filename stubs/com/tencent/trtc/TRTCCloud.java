package com.tencent.trtc;

/**
 * Stand-in for Tencent TRTC's TRTCCloud (real-time audio and video; native, not served). The app
 * sets its log level when it starts; there is no engine here to log.
 */
public class TRTCCloud {
    public static void setLogLevel(int level) {
    }
}
