package com.tencent.cos.xml.listener;

/** Stand-in for COS's progress listener (see com.tencent.cos.xml.CosXmlSimpleService). */
public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
