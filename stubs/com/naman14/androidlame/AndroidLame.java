package com.naman14.androidlame;

/**
 * Stand-in for AndroidLame, the LAME MP3 encoder binding (native, served only from JitPack): a
 * plain stand-in that writes the 16-bit PCM samples it is given unencoded (little-endian, as far
 * as the output buffer holds them); its flush, like LAME's, gives one final frame: 1152 samples of
 * silence.
 */
public class AndroidLame {
    /**
     * The right channel is ignored and only left samples are written, whereas LAME encodes both
     * channels into MP3 frames.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        return write(left, samples, mp3buf);
    }

    public int encodeBufferInterLeaved(short[] pcm, int samplesPerChannel, byte[] mp3buf) {
        return write(pcm, samplesPerChannel * 2, mp3buf);
    }

    public int flush(byte[] mp3buf) {
        return write(new short[1152], 1152, mp3buf);
    }

    public void close() {
    }

    private static int write(short[] pcm, int count, byte[] out) {
        int n = Math.min(Math.min(count, pcm.length), out.length / 2);
        for (int i = 0; i < n; i++) {
            out[2 * i] = (byte) pcm[i];
            out[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return n * 2;
    }
}
