/*
 * Puts a phone-input layout into a view stub, fills the login view model and the phone field from
 * the last saved login input, and lets a click go on to the view model only once the privacy icon
 * is selected. The other members all read bindingPhone, which initUi assigns. initListeners picks
 * a nation code, derives a phone code from it, and copies the saved password into both
 * codeLiveData and the phone field. It also enables tvSendPhoneCode when the number's length looks
 * complete. hideLoading enables that view again, and showMessageWithIcon disables it.
 */
package com.synotor.bluemango.ui.login.fragment.phoneLogin

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.viewModels
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.LayoutPhoneLoginInputBinding
import com.synotor.bluemango.ui.login.LoginViewModel
import com.synotor.bluemango.util.DateUtils
import dagger.hilt.android.AndroidEntryPoint
import com.bytedance.applog.tracker.ClickTracker

/**
 * 手机短信登陆
 */
@AndroidEntryPoint
class PhoneLoginFragment : Hilt_PhoneLoginFragment() {

    /**
     * The owner producer returns this fragment, so the LoginViewModel is scoped to the fragment
     * and not to its activity.
     */
    override val viewModel: LoginViewModel by viewModels({ this })

    companion object {
        // The warning text is stored in the arguments under the key LOGIN_WARNING_CONTENT, so it
        // is kept when the system recreates the fragment.
        fun newInstance(
            loginWarningContent: String = ""
        ): PhoneLoginFragment {
            val fragment = PhoneLoginFragment()
            val bundle = Bundle()
            bundle.putString("LOGIN_WARNING_CONTENT", loginWarningContent)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initUi() {
        binding.loginInputStub.layoutResource = R.layout.layout_phone_login_input
        bindingPhone = LayoutPhoneLoginInputBinding.bind(binding.loginInputStub.inflate())
    }

    override fun initListeners() {

        val login = viewModel.userManager.getLastLoginInput()
        nationCodes = resources.getStringArray(R.array.login_spinner_regions)
        viewModel.toastLiveData.value =
            if (TextUtils.isEmpty(login.smsCode)) nationCodes[0] else matchNationCode(login.smsCode)
        // The non-null assertion holds because toastLiveData was set on the line above.
        viewModel.uiStateLiveData.value = DateUtils.getInternationalPhoneCode(viewModel.toastLiveData.value!!)
        viewModel.codeLiveData.value = login.password
        viewModel.sendLiveData.value = login.account
        bindingPhone.etPhone.setText(login.password)
        if (viewModel.uiStateLiveData.value?.equals("86") == true) {
            // A length of 13 is an 11-digit number that already holds two spaces.
            if (bindingPhone.etPhone.text?.length == 13) {
                bindingPhone.tvSendPhoneCode.isEnabled = true
            }
            // A bare 11-digit number gets a space inserted at 3 and then at 8, so "13812345678"
            // becomes "138 12345678" and then "138 1234 5678".
            if (bindingPhone.etPhone.text?.length == 11) {
                val stringBuilder = StringBuilder(bindingPhone.etPhone.text.toString())
                stringBuilder.insert(3, ' ')
                stringBuilder.insert(8, ' ')
                bindingPhone.etPhone.setText(stringBuilder.toString())
                bindingPhone.tvSendPhoneCode.isEnabled =
                    true
            }
        } else {
            // For other codes an empty field leaves tvSendPhoneCode unchanged, and any non-empty
            // text enables it.
            if (bindingPhone.etPhone.text?.length == 0) {
                return
            }
            bindingPhone.tvSendPhoneCode.isEnabled = true
        }
    }

    override fun initData() {
        bindingPhone.ivLoginWechat.setOnClickListener(::onSubmitClick)
    }

    private fun onSubmitClick(view: View) {
        ClickTracker.trackClick(view)
        if (!bindingPhone.ivPrivacy.isSelected) {
            shakeAndShowError(bindingPhone.privacyContainer, bindingPhone.ivPrivacy)
            return
        }
        submitLogin()
    }

    private fun submitLogin() {
        viewModel.loginWithWechat()
    }

    override fun hideLoading() {
        super.hideLoading()
        bindingPhone.tvSendPhoneCode.isEnabled = true
    }

    override fun showMessageWithIcon(message: String?, icon: Drawable?) {
        bindingPhone.tvSendPhoneCode.isEnabled = false
        super.showMessageWithIcon(message, icon)
    }

}
