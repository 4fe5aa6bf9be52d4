package com.tencent.cos.xml.crypto;

/** Stand-in for COS object metadata (see com.tencent.cos.xml.CosXmlSimpleService): its content type. */
public class ObjectMetadata {
    private String contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
