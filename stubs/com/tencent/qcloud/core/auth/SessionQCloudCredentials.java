package com.tencent.qcloud.core.auth;

/** Stand-in for COS's temporary credentials (see com.tencent.cos.xml.CosXmlSimpleService). */
public class SessionQCloudCredentials {
    public final String secretId;
    public final String secretKey;
    public final String sessionToken;
    public final long startTime;
    public final long expiredTime;

    public SessionQCloudCredentials(String secretId, String secretKey, String sessionToken, long startTime, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }
}
