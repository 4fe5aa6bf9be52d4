/*
 * Signs the test app in against the backend that AppStart prepares, then drives its bridged
 * WebView pages by hand under Robolectric. Constructing a BridgedPage runs AppStart.prepare and
 * then stores the shared login's token and user in the app's repository, so every page opened
 * afterwards sees a signed-in user. open and load replay the WebView client callbacks and the
 * bridge-ready signal. call injects a handler message and drains the main looper, and sent reads
 * back the last message the native side evaluated into the page. The companion's request is the
 * plain HTTP path used for login and for the tests' own server calls.
 */
package com.synotor.bluemango.ui.web

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import backend.BackendServer
import com.synotor.bluemango.AppStart
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.insertOrUpdate
import com.synotor.bluemango.data.db.model.User
import com.tencent.mm.opensdk.channel.MMessageActV2
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The app signed in against the backend stand-in (as LoginPresenter.saveLoginUser leaves it), and
 * its web pages driven as the WebView and the page's bridge script drive them: the page starts and
 * finishes loading, the script reports ready, the page calls handlers with JSON messages.
 * The app starts as AppStart prepares it, against its one backend stand-in.
 */
class BridgedPage {
    /**
     * A custom getter, so every read goes through AppStart and always names the backend it
     * currently holds.
     */
    val backend: BackendServer get() = AppStart.backend
    val app = RuntimeEnvironment.getApplication() as MainApplication
    lateinit var token: String
    lateinit var user: User

    /**
     * The order matters: login is lazy, so the first BridgedPage in the process sends the sms_code
     * and login requests here, after AppStart.prepare has run.
     */
    init {
        AppStart.prepare()
        use(login)
    }

    /** Signs in as another account (one the test may sign out on the server). */
    fun signIn(phone: String) = use(login(phone))

    /**
     * Builds a User from the login response's token and user_uuid and makes it the repository's
     * current user with that access token. The info JSON turns the teacher_remind red point on,
     * which pageHandlers later expects onChangeRedPoint to turn off.
     */
    private fun use(login: JSONObject) {
        token = login.getString("token")
        user = User().apply {
            uuid = login.getString("user_uuid")
            setToken(token)
            setInfoJson("{\"new_red_points\":{\"teacher_remind\":true}}")
        }
        val repo = app.component.appRepository
        insertOrUpdate(repo.getRealm(), user)
        repo.setCurrentUserId(user.uuid)
        repo.setAccessToken(token)
    }

    /**
     * Sends the request as the signed-in user by passing the stored token as x-access-token, and
     * returns the raw response body.
     */
    fun http(method: String, path: String, body: String? = null): String = request(method, path, body, token)

    /** Starts the page the intent names and lets its WebView load the url the page asked for. */
    fun <T : WebActivity> open(cls: Class<T>, intent: Intent): T {
        // setClass points the caller's intent at cls, so callers only add extras and a type. setup
        // takes the activity through create, start and resume before its WebView is loaded.
        val activity = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()
        load(activity)
        return activity
    }

    /** The WebView loads the url last asked for: the page starts, completes and finishes, and its bridge script reports ready. */
    fun load(page: WebActivity) = load(page.mWebView)

    /**
     * Replays the callbacks a real load fires, in this order: started, progress 100, finished,
     * then the bridge reports ready. idle then runs whatever the page posted to the main looper in
     * answer.
     */
    fun load(view: WVJBWebView) {
        // This is the url the page last asked the WebView to load, so call load only after the
        // page has issued its loadUrl.
        val url = shadowOf(view).lastLoadedUrl
        shadowOf(view).webViewClient.onPageStarted(view, url, null)
        shadowOf(view).webChromeClient.onProgressChanged(view, 100)
        shadowOf(view).webViewClient.onPageFinished(view, url)
        view.onBridgeReady()
        idle()
    }

    /** The page calls [name] with [data] (raw JSON text) and a callback; returns the last message the native side sent the page. */
    fun call(page: WebActivity, name: String, data: String): JSONObject? = call(page.mWebView, name, data)

    fun call(view: WVJBWebView, name: String, data: String): JSONObject? {
        // send only hands the message to the bridge; idle runs the handler's posted work so that
        // sent sees its reply.
        send(view, name, data)
        idle()
        return sent(view)
    }

    /**
     * Takes the argument of the last _handleMessageFromNative call the WebView evaluated. For
     * example, _handleMessageFromNative({"responseData":1}); gives the object {responseData:1}.
     * Script without that call yields an empty string and so null, and no evaluated script at all
     * also gives null.
     */
    fun sent(view: WVJBWebView): JSONObject? =
        shadowOf(view).lastEvaluatedJavascript?.substringAfter("_handleMessageFromNative(", "")
            ?.takeIf { it.isNotEmpty() }?.let { JSONObject(it.removeSuffix(");")) }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls through AppStart.await, labelled as the app's wait, for results that one idle of the
     * main looper does not bring.
     */
    fun <T> await(get: () -> T?): T = AppStart.await("the app", get = get)

    /**
     * Pops the next intent the app started, so each call returns a new one and null once all are
     * taken.
     */
    fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** WeChat is installed, signed as the SDK checks it. */
    fun installWeChat() {
        // Reads the SDK's own private expected signature by reflection, so the fake package passes
        // the SDK's check whatever value it holds.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
    }

    /** WeChat hands the app its answer through the SDK's own channel, with WeChat's token; the entry screen it starts takes it. */
    fun fromWeChat(entry: Class<out Activity>, message: (Bundle) -> Unit) {
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = entry.name
            flags = MMessageActV2.Args.INVALID_FLAGS
            // The caller fills the bundle first and wx_token_key is put after, so a caller cannot
            // overwrite that key.
            bundle = Bundle().also { message(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        // Drains started intents up to the one for entry, discarding those before it. If none
        // matches, the sequence ends at the first null and first throws NoSuchElementException.
        val delivered = generateSequence { started() }.first { it.component?.className == entry.name }
        Robolectric.buildActivity(entry, delivered).setup()
    }

    companion object {
        /** The page's bridge script calls [name] with [data] (raw JSON text) and a callback, through the bridge's JavaScript interface. */
        fun send(view: WVJBWebView, name: String, data: String) =
            view.onMessage("{\"handlerName\":\"$name\",\"data\":$data,\"callbackId\":\"js_$name\"}")

        /** One account for the run, as one phone keeps one login (the pay client lives as long as the process). */
        private val login: JSONObject by lazy { login("13907003100") }

        /**
         * Asks the backend to send a code, reads that code back with lastCode and logs in with it.
         * The JSON response carries the token and user_uuid that use reads.
         */
        private fun login(phone: String): JSONObject {
            request("POST", "/api/v1/sms_code", "{\"phone\":\"$phone\"}", null)
            return JSONObject(request("POST", "/api/v1/login/login_code",
                "{\"login_type\":\"mobile\",\"phone\":\"$phone\",\"code\":\"${AppStart.backend.lastCode(phone)}\"}", null))
        }

        /**
         * The caller's extra headers are set first, so the fixed device-info and Content-Type
         * replace any the caller gives for those names.
         */
        fun request(method: String, path: String, body: String?, auth: String?, vararg headers: Pair<String, String>): String =
            (URL(AppStart.backend.baseUrl() + path).openConnection() as HttpURLConnection).run {
                requestMethod = method
                headers.forEach { (key, value) -> setRequestProperty(key, value) }
                setRequestProperty("device-info", "{\"device_uuid\":\"web-test-device\"}")
                setRequestProperty("Content-Type", "application/json")
                auth?.let { setRequestProperty("x-access-token", it) }
                // Only a body switches the connection to output mode; requests without one send
                // nothing.
                if (body != null) {
                    doOutput = true
                    outputStream.use { it.write(body.toByteArray()) }
                }
                // Reading inputStream throws an IOException on an error status, so a failed
                // request fails the test rather than returning the error body.
                inputStream.use { it.readBytes().decodeToString() }
            }
    }
}
