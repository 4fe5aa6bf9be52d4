package com.tencent.cos.xml.transfer;

/** Stand-in for COS's transfer states (see com.tencent.cos.xml.CosXmlSimpleService). */
public enum TransferState {
    /**
     * Lacks the SDK's PAUSED state, as these tasks cannot pause.
     */
    WAITING, IN_PROGRESS, COMPLETED, FAILED, CANCELED
}
