/*
 * Shows the signed-in user's masked phone number and WeChat binding state, and lets the user bind
 * or unbind WeChat or start account deletion. The view model does the work and this activity
 * renders its results. A local flag mirrors which WeChat state is drawn so the single button knows
 * whether to unbind or start authorization. An Rx stream of WeChat info repaints that state, and
 * two coroutine collectors handle bind or unbind results and the deletion check. onCreate assigns
 * the view binding before setupViews uses it, and the collectors start after that.
 */
package com.synotor.bluemango.ui.setting.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ActivityAccountBindBinding
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.view.dialog.QrCodeDialog
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.ServerUrls
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.logging.Logger
import org.json.JSONObject
import com.bytedance.applog.tracker.ClickTracker
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.android.schedulers.AndroidSchedulers

class AccountBindActivity : BaseActivity() {

    override val viewModel: AccountBindViewModel by viewModels()

    private lateinit var binding: ActivityAccountBindBinding


    /**
     * Mirrors the state last drawn by showBoundWechat or showUnbound; the click handler reads it
     * to choose between unbinding and starting authorization.
     */
    private val isWechatBound = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = inflateContent(R.layout.activity_account_bind)
        setContentView(root)
        // The view binding is attached to the container view inside the inflated root, not to the
        // root itself.
        binding = ActivityAccountBindBinding.bind(root.findViewById(com.synotor.bluemango.android.R.id.container))
        setupViews()
        startCollectors()
    }

    protected fun setupViews() {
        initStatusAndToolbar()
        // A missing user or mobile becomes an empty string before masking.
        val phone = viewModel.userManager.getCurrentUser()?.mobile.orEmpty()
        binding.phoneNumText.text = AccountBindViewModel.maskMobile(phone)

        binding.wechatBoundText.setOnClickListener {
            ClickTracker.trackClick(it)
            if (isWechatBound.get()) {
                viewModel.unbindWechat()
            } else {
                viewModel.startWechatAuth()
            }
        }
        // The first state drawn comes from the view model's current answer; observeWechatInfo then
        // repaints it when its stream emits.
        if (viewModel.isWechatBound()) {
            showBoundWechat(viewModel.getWechatNickname())
        } else {
            showUnbound()
        }
        observeWechatInfo()

        binding.accountSecurityLayout.setOnClickListener {
            ClickTracker.trackClick(it)
            viewModel.checkAccountDeletable()
        }

        // 隐藏微信账号区域
        binding.groupWechatAccount.visibility = View.GONE
    }

    private fun observeWechatInfo() {
        // Each call opens a new subscription that AutoDispose ends at ON_DESTROY. Inside the
        // success callback the name binding is the emitted string, not the view binding. An empty
        // string means unbound. Anything else is parsed as JSON and its nickname field shown,
        // which optString turns into an empty string when the field is absent.
        viewModel.observeWechatName()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<String>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({ binding ->
                Logger.info("$TAG getMyInfo success, wechat bound = $binding")
                if (binding.isNotEmpty()) {
                    val nickname = JSONObject(binding).optString("nickname")
                    showBoundWechat(nickname)
                } else {
                    showUnbound()
                }
            }, {
                Logger.error("$TAG getMyInfo error = ${it.message}")
            })
    }

    /** 微信已绑定：显示昵称和"解除绑定"按钮 */
    private fun showBoundWechat(nickname: String) {
        isWechatBound.set(true)
        binding.wechatLogoIcon.alpha = 1f
        binding.wechatTitleText.alpha = 1f
        binding.tvThirdWechatName.visibility = View.VISIBLE
        binding.tvThirdWechatName.text = nickname
        binding.wechatBoundText.text = getString(R.string.account_bind_action_unbind)
        binding.wechatBoundText.setTextColor(getColor(R.color.color_login_text_gery))
        binding.wechatBoundText.setBackgroundResource(R.drawable.bg_rectangle_radius_grey_14)
    }

    /** 微信未绑定：隐藏昵称，显示"绑定"按钮 */
    private fun showUnbound() {
        isWechatBound.set(false)
        // Icon and title are dimmed to 0.22 alpha while unbound; showBoundWechat sets them back to
        // 1.
        binding.wechatLogoIcon.alpha = 0.22f
        binding.wechatTitleText.alpha = 0.22f
        binding.tvThirdWechatName.visibility = View.GONE
        binding.tvThirdWechatName.text = ""
        binding.wechatBoundText.text = getString(R.string.account_bind_action_bind)
        binding.wechatBoundText.setTextColor(getColor(R.color.color1000White))
        binding.wechatBoundText.setBackgroundResource(R.drawable.bg_rectangle_radius_blue_14)
    }

    private fun startCollectors() {
        lifecycleScope.launchWhenCreated {
            viewModel.uiEvents.collect { rs ->
                if (rs is AccountBindViewModel.UiResult.Loading) {
                    showProgress("")
                } else {
                    hideLoading()
                }
                when (rs) {
                    is AccountBindViewModel.UiResult.BindSuccess -> {
                        observeWechatInfo()
                        showToast(getString(R.string.account_bind_toast_bind_success))
                    }

                    is AccountBindViewModel.UiResult.UnbindSuccess -> {
                        observeWechatInfo()
                        showToast(getString(R.string.account_bind_toast_unbind_success))
                    }

                    is AccountBindViewModel.UiResult.Failure -> showToast(rs.errorMsg)
                    is AccountBindViewModel.UiResult.FailureRes -> showErrorRes(rs.errMsgRes)
                    is AccountBindViewModel.UiResult.Loading -> Unit
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            viewModel.deleteEvents.collect { r ->
                when (r) {
                    is AccountBindViewModel.DeleteCheckResult.Deletable -> {
                        Logger.info("account delete user uuid = ${r.userUuid}")
                        // A deletable account opens WebActivity with type delete_account and the
                        // URL taken from ServerUrls.getAppIconUrl.
                        val intent = Intent(this@AccountBindActivity, WebActivity::class.java)
                        intent.type = "delete_account"
                        intent.putExtra("url", ServerUrls.getAppIconUrl(this@AccountBindActivity))
                        startActivity(intent)
                    }

                    is AccountBindViewModel.DeleteCheckResult.UnDeletable -> {
                        // Known reason codes map to specific hints. Any other reason falls back to
                        // the teacher-property title, and the dialog is shown either way.
                        val hint = when (r.reason) {
                            "CONTACT_US_TO_PROCESS_ASSET" -> getString(R.string.account_delete_process_asset)
                            "CONTACT_US_TO_REMOVE_ASSISTANT" -> getString(R.string.account_delete_remove_assistant)
                            "CONTACT_US_TO_REMOVE_AUTH" -> getString(R.string.account_delete_remove_auth)
                            "CONTACT_US_TO_CHANGE_TEAM_OWNER" -> getString(R.string.account_delete_change_team_owner)
                            else -> getString(R.string.account_delete_teacher_property_title)
                        }
                        Logger.info("account delete failed reason = ${r.reason}, hint = $hint")
                        QrCodeDialog.showAccountDeleteDialog(
                            this@AccountBindActivity,
                            viewModel.userManager,
                            hint
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Prefix for the log lines written by the WeChat info callbacks.
         */
        private const val TAG = "AccountBoundActivity"
    }
}
