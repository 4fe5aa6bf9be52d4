/*
 * Renders the account tab and keeps it in step with the cached user. On each resume it reads the
 * user from the presenter and picks one of four states: guest, reload placeholder (no user or role
 * mismatch), teacher entries, or family/student assets. It then recomputes the entry badges and
 * the combined dot shown on MainActivity. Most entry views share one debounced onClick, which
 * sends guests to a login prompt and otherwise opens web pages or activities; request codes 2, 3
 * and 4 come back through onActivityResult as presenter refreshes. The binding exists only between
 * onCreateView and onDestroyView, and lazily created badges are re-bound to each new binding by
 * replaying stored runnables.
 */
package com.synotor.bluemango.ui.me

import app.account.RoleMatcher
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.badge.SubjectInfoGate
import io.reactivex.Observable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.databinding.FragmentMeBinding
import com.synotor.bluemango.databinding.LayoutMeAssetStudentBinding
import com.synotor.bluemango.databinding.LayoutMeAssetTeacherBinding
import com.synotor.bluemango.databinding.LayoutMeVipBluemangoBinding
import com.synotor.bluemango.resource.WebResourceManager
import com.synotor.bluemango.ui.feedback.FeedbackActivity
import com.synotor.bluemango.ui.main.MainActivity
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import com.synotor.bluemango.ui.onboarding.GuestReviewConfig
import com.synotor.bluemango.ui.qrlogin.QrLoginScannerActivity
import com.synotor.bluemango.ui.setting.SettingActivity
import com.synotor.bluemango.ui.vip.BlueMangoVipActivity
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.BlueMangoRoutes
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.GradeLabels
import com.synotor.bluemango.util.FileUtils
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.UiUtil
import com.synotor.bluemango.util.getColor
import com.synotor.bluemango.util.getDrawable
import com.synotor.bluemango.util.tint
import dagger.hilt.android.AndroidEntryPoint
import app.logging.Logger
import io.reactivex.schedulers.Schedulers
import java.io.File
import q.rorbin.badgeview.QBadgeView
import com.bytedance.applog.tracker.ClickTracker

/**
 * Acts as the presenter's MeContract.View2 (showUser, showUpdateHint) and as the single click
 * listener for nearly every entry view registered in onViewReady.
 */
@AndroidEntryPoint
class MeFragment : Hilt_MeFragment(), MeContract.View2, View.OnClickListener {

    companion object {

    }

    /**
     * Glide listener for one avatar request. It keeps the GuestLoginGate counter read when the
     * request was built, the avatar url used as the cache key, and the fragment so the cache write
     * can be tied to the presenter's disposables.
     */
    private class AvatarLoadListener(
        private val requestCounter: Long,
        private val avatarUrl: String,
        private val fragment: MeFragment,
    ) : RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            // Only logs the failure; the fragment is not otherwise told about it.
            Logger.error("load user avatar in MeFragment failed")
            // Returning false lets Glide carry on with its normal failure handling on the target,
            // so the placeholder or error drawable still applies.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            // If the counter changed after the request started, returning true marks the result as
            // handled. Glide then does not set the drawable on the ImageView and no cache file is
            // written, so an avatar from the earlier session never appears.
            if (requestCounter != GuestLoginGate.counter) {
                return true
            }
            // Writes a local copy only when none exists for this url. The write runs on the io
            // scheduler, and its disposable goes to the presenter so it can be disposed together
            // with the presenter.
            if (!FileUtils.hasImageFile(avatarUrl)) {
                Observable.just(avatarUrl)
                    .observeOn(Schedulers.io())
                    .subscribe { path -> saveAvatarCache(resource, path) }
                    .also { fragment.mPresenter.addDisposable(it) }
            }
            // False lets Glide deliver the drawable to the ImageView as usual; caching happens
            // alongside the display.
            return false
        }

        private fun saveAvatarCache(drawable: Drawable, path: String) {
            // Converts the drawable to a bitmap first, because the save helper takes a bitmap, and
            // stores it under the image directory using the avatar url as the path argument.
            FileUtils.saveBitmapToImageDir(
                UiUtil.drawableToBitmap(drawable),
                path,
                90
            )
        }
    }

    /**
     * Must be set before onViewReady runs, since that method calls attachView on it. refreshData
     * checks isInitialized, but most other methods read it directly and would throw if it were
     * unset.
     */
    lateinit var mPresenter: MePresenter

    /**
     * Backing field for the view binding. It is non-null only from onCreateView until the end of
     * onDestroyView.
     */
    private var _binding: FragmentMeBinding? = null
    /**
     * Throws NullPointerException when read outside the view lifetime, so callbacks that can
     * arrive late must run only while the view exists.
     */
    private val binding: FragmentMeBinding
        get() = _binding!!

    /**
     * These three sub-bindings point into the current binding and are reassigned in every
     * onViewReady, so they follow view recreation.
     */
    private lateinit var assetBindingTeacher: LayoutMeAssetTeacherBinding
    private lateinit var assetBindingStudent: LayoutMeAssetStudentBinding
    private lateinit var vipBluemangoBinding: LayoutMeVipBluemangoBinding

    /**
     * Records a QR login request that arrived while the fragment was not resumed. onResume
     * consumes it once.
     */
    private var pendingQrLogin = false
    /**
     * Combined dot state for the tab, pushed to MainActivity by notifyMainRedPoint.
     */
    private var hasRedPoint = false
    /**
     * Last value passed to showUpdateHint. refreshRedPoints and showReloadState reuse it so the
     * settings dot survives a rebinding.
     */
    private var redPointEnabled = false

    /**
     * Evaluated once when the fragment is constructed; every branch between teacher and family
     * behaviour reads this value.
     */
    private val isTeacherMode: Boolean = DeviceUtils.isRestricted()
    /**
     * Holds one re-bind runnable per badge that has been created. onCreateView replays them so
     * badges follow the new anchor views; the list is empty until a badge is first accessed.
     */
    private val pendingBadgeUpdates = arrayListOf<Runnable>()
    /**
     * Looked up from the application component on every access rather than stored.
     */
    private val repository: WebResourceManager
        get() = MainApplication.getInstance().component.resourceManager

    /**
     * Lazy per fragment instance, so after view recreation the same QBadgeView is kept. The lambda
     * reads binding again so the replayed runnable targets the new tvFeedback.
     */
    private val feedbackBadge: QBadgeView by lazy {
        createBadge(binding.tvFeedback) { binding.tvFeedback }
    }
    private val settingsBadge: QBadgeView by lazy {
        createBadge(binding.tvSettings) { binding.tvSettings }
    }
    private val joinBadge: QBadgeView by lazy {
        createBadge(binding.tvJoin) { binding.tvJoin }
    }

    /**
     * Does nothing before the presenter is set or once the view is gone. In teacher mode the
     * reload is delegated to MainActivity's presenter, and silently skipped if the host is another
     * activity.
     */
    fun refreshData() {
        if (!::mPresenter.isInitialized || view == null) return
        if (isTeacherMode) {
            // 教师端：委托给 MainPresenter 刷新用户数据
            (activity as? MainActivity)?.presenter?.refreshUserInfo()
        } else {
            mPresenter.fetchUserInfo()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady(view)
        // 非教师模式下，资源变化时刷新课程订单入口
        if (!isTeacherMode) {
            // Keyed by this fragment so onDestroyView can unregister it. The orders entry depends
            // on a downloaded resource file, so its visibility is recomputed whenever the
            // resources are rebuilt.
            repository.registerRebuild(this) { refreshOrdersVisibility() }
        }
    }

    override fun onDestroyView() {
        if (!isTeacherMode) {
            // Unregisters before the binding is cleared, so a later rebuild callback cannot reach
            // refreshOrdersVisibility with a null binding.
            repository.unregisterRebuild(this)
        }
        // Tells the presenter the view is going away before super and before the binding is
        // dropped.
        mPresenter.onDestroy()
        super.onDestroyView()
        Logger.debug("--->>> will set binding null")
        // Cleared last, so any teardown above can still touch the views.
        _binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment manager attaches the returned root.
        _binding = FragmentMeBinding.inflate(inflater, container, false)
        // Runs after inflation so each existing badge re-binds to the view in the new binding. On
        // the first creation the list is still empty.
        pendingBadgeUpdates.forEach { it.run() }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Guests get the guest layout and a cleared settings badge. Pending QR requests and data
        // refresh are skipped until login.
        if (GuestLoginGate.shouldPromptLogin(mPresenter.dataManager)) {
            showGuestState()
            settingsBadge.setBadgeNumber(0)
            return
        }
        // Starts a QR login that requestQrLogin deferred while the fragment was not resumed.
        if (pendingQrLogin) {
            pendingQrLogin = false
            startQrLogin()
        }
        // Shows the cached user right away, before any network refresh.
        val user = mPresenter.getUser()
        showUser(user)
        // 有职位时，仅在开启试听活动且教师入口卡展示时刷新
        val hasPosition = user?.position?.isNotBlank() == true
        // A user with a non-blank position triggers a refresh only when teacher_trial_campaigns is
        // true and showUser just made the teacher entry card visible. Users without a position
        // always refresh. For example, a student with a position and the flag false returns here
        // with no refresh.
        if (hasPosition) {
            if (user == null) return
            if (user.featureControlJson?.optBoolean("teacher_trial_campaigns") != true) return
            if (binding.llTeacherEntryCard.visibility != View.VISIBLE) return
        }
        refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes match the launches: 2 from tvSettings, 3 from openVipActivity, 4 from
        // openUserInfo. Any other code is ignored.
        when (requestCode) {
            2 -> {
                // 从设置页返回，刷新客户端配置
                mPresenter.refreshClientConfig()
            }

            3 -> {
                // 从 VIP 会员中心返回，刷新用户信息
                mPresenter.fetchUserInfo()
            }

            4 -> {
                // 从用户信息页返回，刷新用户信息
                mPresenter.fetchUserInfo()
            }

            else -> {}
        }
    }

    /**
     * Called from onViewCreated once the binding exists. Listeners and icons are set first, and
     * the presenter is attached last so its callbacks find a fully prepared view.
     */
    override fun onViewReady(view: View) {
        assetBindingTeacher = binding.layoutAssetTeacher
        assetBindingStudent = binding.layoutAssetStudent
        vipBluemangoBinding = binding.layoutVipBluemango

        // The nullable contentContainer exists only in some layout variants. When it exists and
        // the device is not restricted, its width is capped at 498dp converted to pixels, for
        // example 996 px at density 2.0.
        if (DeviceUtils.isNotRestricted()) {
            binding.contentContainer?.let { c ->
                val lp = c.layoutParams as ConstraintLayout.LayoutParams
                lp.matchConstraintDefaultWidth =
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_SPREAD
                lp.matchConstraintMaxWidth =
                    (498f * resources.displayMetrics.density).toInt()
                c.layoutParams = lp
            }
        }

        // 二维码扫描登录（教师端隐藏）
        binding.qrLoginScan.isVisible = !isTeacherMode
        // Goes through onQrLoginClicked instead of onClick, so QR taps are tracked but not
        // debounced or routed through the guest check in onClick. The guest check in startQrLogin
        // still applies.
        binding.qrLoginScan.setOnClickListener { onQrLoginClicked(it) }

        // 事件绑定
        binding.normalHeader.root.setOnClickListener(this)
        // All of these views share onClick, which dispatches on view id.
        binding.normalHeader.ivMeAvatar.setOnClickListener(this)
        binding.normalHeader.tvDisplayName.setOnClickListener(this)
        binding.normalHeader.flDisplayName.setOnClickListener(this)
        binding.normalHeader.tvVipTag.setOnClickListener(this)
        binding.normalHeader.tvMePosition.setOnClickListener(this)
        binding.normalHeader.ivEnterUserInfo.setOnClickListener(this)

        assetBindingTeacher.root.setOnClickListener(this)
        assetBindingStudent.clMangoCoinArea.setOnClickListener(this)
        assetBindingStudent.clCouponArea.setOnClickListener(this)

        vipBluemangoBinding.clVipNotPurchased.setOnClickListener(this)
        vipBluemangoBinding.tvBtnPurchase.setOnClickListener(this)
        vipBluemangoBinding.clVipPurchased.setOnClickListener(this)
        vipBluemangoBinding.tvBtnRenew.setOnClickListener(this)

        binding.tvStudentDiary.setOnClickListener(this)
        binding.tvStudentSubscriptions.setOnClickListener(this)
        binding.tvStudentOrders.setOnClickListener(this)
        binding.tvSubjectInfo.setOnClickListener(this)
        binding.tvJoin.setOnClickListener(this)
        binding.tvPaymentAccount.setOnClickListener(this)
        binding.tvSubscriptionManagement.setOnClickListener(this)
        binding.tvTeacherTrial.setOnClickListener(this)
        binding.tvFeedback.setOnClickListener(this)
        binding.tvSettings.setOnClickListener(this)

        applyIconDrawables()

        // After this call the presenter may invoke showUser and showUpdateHint.
        mPresenter.attachView(this)
    }

    private fun onQrLoginClicked(v: View) {
        ClickTracker.trackClick(v)
        startQrLogin()
    }

    /**
     * Public entry for outside callers. It starts immediately when resumed; otherwise the flag
     * stays set for onResume.
     */
    fun requestQrLogin() {
        pendingQrLogin = true
        if (isResumed) {
            pendingQrLogin = false
            startQrLogin()
        }
    }

    private fun startQrLogin() {
        // QR login is unavailable in teacher mode, matching the hidden scan button.
        if (isTeacherMode) return
        if (GuestLoginGate.shouldPromptLogin(mPresenter.dataManager)) {
            // Guests are sent to the login prompt with this route instead of the scanner.
            GuestLoginGate.promptLogin(requireActivity(), mPresenter.dataManager, "/desktop_login_scan", false)
            return
        }

        // Passes the current session counter so the scanner receives the session it was opened in.
        val intent = Intent(requireContext(), QrLoginScannerActivity::class.java)
            .putExtra(
                "session_revision",
                GuestLoginGate.counter
            )
        startActivity(intent)
    }

    // --- Business Actions ---

    private fun canShowOrders(user: User?): Boolean {
        // 仅非教师端、位置匹配、非游客、开启交易历史且能力文件已下载时显示课程订单
        if (isTeacherMode || user == null || !isPositionMatch(user)) return false
        // Guests, a false transaction_history_api flag, or any earlier failed check all hide the
        // orders entry.
        if (GuestLoginGate.shouldPromptLogin(mPresenter.dataManager)) return false
        if (!user.featureControlJson.optBoolean("transaction_history_api")) return false
        // Also requires the downloaded resource directory and the capabilities JSON inside it to
        // exist as a regular file. A missing directory or file gives false.
        val file = repository.getLocalFile(WebResourceManager.name())
            ?: return false
        val resourceFile = File(file, "capabilities/student-transaction-history-v1.json")
            ?: return false
        return resourceFile.isFile
    }

    /**
     * Leaves the header and settings card alone; callers re-show what each state needs.
     */
    private fun hideAllAssetViews() {
        binding.tvStudentSubscriptions.visibility = View.GONE
        binding.tvStudentOrders.visibility = View.GONE
        vipBluemangoBinding.root.visibility = View.GONE
        assetBindingStudent.root.visibility = View.GONE
        assetBindingTeacher.root.visibility = View.GONE
        binding.llStudentDiaryCard.visibility = View.GONE
        binding.llTeacherEntryCard.visibility = View.GONE
        binding.viewSubjectInfoRedPoint.visibility = View.GONE
    }

    private fun openVipActivity() {
        val intent = Intent(activity, BlueMangoVipActivity::class.java)
        // Request code 3 makes onActivityResult refetch the user when the VIP screen closes.
        startActivityForResult(intent, 3)
    }

    private fun openCouponWeb() {
        // Each web entry passes the url, the current access token and a title as extras to
        // WebActivity.
        startActivity(Intent(activity, WebActivity::class.java).apply {
            putExtra("url", ServerUrls.getVipUrl(requireContext()))
            putExtra("token", mPresenter.dataManager.getAccessToken())
            putExtra("title", "我的优惠券")
        })
    }

    private fun openStudentDiaryWeb() {
        startActivity(Intent(activity, WebActivity::class.java).apply {
            putExtra("url", ServerUrls.getCourseUrl(requireContext()))
            putExtra("token", mPresenter.dataManager.getAccessToken())
            putExtra("title", getString(R.string.my_tabBar_student_diary))
        })
    }

    private fun openMangoCoinWeb(){
        startActivity(Intent(activity, WebActivity::class.java).apply {
            putExtra("url", ServerUrls.getFeedbackUrl(requireContext()))
            putExtra("token", mPresenter.dataManager.getAccessToken())
            putExtra("title", "芒果贝")
        })
    }

    private fun openStudentOrdersWeb() {
        // Rechecked at tap time because the flag or resource file may have changed since the entry
        // was shown; the entry is hidden if it is no longer allowed.
        if (!canShowOrders(mPresenter.getUser())) {
            binding.tvStudentOrders.visibility = View.GONE
            return
        }
        startActivity(Intent(activity, WebActivity::class.java).apply {
            putExtra("url", ServerUrls.getLiveUrl(requireContext()))
            putExtra("token", mPresenter.dataManager.getAccessToken())
            putExtra("title", getString(R.string.my_tabBar_student_orders))
        })
    }

    private fun openSubjectInfoWeb() {
        startActivity(Intent(activity, WebActivity::class.java).apply {
            putExtra("url", ServerUrls.getHelpUrl(requireContext()))
            putExtra("token", mPresenter.dataManager.getAccessToken())
            putExtra("title", getString(R.string.my_tabBar_subject_info))
        })
    }

    private fun openStudentSubscriptionsWeb() {
        // 仅在后端返回学生订阅管理标记为 true 且位置匹配时可进入
        val user = mPresenter.getUser() ?: return
        // Stricter than showFamilyAssets, which shows the entry from the flag alone; a role
        // mismatch here makes the tap do nothing.
        if (!isPositionMatch(user) || !user.isStudentSubscriptionManagementEnabled) return

        startActivity(Intent(activity, WebActivity::class.java).apply {
            putExtra("url", BlueMangoRoutes.getStudentSubscriptionsUrl())
            putExtra("token", mPresenter.dataManager.getAccessToken())
            putExtra("title", getString(R.string.my_tabBar_student_subscriptions))
        })
    }

    private fun isPositionMatch(user: User): Boolean {
        // Only an explicit true from RoleMatcher counts as a match; the result also depends on
        // teacher mode.
        return RoleMatcher.matches(user.position, isTeacherMode) == true
    }

    /**
     * 教师资产区域点击，进入资产 webview
     */
    private fun openTeacherAssetWeb() {
        startActivity(Intent(activity, WebActivity::class.java).apply {
            putExtra("url", ServerUrls.getAboutUrl(requireContext()))
            putExtra("token", mPresenter.dataManager.getAccessToken())
        })
    }

    private fun openTeacherJoinWeb() {
        startActivity(Intent(activity, WebActivity::class.java).apply {
            // The intent type tags the page for WebActivity. The title copies tvJoin's current
            // text, which showTeacherEntry sets from the audit state.
            type = "intent_type_teacher_join"
            putExtra("url", ServerUrls.getChildPrivacyUrl(requireContext()))
            putExtra("token", mPresenter.dataManager.getAccessToken())
            putExtra("title", binding.tvJoin.text.toString())
        })
    }

    private fun openPaymentAccountWeb() {
        // 教师端“支付账户设置”
        startActivity(Intent(activity, WebActivity::class.java).apply {
            // Same pattern as the join page, with its own type tag.
            type = "intent_type_teacher_fund"
            putExtra("url", ServerUrls.getServiceAgreementUrl(requireContext()))
            putExtra("token", mPresenter.dataManager.getAccessToken())
            putExtra("title", getString(R.string.my_tabBar_pay_account_settings))
        })
    }

    private fun openSubscriptionManagementWeb() {
        startActivity(Intent(activity, WebActivity::class.java).apply {
            type = "intent_type_teacher_subscription"
            putExtra("url", ServerUrls.getAccountUrl(requireContext()))
            putExtra("token", mPresenter.dataManager.getAccessToken())
            putExtra("title", getString(R.string.my_tabBar_subscription_management))
        })
    }

    private fun openTeacherTrialWeb() {
        startActivity(Intent(activity, WebActivity::class.java).apply {
            type = "intent_type_teacher_trial"
            putExtra("url", BlueMangoRoutes.getTeacherTrialUrl())
            putExtra("token", mPresenter.dataManager.getAccessToken())
            putExtra("title", getString(R.string.my_tabBar_teacher_trial))
        })
    }

    private fun openUserInfo() {
        // 教师模式：老师账号不响应点击，其余情况刷新数据
        if (isTeacherMode) {
            // In teacher mode, teacher accounts ignore the tap; everyone else triggers a data
            // refresh instead of navigating.
            val user = mPresenter.getUser()
            if (user != null && user.isTeacher) return
            refreshData()
            return
        }

        // A missing user does nothing, and a role mismatch refreshes instead of opening the
        // profile page.
        val user = mPresenter.getUser() ?: return
        if (!isPositionMatch(user)) {
            refreshData()
            return
        }

        val intent = Intent(requireActivity(), WebActivity::class.java).apply {
            putExtra("url", ServerUrls.getMaterialUrl(requireContext()))
            putExtra("token", mPresenter.dataManager.getAccessToken())
            putExtra("show_intent_title", false)
        }
        // Request code 4 makes onActivityResult refetch the user when the page closes.
        startActivityForResult(intent, 4)
    }

    override fun onClick(v: View) {
        ClickTracker.trackClick(v)
        // Rapid repeat taps are dropped entirely, including the guest prompt.
        if (DateUtils.isNotRapidRepeat()) {
            if (GuestLoginGate.shouldPromptLogin(mPresenter.dataManager)) {
                when (v.id) {
                    // Header views pass false as the fourth promptLogin argument; every other
                    // entry uses the two-argument default.
                    R.id.tv_display_name,
                    R.id.normalHeader,
                    R.id.user_info_view,
                    R.id.iv_me_avatar,
                    R.id.iv_enter_user_info,
                    R.id.fl_display_name,
                    R.id.tv_vip_tag -> GuestLoginGate.promptLogin(requireActivity(), mPresenter.dataManager, "/me", false)
                    else -> GuestLoginGate.promptLogin(requireActivity(), mPresenter.dataManager, "/me")
                }
                return
            }

            // Runs before dispatch so that tapping subject info marks the entry as shown, and
            // refreshes dots, before the page opens.
            handleSubjectInfoClick(v.id)
            when (v.id) {
                R.id.cl_coupon_area -> openCouponWeb()
                R.id.cl_mango_coin_area -> openMangoCoinWeb()

                R.id.tv_teacher_trial -> openTeacherTrialWeb()
                R.id.tv_student_subscriptions -> openStudentSubscriptionsWeb()
                R.id.tv_subscription_management -> openSubscriptionManagementWeb()


                R.id.tv_vip_tag,
                R.id.iv_me_avatar,
                R.id.iv_enter_user_info,
                R.id.fl_display_name,
                R.id.tv_display_name,
                R.id.user_info_view,
                R.id.tv_me_position -> openUserInfo()


                R.id.layout_asset_teacher -> openTeacherAssetWeb()

                // VIP Bluemango 入口点击，跳转到蓝芒 VIP 会员中心
                R.id.cl_vip_not_purchased,
                R.id.cl_vip_purchased,
                R.id.tv_btn_purchase,
                R.id.tv_btn_renew -> openVipActivity()

                R.id.tv_student_diary -> openStudentDiaryWeb()
                R.id.tv_student_orders -> openStudentOrdersWeb()
                R.id.tv_subject_info -> openSubjectInfoWeb()

                R.id.tv_join -> openTeacherJoinWeb()
                R.id.tv_payment_account -> openPaymentAccountWeb()

                R.id.tvFeedback -> startActivity(Intent(activity, FeedbackActivity::class.java))
                R.id.tvSettings -> startActivityForResult(Intent(activity, SettingActivity::class.java), 2)
            }
        }
    }

    /**
     * Chooses the state in order: a null user in a guest session shows guest; a null user
     * otherwise, or any role mismatch, shows reload; a matching user gets the header, then teacher
     * or family content, then the settings card and badges.
     */
    override fun showUser(user: User?) {
        if (user == null && GuestLoginGate.isGuestSession()) {
            showGuestState()
            return
        }

        if (user == null || !isPositionMatch(user)) {
            showReloadState()
            return
        }

        bindUserHeader(user)

        if (isTeacherMode) {
            showTeacherEntry(user)
        } else {
            showFamilyAssets(user)
        }

        showSettingCard()
        refreshRedPoints(user)
    }

    override fun showUpdateHint(hasPoint: Boolean) {
        // Ignored for guests, so redPointEnabled keeps its previous value until login.
        if (GuestLoginGate.shouldPromptLogin(mPresenter.dataManager)) return
        redPointEnabled = hasPoint
        // 设置入口红点
        settingsBadge.setBadgeNumber(if (hasPoint) -1 else 0)
        // 更新"我的"tab统一红点
        val user = mPresenter.getUser()
        // With a valid user the full badge set is recomputed. Otherwise the tab dot reflects only
        // this hint.
        if (user != null && isPositionMatch(user)) {
            refreshRedPoints(user)
        } else {
            hasRedPoint = hasPoint
            notifyMainRedPoint()
        }
    }

    /**
     * Guests always see the diary card. Subscriptions and subject info are hidden when
     * needsRefresh() is true.
     */
    private fun showGuestState() {
        showHeaderPlaceholder(R.string.guest_login_or_register, true)
        hideAllAssetViews()

        val isReviewMode = GuestReviewConfig.getInstance().needsRefresh()
        binding.llStudentDiaryCard.visibility = View.VISIBLE
        binding.tvStudentSubscriptions.visibility = if (isReviewMode) View.GONE else View.VISIBLE
        binding.tvSubjectInfo.visibility = if (isReviewMode) View.GONE else View.VISIBLE
        binding.dividerSubjectInfo.visibility = if (isReviewMode) View.GONE else View.VISIBLE
        showSettingCard()
    }

    /**
     * Rebinds every header field on each call, since the placeholder states hide or overwrite the
     * same views.
     */
    private fun bindUserHeader(user: User) {
        binding.normalHeader.root.visibility = View.VISIBLE
        loadAvatar(binding.normalHeader.ivMeAvatar, user)
        binding.normalHeader.tvDisplayName.text = getDisplayNameOf(user)
        binding.normalHeader.tvDisplayName.includeFontPadding = false
        binding.normalHeader.tvVipTag.visibility =
            if (!user.isTeacher && user.isVipActive) View.VISIBLE else View.GONE
        binding.normalHeader.ivEnterUserInfo.visibility =
            if (!user.isTeacher) View.VISIBLE else View.GONE

        // 老师标签
        binding.normalHeader.includeTeacherTag.root.visibility =
            if (user.isTeacher) View.VISIBLE else View.GONE

        // Students get the grade label at 12sp and light gray. showReloadState uses 14sp and
        // another color on this view, so the style is reset here each time.
        binding.normalHeader.tvMePosition.visibility = if (user.isTeacher) View.GONE else View.VISIBLE
        if (user.isTeacher) {
            bindTeacherAudit(user)
        } else {
            binding.normalHeader.tvMePosition.text = GradeLabels.getGradeLabel(requireContext(), user.grade)
            binding.normalHeader.tvMePosition.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            binding.normalHeader.tvMePosition.setTextColor(getColor(R.color.light_gray))
            binding.normalHeader.tvMePosition.includeFontPadding = false
        }
    }

    /**
     * Clearing Glide first cancels any pending avatar load, so a late result cannot replace the
     * default image.
     */
    private fun showHeaderPlaceholder(textRes: Int, showEnterUserInfo: Boolean) {
        val header = binding.normalHeader
        header.root.visibility = View.VISIBLE
        Glide.with(this).clear(header.ivMeAvatar)
        header.ivMeAvatar.setImageResource(R.drawable.me_default_avatar)
        header.tvDisplayName.setText(textRes)
        header.tvVipTag.visibility = View.GONE
        header.includeTeacherTag.root.visibility = View.GONE
        header.tvMePosition.visibility = View.GONE
        header.ivEnterUserInfo.visibility = if (showEnterUserInfo) View.VISIBLE else View.GONE
    }

    /**
     * Always hides the assistant label. The audited state gets a filled background and white text;
     * the unaudited state gets no background and a muted text color.
     */
    private fun bindTeacherAudit(user: User) {
        val actv = binding.normalHeader.includeTeacherTag.tvTeacherActive
        val tvAssistant = binding.normalHeader.includeTeacherTag.tvTeacherAssistant
        // 隐藏助教标签
        tvAssistant.visibility = View.GONE
        actv.visibility = View.VISIBLE

        if (user.isTeacherAudited) {
            actv.text = getString(R.string.my_tabBar_teacher_is_audited)
            actv.setBackgroundResource(R.drawable.bg_teacher_audited)
            actv.setTextColor(resources.getColor(R.color.color1000White))
        } else {
            actv.text = getString(R.string.my_tabBar_teacher_not_audited)
            // 无背景，只显示文字
            actv.background = null
            actv.setTextColor(resources.getColor(R.color.guide_desc))
        }
    }

    /**
     * Used for a missing user or role mismatch; the message depends on teacher mode.
     */
    private fun showReloadState() {
        showHeaderPlaceholder(R.string.app_name, false)
        val label = binding.normalHeader.tvMePosition
        label.text = if (isTeacherMode) getString(R.string.teacher_account_reload) else getString(R.string.family_account_reload)
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        label.setTextColor(getColor(R.color.navbar_title_text_color))
        label.visibility = View.VISIBLE

        hideAllAssetViews()
        // 资产入口全部隐藏，仅保留设置卡片
        showSettingCard()
        // Feedback and join dots are cleared. The settings dot and tab dot follow only
        // redPointEnabled, since no user data is available.
        feedbackBadge.setBadgeNumber(0)
        joinBadge.setBadgeNumber(0)
        settingsBadge.setBadgeNumber(if (redPointEnabled) -1 else 0)
        hasRedPoint = redPointEnabled
        notifyMainRedPoint()
    }

    private fun showSettingCard() {
        binding.llSettingCard.visibility = View.VISIBLE
    }

    /**
     * Sets every view that showTeacherEntry also controls, so switching between the two states
     * leaves nothing stale.
     */
    private fun showFamilyAssets(user: User) {
        // 控制“学生订阅管理”入口
        binding.tvStudentSubscriptions.visibility = if (user.isStudentSubscriptionManagementEnabled) View.VISIBLE else View.GONE
        // 控制“课程订单”入口
        binding.tvStudentOrders.visibility = if (canShowOrders(user)) View.VISIBLE else View.GONE
        vipBluemangoBinding.root.visibility = View.VISIBLE
        assetBindingStudent.root.visibility = View.VISIBLE
        assetBindingTeacher.root.visibility = View.GONE
        // 学生端：辅导卡显示
        binding.llStudentDiaryCard.visibility = View.VISIBLE
        // 仅在 isStudentSubjectInfoUiEnabled 为 true 时显示"科目信息"
        binding.dividerSubjectInfo.visibility = if (user.isStudentSubjectInfoUiEnabled) View.VISIBLE else View.GONE
        // The same flag drives the divider and the row, so they appear and disappear together.
        binding.tvSubjectInfo.visibility = if (user.isStudentSubjectInfoUiEnabled) View.VISIBLE else View.GONE
        // 教师端入口卡隐藏
        binding.llTeacherEntryCard.visibility = View.GONE

        bindVipCard(user)
        bindStudentAssets(user)
    }

    /**
     * Hides the student views and shows the teacher card. Subscription management and teacher
     * trial rows follow their flags.
     */
    private fun showTeacherEntry(user: User) {
        binding.tvStudentOrders.visibility = View.GONE
        vipBluemangoBinding.root.visibility = View.GONE
        assetBindingStudent.root.visibility = View.GONE
        assetBindingTeacher.root.visibility = View.VISIBLE
        binding.llStudentDiaryCard.visibility = View.GONE
        binding.llTeacherEntryCard.visibility = View.VISIBLE
        binding.dividerSubscriptionManagement.isVisible = user.isSubscriptionManagementUiEnabled
        binding.rlSubscriptionManagement.isVisible = user.isSubscriptionManagementUiEnabled

        val teacherTrialEnabled = user.featureControlJson
            .optBoolean("teacher_trial_campaigns")
        binding.dividerTeacherTrial.isVisible = teacherTrialEnabled
        binding.rlTeacherTrial.isVisible = teacherTrialEnabled

        // With a summary present, the open text is formatted from booked and quota; optInt gives 0
        // for a missing key. Without a summary, the closed text is shown.
        val summary = user.infoJson.optJSONObject("teacher_trial_summary")
        binding.tvTeacherTrialSummary.text = if (summary != null) {
            getString(
                R.string.my_tabBar_teacher_trial_open,
                summary.optInt("booked"),
                summary.optInt("quota")
            )
        } else {
            getString(R.string.my_tabBar_teacher_trial_closed)
        }

        // Audited teachers see the info label, others the join label; openTeacherJoinWeb reuses
        // this text as its page title.
        binding.tvJoin.text = if (user.isTeacherAudited) {
            getString(R.string.my_tabBar_join_info)
        } else {
            getString(R.string.my_tabBar_join)
        }
        bindTeacherIncome(user)
    }

    private fun bindTeacherIncome(user: User) {
        val allIncome = user.teacherAllIncomeAmount
        val monthIncome = user.teacherCurrentMonthIncomeAmount

        // 总收入
        assetBindingTeacher.tvTotalIncome.text =
            getString(R.string.my_tabBar_teacher_asset_all_income)
        // Formats to two decimals with the default locale, for example 1234.5 becomes "1234.50".
        assetBindingTeacher.tvTotalIncomeNumber.text = String.format("%.2f", allIncome)

        // 本月收入
        assetBindingTeacher.tvMonthIncome.text =
            getString(R.string.my_tabBar_teacher_asset_month_income)
        assetBindingTeacher.tvMonthIncomeNumber.text = String.format("%.2f", monthIncome)
    }

    private fun bindVipCard(user: User) {
        // Exactly one of the purchased and not-purchased cards is visible.
        val isVip = user.isVipActive
        vipBluemangoBinding.run {
            clVipNotPurchased.visibility = if (!isVip) View.VISIBLE else View.GONE
            clVipPurchased.visibility = if (isVip) View.VISIBLE else View.GONE

            if (isVip) {
                val saved = user.studentVipTotalSaved
                // toInt truncates, so 12.9 saved is shown as 12.
                tvSavedAmount.text = "累计已省 ${saved.toInt()} 元"
                tvFreeFeeRemaining.text = "本月免手续费剩余次数：${user.studentVipFreeFeeRemaining} 次"
                val expire = user.vipExpiredDateStr
                // An empty expiry string leaves the previous text in place.
                if (expire.isNotEmpty()) {
                    tvVipExpireDate.text = "有效期至 ${formatVipExpiryDate(expire)}"
                }
            } else {
                val missed = user.studentVipMissedSavings
                tvMissedDiscountAmount.text = missed.toInt().toString()
            }
        }
        // Runs after bindUserHeader, so on the family path this value replaces the header's VIP
        // tag visibility.
        binding.normalHeader.tvVipTag.visibility = if (isVip) View.VISIBLE else View.GONE
    }

    private fun loadAvatar(view: ImageView, user: User) {
        val avatarUrl = user.avatar
        // Reads the counter now so AvatarLoadListener can drop the result if the session changes
        // before loading finishes.
        val requestCounter = GuestLoginGate.counter
        // A null or empty url loads the default avatar with no listener, so nothing is cached.
        if (avatarUrl.isNullOrEmpty()) {
            Glide.with(this).load(R.drawable.me_default_avatar).into(view)
        } else {
            Glide.with(this)
                .load(avatarUrl)
                .apply(RequestOptions().placeholder(R.drawable.me_default_avatar))
                .listener(AvatarLoadListener(requestCounter, avatarUrl, this))
                .into(view)
        }
    }

    private fun handleSubjectInfoClick(viewId: Int) {
        // Only the subject info view matters; other ids return at once.
        if (viewId != R.id.tv_subject_info) return
        val user = mPresenter.getUser() ?: return
        // The dots are recomputed only when the gate reports a change from this mark.
        if (SubjectInfoGate.markEntryShown(requireContext(), user, "subject_info")) {
            refreshRedPoints(user)
        }
    }

    /**
     * Public check used outside this class. It returns false for a missing or mismatched user, and
     * refreshes the dots when access is allowed.
     */
    fun checkFeatureAccess(scope: String, entry: String, featureVersion: Int): Boolean {
        val user = mPresenter.getUser()
        val accessibleUser = user?.takeIf { isPositionMatch(it) } ?: return false
        val allowed = SubjectInfoGate.shouldShowEntry(
            requireContext(),
            accessibleUser,
            scope,
            entry,
            featureVersion
        )
        if (allowed) refreshRedPoints(accessibleUser)
        return allowed
    }

    private fun bindStudentAssets(user: User) {
        assetBindingStudent.run {
            // Each counter is shown with plain toString, without formatting.
            tvMangoCoinNumber.text = user.studentVirtualBalance.toString()
            tvCouponNumber.text = user.studentCouponCount.toString()
            tvLessonsComplete.text = user.studentFinishedLessonCount.toString()
        }
    }

    private fun refreshOrdersVisibility() {
        // Rebuild callback. It reads binding, so it is valid only while registered between
        // onViewCreated and onDestroyView.
        binding.tvStudentOrders.visibility = if (canShowOrders(mPresenter.getUser())) View.VISIBLE else View.GONE
    }

    /**
     * 刷新“我的”Tab 与各入口红点。
     * ‑ 反馈、设置、科目信息、加入入口分开维护红点
     * ‑ “我的”Tab：全部入口均无红点时隐藏。
     */
    private fun refreshRedPoints(user: User) {
        // Each entry's dot is derived separately; the join dot requires both a teacher account and
        // teacherRedPoint.
        val hasFeedback = user.hasFeedbackReply()
        val hasSubjectInfo = SubjectInfoGate.shouldShowSubjectInfo(requireContext(), user)
        val hasJoin = user.isTeacher && user.teacherRedPoint
        // In QBadgeView, -1 draws a dot with no number and 0 hides the badge.
        feedbackBadge.setBadgeNumber(if (hasFeedback) -1 else 0)
        // 设置红点跟随 showUpdateHint 传入的状态
        settingsBadge.setBadgeNumber(if (redPointEnabled) -1 else 0)
        binding.viewSubjectInfoRedPoint.visibility =
            if (hasSubjectInfo) View.VISIBLE else View.GONE
        joinBadge.setBadgeNumber(if (hasJoin) -1 else 0)
        // The tab dot is on if any entry dot is on, for example only a feedback reply gives true.
        hasRedPoint = hasFeedback || redPointEnabled || hasSubjectInfo || hasJoin
        notifyMainRedPoint()
    }

    private fun notifyMainRedPoint() {
        // Uses the same -1 and 0 convention for the tab badge; nothing is sent if the host is not
        // MainActivity.
        val count = if (hasRedPoint) -1 else 0
        (activity as? MainActivity)?.updateMeNoticeBadge(count)
    }

    private fun applyIconDrawables() {
        val colorPrimary = getColor(R.color.colorPrimary)
        // One arrow drawable is shared as the end drawable of every row.
        val arrow = getDrawable(R.drawable.ic_arrow_right_gray)

        // Tints the start icon with colorPrimary and keeps the arrow at the end, using relative
        // sides so right-to-left layouts are mirrored.
        val applyThemeDrawable: (TextView, Int) -> Unit = { view, resId ->
            val icon = getDrawable(resId)?.tint(colorPrimary)
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, arrow, null)
        }

        applyThemeDrawable(binding.tvStudentDiary, R.drawable.me_icon_diary)
        applyThemeDrawable(binding.tvFeedback, R.drawable.me_icon_feedback)
        applyThemeDrawable(binding.tvSettings, R.drawable.me_icon_setting)
        applyThemeDrawable(binding.tvJoin, R.drawable.me_icon_recommend)
        applyThemeDrawable(binding.tvPaymentAccount, R.drawable.me_icon_coupon)
    }


    /**
     * 在视图层级中添加徽章；视图重建后重新绑定目标。
     */
    private fun createBadge(anchor: View, anchorView: () -> View) = QBadgeView(requireActivity())
        .bindTarget(anchor)
        .setBadgeBackgroundColor(UiUtil.getColorCompat(android.R.color.holo_red_light))
        .setBadgeGravity(Gravity.END or Gravity.CENTER_VERTICAL)
        .setGravityOffset(56f, 4f, true)
        .setBadgePadding(4f, true)
        .setShowShadow(false)
        .also { pendingBadgeUpdates.add(Runnable { it.bindTarget(anchorView()) }) }

    /**
     * 返回头部展示的名称：昵称、手机号、邮箱，均为空时使用应用名。
     */
    private fun getDisplayNameOf(user: User): String {
        // Takes the first non-empty value of display name, mobile and email, else the app name.
        // The elvis fallbacks only satisfy nullability after the emptiness check.
        return when {
            !TextUtils.isEmpty(user.displayName) -> user.displayName ?: ""
            !TextUtils.isEmpty(user.mobile) -> user.mobile ?: ""
            !TextUtils.isEmpty(user.email) -> user.email ?: ""
            else -> getString(R.string.app_name)
        }
    }

    private fun formatVipExpiryDate(dateStr: String): String {
        // 格式化有效期至
        val parts = dateStr.split("-")
        // A value in three dash-separated parts, such as a-b-c, becomes year, month and day text.
        // Any other shape is returned unchanged.
        if (parts.size == 3) {
            return "${parts[0]} 年 ${parts[1]} 月 ${parts[2]} 日"
        }
        return dateStr
    }

}
