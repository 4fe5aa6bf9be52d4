/*
 * A one-method callback that reports the final stream quality level and the push state. Around it
 * sit a closed level scale, aliases that name the levels on the SDK's network quality scale, and a
 * value wrapper that pairs a stream id with its raw SDK quality and unified level.
 */
package app.liveroom.engine

/**
 * 视频流调整请求和状态回调
 */
fun interface StreamCallbacks {

	// 最终被调节后的流质量等级 回调。
	fun applyQuality(level: QualityLevel, streamState: StreamState)

	// 推流状态
	sealed class StreamState {
		// Stopped is the only push state defined.
		object Stopped : StreamState()
	}

	// 回调时的 质量等级定义
	sealed class QualityLevel(val value: Int) {

		object Off : QualityLevel(0)
		object Low : QualityLevel(1)
		object Medium : QualityLevel(2)
		object Standard : QualityLevel(3)
		object High : QualityLevel(4)
		object Ultra : QualityLevel(5)
		/**
		 * Int.MAX_VALUE makes Original rank above every other level when values are compared.
		 */
		object Original : QualityLevel(Int.MAX_VALUE)

		/** The same levels under the names of the SDK's network quality scale (1 = Excellent ... 6 = Down). */
		companion object {
			/**
			 * Each alias getter returns the same singleton object, so aliases compare identical to
			 * their targets, e.g. Good === Low.
			 */
			val Excellent: QualityLevel get() = Off
			val Good: QualityLevel get() = Low
			val Poor: QualityLevel get() = Medium
			val Bad: QualityLevel get() = Standard
			val Vbad: QualityLevel get() = High
			val Down: QualityLevel get() = Ultra
			/**
			 * Down and Disconnected both resolve to Ultra, so they cannot be told apart from the
			 * level alone.
			 */
			val Disconnected: QualityLevel get() = Ultra
		}
	}

	/**
	 * 网络质量值 和 质量等级 的包装类
	 */
	class NetworkQualityWrapper(private var streamId: String, private val sdkQuality: Int, private val unifyQuality: QualityLevel) {
		/**
		 * Each value is exposed twice: getValue and quality, getStreamId and userId (which returns
		 * the stream id), getUnifyQuality and level.
		 */
		fun getValue(): Int = sdkQuality
		fun getStreamId(): String = streamId
		fun getUnifyQuality(): QualityLevel = unifyQuality
		val userId: String get() = streamId
		val quality: Int get() = sdkQuality
		val level: QualityLevel get() = unifyQuality

		/**
		 * Equality covers all three fields; the level objects are singletons, so identity
		 * comparison suffices there.
		 */
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is NetworkQualityWrapper) return false

			if (streamId != other.streamId) return false
			if (sdkQuality != other.sdkQuality) return false
			if (unifyQuality != other.unifyQuality) return false

			return true
		}

		override fun hashCode(): Int {
			var result = streamId.hashCode()
			result = 31 * result + sdkQuality
			result = 31 * result + unifyQuality.hashCode()
			return result
		}

		override fun toString(): String {
			return "NetWorkQualityWrapper(streamId=$streamId, sdkQuality=$sdkQuality, unifyQuality=$unifyQuality)"
		}

	}

}
