/*
 * Example: the bytes 0x01 0x00 decode to the sample 1, and five bytes give two samples.
 */
package audio

import java.nio.ByteBuffer
import java.nio.ByteOrder

object PcmDecoder {
    /**
     * 16-bit little-endian PCM bytes to samples; an odd last byte is dropped.
     */
    fun decode(bytes: ByteArray): ShortArray {
        val samples = ShortArray(bytes.size / 2)
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
        return samples
    }
}
