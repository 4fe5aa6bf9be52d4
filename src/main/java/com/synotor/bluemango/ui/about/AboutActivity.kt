package com.synotor.bluemango.ui.about

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ActivityAboutBinding
import com.synotor.bluemango.resource.WebResourceManager
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.ServerUrls
import java.util.Calendar
import app.logging.Logger
import validation.UrlValidator

class AboutActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: ActivityAboutBinding
    /**
     * Taps counted toward the developer-mode toggle; reset when the gap since lastClickTime
     * exceeds clickWindowMillis.
     */
    private var clickCount = 0
    private var lastClickTime = 0L
    private val maxClickCount = 6
    private val clickWindowMillis = 3000L
    /**
     * True while loadDevModeConfig writes to the views, so switch and text listeners skip saving
     * values that were just read from the repository.
     */
    private var updatingUi = false
    /**
     * Guards bindDevListeners, since addTextChangedListener adds another watcher on each call and
     * the panel can be opened more than once.
     */
    private var listenersBound = false

    private fun initViews() {
        initStatusAndToolbar()

        val appName =getString(com.synotor.bluemango.android.R.string.app_name)
        val resourceVersion = getString(R.string.resource_version)

        binding.layoutCheckUpdate.visibility = if (binding.layoutCheckUpdate.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        // 显示版本号和应用名称
        val applicationVersion = DateUtils.getVersionName()
        binding.appVersionText.text = String.format("%s %s", appName, applicationVersion)
        // The local version may be null; it is shown in parentheses after the resource_version
        // label only when non-empty.
        val resourceVersionText = MainApplication.getInstance().component.resourceManager.getLocalVersion(WebResourceManager.name())
        val displayResourceVersion = resourceVersionText ?: ""
        binding.webResourceVersionText.text = if (displayResourceVersion.isNotEmpty()) "($resourceVersion：$displayResourceVersion)" else ""
        // 显示版权年份
        val calendar = Calendar.getInstance()
        calendar.time = java.util.Date(System.currentTimeMillis())
        val year = calendar.get(Calendar.YEAR)
        binding.corporationText.text = String.format(getString(R.string.copyright), year)

        // 设置评分文本
        val rateText = if (DateUtils.isChineseLanguage()) {
            getString(R.string.my_tabBar_setting_rating)
        } else {
            getString(R.string.my_tabBar_setting_rating, getString(R.string.app_short_name))
        }
        binding.tvToEvaluate.text = rateText

        // The latest version from the client config is shown only when the installed version is
        // not considered up to date.
        if (!isUpToDate) {
            binding.appLatestVersionText.text = latestVersion
        }

        val viewList = listOf(
            binding.layoutCheckUpdate,
            binding.tvToEvaluate,
            binding.tvPrivacyPolicy
        )

        viewList.forEach { view -> view.setOnClickListener(this) }

        // 处理隐私政策文本点击事件
        binding.privacyAndTermsText.visibility = View.VISIBLE
        binding.tvPrivacyPolicy.visibility = View.GONE
        // The agreement text replaces the separate privacy entry, which is hidden just above.
        setupAgreementText()

        // 处理备案文本点击事件
        binding.icpInfoText.setOnClickListener {
            val intent = Intent(this, WebActivity::class.java).apply {
                putExtra("url", "https://beian.miit.gov.cn")
                putExtra("show_intent_title", false)
            }
            startActivity(intent)
        }

        binding.appIcon.setOnClickListener {
            handleVersionTap()
        }

        // Called last so that the panel appears on opening when the saved config asks for it,
        // without any taps.
        showDevOptionsIfEnabled()
    }

    // 在时间窗口内连续点击达到次数后切换开发者模式
    private fun handleVersionTap() {
        // Each tap must come within 3000 ms of the previous one; taps at 0, 1000, 2000, 3000, 4000
        // and 5000 ms toggle on the sixth, while a 3500 ms gap resets the count so that tap counts
        // as one.
        val now = System.currentTimeMillis()
        if (now - lastClickTime > clickWindowMillis) {
            clickCount = 0
        }
        lastClickTime = now

        clickCount += 1
        if (clickCount >= maxClickCount) {
            toggleDevMode()
            clickCount = 0
        }
    }

    /**
     * Formats the service and privacy labels into the template and makes each label clickable at
     * its position in the result.
     */
    private fun setupAgreementText() {
        val template = getString(R.string.about_page_privacy_text_lian)
        val serviceText = getString(R.string.login_page_service_link)
        val privacyText = getString(R.string.privacy)
        val full = String.format(template, serviceText, privacyText)

        val spannable = SpannableString(full)
        // Offsets assume the template has exactly two placeholders, each two characters long, and
        // no other '%'.
        val serviceStart = template.indexOf('%')
        val serviceEnd = serviceStart + serviceText.length
        // The second placeholder moves right by the service label length minus its two placeholder
        // characters; with template "Agree %s and %s" and label "Terms", 13 + 5 - 2 gives 16,
        // where the privacy label starts.
        val privacyStart = template.lastIndexOf('%') + serviceText.length - 2
        val privacyEnd = privacyStart + privacyText.length

        spannable.setSpan(
            ServiceLinkSpan(),
            serviceStart,
            serviceEnd,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            PrivacyLinkSpan(),
            privacyStart,
            privacyEnd,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        binding.privacyAndTermsText.text = spannable
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan
        // onClick handlers.
        binding.privacyAndTermsText.movementMethod = LinkMovementMethod.getInstance()
    }

    inner class ServiceLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            openServicePage()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Both spans draw in the link colour with no underline; only their click targets
            // differ.
            ds.color = resources.getColor(R.color.all_link)
            ds.isUnderlineText = false
        }
    }

    inner class PrivacyLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            openPrivacyPage()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = resources.getColor(R.color.all_link)
            ds.isUnderlineText = false
        }
    }

    private fun openPrivacyPage() {
        val channel = com.synotor.bluemango.util.DateUtils.getChannel()
        // The privacy URL template has the distribution channel formatted into it before
        // WebActivity loads it with its title hidden.
        val url = String.format(ServerUrls.getPrivacyPolicyUrl(), channel)
        Logger.info("privacy url = $url")

        val intent = Intent(this, WebActivity::class.java).apply {
            type = "privacy"
            putExtra("url", url)
            putExtra("show_intent_title", false)
        }
        startActivity(intent)
    }

    private fun openServicePage() {
        val channel = DateUtils.getChannel()
        val url = String.format(ServerUrls.getTermsOfServiceUrl(), channel)

        val intent = Intent(this, WebActivity::class.java).apply {
            type = "privacy"
            putExtra("url", url)
            putExtra("show_intent_title", false)
        }
        startActivity(intent)
    }

    private val repository
        get() = MainApplication.getInstance().component.repository

    private fun showDevOptionsIfEnabled() {
        val devConfig = repository.getDevModeConfig()
        // Returns early so listeners are not attached when the panel stays hidden.
        if (!devConfig.shouldShowDevOptions) return
        binding.devOptionsLayout.visibility = View.VISIBLE
        loadDevModeConfig()
        bindDevListeners()
    }

    private fun bindDevListeners() {
        if (listenersBound) return
        listenersBound = true

        // Each change reads the current config, sets one field and saves it back, so the other
        // override's values stay as stored.
        binding.customWebSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (updatingUi) return@setOnCheckedChangeListener
            val config = repository.getDevModeConfig()
            config.isBlueMangoServerUrlEnabled = isChecked
            repository.saveDevModeConfig(config)
            // The URL field and preset button are enabled only while the override switch is on.
            setServerUrlViews(isChecked)
        }
        binding.webPresetButton.setOnClickListener { showServerUrlMenu() }
        binding.etCustomWebUrl.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Edits are validated for display and saved even when invalid; menu selections reach
            // here too, because setText fires this watcher.
            override fun afterTextChanged(s: Editable?) {
                if (updatingUi) return
                val raw = s?.toString().orEmpty()
                val config = repository.getDevModeConfig()
                validateUrlField(binding.etCustomWebUrl, raw)
                config.setBlueMangoServerUrlRawValue(raw)
                repository.saveDevModeConfig(config)
            }
        })

        binding.customApiSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (updatingUi) return@setOnCheckedChangeListener
            val config = repository.getDevModeConfig()
            config.isCustomApiEnabled = isChecked
            repository.saveDevModeConfig(config)
            setCustomApiViews(isChecked)
        }
        binding.apiPresetButton.setOnClickListener { showCustomApiMenu() }
        binding.etCustomApiUrl.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (updatingUi) return
                val raw = s?.toString().orEmpty()
                val config = repository.getDevModeConfig()
                validateUrlField(binding.etCustomApiUrl, raw)
                config.setCustomApiUrlRawValue(raw)
                repository.saveDevModeConfig(config)
            }
        })
    }

    /**
     * Leaving developer mode turns off both overrides but keeps the typed URLs; entering reloads
     * the views from the repository before binding listeners.
     */
    private fun toggleDevMode() {
        if (binding.devOptionsLayout.visibility == View.VISIBLE) {
            val config = repository.getDevModeConfig()
            config.isBlueMangoServerUrlEnabled = false
            config.isCustomApiEnabled = false
            repository.saveDevModeConfig(config)
            binding.devOptionsLayout.visibility = View.GONE
            showMessage("已退出开发者模式")
        } else {
            binding.devOptionsLayout.visibility = View.VISIBLE
            showMessage("已进入开发者模式")
            loadDevModeConfig()
            bindDevListeners()
        }
    }

    private fun loadDevModeConfig() {
        // setChecked and setText fire the bound listeners, so the flag must be set before them and
        // cleared only after every view is filled.
        updatingUi = true
        val config = repository.getDevModeConfig()
        binding.customWebSwitch.isChecked = config.isBlueMangoServerUrlEnabled
        setServerUrlViews(config.isBlueMangoServerUrlEnabled)
        binding.etCustomWebUrl.setText(config.blueMangoServerUrlRaw)
        validateUrlField(binding.etCustomWebUrl, config.blueMangoServerUrlRaw)

        binding.customApiSwitch.isChecked = config.isCustomApiEnabled
        setCustomApiViews(config.isCustomApiEnabled)
        binding.etCustomApiUrl.setText(config.customApiUrlRaw)
        validateUrlField(binding.etCustomApiUrl, config.customApiUrlRaw)
        updatingUi = false
    }

    private fun setServerUrlViews(enabled: Boolean) {
        binding.etCustomWebUrl.isEnabled = enabled
        binding.webPresetButton.isEnabled = enabled
    }

    private fun setCustomApiViews(enabled: Boolean) {
        binding.etCustomApiUrl.isEnabled = enabled
        binding.apiPresetButton.isEnabled = enabled
    }

    /**
     * A blank value shows no error; any other value shows the https_required message unless
     * UrlValidator accepts it.
     */
    private fun validateUrlField(input: EditText, value: String) {
        val error = if (value.isBlank() || UrlValidator.isValidUrl(value)) {
            null
        } else {
            getString(R.string.https_required)
        }
        input.error = error
    }

    private fun showServerUrlMenu() {
        // Picking an entry writes its title into the field, which the watcher then validates and
        // saves.
        val popup = PopupMenu(this, binding.etCustomWebUrl, Gravity.START)
        popup.menu.add(0, 2, 1, "https://test-api.example")
        popup.setOnMenuItemClickListener { item ->
            binding.etCustomWebUrl.setText(item.title.toString())
            true
        }
        popup.show()
    }

    private fun showCustomApiMenu() {
        val popup = PopupMenu(this, binding.etCustomApiUrl, Gravity.START)
        popup.menu.add(0, 1, 0, "https://dev-server.example")
        popup.menu.add(0, 2, 1, "https://staging-server.example")
        popup.setOnMenuItemClickListener { item ->
            binding.etCustomApiUrl.setText(item.title.toString())
            true
        }
        popup.show()
    }

    /**
     * Read from the repository's client config on each access.
     */
    private val latestVersion: String
        get() {
            val clientConfig = MainApplication.getInstance().component.repository.getClientConfig()
            return clientConfig.latestVersion
        }

    /**
     * Recomputed on every access, so the check-update click compares against the current client
     * config.
     */
    private val isUpToDate: Boolean
        get() {
            return DateUtils.isUpToDate(
                DateUtils.getVersionName(),
                latestVersion
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contentView = inflateContent(R.layout.activity_about)
        setContentView(contentView)
        // The binding wraps contentChild, not the inflated root, and must be assigned before
        // initViews reads the lateinit field.
        binding = ActivityAboutBinding.bind(contentChild)

        // 如果不是受限场景，设置边距
        if (DeviceUtils.isNotRestricted()) {
            // When DeviceUtils.isNotRestricted() is true, the content's start and end margins are
            // zeroed; the params are set again so the view lays out with the change.
            contentChild.findViewById<View?>(R.id.about_content)?.apply {
                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.marginStart = 0
                layoutParams.marginEnd = 0
                this.layoutParams = layoutParams
            }
        }

        initViews()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layoutCheckUpdate -> {
                // Shows a message when up to date; otherwise opens the app market through
                // DateUtils.goToMarket.
                if (isUpToDate) {
                    showMessage(R.string.about_latest_version)
                } else {
                    com.synotor.bluemango.util.DateUtils.goToMarket(this)
                }
            }

            R.id.tvToEvaluate -> com.synotor.bluemango.util.DateUtils.openMarketOrFallback(this)
        }
    }

}
