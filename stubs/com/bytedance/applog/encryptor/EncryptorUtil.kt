/*
 * Stand-in for the AppLog SDK's EncryptorUtil (see com.bytedance.applog.AppLog): the stand-in
 * sends nothing, so there is nothing to encrypt; the bytes are handed back as they are.
 */
package com.bytedance.applog.encryptor

object EncryptorUtil {
    /**
     * Returns the first size bytes unencrypted, zero-padded when size exceeds data, where the SDK
     * returns encrypted bytes.
     */
    @JvmStatic
    fun encrypt(data: ByteArray, size: Int): ByteArray = data.copyOf(size)
}
