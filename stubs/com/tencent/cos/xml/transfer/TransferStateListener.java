package com.tencent.cos.xml.transfer;

/** Stand-in for COS's transfer state listener (see com.tencent.cos.xml.CosXmlSimpleService). */
public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
