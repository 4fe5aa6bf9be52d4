package cn.jiguang.verifysdk.api;

/** Stand-in for JVerification's privacy link entry (see JVerificationInterface). */
public class PrivacyBean {
    /**
     * The name, link and separator are dropped here, unlike the SDK's bean, which keeps them.
     */
    public PrivacyBean(String name, String url, String separator) {
    }
}
