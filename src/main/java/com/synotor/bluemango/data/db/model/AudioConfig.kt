/*
 * Holds mutable audio settings with defaults: low quality, 44100 Hz sample rate, one channel,
 * three retries, a pieceDuration of 10000 and DELETE_SUCCEED caching.
 */
package com.synotor.bluemango.data.db.model

class AudioConfig {
    var audioQuality: AudioQuality = AudioQuality.LOW
    var sampleRate: Int = 44100
    var channels: Int = AUDIO_CHANNEL
    var maxRetryTimes = AUDIO_RETRY_TIMES
    var pieceDuration = 10000
    var cacheType: AudioCacheType = AudioCacheType.DELETE_SUCCEED

    companion object {
        const val AUDIO_CHANNEL = 1
        const val AUDIO_RETRY_TIMES = 3
    }
}
