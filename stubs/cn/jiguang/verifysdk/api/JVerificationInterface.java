package cn.jiguang.verifysdk.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for Jiguang's JVerification SDK (one-tap sign-in through the mobile carrier). The SDK
 * is not served and needs a SIM and a carrier network, which this machine has not. Init succeeds,
 * the carrier check answers "not available", so the app falls back to its phone-code login; a
 * sign-in request anyway reports that no token could be had.
 */
public class JVerificationInterface {
    private static boolean initSuccess;

    public interface RequestCallback<T> {
        void onResult(int code, T msg);
    }

    public interface PreLoginListener {
        void onResult(int code, String msg, JSONObject operatorReturn);
    }

    public interface VerifyListener {
        void onResult(int code, String content, String operator, JSONObject operatorReturn);
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setLocationEanable(Context context, boolean enable) {
    }

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        initSuccess = true;
        // Init always reports success here and ignores the timeout; the callback runs at once on
        // the calling thread.
        callback.onResult(8000, "init success");
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** No SIM card and no carrier network here. */
    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        listener.onResult(7002, "no carrier network", null);
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    /**
     * No auth page opens here and the settings' AuthPageEventListener is never called, whereas
     * JVerification shows its sign-in page and reports page events to that listener.
     */
    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        listener.onResult(6001, "no carrier network", null, null);
    }

    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        callback.onResult(0, "dismissed");
    }
}
