package cn.jiguang.verifysdk.api;

/** Stand-in for JVerification's sign-in options (see JVerificationInterface). */
public class LoginSettings {
    private int timeout;
    private boolean autoFinish;
    private AuthPageEventListener authPageEventListener;

    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public boolean isAutoFinish() { return autoFinish; }
    public void setAutoFinish(boolean autoFinish) { this.autoFinish = autoFinish; }
    public AuthPageEventListener getAuthPageEventListener() { return authPageEventListener; }
    public void setAuthPageEventListener(AuthPageEventListener listener) { this.authPageEventListener = listener; }
}
