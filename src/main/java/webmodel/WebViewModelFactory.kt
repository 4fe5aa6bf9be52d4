/*
 * Supplies a web page's view model and its event. create asks the owner's ViewModelProvider using
 * the type string as the key, so one owner gets one instance per type, and that instance survives
 * configuration changes. Only the "purchase" type gets PurchaseViewModel. event maps the type to a
 * new WebEvent on every call.
 */
package webmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.synotor.bluemango.ui.vip.PurchaseViewModel
import com.synotor.bluemango.ui.web.WebViewModel
import com.synotor.bluemango.ui.web.event.ClassroomEvent
import com.synotor.bluemango.ui.web.event.DefaultEvent
import com.synotor.bluemango.ui.web.event.DeviceEvent
import com.synotor.bluemango.ui.web.event.FeedbackEvent
import com.synotor.bluemango.ui.web.event.FundAccountEvent
import com.synotor.bluemango.ui.web.event.NotificationEvent
import com.synotor.bluemango.ui.web.event.PurchaseEvent
import com.synotor.bluemango.ui.web.event.ReportEvent
import com.synotor.bluemango.ui.web.event.StudentEvent
import com.synotor.bluemango.ui.web.event.TeacherEvent
import com.synotor.bluemango.ui.web.event.WebEvent
import com.synotor.bluemango.ui.web.protocol.WebPluginType

/**
 * The web page's view model, kept by its activity or fragment; [event] picks the WebEvent that
 * the page's type (the intent's MIME type, or the tab's fragment type) names.
 */
class WebViewModelFactory(private val owner: ViewModelStoreOwner, private val type: String) {

    /** A purchase page (VIP, recharge, video account) gets the view model that refreshes the user when it closes. */
    fun create(): WebViewModel =
        ViewModelProvider(owner)[type, if (type == "purchase") PurchaseViewModel::class.java else WebViewModel::class.java]

    companion object {
        /**
         * Compares exact type strings. A null or unknown type falls through to a plain
         * DefaultEvent().
         */
        fun event(type: String?): WebEvent = when {
            type == "feedback" -> FeedbackEvent()
            type == "devices" -> DeviceEvent()
            type == "fund_account" -> FundAccountEvent()
            // Any type that starts with intent_type_teacher also gets TeacherEvent, for example
            // "intent_type_teacher_detail". For a null type the safe call gives null, which does
            // not equal true, so the check moves on.
            type == "teacher" || type?.startsWith("intent_type_teacher") == true -> TeacherEvent()
            type == "student" -> StudentEvent()
            type == "accusation" -> ReportEvent()
            // Only the notification and delete_account types pass a plugin type array to their
            // event.
            type == "notification" -> NotificationEvent(arrayOf(WebPluginType.NOTIFICATION))
            type == "delete_account" -> DefaultEvent(arrayOf(WebPluginType.DELETE_ACCOUNT))
            type == "purchase" -> PurchaseEvent()
            type == "classroom" -> ClassroomEvent()
            else -> DefaultEvent()
        }
    }
}
