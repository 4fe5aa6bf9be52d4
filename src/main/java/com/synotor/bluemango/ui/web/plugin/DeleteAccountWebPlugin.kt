/*
 * Logs the user out once the web page reports that the account was removed. attachWebView
 * registers the "accountRemoved" bridge handler, which ignores its payload and calls
 * logoutAndNavigate. That method removes the push alias and runs the repository logout. Once the
 * logout ends, it logs out of chat and restarts the app at the login screen.
 */
package com.synotor.bluemango.ui.web.plugin

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.logging.Logger
import cn.jpush.android.api.JPushInterface
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.chat.ChatManager
import com.synotor.bluemango.ui.login.LoginMasterActivity
import com.synotor.bluemango.ui.web.protocol.WebPluginType
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import webpage.WebPage
import app.account.Repository
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 账户删除注销插件
 */
class DeleteAccountWebPlugin(webPage: WebPage) : DefaultWebPlugin(webPage) {

    override val pluginType: WebPluginType = WebPluginType.DELETE_ACCOUNT

    /**
     * Resolved from the application component on first use, which is the first logout.
     */
    private val accountService: Repository by lazy { createAccountService() }

    override fun attachWebView(view: WVJBWebView) {
        super.attachWebView(view)
        Logger.info("account delete web init.")

        view.registerHandler("accountRemoved") { data, _ ->
            Logger.info("account delete success, logout.")

            logoutAndNavigate()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Logger.info("account delete web destroy")
    }

    private fun createAccountService(): Repository {
        return MainApplication.getInstance().component.repository
    }

    private fun logoutAndNavigate() {
        // The alias is dropped before the logout starts, whatever the logout's outcome.
        JPushInterface.deleteAlias(webPage.activity, kotlin.random.Random.nextInt())

        Logger.info("account delete, performing local cleanup and navigation.")
        // doOnTerminate runs on both completion and error, so chat logout and navigation happen
        // even if the repository logout fails. It does not run when the subscription is disposed.
        accountService.logout().doOnTerminate {
            Logger.info("account delete logout terminate, release chat & navigate to login.")
            ChatManager.getInstance().logout()
            // 跳转到登录页面
            val activity = webPage.activity
            val intent = Intent(activity, LoginMasterActivity::class.java)
            // NEW_TASK combined with CLEAR_TASK empties the back stack, so Back can't return to
            // the removed account's screens.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            activity.startActivity(intent)
        }
            .`as`(
                AutoDispose.autoDisposable<Any>(
                    AndroidLifecycleScopeProvider.from(webPage.activity, Lifecycle.Event.ON_DESTROY)
                )
            )
            .subscribe({
                Logger.info("account delete logout success")
            }, {
                Logger.error("account delete logout error $it")
            })
    }
}
