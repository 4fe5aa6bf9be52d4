package com.tencent.cos.xml.transfer;

/**
 * Stand-in for COS's transfer config (see com.tencent.cos.xml.CosXmlSimpleService): files larger
 * than the slice size go up in slices under an upload id, so a failed upload can resume.
 */
public class TransferConfig {
    final long sliceSize;

    private TransferConfig(long sliceSize) {
        this.sliceSize = sliceSize;
    }

    public static class Builder {
        private long sliceSize = 1024 * 1024;

        public Builder setSliceSize(long sliceSize) {
            this.sliceSize = sliceSize;
            return this;
        }

        public TransferConfig build() {
            return new TransferConfig(sliceSize);
        }
    }
}
