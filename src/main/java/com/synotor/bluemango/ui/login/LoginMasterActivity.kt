/*
 * Hosts the login steps as fragments in a single container and reacts to what the login view
 * models report. The activity's own LoginViewModel, and the model of every BaseLoginFragment
 * created later, all go through observeLogin. A finished login, an error, a blacklist warning or a
 * pending phone binding is therefore handled here, whichever step raised it. The activity also
 * counts verification-code requests in a ten-minute window, which the steps drive through
 * lastSendTime and read through the isCodeLimit methods.
 */
package com.synotor.bluemango.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.model.LoginType
import com.synotor.bluemango.databinding.ActivityLoginMasterBinding
import com.synotor.bluemango.ui.base.BaseFragment
import com.synotor.bluemango.ui.login.fragment.BaseLoginFragment
import com.synotor.bluemango.ui.login.fragment.LoginPresenter
import com.synotor.bluemango.ui.login.fragment.LoginSelectFragment
import com.synotor.bluemango.ui.login.fragment.auth.AuthPhoneFragment
import com.synotor.bluemango.ui.view.dialog.BlackListDialog
import kotlinx.coroutines.flow.merge
import com.synotor.bluemango.ui.login.fragment.phoneLogin.PhoneLoginFragment
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.onboarding.OnboardingQuestionnaireActivity
import com.synotor.bluemango.util.SubjectHolder
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.uber.autodispose.android.lifecycle.autoDispose
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import app.logging.Logger

/**
 * 登录页：承载登录各步骤的 Fragment，先显示 LoginSelectFragment。
 *
 * Started by Splash, MainActivity, an expired session (LOGIN_WARNING_CONTENT) and the guest gate
 * (guest_optional_login, guest_return_route). A finished login opens the main screen.
 */
@AndroidEntryPoint
class LoginMasterActivity : Hilt_LoginMasterActivity(), LoginContract.LoginView {

    /**
     * Attached in onCreate and detached in onDestroy.
     */
    @Inject
    lateinit var presenter: LoginPresenterImpl

    override val viewModel: LoginViewModel by viewModels()

    private lateinit var binding: ActivityLoginMasterBinding
    private lateinit var oneStepLoginManager: OneStepLoginManager

    /** Time of the last code request; 0 means none yet. */
    var lastSendTime: Long = 0L
        set(value) {
            // The first code of a window opens it; each code counts towards its limit.
            if (codeAttempts == 0) codeWindowStart = value
            // If five codes are sent within the window, the first sets codeWindowStart and the
            // fifth brings codeAttempts to 5 = CODE_LIMIT. isCodeLimitReached then stays true
            // until ten minutes after the first code.
            codeAttempts++
            field = value
        }
    /**
     * Only resetCodeAttempts sets this back to 0, and only after the window has passed. Until then
     * it keeps growing past CODE_LIMIT.
     */
    private var codeAttempts = 0
    private var codeWindowStart = 0L

    /** The login step on show, shaken when a login fails. */
    val choosePhase: View
        get() = binding.fragmentContainer

    /** The error popup's anchor: the current login step's view. */
    val codeLogin: View?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container)?.view

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(inflateContent(R.layout.activity_login_master))
        binding = ActivityLoginMasterBinding.bind(contentChild)
        oneStepLoginManager = OneStepLoginManager(this, ProgressBar(this))
        // A guest may leave the optional login and go back where they were.
        binding.guestClose.isVisible = intent.getBooleanExtra("guest_optional_login", false)
        binding.guestClose.setOnClickListener { finish() }
        // The login screen is up: the presenter may report this device at first open.
        presenter.dataManager.isAppReady = true
        presenter.attachView(this)
        // Only on first creation. After recreation, the fragment manager restores the step on show
        // and its back stack, and another replace would throw them away.
        if (savedInstanceState == null) {
            val selectFragment = LoginSelectFragment().apply {
                arguments = Bundle().apply {
                    putString("LOGIN_WARNING_CONTENT", intent.getStringExtra("LOGIN_WARNING_CONTENT"))
                }
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, selectFragment)
                .commit()
        }
        // The activity's own model is observed first; step models are added as their fragments are
        // created.
        observeLogin(viewModel.repository)
        // Phone login and phone binding send their requests through view models of their own:
        // what those requests end in shows here as well.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                // A step whose model is this activity's own is skipped, since that model is
                // already observed and would report each event twice. The false passed below
                // limits this to fragments of this activity's manager, not nested child fragments.
                val stepModel = (f as? BaseLoginFragment)?.viewModel
                if (stepModel != null && stepModel !== viewModel) observeLogin(stepModel.repository)
            }
        }, false)
        // WeChat answers through WXEntryActivity; its auth result goes on to the login.
        SubjectHolder.weChatRespSubject
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this, Lifecycle.Event.ON_DESTROY)
            .subscribe { respIntent ->
                val bundle = respIntent.getBundleExtra("resp") ?: return@subscribe
                // The step on show sent the request, and only its model knows the request's state.
                val step = supportFragmentManager.findFragmentById(R.id.fragment_container) as? BaseLoginFragment
                (step?.viewModel ?: viewModel).onWechatAuthResponse(SendAuth.Resp().apply { fromBundle(bundle) })
            }
    }

    /**
     * A login finished by these events opens the main screen; their errors and messages show on
     * this screen; a WeChat account without a phone goes on to bind one.
     */
    private fun observeLogin(loginEvents: LoginPresenter) {
        // The collector is suspended while the lifecycle is below CREATED and cancelled on
        // destroy. Only true finishes the login; false and null are ignored.
        lifecycleScope.launchWhenCreated {
            loginEvents.userName.collect { loggedIn ->
                if (loggedIn == true) onLoggedIn()
            }
        }
        lifecycleScope.launchWhenCreated {
            // Error and retry events both carry string resource ids and are shown the same way.
            merge(loginEvents.getErrorResEvents(), loginEvents.getRetryEvents()).collect { showLoginError(getString(it)) }
        }
        lifecycleScope.launchWhenCreated {
            loginEvents.getToastEvents().collect { showLoginError(it) }
        }
        lifecycleScope.launchWhenCreated {
            loginEvents.getWarningEvents().collect { event ->
                if (event is LoginPresenter.LoginEvent.BlackList) {
                    // Only the blacklist warning is shown; other warning events are ignored.
                    BlackListDialog(this@LoginMasterActivity).showWithMessage(event.errorMsg)
                }
            }
        }
        // This one waits for STARTED, so the binding step is never committed while the activity is
        // stopped, when a fragment transaction would fail with state loss.
        lifecycleScope.launchWhenStarted {
            loginEvents.getPendingEvents().collect { showFragment(AuthPhoneFragment.newInstance(it)) }
        }
    }

    /** A login error shows on the login step on show (the code step under its boxes), else here. */
    private fun showLoginError(message: String) {
        val step = supportFragmentManager.findFragmentById(R.id.fragment_container) as? BaseFragment
        // Falls back to the activity's own onError when the container holds no BaseFragment.
        if (step != null) step.onError(message) else onError(message)
    }

    private fun onLoggedIn() {
        Logger.info("LoginMasterActivity login finished, open main")
        // The guest return route is handed to the gate, and is null when the extra is absent.
        GuestLoginGate.openMainActivity(this, intent.getStringExtra("guest_return_route"))
        // A new student the server asks about answers the questionnaire over the main screen.
        if (viewModel.repository.consumeShowQuestionnaire()) {
            startActivity(Intent(this, OnboardingQuestionnaireActivity::class.java))
        }
        // Finishing removes the login screen, so Back from the main screen does not return to it.
        finish()
    }

    // The login steps open device management from this activity; its answer goes to the step on
    // show, which retries the login held back by the device limit.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.fragment_container)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Detached before super so the presenter stops calling this view while it is being torn
        // down.
        presenter.detachView()
        super.onDestroy()
    }

    /** Back to the first login step. */
    fun showMasterLogin() {
        // A null name with INCLUSIVE empties the whole back stack. That leaves the select step
        // that onCreate added without a back-stack entry.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun openPhoneLogin(loginWarningContent: String) {
        showFragment(PhoneLoginFragment.newInstance(loginWarningContent))
    }

    fun onPhoneLoginClick() {
        viewModel.loginType.value = LoginType.Mobile
    }

    fun startOneStepLogin() {
        oneStepLoginManager.startOneStepLogin()
    }

    fun showFragment(fragment: Fragment) {
        // Each step goes on the back stack, so Back returns to the previous step and
        // showMasterLogin can pop them all.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun showLoading(isLoading: Boolean) {
        if (isLoading) showProgress("") else hideLoading()
    }

    /** A window of code requests is open. */
    fun isCodeLimitCounting(): Boolean = codeAttempts > 0

    /** CODE_LIMIT codes were requested within the open window. */
    fun isCodeLimitReached(): Boolean =
        codeAttempts >= CODE_LIMIT && System.currentTimeMillis() - codeWindowStart < CODE_WINDOW_MS

    /** Clears the count once its window has passed. */
    fun resetCodeAttempts() {
        // With the window opened at t = 0, a call at 9 minutes does nothing. At 10 minutes or
        // later, the count goes to 0, and the next lastSendTime opens a new window.
        if (System.currentTimeMillis() - codeWindowStart >= CODE_WINDOW_MS) codeAttempts = 0
    }

    companion object {
        /**
         * Together with the window below, this allows five codes per 600000 ms.
         */
        private const val CODE_LIMIT = 5
        private const val CODE_WINDOW_MS = 10 * 60 * 1000L
    }
}
