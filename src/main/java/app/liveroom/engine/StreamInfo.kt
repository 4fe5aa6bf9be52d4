package app.liveroom.engine

/**
 * Every field defaults to an empty string, never null. There is no equals override, so instances
 * compare by identity.
 */
class StreamInfo {
	private var userId: String = ""
	private var username: String = ""
	private var streamId: String = ""
	private var extraInfo: String = ""

	fun getExtraInfo(): String = extraInfo

	fun getStreamId(): String = streamId

	fun getUserId(): String = userId

	// username 默认置空
	fun getUsername(): String = username

	fun setExtraInfo(extraInfo: String) { this.extraInfo = extraInfo }

	fun setStreamId(streamId: String) { this.streamId = streamId }

	fun setUserId(userId: String) { this.userId = userId }

	fun setUsername(username: String) { this.username = username }

	override fun toString(): String {
		return "StreamInfo(userId='$userId', username='$username', streamId='$streamId', extraInfo='$extraInfo')"
	}

	/**
	 * The empty companion allows extension functions declared on StreamInfo.Companion.
	 */
	companion object
}
