/*
 * Runs a WeChat subscribe-message flow on behalf of one activity. A request from
 * SubjectHolder.oaSubscribeEventSubject records pendingScene, sends a SubscribeMessage.Req through
 * wxApi and hands the launch state to the request's callback. WeChat's answer comes back as an
 * Intent on weChatRespSubject, is turned into a Resp, and is reported through the repository. A
 * "confirm" action then shows a dialog that can open WeChat. pendingScene is the shared state that
 * finishSubscribe consumes: it publishes one result with the scene and clears it, and a scene
 * marked pending is finished when the app next resumes.
 */
package com.synotor.bluemango.util.officialAccount

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.BaseApplication
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.util.AnalyticsEvents
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.WeChatPayManager
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import toast.Toaster
import wechat.LaunchState
import wechat.SubscribeRequest
import wechat.WeChatLauncher
import kotlin.random.Random
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import com.bytedance.applog.tracker.Tracker
import com.androidnetworking.error.ANError

class OfficialAccountManager(private val activity: BaseActivity) : LifecycleObserver {

    /**
     * Used only to report a parsed WeChat response for a known scene.
     */
    private val repository = MainApplication.getInstance().component.repository
    /**
     * Assigned lazily in isWeChatInstalled; sendSubscribeRequest reads it without a check, so it
     * relies on that having run first, or the lateinit access throws.
     */
    private lateinit var wxApi: IWXAPI

    /**
     * Null when no flow is running; finishSubscribe returns early when it is null, so each flow
     * publishes at most one result.
     */
    private var pendingScene: SubscribeScene? = null

    companion object {
        private const val OA_TEMPLATE_ID = "YOUR_TEMPLATE_ID"
        private const val RESP_KEY = "resp"
    }

    init {
        // Observes the process lifecycle, so ON_RESUME means the whole app came back to the
        // foreground, such as after the user returns from WeChat.
        val appObserver = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            private fun onAppForeground() {
                Timber.i("OfficialAccountManager OfficialAccountManager application resume")
                // Intercept application resume event
                pendingScene?.let {
                    // isPending is set only by the dialog's to-WeChat button, so an ordinary
                    // resume without that tap does not finish the flow.
                    if (it.isPending) {
                        Timber.i("OfficialAccountManager Launch result finished")
                        finishSubscribe(SubscribeResult.FinishResult)
                    }
                }
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(appObserver)
        activity.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onHostDestroy() {
                // Ties the process-wide observer to the host activity; without this it would keep
                // this manager reachable after the activity is gone.
                ProcessLifecycleOwner.get().lifecycle.removeObserver(appObserver)
            }
        })

        observeEvents()
    }

    private fun handleRespIntent(intent: Intent) {
        // An answer without a bundle (a mini-program's) is not a subscribe answer.
        val bundle = intent.getBundleExtra(RESP_KEY) ?: return
        val resp = SubscribeMessage.Resp()
        resp.fromBundle(bundle)
        handleWeChatResponse(resp)
    }

    private fun onWeChatRespError(e: Throwable) {
        Timber.e("OfficialAccountManager wechatResp event error = $e")
        finishSubscribe(SubscribeResult.FailedResult)
    }

    private fun finishSubscribe(result: SubscribeResult) {
        Timber.i("OfficialAccountManager finish subscribe with result: %s", result)
        val scene = pendingScene ?: return
        // Scenes are singleton objects reused across requests, so the flag is reset here or a
        // later resume would finish a new flow early.
        scene.isPending = false
        SubjectHolder.oaSubscribeResultSubject.onNext(result to scene)
        pendingScene = null

        AnalyticsEvents.sendEvent(
            activity, "binding_official_account_result",
            mapOf("state" to result.state)
        )
    }

    private fun handleWeChatResponse(resp: SubscribeMessage.Resp) {
        Timber.i("OfficialAccountManager handleWeChatResponse")
        // An unknown scene number, such as anything other than 1001 or 1002, is logged and
        // ignored, leaving pendingScene and the flow untouched.
        val scene = SubscribeScene.fromScene(resp.scene)
        if (scene == null) {
            Timber.i("OfficialAccountManager unsupported scene = ${resp.scene}")
            return
        }

        // The report runs on the io scheduler, its outcome returns on the main thread, and the
        // subscription is disposed with the activity.
        repository.reportSubscribeResult(scene, resp)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe({ authInfo ->
                onAuthInfoPosted(resp, authInfo)
            }, {
                onSubscribeError(it)
            })
    }

    private fun onAuthInfoPosted(resp: SubscribeMessage.Resp, authInfo: String) {
        // Post success
        Timber.d("OfficialAccountManager postWeChatAuthInfo = $authInfo")
        val action = resp.action
        // Any other action produces no result here, so the flow stays open until another path
        // finishes it.
        if (action.equals("confirm", ignoreCase = true)) {
            // Show confirm dialog when user confirm authorized
            showToWechatDialog()
        }
    }

    private fun onSubscribeError(error: Throwable) {
        error.printStackTrace()
        if (error is ANError) {
            BaseApplication.topActivity?.let {
                Toaster.show(
                    it,
                    it.getString(R.string.network_not_connected_warning_toast)
                )
            }
            Timber.e("OfficialAccountManager ANError = " + error.message)
        }

        Timber.e("OfficialAccountManager error = " + error.message)
        // Reached for every error type; the toast above is only for ANError.
        finishSubscribe(SubscribeResult.FailedResult)
    }

    private fun generateReserved(): String {
        // The upper bound is exclusive, so the value ranges from 0 to 999.
        val code = Random.nextInt(0, 1000)
        return code.toString()
    }

    private fun showToWechatDialog() {
        Timber.i("OfficialAccountManager show To Wechat dialog")
        // The dialog uses the current top activity as its window, while the layout is inflated
        // with this manager's own activity; with no top activity the flow is left unfinished.
        val activity = BaseApplication.topActivity ?: return
        val dialogView = LayoutInflater
            .from(this.activity)
            .inflate(R.layout.dialog_setting_wechat, null, false)

        val closeIcon = dialogView.findViewById<ImageView>(R.id.iv_close)
        val toWechatButton = dialogView.findViewById<Button>(R.id.bt_to_wechat)

        val dialog = AlertDialog.Builder(activity)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        closeIcon.setOnClickListener {
            Tracker.onClick(it)
            dialog.dismiss()
            finishSubscribe(SubscribeResult.CancelResult)
        }

        toWechatButton.setOnClickListener {
            Tracker.onClick(it)
            // Marks the scene so that the app's next resume ends the flow with FinishResult
            // instead of this click.
            pendingScene?.isPending = true
            launchWeChat(activity)
            dialog.dismiss()
        }

        dialog.show()
    }


    private fun startBindOfficialAccount(request: SubscribeRequest) {
        Timber.i("OfficialAccountManager start bind official account")
        // Any earlier unfinished flow is dropped without a published result, and its scene's flag
        // is reset before the new scene replaces it.
        pendingScene?.isPending = false
        pendingScene = request.scene
        // The caller receives the launch state synchronously, in addition to any result later
        // published on the subject.
        request.callback(authorizeWeChat(request.scene))
    }

    private fun launchWeChat(context: Context) {
        Timber.i("OfficialAccountManager start Wechat")
        val intent = Intent()
        // An explicit component for WeChat's launcher activity; NEW_TASK starts it in its own
        // task, and a failure of startActivity is not caught here.
        val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = cmp
        context.startActivity(intent)
    }

    /**
     * Send authorize api to WXApi
     * @return Launch result
     */
    private fun authorizeWeChat(scene: SubscribeScene): LaunchState {
        Timber.i("OfficialAccountManager start authorize wechat")
        // The install check and the request sender are passed as functions, and WeChatLauncher
        // decides which of them to call.
        val launchState = WeChatLauncher.launch(::isWeChatInstalled,
            { sendSubscribeRequest(scene) })

        if (launchState == LaunchState.NOT_INSTALLED) {
            BaseApplication.topActivity?.let {
                Toaster.show(it, it.getString(R.string.share_wechat_not_support))
            }
        }

        // Every state other than STARTED, including NOT_INSTALLED, ends the flow at once with
        // FailedResult.
        if (launchState != LaunchState.STARTED) {
            finishSubscribe(SubscribeResult.FailedResult)
        }

        Timber.i("OfficialAccountManager authorize launch result = ${launchState.result}")
        return launchState
    }

    private fun isWeChatInstalled(): Boolean {
        // Takes the shared api from WeChatPayManager once and reuses it for later checks and
        // sends.
        if (!this::wxApi.isInitialized) wxApi = WeChatPayManager.INSTANCE.wxApi
        return wxApi.isWXAppInstalled
    }

    private fun sendSubscribeRequest(scene: SubscribeScene): Boolean {
        val req = SubscribeMessage.Req()
        req.scene = scene.scene
        req.templateID = OA_TEMPLATE_ID
        req.reserved = generateReserved()

        // Returns whether the SDK accepted the request.
        return wxApi.sendReq(req)
    }

    private fun observeEvents() {
        // Request subject being used to request OA pushing
        SubjectHolder.oaSubscribeEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe({
                // Runs on the main thread, like every other step that reads or writes
                // pendingScene.
                startBindOfficialAccount(it!!)
            }, {
                Timber.e("OfficialAccountManager OASubscribeEventSubject event error = $it")
            })

        // Response subject being used to report success or cancel auth info
        SubjectHolder.weChatRespSubject
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe({
                // An error on this stream fails the current flow, unlike the request stream above,
                // which only logs.
                handleRespIntent(it)
            }, {
                onWeChatRespError(it)
            })
    }
}
