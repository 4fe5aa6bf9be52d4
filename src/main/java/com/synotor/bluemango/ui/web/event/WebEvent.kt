/*
 * Connects a bridge-enabled web view inside a WebPage to native toolbar views and JavaScript
 * bridge handlers. bindWebPage must run first: it stores the page, builds plugins from
 * defaultPluginTypes followed by pluginTypes, registers this object as the controller's event
 * listener and wires the fixed left and right toolbar buttons. On the first progress-completed
 * callback it registers the bridge handlers, runs the subclass setup hooks and delivers any config
 * that was queued before then. Afterwards the page can rebuild the toolbar items by sending JSON
 * arrays, and each tap either runs a native action or reports the item's index back to the page.
 */
package com.synotor.bluemango.ui.web.event

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import com.synotor.bluemango.util.UiUtil
import app.web.controller.WebViewController
import app.logging.Logger
import org.json.JSONArray
import org.json.JSONObject
import webpage.WebPage
import com.bytedance.applog.tracker.ClickTracker
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Subclasses provide the web view setup, the JS handlers, the actions for local toolbar buttons
 * and intent handling; pluginTypes are appended after defaultPluginTypes when plugins are built.
 */
abstract class WebEvent(open val pluginTypes: Array<WebPluginType> = emptyArray()) :
    WebViewController.WebEventListener, DefaultLifecycleObserver {
    lateinit var webPage: WebPage
    var plugins: List<WebPlugin> = emptyList()
    /**
     * Becomes true on the first onProgressCompleted and never goes back to false, so the setup
     * there runs once and postConfig stops queueing.
     */
    private var initialized = false
    private lateinit var toolbar: RelativeLayout

    abstract fun setupWebView(webView: WVJBWebView)

    abstract fun setupJsHandlers(webView: WVJBWebView)

    abstract fun onLeftLocalClick()

    abstract fun onRightLocalClick()

    abstract fun handleIntent(intent: Intent)

    abstract fun onInit()

    // Config received before the bridge handlers were registered
    private var pendingConfig: JSONObject? = null

    /**
     * Before setup, only the latest config is kept: a second call made before initialization
     * replaces the first, and that value is posted once the handlers exist.
     */
    fun postConfig(config: JSONObject) {
        if (initialized) {
            postEvent(webPage.webView, config)
        } else {
            pendingConfig = config
        }
    }

    fun notifyWebViewSwitched() {
        webPage.webView.callHandler("webViewSwitched")
    }

    fun notifyWebViewClosed() {
        webPage.webView.callHandler("webViewClosed")
    }

    /**
     * position is the index the item had in the JSON array the page sent, which is stored in the
     * view's tag.
     */
    protected fun notifyLeftBarItemSelected(position: Int) {
        webPage.webView.callHandler("leftBarItemSelected", JSONObject().apply { put("position", position) })
    }

    private fun notifyRightBarItemSelected(position: Int) {
        webPage.webView.callHandler("rightBarItemSelected", JSONObject().apply { put("position", position) })
    }

    companion object {
        enum class ToolbarSide {
            RIGHT,
            LEFT,
            BOTH
        }
    }

    /**
     * Every config reaches the page through the single bridge handler "postEvent".
     */
    private fun postEvent(webView: WVJBWebView, event: JSONObject) {
        Logger.debug("postEvent = $event")
        webView.callHandler("postEvent", event)
    }

    override fun onOverrideUrlLoading(view: WebView, url: String) {
        ClickTracker.trackUrl(view, url, webPage.viewModel.userManager.getHeaders())
    }

    /**
     * The title falls back to the document title only while the page is not loaded and the title
     * view is empty. Toolbar handlers are registered before the subclass hooks, and the queued
     * config is posted only after all handlers and bindWebView, so the page can answer it. The
     * cast requires the view to be a WVJBWebView.
     */
    override fun onProgressCompleted(view: WebView, newProgress: Int) {
        if (!webPage.isLoaded) {
            val titleText = webPage.titleView.text
            if (null == titleText || titleText.isEmpty()) {
                webPage.titleView.text = view.title
            }
        }

        if (!initialized) {
            initialized = true

            val webView = view as WVJBWebView

            registerBarItemHandlers(webView)
            setupWebView(webView)
            setupJsHandlers(webView)
            registerMailHandler(webView)

            webPage.bindWebView(webView)

            pendingConfig?.let {
                postEvent(webView, it)
                pendingConfig = null
            }
        }
    }

    override fun onReceivedTitle(title: String) {
        webPage.titleView.text = title
    }

    /**
     * These types come before pluginTypes in the combined list, so their plugins are created
     * first.
     */
    protected open val defaultPluginTypes: Array<WebPluginType> = emptyArray()

    /**
     * Must be called before any listener callback or postConfig, because webPage and toolbar are
     * lateinit and are read there.
     */
    fun bindWebPage(webPage: WebPage) {
        this.webPage = webPage
        plugins =
            createPlugins((defaultPluginTypes + pluginTypes).toList(), webPage)

        webPage.controller.setEventListener(this)
        toolbar = webPage.toolbar
        // Safe calls skip wiring when the toolbar layout lacks this view.
        toolbar.findViewById<TextView>(R.id.tvLeft)?.also {
            it.setOnClickListener { view ->
                ClickTracker.trackClick(view)
                onLeftLocalClick()
            }
        }
        toolbar.findViewById<TextView>(R.id.tvRightFirst)?.also {
            it.setOnClickListener { view ->
                ClickTracker.trackClick(view)
                onRightLocalClick()
            }
        }
    }

    private fun createPlugins(
        types: List<WebPluginType>,
        webPage: WebPage
    ): List<WebPlugin> {
        return types.map {
            it.plugin(webPage)
        }
    }

    /**
     * Payloads that are not JSONObject are ignored, and an empty "mail_url" does nothing. If
     * starting the mailto activity throws, the address is shown in a toast instead.
     */
    private fun registerMailHandler(webView: WVJBWebView) {
        webView.registerHandler("openMail") { data, _ ->
            if (data is JSONObject) {
                val to = data.optString("mail_url")
                try {
                    if (to.isNotEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("mailto:?subject=&body=&to=$to")
                        webPage.context.startActivity(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    webPage.activity.showToast(
                        webPage.activity.getString(
                            R.string.Email_not_support,
                            to
                        )
                    )
                }
            }
        }
    }

    /**
     * Shared sizing and colour are applied first. For "local" the left side uses the "backItem"
     * icon and the right side uses "close". For "icon" the item's style names the icon, and "text"
     * clears the drawables and shows the text. Any other type keeps only the shared styling.
     */
    private fun styleToolbarItem(side: ToolbarSide, view: TextView, item: JSONObject) {
        view.gravity = Gravity.CENTER
        val context = webPage.context
        view.setTextColor(context.getColor(R.color.colorPrimary))
        view.textSize = 16f
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER
        view.layoutParams = params

        val type = item.optString("type")
        val style = item.optString("style")
        val title = item.optString("text")
        when (type) {
            "local" -> {
                val key = if (side == ToolbarSide.LEFT) "backItem" else "close"
                view.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(webPage.activity, WebViewController.navIconResource(key)),
                    null,
                    null,
                    null,
                )
                view.text = ""
            }
            "icon" -> {
                view.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(webPage.activity, WebViewController.navIconResource(style)),
                    null,
                    null,
                    null,
                )
                view.text = ""
            }
            "text" -> {
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                view.text = title
            }
        }
    }

    /**
     * Every array element must be a JSONObject for the cast to succeed. On a tap, a "refresh"
     * style wins over a "local" type, and everything else is reported by index. For example, with
     * [{"type":"text"},{"style":"refresh","type":"local"}], tapping the second item runs refresh,
     * not onLeftLocalClick.
     */
    private fun createLeftToolbar(items: JSONArray) {
        Logger.info("createLeftToolbar = $items")
        val layout = toolbar.findViewById<LinearLayout>(R.id.llLeftToolbar)
        layout?.removeAllViews()
        for (index in 0 until items.length()) {
            val item = items.get(index) as JSONObject
            val style = item.optString("style")
            val type = item.optString("type")
            val view = TextView(webPage.context)
            view.tag = index
            view.setOnClickListener { v ->
                ClickTracker.trackClick(v)
                val position = view.tag as Int
                if (style == "refresh") {
                    refresh()
                } else if (type == "local") {
                    onLeftLocalClick()
                } else {
                    notifyLeftBarItemSelected(position)
                }
            }
            // Left items get 20dp of leading padding and 10dp of trailing padding.
            view.setPadding(UiUtil.dpToPx(20f).toInt(), 0, UiUtil.dpToPx(10f).toInt(), 0)
            styleToolbarItem(ToolbarSide.LEFT, view, item)
            layout?.addView(view)
        }
    }

    /**
     * Uses the same tap priority as the left toolbar, but the local action is onRightLocalClick
     * and the right-bar index is reported.
     */
    private fun createRightToolbar(items: JSONArray) {
        Logger.info("createRightToolbar = $items")
        val layout = toolbar.findViewById<LinearLayout>(R.id.llRightToolbar)
        layout.removeAllViews()
        // Added from last to first
        for (i in items.length() - 1 downTo 0) {
            val item = items.get(i) as JSONObject
            val style = item.optString("style")
            val type = item.optString("type")
            val view = TextView(webPage.context)
            view.tag = i
            view.setOnClickListener { v ->
                ClickTracker.trackClick(v)
                val position = view.tag as Int
                if (style == "refresh") {
                    refresh()
                } else if (type == "local") {
                    onRightLocalClick()
                } else {
                    notifyRightBarItemSelected(position)
                }
            }
            // Index 0 is added last, so it ends up after every other item in the layout and gets
            // 20dp on its trailing side; the others get 10dp on both sides.
            if (i == 0) {
                view.setPadding(UiUtil.dpToPx(10f).toInt(), 0, UiUtil.dpToPx(20f).toInt(), 0)
            } else {
                view.setPadding(UiUtil.dpToPx(10f).toInt(), 0, UiUtil.dpToPx(10f).toInt(), 0)
            }
            styleToolbarItem(ToolbarSide.RIGHT, view, item)
            layout.addView(view)
        }
    }

    /**
     * Does not call reload on the web view: it logs the current URL with the user headers and
     * passes both to ClickTracker.trackUrl, the same call used in onOverrideUrlLoading.
     */
    private fun refresh() {
        val header = webPage.viewModel.userManager.getHeaders()
        val webView = webPage.webView
        val url = webView.url.toString()
        Logger.info("refresh url = $url, header = $header")
        ClickTracker.trackUrl(webPage.webView, url, header)
    }

    /**
     * Both handlers ignore any payload that is not a JSONArray and rebuild their whole side of the
     * toolbar on each call.
     */
    private fun registerBarItemHandlers(webView: WVJBWebView) {
        webView.registerHandler("setLeftBarItemStyle", WVJBWebView.WVJBHandler<Any?, Any?> { data, _ ->
            if (data is JSONArray) {
                createLeftToolbar(data)
            }
        })
        webView.registerHandler("setRightBarItemStyle", WVJBWebView.WVJBHandler<Any?, Any?> { data, _ ->
            if (data is JSONArray) {
                createRightToolbar(data)
            }
        })
    }
}
