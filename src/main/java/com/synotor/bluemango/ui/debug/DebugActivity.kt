/*
 * Local debug settings screen that reads and writes the shared debugConfig held by DebugViewModel.
 * onCreate inflates and binds the layout, then initViews copies config values into the switches,
 * spinner, radio groups and text fields through refreshDebugOptions, and only afterwards attaches
 * the listeners that write user changes back into that same config. A spinner pick saves at once
 * through viewModel.saveConfig, and viewModel.apply runs in onPause. A keyboard height popup also
 * reports soft-keyboard height changes to the screen.
 */
package com.synotor.bluemango.ui.debug

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ActivityDebugBinding
import com.synotor.bluemango.service.WebResourceUpdateWorker
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.ServerUrls
import com.synotor.bluemango.util.KeyboardHeightPopup
import dagger.hilt.android.AndroidEntryPoint
import app.logging.Logger
import kotlin.math.abs
import com.bytedance.applog.tracker.ClickTracker

@AndroidEntryPoint
class DebugActivity : Hilt_DebugActivity(), CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    override val viewModel: DebugViewModel by viewModels()
    private lateinit var binding: ActivityDebugBinding
    private lateinit var keyboardHeightUtils: KeyboardHeightPopup
    /**
     * A value of -1 means no offset has been recorded yet; it is set once, from the first negative
     * height reported.
     */
    private var keyboardOffset: Int = -1
    /**
     * Index 0 is a prompt entry that onItemSelected ignores. The candidate base URLs follow it,
     * and one fixed test server comes last.
     */
    private val testUrls: Array<String> = arrayOf("CLICK TO SELECT TEST URL") + ServerUrls.getCandidateBaseUrls() + "https://api.testserver.example:14144"

    /**
     * Despite the name, this leaves the debug switch section visible and hides every other section
     * plus the URL input view.
     */
    private fun hideDebugSections() {
        binding.sectionDebugSwitch.visibility = View.VISIBLE
        binding.sectionSheetTitle.visibility = View.GONE
        binding.urlInputView.visibility = View.GONE
        binding.sectionSheetPractice.visibility = View.GONE
        binding.sectionVideoTitle.visibility = View.GONE
        binding.sectionVideoContent.visibility = View.GONE
        binding.sectionJumpTitle.visibility = View.GONE
        binding.sectionJumpContent.visibility = View.GONE
        binding.sectionCacheTitle.visibility = View.GONE
        binding.sectionCacheContent.visibility = View.GONE
        binding.sectionDebugTitle.visibility = View.GONE
        binding.sectionDebugContent.visibility = View.GONE
    }

    private fun updateUrlField() {
        val config = viewModel.debugConfig
        // When debugging is off, the field shows the first candidate base URL rather than the
        // stored test URL.
        binding.edtDomain.setText(if (config.isEnabled) config.testUrl else ServerUrls.getCandidateBaseUrls()[0])
    }

    /**
     * Each group is selected by looking up the stored value in its option table. A value not in
     * the table, such as an AEC of 45, falls back to 60 for AEC, 40 for ANS and 100 for AGC. On
     * the first call the listeners are attached after the check, so nothing is written back. On
     * later calls the earlier listeners are still attached, and a check that changes the selection
     * passes through them into the config.
     */
    private fun bindVideoClassRadios() {
        val aec = aecOptions.firstOrNull { it.first == viewModel.debugConfig.videoClassAEC }
        binding.aecRadioGroup.check(aec?.second ?: R.id.radio_aec_60)
        val ans = ansOptions.firstOrNull { it.first == viewModel.debugConfig.videoClassANS }
        binding.ansRadioGroup.check(ans?.second ?: R.id.radio_ans_40)
        val agc = agcOptions.firstOrNull { it.first == viewModel.debugConfig.videoClassAGC }
        binding.agcRadioGroup.check(agc?.second ?: R.id.radio_agc_100)
        Logger.debugf("DebugActivity video class init aec = %s, ans = %s, agc = %s", viewModel.debugConfig.videoClassAEC, viewModel.debugConfig.videoClassANS, viewModel.debugConfig.videoClassAGC)
        binding.aecRadioGroup.setOnCheckedChangeListener { radio, i ->
            ClickTracker.trackRadioChanged(radio, i)
            // Any id other than the four AEC radios, including the -1 that RadioGroup reports when
            // cleared, is stored as 60.
            val aecVal = when (i) {
                R.id.radio_aec_0 -> 0
                R.id.radio_aec_30 -> 30
                R.id.radio_aec_60 -> 60
                R.id.radio_aec_100 -> 100
                else -> 60
            }
            viewModel.debugConfig.videoClassAEC = aecVal
            Logger.debugf("DebugActivity video class aec change to " + aecVal)
        }
        binding.ansRadioGroup.setOnCheckedChangeListener { radio, i ->
            ClickTracker.trackRadioChanged(radio, i)
            // As with AEC, any unlisted id stores 60.
            val ansVal = when (i) {
                R.id.radio_ans_0 -> 0
                R.id.radio_ans_40 -> 40
                R.id.radio_ans_60 -> 60
                R.id.radio_ans_100 -> 100
                else -> 60
            }
            viewModel.debugConfig.videoClassANS = ansVal
            Logger.debugf("DebugActivity video class ans change to " + ansVal)
        }
        binding.agcRadioGroup.setOnCheckedChangeListener { radio, i ->
            ClickTracker.trackRadioChanged(radio, i)
            // AGC has only two radios; any other id stores 60.
            val agcVal = when (i) {
                R.id.radio_agc_0 -> 0
                R.id.radio_agc_100 -> 100
                else -> 60
            }
            viewModel.debugConfig.videoClassAGC = agcVal
            Logger.debugf("DebugActivity video class agc change to " + agcVal)
        }
    }

    /**
     * Only the first negative height is kept, as its absolute value. For example, heights of -120
     * and then -300 leave keyboardOffset at 120. The button's layout params are read and assigned
     * back unchanged.
     */
    private fun onKeyboardHeightChanged(height: Int) {
        val v = binding.btKeyboard
        val params = v.layoutParams as ConstraintLayout.LayoutParams
        if (height < 0 && keyboardOffset < 0) {
            keyboardOffset = abs(height)
        }
        v.layoutParams = params
        Logger.info("keyboard height = $height, statusbar = ${ScreenHelper.getStatusBarHeight()}")
    }

    /**
     * The option tables map stored values to radio ids and are used only for the initial
     * selection. The listeners map ids back through their own when blocks, so adding an option
     * means editing both places.
     */
    private val aecOptions: List<Pair<Int, Int>> = listOf(
        0 to R.id.radio_aec_0,
        30 to R.id.radio_aec_30,
        60 to R.id.radio_aec_60,
        100 to R.id.radio_aec_100
    )

    private val ansOptions: List<Pair<Int, Int>> = listOf(
        0 to R.id.radio_ans_0,
        40 to R.id.radio_ans_40,
        60 to R.id.radio_ans_60,
        100 to R.id.radio_ans_100
    )

    private val agcOptions: List<Pair<Int, Int>> = listOf(
        0 to R.id.radio_agc_0,
        100 to R.id.radio_agc_100
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val content = inflateContent(R.layout.activity_debug)
        setContentView(content)
        // The binding is attached to the container view inside the inflated content, not to its
        // root.
        binding = ActivityDebugBinding.bind(content.findViewById<View>(R.id.container))
        initViews()

        keyboardHeightUtils = KeyboardHeightPopup(this)
        keyboardOffset = -1
        keyboardHeightUtils.setListener({ height -> onKeyboardHeightChanged(height) })
    }

    /**
     * The widgets are filled from the config before any switch or text listener is attached, so
     * the initial setChecked and setText calls do not write back into the config.
     */
    protected fun initViews() {
        initStatusAndToolbar()
        setStatusBarColor(R.color.colorPrimary, false)
        hideDebugSections()
        refreshDebugOptions()

        val adapter = ArrayAdapter<Any?>(this, android.R.layout.simple_spinner_item, testUrls)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // indexOf gives -1 if the stored test URL is not one of the entries.
        val selectIndex = testUrls.indexOf(viewModel.debugConfig.testUrl)
        with(binding) {
            spinner.adapter = adapter
            // Spinner also reports its initial selection to this listener. For any position other
            // than 0, that rewrites the same testUrl and saves it.
            spinner.onItemSelectedListener = this@DebugActivity
            spinner.setSelection(selectIndex)
            switchEnableDebug.setOnCheckedChangeListener(this@DebugActivity)
            switchUseApiTest.setOnCheckedChangeListener(this@DebugActivity)
            switchDokit.setOnCheckedChangeListener(this@DebugActivity)
            switchUseApiTestWeb.setOnCheckedChangeListener(this@DebugActivity)
            switchJpushMessage.setOnCheckedChangeListener(this@DebugActivity)
            switchForcePracticeResultOnline.setOnCheckedChangeListener(this@DebugActivity)
            switchRtc.setOnCheckedChangeListener(this@DebugActivity)
            switchRtcClassPreCheck.setOnCheckedChangeListener(this@DebugActivity)
            switchRtcClassAudioType.setOnCheckedChangeListener(this@DebugActivity)
            urlInputView.setUrlChangedCallback { url -> logUrl(url) }
            // Every edit is written straight into debugConfig.blueMangoServerUrl; unlike the
            // spinner path, no save call is made here.
            etBlueMangoServerUrl.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.debugConfig.blueMangoServerUrl = s.toString()
                    Logger.debug("BlueMango server url = ${viewModel.debugConfig.blueMangoServerUrl}")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            WebViewContainer.setOnClickListener { openDebugPage(it) }
        }
        updateUrlField()
    }

    fun goToActivity(view: View) {
    }

    /**
     * Throws on the UI thread, so the app crashes unless an uncaught-exception handler intervenes.
     */
    fun crash(view: View) {
        throw RuntimeException("debug crash")
    }

    fun clear(view: View) {
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).apply {
            // Clearing user data wipes the app's storage, and the system also stops the app, so
            // finish is reached only if that has not already happened.
            clearApplicationUserData()
            finish()
        }
    }

    fun clearSheetRedPoint(view: View) {
        viewModel.userManager.setSettingRedPoint("")
    }

    /**
     * Stores the typed text as testUrl without checking it, hides the keyboard and shows a toast;
     * unlike a spinner pick, it does not call saveConfig.
     */
    fun confirm(view: View) {
        val url = binding.edtDomain.text.toString()
        Logger.debug("url = $url")
        viewModel.debugConfig.testUrl = url
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            hideSoftInputFromWindow(binding.edtDomain.windowToken, 0)
        }
        showToast("already set to: $url")
    }

    fun testApi(view: View) {
    }

    fun temp(view: View) {
    }

    /**
     * Each switch sets the config flag that matches its id, and ids not listed are ignored. Only
     * the enable switch re-reads the whole config into the UI.
     */
    override fun onCheckedChanged(v: CompoundButton, isChecked: Boolean) {
        ClickTracker.trackCheckedChanged(v, isChecked)
        when (v.id) {
            R.id.switchEnableDebug -> {
                viewModel.debugConfig.isEnabled = isChecked
                // This runs while all listeners are attached. The switches, text field and radio
                // groups that it resets therefore fire their listeners again, but they write back
                // values taken from the config.
                refreshDebugOptions()
            }
            R.id.switchUseApiTest -> {
                viewModel.debugConfig.isUseApiTest = isChecked
            }
            R.id.switchUseApiTestWeb -> {
                viewModel.debugConfig.isUseApiTestWeb = isChecked
            }
            R.id.switch_dokit -> viewModel.debugConfig.isDoKitEnable = isChecked
            R.id.switch_jpush_message -> {
                viewModel.debugConfig.isShowJPushMsg = isChecked
            }
            R.id.switch_force_practice_result_online -> {
                viewModel.debugConfig.isPracticeResultOnline = isChecked
            }
            R.id.switch_rtc -> {
                viewModel.debugConfig.isTRTCEnable = isChecked
            }
            R.id.switch_rtc_class_pre_check -> {
                viewModel.debugConfig.isClassPreCheckSkipped = isChecked
            }
            R.id.switch_rtc_class_audio_type -> {
                viewModel.debugConfig.isClassAudioMusic = isChecked
            }
        }
    }

    private fun logUrl(url: String) {
        Logger.info("url = $url")
    }

    private fun openDebugPage(view: View) {
        ClickTracker.trackClick(view)
        // The debug page URL is built from the current API root, so it follows whichever server
        // the config points to.
        val url = ServerUrls.getApiRoot() + "/debug_page"
        val intent = Intent(baseContext, WebActivity::class.java)
        intent.type = "test"
        intent.putExtra("url", url)
        intent.putExtra("show_intent_title", false)
        // Started from the activity itself; a plain context would need FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        ClickTracker.trackItemSelected(parent, view, position, id)
        Logger.debug("url = ${testUrls[position]}, position =$position, parent = $parent, view = $view")
        // Position 0 is the prompt entry and leaves the config untouched. Position 1, for example,
        // stores the first candidate base URL, shows it in edtDomain and saves it.
        if (position == 0) return
        viewModel.debugConfig.testUrl = testUrls[position]
        binding.edtDomain.setText(viewModel.debugConfig.testUrl)
        viewModel.saveConfig()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // keyboardHeightUtils is created in onCreate after initViews, so it is initialized by the
        // time the activity is destroyed.
        keyboardHeightUtils.dismissKeyboard()
    }

    /**
     * Triggers a web resource update through WebResourceUpdateWorker and shows a hint.
     */
    fun triggerWebResourceUpdate(view: View) {
        WebResourceUpdateWorker.enqueue(this)
        showToast("WebResource Update is Triggered，check Logcat for detailed infos")
    }

    override fun onPause() {
        super.onPause()
        // Runs each time the screen loses focus, after the listeners have already written their
        // changes into debugConfig.
        viewModel.apply()
    }

    /**
     * Called from initViews and again whenever the enable switch flips; each call copies every
     * config field into its widget and rebinds the radio groups.
     */
    private fun refreshDebugOptions() {
        binding.toolbar.title = "本地调试选项"
        updateUrlField()
        binding.switchEnableDebug.isChecked = viewModel.debugConfig.isEnabled
        binding.switchUseApiTest.isChecked = viewModel.debugConfig.isUseApiTest
        binding.switchUseApiTestWeb.isChecked = viewModel.debugConfig.isUseApiTestWeb
        binding.switchDokit.isChecked = viewModel.debugConfig.isDoKitEnable
        binding.switchJpushMessage.isChecked = viewModel.debugConfig.isShowJPushMsg
        binding.switchForcePracticeResultOnline.isChecked = viewModel.debugConfig.isPracticeResultOnline
        binding.switchRtc.isChecked = viewModel.debugConfig.isTRTCEnable
        binding.switchRtcClassPreCheck.isChecked = viewModel.debugConfig.isClassPreCheckSkipped
        binding.switchRtcClassAudioType.isChecked = viewModel.debugConfig.isClassAudioMusic
        binding.etBlueMangoServerUrl.setText(viewModel.debugConfig.blueMangoServerUrl)
        bindVideoClassRadios()
    }

    companion object
}
