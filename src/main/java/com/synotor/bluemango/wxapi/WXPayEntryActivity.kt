/*
 * Handles WeChat pay callbacks. The shared IWXAPI parses incoming intents and calls onResp, which
 * rebroadcasts a pay result as an intent_action_wx_pay broadcast carrying errCode and errMsg and
 * then finishes the activity. A PayReceiver is registered lazily on the first pay response, at
 * most once per activity instance, and is unregistered in onDestroy.
 */
package com.synotor.bluemango.wxapi

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.synotor.bluemango.receiver.PayReceiver
import com.synotor.bluemango.util.WeChatPayManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import app.logging.Logger

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI
    private var payReceiver: PayReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.api = WeChatPayManager.INSTANCE.wxApi
        this.api.handleIntent(this.intent, this)
    }

    override fun onDestroy() {
        this.payReceiver?.let {
            // Unregisters only when onResp registered the receiver; it stays null otherwise.
            this.unregisterReceiver(it)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.setIntent(intent)
        this.api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Logger.debug("WXPay onResp: %s", resp.toString())
            // The null check stops a second response from registering again, and the not-exported
            // flag keeps other apps' broadcasts out.
            if (this.payReceiver == null) {
                this.payReceiver = PayReceiver()
                val intentFilter = IntentFilter()
                intentFilter.addAction("intent_action_wx_pay")
                ContextCompat.registerReceiver(
                    this,
                    this.payReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED
                )
            }
            val intent = Intent()
            intent.action = "intent_action_wx_pay"
            intent.putExtra("errCode", resp.errCode)
            // errStr may be null, and an empty string is sent in its place.
            intent.putExtra("errMsg", resp.errStr ?: "")
            this.sendBroadcast(intent)
        }
        // Finishes for every response, including those that are not pay responses.
        this.finish()
    }
}
