package com.tencent.cos.xml;

/**
 * Stand-in for Tencent COS's service config (the COS SDK is cloud storage that can't be had here;
 * see CosXmlSimpleService). Keeps the region, host and scheme the app sets.
 */
public class CosXmlServiceConfig {
    final String region;
    final String host;
    final boolean https;

    private CosXmlServiceConfig(Builder builder) {
        region = builder.region;
        host = builder.host;
        https = builder.https;
    }

    public String getRegion() {
        return region;
    }

    public static class Builder {
        private String region;
        private String host;
        private boolean https;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        /**
         * Ignores its argument; in the COS SDK this turns on the SDK's debug logging.
         */
        public Builder setDebuggable(boolean debuggable) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
