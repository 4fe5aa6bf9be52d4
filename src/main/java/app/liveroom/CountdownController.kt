/*
 * Drives a countdown: forwards ticks and seconds, and reports whether it is active.
 */
package app.liveroom

interface CountdownController {
    fun tick(duration: Long)
    fun onTimeUpdate(second: Long)
    fun isActive(): Boolean
}
