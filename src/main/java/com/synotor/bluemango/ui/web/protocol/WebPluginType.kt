/*
 * Picks the plugin implementation for a protocol name received from a web page. Gson decodes the
 * JSON names (share, open, payment and so on) into constants through SerializedName. plugin then
 * builds a DefaultWebPlugin subtype bound to the given WebPage for every constant except GIFT.
 * Each call creates a new instance.
 */
package com.synotor.bluemango.ui.web.protocol

import com.google.gson.annotations.SerializedName
import com.synotor.bluemango.ui.web.AuthWebPlugin
import com.synotor.bluemango.ui.web.plugin.AlertWebPlugin
import com.synotor.bluemango.ui.web.plugin.AttachmentPlugin
import com.synotor.bluemango.ui.web.plugin.CommonWebPlugin
import com.synotor.bluemango.ui.web.plugin.CustomerServicePlugin
import com.synotor.bluemango.ui.web.plugin.DefaultWebPlugin
import com.synotor.bluemango.ui.web.plugin.DeleteAccountWebPlugin
import com.synotor.bluemango.ui.web.plugin.NotificationWebPlugin
import com.synotor.bluemango.ui.web.plugin.OpenPageWebWebPlugin
import com.synotor.bluemango.ui.web.plugin.PaymentWebPlugin
import com.synotor.bluemango.ui.web.plugin.ShareWebWebPlugin
import webpage.WebPage

/**
 * Some constant names differ from their wire names: GIFT is fetchGift and AUTH is authentication,
 * so decoding depends on the annotations rather than on the enum names.
 */
enum class WebPluginType {
    @SerializedName("share")
    SHARE,
    @SerializedName("open")
    OPEN,
    @SerializedName("payment")
    PAYMENT,
    @SerializedName("fetchGift")
    GIFT,
    @SerializedName("authentication")
    AUTH,
    @SerializedName("notification")
    NOTIFICATION,
    @SerializedName("delete_account")
    DELETE_ACCOUNT,
    @SerializedName("customer_service")
    CUSTOMER_SERVICE,
    @SerializedName("attachment")
    ATTACHMENT,
    @SerializedName("alert")
    ALERT,
    @SerializedName("common")
    COMMON;

    /**
     * The when has no else branch, so a new constant must be given a branch here before the code
     * compiles.
     */
    fun plugin(webPage: WebPage): DefaultWebPlugin {
       return when (this) {
            SHARE -> {
                ShareWebWebPlugin(webPage)
            }
            OPEN -> {
                OpenPageWebWebPlugin(webPage)
            }
            PAYMENT -> PaymentWebPlugin(webPage)
            GIFT -> throw NotImplementedError()
            AUTH -> AuthWebPlugin(webPage)
            NOTIFICATION -> {
                NotificationWebPlugin(webPage)
            }
            DELETE_ACCOUNT -> {
                DeleteAccountWebPlugin(webPage)
            }
            CUSTOMER_SERVICE -> {
                CustomerServicePlugin(webPage)
            }
            ATTACHMENT -> {
                AttachmentPlugin(webPage)
            }
            ALERT -> {
                AlertWebPlugin(webPage)
            }
            COMMON -> {
                CommonWebPlugin(webPage)
            }
        }
    }
}
