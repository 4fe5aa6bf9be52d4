/*
 * Controls hangup handling, its type reset, echo-cancel setting and disposal.
 */
package app.liveroom

interface HangupController {
    fun resetHangupType()

    fun isEchoCancelEnabled(): Boolean

    fun setEchoCancel(enable: Boolean)

    fun onHangup(isShowEndToast: Boolean, isActive: Boolean)

    fun dispose()
}
