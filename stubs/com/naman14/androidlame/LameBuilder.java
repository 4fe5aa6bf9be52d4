package com.naman14.androidlame;

/** Stand-in for AndroidLame's encoder settings (see AndroidLame): keeps what the app sets. */
public class LameBuilder {
    public enum Mode { STEREO, JSTEREO, MONO, DEFAULT }

    int inSampleRate;
    int outSampleRate;
    int outChannels;
    int outBitrate;
    int quality;
    Mode mode = Mode.DEFAULT;

    public LameBuilder setInSampleRate(int rate) { inSampleRate = rate; return this; }
    public LameBuilder setOutSampleRate(int rate) { outSampleRate = rate; return this; }
    public LameBuilder setOutChannels(int channels) { outChannels = channels; return this; }
    public LameBuilder setOutBitrate(int bitrate) { outBitrate = bitrate; return this; }
    public LameBuilder setQuality(int quality) { this.quality = quality; return this; }
    public LameBuilder setMode(Mode mode) { this.mode = mode; return this; }

    /**
     * The settings are not handed to the encoder here, whereas AndroidLame's builder configures
     * LAME with them.
     */
    public AndroidLame build() {
        return new AndroidLame();
    }
}
