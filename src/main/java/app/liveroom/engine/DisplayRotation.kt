/*
 * A single listener slot: setting onChange replaces the previous listener, and changes arriving
 * while it is null are dropped. Example: toOrientation(3) gives 270.
 */
package app.liveroom.engine

/**
 * The display's rotation as the live-room engine takes it. BaseActivity reports each configuration
 * change here; VideoChatManager receives it through its display-change entry (setVolume).
 */
object DisplayRotation {
    /** Set by VideoChatManager when it is created. */
    var onChange: ((Int) -> Unit)? = null

    /** Surface.ROTATION_0..ROTATION_270 as degrees, the orientation OrientationConverter writes. */
    fun toOrientation(rotation: Int): Int = rotation * 90

    fun changed(orientation: Int) {
        onChange?.invoke(orientation)
    }
}
