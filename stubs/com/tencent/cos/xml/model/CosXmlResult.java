package com.tencent.cos.xml.model;

/** Stand-in for a COS result (see com.tencent.cos.xml.CosXmlSimpleService): the HTTP status and the object's address. */
public class CosXmlResult {
    public final int httpCode;
    public final String accessUrl;

    public CosXmlResult(int httpCode, String accessUrl) {
        this.httpCode = httpCode;
        this.accessUrl = accessUrl;
    }
}
