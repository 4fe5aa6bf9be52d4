package com.tencent.cos.xml;

import android.content.Context;
import com.tencent.qcloud.core.auth.StaticCredentialProvider;

/**
 * Stand-in for Tencent COS's service (cloud storage that can't be had here). Objects live in the
 * backend stand-in's object store (stubs/backend, path /cos/<bucket>/<key>), at the address the
 * setting "cos.endpoint" names (the backend stand-in sets it to itself when it starts in this
 * process), or at the host the config names, over plain HTTP; the credential's session token goes
 * with each request.
 */
public class CosXmlSimpleService {
    final CosXmlServiceConfig config;
    final StaticCredentialProvider credentialProvider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, StaticCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config) {
        this(context, config, null);
    }

    /** The object's address. */
    public String objectUrl(String bucket, String key) {
        // Ignores the region and the https flag, always using http; the COS SDK builds the address
        // from bucket, region and that flag.
        String origin = config.host != null ? "http://" + config.host
                : System.getProperty("cos.endpoint");
        return origin + "/cos/" + bucket + "/" + (key.startsWith("/") ? key.substring(1) : key);
    }

    public String sessionToken() {
        return credentialProvider == null ? null : credentialProvider.credentials.sessionToken;
    }
}
