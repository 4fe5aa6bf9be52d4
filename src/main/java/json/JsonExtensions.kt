package json

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject

/** A primitive's string, another element's JSON text, null for JSON null. */
fun JsonElement?.asText(): String? = when {
    this == null || isJsonNull -> null
    isJsonPrimitive -> asString
    else -> toString()
}

fun JsonElement?.asStringOrDefault(default: String = ""): String = asText() ?: default

fun JsonElement?.asIntOrDefault(default: Int = 0): Int =
    if (this != null && isJsonPrimitive && asJsonPrimitive.isNumber) asInt else asText()?.toIntOrNull() ?: default

fun JsonElement?.toJsonObject(): JsonObject = if (this != null && isJsonObject) asJsonObject else JsonObject()

fun JsonElement?.toJsonString(): String = if (this == null || isJsonNull) "" else toString()

/** The array's JSONObject items; other items are skipped. */
fun JSONArray.asJsonObjects(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }
