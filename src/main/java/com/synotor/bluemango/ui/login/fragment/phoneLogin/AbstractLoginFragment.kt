/*
 * Drives the shared login screen for phone and email sign-in. It inflates the layout, wires the
 * region picker, the privacy agreement and the send-code button, then hands off to
 * CodeCheckFragment. Subclasses supply the input layout through bindingPhone and the three init
 * hooks, which onViewReady calls once the view exists. State lives in the view model's LiveData:
 * toastLiveData holds the selected region, uiStateLiveData its phone code, codeLiveData the typed
 * phone text and sendLiveData the email read by onPreLogin. The send-code throttle and attempt
 * limits are kept on the host LoginMasterActivity, so they carry across fragments.
 */
package com.synotor.bluemango.ui.login.fragment.phoneLogin

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import app.logging.Logger

import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.network.model.LoginType
import com.synotor.bluemango.databinding.FragmentPhoneLoginBinding
import com.synotor.bluemango.databinding.LayoutPhoneLoginInputBinding
import com.synotor.bluemango.ui.debug.DebugActivity
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.login.fragment.BaseLoginFragment
import com.synotor.bluemango.ui.login.fragment.codeCheck.CodeCheckFragment
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.view.NationCodePickerWindow
import com.synotor.bluemango.ui.view.dialog.BlackListDialog
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.NetworkUtils
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.VolcEventHelper
import com.synotor.bluemango.util.DateUtils

import tracking.DispatcherHolder
import com.bytedance.applog.tracker.ClickTracker

import java.lang.ref.WeakReference

/**
 * Covers the deprecated Html.fromHtml(String) and Resources.getColor(int) calls used below.
 */
@Suppress("DEPRECATION")
abstract class AbstractLoginFragment : BaseLoginFragment(), View.OnClickListener {

    private var _binding: FragmentPhoneLoginBinding? = null

    lateinit var nationCodes: Array<String>

    /**
     * Valid only between onCreateView and onDestroyView. Outside that window the !! throws.
     */
    val binding get() = _binding!!

    /**
     * Built lazily on the first region click, so nationCodes must already be assigned and
     * toastLiveData must hold a non-null region by then. The region passed in is the picker's
     * initial selection.
     */
    private val nationCodePicker: NationCodePickerWindow by lazy {
        NationCodePickerWindow(requireContext(),
            mutableListOf(*nationCodes),
            viewModel.toastLiveData.value!!,
            object : NationCodePickerWindow.ItemViewClickListener {
                override fun onItemClick(
                    view: View,
                    region: String
                ) {
                    // Updating both LiveData values makes the observers in observeViewModelFlows
                    // refresh the region label, the "+code" label and etPhone.nationCode.
                    viewModel.toastLiveData.value = region
                    viewModel.uiStateLiveData.value = DateUtils.getInternationalPhoneCode(region)
                    nationCodePicker.dismiss()
                }
            }).apply {
            setOnDismissListener {
                toggleKeyboard()
            }
        }
    }

    private val isAgreementChecked
        get() = bindingPhone.ivPrivacy.isSelected

    inner class PrivacyLinkSpan(
        weakReference: WeakReference<AbstractLoginFragment>,
        private val url: String
    ) : ClickableSpan() {

        /**
         * The reference is resolved once, when the span is built. If it was already cleared then,
         * clicks do nothing and styling is skipped.
         */
        private val fragment = weakReference.get()

        override fun onClick(widget: View) {
            fragment?.openWebPage(url)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // When the fragment is gone this returns early, leaving the default link colour and
            // underline in place.
            ds.color = fragment?.resources?.getColor(R.color.colorPrimary) ?: return
            ds.isUnderlineText = false
        }
    }

    abstract fun initUi()

    abstract fun initListeners()

    abstract fun initData()

    /**
     * Must be assigned by a subclass in initUi or initData, because setupPrivacyLinks and the rest
     * of onViewReady read it.
     */
    lateinit var bindingPhone: LayoutPhoneLoginInputBinding

    open fun setupPrivacyLinks() {
        val privacyLink = getString(R.string.login_page_privacy_link)
        val serviceLink = getString(R.string.login_page_service_link)
        val format = String.format(
            getString(R.string.about_page_privacy_text_lian), privacyLink, serviceLink
        )
        val rootPrivacyHint = getString(R.string.login_page_read_and_agree_hint, format)
        val spannableString = SpannableString(rootPrivacyHint)
        // Both link texts must occur in the formatted hint. If one is missing, indexOf gives -1,
        // the span start is negative and setSpan throws. Only the first occurrence of each link is
        // linked.
        val privacyLinkStart =
            rootPrivacyHint.indexOf(privacyLink)
        val privacyLinkEnd = privacyLinkStart + privacyLink.length
        val serviceLinkStart =
            rootPrivacyHint.indexOf(serviceLink)
        val serviceLinkEnd = serviceLinkStart + serviceLink.length
        val privacyUrl =
            String.format(ServerUrls.getPrivacyPolicyUrl(), DateUtils.getChannel())
        val termsUrl =
            String.format(ServerUrls.getTermsOfServiceUrl(), DateUtils.getChannel())
        spannableString.setSpan(
            PrivacyLinkSpan(WeakReference(this), privacyUrl),
            privacyLinkStart, privacyLinkEnd,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            PrivacyLinkSpan(WeakReference(this), termsUrl),
            serviceLinkStart, serviceLinkEnd,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        bindingPhone.run {
            tvPrivacyLink.text = spannableString
            // Without LinkMovementMethod the ClickableSpans would be drawn but would never receive
            // clicks.
            tvPrivacyLink.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onViewReady(view: View) {
        // This order matters: the init hooks set up bindingPhone and data before the links and
        // listeners that use them.
        initUi()
        initData()
        setupPrivacyLinks()
        initListeners()
        binding.includePhoneLoginHeader.run {
            tvLoginSlogan.text =
                Html.fromHtml(getString(R.string.login_app_title, getString(R.string.app_real_name)))
            ivClosePhoneLogin.setOnClickListener(this@AbstractLoginFragment)
            if (GuestLoginGate.isGuestSession()) {
                ivClosePhoneLogin.visibility = View.INVISIBLE
            }
            // Pushes the close button below the status bar. This only works when the parent gives
            // margin layout params; otherwise the offset is just logged.
            ivClosePhoneLogin.apply {
                val params = layoutParams
                if (params is ViewGroup.MarginLayoutParams) {
                    params.topMargin = ScreenHelper.getStatusBarHeight()
                    layoutParams = params
                } else {
                    Logger.info("$params is not MarginLayoutParams")
                }
            }
        }
        binding.btnDebugSetting.visibility = View.GONE
        binding.btnDebugSetting.setOnClickListener { v ->
            ClickTracker.trackClick(v)
            startActivity(Intent(requireContext(), DebugActivity::class.java))
        }
        bindingPhone.run {
            llThirdLoginParent.visibility = View.GONE
            privacyContainer.visibility = View.VISIBLE
            tvRegion.setOnClickListener(this@AbstractLoginFragment)
            tvSendPhoneCode.setOnClickListener(this@AbstractLoginFragment)
            ivPrivacy.setOnClickListener(this@AbstractLoginFragment)
            // For a China mobile number the button enables only at exactly 13 characters; for any
            // other number, any non-empty text enables it. Every change is mirrored into
            // codeLiveData.
            etPhone.setTextChangedCallback {
                if (etPhone.isChinaMobile) {
                    tvSendPhoneCode.isEnabled = it.length == 13
                } else {
                    tvSendPhoneCode.isEnabled = it.isNotEmpty()
                }
                viewModel.codeLiveData.value = it
            }
            etPhone.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(etPhone.text)) {
                    tvSendPhoneCode.performClick()
                    return@setOnEditorActionListener true
                }
                false
            }
        }

        val showWarningContent = arguments?.getString("LOGIN_WARNING_CONTENT")
        if (!showWarningContent.isNullOrEmpty()) {
            BlackListDialog(requireActivity()).showWithMessage(showWarningContent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The super view is discarded; this fragment's own binding becomes the root.
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentPhoneLoginBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady(view)
    }

    override fun observeViewModelFlows() {
        super.observeViewModelFlows()
        viewModel.toastLiveData.observe(viewLifecycleOwner) {
            // Only the part that DateUtils.extractParenthesized returns for the region is shown on
            // the label.
            bindingPhone.tvRegion.text = DateUtils.extractParenthesized(it)
        }
        viewModel.uiStateLiveData.observe(viewLifecycleOwner) {
            bindingPhone.tvNationCode.text = "+$it"
            // A null phone code would throw here, so uiStateLiveData must never be set to null
            // while the view is observed.
            bindingPhone.etPhone.nationCode = it!!
        }
    }

    fun closeLoginPage() {
        (requireActivity() as LoginMasterActivity).finish()
    }

    fun openWebPage(url: String) {
        val intent = Intent(requireActivity(), WebActivity::class.java)
        intent.type = "privacy"
        intent.putExtra("url", url)
        intent.putExtra("show_intent_title", false)
        startActivity(intent)
    }

    /**
     * Copies the current LiveData values into the user manager's lastLoginInput, stores it, then
     * shows CodeCheckFragment. Email goes to the email instance; every other type, including null,
     * goes to the mobile one.
     */
    override fun onPreLogin() {
        val loginType = viewModel.loginType.value
        val emailStr = viewModel.sendLiveData.value
        val phoneNum = viewModel.codeLiveData.value
        val regionCode = viewModel.toastLiveData.value
        val nationCode = viewModel.uiStateLiveData.value
        val input = viewModel.userManager.lastLoginInput
        loginType?.let { input.loginType = it }
        when (loginType) {
            LoginType.Mobile -> {
                // For nation code "86" the raw etPhone text is stored; for other codes the value
                // from codeLiveData is used.
                if (nationCode == "86") {
                    input.password = bindingPhone.etPhone.text.toString()
                } else {
                    input.password = phoneNum!!
                }
                input.smsCode = regionCode!!
            }
            LoginType.Email -> {
                input.account = emailStr!!
            }
            else -> {
                Logger.error("BaseLoginFragment: login type unknown.")
            }
        }
        viewModel.userManager.setLastLoginInput(input)

        val nextFragment = when (loginType) {
            LoginType.Email -> {
                CodeCheckFragment.newEmailInstance(loginType, emailStr)
            }
            else -> {
                CodeCheckFragment.newMobileInstance(loginType, phoneNum, nationCode)
            }
        }
        Logger.info("BaseLoginFragment: enterCode check, phoneNum = $phoneNum, regionCode = $regionCode, nationCode = $nationCode, email = $emailStr, loginType = $loginType")
        (requireActivity() as LoginMasterActivity).showFragment(nextFragment)
    }

    override fun onClick(v: View) {
        ClickTracker.trackClick(v)
        when (v.id) {
            R.id.iv_close_phone_login -> {
                closeLoginPage()
            }

            // canGoBack() can end handling first. An unchecked agreement then shakes the privacy
            // row instead of sending.
            R.id.tvSendPhoneCode -> {
                VolcEventHelper.sendClick(DispatcherHolder.dispatcher, v)

                if (canGoBack()) return
                if (!isAgreementChecked) {
                    shakeAndShowError(bindingPhone.privacyContainer, bindingPhone.ivPrivacy)
                    return
                }
                sendVerificationCode()
            }

            R.id.iv_privacy -> {
                // Toggles the selected state that isAgreementChecked reads.
                bindingPhone.ivPrivacy.isSelected = !bindingPhone.ivPrivacy.isSelected
            }

            R.id.tvRegion -> {
                nationCodePicker.show()
            }
        }
    }

    /**
     * Logs the analytics event, then passes four checks before calling sendSmsCode: throttle,
     * connectivity, attempt limit, and non-null inputs. All four LiveData values are dereferenced
     * with !!, so each must be set whatever the login type.
     */
    fun sendVerificationCode() {
        when (viewModel.loginType.value) {
            LoginType.Mobile -> {
                AnalyticsEvents.instance.sendEventDefault(
                    requireContext(),
                    "login_auth_send_mobile"
                )
            }
            LoginType.Email -> {
                AnalyticsEvents.instance.sendEventDefault(
                    requireContext(),
                    "login_auth_send_email"
                )
            }
            else -> {
                Logger.error("BaseLoginFragment: send code clicked login type unknown.")
            }
        }
        val currentTime = System.currentTimeMillis()
        val masterActivity = requireActivity() as LoginMasterActivity
        // Throttle: with lastSendTime at 10_000 ms, a tap at 10_800 (800 ms later) is ignored. A
        // tap at 11_001 (1_001 ms later) goes through. A zero lastSendTime means nothing has been
        // sent yet.
        if (masterActivity.lastSendTime != 0L && currentTime -
            masterActivity.lastSendTime <= 1000L
        ) {
            return
        }
        if (!NetworkUtils.isConnected()) {
            hideKeyboardOnUiThread()
            onError(R.string.network_not_connected_warning)
            return
        }
        val needsPinVerify = masterActivity.isCodeLimitCounting()
        val isPinLimitReached = masterActivity.isCodeLimitReached()
        // If a limit window is running and already full, the send is refused. If the window is not
        // yet full, the attempt counter is reset before sending.
        if (needsPinVerify) {
            if (isPinLimitReached) {
                showErrorRes(R.string.pinCode_limit_alert)
                return
            }
            masterActivity.resetCodeAttempts()
        }
        // The time is recorded only after all checks pass, so refused taps do not restart the
        // throttle window.
        masterActivity.lastSendTime = currentTime
        viewModel.sendSmsCode(viewModel.loginType.value!!,
            viewModel.codeLiveData.value!!,
            viewModel.uiStateLiveData.value!!,
            viewModel.sendLiveData.value!!)
    }

    /**
     * Scans nationCodes in order and returns the first entry whose phone code from
     * DateUtils.getInternationalPhoneCode equals that of lastSelectRegion. If no entry matches, or
     * the list is empty, the input comes back unchanged.
     */
    fun matchNationCode(lastSelectRegion: String): String {
        val lastINP = DateUtils.getInternationalPhoneCode(lastSelectRegion)
        for (code in nationCodes) {
            val inp = DateUtils.getInternationalPhoneCode(code)
            if (inp == lastINP) {
                return code
            }
        }
        return lastSelectRegion
    }


}
