/*
 * Gathers network-quality JSON samples per stream and turns them into JSONArray reports. Incoming
 * samples go to an UploadStats collector that getNetworkReport and trtcConditions read back.
 * buildReport and conditions instead append the local and remote StreamStats snapshots to a report
 * array that grows until reset, and flushStream moves the remote snapshot there early.
 */
package app.liveroom

import engine.QualityHistory
import app.logging.Logger
import org.json.JSONArray
import org.json.JSONObject

class NetworkQualityReporter {

    class NetworkQuality(private var txQuality: Int = 0, private var rxQuality: Int = 0) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NetworkQuality) return false
            if (txQuality != other.txQuality) {
                return false
            }
            return rxQuality == other.rxQuality
        }

        /**
         * Combines both levels, e.g. tx 2 and rx 3 give 31*2+3 = 65.
         */
        override fun hashCode(): Int {
            return (31 * txQuality + rxQuality)
        }

        override fun toString(): String {
            return "NetWorkQuality(txQuality=$txQuality, rxQuality=$rxQuality)"
        }
    }

    private var reportArray = JSONArray()
    private var localStats = StreamStats()
    private var remoteStats = StreamStats()
    private var qualityCollector = UploadStats()


    /**
     * Stores the sample in the collector's quality list and overwrites its stream id, so the last
     * caller's id keys the whole report.
     */
    fun addLocalStats(streamId: String, jsonObject: JSONObject) {
        qualityCollector.streamId = streamId
        qualityCollector.addQualityData(jsonObject)
    }

    /**
     * Stores the sample in the collector's local_data list, also replacing the collector's stream
     * id.
     */
    fun addRemoteStats(streamId: String, jsonObject: JSONObject) {
        qualityCollector.streamId = streamId
        qualityCollector.addLocalData(jsonObject)
    }

    /**
     * Appends to the same array on each call, so two calls add the local snapshot twice; the
     * remote one is left out once flushStream has reset it.
     */
    fun buildReport(): JSONArray {
        reportArray.put(localStats.toJson())
        if (!remoteStats.isPendingReset) {
            reportArray.put(remoteStats.toJson())
        }

        return reportArray
    }

    fun getNetworkReport(): JSONArray = qualityCollector.toJson()

    /**
     * Each read calls buildReport and so appends again.
     */
    val conditions: JSONArray get() = buildReport()

    val trtcConditions: JSONArray get() = getNetworkReport()


    /**
     * The remote id starts empty and becomes empty again after reset, so an empty streamId also
     * matches.
     */
    fun flushStream(streamId: String) {
        if (streamId == remoteStats.streamId) {
            reportArray.put(remoteStats.toJson())
            remoteStats.reset()
        }
    }

    /**
     * Clears samples and the report but keeps stream ids, quality values, histories and the remote
     * pending flag.
     */
    fun reset() {
        Logger.info("reset network condition tool.")
        localStats.clearSamples()
        remoteStats.clearSamples()
        reportArray = JSONArray()
        qualityCollector.reset()
    }

    companion object

    private inner class UploadStats {
        var streamId = ""

        private var localData = JSONArray()
        private var qualityData = JSONArray()

        fun addLocalData(jsonObject: JSONObject) {
            localData.put(jsonObject)
        }

        fun addQualityData(jsonObject: JSONObject) {
            qualityData.put(jsonObject)
        }

        fun reset() {
            localData = JSONArray()
            qualityData = JSONArray()
        }

        /**
         * Yields a single entry keyed by streamId, e.g.
         * [{"s1":{"local_data":[...],"quality":[...]}}].
         */
        fun toJson(): JSONArray {
            return JSONArray().put(JSONObject().apply {
                put(streamId, JSONObject().apply {
                    put("local_data", localData)
                    put("quality", qualityData)
                })
            })
        }
    }


    private inner class StreamStats {
        var streamId = ""
        var isPendingReset = false
        var statsEnabled = false
        var sampleCount = 0
        var errorCount = 0
        var qualityArray = JSONArray()
        var localDataArray = JSONArray()
        var statsObject = JSONObject()
        var txQuality = NetworkQuality()
        var rxQuality = NetworkQuality()
        var txHistory = QualityHistory()
        var rxHistory = QualityHistory()

        /**
         * Besides clearing samples, this empties the id, renews qualities and histories, and sets
         * isPendingReset so buildReport omits this stream.
         */
        fun reset() {
            streamId = ""
            isPendingReset = true
            clearSamples()
            txQuality = NetworkQuality()
            rxQuality = NetworkQuality()
            txHistory = QualityHistory()
            rxHistory = QualityHistory()
        }

        fun clearSamples() {
            qualityArray = JSONArray()
            localDataArray = JSONArray()
            sampleCount = 0
            errorCount = 0
        }

        /**
         * The stats object is included only when statsEnabled is true.
         */
        fun toJson(): JSONObject = JSONObject().apply {
            put(streamId, JSONObject().apply {
                put("local_data", localDataArray)
                put("quality", qualityArray)
                if (statsEnabled) {
                    put("stats", statsObject)
                }
            })
        }
    }
}
