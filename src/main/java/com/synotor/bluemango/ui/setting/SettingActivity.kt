/*
 * Runs the settings screen. onCreate inflates and binds the layout, caps the width of the settings
 * column and the logout block on wide unrestricted devices, then calls setupViewModel.
 * setupViewModel gets the view model, asks it for client config, fills the views and subscribes to
 * its LiveData. Row and switch taps go through one onClick that dispatches by view id, while the
 * individuation switch reports through onCheckedChanged. The back key and the toolbar home button
 * both return an "isLogin" result to the caller. The lateinit fields are set during onCreate, so
 * nothing may read them before setupViewModel has run.
 */
package com.synotor.bluemango.ui.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.PopupWindowCompat
import androidx.lifecycle.ViewModelProvider
import app.logging.Logger
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.model.LocalDebugConfig
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.network.NetworkCheckManager
import com.synotor.bluemango.databinding.ActivitySettingBinding
import com.synotor.bluemango.ui.about.AboutActivity
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.debug.DebugActivity
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.setting.account.AccountBindActivity
import com.synotor.bluemango.ui.setting.control.ParentControlActivity
import com.synotor.bluemango.ui.setting.control.SetPasswordActivity
import com.synotor.bluemango.ui.setting.languages.LanguagesActivity
import com.synotor.bluemango.ui.setting.liveroom.LiveRoomSettingActivity
import com.synotor.bluemango.ui.setting.storage.StorageManageActivity
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.BlueMangoRoutes
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.UiUtil
import com.bytedance.applog.tracker.ClickTracker
import views.ViewClickBinder

/**
 * The activity is itself the click and checked-change listener, so every registered view lands in
 * onClick or onCheckedChanged below.
 */
class SettingActivity : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private lateinit var binding: ActivitySettingBinding
    private lateinit var mSettingViewModel: SettingViewModel
    /**
     * Loaded in initViews. The API test switch changes this same object and saves it back.
     */
    private lateinit var mLocalDebugConfig: LocalDebugConfig
    /**
     * Set only when the app repository returns a user. The parent control row reads it to choose a
     * screen.
     */
    private lateinit var mCurrentUser: User

    private fun initViews() {
        binding.switchColorBlind.isChecked = mSettingViewModel.isColorBlind()
        binding.switchIndividuation.isChecked = mSettingViewModel.userManager.isIndividuationEnabled
        // The color blind and API test switches are handled here as clicks rather than checked
        // changes, so only user taps act on them, not programmatic setChecked calls.
        ViewClickBinder.setClickListeners(
                this,
                binding.tvNotificationSettings,
                binding.tvDeviceManagement,
                binding.tvLessonSharing,
                binding.tvAccountBound,
                binding.tvLanguages,
                binding.layoutAbout,
                binding.switchUseApiTest,
                binding.tvStorageManage,
                binding.tvParentControl,
                binding.rlColorBlind,
                binding.switchColorBlind,
                binding.tvLogout,
                binding.tvLiveRoomSettings,
                binding.llPaySettings,
                binding.debugText
        )
        binding.switchIndividuation.setOnCheckedChangeListener(this)
        // The pay settings row is hidden here whatever the user or device, though its click branch
        // is still wired.
        binding.llPaySettings.visibility = View.GONE


        // show the api test mode entry when user can use it
        val user = mSettingViewModel.userManager.getCurrentUser()
        // This needs the user manager to return a user, because the !! throws when it is null. The
        // API test row shows only for users allowed to use the proxy.
        binding.flApiTest.visibility =
                if (user!!.allowUseProxy()) View.VISIBLE else View.GONE
        mLocalDebugConfig = mSettingViewModel.userManager.getDebugConfig()
        binding.switchUseApiTest.isChecked = mLocalDebugConfig.isUseApiTest
        // If the repository has no current user, the method returns here, and the version labels
        // and hideViews are skipped.
        mCurrentUser = MainApplication.getInstance().component.appRepository.getCurrentUser()
                ?: return
        Logger.info("proxyUser: " + user.useProxy)
        val versionStr = getString(R.string.my_tabBar_version_prefix, DateUtils.getVersionName())
        binding.versionAboutText.text = versionStr
        binding.tvVersionBottom.text = versionStr
        // This runs last so its GONE settings win over any visibility set earlier or in the
        // layout.
        hideViews()
    }

    private fun observeLiveData() {
        // The emitted value is ignored: every emission on the loading LiveData sends the user to
        // the login flow.
        mSettingViewModel.getLoading().observe(this) { handleLoginRequest(this@SettingActivity) }
        // A null emission would throw on the !!. Only true or false are expected.
        mSettingViewModel.getUpdateRequired().observe(this) { updateRequired -> updateVersionAlert(this@SettingActivity, updateRequired!!) }
    }

    private fun hideViews() {
        // Lesson sharing is the only row here that can stay visible, and only on unrestricted
        // devices. The version alert hidden below can be shown again later by updateVersionAlert.
        binding.llLessonSharing.visibility = if (DeviceUtils.isNotRestricted()) View.VISIBLE else View.GONE
        binding.llParentControl.visibility = View.GONE
        binding.llColorBlindContainer.visibility = View.GONE
        binding.llClockInContainer.visibility = View.GONE
        binding.tvStorageManage.visibility = View.GONE
        binding.llLanguagesContainer.visibility = View.GONE
        binding.llIndividuationContainer.visibility = View.GONE
        binding.tvVersionAlert.visibility = View.GONE
        binding.tvVersionBottom.visibility = View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The result is set before super handles the key, so it is in place when the default back
        // handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setLoginResult()
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setLoginResult() {
        val i = Intent()
        // The result code is always RESULT_OK. The "isLogin" extra carries whether the account is
        // linked, as the view model reports it.
        i.putExtra("isLogin", mSettingViewModel.isAccountLinked())
        setResult(RESULT_OK, i)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Toolbar up works like back: it sets the same result, then finishes explicitly.
            android.R.id.home -> {
                setLoginResult()
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showPracticeSideHint(view: View, id: Int) {
        // The popup is always anchored below colorBlindHintText. The passed view is only marked
        // selected while the popup is open and is cleared on dismiss.
        @SuppressLint("InflateParams")
        val popupView = LayoutInflater.from(this).inflate(R.layout.dialog_practice_side_hint, null, false)
        val sideHintTextView = popupView.findViewById<TextView>(R.id.tv_practice_side_hint)
        sideHintTextView.setText(id)
        // -2 is WRAP_CONTENT for both width and height. The last argument makes the popup
        // focusable, so a touch outside dismisses it.
        val w = PopupWindow(popupView, -2, -2, true)
        w.isOutsideTouchable = true
        w.isTouchable = true
        w.elevation = UiUtil.dpToPx(6f)
        PopupWindowCompat.showAsDropDown(w, binding.colorBlindHintText, 0, 0, Gravity.BOTTOM)
        w.setOnDismissListener { clearSelected(view) }
        view.isSelected = true // 设置需要选中效果
    }


    private fun clearSelected(view: View) {
        view.isSelected = false
    }

    private fun setupViewModel() {
        // Order matters: the view model must exist before initViews reads it, and observeLiveData
        // subscribes only after the views are filled.
        initStatusAndToolbar()
        mSettingViewModel = ViewModelProvider(this).get(SettingViewModel::class.java)
        mSettingViewModel.fetchClientConfig()
        initViews()
        observeLiveData()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Every change is tracked, but only the individuation switch is saved. Other buttons are
        // ignored here.
        ClickTracker.trackCheckedChange(buttonView, isChecked)
        if (buttonView.id == R.id.switch_individuation) {
            mSettingViewModel.userManager.setIndividuationSwitch(isChecked)
            Logger.info("setting individuation enable = $isChecked")
        }
    }

    override fun onClick(view: View?) {
        // The tap is tracked before the rapid-repeat check, so repeated taps are still recorded
        // even when their action is dropped.
        ClickTracker.trackClick(view)
        // Taps judged too close together do nothing at all, including opening the logout dialog.
        if (DateUtils.isNotRapidRepeat()) {
            if (view?.id == R.id.tvNotificationSettings) {
                val intent = Intent(baseContext, WebActivity::class.java)
                // The type is used as a tag for the web screen. No data URI is set with it.
                intent.setType("notification")
                intent.putExtra("url", ServerUrls.getDownloadUrl(this))
                startActivity(intent)
            } else if (view?.id == R.id.tv_account_bound) {
                startActivity(Intent(this, AccountBindActivity::class.java))
            } else if (view?.id == R.id.tvLessonSharing) {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("url", BlueMangoRoutes.getStudentLessonSharingUrl())
                intent.putExtra("title", getString(R.string.lesson_sharing_settings))
                startActivity(intent)
            } else if (view?.id == R.id.tvDeviceManagement) {
                val intent = Intent(this, WebActivity::class.java)
                intent.setType("devices")
                intent.putExtra("title", getString(R.string.my_tabBar_device_manager))
                intent.putExtra("url", ServerUrls.getHomeUrl(this))
                startActivity(intent)
            } else if (view?.id == R.id.tvLanguages) {
                startActivity(Intent(this, LanguagesActivity::class.java))
            } else if (view?.id == R.id.layoutAbout) {
                startActivity(Intent(this, AboutActivity::class.java))
            } else if (view?.id == R.id.rlColorBlind) {
                showPracticeSideHint(binding.rlColorBlind, R.string.feature_show_blind_tips)
            } else if (view?.id == R.id.switchColorBlind) {
                // CompoundButton toggles itself before calling the click listener, so isChecked is
                // already the new state here.
                mSettingViewModel.setColorBlind(binding.switchColorBlind.isChecked)
                if (binding.switchColorBlind.isChecked) {
                    AnalyticsEvents.sendEventDefault(this, "color_blind_enable")
                } else {
                    AnalyticsEvents.sendEventDefault(this, "color_blind_disable")
                }
            } else if (view?.id == R.id.switchUseApiTest) {
                // The shared config object is changed in place, saved, then the network check is
                // restarted so the change applies.
                mLocalDebugConfig.isUseApiTest = binding.switchUseApiTest.isChecked
                mSettingViewModel.userManager.saveDebugConfig(mLocalDebugConfig)
                NetworkCheckManager.startCheck()
            } else if (view?.id == R.id.tvStorageManage) {
                startActivity(Intent(this, StorageManageActivity::class.java))
            } else if (view?.id == R.id.tvParentControl) {
                // A user with parent control already on goes to the password screen. Otherwise the
                // user goes to the parent control setup screen.
                if (mCurrentUser.parentControl) {
                    startActivity(Intent(this, SetPasswordActivity::class.java))
                } else {
                    startActivity(Intent(this, ParentControlActivity::class.java))
                }
            } else if (view?.id == R.id.tvLiveRoomSettings) {
                startActivity(Intent(this, LiveRoomSettingActivity::class.java))
            } else if (view?.id == R.id.ll_pay_settings) {
                val intent = Intent(this, WebActivity::class.java)
                intent.setType("fund_account")
                intent.putExtra("title", getString(R.string.my_tabBar_pay_account_settings))
                // If getTabletFlag returns 1, the API root gets
                // "/fund_account?is_pad=1&platform=android" appended.
                intent.putExtra("url", ServerUrls
                        .getApiRoot() + String.format("/fund_account?is_pad=%d&platform=android", ScreenHelper.getTabletFlag()))
                startActivity(intent)
            } else if (view?.id == R.id.tvDebug) {
                startActivity(Intent(this, DebugActivity::class.java))
            } else if (view?.id == R.id.tvLogout) {
                // Logout happens only on confirmation. The cancel button has no listener and just
                // closes the dialog.
                AlertDialog.Builder(this)
                        .setMessage(R.string.logout_alert_message)
                        .setPositiveButton(R.string.alert_default_ok) { _, _ -> mSettingViewModel.logOut() }
                        .setNegativeButton(R.string.alert_default_cancel, null)
                        .show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(inflateContent(R.layout.activity_setting))
        // The binding is attached to the base class content child, not to the whole window, so the
        // base toolbar stays outside it.
        binding = ActivitySettingBinding.bind(contentChild)
        // 600dp smallest width is the tablet threshold. Phones and restricted devices keep the
        // layout's own constraints.
        if (DeviceUtils.isNotRestricted() && resources.configuration.smallestScreenWidthDp >= 600) {
            // limit the content width for tablets, by modifying the constraints of views in code
            binding.settingLayout?.let { view ->
                val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
                // Spread at 100 percent fills the constraints up to the max width. At density 2.0
                // the caps come to 996 px for the settings block and 932 px for logout.
                layoutParams.matchConstraintDefaultWidth = ConstraintSet.MATCH_CONSTRAINT_SPREAD
                layoutParams.matchConstraintPercentWidth = 1f
                layoutParams.matchConstraintMaxWidth = (498 * resources.displayMetrics.density).toInt()
                view.layoutParams = layoutParams
            }
            binding.llLogout.let { view ->
                val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.matchConstraintDefaultWidth = ConstraintSet.MATCH_CONSTRAINT_SPREAD
                layoutParams.matchConstraintPercentWidth = 1f
                layoutParams.matchConstraintMaxWidth = (466 * resources.displayMetrics.density).toInt()
                view.layoutParams = layoutParams
            }
        }
        // The view model is set up only after the binding exists, because initViews writes to it
        // straight away.
        setupViewModel()
    }

    /**
     * These helpers take the activity as a parameter and reach its private binding and view model
     * through it.
     */
    companion object {
        // Sends the user to the login flow, or to the guest prompt for a guest session
        private fun handleLoginRequest(activity: SettingActivity) {
            // A guest session gets the guest prompt. Any other session starts login in a new task
            // with the current task cleared.
            if (GuestLoginGate.isGuestSession()) {
                GuestLoginGate.promptLogin(activity, activity.mSettingViewModel.userManager)
            } else {
                val intent = Intent(activity, LoginMasterActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
            }
        }

        private fun updateVersionAlert(activity: SettingActivity, updateRequired: Boolean) {
            // This is the only place the version alert can become visible again after hideViews.
            activity.binding.tvVersionAlert.visibility = if (updateRequired) View.VISIBLE else View.GONE
        }
    }
}
