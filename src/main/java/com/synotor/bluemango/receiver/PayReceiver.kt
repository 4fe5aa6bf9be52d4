/*
 * Turns the WeChat pay result broadcast into a JSON object holding errCode and errMsg, then pushes
 * it to the payment stream for whoever is waiting on the outcome.
 */
package com.synotor.bluemango.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.synotor.bluemango.util.PayClient
import app.logging.Logger
import org.json.JSONException
import org.json.JSONObject

class PayReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // An intent without an action is ignored, while any action other than the pay one
            // throws UnsupportedOperationException.
            null -> return
            "intent_action_wx_pay" -> {
                /** 获取微信返回的跳转过程中的Extra信息 */
                val retObj = JSONObject()
                try {
                    // errCode becomes -1 when the extra is missing.
                    retObj.put("errCode", intent.getIntExtra("errCode", -1))
                    retObj.put("errMsg", intent.getStringExtra("errMsg"))
                    Logger.i("WX_PAY Result: %s", retObj.toString())
                    //触发消息
                    PayClient.getSubject().onNext(retObj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Logger.e(e)
                }
            }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }

    }

    companion object {

    }

}
