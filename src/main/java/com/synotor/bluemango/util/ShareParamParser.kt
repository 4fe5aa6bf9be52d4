/*
 * Turns share-link paths into JSON parameters. Paths containing "version" are read as alternating
 * key and value segments. Other paths are searched for a UUID, stored as practice_uuid. Two
 * helpers pick the token and version segments by position.
 */
package com.synotor.bluemango.util

import java.util.regex.Pattern
import app.logging.Logger
import org.json.JSONObject

object ShareParamParser {

    private fun parseShareExtraJson(path: String): JSONObject? {
        // The first character is dropped before splitting, so "/a/k1/v1/k2/v2" becomes [a, k1, v1,
        // k2, v2]. An odd count means every key at an odd index has a value after it, which gives
        // {k1: v1, k2: v2}.
        val split = path.substring(1).split("/")
        if (split.size % 2 == 0) {
            val errMsg =
                "getCommonShareExtraJson: illegal length\uff1a${split.size}, content: $path"
            Logger.error(errMsg)
            return null
        }
        val jsonObject = JSONObject()
        split.forEachIndexed { i: Int, value: String ->
            if (i % 2 == 1) {
                jsonObject.put(value, split[i + 1])
            }
        }
        Logger.info("getCommonShareExtraJson: $jsonObject")
        return jsonObject
    }

    private fun parsePracticeUuid(content: String): JSONObject? {
        // Matches a hex UUID in 8-4-4-4-12 form, optionally in braces; only the first match is
        // kept, braces included.
        val matcher =
            Pattern.compile("\\{?\\p{XDigit}{8}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{12}\\}?")
                .matcher(content)
        if (matcher.find()) {
            val jsonObject = JSONObject()
            jsonObject.put("practice_uuid", matcher.group())
            return jsonObject
        } else {
            val errMsg = "getPracticeParamByRegex, can't find match practiceUuid"
            Logger.error(errMsg)
            return null
        }
    }

    /**
     * shareLink token
     */
    fun getPathToken(path: String): String {
        if (path.isEmpty()) return ""
        val items = path.split("/")
        return items[1]
    }

    /**
     * shareLink version
     */
    fun getPathVersion(path: String): String {
        if (path.isEmpty()) return "1"
        val items = path.split("/")
        // For example, "/tok/version/2" gives "2"; a path with fewer than four segments gives the
        // default "1".
        return items.getOrNull(3) ?: "1"
    }

    /**
     * 含 "version" 的路径按键值对解析，否则从中提取 practice_uuid
     */
    fun parsePathParams(path: String): JSONObject? {
        return if (path.contains("version")) {
            parseShareExtraJson(path)
        } else {
            parsePracticeUuid(path)
        }
    }

    fun parseShareParams(path: String): JSONObject? {
        return parseShareExtraJson(path)
    }

    fun parseShareLink(path: String): JSONObject? {
        return parseShareExtraJson(path)
    }
}
