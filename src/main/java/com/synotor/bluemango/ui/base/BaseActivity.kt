/*
 * Provides a shared base for the app's screens: a subclass calls inflateContent to place its
 * layout inside a common frame (notch strip, content area, progress view), and the base then
 * handles orientation locking, tablet content width, status bar styling, volume keys, font scale
 * and locale. onCreate hooks the subclass's viewModel up to this activity as its data store,
 * navigator and error handler, so view-model errors come back through handleError and the
 * snackbar, toast and dialog helpers. The binding is set only by inflateContent, so every helper
 * that touches it needs that call first; updateTabletLayout and onDestroy check for it. Two shared
 * streams are observed on the main thread until onDestroy.
 */
package com.synotor.bluemango.ui.base

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Bundle
import android.text.format.Formatter
import android.transition.Explode
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import com.google.android.material.snackbar.Snackbar
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.ActivityBaseBinding
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.view.dialog.BlackListDialog
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.DeviceUtils
import com.synotor.bluemango.util.LocaleUtils
import com.synotor.bluemango.util.PermissionHelper
import com.synotor.bluemango.util.ScreenHelper
import com.synotor.bluemango.util.SubjectHolder
import com.uber.autodispose.android.lifecycle.autoDispose
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import com.bytedance.applog.tracker.Tracker
import com.androidnetworking.error.ANError

abstract class BaseActivity : AppCompatActivity(), mvp.MvpView, BaseViewModel.ErrorHandler {
    /**
     * Lazy because a property initializer runs at construction, before the base context is
     * attached, when getSystemService cannot yet be used; the service is fetched on the first
     * volume key press instead.
     */
    private val audioManagerLazy = lazy {
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
    val audioManager: AudioManager
        get() = audioManagerLazy.value
    /**
     * Assigned only in inflateContent; reading it earlier throws
     * UninitializedPropertyAccessException, which is why updateTabletLayout and onDestroy test
     * isInitialized first.
     */
    private lateinit var binding: ActivityBaseBinding
    open val viewModel: BaseViewModel? = null
    /**
     * Keeps the last toast so showToast can cancel it before showing the next; set to null in
     * onDestroy.
     */
    private var toast: Toast? = null

    open fun getAppName(): String = DateUtils.getAppName()
    private var isNetConnected: Boolean = false

    /**
     * First child of flContent, which is the root of the layout that inflateContent inflated into
     * it.
     */
    val contentChild: View
        get() = binding.flContent.getChildAt(0)

    /**
     * Computed once in onCreate from the manifest entry and read by updateOrientation on every
     * configuration change.
     */
    private var shouldLockOrientation = false

    /**
     * Clears the keep screen on flag of the resumed top activity and tracks the network state
     * until onDestroy.
     */
    private fun subscribeStreams() {
        // Each emitted activity gets FLAG_KEEP_SCREEN_ON cleared; autoDispose ends the
        // subscription at ON_DESTROY so a destroyed screen stops receiving events.
        SubjectHolder.resumedTopActivitySubject
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this, Lifecycle.Event.ON_DESTROY)
            .subscribe({
                Timber.i(
                    "resumedTopActivitySubject = %s",
                    it
                )
                it!!.clearKeepScreenOn()
            },
                { Timber.e("resumedTopActivitySubject error = %s", it) })

        // Stores the latest connectivity flag; errors on this stream are ignored by the empty
        // handler.
        SubjectHolder.netStateSubjectQ
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this, Lifecycle.Event.ON_DESTROY)
            .subscribe({
                isNetConnected = it!!
            }, { })
    }

    private fun Activity.clearKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Formatter.formatFileSize turns the byte counts into readable text such as "3.82 GB" before
     * they are logged in one line.
     */
    fun logDeviceMemoryInfo(internIt: Boolean = false) {
        val activityManager =
            getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        val deviceMemoryInfo = "deviceMemoryInfo: total = %s, avail = %s, " +
                "thres = %s, isLowMem = %b"
        val totalMem = Formatter.formatFileSize(this, memInfo.totalMem)
        val availMem = Formatter.formatFileSize(this, memInfo.availMem)
        val threshold = Formatter.formatFileSize(this, memInfo.threshold)
        val lowMemory = memInfo.lowMemory
        Timber.i(deviceMemoryInfo, totalMem, availMem, threshold, lowMemory)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads this component's manifest entry; configChanges is a bitmask of the changes the
        // activity handles itself instead of being recreated.
        val activityInfo =
            packageManager.getActivityInfo(componentName, 0)
        // Example: with configChanges set to orientation|screenSize both masks equal their
        // constants and the lock can turn on; with only orientation set, the screen-size test
        // fails and the lock stays off.
        val configChanges = activityInfo.configChanges
        // Only portrait activities that handle orientation and screen size changes themselves
        shouldLockOrientation = DeviceUtils.isNotRestricted() &&
                requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
                configChanges and ActivityInfo.CONFIG_ORIENTATION == ActivityInfo.CONFIG_ORIENTATION &&
                configChanges and ActivityInfo.CONFIG_SCREEN_SIZE == ActivityInfo.CONFIG_SCREEN_SIZE
        // Applies the lock at once, so a tablet switches from the manifest's portrait to full-user
        // rotation before any content is shown.
        updateOrientation(resources.configuration)
        window.exitTransition = Explode()

        // Skipped when the subclass has no viewModel; otherwise all three roles point back at this
        // activity.
        viewModel?.run {
            this.dataStore = this@BaseActivity
            navigator = this@BaseActivity
            errorHandler = this@BaseActivity
        }
    }

    override fun attachBaseContext(context: Context) {
        // Wrapping here makes the chosen locale apply before any resource is read.
        super.attachBaseContext(LocaleUtils.wrapContext(context))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Called only for changes the manifest declares as handled, so orientation and tablet
        // width are recomputed here instead of by recreation.
        updateOrientation(newConfig)
        updateTabletLayout(newConfig)
        // The new display rotation is converted and passed on after the layout has been updated.
        app.liveroom.engine.DisplayRotation.changed(
            app.liveroom.engine.DisplayRotation.toOrientation(windowManager.defaultDisplay.rotation),
        )
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen that sets its own content view (the live room) has no binding.
        if (::binding.isInitialized) binding.bling.stopAnimation()
        // Dropping the reference keeps the destroyed activity from being held by a pending toast.
        toast = null
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so memory is logged each time the screen becomes visible again.
        logDeviceMemoryInfo()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Volume keys always move the music stream with the system volume UI and return true so
        // the event is consumed; every other key goes to the default handling.
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI,
                )
                true
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI,
                )
                true
            }

            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    /**
     * Adjusts the content width of the listed pages depending on whether the device is a tablet.
     */
    private fun updateTabletLayout(configuration: Configuration) {
        // Returns early before inflateContent has run, because layoutResId and binding are not
        // ready yet.
        if (!DeviceUtils.isNotRestricted() || !::binding.isInitialized) return
        val tabletLayouts = setOf(
            R.layout.activity_login_master,
            R.layout.activity_setting,
            R.layout.activity_live_room_settings,
            R.layout.activity_account_bind,
            R.layout.activity_about,
            R.layout.activity_feedback,
        )
        // layoutResId is still -1 until inflateContent sets it, so no layout matches before then.
        if (!tabletLayouts.contains(layoutResId)) return
        // 600dp smallest width is the tablet cut-off: a 411dp phone gets full width, a 800dp
        // tablet gets the capped width.
        val isTablet = configuration.smallestScreenWidthDp >= 600
        binding.root.setBackgroundColor(
            ContextCompat.getColor(this, R.color.color1000White)
        )
        binding.flContent.updateLayoutParams<ConstraintLayout.LayoutParams> {
            width = if (isTablet) ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            else ConstraintLayout.LayoutParams.MATCH_PARENT
            // Caps content at 498dp in pixels, e.g. 498 × 2.0 density = 996 px; 0 means no cap on
            // phones.
            matchConstraintMaxWidth = if (isTablet) (498 * resources.displayMetrics.density).toInt()
            else 0
            // Anchors the content's end to the parent so the capped width lays out against both
            // sides of the frame.
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
    }

    private fun updateOrientation(config: Configuration) {
        if (shouldLockOrientation) {
            // Acts only while the request is portrait or full-user, so a subclass that asked for
            // another orientation is left alone.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_USER) {
                val isTablet = config.smallestScreenWidthDp >= 600
                val requiredOrientation = if (isTablet) ActivityInfo.SCREEN_ORIENTATION_FULL_USER
                else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                // Assigns only on a real change, since setting requestedOrientation again can
                // trigger another orientation pass.
                if (requestedOrientation != requiredOrientation) {
                    requestedOrientation = requiredOrientation
                }
            }
        }
    }

    /**
     * Override getter of resources to prevent font size changes by system settings
     */
    override fun getResources(): Resources {
        val resources = super.getResources()

        // Without a configuration there is nothing to reset, so the resources are returned
        // unchanged.
        val configuration = resources.configuration ?: return resources

        // Only modify if the font scale is not already 1.0
        if (configuration.fontScale != 1.0f) {
            // Reset font scale to default (1.0)
            configuration.fontScale = 1.0f

            // Apply the modified configuration to the resources
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }

        // Every call resets the scale, so sp text always renders at the default size, e.g. a
        // system scale of 1.3 becomes 1.0.
        return resources
    }

    override fun title(): String = getAppName()

    /**
     * The single key page_key carries the same value as title().
     */
    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put(
            "page_key",
            getAppName(),
        )
        return jsonObject
    }

    override fun path(): String {
        // Uses the runtime subclass, so each screen reports its own fully qualified class name.
        return this::class.java.name
    }

    /**
     * Resolves the string and shows it through the same snackbar path as a plain message.
     */
    override fun onError(resId: Int) {
        onError(getString(resId))
    }

    override fun onError(message: String) {
        showSnackbar(message)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The base result handling runs first, then the permission hook subclasses can override.
        handlePermissionResult(requestCode, resultCode, data)
    }

    private fun showSnackbar(message: String) {
        // Posted to the UI thread, so view-model callbacks from background threads may call it.
        runOnUiThread {
            // Attached to the window's content root, so it works whatever layout the subclass
            // inflated.
            val make =
                Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
            make.view.let { snackbarLayout ->
                val textView = snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
                textView.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            }
            make.show()
        }
    }

    override fun handleError(error: Throwable) {
        // Errors of type ANError are dropped when viewModel or its errorHandler is null or this
        // activity. All other errors show the default snackbar.
        if (error is ANError) {
            // The identity check matters because onCreate sets the handler to this activity;
            // without it an ANError would call this method again without end.
            viewModel?.errorHandler?.takeIf { it !== this }?.handleError(error)
        } else {
            Timber.e("not api error: %s", error.localizedMessage)
            // Any non-API error falls back to the generic message in a snackbar.
            onError(R.string.all_api_default_error)
        }
    }

    override fun getHostContext(): Context = this

    override fun showMessageWithIcon(message: String?, icon: Drawable?) {
        // Visibility is set before showLoading so the view is on screen when it updates its
        // message and icon.
        binding.progressBarView.visibility = View.VISIBLE
        binding.progressBarView.showLoading(message, icon)
    }

    open fun showProgress(msg: String) {
        binding.progressBarView.visibility = View.VISIBLE
        binding.progressBarView.showLoading(msg, null)
    }

    /**
     * Uses GONE, so isProgressShowing reports false afterwards.
     */
    override fun hideLoading() {
        binding.progressBarView.visibility = View.GONE
    }

    open fun showNetworkError() {
        // The dialog is built every time but shown only while the activity is not finishing.
        AlertDialog.Builder(this)
            .setMessage(R.string.network_common_error)
            .setCancelable(true)
            .setPositiveButton(R.string.video_call_created_fail_alert_ok) { dialog, which ->
                Tracker.onClick(dialog, which)
                dialog.dismiss()
            }
            .create().takeIf { !isFinishing }?.show()
    }

    protected fun backLoginActivity(errorMessage: String = "") {
        val intent = Intent(this, LoginMasterActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK removes every activity of the task, leaving the login
            // screen as the only one.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // The message is always put, as an empty string when no error text is given.
            putExtra("LOGIN_WARNING_CONTENT", errorMessage)
        }
        Timber.i("BaseActivity backLoginActivity errorMessage = $errorMessage")
        startActivity(intent)
    }

    open fun showKicked() {
        AlertDialog.Builder(this)
            .setMessage(R.string.login_expired_kicked)
            .setCancelable(false)
            .setPositiveButton(R.string.alert_default_ok) { dialog, which ->
                Tracker.onClick(dialog, which)
                // Not cancelable, so the only way out is OK, which goes to login.
                backLoginActivity()
            }
            .show()
    }

    open fun showLoginExpired(errorMessage: String) {
        AlertDialog.Builder(this)
            .setMessage(R.string.login_expired_content)
            .setCancelable(false)
            .setPositiveButton(R.string.alert_default_ok) { dialog, which ->
                Tracker.onClick(dialog, which)
                backLoginActivity(errorMessage)
            }
            .show()
    }

    override fun showErrorRes(resId: Int) {
        // Unlike showErrorMessage, which uses a snackbar, resource errors are shown as a toast.
        showToast(getString(resId))
    }

    override fun showErrorMessage(errorMessage: String) {
        onError(errorMessage)
    }

    override fun showMessage(resId: Int) {
        showMessage(getString(resId))
    }

    override fun showMessage(message: String) {
        // Posting to the UI thread lets background callers use the toast, which showToast itself
        // does not do.
        runOnUiThread {
            showToast(message)
        }
    }

    /**
     * Failures are logged instead of thrown. Calls from other threads should go through
     * showMessage.
     */
    open fun showToast(msg: String) {
        try {
            // Cancelling first keeps at most one toast from this activity on screen.
            toast?.cancel()
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            toast?.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("show toast error = ${e.message}")
        }
    }

    open fun showToast(resId: Int) = showToast(getString(resId))

    open fun dismissToast() {
        runOnUiThread {
            toast?.cancel()
        }
    }

    /**
     * Needs inflateContent to have run, like every other progressBarView helper.
     */
    open fun isProgressShowing(): Boolean = binding.progressBarView.visibility == View.VISIBLE


    fun inflateContent(layoutId: Int): View {
        // Order matters: binding must exist and layoutResId must be set before updateTabletLayout,
        // which checks both.
        super.setContentView(R.layout.activity_base)
        // The binding is inflated on its own with no parent, and its root is returned for the
        // caller to use.
        binding = ActivityBaseBinding.inflate(layoutInflater, null, false).apply {
            // The tag gives the notch frame a fixed name that views outside this class can look
            // up.
            flNotch.tag = "notch_container"
        }
        layoutInflater.inflate(
            layoutId,
            binding.flContent,
            true,
        )
        layoutResId = layoutId
        updateTabletLayout(resources.configuration)
        // Each call subscribes again, so calling inflateContent twice observes both streams twice.
        subscribeStreams()
        return binding.root
    }

    fun refreshLocale() {
        LocaleUtils.applyLocale(this)
    }

    /**
     * Handle results returned by permission settings or permission request screens in onActivityResult
     */
    protected open fun handlePermissionResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only request code 0x1234 is acted on; any other code does nothing here.
        when (requestCode) {
            0x1234 -> {
                Timber.i("permission: to setting permission request result.")
                PermissionHelper.requestPermissionAgain(this)
            }
        }
    }

    /**
     * Initialize status bar and toolbar.
     *
     * @param hideHeight Collapses the notch area to zero height if true.
     */
    protected open fun initStatusAndToolbar(hideHeight: Boolean = false) {
        // Uses white with isDark false, which gives dark status bar icons.
        setStatusBarColor(
            R.color.color1000White,
            false,
            hideHeight,
        )
        // Layouts without a toolbar skip action bar setup; the status bar is still styled.
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
                it.setHomeActionContentDescription("Navigation Up")
                it.title = ""
            }
        }
    }

    private fun setLightStatusBarIcons(window: Window, isLight: Boolean) {
        val compatController = WindowCompat.getInsetsController(window, window.decorView)
        // The flag is inverted: isDark false sets a light status bar appearance, which draws dark
        // icons.
        compatController.isAppearanceLightStatusBars = !isLight
    }

    override fun onOptionsItemSelected(
        item: MenuItem
    ): Boolean {
        if (item.itemId == android.R.id.home) {
            // finish runs on the home button, and the item is still passed to the default handling
            // afterwards.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun setStatusBarColor(
        colorId: Int = R.color.colorTransparent, isDark: Boolean = false, hideHeight: Boolean = false
    ) {
        setStatusBarColorInt(getColor(colorId), isDark, hideHeight)
    }

    fun setStatusBarColorInt(
        color: Int, isDark: Boolean = false, hideHeight: Boolean = false
    ) {
        // Clearing translucency and asking to draw bar backgrounds is needed for statusBarColor to
        // take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Lays the content under the status bar; the notch frame below then fills that strip with
        // the same colour.
        window.decorView.systemUiVisibility =
            (window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        window.statusBarColor = color
        binding.flNotch.setBackgroundColor(color)
        setLightStatusBarIcons(window, isDark)
        // With hideHeight the strip collapses to 0, so content starts at the very top.
        setNotchHeight(if (hideHeight) 0 else ScreenHelper.getStatusBarHeight())
    }

    fun setNotchHeight(height: Int) {
        val notchFrame = binding.flNotch
        (notchFrame.layoutParams as ConstraintLayout.LayoutParams).let { lp ->
            lp.height = height
            // The top margin is reset so the frame's height alone sets where content begins.
            lp.topMargin = 0

            Timber.i("status bar height = $height")

            // Assigning the params back requests a new layout with the new height.
            notchFrame.layoutParams = lp
        }
    }

    open fun showErrorDialog(errorMessage: String) {
        // Ensure we only ever create one instance of the BlackListDialog class.
        if (errorDialog == null) {
            // Created once and kept in errorDialog, then reused with each new message.
            errorDialog = BlackListDialog(this)
        }

        errorDialog?.showWithMessage(errorMessage)
    }

    fun showAlertDialog(content: String?) {
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.common_alert_tip_title)
                .setMessage(content)
                .setPositiveButton(R.string.video_call_created_fail_alert_ok) { dialog, which ->
                    Tracker.onClick(dialog, which)
                    dialog.dismiss()
                }
                .create()
        // Skipped while finishing, so no dialog is attached to a closing window.
        if (!isFinishing) dialog.show()
    }

    /**
     * Holds the single BlackListDialog created lazily by showErrorDialog.
     */
    private var errorDialog: BlackListDialog? = null

    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focus ->
        Timber.i("audio focus changed to = $focus")
    }

    /**
     * -1 means no layout has been inflated yet; inflateContent replaces it with the layout id.
     */
    private var layoutResId = -1

    companion object
}
