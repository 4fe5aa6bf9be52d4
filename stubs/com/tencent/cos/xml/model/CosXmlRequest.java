package com.tencent.cos.xml.model;

/** Stand-in for a COS request (see com.tencent.cos.xml.CosXmlSimpleService): method, bucket, key and the URL it goes to. */
public class CosXmlRequest {
    protected final String bucket;
    protected final String cosPath;
    private String method = "GET";
    private String requestURL;

    public CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }
}
