/*
 * Notified when a hangup finishes or echo cancellation is switched.
 */
package app.liveroom

interface HangupCallback {
    fun onHangupFinished(isShowEndToast: Boolean, isActive: Boolean)

    fun onEchoCancelSwitched()
}
