/*
 * Receives WeChat SDK callbacks, forwards each response to the app as an Intent on
 * SubjectHolder.weChatRespSubject, and then closes itself. The shared IWXAPI from WeChatPayManager
 * parses the launching intent in onCreate and any later intent in onNewIntent, and it calls back
 * onResp. Auth and subscribe responses, responses of type 19 and all other responses are each
 * packed differently, and the remaining responses may also notify ShareKit's current result
 * listener.
 */
package com.synotor.bluemango.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.core.os.bundleOf
import com.synotor.bluemango.ui.web.WebActivity
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.ShareKit
import com.synotor.bluemango.util.WeChatPayManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import app.logging.Logger
import com.bytedance.applog.tracker.ClickTracker

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.api = WeChatPayManager.INSTANCE.wxApi
        this.api.handleIntent(this.intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent calls return this one rather than the
        // original launch intent.
        this.setIntent(intent)
        this.api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
    }

    override fun onResp(baseResp: BaseResp?) {
        if (baseResp == null) {
            Logger.warn("wechat resp is null.")
            return
        }
        // The Intent names WebActivity, but here it is only emitted on the subject with the full
        // response bundle under "resp"; it is not started.
        if (baseResp is SendAuth.Resp || baseResp is SubscribeMessage.Resp) {
            Logger.info("respSendAuth = $baseResp")
            val intent = Intent(this, WebActivity::class.java)
            val respBundle = Bundle()
            baseResp.toBundle(respBundle)
            intent.putExtra("resp", respBundle)
            SubjectHolder.weChatRespSubject.onNext(intent)
        } else if (baseResp.type == 19) {
            SubjectHolder.weChatRespSubject.onNext(
                Intent().apply {
                    putExtras(bundleOf(
                        Pair(
                            "pay_mini_program_key",
                            (baseResp as WXLaunchMiniProgram.Resp).extMsg
                        )
                    ))
                })
        } else {
            SubjectHolder.weChatRespSubject.onNext(
                Intent().apply {
                    putExtra("resp", Bundle().apply {
                        baseResp.toBundle(this)
                    })
                })
            // Success is reported only for SendMessageToWX responses, but any non-OK error code
            // reports failure whatever the response type; both paths reset the listener
            // afterwards.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                if (baseResp is SendMessageToWX.Resp) {
                    // 分享回调
                    ShareKit.currentResultListener.onSuccess(
                        ShareKit.channelForScene()
                    )
                    ShareKit.resetResultListener()
                }
            } else {
                // 分享回调
                ShareKit.currentResultListener.onFailure(
                    ShareKit.channelForScene()
                )
                ShareKit.resetResultListener()
            }
        }
        // Reached for every non-null response; a null response returns early and leaves the
        // activity open.
        this.finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Records the touch for click tracking before normal dispatch proceeds.
        ClickTracker.track(ev)
        return super.dispatchTouchEvent(ev)
    }
}
