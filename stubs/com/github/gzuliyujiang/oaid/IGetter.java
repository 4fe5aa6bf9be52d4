package com.github.gzuliyujiang.oaid;

/**
 * Stand-in for the Android_CN_OAID library's IGetter (not served on Maven Central): the callback
 * that receives the device's OAID or the reason there is none.
 */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
