package com.tencent.qcloud.core.auth;

/** Stand-in for COS's fixed credential provider (see com.tencent.cos.xml.CosXmlSimpleService). */
public class StaticCredentialProvider {
    public final SessionQCloudCredentials credentials;

    public StaticCredentialProvider(SessionQCloudCredentials credentials) {
        this.credentials = credentials;
    }
}
