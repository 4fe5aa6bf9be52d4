/*
 * Builds a SheetDemo from one JSON object, first storing the whole object's JSON text in data and
 * then filling typed fields from the known keys. Every mapped key except media_type has its own
 * JSON-null fallback, so a null value yields "", -1, false or the current time instead of failing
 * on the accessor.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.SheetDemo
import com.synotor.bluemango.util.DateUtils
import java.lang.reflect.Type
import java.util.Date
import json.asText

@Keep
class SheetDemoTypeAdapter : JsonDeserializer<SheetDemo> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SheetDemo {
        val sheetDemo = SheetDemo()
        json.asJsonObject.apply {
            val obj = this
            // This is stored before the loop, so data holds every key of the object, including
            // those this adapter does not map.
            sheetDemo.data = obj.toString()
            obj.keySet().forEach {
                val k = it
                val jsonElement: JsonElement? = obj.get(k)
                // A null mtime becomes the time of parsing via Date(), while a string is handed to
                // DateUtils.parseUtcDate. A null error_measure_count becomes -1.
                when (k) {
                    "sheet_uuid" -> sheetDemo.sheetUuid = if (jsonElement!!.isJsonNull) "" else jsonElement.asString
                    "uuid" -> sheetDemo.uuid = if (jsonElement!!.isJsonNull) "" else jsonElement.asString
                    "media_uuid" -> sheetDemo.mediaUuid = if (jsonElement!!.isJsonNull) "" else jsonElement.asString
                    "media_type" -> sheetDemo.type = jsonElement!!.asText().orEmpty()
                    "thumb_avatar" -> sheetDemo.thumbAvatar = if (jsonElement!!.isJsonNull) "" else jsonElement.asString
                    "error_measure_count" -> sheetDemo.errorMeasureCount = if (jsonElement!!.isJsonNull) -1 else jsonElement.asInt
                    "mtime" -> sheetDemo.mtime = if (jsonElement!!.isJsonNull) Date() else DateUtils.parseUtcDate(jsonElement.asString)
                    "is_sheet_media_aligned" -> sheetDemo.isSheetMediaAligned = if (jsonElement!!.isJsonNull) false else jsonElement.asBoolean
                    "media_align_qiniu_id" -> sheetDemo.mediaAlignQiniuId = if (jsonElement!!.isJsonNull) "" else jsonElement.asString
                    "parts" -> {
                        var str = ""
                        // Array entries are joined with a trailing comma, so ["1","2"] gives
                        // "1,2,". A null parts value or an empty array gives an empty string.
                        if (!jsonElement!!.isJsonNull) {
                            val sb = StringBuilder()
                            jsonElement.asJsonArray.forEach {
                                sb.append(it.asString)
                                        .append(",")
                            }
                            str = sb.toString()
                        }
                        sheetDemo.parts = str
                    }
                }
            }

        }
        return sheetDemo
    }



}
