package com.tencent.cos.xml.exception;

/** Stand-in for COS's server-side failure (see com.tencent.cos.xml.CosXmlSimpleService): the HTTP status. */
public class CosXmlServiceException extends Exception {
    private final int statusCode;

    public CosXmlServiceException(int statusCode) {
        super("COS answered " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
