package app.io

import java.io.ByteArrayOutputStream

/** Gives access to the internal buffer without copying it. */
private class ExposedBufferByteArrayOutputStream(
    size: Int
) : ByteArrayOutputStream(size) {
    /**
     * The backing array may be longer than size(); only the first size() bytes are valid.
     */
    val buffer: ByteArray get() = buf
}
