/*
 * Builds a deep link from a URL path at construction time, with ShareParamParser reading the type
 * token and then the params. Only practice, assistant and sheet paths get params; any other type
 * leaves params null.
 */
package com.synotor.bluemango.data.db.model

import com.synotor.bluemango.util.ShareParamParser
import org.json.JSONObject

/**
 *  深链接数据对象
 */
class DeepLink(path: String) {

    companion object {
        const val TYPE_SHEET = "sheet"
        const val TYPE_MEDIA_UPLOADER = "uploader"
        const val TYPE_PRACTICE = "practice"
        const val TYPE_ASSISTANT = "assistant"
        const val TYPE_USER_CLOCK = "user_clock"

        const val KEY_DEEP_LINK = "share_link_uuid"
        const val KEY_ASSISTANT_UUID = "assistant_uuid"
        const val KEY_SCORE_UUID = "score_uuid"
        const val KEY_MEDIA_UPLOADER_UUID = "up_uuid"
        const val KEY_SHEET_UUID = "sheet_uuid"
        const val KEY_MEDIA_UUID = "media_uuid"
        const val KEY_PRACTICE_MEDIA_TYPE = "media_type"
        const val KEY_PRACTICE_UUID = "practice_uuid"

        const val KEY_ASSISTANT_TYPE = "type"
    }

    var type = ""
    /**
     * Stays "1" unless the path is an assistant link, which reads its own version.
     */
    var version = "1"
    var params: JSONObject? = null

    val linkId: String
        get() = if (illegal()) params!!.optString(KEY_DEEP_LINK) else ""

    init {
        val parser = ShareParamParser

        type = parser.getPathToken(path)
        // Uploader and user_clock types have constants but no branch, so their params stay null.
        when (type) {
            TYPE_PRACTICE -> {
                params = parser.parsePathParams(path)
            }

            TYPE_ASSISTANT -> {
                version = parser.getPathVersion(path)
                params = parser.parseShareParams(path)
            }

            TYPE_SHEET -> {
                params = parser.parseShareLink(path)
            }
        }
    }

    fun illegal(): Boolean {
        // Returns true exactly when params were parsed.
        return params != null
    }

    override fun toString(): String {
        return "DeepLink(type='$type', params=$params)"
    }


}
