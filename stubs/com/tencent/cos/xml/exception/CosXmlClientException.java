package com.tencent.cos.xml.exception;

/** Stand-in for COS's client-side failure (see com.tencent.cos.xml.CosXmlSimpleService): no connection, no file. */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(Throwable cause) {
        super(cause);
    }
}
