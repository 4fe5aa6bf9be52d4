package com.synotor.bluemango.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.web.WebActivity
import app.logging.Logger
import app.data.AppRepository

object IntentUtil {
    private val lazyService = lazy { createService() }

    private fun createService(): AppRepository {
        return MainApplication.getInstance().component.repository
    }

    fun openAlipaySubscribe(context: BaseActivity, param: String) {
        try {
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                // param is appended to the query string exactly as passed, with no encoding here,
                // so the caller must supply it already URL-safe.
                data = Uri.parse("alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=$param")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger.error("IntentUtil open alipay subscribe agreement error: $e")
            // Any other failure, such as a SecurityException, is only logged and the user sees no
            // message.
            if (e is ActivityNotFoundException) {
                context.showMessage(R.string.alipay_not_installed)
            }
        }
    }

    fun openAlipayManager(context: BaseActivity) {
        try {
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse("alipays://platformapi/startapp?appId=20000024")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger.error("IntentUtil open alipay subscribe manager error: $e")
            if (e is ActivityNotFoundException) {
                context.showMessage(R.string.alipay_not_installed)
            }
        }
    }

    fun openContact(context: Context) {
        val title = context.getString(R.string.my_webView_title_contact)
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra("title", title)
        // The page address is the API root from ServerUrls plus "/contact". It is passed with the
        // title under the extra keys "title" and "url".
        intent.putExtra("url", ServerUrls.getApiRoot() + "/contact")
        context.startActivity(intent)
    }
}
