/*
 * Shows a full-width popup at the bottom of the screen for choosing between a WeChat and an Alipay
 * payment channel. It also shows the price with the part starting at the ¥ sign highlighted, and
 * passes the chosen channel to a listener. The constructor inflates the binding, wires up the
 * views and sets the window flags. showWithDim then shows the popup and fades the host window to
 * half alpha. Dismissing fades the window back and tells the dismiss callback whether the pay
 * button was pressed. The selection starts at the list's default and changes only through
 * selectChannel, which each row's click handler calls when its channel exists and is available.
 */
package app.web.controller

import tracking.VipPageEvents
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.logging.Logger
import com.synotor.bluemango.android.R
import com.synotor.bluemango.databinding.DialogPayChoiceBinding
import com.synotor.bluemango.databinding.DialogPayChoiceChannelBinding
import com.synotor.bluemango.ui.base.BaseActivity
import com.synotor.bluemango.ui.web.plugin.PaymentWebPlugin
import com.synotor.bluemango.util.VolcEventHelper
import com.synotor.bluemango.util.stats.volcengine.VolcElementEventParam
import com.bytedance.applog.tracker.ClickTracker

/**
 * Popup 支付渠道选择dialog
 * [PopupWindow]
 */
class PaymentChoicePopup(
    private val activity: BaseActivity,
    private val channelList: PaymentWebPlugin.PayChannelList,
    private val payListener: ChannelListener
) : PopupWindow(activity) {

    /**
     * Receives paySubmitted on every dismissal, so it gets false for the cancel button, outside
     * touches or the back key.
     */
    private var dismissCallback: ((Boolean) -> Unit)? = null

    // 当前是否已支付
    private var paySubmitted = false

    /**
     * The first access, in init through contentView, inflates the layout.
     */
    private val bindingLazy = lazy { inflateBinding() }
    private fun inflateBinding() = DialogPayChoiceBinding.inflate(LayoutInflater.from(activity))
    private val binding get() = bindingLazy.value
    /**
     * Both are assigned at the start of initViews, so refreshChannelStates and selectChannel must
     * not run before it.
     */
    private lateinit var bindingWx: DialogPayChoiceChannelBinding
    private lateinit var bindingAli: DialogPayChoiceChannelBinding

    // 渠道选择结果
    private var selectedChannel = channelList.selectDefaultChannel()

    /**
     * contentView must be set before initViews, which reads the included channel bindings from the
     * same inflated layout.
     */
    init {
        // 初始化
        contentView = binding.root
        initViews()

        // 相关设置
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        animationStyle = R.style.PopupwindowAnimation
        // Together with the focusable flag, this lets outside taps and the back key dismiss the
        // popup, which runs onDismiss.
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setOnDismissListener { onDismiss() }
    }

    /**
     * 重置各支付渠道状态
     */
    private fun refreshChannelStates() {
        // Sets each row's fixed label and its left-side icon before the availability loop changes
        // alpha and visibility.
        bindingWx.nameText.setText(R.string.purchase_pay_channel_wx)
        bindingWx.nameText.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_wechat,
            0,
            0,
            0
        )
        bindingAli.nameText.setText(R.string.purchase_pay_channel_ali)
        bindingAli.nameText.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_alipay,
            0,
            0,
            0
        )
        // An unavailable entry dims its row to 0.3 alpha, hides the selector and shows the
        // description, and an available entry reverses this. Entries that are neither Alipay nor
        // WeChat are ignored. If one kind appears twice, the later entry wins, and a row with no
        // entry keeps its layout defaults.
        for (ci in channelList.payChannelInfos) {
            when {
                ci.isUnavailable -> {
                    when {
                        ci.isAliPay -> {
                            bindingAli.root.alpha = 0.3f
                            bindingAli.tvPayChannelSelect.visibility = View.GONE
                            bindingAli.tvPayChannelDesc.visibility = View.VISIBLE
                        }
                        ci.isWeChat -> {
                            bindingWx.root.alpha = 0.3f
                            bindingWx.tvPayChannelSelect.visibility = View.GONE
                            bindingWx.tvPayChannelDesc.visibility = View.VISIBLE
                        }
                        else -> {
                        }
                    }
                }
                ci.isAliPay -> {
                    bindingAli.root.alpha = 1f
                    bindingAli.tvPayChannelSelect.visibility = View.VISIBLE
                    bindingAli.tvPayChannelDesc.visibility = View.GONE
                }
                ci.isWeChat -> {
                    bindingWx.root.alpha = 1f
                    bindingWx.tvPayChannelSelect.visibility = View.VISIBLE
                    bindingWx.tvPayChannelDesc.visibility = View.GONE
                }
            }
        }

    }

    private fun initViews() {
        bindingWx = binding.includeChannelWx
        bindingAli = binding.includeChannelAli
        refreshChannelStates()
        // A null argument applies the default channel to the selector views.
        selectChannel(null)
        binding.cancelPayChannel.setOnClickListener {
            ClickTracker.trackClick(it)
            dismiss()
        }
        bindingWx.root.setOnClickListener {
            ClickTracker.trackClick(it)
            // Only the first WeChat entry is used. If it is missing or unavailable, the user gets
            // a toast and the selection stays as it was.
            val ci = channelList.payChannelInfos.find { pi ->  pi.isWeChat }
            if (ci != null && ! ci.isUnavailable) {
                selectChannel(ci)
            } else {
                activity.showToast(R.string.purchase_unavailable_toast)
                Logger.e("current channel $ci is unavailable")
            }
        }
        bindingAli.root.setOnClickListener {
            ClickTracker.trackClick(it)
            val ci = channelList.payChannelInfos.find { pi ->  pi.isAliPay }
            if (ci != null && ! ci.isUnavailable) {
                selectChannel(ci)
            } else {
                activity.showToast(R.string.purchase_unavailable_toast)
                Logger.e("current channel $ci is unavailable")
            }
        }
        // money
        val priceFull = activity.getString(R.string.purchase_pay_channel_price, channelList.price)
        // 高亮从人民币符号开始的价格部分
        val rmbIndex = priceFull.indexOfFirst { it == '\u00a5' }
        // The span starts at the ¥ and covers the price plus two more characters. For example,
        // with the ¥ at index 3 and price "30", it covers indices 3 to 6. The template therefore
        // needs at least price length + 1 characters after the ¥.
        val ssb = SpannableString(priceFull)
        ssb.setSpan(
            ForegroundColorSpan(activity.getColor(R.color.colorPrimary)), rmbIndex,
            rmbIndex + channelList.price.length + 2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.money.text = ssb

        // paySubmitted is set before dismiss so that onDismiss reports true. The listener gets the
        // channel before the popup closes, and the tracking event is sent after.
        binding.goPayButton.setOnClickListener {
            ClickTracker.trackClick(it)
            Logger.d("current pay channel = $selectedChannel")
            paySubmitted = true
            payListener.onChannelChosen(selectedChannel.resolveChannel())
            dismiss()
            val param: VolcElementEventParam = VipPageEvents.newElementParam()
            param.setElementManualKey("VIP_page_click_purchas_button")
            VolcEventHelper.trackElement(param)
        }
    }

    /**
     * Alipay is marked selected only when the channel is Alipay, and WeChat always gets the
     * opposite state. So exactly one row shows as selected, and any non-Alipay channel highlights
     * WeChat.
     */
    private fun selectChannel(channelInfo: PaymentWebPlugin.PayChannelInfo?){
        val ci = channelInfo ?: channelList.selectDefaultChannel()
        selectedChannel = ci
        bindingAli.tvPayChannelSelect.isSelected = ci.isAliPay
        bindingWx.tvPayChannelSelect.isSelected = !bindingAli.tvPayChannelSelect.isSelected
    }

    /**
     * Reverses the dimming from showWithDim over 200 ms. The callback runs right away and does not
     * wait for the fade to finish.
     */
    private fun onDismiss() {
        val windowLayoutParams = activity.window.attributes
        ValueAnimator.ofFloat(0.5f, 1f).apply {
            duration = 200
            addUpdateListener {
                windowLayoutParams.alpha = it.animatedValue as Float
                activity.window.attributes = windowLayoutParams
            }
            start()
        }
        dismissCallback?.invoke(paySubmitted)
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface ChannelListener {
        /**
         * 返回被选中的支付渠道，总是非空
         */
        fun onChannelChosen(channel: String)
    }

    /**
     * dim背景的同时弹出
     */
    fun showWithDim() {
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
        val windowLayoutParams = activity.window.attributes
        // Fades the activity window's alpha from 1 to 0.5 over 200 ms by writing the window
        // attributes back on every frame.
        ValueAnimator.ofFloat(1f, 0.5f).apply {
            duration = 200
            addUpdateListener {
                windowLayoutParams.alpha = it.animatedValue as Float
                activity.window.attributes = windowLayoutParams
            }
            start()
        }
    }


    /**
     * Only one callback is kept, so a later call replaces the earlier one, and it must be set
     * before dismissal to be notified.
     */
    fun setDismissCallback(callback: (Boolean) -> Unit) {
        this.dismissCallback = callback
    }
}
