package tracking

import com.synotor.bluemango.data.network.model.LoginRequest
import com.synotor.bluemango.ui.BaseApplication
import com.synotor.bluemango.util.stats.volcengine.VipOrderResultEventParam
import com.synotor.bluemango.util.stats.volcengine.VolcElementEventParam
import com.synotor.bluemango.util.stats.volcengine.VolcPageViewParam
import com.synotor.bluemango.util.stats.volcengine.VolcResultEventParam
import com.synotor.bluemango.util.stats.volcengine.VolcUserProfile

/*
 * The Volcengine events the app reports, each a new param with its name and fixed fields; callers
 * fill in the rest and hand it to VolcEventHelper.
 */

private const val ELEMENT_CLICK = "element_click"

private fun click(name: String, type: String, page: String) = VolcElementEventParam(ELEMENT_CLICK, name, type, name, page)

/** The VIP order result; updateOrderDetails fills it in. */
object EventParamFactory {
    fun create() = VipOrderResultEventParam("vipOrder_result")
}

/** The VIP purchase page view; its page entry is the promote text. */
object PromoteEventFactory {
    fun create() = VolcPageViewParam("page_view", "VIP 购买页")
}

object VipPageEvents {
    fun newElementParam() = click("purchase_button", "button", "VIP 购买页")
}

object TrackEvents {
    fun loginPhoneClick() = click("login_phone", "button", "login_select")
}

/** The "send code" button of the login pages. */
object DispatcherHolder {
    val dispatcher: VolcElementEventParam get() = click("send_code", "button", "login")
    val instance get() = this
    fun get() = dispatcher
}

object BottomTabElementParams {
    private fun tab(name: String) = click(name, "tab", "main")
    fun classroom() = tab("classroom")
    fun clockIn() = tab("clockIn")
    fun discovery() = tab("discovery")
    fun message() = tab("message")
    fun practice() = tab("practice")
    fun together() = tab("student_group")
    fun me() = tab("me")
}

object ResultEventParams {
    fun instrumentSwitch() = VolcResultEventParam("instrument_switch_result", "instrument_switch")
    fun tutorialVideo() = VolcResultEventParam("video_play_result", "tutorial_video")
}

/** The parent-control code request, reported when it fails. */
object ReporterConfig {
    fun getConfig() = VolcResultEventParam("send_code_result", "parent_control")
}

object SmsCodeEvents {
    fun bindSendCode() = VolcResultEventParam("send_code_result", "bind")
    fun loginSendCode() = VolcResultEventParam("send_code_result", "login")
}

/** Register, login and bind results: status, type and reason are set by the caller. */
object LoginResultEvents {
    fun registerResult() = VolcResultEventParam("register_result", "register")
    fun loginResult() = VolcResultEventParam("login_result", "login")
    fun bindResult() = VolcResultEventParam("bind_result", "bind")

    object ReportTypes {
        fun displayName(reportType: String) = when (reportType) {
            LoginRequest.REPORT_LOGIN_TYPE_EMAIL -> "邮箱"
            LoginRequest.REPORT_LOGIN_TYPE_ONE_STEP -> "一键登录"
            LoginRequest.REPORT_LOGIN_TYPE_MOBILE -> "短信验证码"
            LoginRequest.REPORT_LOGIN_TYPE_WECHAT -> "微信"
            LoginRequest.REPORT_LOGIN_TYPE_FACEBOOK -> "Facebook"
            else -> reportType
        }
    }
}

object VolcUserProfiles {
    /** Before login: the chosen instrument only. */
    fun current() = VolcUserProfile.create(BaseApplication.currentInstrument, null, null)
}
