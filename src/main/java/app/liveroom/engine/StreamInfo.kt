/*
 * Mutable description of one stream; every field starts as an empty string.
 */
package app.liveroom.engine

class StreamInfo {
	var userId: String = ""
	// username 默认置空
	var username: String = ""
	var streamId: String = ""
	var extraInfo: String = ""

	override fun toString(): String {
		return "StreamInfo(userId='$userId', username='$username', streamId='$streamId', extraInfo='$extraInfo')"
	}

	/**
	 * An empty companion lets extension functions be declared on StreamInfo.Companion.
	 */
	companion object
}
