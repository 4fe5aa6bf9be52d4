/*
 * Decides what a hangup event means: in the normal type it reports a finished hangup, and after an
 * echo-cancel change it reports the switch instead. The echo-cancel flag is loaded from the
 * current user's device setting on a background executor, once at construction and again on
 * dispose.
 */
package app.liveroom

import android.content.Context
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.AppTaskExecutor
import app.liveroom.engine.VideoChatManager
import app.logging.Logger

class HangupStrategy(
    private val context: Context,
    private val hangupCallback: HangupCallback
) :
    HangupController {
    private var hangupType: String = "hangup_normal"
    private var echoCancelEnabled: Boolean = false

    private val appStateStore = VideoChatManager.getInstance()

    private var hangupRunnable: Runnable? = Runnable {
        val user = MainApplication.getInstance().component.repository.user
        // With no stored user the flag keeps its previous value, false at first.
        if (user != null) {
            echoCancelEnabled = user.enableDeviceAec()
            Logger.info("HangupStrategy, enableDeviceAec = $echoCancelEnabled")
        }
    }


    init {
        AppTaskExecutor.getInstance().submit(hangupRunnable!!)
    }

    override fun onHangup(
        isShowEndToast: Boolean,
        isActive: Boolean
    ) {
        Logger.info("on hangup event, current type = $hangupType, isShowEndToast = $isShowEndToast, isActive = $isActive")
        when (hangupType) {
            "hangup_normal" -> hangupCallback.onHangupFinished(isShowEndToast, isActive)

            "hangup_switch_echo_cancel" -> {
                hangupCallback.onEchoCancelSwitched()
            }
        }
    }

    /**
     * The switch type persists, so later onHangup calls keep routing to onEchoCancelSwitched until
     * resetHangupType is called.
     */
    override fun setEchoCancel(enable: Boolean) {
        this.echoCancelEnabled = enable
        hangupType = "hangup_switch_echo_cancel"
        onHangup(false, false)
    }

    override fun isEchoCancelEnabled(): Boolean {
        return echoCancelEnabled
    }

    override fun resetHangupType() {
        this.hangupType = "hangup_normal"
    }

    /**
     * Reruns the user lookup, so a value set through setEchoCancel is replaced by the stored user
     * setting whenever a user exists.
     */
    override fun dispose() {
        AppTaskExecutor.getInstance().execute(hangupRunnable)
    }

    companion object

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class HangupParam
}
