/*
 * Realm model of a product offer tied to a campaign through campaignUuid. It holds server fields
 * plus two local flags, popupShown and labelClicked. The level string maps to 1–3, or to -1 when
 * unknown. Level 2 and above means a popup, lower levels mean a red point, and the flags decide
 * whether either still shows. updateState writes the flags inside a transaction, and
 * syncLocalState copies them from an older copy so new server data does not reset them. The JSON
 * text fields are parsed on demand into localized strings.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.data.db.adapter.SaleCampaignProductAdapter
import com.synotor.bluemango.util.DateUtils
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONObject
import java.util.UUID

@JsonAdapter(SaleCampaignProductAdapter::class)
@Keep
open class SaleCampaignProduct : RealmObject() {
    var uuid: String
    var campaignUuid: String
    var type: String
    var level: String  // SALE_CAMPAIGN_LEVEL_BASIC, SALE_CAMPAIGN_LEVEL_HIGH, SALE_CAMPAIGN_LEVEL_TOP
    var productIds: String
    var data: String // json 字符串
    var tabNoticeML: String // JSON string
    var offlineTime: Long = 0
    var popupShown: Boolean = false // 本地状态，标识是否已经展示过
    var labelClicked: Boolean = false // 本地状态

    init {
        uuid = UUID.randomUUID().toString()
        campaignUuid = ""
        type = SALE_CAMPAIGN_TYPE_VIP
        level = SALE_CAMPAIGN_LEVEL_BASIC
        productIds = ""
        data = ""
        tabNoticeML = ""
    }

    override fun toString(): String {
        return "SaleCampaignProduct(campaignUuid='$campaignUuid', type='$type', level='$level', productIds='$productIds', data='$data', tabNoticeML='$tabNoticeML', offlineTime=$offlineTime, popupShown=$popupShown, labelClicked=$labelClicked)"
    }

    /**
     * Only non-null arguments are written, so updateState(labelClicked = true) leaves popupShown
     * unchanged.
     */
    fun updateState(popupShown: Boolean? = null, labelClicked: Boolean? = null) {
        realm.runInTransaction { realm ->
            popupShown?.let { this.popupShown = it }
            labelClicked?.let { this.labelClicked = it }
        }
    }

    /**
     * True only for basic or unknown levels whose popup has not been shown yet. High and top
     * levels always return false.
     */
    fun canShowRedPoint(): Boolean {
        if (needShowRedPoint()) {
            return !popupShown
        }
        return false
    }

    fun isAvailable(): Boolean {
        // Returns false only once both flags are true.
        return !popupShown || !labelClicked
    }

    private fun needShowRedPoint(): Boolean {
        return levelInt() < SALE_CAMPAIGN_LEVEL_POPUP
    }

    fun needShowPopup(): Boolean {
        return levelInt() >= SALE_CAMPAIGN_LEVEL_POPUP
    }

    fun getNoticeText(): String {
        // When data fails to parse or lacks the "notice_ML" key, optJSONObject returns null and
        // that null is passed to the localizer.
        return DateUtils.getLocalizedString(getDataJSON().optJSONObject("notice_ML"))
    }

    fun getTabNoticeText(): String {
        // An empty or malformed tabNoticeML makes the JSONObject constructor throw, so an empty
        // object is localized instead.
        val json = try {
            JSONObject(tabNoticeML)
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }
        return DateUtils.getLocalizedString(json)
    }

    /**
     * Opens no transaction of its own, so for a managed object the caller must already be inside a
     * write.
     */
    fun syncLocalState(old: SaleCampaignProduct) {
        // 从旧 object 同步本地状态
        popupShown = old.popupShown
        labelClicked = old.labelClicked
    }

    private fun getDataJSON(): JSONObject {
        return try {
            JSONObject(data)
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }
    }

    private fun levelInt(): Int {
        // Unknown level strings map to -1, which falls below the popup threshold and counts as the
        // red-point case.
        return when (level) {
            SALE_CAMPAIGN_LEVEL_BASIC -> SALE_CAMPAIGN_LEVEL_BASIC_INT
            SALE_CAMPAIGN_LEVEL_HIGH -> SALE_CAMPAIGN_LEVEL_HIGH_INT
            SALE_CAMPAIGN_LEVEL_TOP -> SALE_CAMPAIGN_LEVEL_TOP_INT
            else -> -1
        }
    }

    companion object {
        const val SALE_CAMPAIGN_TYPE_VIP = "vip"

        const val SALE_CAMPAIGN_LEVEL_BASIC = "basic"
        const val SALE_CAMPAIGN_LEVEL_HIGH = "high"
        const val SALE_CAMPAIGN_LEVEL_TOP = "top"

        private const val SALE_CAMPAIGN_LEVEL_BASIC_INT = 1
        private const val SALE_CAMPAIGN_LEVEL_HIGH_INT = 2
        private const val SALE_CAMPAIGN_LEVEL_TOP_INT = 3

        /**
         * The threshold is 2: high (2) and top (3) show a popup, while basic (1) shows a red
         * point.
         */
        private const val SALE_CAMPAIGN_LEVEL_POPUP = SALE_CAMPAIGN_LEVEL_HIGH_INT
    }
}
