/*
 * Shows the login choice screen with a looping background video and a split slogan, and hands
 * phone login to the host activity. That host must be a LoginMasterActivity, because every
 * navigation step casts to it. The LoginViewModel is shared with the activity. onCreateView
 * inflates the binding and runs onViewReady at once. onResume starts the video and the fade-in,
 * onStop pauses the player, and onDestroyView releases it and drops the binding. Each dialog
 * override switches the host to master login before the base class shows its dialog.
 */
package com.synotor.bluemango.ui.login.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import tracking.TrackEvents
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.FragmentLoginSelectBinding
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.debug.DebugActivity
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.login.LoginViewModel
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.VolcEventHelper
import dagger.hilt.android.AndroidEntryPoint
import app.logging.Logger
import com.bytedance.applog.tracker.ClickTracker

@AndroidEntryPoint
class LoginSelectFragment : Hilt_LoginSelectFragment(), View.OnClickListener {

    private val loginViewModel by activityViewModels<LoginViewModel>()

    private var _binding: FragmentLoginSelectBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, since _binding is only non-null
     * in between.
     */
    private val binding get() = _binding!!

    override val viewModel: LoginViewModel get() = loginViewModel

    private fun showMasterLogin() {
        (requireActivity() as LoginMasterActivity).showMasterLogin()
    }

    private fun startFadeInAnimation() {
        val alphaAnimation = AlphaAnimation(0f, 1f).apply {
            // Lasts 3000 ms, and fillAfter keeps the layout fully opaque afterwards; onResume
            // restarts the animation from transparent every time.
            duration = 3000L
            fillAfter = true
        }
        binding.signUpInBackLayout.startAnimation(alphaAnimation)
    }

    private fun startVideoPlayback() {
        binding.videoView.player?.play()
        binding.videoView.setBackgroundColor(Color.TRANSPARENT)
    }

    private fun showLoginWarning(loginWarningContent: String) {
        (requireActivity() as LoginMasterActivity).openPhoneLogin(loginWarningContent)
    }

    /**
     * The host switches to master login first, so the base dialog appears over that screen rather
     * than over this one.
     */
    override fun showTooManyDevicesDialog(token: String) {
        showMasterLogin()
        super.showTooManyDevicesDialog(token)
    }

    override fun showAlertDialog() {
        showMasterLogin()
        super.showAlertDialog()
    }

    override fun onViewReady(view: View) {
        ScreenHelper.setImmersiveMode(requireActivity())

        binding.loginPhoneText.setOnClickListener(this)
        binding.sloganText.setOnClickListener(this)
        // For "A\nB\nC" the title gets "A" and the sub text "B\nC". With a one-line slogan,
        // reduceIndexed returns the first item unchanged, so both texts show the same line.
        val sloganList = getString(R.string.app_slogan).split("\n")
        binding.sloganText.text = sloganList.first()
        // every line after the first, joined again by line breaks
        binding.sloganSubText.text = sloganList.reduceIndexed { i, acc, item ->
            if (i == 1) item else acc + "\n" + item
        }

        binding.btnDebugSetting.isVisible = false
        binding.btnDebugSetting.setOnClickListener(::openDebugSettings)
        // A non-empty warning passed in the arguments opens phone login straight away, while a
        // missing or empty one is ignored.
        arguments?.getString("LOGIN_WARNING_CONTENT").orEmpty().takeIf { it.isNotEmpty() }?.let {
            showLoginWarning(it)
        }
    }

    override fun onClick(v: View) {
        ClickTracker.onViewClick(v)
        // ClickTracker sees every click, but the rest only runs when isNotRapidRepeat returns true
        // and the view id is btn_login_phone.
        if (!DateUtils.isNotRapidRepeat() || v.id != R.id.btn_login_phone) return
        VolcEventHelper.trackClick(TrackEvents.loginPhoneClick(), v)
        (requireActivity() as LoginMasterActivity).onPhoneLoginClick()
        // The auto-login flag picks between one-step login and the phone login screen.
        val isOneStepLoginReady = viewModel.userManager.isAutoLoginEnabled.also {
            Logger.log("BaseLoginFragment: one step login ready = $it for Robin")
        }

        if (isOneStepLoginReady) {
            (requireActivity() as LoginMasterActivity).startOneStepLogin()
        } else {
            // An empty warning opens phone login without any warning text.
            showLoginWarning("")
        }
    }

    private fun openDebugSettings(v: View) {
        ClickTracker.onViewClick(v)
        startActivity(Intent(requireContext(), DebugActivity::class.java))
    }

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned view itself.
        _binding = FragmentLoginSelectBinding.inflate(inflater, container, false)
        val v = binding.root
        // Listeners and texts are set up before the view is returned, so they are in place before
        // onViewCreated.
        onViewReady(v)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Restores a normal status bar after the immersive mode that onViewReady applied.
        ScreenHelper.applyStatusBarStyle(requireActivity() as BaseActivity, R.color.color1000White)
        binding.signUpInBackLayout.clearAnimation()
        binding.videoView.player?.release()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // A null player gives null here, not false, so it skips playback and only clears the
        // background.
        if (binding.videoView.player?.isPlaying == false) {
            binding.videoView.background =
                AppCompatResources.getDrawable(requireContext(), R.drawable.bg_video_view)
            startVideoPlayback()
        } else {
            binding.videoView.setBackgroundColor(Color.TRANSPARENT)
        }
        startFadeInAnimation()
    }

    override fun onStop() {
        super.onStop()
        // Pausing here pairs with the play call in onResume.
        binding.videoView.player?.pause()
    }

    override fun showLimitAccountDialog(mobiles: Array<String>) {
        showMasterLogin()
        super.showLimitAccountDialog(mobiles)
    }
}
