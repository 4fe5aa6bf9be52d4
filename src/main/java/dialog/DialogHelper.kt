package dialog

import android.app.Activity
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.view.dialog.NewDefaultDialog

/**
 * The live room's notice that the echo cancellation of the class's devices is being reset.
 */
object DialogHelper {

    fun showDialog(activity: Activity) {
        NewDefaultDialog(activity).apply {
            setMessage(R.string.video_call_reset_aec_message)
            withPositiveButton(activity.getString(R.string.common_alert_ok)) { dismissDialog() }
        }.show()
    }
}
