/*
 * Hosts a WebView inside an included layout and runs its page lifecycle. The WebViewClient serves
 * a local web bundle from an on-disk directory through WebViewAssetLoader at
 * appassets.androidplatform.net, tracks page start, commit and finish, and registers JavaScript
 * bridge handlers. For local bundle URLs a WebBootstrapMonitor probes the page with
 * evaluateJavascript and reports ready or timeout. Once the page is visible and ready and has no
 * resource error, the directory is confirmed with WebResourceManager. The directory is reference
 * counted with acquire/release: once by the controller and once per open intercepted response
 * stream. Local load errors try recovery by swapping in a fresh WebView, other failures show the
 * retry page, and destroy2 or detach tears everything down.
 */
package app.web.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.net.toUri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewCompat

import com.synotor.bluemango.android.R
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.data.network.NetworkCheckManager
import com.synotor.bluemango.databinding.WebviewIncludeBinding
import com.synotor.bluemango.resource.WebResourceManager
import com.synotor.bluemango.ui.view.NestedWebView
import com.synotor.bluemango.ui.web.WebViewModel
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.NetworkUtils
import com.synotor.bluemango.util.SubjectHolder

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

import validation.UrlValidator

import io.reactivex.disposables.Disposable
import io.realm.Realm

import mvp.MvpView
import mvp.navigateToLogin

import com.bytedance.applog.tracker.ClickTracker

import webpage.WebPage

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FilterInputStream
import java.io.InputStream

import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Bundled retry page. It is loaded for offline navigation and for failures of non-bundle pages.
 * onPageStarted does not store it in currentUrl, so currentUrl keeps the page that failed.
 */
private const val startErrorPage = "file:///android_asset/web/webView_retry.html"

/**
 * The host serves several roles: it supplies the context and messages, it is finished when it is
 * an Activity, and it is cast to WebPage when the WebView is swapped. detach sets it to null.
 */
class WebViewController(
    private var host: MvpView?,
    private val containerView: View,
    private val mViewModel: WebViewModel
) {
    /**
     * The controller is built by hand rather than injected, so provideCacheManager reads the
     * singleton WebResourceManager through this Hilt entry point.
     */
    @InstallIn(SingletonComponent::class)
    @EntryPoint
    interface CacheManagerEntryPoint {
        fun getCacheManager(): WebResourceManager
    }

    /**
     * Callbacks to the owning screen: URLs intercepted in shouldOverrideUrlLoading, progress
     * reaching 100, and titles sent by the page's setPageTitle bridge call.
     */
    interface WebEventListener {
        fun onOverrideUrlLoading(view: WebView, url: String)
        fun onProgressCompleted(view: WebView, newProgress: Int)
        fun onReceivedTitle(title: String)
    }

    /**
     * binding is a var because swapWebView rebinds after replacing the WebView child.
     * contentLoading and progressBar below stay valid because a swap replaces only the WebView.
     */
    private var binding = WebviewIncludeBinding.bind(containerView)
    private val contentLoading = binding.webContentLoading
    private val progressBar = binding.progress

    private var listener: WebEventListener? = null
    /**
     * Set from the page's onPageLoad call. While it is true, the back key asks the page to close
     * its own layer instead of using WebView history.
     */
    private var canGoBack = false
    /**
     * The main-frame URL last started or finished, excluding the retry page. Error handlers ignore
     * failures for any other URL.
     */
    private var currentUrl: String? = null
    private var destroyed = false
    private var startupFailed = false
    /**
     * The three flags from pageVisible on are reset on every page start and after a swap.
     * pageVisible, bootstrapDone and a false resourceError together gate maybeUpdateCache.
     */
    private var pageFinished = false
    private var pageVisible = false
    private var bootstrapDone = false
    private var resourceError = false
    /**
     * The first local bundle URL seen. It is never reset, and swapWebView reloads it into the
     * replacement view.
     */
    private var initialUrl: String? = null
    /**
     * Counts recovery attempts. The retry button and a cache rebuild reset it; a swap does not.
     */
    private var retryCount = 0
    private var subscription: Disposable? = null
    /**
     * The bundle root this controller currently holds one acquire on. It is null before the first
     * resolveCacheDir, after destroy2 and after a swap with no directory.
     */
    private var cacheDir: File? = null
    /**
     * Starts true. handlePageLoad posts the is_home value, and swapWebView sets it back to true.
     */
    private val loadingLiveData = MutableLiveData<Boolean>(true)
    /**
     * The monitor evaluates scripts in whatever WebView is current and calls back here when the
     * page reports ready or when it times out.
     */
    private val bridge = WebBootstrapMonitor(
        ::evaluateScript,
        ::onBootstrapReady,
        ::onBootstrapTimeout
    )
    /**
     * Lazy, so the Hilt lookup runs on first use. That first use is resolveCacheDir inside
     * setupWebView during init.
     */
    private val cacheManager = lazy { provideCacheManager() }

    /**
     * setupWebView runs first, so the bundle directory is resolved and acquired before the rebuild
     * callback or the retry button can trigger a swap. Domain events are observed on the main
     * thread because their handler calls into the WebView.
     */
    init {
        setupWebView()
        lazyCacheManager().registerRebuild(this) { resetAndReload() }
        binding.startupRetryButton.setOnClickListener { view -> onRetryClick(view) }
        subscription = NetworkCheckManager.domainChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onDomainChanged, ::onDomainError)
    }

    /**
     * The handlers are tried in the order added. A path such as /webbundle/assets/app.js is first
     * looked up as app.js under root/webbundle/assets. Other paths under /webbundle/ map onto the
     * root, so /webbundle/index.html reads root/index.html.
     */
    private fun buildAssetLoader(rootDirectory: File): WebViewAssetLoader {
        return WebViewAssetLoader.Builder()
            .addPathHandler(
                "/webbundle/assets/",
                WebViewAssetLoader.InternalStoragePathHandler(
                    containerView.context,
                    File(rootDirectory, "webbundle/assets")
                )
            )
            .addPathHandler(
                "/webbundle/",
                WebViewAssetLoader.InternalStoragePathHandler(
                    containerView.context,
                    rootDirectory
                )
            )
            .build()
    }

    /**
     * The client captures rootDirectory, so each WebView serves files from the directory it was
     * set up with, even after cacheDir changes. The asset loader is built on the first appassets
     * request.
     */
    private fun createWebViewClient(rootDirectory: File): WebViewClient {
        val assetLoader = lazy { buildAssetLoader(rootDirectory) }

        return object : WebViewClient() {

            /**
             * Returns true only when a dial intent was started. If that throws, the text after the
             * last colon is shown as a message and false is returned, so shouldOverrideUrlLoading
             * carries on. For example, "tel:12345" shows 12345.
             */
            private fun handleTelLink(url: String): Boolean {
                try {
                    if (url.startsWith("tel:")) {
                        val intent = Intent(Intent.ACTION_DIAL, url.toUri())
                        host!!.getHostContext().startActivity(intent)
                        return true
                    }
                    return false
                } catch (e: Exception) {
                    e.printStackTrace()
                    host!!.showMessage("客服电话: ${url.split(":").last()}")
                    return false
                }
            }

            /**
             * Null payloads are dropped; anything else is logged as the page's own log line.
             */
            private fun logJsMessage(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
                data ?: return
                Timber.i("jsLog: $data")
            }

            /**
             * Clearing the flag makes the next back key fall through to WebView history or closing
             * the view.
             */
            private fun handleOpenExternal(
                controller: WebViewController,
                data: Any?,
                callback: WVJBWebView.WVJBResponseCallback<Any?>
            ) {
                controller.canGoBack = false
            }

            /**
             * is_home defaults to true when the key is missing. For example, {"is_home":false}
             * sets canGoBack to true and posts false. postValue allows this to run off the main
             * thread.
             */
            private fun handlePageLoad(
                controller: WebViewController,
                data: JSONObject,
                callback: WVJBWebView.WVJBResponseCallback<Any?>
            ) {
                Timber.i("onPageLoad data: $data")
                val isHome = data.optBoolean("is_home", true)
                controller.canGoBack = !isHome
                controller.loadingLiveData.postValue(isHome)
            }

            /**
             * The student key is checked first, so a payload carrying both keys updates only the
             * student flag. The update runs in a transaction on the current user's Realm and does
             * nothing without a user. JSONObject.getBoolean throws for a value that is neither a
             * boolean nor "true"/"false".
             */
            private fun handleRedPoint(
                controller: WebViewController,
                data: JSONObject,
                callback: WVJBWebView.WVJBResponseCallback<Any?>
            ) {
                Timber.i("onChangeRedPoint = $data")
                if (data.has("bind_main_teacher_remind")) {
                    controller.mViewModel.userManager.getCurrentUser()?.realm?.runInTransaction { realm ->
                        updateStudentRedPoint(controller, data, realm)
                    }
                } else if (data.has("teacher_remind")) {
                    controller.mViewModel.userManager.getCurrentUser()?.realm?.runInTransaction { realm ->
                        updateTeacherRedPoint(controller, data, realm)
                    }
                }
            }

            /**
             * Writes through the current user object while the transaction opened by
             * handleRedPoint is active.
             */
            private fun updateStudentRedPoint(controller: WebViewController, data: JSONObject, realm: Realm) {
                controller.mViewModel.userManager.getCurrentUser()?.setStudentRedPoint(data.getBoolean("bind_main_teacher_remind"))
            }

            /**
             * Same as the student case, for the teacher reminder flag.
             */
            private fun updateTeacherRedPoint(controller: WebViewController, data: JSONObject, realm: Realm) {
                controller.mViewModel.userManager.getCurrentUser()?.setTeacherRedPoint(data.getBoolean("teacher_remind"))
            }

            /**
             * Forwards the page's payload unchanged to the shared SubjectHolder stream, where
             * other screens can subscribe.
             */
            private fun handleClosePage(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
                SubjectHolder.getSubjectN().onNext(data)
            }

            /**
             * Does nothing when offline or when no page URL is known. Otherwise it goes back from
             * the retry page or reloads currentUrl, which still holds the failed page.
             */
            private fun handleRetry(
                controller: WebViewController,
                data: Any?,
                callback: WVJBWebView.WVJBResponseCallback<Any?>
            ) {
                if (!NetworkUtils.isConnected() || TextUtils.isEmpty(controller.currentUrl)) {
                    return
                }
                if (controller.currentUrl == startErrorPage) {
                    controller.getWebView().goBack()
                } else {
                    ClickTracker.loadUrl(controller.getWebView(), controller.currentUrl!!)
                }
            }

            /**
             * Ignores calls from a replaced WebView or after destroy. A bridge call proves the
             * page is rendered, so it counts as a commit before the title, which defaults to
             * empty, goes to the listener.
             */
            private fun handleSetTitle(
                view: WebView,
                controller: WebViewController,
                data: JSONObject,
                callback: WVJBWebView.WVJBResponseCallback<Any?>
            ) {
                if (view !== controller.getWebView() || controller.destroyed) return
                controller.onViewCommitted(view)
                val title = data.optString("title", "")
                if (controller.listener != null) {
                    controller.listener!!.onReceivedTitle(title)
                }
            }

            /**
             * Three stages run in turn: serving local bundle files, rewriting malformed file URLs,
             * and on pre-N devices re-requesting GETs with the app locale. A null result lets the
             * WebView load normally. The WebView calls this off the UI thread.
             */
            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                val url = request.url.toString()
                Timber.d("requesting: URL: $url")
                val resourceScheme = request.url.scheme
                val originHost = request.url.host
                // A retired or destroyed WebView gets an empty 410 response and never touches the
                // directory, which may already be released after a swap.
                if (resourceScheme == "https" && originHost == "appassets.androidplatform.net") {
                    if (view !== this@WebViewController.getWebView() || destroyed) {
                        return WebResourceResponse(
                            "text/plain",
                            "UTF-8",
                            410,
                            "Retired document",
                            emptyMap(),
                            ByteArrayInputStream(ByteArray(0))
                        )
                    }
                    // Each request acquires the directory. A response with a stream hands its
                    // reference to ReleasingInputStream, while an exception or a null stream
                    // releases it immediately. When no handler matches, the request falls through
                    // to the later stages.
                    lazyCacheManager().acquire(rootDirectory)
                    val assetResponse = try {
                        getAssetLoader(assetLoader).shouldInterceptRequest(request.url)
                    } catch (e: Exception) {
                        lazyCacheManager().release(rootDirectory)
                        return WebResourceResponse(
                            "text/plain",
                            "UTF-8",
                            500,
                            "Local resource unavailable",
                            emptyMap(),
                            ByteArrayInputStream(ByteArray(0))
                        )
                    }
                    val data: InputStream? = assetResponse?.data
                    if (data == null) {
                        lazyCacheManager().release(rootDirectory)
                    } else {
                        assetResponse!!.setData(ReleasingInputStream(data, this@WebViewController, rootDirectory))
                    }
                    assetResponse?.let { return it }
                }
                if (url.startsWith("http://file://") || url.startsWith("http://file///") || url.startsWith(
                        "https://file://"
                    )
                ) {
                    // Malformed "http(s)://file://" URLs are rewritten to plain file URLs
                    val newUrl = url.replace(Regex("^https?://file:?//+"), "file://")
                    Timber.i("fixed protocol error: $url -> $newUrl")
                    return shouldInterceptRequest(view, FixedUrlRequest(newUrl, request))
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Older WebViews: re-issue GET requests with the app's locale as accept-language
                    try {
                        // Only GETs whose accept-language differs from DateUtils.getLocaleTag()
                        // are re-issued. The OkHttp call runs synchronously on the interception
                        // thread. The MIME type comes from the URL's file extension, and the
                        // content-encoding header, or "utf-8", is passed as the encoding. The
                        // original header map is changed in place.
                        if (DateUtils.getLocaleTag() != request.requestHeaders["accept-language"] && "GET" == request.method) {
                            val url = request.url.toString()
                            val client = UrlValidator.getOkHttpClient()
                            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                MimeTypeMap.getFileExtensionFromUrl(url)
                            )
                            val oldHeaders = request.requestHeaders
                            Timber.d("shouldInterceptRequest, oldHeaders = $oldHeaders")
                            oldHeaders.remove("accept-language")
                            oldHeaders["accept-language"] = DateUtils.getLocaleTag()
                            val headers = oldHeaders.toHeaders()
                            val newRequest = Request.Builder().url(url.trim { it <= ' ' }).headers(headers).build()
                            Timber.d("shouldInterceptRequest, newRequest = $newRequest")
                            val response = client.newCall(newRequest).execute()
                            Timber.d("shouldInterceptRequest, response = $response")
                            val encoding = response.header("content-encoding", "utf-8")
                            val inputStream: InputStream = response.body!!.byteStream()
                            return WebResourceResponse(mimeType, encoding, inputStream)
                        }
                    } catch (t: Throwable) {
                        // Any failure falls back to the WebView's own loading.
                        Timber.e("shouldInterceptRequest, ${t.message}")
                        return null
                    }
                }

                return super.shouldInterceptRequest(view, request)
            }

            /**
             * Always returns true, so the WebView never navigates by itself. Tel links dial. When
             * offline, or for the retry page URL, the retry page is loaded. Otherwise the URL goes
             * to the listener, except that a URL containing "/download" is dropped while a page is
             * still loading.
             */
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (handleTelLink(url)) {
                    return true
                }
                if (!NetworkUtils.isConnected() || url == startErrorPage) {
                    ClickTracker.loadUrl(getWebView(), startErrorPage)
                } else if (pageFinished || !url.contains("/download")) {
                    if (listener != null) {
                        listener!!.onOverrideUrlLoading(view, url)
                    }
                }
                return true
            }

            override fun onPageStarted(
                view: WebView,
                url: String,
                favicon: Bitmap?
            ) {
                // Events from a replaced WebView or after destroy are ignored. The same guard
                // appears in every callback below.
                if (view !== getWebView() || destroyed) {
                    return
                }
                // Every start resets the readiness flags, cancels any earlier bootstrap monitor
                // and hides the error panel. Input stays disabled behind the loading overlay until
                // the page finishes (remote pages) or the bootstrap reports ready (local bundle
                // pages).
                pageVisible = false
                bootstrapDone = false
                resourceError = false
                // Recorded once, so a reload by swapWebView returns to the first local bundle
                // page, not to later navigations.
                if (initialUrl == null && WebBootstrapMonitor.isLocalBundleUrl(url)) {
                    initialUrl = url
                }
                bridge.cancel()
                val rootView: View = binding.webStartupError
                rootView.visibility = View.GONE
                if (WebBootstrapMonitor.isLocalBundleUrl(url)) {
                    startupFailed = false
                    bridge.start()
                }
                if (url != startErrorPage) {
                    currentUrl = url
                }
                contentLoading.visibility = View.VISIBLE
                getWebView().isEnabled = false
                getWebView().isClickable = false
                pageFinished = false
                // setPageTitle is registered at each page start, so the page can set its title
                // before it finishes.
                getWebView().registerHandler(
                    "setPageTitle"
                ) { data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any?> ->
                    handleSetTitle(
                        view,
                        this@WebViewController,
                        data,
                        callback
                    )
                }
                super.onPageStarted(view, url, favicon)
            }

            /**
             * The commit callback lets the monitor probe early, but only when the committed URL is
             * the same document as currentUrl.
             */
            override fun onPageCommitVisible(view: WebView, url: String) {
                super.onPageCommitVisible(view, url)
                if (view !== getWebView() || destroyed || !WebBootstrapMonitor.isSameDocument(url, currentUrl)) {
                    return
                }
                bridge.probe()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (view !== getWebView() || destroyed) return

                // Remote pages are enabled here. Local bundle pages stay covered until
                // onBootstrapReady, and finishing triggers another probe.
                if (!WebBootstrapMonitor.isLocalBundleUrl(url)) {
                    contentLoading.visibility = View.GONE
                    getWebView().isEnabled = true
                    getWebView().isClickable = true
                } else if (WebBootstrapMonitor.isSameDocument(url, currentUrl)) {
                    bridge.probe()
                }

                // These handlers are registered again on every finished page, including the retry
                // page.
                getWebView().registerHandler(
                    "jsLog"
                ) { data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?> -> logJsMessage(data, callback) }
                getWebView().registerHandler(
                    "openExternalPage"
                ) { data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?> ->
                    handleOpenExternal(
                        this@WebViewController,
                        data,
                        callback
                    )
                }

                getWebView().registerHandler(
                    "onPageLoad"
                ) { data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any?> ->
                    handlePageLoad(
                        this@WebViewController,
                        data,
                        callback
                    )
                }
                getWebView().registerHandler(
                    "onChangeRedPoint"
                ) { data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any?> ->
                    handleRedPoint(
                        this@WebViewController,
                        data,
                        callback
                    )
                }
                getWebView().registerHandler(
                    "closePage"
                ) { data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any?> ->
                    handleClosePage(
                        data,
                        callback
                    )
                }

                // The retry page receives its localized title, message and button text through
                // initPage, and its button calls the retry handler.
                if (url == startErrorPage) {
                    val content = JSONObject()
                    // The guard above ensures view is getWebView(), which is a NestedWebView, so
                    // the cast holds.
                    val nestWebView = view as NestedWebView
                    content.put("title", nestWebView.context.getString(R.string.webView_retry_title))
                    content.put("msg", nestWebView.context.getString(R.string.webView_retry_msg))
                    content.put(
                        "retry_text",
                        nestWebView.context.getString(R.string.webView_retry_btn)
                    )
                    getWebView().callHandler("initPage", content, null)
                    getWebView().registerHandler(
                        "retry"
                    ) { data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?> ->
                        handleRetry(
                            this@WebViewController,
                            data,
                            callback
                        )
                    }
                } else {
                    val rootView: View = binding.webStartupError
                    // startupFailed is cleared unless the startup error panel is still showing.
                    if (rootView.visibility != View.VISIBLE) {
                        startupFailed = false
                    }
                    // setupWebView turns automatic image loading off, so images start only after
                    // the first real page finishes.
                    if (!getWebView().settings.loadsImagesAutomatically) {
                        getWebView().settings.loadsImagesAutomatically = true
                    }
                    currentUrl = url
                }
                pageFinished = true
            }

            /**
             * Main-frame load failures land here. A 401 signs out a signed-in user. Failures for
             * URLs other than currentUrl are ignored. A local bundle failure marks resourceError
             * and tries recovery, falling back to the error panel with reason "main_frame_error_"
             * plus the code. A remote failure loads the retry page.
             */
            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                if (view !== getWebView() || destroyed) {
                    return
                }
                Timber.e(
                    "Load web page error: code=%d localBundle=%s",
                    errorCode,
                    WebBootstrapMonitor.isLocalBundleUrl(failingUrl)
                )
                if (errorCode == 401) {
                    getWebView().stopLoading()
                    if (mViewModel.userManager.getCurrentUser() != null) {
                        mViewModel.accountRepository.reset()
                        host!!.navigateToLogin()
                    }
                    return
                }
                if (TextUtils.isEmpty(currentUrl) || failingUrl != currentUrl) {
                    return
                }

                if (WebBootstrapMonitor.isLocalBundleUrl(failingUrl)) {
                    resourceError = true
                    if (attemptRecovery()) {
                        return
                    }
                    showStartupError("main_frame_error_$errorCode")
                    return
                }
                startupFailed = true
                ClickTracker.loadUrl(getWebView(), startErrorPage)
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Apart from a main-frame 401, only 4xx/5xx for appassets "/webbundle/" paths
                // count, and only while a local bundle page is current.
                if (view !== getWebView() || destroyed || errorResponse.statusCode < 400) {
                    return
                }
                // A main-frame 401 stops loading. Logout and the login screen follow only when a
                // user is signed in.
                if (errorResponse.statusCode == 401 && request.isForMainFrame) {
                    getWebView().stopLoading()
                    if (mViewModel.userManager.getCurrentUser() != null) {
                        mViewModel.accountRepository.reset()
                        host!!.navigateToLogin()
                    }
                    return
                }
                val failingUrl = request.url
                if (failingUrl.scheme != "https" || failingUrl.host != "appassets.androidplatform.net") {
                    return
                }
                // Example: a 404 for /webbundle/assets/app.js while a local bundle page is current
                // marks resourceError. That blocks the cache confirm and starts recovery.
                val path = failingUrl.path
                if (path?.startsWith("/webbundle/") == true && WebBootstrapMonitor.isLocalBundleUrl(currentUrl)) {
                    resourceError = true
                    if (!attemptRecovery()) {
                        showStartupError("static_resource_missing")
                    }
                }
            }
        }
    }

    /**
     * Memoized. The first call takes the manager's local directory for WebResourceManager.name(),
     * or filesDir/web/unavailable when there is none, and acquires it once. After a swap to no
     * directory, the next call resolves and acquires again.
     */
    private fun resolveCacheDir(): File {
        cacheDir?.let { return it }
        val selected = lazyCacheManager()
            .getLocalFile(WebResourceManager.name())
            ?: File(containerView.context.filesDir, "web/unavailable")
        cacheDir = selected
        lazyCacheManager().acquire(selected)
        return selected
    }

    private fun getAssetLoader(assetLoader: Lazy<WebViewAssetLoader>): WebViewAssetLoader {
        return assetLoader.value
    }

    private fun lazyCacheManager(): WebResourceManager {
        return cacheManager.value
    }

    /**
     * The application context is enough for EntryPointAccessors.fromApplication, and it does not
     * pin the view's context.
     */
    private fun provideCacheManager(): WebResourceManager {
        val appContext = containerView.context.applicationContext
        return EntryPointAccessors.fromApplication(appContext, CacheManagerEntryPoint::class.java)
            .getCacheManager()
    }

    /**
     * Reads through binding on every call, so after a swap it returns the replacement view.
     */
    fun getWebView(): NestedWebView = binding.webView

    /**
     * JvmName keeps this getter from clashing with getWebView() in the JVM signature.
     */
    @get:JvmName("webViewProperty")
    val webView: NestedWebView get() = binding.webView

    /** A bridge call from the live web view shows its page is up, as a commit does. */
    fun bindWebView(view: WebView) = onViewCommitted(view)

    /**
     * Runs in init and again after each swap, configuring the current WebView. JavaScript and DOM
     * storage are on. Images wait for the first finished page. File and content access are
     * allowed, but file URLs cannot reach other files or origins.
     */
    private fun setupWebView() {
        WebView.setWebContentsDebuggingEnabled(false)
        val settings = getWebView().settings
        UrlValidator.configureWebSettings(settings)
        settings.javaScriptEnabled = true
        settings.blockNetworkImage = false
        settings.loadsImagesAutomatically = false
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowContentAccess = true
        settings.allowUniversalAccessFromFileURLs = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        getWebView().settings.domStorageEnabled = true
        getWebView().webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                ClickTracker.trackProgressChanged(this, view, newProgress)
                super.onProgressChanged(view, newProgress)
                if (view !== getWebView() || destroyed) return
                // The bar stays hidden while the startup error panel is showing.
                progressBar.visibility = if (binding.webStartupError.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                progressBar.progress = newProgress

                // The bar hides at its maximum. If that maximum is 100, this happens on the same
                // call that notifies the listener.
                if (newProgress == progressBar.max) {
                    progressBar.visibility = View.GONE
                }

                if (newProgress == 100) {
                    if (listener != null) {
                        listener!!.onProgressCompleted(view, newProgress)
                    }
                }
            }
        }

        // resolveCacheDir acquires the directory before the client that serves from it is built.
        getWebView().webViewClient = createWebViewClient(resolveCacheDir())
    }

    /**
     * getWebView() is looked up at call time, so scripts from the monitor run in the replacement
     * after a swap.
     */
    private fun evaluateScript(script: String, callback: (String?) -> Unit) {
        getWebView().evaluateJavascript(script) { value -> callback.invoke(value) }
    }

    /**
     * Sets pageVisible and tries the cache confirm. It is reached from setPageTitle and
     * bindWebView; events from a stale view or after destroy are ignored.
     */
    fun onViewCommitted(view: WebView) {
        if (view !== getWebView() || destroyed) return
        pageVisible = true
        maybeUpdateCache()
    }

    /**
     * Tears everything down first and only then drops the host.
     */
    fun detach() {
        destroy2()
        host = null
    }

    /**
     * Idempotent. destroyed is set first, so callbacks that arrive during teardown return early.
     * The order is: stop the monitor, unregister the rebuild callback, end the domain
     * subscription, stop and destroy the WebView, then drop the controller's hold on the
     * directory.
     */
    fun destroy2() {
        if (destroyed) return
        destroyed = true
        bridge.dispose()
        lazyCacheManager().unregisterRebuild(this)
        subscription?.dispose()
        getWebView().stopLoading()
        getWebView().destroy()
        val rootDirectory = cacheDir
        rootDirectory?.let { lazyCacheManager().release(it) }
        cacheDir = null
    }

    /**
     * Only the back key is consumed. While the page handles its own back stack, it is asked to
     * close a layer. Otherwise the previous history entry's URL is compared to the current one.
     * For example, with history [A, B] at index 1, A differs from B, so it goes back; an equal URL
     * closes the view instead. Because getWebView().canGoBack() is true, currentIndex is at least
     * 1, so index - 1 is valid.
     */
    fun onKeyBack(keyCode: Int, event: KeyEvent?): Boolean {
        Timber.i("mCanGoBack = " + canGoBack + ", forwardList = " + getWebView().canGoBack() + ", " + getWebView().copyBackForwardList())
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack) {
                if (contentLoading.visibility == View.VISIBLE) {
                    contentLoading.visibility = View.GONE
                }
                getWebView().callHandler("closePage", null)
                return true
            }

            if (getWebView().canGoBack()) {
                val forwardList = getWebView().copyBackForwardList()
                if (forwardList.size > 0) {
                    val clickError = forwardList.getItemAtIndex(forwardList.currentIndex - 1).url != getWebView().url
                    if (clickError) {
                        getWebView().goBack()
                    } else {
                        closeView()
                    }
                } else {
                    closeView()
                }
                return true
            }
            closeView()
            return true
        }
        return false
    }

    fun setEventListener(eventListener: WebEventListener) {
        listener = eventListener
    }

    /**
     * Adds the signed-in user's headers to the load.
     */
    fun loadUrl(url: String) {
        ClickTracker.loadUrlWithHeaders(getWebView(), url, mViewModel.userManager.getHeaders())
    }

    /**
     * Maps a navbar style name to its drawable. For example, "refresh" gives ic_navbar_refresh,
     * and an unknown name such as "foo" gives the close icon.
     */
    companion object NavIcons {
        fun navIconResource(style: String): Int {
            return when (style) {
                "backItem" -> {
                    R.drawable.bg_navbar_back
                }
                "share" -> {
                    R.drawable.ic_navbar_share
                }
                "history" -> {
                    R.drawable.ic_navbar_history
                }
                "assistant" -> {
                    R.drawable.ic_navbar_assistant
                }
                "refresh" -> {
                    R.drawable.ic_navbar_refresh
                }
                "add" -> {
                    R.drawable.ic_navbar_add
                }
                else -> {
                    R.drawable.bg_navbar_close
                }
            }
        }
    }

    /**
     * Returns early once bridge.isFinished() is true. Otherwise it stops the monitor, replaces the
     * overlay and progress bar with the startup error panel, disables the WebView, and logs the
     * reason with the WebView provider package and version.
     */
    private fun showStartupError(reason: String) {
        if (bridge.isFinished()) return
        bridge.cancel()
        startupFailed = true
        contentLoading.visibility = View.GONE
        progressBar.visibility = View.GONE
        val rootView: View = binding.webStartupError
        rootView.visibility = View.VISIBLE
        getWebView().isEnabled = false
        getWebView().isClickable = false
        val packageInfo = WebViewCompat.getCurrentWebViewPackage(containerView.context)
        Timber.e(
            "Web startup failed: reason=%s sdk=%d provider=%s version=%s",
            reason,
            Build.VERSION.SDK_INT,
            packageInfo?.packageName,
            packageInfo?.versionName
        )
    }

    /**
     * Called from onViewCommitted and from onBootstrapReady, so the confirm happens on whichever
     * comes second, and only for a local bundle page with no resource error.
     */
    private fun maybeUpdateCache() {
        if (!pageVisible || !bootstrapDone || resourceError || !WebBootstrapMonitor.isLocalBundleUrl(currentUrl)) return
        lazyCacheManager().confirm(resolveCacheDir())
    }

    // Only the first two attempts may switch to another local bundle directory
    private fun attemptRecovery(): Boolean {
        if (!WebBootstrapMonitor.isLocalBundleUrl(currentUrl)) {
            return false
        }
        // Trace: counts 0 and 1 start a new cycle. At count 2 and above, recoverBundle is still
        // called with false, but the result is treated as failure. A replacement with the same
        // canonical path as the current directory also fails instead of swapping.
        val currentAttempt = retryCount
        val beginNewCycle = currentAttempt < 2
        retryCount += 1
        val replacement = lazyCacheManager()
            .recoverBundle(resolveCacheDir(), beginNewCycle)
            ?: return false
        if (!beginNewCycle) {
            return false
        }
        if (replacement.canonicalFile == resolveCacheDir().canonicalFile) {
            return false
        }
        return swapWebView(replacement)
    }

    /**
     * The cache manager's rebuild callback lands here. Swapping to no directory leaves cacheDir
     * null, so setupWebView resolves and acquires a fresh one from the manager.
     */
    private fun resetAndReload() {
        retryCount = 0
        swapWebView(newRootDirectory = null)
    }

    // Replaces the WebView with a fresh instance and reloads the first local bundle URL
    private fun swapWebView(newRootDirectory: File?): Boolean {
        // Returns false and changes nothing unless the host is a WebPage, the controller is live,
        // the current page is a local bundle, initialUrl is known and the old view has a parent.
        val webPage = host as? WebPage ?: return false
        if (destroyed || !WebBootstrapMonitor.isLocalBundleUrl(currentUrl)) {
            return false
        }
        val startUrl = initialUrl ?: return false
        val oldWebView = getWebView()
        val parent = oldWebView.parent as? ViewGroup ?: return false
        bridge.cancel()
        oldWebView.stopLoading()
        if (webPage is LifecycleOwner) {
            webPage.getLifecycleObserver().onDestroy(webPage)
        }

        // The replacement takes the old view's id, layout params and child index, so
        // WebviewIncludeBinding.bind finds it once it is added.
        val index = parent.indexOfChild(oldWebView)
        val replacement = NestedWebView(oldWebView.context).apply {
            id = oldWebView.id
            layoutParams = oldWebView.layoutParams
        }
        parent.removeView(oldWebView)
        oldWebView.destroy()

        // The old directory is released before the new one is acquired, and cacheDir then holds
        // exactly the new reference, or null.
        cacheDir?.let { lazyCacheManager().release(it) }
        newRootDirectory?.let { lazyCacheManager().acquire(it) }
        cacheDir = newRootDirectory
        parent.addView(replacement, index)
        // Rebinding must follow addView, because bind looks the WebView up by id in containerView.
        binding = WebviewIncludeBinding.bind(containerView)
        webPage.attachWebView(replacement)

        canGoBack = false
        pageVisible = false
        bootstrapDone = false
        resourceError = false
        loadingLiveData.value = true
        // setupWebView builds the new client over the new cacheDir, or over a freshly resolved
        // directory when none was passed.
        setupWebView()
        val pageTitle = webPage.getPageTitle()
        webPage.setPageTitle(pageTitle ?: "")
        ClickTracker.loadUrlWithHeaders(replacement, startUrl, mViewModel.userManager.getHeaders())
        return true
    }

    /**
     * An Activity host is finished. Any other host is told through the page's webViewClosed
     * handler.
     */
    private fun closeView() {
        if (host is Activity) {
            finishActivity()
        } else {
            notifyWebViewClosed()
        }
    }

    private fun notifyWebViewClosed() {
        val webView = getWebView()
        webView.callHandler("webViewClosed", null)
    }

    private fun finishActivity() {
        (host as Activity).finish()
    }

    /**
     * Sends {"domain": domain} to the page's onDomainChanged handler; exceptions are only logged.
     */
    private fun notifyDomainChanged(domain: String) {
        try {
            val data = JSONObject()
            data.put("domain", domain)
            val webView = getWebView()
            webView.callHandler("onDomainChanged", data)
            Timber.d("WebViewController notifyDomainChanged: $domain")
        } catch (e: Exception) {
            Timber.e("WebViewController notifyDomainChanged error: ${e.message}")
        }
    }

    // Releases the bundle directory once the response stream is closed
    private class ReleasingInputStream(
        stream: InputStream,
        private val controller: WebViewController,
        private val file: File
    ) : FilterInputStream(stream) {
        /**
         * close may be called more than once, but the directory is released only on the first
         * call.
         */
        private var closed = false

        override fun close() {
            if (closed) return
            closed = true
            try {
                super.close()
            } finally {
                // The release runs even when closing the wrapped stream throws, so the reference
                // count is not left raised.
                controller.lazyCacheManager().release(file)
            }
        }
    }

    /**
     * Passes the rewritten URL through the interceptor while keeping the original method,
     * main-frame flag and header map. It always reports no redirect and no gesture.
     */
    private class FixedUrlRequest(
        private val url: String,
        private val request: WebResourceRequest
    ) : WebResourceRequest {

        override fun getUrl(): Uri = url.toUri()
        override fun isForMainFrame(): Boolean = request.isForMainFrame
        override fun isRedirect(): Boolean = false
        override fun hasGesture(): Boolean = false
        override fun getMethod(): String = request.method
        override fun getRequestHeaders(): MutableMap<String, String> = request.requestHeaders
    }

    /**
     * Acts only on local bundle pages. Resetting the count lets the click start a new recovery
     * cycle, and the error panel is shown again if recovery fails.
     */
    private fun onRetryClick(view: View) {
        ClickTracker.trackViewOnClick(view)
        if (WebBootstrapMonitor.isLocalBundleUrl(currentUrl)) {
            retryCount = 0
            if (!attemptRecovery()) {
                showStartupError("local_recovery_exhausted")
            }
        }
    }

    /**
     * For local bundle pages this is the point where the loading overlay lifts and input is
     * enabled. It also attempts the cache confirm.
     */
    private fun onBootstrapReady() {
        bootstrapDone = true
        maybeUpdateCache()
        contentLoading.visibility = View.GONE
        getWebView().isEnabled = true
        getWebView().isClickable = true
    }

    /**
     * The startup error panel reports the reason "bootstrap_timeout".
     */
    private fun onBootstrapTimeout() {
        showStartupError("bootstrap_timeout")
    }

    /**
     * Domain changes from NetworkCheckManager are passed on to the page and logged.
     */
    private fun onDomainChanged(domain: String) {
        notifyDomainChanged(domain)
        Timber.i("WebViewController domain changed to: $domain")
    }

    private fun onDomainError(throwable: Throwable) {
        Timber.e("domain changed error = $throwable")
    }
}
